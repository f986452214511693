/*
 * Search categories, each holding the text that convertToParamString returns for use as a request
 * parameter value.
 */
package jp.co.weltalin.android.apps.navi.ui.locationSearch;

public enum SearchType {
    None(""),
    Genre("GENRE"),
    Station("STATION"),
    Address("ADDRESS"),
    Qac("QAC"),
    Landmark("LANDMARK");

    private final String type;

    SearchType(String s){
        type = s;
    }

    public String convertToParamString(){
        return this.type;
    }
}
