/*
 * Keeps a layer of brand icons on the Mapbox map in step with the camera while zoom is between 15
 * and 19. updateVisibleCells splits the visible bounds into geohash grid cells, drops cells that
 * left the view together with their features, and registers new cells whose geohashes are then
 * fetched from the search API for the current category ids. Each response is parsed into spots,
 * mapped to an icon image id by cassette id and availability code, and appended as point features
 * to one GeoJSON source behind the symbol layer. reloadConfig and applyConfig reset all cells
 * whenever the selected or pinned brands change, so every visible cell is fetched again.
 */
package jp.co.weltalin.android.apps.navi.map.figures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraState;
import com.mapbox.maps.CoordinateBounds;
import com.mapbox.maps.ExtensionUtils;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.expressions.generated.Expression;
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.extension.style.sources.SourceUtils;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;
import app.database.NaviDatabase;
import app.map.MapUtilsKt;
import brand.BrandLayerFilter;
import jp.co.weltalin.android.apps.navi.connection.specific.APISearch;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.map.MapArea;
import jp.co.weltalin.android.apps.navi.ui.brandIconConfig.BrandIconRepository;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;
import jp.co.weltalin.android.apps.navi.utility.GeoHash;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance holds the shown features, the live cells and a pool of spare cells, and reuses a few
 * scratch lists that each pass clears before or after use.
 */
public class BrandIconManager {
    /**
     * Id of the GeoJSON source that holds every brand feature; addBrandSource creates it once per
     * style, and the update and remove methods look it up by this id.
     */
    private static final String SYMBOL_SOURCE_ID = "brand_icon_source";
    /**
     * Property key carrying the icon image id; the layer's iconImage "{brandIcon}" reads it per
     * feature, and its values match the keys under which createIconBitmaps registers the bitmaps.
     */
    private static final String ICON_ID = "brandIcon";
    /**
     * Property key tagging each feature with the cell it was fetched for, so
     * removeFeaturesByGeohash can drop a whole cell's features.
     */
    private static final String GEOHASH = "geohash";
    /**
     * Property key holding the spot's cassette id, matched by removeFeaturesByBrandCode.
     */
    private static final String BRAND_CODE = "brandCode";

    // Icon drawable resource ids per cassette id, keyed by availability code
    private static final HashMap<String,HashMap<String,Integer>> brandIconIds = new HashMap<String,HashMap<String,Integer>>() {{
        // Each inner map covers the codes 0, 1, 2 and 7; getIconId falls back to code 7 when a
        // spot has an empty availability code.
        put("c27d6ed02bcd330b012062d1af72aefc", new HashMap<String,Integer>(){{
            put("0",2131231864);
            put("1",2131231867);
            put("2",2131231865);
            put("7",2131231866);
        }});
        put("9b101d4f34f7ab4f2414332e0b4a3c4f", new HashMap<String,Integer>(){{
            put("0",2131231868);
            put("1",2131231871);
            put("2",2131231869);
            put("7",2131231870);
        }});
        put("29fb62deea329b4d12c9f343f03bb851", new HashMap<String,Integer>() {{
            put("0",2131231860);
            put("1",2131231863);
            put("2",2131231861);
            put("7",2131231862);
        }});
        put("8244680746e0ab36133dd03dc1f93a9e", new HashMap<String,Integer>() {{
            put("0",2131231856);
            put("1",2131231859);
            put("2",2131231857);
            put("7",2131231858);
        }});
    }};

    private MapboxMap mapboxMap;
    private Context context = null;
    private SymbolLayer symbolLayer;
    /**
     * Features shown by the source; addFeature appends to it, the clear and remove methods replace
     * it with a new list, and updateSourceFeatures pushes the whole list at once.
     */
    private CopyOnWriteArrayList<Feature> features = new CopyOnWriteArrayList<>();

    /**
     * Category ids sent as the cid parameter; while this is empty, requestNewCells fetches
     * nothing.
     */
    private final ArrayList<String> categoryIds = new ArrayList<>();

