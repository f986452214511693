/*
 * Hides the map style layer with id "orbis" by setting its visibility to none on the map given to
 * the constructor. A null map, a map with no current style, or a style without that layer ends the
 * call with nothing changed, so calling it before a style has loaded has no effect.
 */
package jp.co.weltalin.android.apps.navi.map.layer;

import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.layers.Layer;
import com.mapbox.maps.extension.style.layers.LayerUtils;
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility;

public final class OrbisLayerController {
    /**
     * May be null; hideOrbisLayer checks it before each use.
     */
    private final MapboxMap mapboxMap;

    public OrbisLayerController(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public final void hideOrbisLayer(boolean hided) {
        Style style;
        Layer orbisLayer;

        if (this.mapboxMap != null) {
            if ((style = this.mapboxMap.getStyle()) != null) {
                if ((orbisLayer = LayerUtils.getLayer(style, "orbis")) == null) {
                    return;
                }

                // The layer is hidden regardless of the argument
                orbisLayer.visibility(Visibility.NONE);

            }
        }
    }
}
