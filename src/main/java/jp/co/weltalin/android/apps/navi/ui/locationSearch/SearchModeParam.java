/*
 * Names the query parameter for each search mode; LocationSearchHelper.prepareSearch adds GID,
 * QUERY, ADDRESS or GENRE as the key of its single search term.
 */
package jp.co.weltalin.android.apps.navi.ui.locationSearch;

public enum SearchModeParam {
    LATLNG("latlng"),
    GENRE("genre"),
    ADDRESS("ac"),
    NOTATE("notate"),
    GID("gid"),
    NEAR_PARK("nearprk"),
    QUERY("query");

    private final String mValue;

    private SearchModeParam(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
