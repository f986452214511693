/*
 * Joins whichever of six measurement fields are present in one "supplements" entry into one line,
 * for example "高さ 2.1/ 幅 1.9". Each part pairs a Japanese label with its JSON field's value.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SupplementListText extends TextDetailRow {
	SupplementListText(String parentTitle, String titleKey) {
		super(parentTitle, titleKey);
	}

	private ArrayList<String> collectSpecs(JSONObject json) {
		Map<String, String> map = MapFactory.createMap("高さ", "height"
				, "幅", "width"
				, "長さ", "length"
				, "重さ", "weight"
				, "最低地上高", "groundHeight"
				, "タイヤ幅", "tireWidth");

		ArrayList<String> list = new ArrayList<>();
		for(Map.Entry<String, String> e: map.entrySet()) {
			String data = json.optString(e.getValue());
			// Absent or empty fields are skipped, since optString gives "" for absent ones.
			if(TextUtils.isEmpty(data) == false) {
				list.add(e.getKey() + " " + data);
			}
		}
		return list;
	}

	@Override
	String getDetailText(JSONObject json, String key) throws JSONException {
		ArrayList<String> list = collectSpecs(json.getJSONObject("supplements").getJSONObject(key));
		StringBuilder sb = new StringBuilder();

		boolean multiply = false;
		for(int i = 0; i < list.size(); i++) {
			// The "/ " separator goes before every part except the first. One part gives no
			// separator, and no parts give "", which hides the row.
			if(multiply) {
				sb.append("/ ");
			} else {
				multiply = true;
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}

}
