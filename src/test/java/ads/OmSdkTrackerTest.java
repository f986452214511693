package ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.Collections;

import ads.nativead.NativeAdData;
import app.ad.verify.AdSessionHolder;
import app.ad.verify.AdSessionManager;
import app.ad.verify.VerificationScript;

/** Viewability measurement of a native ad: OmSdkTracker and AdSessionManager over the OM SDK (stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class OmSdkTrackerTest {

    private static NativeAdData measurableAd() {
        NativeAdData ad = new NativeAdData();
        ad.setOmSdkJs("/* OM SDK JS */");
        ad.setVerificationScripts(Collections.singletonList(new VerificationScript("https://verify.example/omid.js", "vendor", "p=1")));
        return ad;
    }

    @Test
    public void measurementStartsSendsOneImpressionAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        View view = new View(app);
        NativeAdData ad = measurableAd();

        assertTrue(OmSdkTracker.activate(app));

        assertTrue(OmSdkTracker.startMeasurement(ad, view));
        AdSessionHolder session = ad.getAdSession();
        assertNotNull(session);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the impression goes out after 500 ms
        assertFalse(AdSessionManager.sendImpression(session, false)); // an impression is sent once

        assertTrue(OmSdkTracker.startMeasurement(ad, view)); // same ad again: measurement resumes
        assertTrue(OmSdkTracker.finishMeasurement(ad));
        assertNull(session.getAdSession());
        assertFalse(AdSessionManager.sendImpression(session, false));
    }

    @Test
    public void anAdWithoutMeasurementScriptOrVerificationScriptsIsNotMeasured() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(OmSdkTracker.activate(app));

        NativeAdData noJs = measurableAd();
        noJs.setOmSdkJs(null);
        assertFalse(OmSdkTracker.startMeasurement(noJs, new View(app)));

        NativeAdData noScripts = measurableAd();
        noScripts.setVerificationScripts(Collections.<VerificationScript>emptyList());
        assertFalse(OmSdkTracker.startMeasurement(noScripts, new View(app)));
        assertNull(noScripts.getAdSession());
    }
}
