/*
 * Draws search results as icons, with optional labels, in one symbol layer supplied by the caller
 * and fed by the single source searched_location_source. Each showLocations call first clears the
 * previous layer and source. It then builds one feature per result, tagged with its marker type,
 * and registers one bitmap per type under the type name. Finally it adds the source and the layer
 * and styles the layer. The bitmap map persists between calls, and UNIQUE_MARKER holds mutable pin
 * data.
 */
package jp.co.weltalin.android.apps.navi.map.figures;

import android.content.Context;
import android.graphics.Bitmap;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.extension.style.expressions.generated.Expression;
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.model.SearchedLocation;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;
import app.map.MapUtilsKt;
import app.map.StyleRegistry;

public class SearchedLocationFigures
{
    private MapboxMap map;
    private Context context;
    private SymbolLayer layer;

    /**
     * Keyed by marker type name and never cleared, so types from earlier calls are registered
     * again on each later call, and all features of one type share one image.
     */
    private final HashMap<String,Bitmap> bitmaps = new HashMap<>();

    /**
     * UNIQUE_MARKER has no drawable (-1) and takes its bitmap from pin data set at run time.
     */
    public enum SearchedLocationMarkerType {
        // Parking
        FULL_PARKING_MARKER(R.drawable.ic_parking_full),
        CONGESTION_PARKING_MARKER(R.drawable.ic_parking_crowded),
        EMPTY_PARKING_MARKER(R.drawable.ic_parking_loose),
        NODATA_PARKING_MARKER(R.drawable.ic_parking_no_information),

        // Eatery
        OPENED_EATERY_MARKER(R.drawable.ic_pin_plan),
        CLOSED_EATERY_MARKER(R.drawable.ic_pin_plan_closed),

        // Store
        OPENED_STORE_MARKER(R.drawable.ic_pin_store_stamp),
        CLOSED_STORE_MARKER(R.drawable.ic_pin_store_stamp_closed),

        // Gas station
        GAS_STATION_MARKER(R.drawable.ic_pin_plan_car),

        // No data
        NO_DATA_MARKER(R.drawable.ic_no_data_map_search),

        // Unique location
        UNIQUE_MARKER(-1);

        private int mResouceId = 0;
        /**
         * Because this is a field of an enum constant, a value set here is seen by every user of
         * UNIQUE_MARKER in the process.
         */
        private StyleRegistry.BitmapStyle unique_pin_data = null;

        private SearchedLocationMarkerType(int resourceId) {
            mResouceId = resourceId;
        }

        private int getResoureId() {
            return mResouceId;
        }

        public StyleRegistry.BitmapStyle getUniquePinData() {
            return unique_pin_data;
        }

        public void setUniquePinData(StyleRegistry.BitmapStyle pinData) {
            unique_pin_data = pinData;
        }

        static int resourceId(SearchedLocationMarkerType type) {
            return type.getResoureId();
        }
    }

    /**
     * The caller's layer is reused on every call, and its id is what removeLocations removes.
     */
    public SearchedLocationFigures(SymbolLayer layer, MapboxMap map, Context context) {
        this.layer = layer;
        this.map = map;
        this.context = context;
    }

    /**
     * The layer is removed before its source, and the registered images stay in the style.
     */
    public void removeLocations() {
        if (map != null && map.getStyle() != null) {
            map.getStyle().removeStyleLayer(layer.getLayerId());
            map.getStyle().removeStyleSource("searched_location_source");
        }
    }

    /**
     * Removal runs before the null check, so old markers are cleared even when context is null and
     * nothing new is drawn. An empty list still adds an empty source and the layer.
     */
    public void showLocations(ArrayList<SearchedLocation> pointsList, boolean isPlace, boolean showName) {
        List<Feature> featureList = new ArrayList<>();
        removeLocations();
        if (context == null || map == null || map.getStyle() == null) {
            return;
        }

        for (SearchedLocation loc : pointsList) {
            LatLng point = loc.getPoint();
            SearchedLocationMarkerType markerType = loc.getMarkerType();
            Feature feature = Feature.fromGeometry(Point.fromLngLat(point.longitude, point.latitude));
            feature.addStringProperty("markerType", markerType.name());
            if (showName) {
                feature.addStringProperty("additionalText", loc.getLabel());
            }
            featureList.add(feature);

            Bitmap bmp;
            // UNIQUE_MARKER never reaches getDrawableBitmap with -1. It uses its pin data's
            // pressed icon, or the no-data drawable if no pin data is set, so all unique features
            // in a call share one bitmap.
            if (markerType == SearchedLocationMarkerType.UNIQUE_MARKER) {
                if (markerType.getUniquePinData() != null) {
                    bmp = markerType.getUniquePinData().getPressedIcon();
                } else {
                    bmp = UiUtils.getDrawableBitmap(context, R.drawable.ic_no_data_map_search);
                }
            }
            else {
                int resourceId = SearchedLocationMarkerType.resourceId(markerType);
                bmp = UiUtils.getDrawableBitmap(context, resourceId);
            }
            bitmaps.put(markerType.name(),bmp);
        }
        MapUtilsKt.addImages(map.getStyle(), bitmaps);
        FeatureCollection collection = FeatureCollection.fromFeatures(featureList);
        GeoJsonSource source = new GeoJsonSource.Builder("searched_location_source").build();
        source.featureCollection(collection);
        MapUtilsKt.addSource(map.getStyle(), source);
        MapUtilsKt.addLayer(map.getStyle(), layer);

        if (showName) {

            int activeColor = context.getResources().getColor(R.color.primary);
            int inActiveColor = context.getResources().getColor(R.color.backgroundPrimary);
            layer.iconAnchor(IconAnchor.CENTER);
            layer.iconOffset(Arrays.asList(0.5,0.5));
            // The {markerType} token reads each feature's markerType property, for example
            // GAS_STATION_MARKER, which matches a key registered above.
            layer.iconImage("{markerType}");
            layer.iconAllowOverlap(true);
            layer.iconIgnorePlacement(true);
            // additionalText is set only when showName is true. Text may be hidden when it
            // collides, unlike icons, and the TOP anchor places it below the point.
            layer.textField(Expression.get("additionalText"));
            layer.textAllowOverlap(false);
            layer.textAnchor(TextAnchor.TOP);
            layer.textIgnorePlacement(false);
            layer.textFont(Arrays.asList("Open Sans Semibold"));
            layer.textSize(14.0);
            layer.textHaloWidth(2.0);
            // Place results get primary text on a backgroundPrimary halo, and other results get
            // the reverse.
            if (isPlace) {
                layer.textHaloColor(inActiveColor);
                layer.textColor(activeColor);
            }
            else {
                layer.textHaloColor(activeColor);
                layer.textColor(inActiveColor);
            }

        } else {
            // The icon settings match the labelled branch, and no text properties are set here.
            layer.iconAnchor(IconAnchor.CENTER);
            layer.iconOffset(Arrays.asList(0.5,0.5));
            layer.iconImage("{markerType}");
            layer.iconAllowOverlap(true);
            layer.iconIgnorePlacement(true);

        }
    }
}
