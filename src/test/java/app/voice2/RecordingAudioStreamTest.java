package app.voice2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.audio.AudioListener;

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
        RecordingAudioStream stream = (RecordingAudioStream) new AudioStreamFactoryImpl(app, new AudioConfig(), null).create();
        stream.checkPermission();
        // Read as the recorder hands each chunk over: a reader that waits lets the ring buffer fill up.
        ByteBuffer buffer = ByteBuffer.allocateDirect(640);
        AtomicInteger read = new AtomicInteger();
        CountDownLatch data = new CountDownLatch(1);
        stream.setListener(new AudioListener() {
            @Override public void onStart() { }
            @Override public void onData(ByteBuffer chunk, int size) {
                if (data.getCount() > 0) read.set(stream.read(buffer, 0, 640));
                data.countDown();
            }
            @Override public void onStop() { }
            @Override public void onError(Throwable error) { }
        });
        stream.start();
        data.await(30, TimeUnit.SECONDS);
        stream.close();
        assertTrue(read.get() > 0);
    }
}
