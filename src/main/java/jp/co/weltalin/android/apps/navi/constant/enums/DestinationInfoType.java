/*
 * Two ways to show destination info, with a lookup from a constant's exact name back to the
 * constant.
 */
package jp.co.weltalin.android.apps.navi.constant.enums;

import jp.co.weltalin.android.apps.navi.utility.RouteListUtils;

public enum DestinationInfoType {
    /**
     * 到着時刻
     */
    TIME_OF_ARRIVAL,
    /**
     * 距離
     */
    DISTANCE_TO_DESTINATION;

    public static DestinationInfoType getDestinationInfoType(String destinationInfoType) {
        // Null or empty input gives null, as does any string that isn't an exact, case-sensitive
        // constant name; "DISTANCE_TO_DESTINATION" matches, "distance_to_destination" doesn't.
        if (!RouteListUtils.isNullOrEmpty(destinationInfoType)) {
            DestinationInfoType[] list = DestinationInfoType.values();
            for (DestinationInfoType destinationinfoType : list) {
                if (destinationInfoType.equals(destinationinfoType.toString())) {
                    return destinationinfoType;
                }
            }
        }
        return null;
    }
}
