/*
 * Holds a guide location as a LocationModel: the point is wrapped in a GuidePoint built with 2 and
 * handed to the parent along with the names and the guide text, and this class keeps its own copy
 * of the guide text. formatGuideText turns the guide coordinates into a short code, trimmed to the
 * length the caller asks for.
 */
package jp.co.weltalin.android.apps.navi.model;

import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.map.GuidePoint;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.utility.GeoHash;

public class GuideLocationModel extends LocationModel {
    private String guideText = "";

    public GuideLocationModel(LatLng point, String areaName, String alias, String address, String phone, String guideText, LocationType locationType) {
        super(new GuidePoint(point, 2), areaName, alias, address, phone, locationType, guideText);
        this.guideText = guideText;
    }

    /**
     * GeoHash.encodeGeoHash fills a 10-char buffer, and the first id chars are returned. An id
     * outside 1..10 becomes 10, so id 5 gives 5 chars, while id 0 or 12 gives all 10.
     */
    public String formatGuideText(int id) {
        char[] tmp = new char[10];
        if (id < 1 || id > 10) {
            id = 10;
        }
        GeoHash.encodeGeoHash(getGuideLat(), getGuideLng(), getGuidePoint().getLocation(), getGuidePoint().getLocation(), tmp);
        return String.valueOf(tmp, 0, id);
    }

    public String getGuideText() {
        return this.guideText;
    }

    public void setGuideText(String guideText) {
        this.guideText = guideText;
    }

    public GuideLocationModel(double latitude, double longitude, String areaName, String alias, String address, String phone, String guideText, LocationType locationType) {
        super(new GuidePoint(new LatLng(latitude, longitude), 2), areaName, alias, address, phone, locationType, guideText);
        this.guideText = guideText;
    }
}
