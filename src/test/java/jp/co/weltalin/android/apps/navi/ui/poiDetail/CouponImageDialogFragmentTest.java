package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.android.apps.navi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CouponImageDialogFragmentTest {

    @Test
    public void showsTheCouponImageWithItsPlaceholderWhileTheImageLoads() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CouponImageDialogFragment dialog = new CouponImageDialogFragment();
        Bundle args = new Bundle();
        // nothing listens there: the load fails and the placeholder stays
        args.putString("url", "http://127.0.0.1:9/coupon.png");
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), CouponImageDialogFragment.TAG);
        ShadowLooper.idleMainLooper();

        assertTrue(dialog.getDialog().isShowing());
        HttpImageView image = dialog.getDialog().findViewById(R.id.image);
        assertNotNull(image.getDrawable());
    }
}
