/*
 * Shows one of three labels for a boolean under "supplements": index 0 when "supplements" is
 * absent, 1 for true and 2 for false.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.util.SparseArray;

import org.json.JSONException;
import org.json.JSONObject;

public class SupplementFlagText extends TextDetailRow {

	private final SparseArray<String> labels;

	SupplementFlagText(String parentTitle, String titleKey,
			SparseArray<String> labels) {
		super(parentTitle, titleKey);
		this.labels = labels;
	}

	private int toIndex(JSONObject parent, String key) throws JSONException {
		// getBoolean throws JSONException on a missing key, which hides the row. A missing label
		// gives "".
		return Boolean.valueOf(parent.getBoolean(key)).booleanValue() ? 1 : 2;
	}

	@Override
	String getDetailText(JSONObject json, String key)
			throws JSONException {
		JSONObject parent = json.optJSONObject("supplements");
		if (parent == null) {
			return labels.get(0, "");
		}
		return labels.get(toIndex(parent, key), "");
	}

}
