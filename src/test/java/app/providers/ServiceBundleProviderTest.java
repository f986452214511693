package app.providers;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

import api.PlaceApi;
import app.nav.contract.NavIntentData;
import jp.co.weltalin.android.apps.navi.domain.api.json.ReverseGeoCorderJson;
import webapi.ReverseGeocoderStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceBundleProviderTest {

    @Test
    public void reverseGeocodeAnswersTheNearestAddress() throws Exception {
        NavIntentData login = (NavIntentData) Proxy.newProxyInstance(
                NavIntentData.class.getClassLoader(), new Class<?>[]{NavIntentData.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        try (ReverseGeocoderStub stub = new ReverseGeocoderStub()) {
            PlaceApi api = new ServiceBundleProvider("navi-test", login).create();
            ReverseGeoCorderJson json = api.reverseGeocode(stub.url(), "35.6900", "139.7010").blockingGet();

            ReverseGeoCorderJson.FeatureJson feature = json.getFeatureList().get(0);
            assertEquals("東京都新宿区新宿3丁目", feature.getProperty().getAddress());
            assertEquals("JP", feature.getProperty().getCountry().getCode());
        }
    }
}
