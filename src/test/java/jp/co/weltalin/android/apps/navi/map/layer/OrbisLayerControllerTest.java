package jp.co.weltalin.android.apps.navi.map.layer;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.expressions.generated.Expression;
import com.mapbox.maps.extension.style.layers.LayerUtils;
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrbisLayerControllerTest {

    @Test
    public void hideOrbisLayerTurnsTheStylesOrbisLayerInvisible() {
        MapboxMap map = new MapView(ApplicationProvider.getApplicationContext()).getMapboxMap();
        map.loadStyleUri(Style.MAPBOX_STREETS, null);
        LayerUtils.addLayer(map.getStyle(), new SymbolLayer("orbis", "orbis_source"));

        new OrbisLayerController(map).hideOrbisLayer(true);

        assertEquals("none", map.getStyle().getStyleLayerProperty("orbis", "visibility").getValue());
    }

    @Test
    public void jamFiltersLeaveOutUnknownRoadsUpToZoom10AndReadRoadTypesAsStrings() {
        assertEquals("[\"!\",[\"all\",[\"==\",[\"get\",\"road\"],\"0\"],[\"<=\",[\"zoom\"],10]]]",
                Expression.not(ExcludeUnknownRoadZoom10.INSTANCE).toJson());
        assertEquals("[\"!\",[\"all\",[\"==\",[\"get\",\"road\"],\"1\"],[\"<=\",[\"zoom\"],10]]]",
                Expression.not(ExcludeRoadType1Zoom10.INSTANCE).toJson());
    }
}
