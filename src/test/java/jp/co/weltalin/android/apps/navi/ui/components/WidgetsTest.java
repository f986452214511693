package jp.co.weltalin.android.apps.navi.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.co.weltalin.android.apps.navi.R;

/** The shared widgets, built the way a screen's layout builds them: in an activity of AppTheme. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class WidgetsTest {
    private AppCompatActivity activity;
    private LinearLayout root;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        root = new LinearLayout(activity);
        activity.setContentView(root);
    }

    private <T extends View> T add(T view) {
        root.addView(view);
        return view;
    }

    private interface Factory {
        View make(Context c);
    }

    @Test
    public void everyWidgetBuildsFromItsLayoutWithoutAttributes() {
        Factory[] factories = {
                c -> new ButtonBottomBar(c, null), c -> new CheckableFrame(c, null),
                c -> new ClickableIcon(c, null), c -> new ClickableLabel(c, null), c -> new IconButton(c, null),
                c -> new IconLabel(c, null), c -> new IconLabelButton(c, null), c -> new InputAppbar(c, null),
                c -> new LabelBottomBar(c, null), c -> new OverlineLabel(c, null), c -> new SimpleButton(c, null),
                c -> new SimpleDivider(c, null), c -> new SimpleHandle(c, null), c -> new SimpleListBar(c, null),
                c -> new StandardInputbox(c, null), c -> new SwitchRowView(c, null), c -> new SystemIcon(c, null),
                c -> new SimpleAppBar(c, null), c -> new SimpleLabel(c, null), c -> new SimpleChip(c, null),
                c -> new SimpleSnackBar(c, null), c -> new SimpleToolChip(c, null), c -> new PanelSnackBar(c, null),
                c -> new CaptionLabel(c, null), c -> new SettingRowView(c, null), c -> new TitleSubHeader(c, null),
                c -> new SimpleList(c, null), c -> new TabAppBar(c, null), c -> new FloatingInputBar(c, null),
                c -> new jp.co.weltalin.android.apps.navi.ui.expansion_components.VariableLinesLabel(c, null),
                c -> new jp.co.weltalin.android.apps.navi.ui.expansion_components.MultipleSnackBar(c, null),
                c -> new jp.co.weltalin.android.apps.navi.ui.expansion_components.ClickableMultipleLabel(c, null),
        };
        StringBuilder failures = new StringBuilder();
        for (Factory factory : factories) {
            try {
                add(factory.make(activity));
            } catch (RuntimeException e) {
                java.io.StringWriter w = new java.io.StringWriter();
                e.printStackTrace(new java.io.PrintWriter(w));
                failures.append(w.toString(), 0, Math.min(1500, w.toString().length())).append('\n');
            }
        }
        assertEquals("", failures.toString());
        root.measure(0, 0);
    }

    @Test
    public void floatingInputBarTintsItsIconsAndHidesOnlyTheInputBox() {
        FloatingInputBar bar = add(new FloatingInputBar(activity, null));
        bar.applyTheme();
        bar.setBackIcon();
        android.widget.ImageView icon = bar.findViewById(R.id.menu_and_back_icon);
        assertNotNull(icon.getDrawable());

        bar.hideInputBox();
        assertEquals(View.GONE, bar.findViewById(R.id.input_box).getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.input_text_area).getVisibility());
        bar.showInputBox();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.input_box).getVisibility());
    }

    @Test
    public void checkableFrameForwardsToItsCheckboxAndOnlyFadesItself() {
        CheckableFrame frame = add(new CheckableFrame(activity, null));
        android.widget.CheckBox box = (android.widget.CheckBox) frame.getChildAt(0);
        assertEquals(-2, box.getId()); // no id of its own: View.NO_ID * 2

        frame.setChecked(true);
        assertTrue(box.isChecked());
        frame.setEnabled(false);
        assertFalse(box.isEnabled());
        assertTrue(frame.isEnabled());
        assertEquals(activity.getResources().getInteger(R.integer.uikit_integer_000a) / 100f, frame.getAlpha(), 0.001f);
    }

    /** Subscribes as HomeRegisterToolChip does. */
    public static class HideSeen {
        int count;

        @org.greenrobot.eventbus.Subscribe
        public void onEvent(app.ui.SnackBarShownEvent event) {
            count++;
        }
    }

    @Test
    public void panelSnackBarShowsAndTellsWhenItHides() {
        PanelSnackBar bar = add(new PanelSnackBar(activity, null));
        bar.show();
        assertEquals(View.VISIBLE, bar.getVisibility());

        HideSeen seen = new HideSeen();
        org.greenrobot.eventbus.EventBus.getDefault().register(seen);
        bar.hide();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(seen);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(1, seen.count);
    }
}
