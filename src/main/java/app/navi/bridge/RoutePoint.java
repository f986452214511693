/*
 * Mutable point on a route that holds section, link, shape and vertex indexes plus a position and
 * a minimum corner. Unset values are -1 and 999999.0. Both comparisons test exact double equality,
 * so two fresh points, both at 999999.0, compare equal.
 */
package app.navi.bridge;

public class RoutePoint implements Cloneable {
    public int section;
    public int linkIndex;
    public double minLongitude;
    public double minLatitude;
    public int shapeIndex;
    public double longitude;
    public double latitude;
    public int vertexIndex;

    public RoutePoint() {
        this.section = -1;
        this.linkIndex = -1;
        this.minLongitude = 999999.0;
        this.minLatitude = 999999.0;
        this.shapeIndex = -1;
        this.longitude = 999999.0;
        this.latitude = 999999.0;
        this.vertexIndex = -1;
    }

    /**
     * Points that differ only by rounding count as different, and a null argument gives false.
     */
    public boolean samePosition(RoutePoint routePoint) {
        if (routePoint == null) {
            return false;
        }
        return this.longitude == routePoint.longitude && this.latitude == routePoint.latitude;
    }

    /**
     * Adds the minimum corner to samePosition's check, so a true sameArea implies a true
     * samePosition.
     */
    public boolean sameArea(RoutePoint routePoint) {
        if (routePoint == null) {
            return false;
        }
        return this.minLatitude == routePoint.minLatitude && this.minLongitude == routePoint.minLongitude && this.longitude == routePoint.longitude && this.latitude == routePoint.latitude;
    }

    /**
     * All fields are primitives, so the shallow clone shares nothing with the original.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
