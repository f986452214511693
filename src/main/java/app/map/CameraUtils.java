/*
 * Camera helpers for a Mapbox map. offsetCenter shifts the current camera center so that a padded
 * part of the view appears centered. applyBounds locks the camera to a fixed rectangle and to a
 * zoom and pitch range. The three zoom helpers cap a zoom level by driving conditions, or step it
 * within the same 4–18 range that applyBounds sets. All methods are static and keep no state;
 * offsetCenter reads the live camera and view size at the moment it is called.
 */
package app.map;

import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraBoundsOptions;
import com.mapbox.maps.CoordinateBounds;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.ScreenCoordinate;

import java.util.Arrays;
import java.util.List;

import jp.co.weltalin.android.apps.navi.map.LatLng;

public class CameraUtils {
    /**
     * Turns padding differences into a coordinate shift by sampling the map at the view's edges.
     * Both axes add to both latitude and longitude, so a rotated map still shifts along screen
     * directions. The view must already be laid out: with a width or height of 0 the two edge
     * samples coincide and the shift is zero.
     */
    public static Point offsetCenter(MapboxMap map, MapView mapView,
                                     int leftPadding, int topPadding,
                                     int rightPadding, int bottomPadding) {
        final int mapWidth = mapView.getWidth(), mapHeight = mapView.getHeight();
        double latChange = 0.0;
        double longChange = 0.0;

        if (leftPadding > 0 || rightPadding > 0) {
            double midY = mapHeight / 2.0f; // 取中间高度，求出在该高度下在地图上最左和最右两点之间的经纬度差异
            Point leftPoint = map.coordinateForPixel(new ScreenCoordinate(0.0, midY));
            Point rightPoint = map.coordinateForPixel(new ScreenCoordinate(mapWidth, midY));
            // Example: the left edge at longitude 139.0 and the right edge at 140.0 give
            // longPerPixel −0.1. With leftPadding 20 and rightPadding 0, diff is 20 and the center
            // moves by −2.0 in longitude.
            double latPerPixel = (leftPoint.latitude() - rightPoint.latitude()) / 10.0; // 求出经纬度差异的十分之一
            int diff = leftPadding - rightPadding;
            latChange += latPerPixel * diff;// 最终移动的经纬度
            double longPerPixel = (leftPoint.longitude() - rightPoint.longitude()) / 10.0; // 求出经纬度差异的十分之一
            longChange += longPerPixel * diff;// 最终移动的经纬度
        }

        // Skipped only when both vertical paddings are zero or negative. Equal nonzero paddings
        // enter the block but add nothing, because diff is 0.
        if (topPadding > 0 || bottomPadding > 0) { // 同上，算出正确的经度纬度差异
            double midX = mapWidth / 2.0f;
            Point topPoint = map.coordinateForPixel(new ScreenCoordinate(midX, 0));
            Point bottomPoint = map.coordinateForPixel(new ScreenCoordinate(midX, mapHeight));
            double latPerPixel = (topPoint.latitude() - bottomPoint.latitude()) / 10.0;
            int diff = topPadding - bottomPadding;
            latChange += latPerPixel * diff;
            double longPerPixel = (topPoint.longitude() - bottomPoint.longitude()) / 10.0;
            longChange += longPerPixel * diff;
        }

        // The shift is added to the live camera center, so calling this twice without moving the
        // camera gives the same point, not a doubled shift.
        Point center = map.getCameraState().getCenter();
        LatLng target = new LatLng(center.latitude() + latChange,
                center.longitude() + longChange);
        return target.toPoint();
    }

    /**
     * Builds the bounds from two corner points by starting with a one-point box and extending it.
     * It then applies them with zoom limited to 4–18 and pitch to 45, and returns the same map for
     * chaining.
     */
    public static MapboxMap applyBounds(MapboxMap map) {
        List<Point> latLngList = Arrays.asList(Point.fromLngLat(163.98666666666665, 55.55722222222222),
                Point.fromLngLat(112.9325, 10.42527777777778));
        CoordinateBounds bounds = null;
        for (Point latLng: latLngList) {
            if (bounds == null) {
                bounds = CoordinateBounds.singleton(latLng);
            } else {
                bounds = bounds.extend(CoordinateBounds.singleton(latLng));
            }
        }
        CameraBoundsOptions options = new CameraBoundsOptions.Builder()
                .minZoom(4.0).maxZoom(18.0).maxPitch(45.0).bounds(bounds).build();
        map.setBounds(options);
        return map;
    }

    /**
     * Only lowers the zoom, never raises it. At night the cap is 15 when speedLimit is at least
     * 100/3, 16 from 50/3 up to that, and 17 below. By day the cap is 16 from 25 up and 17 below.
     * Example: night, speedLimit 20 and ret 16.5 gives 16.
     */
    public static double clampZoom(double ret, double speedLimit, boolean nightMode) {
        if (nightMode) {
            if (speedLimit >= 100.0 / 3.0) {
                if (ret > 15) {
                    ret = 15;
                }
            } else if (speedLimit >= 50.0 / 3.0 && speedLimit < 100.0 / 3.0) {
                if (ret > 16) {
                    ret = 16;
                }
            } else {
                if (ret > 17) {
                    ret = 17;
                }
            }
        } else {
            if (speedLimit >= 25) {
                if (ret > 16) {
                    ret = 16;
                }
            } else {
                if (ret > 17) {
                    ret = 17;
                }
            }
        }
        return ret;
    }

    /**
     * Steps up by one but never past 18, the maximum zoom in applyBounds; for example, 17.5
     * becomes 18.
     */
    public static double incrementZoom(double currentZoom) {
        if (currentZoom + 1 < 18) {
            return currentZoom + 1;
        } else {
            return 18;
        }
    }

    /**
     * Steps down by one but never below 4, the minimum zoom in applyBounds; for example, 4.5
     * becomes 4.
     */
    public static double decrementZoom(double currentZoom) {
        if (currentZoom - 1 > 4) {
            return currentZoom - 1;
        } else {
            return 4;
        }
    }
}
