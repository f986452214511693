/*
 * Builds a YSSensPageParams from a JSON object string by copying each top-level key and value
 * through _put.
 */
package jp.co.weltalin.android.yssens;

import java.util.Iterator;

import org.json.JSONObject;

public class YSSensPageParams extends BaseParams {
	
	/**
	 * JSONString -> YSSensPageParams
	 * @param json : JSONString
	 * @return YSSensPageParams
	 */
	static YSSensPageParams fromJSON(String json) {
		YSSensPageParams result = new YSSensPageParams();
 		// Null or empty input yields an empty instance; a parse failure is logged as a warning and
 		// the instance is still returned. Nested values stay org.json objects.
 		try {
	 			if (SensorUtil.isNotEmpty(json)) {
	 				JSONObject jo = new JSONObject(json);
	 				Iterator<String> iterator = jo.keys();
	 				while(iterator.hasNext()) {
	 					String key = iterator.next();
	 					result._put(key, jo.get(key));
	 				}
	 			}
	 		}
	 		catch (Exception e){
	 			SensorUtil.logWarning(SensorUtil.stackTraceToString(e));
	 		}
		return result;
	}
	
}
