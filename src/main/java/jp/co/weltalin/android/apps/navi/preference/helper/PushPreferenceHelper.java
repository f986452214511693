/*
 * Tracks push-topic subscription state in the private "push" file: a string set under "set"
 * holding the saved topics, and three booleans marking that the getusertopics, subscribe and
 * unsubscribe steps finished. needsPushUpdate chains five checks and returns true at the first one
 * that calls for an update. addSubscription and removeSubscription read a copy of the set, change
 * it, write it back and then mark their step done; the clear and mark methods write single flags.
 */
package jp.co.weltalin.android.apps.navi.preference.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class PushPreferenceHelper extends BasePreferenceHelper {
    private SharedPreferences mPref = null;
    public PushPreferenceHelper(Context context) {
        mPref = openPreferences(context, Context.MODE_PRIVATE);
    }

    @Override
    public String getPreferenceName() {
        return "push";
    }

    boolean isTopicSettingComplete() {
        boolean ret = true;
        // If none of the three flag keys has ever been written, the state counts as complete. Once
        // any one of them is present, all three must be true: with only "subscribe" stored as
        // true, the other two read false and the result is false.
        Set<String> pushKeys = mPref.getAll().keySet();
        if ( pushKeys.contains("getusertopics") || pushKeys.contains("subscribe") || pushKeys.contains("unsubscribe") ) {
            boolean getusertopics = mPref.getBoolean("getusertopics", false);
            boolean subscribe = mPref.getBoolean("subscribe", false);
            boolean unsubscribe = mPref.getBoolean("unsubscribe", false);
            ret = getusertopics && subscribe && unsubscribe;
        }
        return ret;
    }

    boolean hasPrefSelection() {
        // A saved "all", or any saved topic starting with "pref_", makes this true. "r_pref_" and
        // "o_pref_" topics do not start with "pref_" and so do not count.
        Set<String> topicSet = getStringSetCopy(mPref, "set", new HashSet<String>());
        if (topicSet.contains("all")) {
            return true;
        }
        for (String str : topicSet) {
            if (!TextUtils.isEmpty(str) && str.startsWith("pref_")) {
                return true;
            }
        }
        return false;
    }

    boolean containsOnlyKnownSettings(Set<String> set) {
        Set<String> topicSet = getStringSetCopy(mPref, "set", new HashSet<String>());
        // An empty request counts as known. Otherwise each non-empty topic must start with "hash"
        // or already be saved. For example, {"hash1", "area_3"} with only "area_1" saved returns
        // false because of "area_3".
        if (set.size() == 0) {
            return true;
        }
        for (String str : set) {
            if (!TextUtils.isEmpty(str)) {
                if (!str.startsWith("hash") && !topicSet.contains(str)) {
                    return false;
                }
            }
        }
        return true;
    }

    boolean hasAreaOrPrefOverlap(Set<String> pubTopics) {
        // 申請するトピックと同じ接頭辞のトピックが保存済みならtrue
        Set<String> subTopics = getStringSetCopy(mPref, "set", new HashSet<String>());
        // Only the "area_", "r_pref_" and "o_pref_" families are checked. Any saved topic with the
        // same prefix matches whatever its value, and empty requested topics are skipped.
        for(String str : pubTopics) {
            if (TextUtils.isEmpty(str)) {
                continue;
            }
            if(str.startsWith("area_")) {
                for(String subSetStr : subTopics) {
                    if(subSetStr.startsWith("area_")) {
                        return true;
                    }
                }
            }
            if(str.startsWith("r_pref_")) {
                for(String subSetStr : subTopics) {
                    if(subSetStr.startsWith("r_pref_")) {
                        return true;
                    }
                }
            }
            if(str.startsWith("o_pref_")) {
                for(String subSetStr : subTopics) {
                    if(subSetStr.startsWith("o_pref_")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    boolean hasChangedPrefixEntries(Set<String> topic) {
        // 同じ接頭辞で値の異なるトピックが保存済みならtrue
        Set<String> topicSet = getStringSetCopy(mPref, "set", new HashSet<String>());
        // Like hasAreaOrPrefOverlap, but the saved topic must also differ: requesting "area_1"
        // gives false if only "area_1" is saved and true if "area_2" is saved.
        for(String str : topic) {
            if (TextUtils.isEmpty(str)) {
                continue;
            }
            if(str.startsWith("area_")) {
                for(String subSetStr : topicSet) {
                    if(subSetStr.startsWith("area_") && !(subSetStr.equals(str))) {
                        return true;
                    }
                }
            }
            if(str.startsWith("r_pref_")) {
                for(String subSetStr : topicSet) {
                    if(subSetStr.startsWith("r_pref_") && !(subSetStr.equals(str))) {
                        return true;
                    }
                }
            }
            if(str.startsWith("o_pref_")) {
                for(String subSetStr : topicSet) {
                    if(subSetStr.startsWith("o_pref_") && !(subSetStr.equals(str))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * set feeds the known-settings and changed-prefix checks, while allPref feeds only the final
     * overlap check. With a complete state, no pref selection, and both sets empty, every check
     * passes and the result is false.
     */
    public boolean needsPushUpdate(Set<String> set, Set<String> allPref) {
        // getusertopics, subscribe, unsubscribeの処理すべてが完了して保存されているかをチェック
        if (!isTopicSettingComplete()) {
            return true;
        }
        // 保存済みトピックに all または pref_ で始まるものがある場合
        if (hasPrefSelection()) {
            return true;
        }
        // hash で始まらず保存されていないトピックが含まれていたら更新する
        if (!containsOnlyKnownSettings(set)) {
            return true;
        }
        // 既に登録済みのareaや都道府県を変更する場合
        if(hasChangedPrefixEntries(set)) {
            return true;
        }
        // 同じ系統のトピックを既に保存している場合に更新
        return hasAreaOrPrefOverlap(allPref);
    }

    public void clearGetUserTopics() {
        // Writing false also makes the key present, so isTopicSettingComplete returns false until
        // all three flags are true again.
        putBoolean(mPref, "getusertopics", false);
    }

    public void clearSubscribed() {
        putBoolean(mPref, "subscribe", false);
    }

    public void clearUnsubscribed() {
        putBoolean(mPref, "unsubscribe", false);
    }
    public void markGetUserTopics() {
        putBoolean(mPref, "getusertopics", true);
    }

    public void setPushTopicSet(Set<String> topic) {
        // Replaces the whole saved set; the flags are left unchanged.
        putStringSet(mPref, "set", topic);
    }

    public void addSubscription(Set<String> set) {
        // Works on a copy because the set from getStringSet must not be changed in place. The set
        // is written before the flag, each in its own commit, and neither commit result is
        // returned.
        Set<String> copy = getStringSetCopy(mPref, "set", new HashSet<String>());
        copy.addAll(set);
        putStringSet(mPref, "set", copy);
        putBoolean(mPref, "subscribe", true);
    }

    public void removeSubscription(Set<String> set) {
        Set<String> topicSet = getStringSetCopy(mPref, "set", new HashSet<String>());
        // Removing topics that are not saved has no effect, and the unsubscribe flag is set even
        // when nothing was removed.
        topicSet.removeAll(set);
        putStringSet(mPref, "set", topicSet);
        putBoolean(mPref, "unsubscribe", true);
    }
}
