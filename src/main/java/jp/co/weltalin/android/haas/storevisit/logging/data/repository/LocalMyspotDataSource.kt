/*
 * Keeps the Myspot list as a single JSON string in SdkPreferences, converting it with a Moshi
 * adapter for List<Myspot> when reading and writing.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.repository

import android.content.Context
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.logging.data.SdkPreferences
import jp.co.weltalin.android.haas.storevisit.logging.model.Myspot

internal class LocalMyspotDataSource(context: Context) {

    private val preferences = SdkPreferences(context)

    /**
     * Returns null when no JSON is stored, an empty list when parsing throws, and otherwise
     * whatever the adapter parses.
     */
    fun getMyspot(): List<Myspot>? = try {
        preferences.myspotJsonString?.let {
            MYSPOT_LIST_ADAPTER.fromJson(it)
        }
    } catch (e: Exception) {
        SdkLog.debug(TAG, "parse error.")
        emptyList()
    }

    fun updateMyspot(myspotList: List<Myspot>) {
        // Overwrites the whole stored list, with no merging with what was saved before.
        preferences.myspotJsonString = MYSPOT_LIST_ADAPTER.toJson(myspotList)
    }

    companion object {
        private const val TAG = "LocalMyspotDataSource"

        private val objectType: ParameterizedType = Types.newParameterizedType(List::class.java, Myspot::class.java)
        /**
         * Built on first use from OBJECT_MAPPER and shared by all instances.
         */
        private val MYSPOT_LIST_ADAPTER: JsonAdapter<List<Myspot>> by lazy {
            OBJECT_MAPPER.adapter(objectType)
        }
    }
}
