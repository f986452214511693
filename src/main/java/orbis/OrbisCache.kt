/*
 * Keeps a process-wide cache of ORBIS docs parsed from server responses, plus a map from each
 * requested GeoHash key to the second it was requested. Callers mark a key before requesting it
 * and append the parsed docs from each response. evictExpired drops keys older than an hour, along
 * with every doc whose first five GeoHash characters equal such a key. Both collections are
 * returned directly, so callers see the live state.
 */
package orbis

import ixranix.xorWowRandom
import java.util.Collections
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object OrbisCache {
    private var geoHashTimestamps: MutableMap<String, Long>
    private var orbisDocs: ArrayList<OrbisDoc>

    init {
        // Only the timestamp map is wrapped for synchronized access; the doc list is a plain
        // ArrayList.
        geoHashTimestamps = Collections.synchronizedMap<String, Long>(HashMap<String, Long>())
        orbisDocs = ArrayList<OrbisDoc>()
    }

    // Drops the docs whose first five GeoHash characters equal the given key.
    private fun removeByGeoHash(geoHash: String) {
        // Matches are collected first and removed afterwards, because removing from orbisDocs
        // while iterating over it would throw ConcurrentModificationException. For example, key
        // xn76u removes a doc with GeoHash xn76urx but not one with xn76v.
        val removed = ArrayList<OrbisDoc>()
        for (orbisDoc in orbisDocs) {
            if (geoHash == orbisDoc.getGeoHash().take(5)) {
                removed.add(orbisDoc)
            }
        }
        for (orbisDoc in removed) {
            orbisDocs.remove(orbisDoc)
        }
    }

    /**
     * Evicts first, then appends every doc in response.docs without checking for duplicates. A
     * missing response, docs array or doc field throws JSONException, and any docs parsed before
     * the failure stay added.
     */
    fun updateFromResponse(jsonObject: JSONObject) {
        evictExpired()
        val docs: JSONArray = jsonObject.getJSONObject("response").getJSONArray("docs")
        val length: Int = docs.length()
        var i: Int = 0
        while (i < length) {
            val docJson: JSONObject = docs.getJSONObject(i)
            val orbisDoc = OrbisDoc(docJson)
            orbisDocs.add(orbisDoc)
            i++
        }
    }

    fun markGeoHash(geoHash: String) {
        // Stores seconds since the epoch, so marking a key again restarts its hour.
        geoHashTimestamps.put(geoHash, (Date().getTime() / 1000))
    }

    fun getGeoHashTimestamps(): MutableMap<String, Long> {
        return geoHashTimestamps
    }

    fun getOrbisDocs(): ArrayList<OrbisDoc> {
        return orbisDocs
    }

    // Forgets cells requested an hour or more ago, together with their docs.
    fun evictExpired() {
        // Example: a key marked at 1000 s expires at 4600 s, since 4600 minus 1000 equals the
        // 3600-second limit.
        val time: Long = Date().getTime() / 1000
        val expired = ArrayList<String>()
        // Expired keys are removed after this loop, so the key set is not modified while it is
        // being iterated.
        for (key in geoHashTimestamps.keys) {
            val requestedAt = geoHashTimestamps[key]
            if (requestedAt != null && 3600L <= time - requestedAt) {
                expired.add(key)
                removeByGeoHash(key)
            }
        }
        for (key in expired) {
            geoHashTimestamps.remove(key)
        }
    }

    class OrbisDoc(mData: JSONObject) {
        private val data: JSONObject
        private val direction: Int
        private val geoHash: String
        val isValid: Int
        private val latitude: Double
        private val longitude: Double
        private val poiType: Int
        private val roadInfo: OrbisRoadInfo
        private val roadType: Int
        /**
         * Drawn lazily, at most once per doc, from a seed of the current time plus free memory.
         */
        private val fallbackOrbisKey: Int by lazy {
            xorWowRandom(System.currentTimeMillis() + Runtime.getRuntime()
                    .freeMemory()).nextInt()
        }

        init {
            data = mData
            // The value is discarded, but the call still requires strKey, so a doc without it
            // fails construction like any other missing field.
            mData.getString("strKey")
            geoHash = mData.getString("strGeoHash")
            roadType = mData.getInt("intRoadType")
            longitude = mData.getDouble("doubleLon")
            latitude = mData.getDouble("doubleLat")
            direction = mData.getInt("intDirection")
            isValid = mData.getInt("isValid")
            poiType = mData.getInt("poiType")
            roadInfo = OrbisRoadInfo(mData.getString("carnaviAdfInfo1").split(","))
        }

        fun getRoadInfo(): OrbisRoadInfo {
            return roadInfo
        }

        fun getLatitude(): Double {
            return latitude
        }

        fun getLongitude(): Double {
            return longitude
        }

        fun getDirection(): Int {
            return direction
        }

        fun getOrbisKey(): Int {
            try {
                return data.getString("intOrbisKey").toInt()
            } catch (e: JSONException) {
                // The fallback is random but drawn once per doc, so repeated calls return the same key.
                return fallbackOrbisKey
            }
        }

        fun getRoadType(): Int {
            return roadType
        }

        fun getPoiType(): Int {
            return poiType
        }

        fun getGeoHash(): String {
            return geoHash
        }

        fun getIsValid(): Int {
            return isValid
        }
    }
}
