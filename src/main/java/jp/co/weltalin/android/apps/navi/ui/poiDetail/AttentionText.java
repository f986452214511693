/*
 * Reads the "attention" string of one entry under the POI's "supplements" object.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionText extends TextDetailRow {
	AttentionText(String parentTitle, String titleKey) {
		super(parentTitle, titleKey);
	}

	@Override
	String getDetailText(JSONObject json, String key) throws JSONException {
		// A missing "supplements" or entry makes getJSONObject throw JSONException, and
		// TextDetailRow.bindRow then hides the row.
		JSONObject parent = json.getJSONObject("supplements");
		if (parent == null) {
			return "";
		}

		JSONObject data = parent.getJSONObject(key);
		// An absent "attention" gives "", which also hides the row.
		return data.optString("attention");
	}
}
