/*
 * Turns a comma-separated module value into one display line, joining the pieces with " / ", or
 * returns null when the module has no text.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import org.json.JSONObject;

/**
 * POI詳細の量項目のカンマ区切りの値を
 * 「 / 」でつないで表示
 */
public class JoinedListItem extends TextDetailRow {

    JoinedListItem(String fieldName, String key) {
        super(fieldName, key);
    }

    @Override
    String getDetailText(JSONObject searchResultsFeature, String supplementName) {
        StringBuilder builder = new StringBuilder();
        String moduleText = PoiModuleParser.INSTANCE.getModuleText(searchResultsFeature, supplementName);
        // Returning null instead of an empty string lets the caller tell that there is nothing to
        // show.
        if (null == moduleText || moduleText.isEmpty()) {
            return null;
        }
        // Pieces are not trimmed, so "A,B,C" becomes "A / B / C", while "A, B" becomes "A /  B"
        // with the space kept.
        String[] moduleTextArray = moduleText.split(",");
        boolean isFirst = true;
        for (String item : moduleTextArray) {
            if (isFirst) {
                builder.append(item);
                isFirst = false;
            } else {
                builder.append(" / ");
                builder.append(item);
            }
        }
        return builder.toString();
    }

}
