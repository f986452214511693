package jp.co.garmeno.pagidctrl;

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
public class PAGuidanceEngineTest {

    @Test
    public void startsNoRouteGuidanceOnlyOnceUntilStopped() {
        PAGuidanceEngine engine = new PAGuidanceEngine(RuntimeEnvironment.getApplication());

        assertTrue(engine.startWithRouteInfo(null));
        assertFalse(engine.startWithRouteInfo(null));

        engine.stop();
        assertTrue(engine.startWithRouteInfo(null));
        engine.close();
    }
}
