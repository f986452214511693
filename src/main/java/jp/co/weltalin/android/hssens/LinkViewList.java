/*
 * Holds layout entries and turns them, in list order, into a JSON array with one toJson object per
 * entry.
 */
package jp.co.weltalin.android.hssens;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * レイアウト情報保持クラス
 */
@SuppressWarnings("serial")
class LinkViewList extends ArrayList<LinkView>{

	public JSONArray toJsonArray() {
		JSONArray jarray = new JSONArray();
		for (Integer i = 0, length = this.size(); i < length; i++) {
			jarray.put(this.get(i).toJson());
		}
		return jarray;
	}

}
