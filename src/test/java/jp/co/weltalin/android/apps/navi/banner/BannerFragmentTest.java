package jp.co.weltalin.android.apps.navi.banner;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.constant.enums.BannerType;

/** MainActivity's banner over the map shows the banner that NaviFragments asks for. */
@RunWith(RobolectricTestRunner.class)
public class BannerFragmentTest {

    @Test
    public void noServiceBannerShowsItsNotice() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();

        NaviFragments.showBanner(BannerType.NOSERVICE);

        assertEquals(Boolean.TRUE, NaviFragments.getBannerExists().getValue());
        BannerFragment banner = (BannerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.banner_fragment);
        TextView notice = banner.requireView().findViewWithTag(BannerType.NOSERVICE.getTag());
        assertEquals(activity.getString(R.string.show_no_service), notice.getText().toString());
    }
}
