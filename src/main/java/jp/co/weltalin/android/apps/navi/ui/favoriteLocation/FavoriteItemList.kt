/*
 * Gson-mapped model of one page of favorite places: an optional list of items, each with an id,
 * name, type fields, a target id, a lat/lng pair and an optional geometry holding a type and a
 * coordinates string. Fields are mutable, so FavoriteKeeper can rename an item in place.
 */
package jp.co.weltalin.android.apps.navi.ui.favoriteLocation

import com.google.gson.annotations.SerializedName

data class FavoriteItemList(
    @SerializedName("items")
    var items: List<FavoriteItem>? = null
) {
    /**
     * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson leaves absent
     * JSON fields at these values, for example 0.0 for lat and lng.
     */
    data class FavoriteItem(
        @SerializedName("itemId")
        var itemId: Int = 0,
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("type")
        var type: String? = null,
        @SerializedName("typeKey")
        var typeKey: String? = null,
        @SerializedName("targetId")
        var targetId: String? = null,
        @SerializedName("lat")
        var lat: Double = 0.0,
        @SerializedName("lng")
        var lng: Double = 0.0,
        @SerializedName("geometry")
        var geometry: Geometry? = null
    ) {
        data class Geometry(
            @SerializedName("type")
            var type: String? = null,
            @SerializedName("coordinates")
            var coordinates: String? = null
        )
    }
}
