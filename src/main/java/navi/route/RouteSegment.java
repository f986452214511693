/*
 * Holds one segment's ordered points and turns them into a line feature. getPoints returns the
 * stored list itself, so changes made by callers show up in toFeature.
 */
package navi.route;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;

import java.util.ArrayList;

public class RouteSegment {
    final ArrayList<Point> points;

    public RouteSegment(ArrayList<Point> currentPoints) {
        this.points = currentPoints;
    }

    public ArrayList<Point> getPoints() {
        return this.points;
    }

    public Feature toFeature() {
        return Feature.fromGeometry(LineString.fromLngLats(this.points));
    }
}
