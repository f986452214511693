/*
 * Mutable reference to an Intersection plus an index, which is -1 until set.
 */
package app.navi.bridge;

public class RouteLink implements Cloneable {
    public Intersection route;
    public int index;

    public RouteLink() {
        this.route = null;
        this.index = -1;
    }

    /**
     * Shallow copy, so the clone shares the same Intersection object.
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