    /**
     * Live cells keyed by geohash; a response whose geohash is no longer here is dropped, so
     * results for cells that left the view add nothing.
     */
    Map<String, MapArea> cellsByGeohash = Collections.synchronizedMap(new HashMap<>());

    /**
     * Scratch lists: cellsToRemove gathers cells first so the map is not changed while it is
     * iterated, and removedGeohashes and addedGeohashes record the last pass for
     * removeFeaturesForRemovedCells and requestNewCells.
     */
    ArrayList<MapArea> cellsToRemove = new ArrayList<>();
    ArrayList<String> removedGeohashes = new ArrayList<>();
    ArrayList<String> addedGeohashes = new ArrayList<>();

    /**
     * Removed MapArea objects kept for reuse; fillCells takes from the head and calls update
     * instead of allocating a new cell.
     */
    private LinkedList<MapArea> cellPool = new LinkedList<>();

    /**
     * Style the two layer filters were built for; a different style instance makes
     * updateTappableLayers build new filters.
     */
    private Style brandFilterStyle;
    private BrandLayerFilter zenrinBrandLayerFilter;
    private BrandLayerFilter restaurantsBrandLayerFilter;

    /**
     * Nothing is added to the map here; the source, images and layer are added lazily by
     * addSearchResults when the first response arrives.
     */
    public BrandIconManager(SymbolLayer symbolLayer, MapboxMap mapboxMap, Context context){
        this.symbolLayer = symbolLayer;
        this.mapboxMap = mapboxMap;
        this.context = context;
    }

    /**
     * Requests up to 100 results for one geohash cell in the given categories, grouped by gid, as
     * a cached JSON response with full details. The callback hands the Feature array to
     * addSearchResults only while the cell is still live; a null result with an exception is
     * logged, and a cancelled request does nothing.
     */
    private void fetchBrands(String geohash, List<String> categoryList) {
        AjaxConfig config = APISearch.API.createDefaultSetting();
        config.addQueryParam("results","100");
        config.addQueryParam("start","1");
        config.addQueryParam("group","gid");
        config.addQueryParam("output", "json");
        config.addQueryParam("cache_ttl", "600");
        config.addQueryParam("cache", "true");
        config.addQueryParam("sort", "hybrid");
        config.addQueryParam("geohash", geohash);
        config.addQueryParam("detail", "full");
        // Category ids are joined with commas, e.g. the list [a, b] is sent as "a,b".
        config.addQueryParam("cid", TextUtils.join(",", categoryList));

        try {

            AjaxRequests.execJson(context, config, new JsonCallback() {
                @Override
                public void onCancelledAjax(AjaxConfig ajaxConfig) { }
                @Override
                public void onCallbackAjax(JSONObject result, Exception e, AjaxConfig ajaxConfig) {
                    if (result != null) {
                        JSONArray result1 = result.optJSONArray("Feature");
                        if (result1 != null && cellsByGeohash.containsKey(geohash)) addSearchResults( result1, geohash);
                    } else if (e != null) {
                        AppLogger.logException(e);
                    }
                }
            });
        }catch (ExceptionInInitializerError error) {
            AppLogger.logException(error);
        }
    }

    /**
     * Registers all icon bitmaps on the current style once; finding one known image id is taken as
     * the sign that the whole set is already registered.
     */
    private void addIconImages() {

        if (mapboxMap.getStyle() == null) return;

        Style style =  mapboxMap.getStyle();

        String imageId = String.valueOf(2131231864);
        if (MapUtilsKt.hasStyleImage(style, imageId)) {
            return;
        }

        // Null when there is no context, in which case no images are added.
        HashMap<String, Bitmap> images = createIconBitmaps();

        if (images == null) {
            return;
        }
        MapUtilsKt.addImages( style, images);
    }

