package jp.co.weltalin.android.voice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.ByteBuffer;

import java.util.List;

import app.voice.VoiceScreenFactory;
import jp.co.weltalin.android.apps.navi.R;
import voice.VoiceApiCallerProvider;
import voice.server.RecognitionServerStub;

/** The voice recognition screen, as the app builds it with VoiceScreenFactory. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceScreenTest {

    @Test
    public void opensOverTheActivityListeningAndClosesOnStop() throws Exception {
        openAndClose();
    }

    @Test
    public void theRecognizedTextShowsAtASize() throws Exception {
        assertTrue(openAndClose().getTextSize() > 0);
    }

    /** Opens the screen with the recognition server's stand-in and a silent microphone. */
    private TextView openAndClose() throws Exception {
        RecognitionServerStub server = new RecognitionServerStub();
        System.setProperty(VoiceApiCallerProvider.ENDPOINT_PROPERTY, server.recognizeUrl());
        // a silent microphone that delivers audio in real time, as a device does
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInBytes / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        try {
            return opensAndCloses();
        } finally {
            System.clearProperty(VoiceApiCallerProvider.ENDPOINT_PROPERTY);
            ShadowAudioRecord.clearSource();
            server.close();
        }
    }

    private TextView opensAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceScreen screen = VoiceScreenFactory.createVoiceScreen(activity, new AppCredentials("navi", "1.0"), false);

        screen.startRecognitionWithoutCheck();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isScreenShown());
        assertTrue(screen.isRecognizing());
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        TextView input = windows.get(windows.size() - 1).findViewById(R.id.voice_ui_input_text);
        assertEquals("", input.getText().toString());

        screen.stop();
        assertFalse(screen.isScreenShown());
        assertFalse(screen.isRecognizing());
        return input;
    }

    @Test(expected = IllegalStateException.class)
    public void refusesToListenWithoutTheRecordPermission() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VoiceScreenFactory.createVoiceScreen(activity, new AppCredentials("navi", "1.0"), false)
                .startRecognitionWithoutCheck();
    }
}
