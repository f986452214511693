/*
 * Immutable latitude/longitude pair with value equality.
 */
package navi.model;

public class GeoPoint {
    private final double latitude;
    private final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || GeoPoint.class != o.getClass()) return false;

        GeoPoint geoPoint = (GeoPoint) o;

        // Double.compare makes NaN equal NaN and 0.0 differ from -0.0, matching the bit patterns
        // hashCode uses.
        if (Double.compare(geoPoint.latitude, latitude) != 0) return false;
        return Double.compare(geoPoint.longitude, longitude) == 0;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(latitude);
        // Each double's 64 bits fold into an int by XOR of their halves, as Double.hashCode does,
        // and the two results are combined with the factor 31.
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
