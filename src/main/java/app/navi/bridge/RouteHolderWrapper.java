/*
 * Mutable slot for one RouteData, null until a caller sets it.
 */
package app.navi.bridge;

public class RouteHolderWrapper {
    public RouteData holder;


    public RouteHolderWrapper() {
        this.holder = null;
    }
}
