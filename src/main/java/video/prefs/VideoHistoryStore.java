/*
 * Keeps two private SharedPreferences files. The management file maps each key to a string set of
 * history keys, and the history file holds entries under those keys. removeHistoryFor deletes a
 * management key together with every history entry listed under it. A null Context or an empty key
 * makes it do nothing.
 */
package video.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public final class VideoHistoryStore {

    /** 表示履歴のプリファレンス取得ID */
    private static final int HISTORY_TYPE_ID_HISTORY_ID = 1;
    /** 管理IDのプリファレンス取得ID */
    private static final int HISTORY_TYPE_ID_MANAGEMENT_ID = 2;

    private static final String HISTORY_KEY_HISTORY_ID = "jp.co.weltalin.android.ads.sharedlib.video.history";
    private static final String HISTORY_KEY_MANAGEMENT_ID = "jp.co.weltalin.android.ads.sharedlib.video.management_id";

    /**
     * Unknown type ids and a null context give null, and every caller accepts a null result.
     */
    private static SharedPreferences getPrefs(final Context container, final int historyType) {
        if (container == null) {
            return null;
        }
        if (historyType == HISTORY_TYPE_ID_HISTORY_ID) {
            return container.getSharedPreferences(HISTORY_KEY_HISTORY_ID, Context.MODE_PRIVATE);
        } else if (historyType == HISTORY_TYPE_ID_MANAGEMENT_ID) {
            return container.getSharedPreferences(HISTORY_KEY_MANAGEMENT_ID, Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Copies the set because a set returned by getStringSet must not be modified; a missing key
     * gives an empty set.
     */
    private static Set<String> getStringSetCopy(final SharedPreferences prefs,
            final String historyKey) {
        if (prefs == null || TextUtils.isEmpty(historyKey)) {
            return new HashSet<String>();
        }
        Set<String> ret = prefs.getStringSet(historyKey, new HashSet<String>());
        return new HashSet<String>(ret);
    }

    public static void removeHistoryFor(final Context c, final String historyKey) {
        // 紐づく表示履歴も削除
        SharedPreferences prefMgmt = getPrefs(c, HISTORY_TYPE_ID_MANAGEMENT_ID);
        SharedPreferences prefHistory = getPrefs(c, HISTORY_TYPE_ID_HISTORY_ID);
        // History entries are removed before the management key, while their list can still be
        // read.
        for (String history : getStringSetCopy(prefMgmt, historyKey)) {
            removeKey(prefHistory, history);
        }
        // 管理IDを削除
        removeKey(prefMgmt, historyKey);
    }

    /**
     * Each removal is its own edit, queued asynchronously by apply.
     */
    private static void removeKey(final SharedPreferences pref, final String key) {
        if (pref == null || TextUtils.isEmpty(key)) {
            return;
        }
        pref.edit().remove(key).apply();
    }

}
