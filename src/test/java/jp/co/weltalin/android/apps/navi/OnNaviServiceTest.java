package jp.co.weltalin.android.apps.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import app.beacon4.DriveInsuranceManager;
import app.navi.NaviStateHub;
import app.navi.history.NaviController;
import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.model.LocationModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The navigation service as the route select screen starts it ("start_navi" with the destinations),
 * its running notice, and the pause flag that "suspend_navi"/"stop_navi" leave for the navi screens.
 */
@RunWith(RobolectricTestRunner.class)
public class OnNaviServiceTest {

    /** MainActivity's start hands the insurance SDK its settings before any guidance (attachActivity). */
    @Before
    public void setUp() {
        DriveInsuranceManager.INSTANCE.initContext(RuntimeEnvironment.getApplication(),
                new NaviController(RuntimeEnvironment.getApplication()));
    }

    private ServiceController<OnNaviService> send(ServiceController<OnNaviService> service, Intent intent) {
        return service.withIntent(intent).startCommand(0, 1);
    }

    private Intent command(String send) {
        return new Intent(RuntimeEnvironment.getApplication(), OnNaviService.class).putExtra("send", send);
    }

    private static String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE));
    }

    @Test
    public void theRunningNoticeNamesTheDestinationAndMovesOnAtEachArrival() {
        LocationModel[] destinations = {
                new LocationModel(35.68, 139.76, "Via point", "", "", "", LocationType.ADDRESS, ""),
                new LocationModel(35.69, 139.70, "Goal", "", "", "", LocationType.ADDRESS, "")};
        Intent start = command("start_navi").putExtra("destination_name", destinations)
                .putExtra("background_voice_enabled", true);
        OnNaviService service = send(Robolectric.buildService(OnNaviService.class).create(), start).get();

        Notification notice = shadowOf(service).getLastForegroundNotification();
        assertEquals("Via point", title(notice));
        assertTrue((notice.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The engine's arrival at a via point reaches the service through the hub.
        NaviStateHub.getInstance().onArrival();
        assertEquals("Goal", title(shadowOf(service).getLastForegroundNotification()));
    }

    @Test
    public void suspendSetsThePauseFlagAndStopClearsIt() {
        ServiceController<OnNaviService> service = Robolectric.buildService(OnNaviService.class).create();
        send(service, command("suspend_navi"));
        NaviController controller = new NaviController(RuntimeEnvironment.getApplication());
        assertTrue(controller.isEnableSuspendNavi());

        send(service, command("stop_navi"));
        assertFalse(controller.isEnableSuspendNavi());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }
}
