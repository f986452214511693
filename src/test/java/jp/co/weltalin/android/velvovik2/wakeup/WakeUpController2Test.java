package jp.co.weltalin.android.velvovik2.wakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.velvovik.wakeupclient.WakeUpClient;
import jp.co.weltalin.android.velvovik2.recognizer.RecognizerControllerTest;

/** Wake-up word detection (velvovik2) through the native wake-up client stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WakeUpController2Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reportsTheModelsKeywordWhenVoiceIsHeard() throws Exception {
        File model = folder.newFolder("velvovik");
        Files.write(new File(model, "keyword.txt").toPath(), "ねえナビ\n".getBytes("UTF-8"));
        WakeUpController2 controller = new WakeUpController2(RecognizerControllerTest.ToneStream::new,
                new NativeWakeUpEngine(new LocalData(model.getPath()), new WakeUpClient(), new WakeUpConfig(0.1f)));
        List<String> keywords = new CopyOnWriteArrayList<>();
        CountDownLatch heard = new CountDownLatch(1);
        controller.setResultListener(new WakeUpErrorListener() {
            @Override public void onError(WakeUpException e) { keywords.add("error " + e); heard.countDown(); }
            @Override public void onKeyword(String keyword) { keywords.add(keyword); heard.countDown(); }
        });

        controller.start();
        assertTrue(heard.await(30, TimeUnit.SECONDS));
        controller.release();

        assertEquals("ねえナビ", keywords.get(0));
    }

    @Test(expected = WakeUpException.FileNotFoundException.class)
    public void aMissingModelFailsAsFileNotFound() {
        new NativeWakeUpEngine(new LocalData(folder.getRoot() + "/missing"), new WakeUpClient(), new WakeUpConfig(null));
    }
}
