/*
 * Base for parameter maps that accept only non-empty keys and values and render themselves as
 * JSON. Entries live in a ConcurrentHashMap, so the order of entries does not follow insertion
 * order. putParam filters out null and empty input. toJson walks the map and turns nested
 * LinkViewList and ParamMap values into JSON arrays and objects recursively. equals and hashCode
 * depend only on the concrete class and the map contents.
 */
package jp.co.weltalin.android.hssens;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * パラメータ保持クラス
 */
@SuppressWarnings("serial")
abstract class ParamMap {

	private ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<String, Object>();

	public ParamMap() {}

	/**
	 * パラメータを追加
	 * @param key
	 * @param value
	 * @return 追加した値。追加しなかった場合はnull
	 */
	Object putParam(String key, Object value) {
		if (!SdkUtils.isNotEmpty(key)) {
			// null または空文字は許可しない。
			return null;
		}
		// A value is judged by its toString, so an object whose string form is empty is rejected.
		// Integer 0 gives "0" and is stored.
		if (!SdkUtils.isNotEmpty((value == null ? "" : value.toString()))) {
			// null または空文字は許可しない。
			return null;
		}
		this.params.put(key, value);
		return value;
	}

	/**
	 * パラメータを取得
	 * @return パラメータ
	 */
	protected ConcurrentHashMap<String, Object> getParamMap() {
		// Returns the live map itself. toJsonObject reads the entries of nested instances through
		// it.
		return this.params;
	}

	/**
	 * サイズ
	 * @return パラメータ数
	 */
	protected int size() {
		return this.params.size();
	}

	/**
	 * JSONオブジェクトを生成
	 * @return JSONオブジェクト
	 */
	public JSONObject toJson() {
		return toJsonObject(this.params);
	}

	/**
	 * JSONオブジェクトを生成
	 * @param obj パラメータオブジェクト
	 * @return JSONオブジェクト
	 */
	protected JSONObject toJsonObject(Object obj) {
		JSONObject json = new JSONObject();

		// A ready JSONObject is returned unchanged instead of being rebuilt.
		if (obj instanceof JSONObject) {
			return (JSONObject)obj;
		}

		try {
			// Only EventParams, LinkView, ConcurrentHashMap and LinkedHashMap inputs are read.
			// Anything else, such as a nested ParamMap of another subclass, renders as an empty
			// object.
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (obj instanceof EventParams || obj instanceof LinkView ?
					((ParamMap)obj).getParamMap() :
							(obj instanceof ConcurrentHashMap<?, ?> || obj instanceof LinkedHashMap<?, ?> ?
									(Map<String, Object>)obj : 
										null));
			if (map != null) {
				for (Map.Entry<String, Object> e : map.entrySet()) {
					Object rawValue = map.get(e.getKey());
					String key = null;
					Object value = null;
					if (rawValue instanceof String) {
						key = e.getKey();
						value = ((String)rawValue).toString();
					} else if (rawValue instanceof LinkViewList) {
						key = e.getKey();
						value = ((LinkViewList)rawValue).toJsonArray();
					} else if (rawValue instanceof ParamMap){
						key = e.getKey();
						value = toJsonObject(rawValue);
					} else {
						key = e.getKey();
						// Other values go in unchanged, so JSONObject.put handles numbers,
						// booleans and JSON types itself.
						value = rawValue;
					}
					json.put(key, value);
				}
			}

		} catch (Exception ex) {
			SdkUtils.logErrorMessage(SdkUtils.getStackTraceString(ex));
			// A failure partway through the loop discards the partial result and returns an empty
			// object.
			json = new JSONObject();
		}

		return json;
	}

	/* (非 Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ParamMap other = (ParamMap) obj;
		// When the maps differ, the objects are not equal.
		if (params == null) {
			if (other.params != null)
				return false;
		} else if (!params.equals(other.params)) {
			// マップが一致しない場合は不一致とする
			return false;
		}
		return true;
	}

	/* (非 Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Built from the map alone, which matches equals comparing only the maps.
		result = prime * result + ((params == null) ? 0 : params.hashCode());
		return result;
	}

	/* (非 Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.params.toString();
	}

}
