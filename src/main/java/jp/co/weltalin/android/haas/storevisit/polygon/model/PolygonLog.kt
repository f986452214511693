/*
 * Models location-prediction log entries as a closed set of subtypes, each carrying a timestamp
 * and a string tag in the shared type property. Every subtype serializes itself through its own
 * lazily built Moshi adapter taken from OBJECT_MAPPER. The companion's fromJson reverses this in
 * two passes: it first parses the text as Type to recover the tag, then parses the same text again
 * with the adapter chosen by that tag.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER

@JsonClass(generateAdapter = false)
sealed class PolygonLog {

    abstract val time: Long
    /**
     * Null on the base class; each subtype except Type assigns its companion constant in init, and
     * fromJson dispatches on this value, so a subtype without a matching constant and when branch
     * can be written but never read back.
     */
    var type: String? = null

    abstract fun toJson(): String

    /**
     * Carries no tag of its own; it serves as the first-pass probe through which fromJson reads
     * the type value.
     */
    @JsonClass(generateAdapter = false)
    data class Type(
        @Json(name = "time") override val time: Long
    ) : PolygonLog() {

        override fun toJson(): String {
            return typeAdapter.toJson(this)
        }
    }

    @JsonClass(generateAdapter = true)
    data class Store(
        @Json(name = "time") override val time: Long,
        @Json(name = "gid") val gid: String,
        @Json(name = "accuracy") val accuracy: Double
    ) : PolygonLog() {
        /**
         * Runs on every construction, including when an adapter builds the object from JSON, so
         * each instance holds its tag.
         */
        init {
            type = TYPE_STORE
        }

        override fun toJson(): String {
            return storeAdapter.toJson(this)
        }
    }

    @JsonClass(generateAdapter = true)
    data class FailedPredict(
        @Json(name = "time") override val time: Long
    ) : PolygonLog() {
        init {
            type = TYPE_FAILED_PREDICT
        }

        override fun toJson(): String {
            return failedPredictAdapter.toJson(this)
        }
    }

    @JsonClass(generateAdapter = true)
    data class FailedPredictNoStore(
        @Json(name = "time") override val time: Long
    ) : PolygonLog() {
        init {
            type = TYPE_FAILED_PREDICT_NO_STORE
        }

        override fun toJson(): String {
            return failedPredictNoStoreAdapter.toJson(this)
        }
    }

    @JsonClass(generateAdapter = true)
    data class NotFoundPolygon(
        @Json(name = "time") override val time: Long,
        @Json(name = "lat") val lat: String,
        @Json(name = "lon") val lon: String
    ) : PolygonLog() {
        init {
            type = TYPE_NOT_FOUND_POLYGON
        }

        override fun toJson(): String {
            return notFoundPolygonAdapter.toJson(this)
        }
    }

    @JsonClass(generateAdapter = true)
    data class Moving(
        @Json(name = "time") override val time: Long,
        @Json(name = "accuracy") val accuracy: Float
    ) : PolygonLog() {
        init {
            type = TYPE_MOVING
        }

        override fun toJson(): String {
            return movingAdapter.toJson(this)
        }
    }

    @JsonClass(generateAdapter = true)
    data class Myspot(
        @Json(name = "time") override val time: Long
    ) : PolygonLog() {
        init {
            type = TYPE_MYSPOT
        }

        override fun toJson(): String {
            return myspotAdapter.toJson(this)
        }
    }

    companion object {
        /**
         * These strings are the tags matched in fromJson; changing one makes JSON written with the
         * old value fall to the else branch and come back null.
         */
        const val TYPE_STORE = "Store"
        const val TYPE_FAILED_PREDICT = "FailedPredict"
        const val TYPE_FAILED_PREDICT_NO_STORE = "FailedPredictNoStore"
        const val TYPE_NOT_FOUND_POLYGON = "NotFoundPolygon"
        const val TYPE_MOVING = "Moving"
        const val TYPE_MYSPOT = "Myspot"

        /**
         * Built on first use and reused afterwards; Kotlin's default lazy is synchronized, so
         * concurrent first calls share one adapter instance.
         */
        private val typeAdapter: JsonAdapter<Type> by lazy {
            OBJECT_MAPPER.adapter(Type::class.java)
        }
        private val storeAdapter: JsonAdapter<Store> by lazy {
            OBJECT_MAPPER.adapter(Store::class.java)
        }
        private val failedPredictAdapter: JsonAdapter<FailedPredict> by lazy {
            OBJECT_MAPPER.adapter(FailedPredict::class.java)
        }
        private val failedPredictNoStoreAdapter: JsonAdapter<FailedPredictNoStore> by lazy {
            OBJECT_MAPPER.adapter(FailedPredictNoStore::class.java)
        }
        private val notFoundPolygonAdapter: JsonAdapter<NotFoundPolygon> by lazy {
            OBJECT_MAPPER.adapter(NotFoundPolygon::class.java)
        }
        private val movingAdapter: JsonAdapter<Moving> by lazy {
            OBJECT_MAPPER.adapter(Moving::class.java)
        }
        private val myspotAdapter: JsonAdapter<Myspot> by lazy {
            OBJECT_MAPPER.adapter(Myspot::class.java)
        }

        // Reads only the "type" field first, then parses the whole JSON with the matching subtype adapter
        fun fromJson(json: String): PolygonLog? {
            val tagged = typeAdapter.fromJson(json)
            // A null tag, or one matching no constant, yields null. Example:
            // {"time":1,"type":"Moving","accuracy":3.5} selects movingAdapter and returns
            // Moving(time=1, accuracy=3.5f). Malformed JSON makes the Moshi adapter throw rather
            // than return null.
            return when (tagged?.type) {
                TYPE_STORE -> storeAdapter.fromJson(json)
                TYPE_FAILED_PREDICT -> failedPredictAdapter.fromJson(json)
                TYPE_FAILED_PREDICT_NO_STORE -> failedPredictNoStoreAdapter.fromJson(json)
                TYPE_NOT_FOUND_POLYGON -> notFoundPolygonAdapter.fromJson(json)
                TYPE_MOVING -> movingAdapter.fromJson(json)
                TYPE_MYSPOT -> myspotAdapter.fromJson(json)
                else -> null
            }
        }
    }
}
