/*
 * Persists saved routes as one JSON list under MY_ROUTE_KEY and converts between MyRouteDataModel
 * and MyRouteGson. Every operation goes through loadRoutes. It parses the current format first. If
 * that throws, it parses the same string in the old format and converts each entry. Any non-empty
 * result is written back, so a migrated list is stored in the new format after the first read.
 * Adding replaces an equal entry in place or appends one at the end, and removal deletes the first
 * equal entry.
 */
package jp.co.weltalin.android.apps.navi.preference.helper

import android.content.Context
import beacon2.LogHelper
import com.google.gson.Gson
import jp.co.weltalin.android.apps.navi.model.MyRouteDataModel
import jp.co.weltalin.android.apps.navi.preference.MyRouteGson
import jp.co.weltalin.android.apps.navi.preference.MyRouteGsonOld

class MyRoutePreferences(private val context: Context) : BasePreferenceHelper() {
    override fun getPreferenceName() = MyRouteGson.getPreferenceName()

    private val prefs = openDefaultPreferences(context)

    companion object {
        private const val MY_ROUTE_KEY = "my_route_key"
    }

    fun addRoute(myRouteData: MyRouteDataModel) = saveRoute(MyRouteGson(myRouteData))

    fun removeRoute(myRouteData: MyRouteDataModel) = removeGsonRoute(MyRouteGson(myRouteData))

    fun getRecentRoutes(maxCount: Int) = toDataModels(loadRoutes(maxCount))

    @Suppress("UNCHECKED_CAST")
    private fun loadRoutes(maxCount: Int): ArrayList<MyRouteGson> {
        // When the new-format parse throws, the error is logged and the string is retried as
        // MyRouteGsonOld. If that also throws, it is logged too and an empty list results, so
        // parse failures do not propagate.
        var entries = try {
            val listType = MyRouteTypeToken().type

            // MyRouteGsonのリストを取得
            Gson().fromJson<ArrayList<MyRouteGson>>(prefs?.getString(MY_ROUTE_KEY, null), listType)
                ?: ArrayList()
        } catch (e: Exception) {
            // 何らかの理由でリストが取得できない場合は旧型で取得した後新型化して格納
            val newEntries = ArrayList<MyRouteGson>()
            LogHelper.logTopEventParams(context, "lmrerr", "json_new", e.toString())
            try {
                val listType = MyRouteOldTypeToken().type
                // 以前の保存ファイルからリストを取得してMyRouteGsonに作り直し
                val oldEntries =
                    Gson().fromJson<ArrayList<MyRouteGsonOld>>(
                        prefs?.getString(MY_ROUTE_KEY, null),
                        listType
                    ) ?: ArrayList()
                newEntries.addAll(oldEntries.map { MyRouteGson(it.convertToMyRouteDataModel()) })
            } catch (e: Exception) {
                LogHelper.logTopEventParams(context, "lmrerr", "json_old", e.toString())
            }

            newEntries
        }

        // Even a successful new-format read is saved again when it is non-empty, so every load
        // with stored routes also writes.
        if (entries.size == 0) {
            return entries // 保存なければ即返す
        } else {
            //取得した整形済みのデータを保存
            saveRoutes(entries)
        }

        // 最大数と結果の少ない方だけ取得
        val maxItemCount = Math.min(maxCount, entries.size)
        // 頭から件数で取得
        val returnEntries =
            ArrayList<MyRouteGson>().apply { for (i in 0 until maxItemCount) add(entries[i]) }
        // Entries are taken from the start, unlike destination history. With five stored routes
        // and maxCount 3, indices 0 to 2 are returned.
        return returnEntries
    }

    private fun toDataModels(
        gsons: ArrayList<MyRouteGson>
    ): ArrayList<MyRouteDataModel> {
        return ArrayList<MyRouteDataModel>().apply {
            gsons.forEach { add(it.convertToMyRouteDataModel()) }
        }
    }

    private fun saveRoute(gson: MyRouteGson) {
        // Int.MAX_VALUE loads the whole list. appendRoute and replaceRoute each load it again, and
        // each of those loads also rewrites the stored list.
        val index = loadRoutes(Int.MAX_VALUE).indexOf(gson)
        // An index of -1 means no equal route exists yet. Otherwise the match is overwritten in
        // place, so an updated route keeps its position.
        if (index == -1) appendRoute(gson) else replaceRoute(index, gson)
    }

    private fun appendRoute(gson: MyRouteGson) {
        val entries = loadRoutes(Int.MAX_VALUE)
        entries.add(gson)

        prefs?.edit()?.putString(MY_ROUTE_KEY, Gson().toJson(entries))?.apply()
    }

    private fun replaceRoute(index: Int, gson: MyRouteGson) {
        val entries = loadRoutes(Int.MAX_VALUE)
        entries[index] = gson
        prefs?.edit()?.putString(MY_ROUTE_KEY, Gson().toJson(entries))?.apply()
    }

    private fun removeGsonRoute(gson: MyRouteGson) {
        val entries = loadRoutes(Int.MAX_VALUE)
        // Only the first equal route is removed, and nothing is written when no route matched.
        if (entries.remove(gson)) {
            saveRoutes(entries)
        }
    }

    private fun saveRoutes(entries: ArrayList<MyRouteGson>) {
        prefs?.edit()?.putString(MY_ROUTE_KEY, Gson().toJson(entries))?.apply()
    }
}
