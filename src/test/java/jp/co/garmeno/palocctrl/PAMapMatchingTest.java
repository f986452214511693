package jp.co.garmeno.palocctrl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class PAMapMatchingTest {

    @Test
    public void startsOnceUntilStopped() {
        PAMapMatching matching = new PAMapMatching(RuntimeEnvironment.getApplication());

        assertTrue(matching.start());
        assertFalse(matching.start());
        matching.stop();
        assertTrue(matching.start());
        matching.stop();
        matching.term();
    }
}
