package jp.co.weltalin.android.yjtostts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Speech synthesis through the JNI wrapper and the native stand-in of libtospeak. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YJTosTtsJNIWrapperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void synthesizesPcmForEachCharacterOfTheText() throws Exception {
        YJTosTtsJNIWrapper.loadNativeLibrary();
        YJTosTtsJNIWrapper wrapper = new YJTosTtsJNIWrapper(context);
        wrapper.init(new YJToSpeakLangObj[] {new YJToSpeakLangObj(new byte[] {1})}, null, 0,
                new YJToSpeakProsObj[] {new YJToSpeakProsObj(new byte[] {1})},
                new YJToSpeakVoiceObj[] {new YJToSpeakVoiceObj(new byte[] {1})});

        assertEquals(0, wrapper.setText(new SpeechSettings("右です")));
        byte[] buffer = new byte[8192];
        int[] info = {buffer.length};
        int total = 0;
        int ret;
        do {
            ret = wrapper.generateWave(buffer, info);
            total += info[0];
        } while (ret == 1);

        // 100 ms a character at 22050 Hz, 16-bit
        assertEquals(0, ret);
        assertEquals(3 * 2205 * 2, total);
        wrapper.shutdown();
    }

    @Test
    public void theSynthesizerRefusesToStartWithoutItsUsageLimitData() {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        try {
            synthesizer.initFromData(context, new byte[] {1}, new byte[] {1}, new byte[] {1}, null);
        } catch (Exception expected) {
            // the limit check fails before any data is loaded
        }
        assertFalse(synthesizer.isInitialized());
        assertNotEquals(0, synthesizer.getLastError());
    }
}
