/*
 * Geographic helpers on LatLng: initial bearing, ellipsoidal distance in metres, metres-to-degrees
 * conversion, and an eight-digit mesh code built from 30-second latitude by 45-second longitude
 * cells. getMeshCodeAtLevel and getSmeshRegionCode both use computeMeshCode; the region lookup
 * reads a JSON asset keyed by the full code or by its six-digit prefix.
 */
package jp.co.weltalin.android.apps.navi.utility;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.weltalin.android.apps.navi.map.LatLng;

public class GeoUtils {
    public static double bearing(LatLng latLng1, LatLng latLng2) {
        double radians = Math.toRadians(latLng1.latitude);
        double radians2 = Math.toRadians(latLng1.longitude);
        double radians3 = Math.toRadians(latLng2.latitude);
        double radians4 = (Math.toRadians(latLng2.longitude) - radians2) + 0.0d;
        // atan2 yields -180..180 degrees, and adding 360 then taking % 360 maps it into [0, 360).
        // For example, from (0,0) toward (0,1), the first argument is positive and the second is
        // 0, giving 90, which is due east.
        return 0.0d + Math.abs((Math.toDegrees(Math.atan2(Math.sin(radians4) * Math.cos(radians3), (Math.cos(radians) * Math.sin(radians3)) - ((Math.sin(radians) * Math.cos(radians3)) * Math.cos(radians4)))) + 360.0d) % 360.0d);
    }

    /**
     * Level 1 gives the first four digits, level 2 the first six, and level 3 all eight; a null
     * position or any other level gives "".
     */
    public static String getMeshCodeAtLevel(LatLng latLng, int meshLevel) {
        if (latLng != null) {
            if (meshLevel == 1) {
                return computeMeshCode(latLng.latitude, latLng.longitude).substring(0, 4);
            }
            if (meshLevel == 2) {
                return computeMeshCode(latLng.latitude, latLng.longitude).substring(0, 6);
            }
            if (meshLevel == 3) {
                return computeMeshCode(latLng.latitude, latLng.longitude);
            }
        }
        return "";
    }

    /**
     * Divides an arc length by the 6,378,137 m equatorial radius and converts radians to degrees;
     * 1000 m gives about 0.00898°.
     */
    public static double metersToDegrees(double d) {
        return d / 6.378137E06d / Math.PI * 180.0d;
    }

    /**
     * Returns -1 for null input or an asset read or JSON failure, and 0 when neither the
     * eight-digit code nor its six-digit prefix is a key.
     */
    public static int getSmeshRegionCode(AssetManager assetManager, LatLng currentLocation) {
        if (assetManager == null || currentLocation == null) {
            return -1;
        }
        String smeshRegionJsonString;
        JSONObject jsonObj;
        try {
            InputStream st = assetManager.open("smesh-region.json");
            // The buffer is sized from available() and filled by a single read.
            byte[] buf = new byte[st.available()];
            st.read(buf);
            st.close();
            smeshRegionJsonString = new String(buf);
            jsonObj = new JSONObject(smeshRegionJsonString);
            // optInt returns 0 for a missing key, so 0 marks a miss and triggers the fallback to
            // the coarser six-digit code.
            int regionCode = jsonObj.optInt(computeMeshCode(currentLocation.latitude, currentLocation.longitude), 0);
            if (regionCode != 0) {
                return regionCode;
            }
            return jsonObj.optInt(computeMeshCode(currentLocation.latitude, currentLocation.longitude).substring(0, 6), 0);
        } catch (IOException e) {
            DebugLog.logException(e);
            return -1;
        } catch (JSONException e2) {
            DebugLog.logException(e2);
            return -1;
        }
    }

    /**
     * Returns 0 when either point is null. It scales the latitude and longitude differences by
     * curvature radii taken at the mean latitude, then combines them with Pythagoras.
     */
    public static double distance(LatLng latLng1, LatLng latLng2) {
        if (latLng1 == null || latLng2 == null) {
            return 0.0d;
        }
        double y1 = (latLng1.latitude * Math.PI) / 180.0d;
        double x1 = (latLng1.longitude * Math.PI) / 180.0d;
        double y2 = (latLng2.latitude * Math.PI) / 180.0d;
        double x2 = (latLng2.longitude * Math.PI) / 180.0d;
        double avgY = (y1 + y2) / 2.0d;
        double dY = y1 - y2;
        double dX = x1 - x2;
        // W shrinks with sin² of the mean latitude; the meridional term divides by W³ and the
        // east-west term by W, with the east-west arc also scaled by cos(avgY).
        double W = Math.sqrt(1.0d - ((Math.pow(Math.sin(avgY), 2.0d) * 0.006694380023012d) * 1.0d));
        double M = 6.33543932708317E06d / Math.pow(W, 3.0d);
        double N = 6.378137E06d / W;
        double M1 = dY * M;
        double N1 = (dX * N) * Math.cos(avgY);
        return Math.sqrt(Math.pow(M1, 2.0d) + Math.pow(N1, 2.0d));
    }

    /**
     * This is the same formula as distance, rounded to the nearest metre with Math.round.
     */
    public static long roundedDistance(LatLng latLng1, LatLng latLng2) {
        if (latLng1 == null || latLng2 == null) {
            return 0L;
        }
        double y1 = (latLng1.latitude * Math.PI) / 180.0d;
        double x1 = (latLng1.longitude * Math.PI) / 180.0d;
        double y2 = (latLng2.latitude * Math.PI) / 180.0d;
        double x2 = (latLng2.longitude * Math.PI) / 180.0d;
        double avgY = (y1 + y2) / 2.0d;
        double dY = y1 - y2;
        double dX = x1 - x2;
        double W = Math.sqrt(1.0d - ((Math.pow(Math.sin(avgY), 2.0d) * 0.006694380023012d) * 1.0d));
        double M = 6.33543932708317E06d / Math.pow(W, 3.0d);
        double N = 6.378137E06d / W;
        double M1 = dY * M;
        double N1 = (dX * N) * Math.cos(avgY);
        double totalDistance = Math.sqrt(Math.pow(M1, 2.0d) + Math.pow(N1, 2.0d));
        return Math.round(totalDistance);
    }

    private static String computeMeshCode(double latitude, double longitude) {
        // The casts truncate toward zero: sec counts 30-second latitude steps and sum counts
        // 45-second longitude steps.
        int sec = (int)((3600.0d * latitude) / 30.0d);
        int sum = (int) ((3600.0d * longitude) / 45.0d);
        // From the left, the digits are: latitude steps/80 as two digits, longitude steps/80 as
        // two digits, then each /10 % 8, then each % 10. For lat 35.0 and lng 139.0, sec = 4200
        // and sum = 11120, giving 52, 39, 4, 0, 0, 0 and "52394000".
        return String.format(Locale.JAPAN, "%08d", Integer.valueOf((((((0 + (sum % 10 * 1)) + (sec % 10 * 10)) + ((sum / 10 % 8) * 100)) + ((sec / 10 % 8) * 1000)) + ((sum / 10 / 8 % 100) * 10000)) + ((sec / 10 / 8 % 100) * 1000000)));
    }
}
