package app.voice2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The recognizer's microphone stream: the recorder's audio reaches the stream's ring buffer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordingAudioStreamTest {

    @Test
    public void microphoneAudioIsReadFromTheStream() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioStream stream = new AudioStreamFactoryImpl(app, new AudioConfig(), null).create();
        stream.checkPermission();
        stream.start();

        ByteBuffer buffer = ByteBuffer.allocateDirect(640);
        int read = 0;
        for (int i = 0; i < 250 && read <= 0; i++) {
            Thread.sleep(20);
            read = stream.read(buffer, 0, 640);
        }
        stream.close();
        assertTrue(read > 0);
    }
}
