/*
 * Keeps destination history as one JSON list under a single key, oldest first, and converts
 * between HistoryLocation and DestinationHistoryGson. Each change loads the whole list, edits it
 * in memory and writes it all back. Before appending, insertEntry calls removeEntry, so a
 * destination that is added again moves to the newest end instead of appearing twice. The list is
 * then trimmed from the front to MAX_ENTRY_COUNT. Reads return up to the requested number of the
 * newest entries, in stored order.
 */
package jp.co.weltalin.android.apps.navi.preference.helper

import android.content.Context
import app.navi.history.DestinationHistoryGson
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import jp.co.weltalin.android.apps.navi.model.HistoryLocation

class DestinationHistoryPreferences(context: Context): BasePreferenceHelper() {
    companion object {
        private const val MAX_ENTRY_COUNT = 20
        private const val DESTINATION_HISTORY_KEY = "destination_history_key"
    }

    override fun getPreferenceName(): String { return DestinationHistoryGson.getStorageKey() }
    /**
     * prefs may be null, so every access uses safe calls. A null prefs reads as an empty list and
     * skips writes.
     */
    private val prefs = openDefaultPreferences(context)

    fun addDestination(destinationHistoryDataModel: HistoryLocation) { insertEntry(DestinationHistoryGson(destinationHistoryDataModel)) }
    fun removeDestination(destinationHistoryDataModel: HistoryLocation) { removeEntry(DestinationHistoryGson(destinationHistoryDataModel)) }
    fun getRecentDestinations(maxCount: Int): ArrayList<HistoryLocation> { return toDataModels(loadEntries(maxCount)) }

    /**
     * DestinationHistoryGson -> HistoryLocation へ
     */
    private fun toDataModels(gsons: ArrayList<DestinationHistoryGson>): ArrayList<HistoryLocation> {
        val entries = ArrayList<HistoryLocation>()
        for (gson in gsons) { entries.add(gson.toDataModel()) }
        return entries
    }

    private fun insertEntry(gson: DestinationHistoryGson) {
        var entries = loadEntries(MAX_ENTRY_COUNT)
        if (removeEntry(gson)) { entries = loadEntries(MAX_ENTRY_COUNT) } // removeEntryでファイルが更新されるので再読み込み
        entries.add(gson)
        val removalCount = entries.size - MAX_ENTRY_COUNT
        // For example, with 20 saved entries plus the new one, removalCount is 1, and subList(1,
        // 21) drops only the oldest entry.
        if (removalCount > 0) { entries = ArrayList(entries.subList(removalCount, entries.size)) } // 上限を越えて保存しないように
        saveEntries(entries)
    }

    private fun removeEntry(gson: DestinationHistoryGson): Boolean {
        val entries = loadEntries(MAX_ENTRY_COUNT)
        // Only the first equal entry is removed, and the list is saved only when a match was
        // found. The caller uses the returned flag to decide whether to reload.
        return if (entries.size > 0 && entries.remove(gson)) {
            saveEntries(entries)
            true
        } else { false }
    }

    /**
     * For example, with 5 stored entries and maxCount 3, maxItemCount is 3 and indices 2 to 4 are
     * copied, which gives the three newest entries.
     */
    private fun loadEntries(maxCount: Int): ArrayList<DestinationHistoryGson> {
        val listType = DestinationHistoryTypeToken().type
        val gson = createGson()
        // DestinationHistoryGsonのリストを取得
        var entries = gson.fromJson<ArrayList<DestinationHistoryGson>>(prefs?.getString(DESTINATION_HISTORY_KEY, null), listType)
        if (entries == null) { entries = ArrayList() }
        val count = entries.count()
        if (count == 0) { return entries } // 保存なければ即返す
        // 最大数と結果の少ない方だけ取得
        val maxItemCount = Math.min(maxCount, count)
        // 末尾から件数で取得
        return ArrayList<DestinationHistoryGson>().apply { for (i in (count - maxItemCount) until count) add(entries[i]) }
    }

    private fun createGson(): Gson {
        return GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
    }

    private fun saveEntries(entries: ArrayList<DestinationHistoryGson>) {
        prefs?.edit()?.putString(DESTINATION_HISTORY_KEY, createGson().toJson(entries))?.apply()
    }
}
