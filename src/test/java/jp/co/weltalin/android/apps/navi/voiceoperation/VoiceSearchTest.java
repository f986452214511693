package jp.co.weltalin.android.apps.navi.voiceoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.nio.ByteBuffer;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.connection.stub.AppInfoServerStub;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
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

/**
 * A spoken search: the wake-up word opens the recognizer, the recognized text goes to the NLU server
 * that app_info names, and its answer opens the keyword search.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

    @Test
    public void aSpokenSearchOpensTheKeywordSearchWithTheNluAnswer() throws Exception {
        // a microphone that hears a 440 Hz voice for one second, then one second of silence, in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes / 2; i++, sample++) {
                    short value = sample % 32000 < 16000 ? (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0)) : 0;
                    buffer.put(2 * i, (byte) value);
                    buffer.put(2 * i + 1, (byte) (value >> 8));
                }
                try {
                    Thread.sleep(sizeInBytes / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes - sizeInBytes % 2;
            }
        });
        try (RecognitionServerStub recognizer = new RecognitionServerStub();
             NluServerStub nlu = new NluServerStub();
             AppInfoServerStub appInfo = new AppInfoServerStub("{\"Result\":[{\"Category\":\"app_url\",\"Urls\":["
                     + "{\"Type\":\"nlu_api_jsonrpc_url\",\"Url\":\"" + nlu.url() + "\"}]}]}")) {
            System.setProperty(VoiceApiCallerProvider.ENDPOINT_PROPERTY, recognizer.recognizeUrl());
            System.setProperty("appinfo.url", appInfo.url());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            // a device with the heap that the wake-up word needs
            shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                    .setMemoryClass(256);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
            MainActivity activity = controller.get();
            for (int i = 0; i < 1500 && !nlu.url().equals(AppInfo.API.getUrl("nlu_api_jsonrpc_url")); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }

            // the user turns voice operation on in the settings, then speaks
            VoiceOperationScreensTest.openConfig(controller);
            Taps.tap(activity.findViewById(R.id.voice_operation_switch));
            VoiceOperationScreensTest.accept((AlertDialog) ShadowAlertDialog.getLatestDialog());
            VoiceOperationScreensTest.accept((AlertDialog) ShadowAlertDialog.getLatestDialog());

            for (int i = 0; i < 1500 && activity.getCurrentFragmentType() != UIFragmentType.KEYWORD_SELECT; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }

            assertEquals(UIFragmentType.KEYWORD_SELECT, activity.getCurrentFragmentType());
            // the recognized words of an utterance, which hold no command word, are the NLU's facility query
            TextView keyword = activity.getShownFragment().requireView().findViewById(R.id.edit_view);
            String shown = Taps.assertOnScreen(keyword).getText().toString();
            assertTrue(shown + " is none of " + nlu.utterances(), nlu.utterances().contains(shown));
        } finally {
            System.clearProperty(VoiceApiCallerProvider.ENDPOINT_PROPERTY);
            System.clearProperty("appinfo.url");
            ShadowAudioRecord.clearSource();
        }
    }
}
