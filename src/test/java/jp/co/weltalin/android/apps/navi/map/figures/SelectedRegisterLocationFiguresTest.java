package jp.co.weltalin.android.apps.navi.map.figures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer;
import com.mapbox.maps.extension.style.sources.SourceUtils;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.model.SelectedRegisterLocationModel;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectedRegisterLocationFiguresTest {

    @Test
    public void showLocationAddsItsSourceLayerAndMarkerImageToTheStyle() {
        Context context = ApplicationProvider.getApplicationContext();
        MapboxMap map = new MapView(context).getMapboxMap();
        map.loadStyleUri(Style.MAPBOX_STREETS, null);
        SelectedRegisterLocationFigures figures = new SelectedRegisterLocationFigures(
                new SymbolLayer("registered_selected_location_layer", "registered_selected_location_source"), map, context);

        figures.showLocation(new SelectedRegisterLocationModel(new LatLng(35.0, 139.0),
                SelectedRegisterLocationFigures.SelectedPersonalLocationMarkerType.DOMICILE_SELECTED_REGISTER_MARKER));
        // Moving the marker replaces the source instead of adding it twice.
        figures.showLocation(new SelectedRegisterLocationModel(new LatLng(35.5, 139.5),
                SelectedRegisterLocationFigures.SelectedPersonalLocationMarkerType.WORKPLACE_SELECTED_REGISTER_MARKER));

        Style style = map.getStyle();
        assertTrue(figures.isLayerShown());
        GeoJsonSource source = (GeoJsonSource) SourceUtils.getSource(style, "registered_selected_location_source");
        Point point = (Point) FeatureCollection.fromJson(source.getData()).features().get(0).geometry();
        assertEquals(139.5, point.longitude(), 0.0);
        assertEquals("WORKPLACE_SELECTED_REGISTER_MARKER",
                FeatureCollection.fromJson(source.getData()).features().get(0).getStringProperty("markerType"));
        assertEquals("{markerType}", style.getStyleLayerProperty("registered_selected_location_layer", "icon-image").getValue());
        assertNotNull(style.getStyleImage("WORKPLACE_SELECTED_REGISTER_MARKER"));

        figures.removeLayer();
        assertFalse(figures.isLayerShown());
    }
}
