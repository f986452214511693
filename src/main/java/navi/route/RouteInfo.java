/*
 * Turns a navigation route into map data: one line feature through the guide point coordinates,
 * segments formed by runs of guide points flagged hasHighBit, and leg wrappers for jam entries.
 * The constructor fills the label, legs and segments first, then the line feature. The builder of
 * that feature also records every coordinate in routePoints. A null route leaves the empty list
 * defaults, an empty label and an empty line feature.
 */
package navi.route;

import android.content.Context;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.utility.RouteListUtils;

public class RouteInfo {
    private Feature feature;

    private ArrayList<RouteLegFeature> legs = new ArrayList<>();
    private ArrayList<RouteSegment> segments = new ArrayList<>();
    /**
     * Replaced only when RouteListUtils.isNullOrEmpty reports the route name as not null or empty.
     */
    private String conditionLabel = "";
    private ArrayList<LatLng> routePoints = new ArrayList<>();

    public RouteInfo(Context context, YNNaviWrapper.RouteData route) {
        if (route != null) {
            if (!RouteListUtils.isNullOrEmpty(route.routeName)) {
                this.conditionLabel = route.routeName;
            }
            this.legs = buildLegs(context, route.jamList);
            this.segments = buildSegments(route);
        }

        // buildFeature appends to routePoints, so calling it a second time would duplicate every
        // point.
        this.feature = buildFeature(route, this.conditionLabel);
    }

    private Feature buildFeature(YNNaviWrapper.RouteData route, String routeName) {
        ArrayList<Point> pathPoints = new ArrayList<>();
        if (route != null) {
            List<YNNaviWrapper.GuidePoint> guidePointsList = route.guidePoints;
            if (guidePointsList != null) {
                for (YNNaviWrapper.GuidePoint guidePoint : guidePointsList) {
                    if (guidePoint != null) {
                        YNNaviWrapper.Coordinate c = guidePoint.coordinate;
                        if (c != null) {
                            // GeoJSON points take longitude first, whereas LatLng below takes
                            // latitude first.
                            pathPoints.add(Point.fromLngLat(c.longitude, c.latitude));
                            c = guidePoint.coordinate;
                            routePoints.add(new LatLng(c.latitude, c.longitude));
                        }
                    }
                }
            }
        }

        // The label is attached as the routeCondition property, so it travels with the feature.
        Feature feature = Feature.fromGeometry(LineString.fromLngLats(pathPoints));
        feature.addStringProperty("routeCondition", routeName);
        return feature;
    }

    private ArrayList<RouteSegment> buildSegments(YNNaviWrapper.RouteData route) {
        ArrayList<RouteSegment> segmentList = new ArrayList<>();
        // Collects the current run of flagged points until an unflagged point closes it.
        ArrayList<Point> segPoints = new ArrayList();

        if (route != null) {
            List<YNNaviWrapper.GuidePoint> guidePointsList = route.guidePoints;
            if (guidePointsList != null) {
                YNNaviWrapper.GuidePoint prev = null;
                for (YNNaviWrapper.GuidePoint guidePoint : guidePointsList) {
                    if (guidePoint != null) {
                        YNNaviWrapper.Coordinate c = guidePoint.coordinate;
                        if (c != null) {
                            // A flagged point extends the run, and an unflagged one closes any
                            // open run. Null entries and entries with no coordinate are skipped
                            // entirely. For example, flags T, T, F, T give the segments [p1, p2]
                            // and [p4].
                            if (guidePoint.hasHighBit) {
                                segPoints.add(Point.fromLngLat(c.longitude, c.latitude));
                                prev = guidePoint;
                            } else if (prev != null) {
                                // A copy is handed over because segPoints is cleared and reused
                                // for the next run.
                                segmentList.add(new RouteSegment((ArrayList<Point>)segPoints.clone()));
                                segPoints.clear();
                                prev = null;
                            }
                        }
                    }
                }

                // Flushes a run still open when the list ends, such as [p4] in the example above.
                if (prev != null) {
                    segmentList.add(new RouteSegment((ArrayList<Point>)segPoints.clone()));
                    segPoints.clear();
                }
            }
        }
        return segmentList;
    }

    private ArrayList<RouteLegFeature> buildLegs(Context context, List<YNNaviWrapper.JamInfo2> jams) {
        ArrayList<RouteLegFeature> legList = new ArrayList<>();

        if (jams != null) {
            for (YNNaviWrapper.JamInfo2 j : jams) {
                if (j != null) {
                    // Jam entries at level 0 or 3 get no leg, and null entries are skipped too.
                    if (j.level == 0 || j.level == 3)
                        continue;
                    legList.add(new RouteLegFeature(context, j));
                }
            }
        }

        return legList;
    }

    public String getConditionLabel() {
        return this.conditionLabel;
    }

    public Feature getFeature() {
        return this.feature;
    }

    /**
     * Returns two point features for each segment that has points: its first point, then its last.
     * A one-point segment yields the same point twice.
     */
    public ArrayList<Feature> getEndpoints() {
        ArrayList<Feature> endpoints = new ArrayList<>();
        ArrayList<RouteSegment> segmentList = this.segments;
        if (segmentList != null) {
            if (segmentList.isEmpty()) {
                return endpoints;
            }

            for (RouteSegment segment : this.segments) {
                ArrayList<Point> pathPointsList = segment.getPoints();
                if (pathPointsList == null || pathPointsList.isEmpty()) {
                    continue;
                }

                // Builds fresh Point objects from the stored coordinates.
                Point p1 = Point.fromLngLat(pathPointsList.get(0).longitude(), pathPointsList.get(0).latitude());
                Point p2 = Point.fromLngLat(pathPointsList.get(pathPointsList.size() - 1).longitude(), pathPointsList.get(pathPointsList.size() - 1).latitude());
                endpoints.add(Feature.fromGeometry(p1));
                endpoints.add(Feature.fromGeometry(p2));
            }
            return endpoints;
        }
        return endpoints;
    }

    public ArrayList<RouteSegment> getSegments() {
        return this.segments;
    }

    public ArrayList<RouteLegFeature> getLegs() {
        return this.legs;
    }

    /**
     * Returns a shallow copy, so callers cannot change the stored list.
     */
    public ArrayList<LatLng> getRoutePoints() {
        return new ArrayList<LatLng>(this.routePoints);
    }
}
