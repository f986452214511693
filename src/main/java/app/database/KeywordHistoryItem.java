package app.database;

import jp.co.weltalin.android.apps.navi.ui.keywordSelect.SuggestType;

/**
 * One row of the keyword search history: what was typed, the suggestion picked and when.
 */
public class KeywordHistoryItem {
    private final String query;
    private final String suggest;
    private final String searchKey;
    private final SuggestType suggestType;
    private final String gid;
    private final String information;
    private final long time;

    public KeywordHistoryItem(String query, String suggest, String searchKey, SuggestType suggestType,
                              String gid, String information, long time) {
        this.query = query;
        this.suggest = suggest;
        this.searchKey = searchKey;
        this.suggestType = suggestType;
        this.gid = gid;
        this.information = information;
        this.time = time;
    }

    public String getQuery() {
        return query;
    }

    public String getSuggest() {
        return suggest;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public SuggestType getSuggestType() {
        return suggestType;
    }

    public String getGid() {
        return gid;
    }

    public String getInformation() {
        return information;
    }

    public long getTime() {
        return time;
    }

    /** The text that the history row shows: the suggestion picked (the table's unique column). */
    public String getKeyword() {
        return suggest;
    }

    /** As a suggestion again (SuggestItem.name): the suggestion picked. */
    public String getName() {
        return suggest;
    }

    /** As a suggestion again (SuggestItem.note): the text that is searched. */
    public String getNote() {
        return searchKey;
    }

    /** As a suggestion again (SuggestItem.areaName, which the suggest loader fills with the gid). */
    public String getAreaName() {
        return gid;
    }

    /** As a suggestion again (SuggestItem.type). */
    public SuggestType getType() {
        return suggestType;
    }
}
