/*
 * Holds one row of the toll road detail list: a road name, a point name, distance and time totals,
 * and flags for inner, highway and ferry rows. One constructor takes names and type from a
 * RouteParams. The other takes an explicit point name, an empty road name and type 101. addLeg
 * grows the totals when later points are folded into the row.
 */
package jp.co.weltalin.android.apps.navi.ui.tollRoadDetail;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.RouteParams;

public class RoutePointItem {
    private String roadName = null;
    private String pointName = null;
    private boolean onHighway = false;
    private boolean ferry = false;
    private int distance = 0;
    private int time = 0;
    private final boolean inner;
    private final int type;

    /**
     * Copies via into roadName, from into pointName, limit into type, mode into distance and
     * priority into time.
     */
    RoutePointItem(RouteParams routeParams, boolean inner, boolean onHighway, boolean ferry) {
        this.roadName = routeParams.via;
        this.pointName = routeParams.from;
        this.inner = inner;
        this.type = routeParams.limit;
        this.onHighway = onHighway;
        this.distance = routeParams.mode;
        this.time = routeParams.priority;
        this.ferry = ferry;
    }

    public String getPointName() {
        return this.pointName;
    }

    public String getRoadName() {
        return this.roadName;
    }

    public int getTime() {
        return this.time;
    }

    public int getDistance() {
        return this.distance;
    }

    public int getType() {
        return this.type;
    }

    public boolean isInner() {
        return this.inner;
    }

    public boolean isFerry() {
        return this.ferry;
    }

    public boolean isOnHighway() {
        return this.onHighway;
    }

    public void setOnHighway(boolean onHighway) {
        this.onHighway = onHighway;
    }

    /**
     * Lets one row stand for several merged points, e.g. time 60 plus a leg with priority 30 gives
     * 90.
     */
    void addLeg(RouteParams routeParams) {
        this.distance += routeParams.mode;
        this.time += routeParams.priority;
    }

    RoutePointItem(String pointName, RouteParams routeParams, boolean inner, boolean onHighway, boolean ferry) {
        this.roadName = "";
        this.pointName = pointName;
        this.inner = inner;
        this.type = 101;
        this.onHighway = onHighway;
        this.ferry = ferry;
        this.distance = routeParams.mode;
        this.time = routeParams.priority;
    }
}
