/*
 * Holds two public, mutable flags that decide whether history search and suggestion search run.
 * Both are set by the constructor and read back through their getters.
 */
package jp.co.weltalin.android.apps.navi.ui.keywordSelect;

public class SearchOptions {
    /** 履歴検索を行うか.*/
    public boolean historyEnabled = false;

    /** サジェスト検索を行うか. */
    public boolean suggestEnabled = false;

    /**
     * @param historyEnabled 履歴検索を行うか
     * @param suggestEnabled サジェスト検索を行うか
     */
    public SearchOptions(boolean historyEnabled, boolean suggestEnabled) {
        this.historyEnabled = historyEnabled;
        this.suggestEnabled = suggestEnabled;
    }

    public boolean isSuggestEnabled() {
        return this.suggestEnabled;
    }

    public boolean isHistoryEnabled() {
        return this.historyEnabled;
    }
}
