/*
 * Keeps the result and route list of the latest route calculation together with its calc type.
 * updateRoutes replaces all three at once and marks a change. Readers get a copy of the list, so
 * they cannot alter the stored routes.
 */
package app.observable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import app.navi.bridge.RouteResult;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YN_ROUTECALC_STATUS;

public class RouteObservable extends Observable {
    private final ArrayList<YNNaviWrapper.RouteData> routes = new ArrayList();
    private YNNaviWrapper.YNRouteCalcType calcType;
    private RouteResult result;

    public RouteObservable() {
        super();
        this.calcType = YNNaviWrapper.YNRouteCalcType.Calc_New;
        this.result = null;
    }

    public YNNaviWrapper.YNRouteCalcType getCalcType() {
        return this.calcType;
    }

    public ArrayList<YNNaviWrapper.RouteData> getRoutes() {
        return new ArrayList(this.routes);
    }

    public RouteResult getResult() {
        return this.result;
    }

    public boolean hasRoutes() {
        // True only with a non-null result whose status is OK and at least one stored route.
        return this.result != null && this.result.status == YN_ROUTECALC_STATUS.OK && this.routes.size() > 0 ? true : false;
    }

    public void updateRoutes(RouteResult routeResult, List<YNNaviWrapper.RouteData> routes, YNNaviWrapper.YNRouteCalcType calcType) {
        // Null lists and null entries are dropped, e.g. [a, null, b] stores [a, b], and a null
        // list leaves the routes empty.
        this.routes.clear();
        if(routes != null) {
            Iterator iterator = routes.iterator();
            while(iterator.hasNext()) {
                YNNaviWrapper.RouteData route = (YNNaviWrapper.RouteData) iterator.next();
                if(route != null) {
                    this.routes.add(route);
                }
            }
        }

        this.calcType = calcType;
        this.result = routeResult;
        this.setChanged();
    }
}
