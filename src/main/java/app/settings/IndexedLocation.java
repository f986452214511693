/*
 * Pairs an ordering index with a saved location, converts both to and from one delimited string,
 * and sorts by index.
 */
package app.settings;

import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.model.LocationModel;

public class IndexedLocation implements Comparable<IndexedLocation>  {
    private int index = 0;
    private LocationModel location = null;

    public IndexedLocation(String jsonString) {
        // The -1 limit keeps trailing empty parts, so an empty name still yields four parts; any
        // other count leaves index 0 and a null location, and a non-numeric index or coordinate
        // throws NumberFormatException.
        String[] s = jsonString.split("\u00a5t", -1);
        if (s.length == 4) {
            this.index = Integer.valueOf(s[0]);
            double lat = Double.valueOf(s[1]);
            double lon = Double.valueOf(s[2]);
            this.location = new LocationModel(lat, lon, s[3], null, null, null, LocationType.PREFERENCE,null);
        }
    }

    /**
     * Joins index, guide latitude, guide longitude and name with the delimiter the constructor
     * splits on; a null location gives "", which the constructor turns into index 0 with no
     * location.
     */
    public static String serialize(int index, LocationModel location) {
        if(location == null) {
            return "";
        }
        String jsonString = "";
            jsonString = index + "\u00a5t" + location.getGuideLat()
                    + "\u00a5t" + location.getGuideLng() + "\u00a5t" + location.getName();

        return jsonString;
    }
    /**
     * Orders only by index, ascending; equal indexes compare as 0 whatever the locations.
     */
    @Override
    public int compareTo(IndexedLocation indexedLocation) {
        if(this.index < indexedLocation.index) {
            return -1;
        }
        if(this.index > indexedLocation.index) {
            return 1;
        }
        return 0;
    }

    public LocationModel getLocation() {
        return location;
    }


}
