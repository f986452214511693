package jp.co.weltalin.android.apps.navi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.scan.CameraPreview;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.connection.stub.AppInfoServerStub;
import jp.co.weltalin.android.apps.navi.connection.stub.NoticeServerStub;
import jp.co.weltalin.android.apps.navi.notification.AlarmService;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.flutter.FlutterEngineManager;

/** The joins of the app's start: the screens' loggers, push taps, the QR reader's result. */
@RunWith(RobolectricTestRunner.class)
public class StartJoinsTest {

    private static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void myCarButtonOfTheTopSheetIsLoggedAndOpensTheRegisterPage() {
        MainActivity activity = launch();
        Object[] reply = {null};
        new BasicMessageChannel<>(FlutterEngineManager.INSTANCE.getEngine().getDartExecutor().getBinaryMessenger(),
                "dev.flutter.pigeon.NativeTopApi.showMyCarRegisterPage", new StandardMessageCodec())
                .send(null, answer -> reply[0] = answer);
        ShadowLooper.idleMainLooper();

        assertEquals(java.util.Collections.singletonMap("result", null), reply[0]);
        assertEquals(UIFragmentType.COMMON_WEB_VIEW, activity.getCurrentFragmentType());
    }

    /** A push arrives (relayed to AlarmService, which shows it) and the user taps its notification. */
    private static MainActivity tapPush(String customData) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("jp.co.weltalin.pushpf.RECEIVE").setPackage(app.getPackageName())
                .putExtra("title", "Notice").putExtra("message", "Tap to see").putExtra("_scenario_id", customData)
                .putExtra("customData", customData));
        ShadowLooper.idleMainLooper();
        Intent relayed;
        do {
            relayed = shadowOf(app).getNextStartedService();
        } while (!AlarmService.class.getName().equals(relayed.getComponent().getClassName()));
        Robolectric.buildService(AlarmService.class, relayed).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        long deadline = System.currentTimeMillis() + 10000;
        while (shadowOf(manager).getNotification(1) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        shadowOf(manager).getNotification(1).contentIntent.send();
        return launch(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tapOnAMyGaragePushOpensMyGarage() throws Exception {
        launch();
        MainActivity tapped = tapPush("{\"topic_kind\":\"other\",\"scheme\":\"yjcarnavi://mygarage\"}");

        assertEquals(UIFragmentType.MY_GARAGE, tapped.getCurrentFragmentType());
    }

    @Test
    public void tapOnANoticePushOpensThatNotice() throws Exception {
        try (NoticeServerStub notices = new NoticeServerStub()) {
            notices.publish(1, new JSONObject().put("title", "Ferry timetable").put("id", "n42")
                    .put("updated", "2026-12-01T09:00:00+09:00").put("notice:notice_id", "42").put("notice:expire_date", "")
                    .put("category", new JSONObject().put("@label", "info").put("@term", "info"))
                    .put("content", "Winter hours").put("notice:transition", ""));
            JSONArray urls = new JSONArray().put(new JSONObject().put("Type", "noticedetail").put("Url", notices.detailUrl()));
            try (AppInfoServerStub server = new AppInfoServerStub(new JSONObject().put("Result", new JSONArray().put(
                    new JSONObject().put("Category", "app_url").put("Urls", urls))).toString())) {
                System.setProperty("appinfo.url", server.url());
                launch();
                waitFor(() -> AppInfo.API.getUrl("noticedetail") != null);
                MainActivity tapped = tapPush("{\"topic_kind\":\"other\",\"entryid\":\"n42\"}");

                assertEquals(UIFragmentType.NOTIFICATION_DETAIL, tapped.getCurrentFragmentType());
                TextView title = tapped.getShownFragment().requireView().findViewById(R.id.notice_detail_title);
                waitFor(() -> title.getText().length() > 0);
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                assertEquals("Ferry timetable", Taps.assertOnScreen(title).getText().toString());
            } finally {
                System.clearProperty("appinfo.url");
            }
        }
    }

    @Test
    public void tapOnTheDriveResultNotificationOpensTheDriveRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        launch();
        // the alarm that the guidance set at its end goes off
        app.sendBroadcast(new Intent(app, jp.co.weltalin.android.apps.navi.notification.DriveResultReceiver.class)
                .putExtra("location", "Kyoto"));
        ShadowLooper.idleMainLooper();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        shadowOf(manager).getNotification(1).contentIntent.send();
        MainActivity tapped = launch(shadowOf(app).getNextStartedActivity());

        assertEquals(UIFragmentType.DRIVE_RECORD, tapped.getCurrentFragmentType());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void carInspectionQrCodesOpenTheirPageWithTheReadValues() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("yjcarnavi://qrcode")));
        SurfaceView surface = activity.getShownFragment().requireView().findViewById(R.id.qr_code_reader_surfaceview);
        SurfaceHolder holder = surface.getHolder();
        // the system makes the preview's surface
        CameraPreview preview = null;
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 640, 480);
            preview = (CameraPreview) callback;
        }
        Field field = CameraPreview.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(preview);

        // the camera sees the two codes of a K-car's inspection certificate, one after the other
        showToCamera(camera, "K/31/1/ABCDE1234/250630/1805/KEI");
        showToCamera(camera, "K/22/1/2/XY12-345678");
        ShadowLooper.idleMainLooper();

        assertEquals(UIFragmentType.COMMON_WEB_VIEW, activity.getCurrentFragmentType());
        assertEquals("http://localhost/carinspection/qr?typeNum=ABCDE&catNum=1234&inspDate=2025-06-30"
                + "&registDate=2018-05-01&carType=KEI&chassisNum=XY12-345678&isKeiCar=1", activity.getWebViewInfo().url);
    }

    /** Eleven preview frames (the reader decodes every eleventh) with the code in the left half. */
    private static void showToCamera(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height / 2, size.height / 2);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(y + size.height / 4) * size.width + x + 10] = 0;
                }
            }
        }
        for (int i = 0; i < 11; i++) {
            shadowOf(camera).invokePreviewCallback(frame);
        }
    }
}
