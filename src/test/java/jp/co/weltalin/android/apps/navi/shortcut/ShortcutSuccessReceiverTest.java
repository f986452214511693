package jp.co.weltalin.android.apps.navi.shortcut;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jp.co.weltalin.android.apps.navi.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortcutSuccessReceiverTest {

    @Test
    public void showsTheBuiltInTextWhenNoMessageIsGiven() {
        Context context = RuntimeEnvironment.getApplication();
        new ShortcutSuccessReceiver().onReceive(context, new Intent());
        assertEquals(context.getString(R.string.shortcut_added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placesTheToastOnlyWithAPositiveGravity() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().putExtra("toastMessage", "pinned")
                .putExtra("toastGravity", Gravity.TOP).putExtra("toastYOffset", 40);
        new ShortcutSuccessReceiver().onReceive(context, intent);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("pinned", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.TOP, toast.getGravity());
        assertEquals(40, toast.getYOffset());
    }
}
