/*
 * Maps the suggestion type strings to enum constants, each paired with a SearchType for the
 * location search. Poi maps to SearchType.Landmark, and None and Nodata both map to
 * SearchType.None, so convertToSearchType cannot be reversed.
 */
package jp.co.weltalin.android.apps.navi.ui.keywordSelect;

import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchType;

public enum SuggestType {
    // 有効でない状態を表すインスタンスもつ.
    None("", SearchType.None),
    Genre("genre", SearchType.Genre),
    Station("station", SearchType.Station),
    Address("address", SearchType.Address),
    Qac("qac", SearchType.Qac),
    Landmark("landmark", SearchType.Landmark),
    Poi("poi", SearchType.Landmark),
    Nodata("nodata", SearchType.None);

    /** 種別を文字列で表現. */
    private final String type;
    /** サジェスト種別をSearchType種別で表現. */
    private final SearchType searchType;

    SuggestType(String type, SearchType searchType) {
        this.type = type;
        this.searchType = searchType;
    }

    /**
     * 文字列をEnumに変換.
     *
     * @param type サジェスト種別
     * @return サジェスト種別
     */
    public static SuggestType convert(String type) {
        SuggestType[] suggestTypes = values();
        for (SuggestType suggestType : suggestTypes) {
            // A null argument matches no constant, so it falls through to None. "" matches None's
            // own string, so it also returns None.
            if (suggestType.type.equals(type)) {
                return suggestType;
            }
        }

        // 見つからない時はNoneを返す
        return None;
    }

    /**
     * SearchType種別に変換.
     *
     * @return SearchType種別
     */
    public SearchType convertToSearchType() {
        return searchType;
    }

    /**
     * 文字列に変換.
     *
     * @return 文字列
     */
    public String convertToString() {
        return type;
    }
}