    /**
     * Adds the symbol layer once per style, below the on-labels layer when that layer exists so
     * labels stay above the icons, otherwise on top of the style.
     */
    private void addIconLayer() {

        if (mapboxMap.getStyle() == null) return;

        Style style = mapboxMap.getStyle();

        if (MapUtilsKt.getLayer(style,"brand_icon_layer") != null) return;

        if (MapUtilsKt.getLayer(style,"on-labels") != null) {
            MapUtilsKt.addLayerBelow(style, this.symbolLayer, "on-labels");
        }
        else {
            MapUtilsKt.addLayer(style, this.symbolLayer);
        }

        // Each feature's image comes from its brandIcon property; allowing overlap and ignoring
        // placement keep crowded icons from hiding each other, and the zoom filter matches the 15
        // to 19 range used by updateVisibleCells.
        this.symbolLayer.iconAnchor(IconAnchor.CENTER);
        this.symbolLayer.iconImage("{"+ICON_ID+"}");
        this.symbolLayer.iconAllowOverlap(true);
        this.symbolLayer.iconIgnorePlacement(true);
        this.symbolLayer.filter(
                Expression.all(Expression.gte(Expression.zoom(), Expression.literal(15L)),
                        Expression.lte(Expression.zoom(), Expression.literal(19L))));
    }

    /**
     * Creates the GeoJSON source from the current features only when the style has none yet; an
     * existing source is left alone and refreshed by updateSourceFeatures.
     */
    private void addBrandSource() {

        if (mapboxMap.getStyle() == null) return;

        Style style =  mapboxMap.getStyle();
        GeoJsonSource geoJsonSource = (GeoJsonSource) SourceUtils.getSource(style, SYMBOL_SOURCE_ID);
        if (geoJsonSource == null) {
            FeatureCollection fc = FeatureCollection.fromFeatures(features);
            geoJsonSource = new GeoJsonSource.Builder(SYMBOL_SOURCE_ID).build();
            geoJsonSource.featureCollection(fc);
            MapUtilsKt.addSource(style,geoJsonSource);
        }
    }

    /**
     * Moves each cell whose bounds no longer meet the camera bounds into the pool, records its
     * geohash, and then removes the features fetched for those cells. Cells are collected in one
     * loop and removed in a second so the map is not modified during its own iteration.
     */
    private void removeOutOfBounds(CoordinateBounds bounds) {

        removedGeohashes.clear();

        for ( Map.Entry<String, MapArea> iEntry : cellsByGeohash.entrySet() ) {
            MapArea cell = iEntry.getValue();
            if (!bounds.intersects(cell.bounds,  true)) {
                cellsToRemove.add( cell );
            }
        }

        for (int i = 0, length = cellsToRemove.size(); i < length; i++) {
            MapArea cell = cellsToRemove.get(i);
            removedGeohashes.add( cell.name );
            // The object put into the pool is the one returned by remove, i.e. the cell just
            // collected.
            cell = cellsByGeohash.remove(cell.name);
            cellPool.add(cell);
        }
        cellsToRemove.clear();
        removeFeaturesForRemovedCells();
    }

    /**
     * Builds one point feature at the spot, longitude first as GeoJSON expects, tagged with its
     * image id, cell geohash and cassette id. It only appends to the list; the caller pushes the
     * list to the source.
     */
    private void addFeature(BrandSpot spot, int iconId, String geohash) {
        LatLng location = spot.location;

        String id = String.valueOf(iconId);
        Feature feature = Feature.fromGeometry(Point.fromLngLat(location.longitude, location.latitude));
        feature.addStringProperty(ICON_ID, id);
        feature.addStringProperty(GEOHASH, geohash);
        feature.addStringProperty(BRAND_CODE, spot.cassetteId);

        features.add(feature);
    }

