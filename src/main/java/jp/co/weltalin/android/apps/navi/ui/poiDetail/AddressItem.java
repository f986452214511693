/*
 * Picks the text shown for an address row: the top-level "address" field is read as a plain
 * string, and any other name is looked up among the POI supplements.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import jp.co.weltalin.android.apps.navi.ui.locationSearch.JsonStringReader;

import org.json.JSONObject;

class AddressItem extends TextDetailRow {

    AddressItem(String fieldName, String key) {
        super(fieldName, key);
    }

    @Override
    String getDetailText(JSONObject searchResultsFeature,
                         final String supplementName) {
        String val;
        // Only the exact name "address" takes the top-level path; every other name goes through
        // PoiSupplementReader.
        if ("address".equals(supplementName)) {
            val = JsonStringReader.INSTANCE.optStringOrEmpty(searchResultsFeature, supplementName);
        } else {
            val = PoiSupplementReader.INSTANCE.getSupplementValue(searchResultsFeature, supplementName);
        }
        return val;
    }
}
