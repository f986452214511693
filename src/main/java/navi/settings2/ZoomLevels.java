package navi.settings2;

/**
 * The map zoom for each zoom step "z" of the app's URL schemes (MapIntentHandler, TopUrlHandler),
 * which MapFragment.showLocationZoom0 reads at index z - 4: levels[0] is z = 4 and the last entry
 * z = 20. The steps are web-map zoom levels of 256-pixel tiles; the Mapbox map draws 512-pixel
 * tiles, so the same scale is one zoom level lower.
 */
public class ZoomLevels {
    public static final double[] levels = {
            3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0, 11.0, 12.0, 13.0, 14.0, 15.0, 16.0, 17.0, 18.0, 19.0
    };
}
