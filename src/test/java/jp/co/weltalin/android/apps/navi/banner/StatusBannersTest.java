package jp.co.weltalin.android.apps.navi.banner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.constant.enums.BannerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/**
 * The status banners over the map: out of service, GPS off and overheat while the device reports them;
 * each leaves when its state clears. (The reroute banner comes with a reroute: RouteGuidanceTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class StatusBannersTest {

    private static View banner(MainActivity activity, BannerType type) {
        return activity.findViewById(R.id.banner_fragment).findViewWithTag(type.getTag());
    }

    @Test
    public void bannersFollowTheDeviceAndTheReroute() {
        Context app = ApplicationProvider.getApplicationContext();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowLooper.idleMainLooper();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        PowerManager power = app.getSystemService(PowerManager.class);

        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(power).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        ShadowLooper.idleMainLooper();
        for (BannerType type : new BannerType[] {BannerType.NOSERVICE, BannerType.DISABLEGPS, BannerType.OVERHEAT}) {
            assertNotNull(type.name(), banner(activity, type));
        }
        Taps.assertOnScreen(activity.findViewById(R.id.banner_fragment));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(power).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_NONE);
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        for (BannerType type : new BannerType[] {BannerType.NOSERVICE, BannerType.DISABLEGPS, BannerType.OVERHEAT}) {
            assertNull(type.name(), banner(activity, type));
        }
    }
}
