/*
 * Shows a message with one action button on a rounded, colored panel and hides it again, either on
 * demand or after a delay. showFor makes the bar visible and schedules a java.util.Timer task.
 * That task runs on the timer's background thread, so it posts the hide step to the activity's UI
 * thread, where the view is hidden and the timer is cancelled. dismiss hides the bar immediately
 * and cancels any pending timer; the timer field is the shared state that lets each path stop the
 * other.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;

public class SimpleSnackBar extends LinearLayout {

    private Context context;

    private SimpleLabel label;

    private ClickableLabel button;

    private GradientDrawable background;

    private Timer timer;

    // region constructor

    /**
     * Constructor.
     *
     * @param context
     * @param attrs
     */
    public SimpleSnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(2131493234, this);

        this.label = (SimpleLabel) v.findViewById(R.id.label);
        this.button = (ClickableLabel) v.findViewById(R.id.item_container);
        this.background = new GradientDrawable();
        this.background.setShape(GradientDrawable.RECTANGLE);
        // A single drawable object holds the background color, so setColors can recolor the panel
        // later without replacing the background.
        this.background.setCornerRadius(getResources().getDimensionPixelSize(2131165364));

        View forBackground = v.findViewById(R.id.frame_container);
        forBackground.setBackground(this.background);

        TypedArray a = this.context.obtainStyledAttributes(attrs, R.styleable.SimpleSnackBar);

        try {

            setLabelText(a.getString(2));
            setButtonText(a.getString(0));

            // The color pattern defaults to 0 when the attribute is missing.
            setColors(a.getInteger(1, 0));

        } finally {
            a.recycle();
        }
    }

    // endregion

    // region public methods

    public void dismiss(){

        setVisibility(GONE);

        // timer is null before show or showFor and after a dismiss.
        if(this.timer != null) {

            this.timer.cancel();
        }
        this.timer = null;
    }

    public void show(MainActivity activity){

        // Example: show waits 3000 ms, so the bar hides about three seconds after the call.
        showFor(activity, 3000);
    }

    public void showFor(final MainActivity activity, int time){

        setVisibility(VISIBLE);

        TimerTask task = new TimerTask() {

            @Override
            public void run() {

                // View changes must happen on the UI thread, so the timer thread only posts the
                // work. Inside the lambda, this refers to the TimerTask, whose hide method is the
                // one called.
                activity.runOnUiThread(
                        () -> this.hide()
                );
            }

            private void hide(){

                SimpleSnackBar.this.setVisibility(GONE);

                if(SimpleSnackBar.this.timer != null) {

                    SimpleSnackBar.this.timer.cancel();
                    SimpleSnackBar.this.timer = null;
                }
            }
        };

        // Cancelling the earlier Timer drops its pending task, so calling showFor again restarts
        // the countdown instead of letting the first delay hide the bar early.
        if(this.timer != null) {

            this.timer.cancel();
        }

        this.timer = new Timer();
        this.timer.schedule(task, time);
    }

    // endregion

    // region public accessor methods

    public void setButtonText(String text){

        this.button.setText(text);
    }

    public void setColors(int pattern){

        int textColor = R.attr.uikit_attr_03ce;
        int iconColor = 5;
        int background;

        // Patterns 0 to 3 each pick a text color attribute, an icon color code for the button and
        // a background attribute. Any other value returns before anything is applied, so the
        // current colors remain.
        switch (pattern) {
            case 0:
                textColor = R.attr.uikit_attr_03cd;
                iconColor = 4;
                background = R.attr.uikit_attr_0407;
                break;
            case 1:
                textColor = R.attr.uikit_attr_03d0;
                iconColor = 1;
                background = R.attr.uikit_attr_04a2;
                break;
            case 2:
                textColor = R.attr.uikit_attr_03ce;
                iconColor = 5;
                background = R.attr.uikit_attr_042e;
                break;
            case 3:
                textColor = R.attr.uikit_attr_03ce;
                iconColor = 5;
                background = R.attr.uikit_attr_01eb;
                break;
            default:
                return;
        }

        this.label.setTextColor(textColor);
        this.button.setColor(iconColor);
        // The background attribute is resolved against the current theme to a color resource, and
        // then to a color value.
        this.background.setColor(getResources().getColor(ThemeUtils.resolveThemeAttr(background, this.context)));
    }

    public void setLabelText(String text){

        this.label.setText(text);
    }

    public void setLabelTyp(int typ){

        this.label.setTypography(typ);
    }

    @Override
    public void setOnClickListener(OnClickListener OnClickListener) {

        // The listener goes to the button only, and super is not called, so the bar itself gets no
        // click listener.
        this.button.setOnClickListener(OnClickListener);
    }

    // endregion public methods
}
