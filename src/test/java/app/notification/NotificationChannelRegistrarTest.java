package app.notification;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.weltalin.android.apps.navi.notification.NaviNotificationChannel;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationChannelRegistrarTest {

    @Test
    public void registersEveryChannelWithLowImportanceAndItsName() {
        Context context = RuntimeEnvironment.getApplication();
        new NotificationChannelRegistrar(context).createAllChannels();

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals(4, manager.getNotificationChannels().size());
        for (NaviNotificationChannel info : NaviNotificationChannel.values()) {
            NotificationChannel channel = manager.getNotificationChannel(info.getChannelId());
            assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
            assertEquals(info.getChannelName(context), channel.getName().toString());
        }
    }

    @Test
    public void buildersCarryTheIdOfARegisteredChannel() {
        Context context = RuntimeEnvironment.getApplication();
        new NotificationChannelRegistrar(context).createAllChannels();

        String channelId = new NotificationBuilderFactory(context)
                .createBuilder(NaviNotificationChannel.DRIVE_MEASURE).build().getChannelId();
        assertEquals("measure", channelId);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals("measure", manager.getNotificationChannel(channelId).getId());
    }
}
