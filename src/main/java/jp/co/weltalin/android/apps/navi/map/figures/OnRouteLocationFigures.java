/*
 * Shows route markers for departure, destination and up to three pass points on a Mapbox map. Each
 * marker type gets its own GeoJSON source, symbol layer and style image, and all three ids come
 * from the enum constant's name. showLocation builds these pieces for one type, removeLocation and
 * removeAllLocations remove them, and showPassPoints turns list positions into pass-point types.
 * The public methods draw or remove nothing while the map has no style.
 */
package jp.co.weltalin.android.apps.navi.map.figures;

import android.content.Context;
import android.graphics.Bitmap;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;

import java.util.ArrayList;
import java.util.Arrays;

import app.figures.FigureObjectHolder;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;
import app.map.MapUtilsKt;

public class OnRouteLocationFigures extends FigureObjectHolder
{
    /**
     * Kept as boxed Doubles so that Arrays.asList gives the List<Double> that iconOffset takes.
     */
    private final Double[] offset = {0.5, 0.5};

    private MapboxMap map;
    private Context context = null;

    /**
     * Each constant carries its drawable, and its name() is also the prefix of its layer and
     * source ids and the id of its style image.
     */
    public enum OnRouteMarkerType {
        DEPARTURE_PIN(R.drawable.ic_start_on_route),
        DESTINATION_PIN(R.drawable.ic_destination_on_route),
        PASSPOINT_1_PIN(R.drawable.ic_waypoint1_on_route),
        PASSPOINT_2_PIN(R.drawable.ic_waypoint2_on_route),
        PASSPOINT_3_PIN(R.drawable.ic_waypoint3_on_route);

        private int mResourceId = 0;
        private OnRouteMarkerType(int resourceId) {
            mResourceId = resourceId;
        }

        private int getResoureId() {
            return mResourceId;
        }

        static int resourceId(OnRouteMarkerType markerType) {
            return markerType.getResoureId();
        }
    }

    public OnRouteLocationFigures(MapboxMap map, Context context) {
        super();
        this.map = map;
        this.context = context;
    }

    /**
     * Only the layer is checked, since showLocation adds the source and the image together with
     * it.
     */
    private boolean hasLocationLayer(Style style, OnRouteMarkerType type) {
        if (MapUtilsKt.getLayer(style, type.name() + "on_route_location_layer") != null) {
            return true;
        }
        return false;
    }

    /**
     * The layer is removed before the source it reads from, and the image registered under the
     * type name stays in the style.
     */
    public void removeLocation(final OnRouteMarkerType markType) {
        if (map != null) {
            Style style = map.getStyle();
            if (style != null) {
                if (MapUtilsKt.getLayer(style, markType.name() + "on_route_location_layer") != null) {
                    style.removeStyleLayer(markType.name() + "on_route_location_layer");
                    style.removeStyleSource(markType.name() + "on_route_location_source");
                }
            }
        }
    }

    /**
     * Calls remove for all five types without checking first whether each layer exists.
     */
    public void removeAllLocations() {
        if (map == null || map.getStyle() == null) {
            return;
        }
        for (OnRouteMarkerType type : OnRouteMarkerType.values()) {
            map.getStyle().removeStyleLayer(type.name() + "on_route_location_layer");
            map.getStyle().removeStyleSource(type.name() + "on_route_location_source");
        }
    }

    /**
     * A type that already has a layer is left unchanged, so calling again with a new point does
     * not move the marker until removeLocation runs.
     */
    public void showLocation(LatLng point, final OnRouteMarkerType markType) {
        if (context == null || markType == null) {
            return;
        }
        if (map == null || map.getStyle() == null) {
            return;
        }
        Style mapStyle = map.getStyle();
        if (hasLocationLayer(mapStyle, markType)) {
            return;
        }
        // For example, DESTINATION_PIN gives the layer DESTINATION_PINon_route_location_layer,
        // which reads from DESTINATION_PINon_route_location_source.
        SymbolLayer layer = new SymbolLayer(markType.name() + "on_route_location_layer",
                markType.name() + "on_route_location_source");
        Feature feature = Feature.fromGeometry(Point.fromLngLat(point.longitude, point.latitude));
        feature.addStringProperty(markType.name() + "onRouteMarkerType", markType.name());
        // The position is stored as "latitude,longitude", for example "35.0,139.0".
        feature.addStringProperty("onRouteMarkerLatLng", String.valueOf(point.latitude) + "," + String.valueOf(point.longitude));
        FeatureCollection collection = FeatureCollection.fromFeature(feature);
        GeoJsonSource source = new GeoJsonSource
                .Builder(markType.name() + "on_route_location_source").build();
        source.featureCollection(collection);
        MapUtilsKt.addSource(mapStyle, source);
        Bitmap bmp = UiUtils.getDrawableBitmap(context, OnRouteMarkerType.resourceId(markType));
        // The image id is the type name, which is what iconImage below refers to.
        mapStyle.addImage(markType.name(), bmp);
        // The layer goes directly above registered_location_layer if that layer exists, otherwise
        // just below on-labels, otherwise on top.
        if (MapUtilsKt.getLayer(mapStyle, "registered_location_layer") != null) {
            MapUtilsKt.addLayerAbove(mapStyle, layer, "registered_location_layer");
        } else {
            if (MapUtilsKt.getLayer(map.getStyle(), "on-labels") != null) {
                MapUtilsKt.addLayerBelow(mapStyle, layer, "on-labels");
            } else {
                MapUtilsKt.addLayer(mapStyle, layer);
            }
        }
        layer.iconOffset(Arrays.asList(offset));
        layer.iconImage(markType.name());
        layer.iconAllowOverlap(true);
        layer.iconIgnorePlacement(true);
    }

    /**
     * Index 0, 1 and 2 map to PASSPOINT_1_PIN through PASSPOINT_3_PIN, entries after the third are
     * ignored, and an empty list draws nothing.
     */
    public void showPassPoints(ArrayList<LatLng> passPointArrayList) {
        for (int passPointArrayListIndex = 0; passPointArrayListIndex < passPointArrayList.size(); passPointArrayListIndex++) {
            if (passPointArrayListIndex == 0) {
                showLocation(passPointArrayList.get(passPointArrayListIndex), OnRouteMarkerType.PASSPOINT_1_PIN);
            } else if (passPointArrayListIndex == 1) {
                showLocation(passPointArrayList.get(passPointArrayListIndex), OnRouteMarkerType.PASSPOINT_2_PIN);
            } else if (passPointArrayListIndex == 2) {
                showLocation(passPointArrayList.get(passPointArrayListIndex), OnRouteMarkerType.PASSPOINT_3_PIN);
            }
        }
    }
}
