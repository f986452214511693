/*
 * Keeps a debug list of myspots as JSON in DebugPreferences, alongside a timestamp that doubles as
 * the on/off flag: the list counts as disabled when myspotTime equals DISABLED_TIME. Writers
 * update both values. The readers and addMyspot check isMyspotDisabled first, and the readers turn
 * the stored data into display strings.
 */
package jp.co.weltalin.android.haas.storevisit.logging.debug.util

import android.content.Context
import android.text.format.DateFormat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.util.Calendar
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.logging.model.Myspot

class DebugMyspotDataSource(
    context: Context
) {
    private val debugPreferences = DebugPreferences(context)

    /**
     * Clears the list and stamps the current time, which also lifts the disabled state; getMyspot
     * then reports NOT_ACQUIRED.
     */
    fun deleteMyspot() {
        debugPreferences.myspotJsonString = null
        debugPreferences.myspotTime = System.currentTimeMillis()
    }

    fun disableMyspot() {
        SdkLog.debug(TAG, "disable myspot")

        debugPreferences.myspotJsonString = MYSPOT_LIST_JSON_ADAPTER.toJson(
            listOf()
        )
        // Writing the sentinel time is what disables the list; the empty JSON list is never read
        // while disabled.
        debugPreferences.myspotTime = DISABLED_TIME
    }

    fun addMyspot(lat: Double, lon: Double, threshold: Int) {
        // Adding does nothing while disabled, and a stored value that fails to parse makes it
        // return without writing anything.
        if (isMyspotDisabled()) return
        val list = try {
            debugPreferences.myspotJsonString?.let {
                MYSPOT_LIST_JSON_ADAPTER.fromJson(
                    it
                )
            }
        } catch (e: Exception) {
            return
        }
        // The parsed list is appended to in place; when nothing is stored, a one-element list is
        // started instead.
        val newList = (list as MutableList<Myspot>?)?.apply { add(Myspot(lat, lon, threshold)) } ?: listOf(
            Myspot(
                lat,
                lon,
                threshold
            )
        )
        debugPreferences.myspotJsonString =
            MYSPOT_LIST_JSON_ADAPTER.toJson(newList)
        debugPreferences.myspotTime = System.currentTimeMillis()
    }

    fun enableMyspot() {
        SdkLog.debug(TAG, "enable myspot")

        deleteMyspot()
    }

    /**
     * Returns one formatted line per myspot, or a single marker line: DISABLED_STATE, PARSE_ERROR
     * when the JSON fails to parse, or NOT_ACQUIRED when nothing is stored.
     */
    fun getMyspot(): List<String> {
        val firstMyspot = when {
            isMyspotDisabled() -> return listOf(DISABLED_STATE)
            else -> {
                try {
                    debugPreferences.myspotJsonString?.let {
                        MYSPOT_LIST_JSON_ADAPTER.fromJson(
                            it
                        )
                    }
                } catch (e: Exception) {
                    return listOf(
                        PARSE_ERROR
                    )
                }?.map { "緯度=${it.lat}, 経度=${it.lng}, " + "閾値=${it.threshold}" }
            }
        }
        return firstMyspot ?: listOf(NOT_ACQUIRED)
    }

    fun getMyspotTimeString(): String {
        return if (isMyspotDisabled()) "--------" else {
            DateFormat.format("yyyy/MM/dd HH:mm:ss", debugPreferences.myspotTime).toString()
        }
    }

    fun isMyspotDisabled(): Boolean {
        return debugPreferences.myspotTime == DISABLED_TIME
    }

    companion object {
        /**
         * Lazy so that objectType, which is declared later in the companion, is already
         * initialized when the adapter is first built.
         */
        private val MYSPOT_LIST_JSON_ADAPTER: JsonAdapter<List<Myspot>> by lazy {
            OBJECT_MAPPER.adapter(
                objectType
            )

        }

        /**
         * Cleared so the value is identical in every process; it is persisted in preferences and
         * later compared by equality.
         */
        private val DISABLED_TIME = Calendar.getInstance().run {
            clear()
            set(2099, 1, 1)
            timeInMillis
        }

        private const val TAG = "DebugMyspotDataSource"
        private const val NOT_ACQUIRED = "未取得"
        private const val DISABLED_STATE = "無効中"
        private const val PARSE_ERROR = "パースエラー"

        private val objectType = Types.newParameterizedType(List::class.java, Myspot::class.java)
    }
}
