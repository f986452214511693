/*
 * Search result categories keyed by their type string; getFromTypeString returns the matching
 * constant, and NORMAL for null or any unknown string.
 */
package jp.co.weltalin.android.apps.navi.ui.locationSearch

enum class PlaceResultType(val typeString: String) {
    RESTAURANT("restaurant"),
    HOSPITAL("hospital"),
    PARKING("parking"),
    STATION("station"),
    NORMAL("normal"),
    ADDRESS("address");

    companion object {
        @JvmStatic
        fun getFromTypeString(str: String?): PlaceResultType {
            return PlaceResultType.values().firstOrNull { it.typeString == str } ?: PlaceResultType.NORMAL
        }
    }
}
