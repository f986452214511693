/*
 * Gson form of a destination history entry. The constructor copies a HistoryLocation's fields into
 * serialized fields, keeping the coordinates as strings, and toDataModel rebuilds a
 * HistoryLocation from those fields. Equality and hashing look at the title alone, so entries with
 * the same title collapse into one in hash-based collections.
 */
package app.navi.history

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import jp.co.weltalin.android.apps.navi.map.LatLng
import jp.co.weltalin.android.apps.navi.model.HistoryLocation
import java.util.Objects

internal data class DestinationHistoryGson(
    private val destinationHistoryDataModel: HistoryLocation
) {

    @SerializedName("gid")
    @Expose
    private var gid: String = destinationHistoryDataModel.gid

    @SerializedName("roadType")
    @Expose
    private var roadType: Int = destinationHistoryDataModel.guidePoint.roadType

    @SerializedName("lat")
    @Expose
    private var lat: String = destinationHistoryDataModel.guideLat.toString()

    @SerializedName("lng")
    @Expose
    private var lng: String = destinationHistoryDataModel.guideLng.toString()

    @SerializedName("title")
    @Expose
    private var title: String = destinationHistoryDataModel.name

    @SerializedName("time")
    @Expose
    private var time: Long = destinationHistoryDataModel.date.time

    @SerializedName("prefCode")
    @Expose
    private var prefCode: String = destinationHistoryDataModel.prefCode

    fun toDataModel(): HistoryLocation {
        return HistoryLocation(
            LatLng(lat.toDouble(), lng.toDouble()),
            title,
            gid,
            roadType,
            time,
            prefCode
        )
    }

    // Two entries are considered equal when their titles match.
    override fun equals(other: Any?): Boolean {
        return when {
            other == null -> false
            other === this -> true
            // Every field except title is ignored, so two entries at different places that share a
            // name are equal.
            other !is DestinationHistoryGson -> false
            else -> other.title == this.title
        }
    }

    override fun hashCode(): Int {
        // Hashes the title alone, which keeps the hash consistent with equals.
        return Objects.hashCode(title)
    }

    companion object {
        /**
         * Name under which the history is stored, reachable only through getStorageKey.
         */
        private val STORAGE_KEY = "secured_destination_history"

        fun getStorageKey(): String = STORAGE_KEY
    }
}
