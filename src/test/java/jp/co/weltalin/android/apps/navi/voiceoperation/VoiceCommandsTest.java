package jp.co.weltalin.android.apps.navi.voiceoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.connection.stub.AppInfoServerStub;
import jp.co.weltalin.android.apps.navi.constant.enums.MapDimensionMode;
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode;
import jp.co.weltalin.android.apps.navi.voiceoperation.stub.NluServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import voice.VoiceApiCallerProvider;
import voice.server.RecognitionServerStub;

@RunWith(RobolectricTestRunner.class)
public class VoiceCommandsTest {

    /** A microphone that hears, in real time, the voices the user says (a 440 Hz tone) and silence between. */
    static class Mic implements ShadowAudioRecord.AudioRecordSource {
        private long voiceSamples;
        private long sample;

        synchronized void say(int ms) {
            voiceSamples += ms * 16L;
        }

        @Override
        public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
            synchronized (this) {
                for (int i = 0; i < sizeInBytes / 2; i++, sample++) {
                    short value = 0;
                    if (voiceSamples > 0) {
                        voiceSamples--;
                        value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
                    }
                    buffer.put(2 * i, (byte) value);
                    buffer.put(2 * i + 1, (byte) (value >> 8));
                }
            }
            try {
                Thread.sleep(sizeInBytes / 32);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return sizeInBytes - sizeInBytes % 2;
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The user says the wake-up word, then a command that the NLU stand-in is told means this. The
     * voice operation's spoken answer can't play here, so it waits for the speech that never ends:
     * the user leaves the app and comes back, which starts the wake-up word again.
     */
    static void say(ActivityController<MainActivity> controller, Mic mic, NluServerStub nlu, String meaning) throws Exception {
        if (NaviFragments.isVoiceOperating()) {
            controller.pause().resume();
        }
        nlu.mean("voice \\d+ms", meaning);
        int heard = nlu.utterances().size();
        mic.say(400);
        await(NaviFragments::isVoiceOperating);
        Thread.sleep(500);
        mic.say(1000);
        await(() -> nlu.utterances().size() > heard);
    }

    static String reply(MainActivity activity) {
      try {
        Object fragment = activity.getSupportFragmentManager().findFragmentByTag(VoiceOperationFragment.FRAGMENT_TAG);
        java.lang.reflect.Field field = VoiceOperationFragment.class.getDeclaredField("mReplyDetail");
        field.setAccessible(true);
        Object detail = field.get(fragment);
        if (detail == null) {
            return "";
        }
        java.lang.reflect.Field text = detail.getClass().getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(detail);
      } catch (ReflectiveOperationException e) {
        throw new AssertionError(e);
      }
    }

    @Test
    public void spokenCommands() throws Exception {
        Mic mic = new Mic();
        ShadowAudioRecord.setSource(mic);
        try (RecognitionServerStub recognizer = new RecognitionServerStub();
             NluServerStub nlu = new NluServerStub();
             AppInfoServerStub appInfo = new AppInfoServerStub("{\"Result\":[{\"Category\":\"app_url\",\"Urls\":["
                     + "{\"Type\":\"nlu_api_jsonrpc_url\",\"Url\":\"" + nlu.url() + "\"}]}]}")) {
            nlu.mean("voice 1\\d{3}ms", "{\"METHOD\":\"MAP\",\"PARAM_METHOD_SUBCAT\":\"SCALE_LARGE\"}");
            System.setProperty(VoiceApiCallerProvider.ENDPOINT_PROPERTY, recognizer.recognizeUrl());
            System.setProperty("appinfo.url", appInfo.url());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                    .setMemoryClass(256);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
            MainActivity activity = controller.get();
            await(() -> nlu.url().equals(AppInfo.API.getUrl("nlu_api_jsonrpc_url")));

            VoiceOperationScreensTest.openConfig(controller);
            Taps.tap(activity.findViewById(R.id.voice_operation_switch));
            VoiceOperationScreensTest.accept((AlertDialog) ShadowAlertDialog.getLatestDialog());
            VoiceOperationScreensTest.accept((AlertDialog) ShadowAlertDialog.getLatestDialog());
            // back to the main screen
            activity.onBackPressed();
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            System.err.println("SCREEN " + activity.getCurrentFragmentType() + " AZ " + MapFacade.getMapAzimuthMode() + " DIM " + MapFacade.getMapDimensionMode());
            AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);

            double zoom = MapFacade.getFragment().getMMapboxMap().getCameraState().getZoom();
            say(controller, mic, nlu, "{\"METHOD\":\"MAP\",\"PARAM_METHOD_SUBCAT\":\"SCALE_LARGE\"}");
            await(() -> MapFacade.getFragment().getMMapboxMap().getCameraState().getZoom() > zoom);
            say(controller, mic, nlu, "{\"METHOD\":\"MAP\",\"PARAM_METHOD_SUBCAT\":\"COMPASS\",\"PARAM_COMPASS\":\"ノースアップ\"}");
            await(() -> MapFacade.getMapAzimuthMode() == MapAzimuthMode.NORTH_UP);
            say(controller, mic, nlu, "{\"METHOD\":\"MAP\",\"PARAM_METHOD_SUBCAT\":\"3D\"}");
            await(() -> MapFacade.getMapDimensionMode() == MapDimensionMode.THREE_DIMENSIONS);
            say(controller, mic, nlu, "{\"METHOD\":\"ACTION\",\"PARAM_METHOD_SUBCAT\":\"QUIET\"}");
            await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 5);
            say(controller, mic, nlu, "{\"METHOD\":\"CLOCK\",\"PARAM_METHOD_SUBCAT\":\"TIME\"}");
            await(() -> reply(activity).matches("現在の時刻は\\d+時\\d+分です"));
        } finally {
            System.clearProperty(VoiceApiCallerProvider.ENDPOINT_PROPERTY);
            System.clearProperty("appinfo.url");
            ShadowAudioRecord.clearSource();
        }
    }
}
