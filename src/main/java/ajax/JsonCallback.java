/*
 * Callback type that receives the parsed JSONObject from JsonTask.
 */
package ajax;

import org.json.JSONObject;

public interface JsonCallback extends AjaxCallback<JSONObject> {
}