    /**
     * Returns the image resource id for the spot's cassette id and availability code, or -1 when
     * the cassette id is unknown or the code is not one of 0, 1, 2 or 7. For example a spot with
     * code "5" gets -1 and is skipped by addSearchResults, while an empty code is treated as "7".
     */
    private int getIconId(BrandSpot spot) {

        HashMap<String,Integer> availabilityCodeMap = brandIconIds.get(spot.cassetteId);

        if (availabilityCodeMap == null) {
            return -1;
        }

        if ("".equals(spot.availabilityCode)){
            return availabilityCodeMap.get("7");
        }

        return availabilityCodeMap.getOrDefault(spot.availabilityCode, -1);
    }

    /**
     * Decodes every resource in brandIconIds and scales it to 62.5 percent, keying each bitmap by
     * its resource id as a string so it matches the features' brandIcon values; a decoded 64 by 64
     * image becomes 40 by 40.
     */
    private HashMap<String, Bitmap> createIconBitmaps(){
        if (context == null) return null;
        Matrix matrix = new Matrix();
        matrix.postScale(0.625f, 0.625f);
        HashMap<String, Bitmap> images = new HashMap<>();

        for ( HashMap<String,Integer> availabilityCodeBank  : brandIconIds.values() ){
            for ( Integer id : availabilityCodeBank.values()) {
                Bitmap image = BitmapFactory.decodeResource(context.getResources(), id);
                image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                images.put(id.toString(), image);
            }
        }
        return images;
    }

