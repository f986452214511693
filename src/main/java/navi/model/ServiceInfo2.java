/*
 * Keeps only the name and label passed to the constructor; getLabel turns a null label into "".
 */
package navi.model;

public class ServiceInfo2 {
    private final String name;
    private final String label;

    public ServiceInfo2(String id, String name, String label, String url, GeoPoint location) {
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return this.label == null ? "" : this.label;
    }
}
