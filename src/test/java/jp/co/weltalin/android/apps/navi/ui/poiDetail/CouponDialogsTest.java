package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.android.apps.navi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import jp.co.weltalin.android.apps.navi.Taps;

/** The POI detail's coupon dialogs, shown with the argument that the coupon hands them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CouponDialogsTest {

    private static <T extends DialogFragment> T show(T dialog, String key, String value, String tag) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString(key, value);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), tag);
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void showsTheCouponImageWithItsPlaceholderWhileTheImageLoads() {
        // nothing listens there: the load fails and the placeholder stays
        CouponImageDialogFragment dialog = show(new CouponImageDialogFragment(), "url",
                "http://127.0.0.1:9/coupon.png", CouponImageDialogFragment.TAG);

        assertTrue(dialog.getDialog().isShowing());
        HttpImageView image = dialog.getDialog().findViewById(R.id.image);
        assertNotNull(image.getDrawable());
    }

    @Test
    public void showsTheCouponConditionsAndClosesOnConfirm() {
        CouponTextDialogFragment fragment = show(new CouponTextDialogFragment(), "text",
                "1 per visit", CouponTextDialogFragment.TAG);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();

        assertEquals("使用条件", shadowOf(dialog).getTitle().toString());
        assertEquals("1 per visit", shadowOf(dialog).getMessage().toString());
        Taps.tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
    }
}
