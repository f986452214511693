package jp.co.weltalin.android.apps.navi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.layers.LayerUtils;
import com.mapbox.maps.extension.style.layers.generated.LineLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DayNightStyleSwitcherTest {

    @Test
    public void nightWhileDrivingCopiesTheNaviNightLayerOntoTheShownLayer() {
        MapboxMap map = new MapView(ApplicationProvider.getApplicationContext()).getMapboxMap();
        map.loadStyleUri(Style.MAPBOX_STREETS, null);
        Style style = map.getStyle();
        LayerUtils.addLayer(style, new LineLayer("road", "roads").lineColor("#ffffff").lineOpacity(1.0));
        LayerUtils.addLayer(style, new LineLayer("road-navi-nightmode", "roads").lineColor("#202040"));
        LayerUtils.addLayer(style, new LineLayer("road-plan-daymode", "roads").lineColor("#eeeeee"));

        assertTrue(new DayNightStyleSwitcher(Scene.NIGHT, Situation.DRIVING).updateLayerStyles(map));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("#202040", style.getStyleLayerProperty("road", "line-color").getValue());
        // A property that the night layer does not set stays as it was.
        assertEquals(1.0, style.getStyleLayerProperty("road", "line-opacity").getValue());
        // The suffixed layers themselves are left alone.
        assertEquals("#eeeeee", style.getStyleLayerProperty("road-plan-daymode", "line-color").getValue());
    }

    @Test
    public void noStyleYetIsAFailure() {
        MapboxMap map = new MapView(ApplicationProvider.getApplicationContext()).getMapboxMap();
        assertFalse(new DayNightStyleSwitcher(Scene.DAYTIME, Situation.NOT_DRIVING).updateLayerStyles(map));
    }
}