    /**
     * Turns each JSON element into a BrandSpot; an element that is not a JSON object is skipped
     * after printing its stack trace, so the result can be shorter than the array.
     */
    private ArrayList<BrandSpot> parseBrands(JSONArray jsonFeatures) {
        ArrayList<BrandSpot> brandSpots = new ArrayList<>();

        for (int i = 0, end = jsonFeatures.length(); i < end; ++i) {
            try {
                BrandSpot spot = new BrandSpot(jsonFeatures.getJSONObject(i));
                brandSpots.add(spot);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return brandSpots;
    }

    /**
     * Empties both the feature list and the source data, keeping the source itself so the layer
     * stays attached to it.
     */
    private void clearFeatures() {

        if (mapboxMap.getStyle() == null) return;

        Style style = mapboxMap.getStyle();

        CopyOnWriteArrayList<Feature> emptyFeatures = new CopyOnWriteArrayList<>();
        features = new CopyOnWriteArrayList<>();
        FeatureCollection fc = FeatureCollection.fromFeatures(emptyFeatures);
        GeoJsonSource geoJsonSource = (GeoJsonSource) SourceUtils.getSource(style, SYMBOL_SOURCE_ID);
        if (geoJsonSource != null) {
            geoJsonSource.featureCollection(fc);
        }
    }

    /**
     * Returns every live cell to the pool and clears all features; unlike removeOutOfBounds it
     * records no removed geohashes, because clearFeatures drops everything at once.
     */
    private void clearAllCells() {
        for ( Map.Entry<String, MapArea> iEntry : cellsByGeohash.entrySet() ) {
            MapArea cell = iEntry.getValue();
            cellsToRemove.add( cell );
        }

        for (int i = 0, length = cellsToRemove.size(); i < length; i++) {
            MapArea cell = cellsToRemove.get(i);
            cell = cellsByGeohash.remove(cell.name);
            cellPool.add(cell);
        }
        cellsToRemove.clear();

        clearFeatures();
    }

    /**
     * Replaces the source's data with the full current feature list; does nothing until both the
     * style and the source exist.
     */
    private void updateSourceFeatures(){
        if (mapboxMap.getStyle() == null) return;

        Style style = mapboxMap.getStyle();
        GeoJsonSource geoJsonSource = (GeoJsonSource) SourceUtils.getSource(style, SYMBOL_SOURCE_ID);
        if (geoJsonSource != null) {
            FeatureCollection fc = FeatureCollection.fromFeatures(features);
            geoJsonSource.featureCollection(fc);
        }
    }

    /**
     * Applies the pinned brand ids to the two tappable brand layers of the current style.
     */
    private void updateTappableLayers(List<Long> pinned) {

        BrandIconRepository repository = BrandIconRepository.getInstance(context.getAssets());

        if (mapboxMap.getStyle() == null) return;

        Style style = mapboxMap.getStyle();

        // Made once a style, so that each keeps its layer's filter from before any brand filter.
        if (style != brandFilterStyle) {
            brandFilterStyle = style;
            zenrinBrandLayerFilter = new BrandLayerFilter("brandlogo-zenrin-tappable", style);
            restaurantsBrandLayerFilter = new BrandLayerFilter("brandlogo-restaurant-tappable", style);
        }
        zenrinBrandLayerFilter.applyBrandFilter(repository, pinned);
        restaurantsBrandLayerFilter.applyBrandFilter(repository, pinned);

    }

    /**
     * Ensures images, source and layer exist on the current style, then adds a feature for each
     * parsed spot that has a known icon and pushes the whole list to the source once at the end.
     */
    public void addSearchResults(JSONArray result, String geohash) {

        if ( result == null ) return;

        addIconImages();

        addBrandSource();

        addIconLayer();

        ArrayList<BrandSpot>  spots = parseBrands(result);
        for ( BrandSpot spot : spots ) {
            // Spots of this cassette id are shown only when their online payment flag is the
            // string "true"; a missing flag parses as empty, so the spot is skipped.
            if ("8244680746e0ab36133dd03dc1f93a9e".equals(spot.cassetteId) && !"true".equals(spot.onlinePaymentFlag)) {
                continue;
            }
            int icon_id = getIconId(spot);
            if (icon_id == -1) continue;
            addFeature( spot, icon_id, geohash);
        }

        updateSourceFeatures();
    }

    /**
     * Walks the grid of geohash cells spanning the given corners, registers each cell that meets
     * the bounds and is not yet live, and then requests data for the cells added in this pass.
     */
    void fillCells(CoordinateBounds bounds, LatLng sw, LatLng ne) {

        addedGeohashes.clear();
        // Ranges are end-exclusive; adding 1 before truncating includes the cell holding the
        // north-east corner. With a span longitude of 0.01, sw 139.004 and ne 139.026 give c0 =
        // 13900 and c1 = 13903, i.e. columns 13900 to 13902.
        int c0 = (int) (sw.longitude / GeoHash.span.longitude);
        int c1 = (int) (ne.longitude / GeoHash.span.longitude + 1.0);
        int r0 = (int) (sw.latitude / GeoHash.span.latitude);
        int r1 = (int) (ne.latitude / GeoHash.span.latitude + 1.0);

        // Walk the grid cells covering the bounds and register the ones not yet known
        for (int row = r0; row < r1; ++row) {
            for (int col = c0; col < c1; ++col) {

                final LatLng cellSW = new LatLng();
                final LatLng cellNE = new LatLng();
                cellSW.latitude = row * GeoHash.span.latitude;
                cellSW.longitude = col * GeoHash.span.longitude;
                cellNE.latitude = cellSW.latitude + GeoHash.span.latitude;
                cellNE.longitude = cellSW.longitude + GeoHash.span.longitude;
                // The cell's bounds are built from its two corners and tested against the camera
                // bounds before any geohash encoding is done.
                final CoordinateBounds cellBounds = CoordinateBounds.hull(Point.fromLngLat(cellNE.longitude, cellNE.latitude  ), Point.fromLngLat(cellSW.longitude, cellSW.latitude  ));

                if ( !bounds.intersects( cellBounds,  true ) ) {
                    continue;
                }

                // Encoding the centre keeps the point away from the cell's edges, where rounding
                // could place it in a neighbouring cell.
                final LatLng center = new LatLng();
                center.latitude = cellSW.latitude + GeoHash.span.latitude * 0.5;
                center.longitude = cellSW.longitude + GeoHash.span.longitude * 0.5;

                // Buffer for the encoded name; only its first GeoHash.currentPrecision characters
                // become the map key.
                char[] cellName = new char[6];

                if (!GeoHash.lookupCell(center.latitude, center.longitude, cellName, cellSW)) {
                    continue;
                }

                GeoHash.encodeRemainder(center.latitude, center.longitude, cellSW, cellNE, GeoHash.currentPrecision, 3, cellName);
                final String geohash = String.valueOf(cellName, 0, GeoHash.currentPrecision);

                // Cells already live keep their features and are not fetched again.
                if (cellsByGeohash.containsKey(geohash)) {
                    continue;
                }

                // Reuses a pooled cell when one is available, otherwise allocates a new one.
                MapArea area = cellPool.poll();
                if ( area == null ) {
                    area = new MapArea(geohash, cellBounds, cellSW, cellNE);
                } else {
                    area.update(geohash, cellBounds, cellSW, cellNE);
                }
                cellsByGeohash.put(geohash, area);
                addedGeohashes.add(geohash);
            }
        }
        // Issues one request per geohash added in this pass.
        requestNewCells();
    }

    public List<String> getCategoryIds() {
        return categoryIds;
    }

    /**
     * Entry point for camera changes: outside zoom 15 to 19 every cell and feature is dropped;
     * otherwise cells that left the view are removed and new ones filled. When either corner fails
     * GeoHash.isInJapan nothing changes, so the icons from the previous pass stay.
     */
    public void updateVisibleCells() {
        MapboxMap mapbox = mapboxMap;
        if ( mapbox == null ) { return; }

        final CameraState camera = mapbox.getCameraState();
        final double zoom = camera.getZoom();

        if ( zoom < 15.0 || zoom > 19.0 ) {
            clearAllCells();
            return;
        }

        // fillCells, called below, reads GeoHash.span and GeoHash.currentPrecision after this
        // call.
        GeoHash.setPrecision(0);
        CoordinateBounds bounds = mapbox.coordinateBoundsForCamera( ExtensionUtils.toCameraOptions( camera ));
        LatLng sw = new LatLng( bounds.south(), bounds.west() );
        LatLng ne = new LatLng( bounds.north(), bounds.east() );

        if ( !GeoHash.isInJapan( sw ) || !GeoHash.isInJapan( ne ) ) { return; }

        removeOutOfBounds( bounds );
        fillCells( bounds, sw, ne );
    }

    /**
     * Does nothing while no category ids are set; applyConfig sets them before it calls
     * updateVisibleCells.
     */
    public void requestNewCells() {

        if ( getCategoryIds().size() <= 0 ) {
            return;
        }

        for ( String geohash : addedGeohashes ) {
            fetchBrands( geohash, getCategoryIds() );
        }
    }

    /**
     * Removes the features of each geohash dropped by the last removeOutOfBounds pass; each call
     * rebuilds the list and pushes it to the source.
     */
    public void removeFeaturesForRemovedCells() {
        for ( String geohash : removedGeohashes ) {
            removeFeaturesByGeohash( geohash);
        }
    }

    /**
     * Drops features whose brandCode equals any entry of the list by iterating the old list while
     * removing from a copy, then installs the copy and pushes it to the source.
     */
    public void removeFeaturesByBrandCode(List<String> pinned) {

        if ( mapboxMap.getStyle() == null ) return;

        Style style = mapboxMap.getStyle();

        CopyOnWriteArrayList<Feature> copyList = new CopyOnWriteArrayList<>(features);
        for (Feature feature : features) {
            String brandCode = feature.getStringProperty(BRAND_CODE);
            if ( pinned.contains(brandCode) ) {
                copyList.remove(feature);
            }
        }
        features = copyList;

        FeatureCollection fc = FeatureCollection.fromFeatures(copyList);
        GeoJsonSource geoJsonSource = (GeoJsonSource) SourceUtils.getSource(style, SYMBOL_SOURCE_ID);
        if (geoJsonSource != null) {
            geoJsonSource.featureCollection(fc);
        }
    }

    /**
     * Same copy-then-swap approach as removeFeaturesByBrandCode, matching on the cell geohash;
     * with no style nothing is removed.
     */
    public void removeFeaturesByGeohash(String removedGeohash) {

        if ( mapboxMap.getStyle() == null ) return;

        Style style = mapboxMap.getStyle();

        CopyOnWriteArrayList<Feature> copyList = new CopyOnWriteArrayList<>(features);
        for (Feature feature : features) {
            String geohash = feature.getStringProperty(GEOHASH);
            if (geohash.equals(removedGeohash)) {
                copyList.remove(feature);
            }
        }
        features = new CopyOnWriteArrayList<>(copyList);

        FeatureCollection fc = FeatureCollection.fromFeatures(copyList);
        GeoJsonSource geoJsonSource = (GeoJsonSource) SourceUtils.getSource(style, SYMBOL_SOURCE_ID);
        if (geoJsonSource != null) {
            geoJsonSource.featureCollection(fc);
        }
    }

    /**
     * Reads the selected and pinned brand ids from the database, maps both to search names,
     * reapplies them, and then updates the tappable layers' filters with the pinned ids.
     */
    public void reloadConfig() {
        NaviDatabase db = new NaviDatabase(context);

        List<Long> pinnedIds = db.getPinnedBrandIcons();
        List<Long> selected = db.getSelectedBrandIcons();
        List<String> names = BrandIconRepository.getInstance(context.getAssets()).getSelectedSearchNames(selected);
        List<String> pinnedNames = BrandIconRepository.getInstance(context.getAssets()).getSelectedSearchNames(pinnedIds);

        applyConfig(names, pinnedNames);

        updateTappableLayers(pinnedIds);
    }

    public void setCategoryIds(List<String> categoryIds) {
        this.categoryIds.clear();
        this.categoryIds.addAll(categoryIds);
    }

    /**
     * A null for either list leaves the current cells, features and category ids unchanged.
     */
    public void applyConfig(List<String> names, List<String> pinnedNames) {

        if ( names == null || pinnedNames == null ) return;

        // Nothing selected or pinned: fall back to the default search names
        if ( names.size() == 0 && pinnedNames.size() == 0 ) {
            names = BrandIconRepository.getInstance(context.getAssets()).getSearchNames();
        }

        // All cells and their features are cleared, so the next fillCells treats every visible
        // cell as new and fetches it with the new category ids.
        clearAllCells();
        setCategoryIds(names);
        removeFeaturesByBrandCode(pinnedNames);
        updateVisibleCells();
    }

    /**
     * One search result: its coordinates plus the fields used to pick and filter its icon.
     */
    private class BrandSpot {
        LatLng location;
        String availabilityCode;
        String onlinePaymentFlag;
        String cassetteId;
        BrandSpot(JSONObject obj) {
            try {
                // Coordinates arrive as "lon,lat"; e.g. "139.7,35.6" gives latitude 35.6 and
                // longitude 139.7.
                String[] strCoordinates = obj.getJSONObject("Geometry").getString("Coordinates").split(",");
                location = new LatLng(Double.parseDouble(strCoordinates[1]), Double.parseDouble(strCoordinates[0]));
                // required fields; getString throws when they are missing
                obj.getString("Name");
                obj.getString("Gid");
                // A missing availability code or payment flag becomes an empty string, while a
                // missing Property, Detail or CassetteId throws, is logged, and leaves the
                // remaining fields unset.
                availabilityCode = obj.getJSONObject("Property").getJSONObject("Detail").optString("AvailabilityCode", "");
                onlinePaymentFlag = obj.getJSONObject("Property").getJSONObject("Detail").optString("OnlineYWalletPaymentFlag", "");
                cassetteId = obj.getJSONObject("Property").getString("CassetteId");
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }
    }

}
