package jp.co.weltalin.android.apps.navi.map;

import static org.junit.Assert.assertEquals;

import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.locationcomponent.LocationConsumer;

import java.util.ArrayList;
import java.util.List;

import app.observable.LocationObservable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DummyLocationProviderTest {

    @Test
    public void locationUpdatesReachTheCallbackAndThePuckConsumer() {
        DummyLocationProvider provider = new DummyLocationProvider();
        List<LocationEngineResult> results = new ArrayList<>();
        List<Point> puck = new ArrayList<>();
        provider.registerLocationConsumer(new LocationConsumer() {
            @Override public void onLocationUpdated(Point... location) { puck.add(location[0]); }
            @Override public void onBearingUpdated(double... bearing) { }
        });
        provider.requestLocationUpdates(new LocationEngineRequest.Builder(1000).build(),
                new LocationEngineCallback<LocationEngineResult>() {
                    @Override public void onSuccess(LocationEngineResult result) { results.add(result); }
                    @Override public void onFailure(Exception exception) { }
                }, null);
        // Until the engine reports, the fixed start position (Tokyo station) is given.
        assertEquals(35.681382, results.get(0).getLastLocation().getLatitude(), 1e-9);

        LocationObservable observable = new LocationObservable();
        observable.update(34.7, 135.5, 90, -1, 5, 0, 1, 1, 0, 0, 0, 0);
        provider.update(observable, null);

        assertEquals(34.7, results.get(1).getLastLocation().getLatitude(), 1e-9);
        assertEquals(135.5, puck.get(puck.size() - 1).longitude(), 1e-9);
        assertEquals(90f, results.get(1).getLastLocation().getBearing(), 0f);
    }
}
