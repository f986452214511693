package jp.co.weltalin.android.apps.navi.evnonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;

/** The EV charger link screen, opened through MainActivity's screen manager, lists its rows. */
@RunWith(RobolectricTestRunner.class)
public class EvnoNixConnectFragmentTest {

    @Test
    public void opensWithItsSettingsList() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        activity.showFragment(UIFragmentType.REMOCON_CONNECT);
        ShadowLooper.idleMainLooper();

        assertEquals(UIFragmentType.REMOCON_CONNECT, activity.getCurrentFragmentType());
        ListView list = activity.getCurrentFragment().requireView().findViewById(R.id.config_evnonix_connect_listview);
        assertTrue(list.getAdapter().getCount() > 0);
    }
}
