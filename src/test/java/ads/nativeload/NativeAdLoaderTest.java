package ads.nativeload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ads.NativeAdCallback;
import ads.nativead.NativeAdData;
import ads.stub.AdServerStub;
import app.adsdk.AdSdkErrorInfo;

/** An ad request goes to the ad server (the loopback stand-in) and comes back as native ads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class NativeAdLoaderTest {
    private AdServerStub server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new AdServerStub();
        System.setProperty("aag.endpoint", server.endpoint());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() {
        System.clearProperty("aag.endpoint");
        server.stop();
    }

    /** Loads the ad unit and waits for the loader's callback; returns the error, or null on success. */
    private AdSdkErrorInfo load(NativeAdLoader loader) throws Exception {
        final Object[] result = new Object[1];
        loader.setAdListener(new NativeAdCallback() {
            @Override
            public void onAdLoadFailed(AdSdkErrorInfo errorInfo) {
                result[0] = errorInfo;
            }

            @Override
            public void onAdLoaded() {
                result[0] = "loaded";
            }
        });
        loader.requestAd(new AdvertisingIdClient.Info("test-ifa", false));
        long deadline = System.currentTimeMillis() + 30000;
        while (result[0] == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull("no answer from the ad loader", result[0]);
        return result[0] instanceof AdSdkErrorInfo ? (AdSdkErrorInfo) result[0] : null;
    }

    @Test
    public void adFromTheServerIsParsedIntoANativeAdAndItsImpressionIsSent() throws Exception {
        JSONObject ad = new JSONObject()
                .put("title", "Drive safely")
                .put("description", "Winter tyres")
                .put("lp_url", "https://lp.example/{id}")
                .put("image", new JSONObject().put("standard", new JSONObject().put("url", "https://img.example/a.png").put("width", 300).put("height", 250)));
        server.addAd("unit-1", "native_infeed", ad);

        NativeAdLoader loader = new NativeAdLoader(app, "unit-1") { };
        assertNull(load(loader));

        assertEquals("unit-1", server.requests().get(0).get("adunit_id"));
        assertTrue(loader.hasMoreAds());
        NativeAdData native1 = loader.nextAd();
        assertEquals("Drive safely", native1.getTitle());
        assertEquals("https://lp.example/%7Bid%7D", native1.getLpUrl());
        assertEquals(300, native1.getStandardImageWidth());
        assertEquals("unit-1", native1.getAdUnitId());
        assertFalse(loader.hasMoreAds());

        long deadline = System.currentTimeMillis() + 30000;
        while (server.beacons().size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(server.beacons().toString(), server.beacons().stream().anyMatch(p -> p.startsWith("/beacon/imps/")));
        assertTrue(server.beacons().toString(), server.beacons().stream().anyMatch(p -> p.startsWith("/beacon/mimps/")));
    }

    @Test
    public void aLoadPostsItsLatencyLogToTheUrlOfTheAnswer() throws Exception {
        server.addAd("unit-2", "native_infeed", new JSONObject()
                .put("title", "Rest area ahead")
                .put("lp_url", "https://lp.example/rest")
                .put("image", new JSONObject().put("standard", new JSONObject().put("url", "https://img.example/r.png").put("width", 300).put("height", 250))));

        assertNull(load(new NativeAdLoader(app, "unit-2") { }));

        long deadline = System.currentTimeMillis() + 30000;
        while (server.latencyLogs().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(1, server.latencyLogs().size());
        assertTrue(server.latencyLogs().get(0), server.latencyLogs().get(0).contains("\"adunit_id\":\"unit-2\""));
    }

    @Test
    public void aUnitWithoutAdsFailsWithTheAdServersCode() throws Exception {
        NativeAdLoader loader = new NativeAdLoader(app, "unit-empty") { };
        AdSdkErrorInfo error = load(loader);
        assertNotNull(error);
        assertEquals(110, error.getCode()); // HTTP 200 with a response code other than 20000
        assertFalse(loader.hasMoreAds());
    }

    @Test
    public void anUnsupportedAdTypeIsRefused() throws Exception {
        server.addAd("unit-video", "video", new JSONObject().put("title", "x"));
        NativeAdLoader loader = new NativeAdLoader(app, "unit-video") { };
        AdSdkErrorInfo error = load(loader);
        assertNotNull(error);
        assertEquals(103, error.getCode());
        assertFalse(loader.hasMoreAds());
    }
}
