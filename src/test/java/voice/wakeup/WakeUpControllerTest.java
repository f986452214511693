package voice.wakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.voice.CarnaviVoiceSession;
import app.voice.VoiceScreenFactory;
import jp.co.weltalin.android.voice.ui.AppCredentials;
import jp.co.weltalin.android.voice.ui.VoiceScreen;
import voice.VoiceApiCallerProvider;
import voice.server.RecognitionServerStub;

/** A wake-up word heard by the microphone opens the bound voice screen (the car navi session). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WakeUpControllerTest {
    private RecognitionServerStub server;

    @Before
    public void setUp() throws Exception {
        server = new RecognitionServerStub();
        System.setProperty(VoiceApiCallerProvider.ENDPOINT_PROPERTY, server.recognizeUrl());
        // a microphone that hears a steady 440 Hz voice, delivered in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes / 2; i++, sample++) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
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
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        System.clearProperty(VoiceApiCallerProvider.ENDPOINT_PROPERTY);
        server.close();
    }

    @Test
    public void theWakeUpWordOpensTheBoundVoiceScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppCredentials credentials = new AppCredentials("navi", "1.0");
        VoiceScreen screen = VoiceScreenFactory.createDefaultVoiceScreen(activity, credentials);
        WakeUpController wakeUp = CarnaviVoiceSession.createCarnaviSession(activity, credentials, screen);
        List<String> heard = new CopyOnWriteArrayList<>();
        wakeUp.setListener(new NoOpWakeUpListener() {
            @Override
            public void onWakeUpResult(WakeUpResult result) {
                heard.add(result.getText());
            }
        });

        wakeUp.start();
        for (int i = 0; i < 600 && !screen.isScreenShown(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("wakeup", heard.get(0));
        assertTrue(screen.isScreenShown());
        screen.stop();
        wakeUp.release();
    }
}
