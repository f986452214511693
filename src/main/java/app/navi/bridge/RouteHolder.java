/*
 * Mutable slot for one Intersection, null until a caller sets it.
 */
package app.navi.bridge;

public class RouteHolder {
    public Intersection route;

    public RouteHolder() {
        this.route = null;
    }
}
