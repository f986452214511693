/*
 * Mutable route section with an id, a start position, a list of links and a name, starting at -1,
 * 999999.0, null and an empty string.
 */
package app.navi.bridge;

import java.util.ArrayList;

public class RouteSection implements Cloneable {

    public int sectionId;
    public double startLatitude;
    public double startLongitude;
    public ArrayList<RouteLink> links;
    public String name;

    public RouteSection() {
        this.sectionId = -1;
        this.startLatitude = 999999.0;
        this.startLongitude = 999999.0;
        this.links = null;
        this.name = "";
    }
    /**
     * Shallow copy, so the clone shares the same links list and a change made through one shows in
     * both.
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
