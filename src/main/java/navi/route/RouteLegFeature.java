/*
 * Wraps one jam entry and turns its coordinates into a line feature on request. getLegFeature
 * includes coordinates only when the requested level equals the entry's own level; otherwise it
 * returns an empty line.
 */
package navi.route;

import android.content.Context;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;

public class RouteLegFeature {
    private YNNaviWrapper.JamInfo2 leg;

    /**
     * The context is accepted but not kept.
     */
    public RouteLegFeature(Context context, YNNaviWrapper.JamInfo2 s) {
        this.leg = s;
    }

    public Feature getLegFeature(int level) {
        ArrayList<Point> legPoints = new ArrayList<>();

        if (this.leg != null) {
            List<YNNaviWrapper.Coordinate> coordinatesList = this.leg.points;
            if (coordinatesList != null) {
                for (YNNaviWrapper.Coordinate coordinate : coordinatesList) {
                    if (coordinate != null) {
                        // The test ignores the coordinate, so either every non-null coordinate is
                        // used or none is. For example, an entry at level 2 asked for level 1
                        // gives an empty line.
                        if (this.leg.level == level) {
                            legPoints.add(Point.fromLngLat(coordinate.longitude, coordinate.latitude));
                        }
                    }
                }
            }
        }
        return Feature.fromGeometry(LineString.fromLngLats(legPoints));
    }
}
