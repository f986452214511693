/*
 * Snapshot of a map view: position, bearing, azimuth mode, zoom, scale, color scheme and an
 * enabled flag, set once in the constructor and read through getters, with toLatLng combining the
 * two coordinates. Nothing changes after construction, since there are no setters.
 */
package app.settings;

import jp.co.weltalin.android.apps.navi.constant.enums.MapDimensionMode;
import jp.co.weltalin.android.apps.navi.domain.model.ColorScheme;
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode;
import jp.co.weltalin.android.apps.navi.map.LatLng;

import navi.settings2.DefaultNaviSettings;
import navi.settings2.MapDimensionSettings;

public class MapViewState {

    private double latitude = Double.valueOf("35.681382");
    private double longitude = Double.valueOf("139.766084");
    private float bearing = 0.0f;
    private MapAzimuthMode azimuthMode = DefaultNaviSettings.azimuthMode;
    private double zoomLevel = Double.valueOf("15.0");
    private MapDimensionMode dimensionMode = MapDimensionSettings.dimensionMode;
    private float scale = 0.0f;
    private ColorScheme colorScheme = DefaultNaviSettings.colorScheme;
    private boolean enabled = true;

    public MapViewState(double lat,
                        double lon,
                        float bearing,
                        MapAzimuthMode azimuthMode,
                        double zoomLevel,
                        MapDimensionMode dimensionMode,
                        float scale,
                        ColorScheme colorScheme,
                        boolean enable) {

        // Latitude, longitude, bearing, zoom and scale are primitives replaced on every
        // construction, so their field initializers never reach a getter.
        this.latitude = lat;
        this.longitude = lon;
        this.bearing = bearing;
        // A null azimuth mode keeps the DefaultNaviSettings value instead of storing null.
        if(azimuthMode != null) {
            this.azimuthMode = azimuthMode;
        }
        this.zoomLevel = zoomLevel;
        this.scale = scale;
        // A null color scheme likewise keeps the DefaultNaviSettings value.
        if(colorScheme != null) {
            this.colorScheme = colorScheme;
        }
        this.enabled = enable;

    }

    /**
     * Builds a new LatLng on each call from the stored latitude and longitude.
     */
    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    public float getBearing() {
        return bearing;
    }

    public MapAzimuthMode getAzimuthMode() {
        return azimuthMode;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public float getScale() {
        return scale;
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
