package jp.co.weltalin.android.apps.navi.notificationCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.database.NotificationEntry;
import jp.co.weltalin.android.apps.navi.MainActivity;

/** The notice check hands the loaded notices to MainActivity and asks for an update when one is announced. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCheckFragmentTest {

    @Test
    public void noticesReachTheActivityAndAnUpdateOpensTheUpdateDialog() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        NotificationCheckFragment fragment = new NotificationCheckFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "notification_check").commitNow();
        ArrayList<NotificationEntry> notices = new ArrayList<>();
        notices.add(new NotificationEntry("New version", "n1", 0L, null, "update", null, "update", null, 0L));

        fragment.onFetchData(notices);
        fragment.onFetchUpdateInfomationData(notices);
        ShadowLooper.idleMainLooper();

        assertEquals(notices, activity.getNotificationCatalogDatas());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(UpdateCheckDialogFragment.TAG_UPDATE_CHECK));
    }
}
