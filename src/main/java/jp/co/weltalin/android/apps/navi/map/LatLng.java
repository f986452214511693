/*
 * Mutable latitude and longitude pair that converts to and from GeoJSON Point, measures distances
 * with Android's Location and compares by value. distanceTo returns metres, or null when the
 * target is null. equals and hashCode both work on the raw bits of the two doubles, so they always
 * agree.
 */
package jp.co.weltalin.android.apps.navi.map;

import android.location.Location;

import com.mapbox.geojson.Point;

public class LatLng {
    /**
     * The fields are public and mutable, so changing them after an instance has been put in a hash
     * collection changes its hashCode.
     */
    public double latitude;
    public double longitude;

    public LatLng() {
    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static LatLng fromPoint(Point p) {
        return new LatLng(p.latitude(), p.longitude());
    }

    public Point toPoint() {
        // Point.fromLngLat takes longitude first; swapping the arguments would transpose the
        // coordinate.
        return Point.fromLngLat(longitude, latitude);
    }

    public Float distanceTo(LatLng to) {
        if (to == null) {
            return null;
        }

        float[] result = new float[1];
        // Measures from the argument to this point and writes the distance in metres into
        // result[0]; a one-element array is enough because no bearings are requested.
        Location.distanceBetween(to.latitude, to.longitude, this.latitude, this.longitude, result);
        return result[0];
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) {
            return false;
        }
        // The exact class check means an instance of a subclass is never equal to a LatLng.
        if (LatLng.class != o.getClass()) {
            return false;
        }

        LatLng latlng = (LatLng) o;
        // Comparing bits makes NaN equal to NaN and 0.0 different from -0.0, which keeps equals
        // consistent with hashCode.
        if (Double.doubleToLongBits(this.latitude) != Double.doubleToLongBits(latlng.latitude)) {
            return false;
        }
        if (Double.doubleToLongBits(this.longitude) != Double.doubleToLongBits(latlng.longitude)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(latitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "LatLng [latitude=" + latitude + ", longitude=" + longitude + "]";
    }
}
