/*
 * Receives JSON messages posted from WebView JavaScript, pulls out a "command" string and a
 * "params" object, and hands both to the listener given at construction. Messages with no
 * listener, no command or bad JSON are logged and dropped.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import app.util3.AdLogger;
import app.util3.JsonUtils;
import org.json.JSONObject;

public class WebViewBridge {
    public interface WebViewBridgeListener
    {
        /**
         * コマンドを受けた場合の処理を実行する
         * @param command コマンド文字列
         * @param params JSONObjectのパラメータ
         */
        void onCommand(String command, JSONObject params);
    }

    private WebViewBridgeListener listener;
    
    public WebViewBridge(WebViewBridgeListener listener)
    {
        this.listener = listener;
    }
    
    @JavascriptInterface
    public void postMessage(String json)
    {
        if(listener == null)
        {
            AdLogger.debug("WebViewBridgeListener is null.");
            return;
        }
        try
        {
            // Expects a message shaped like {"command":"...","params":{...}}. Text that is not a
            // JSON object throws JSONException here.
            JSONObject param = new JSONObject(json);
            String method = JsonUtils.optString(param, "command");
            JSONObject params = JsonUtils.optJSONObject(param, "params");
            if(method == null)
            {
                AdLogger.debug("Command passed from JavaScript is null.");
                return;
            }

            listener.onCommand(method, params);
        }
        catch(JSONException e)
        {
            AdLogger.debug("Failed to parse WebViewBridge JSON.");
        }
        catch(Exception e)
        {
            AdLogger.debug("Error occurred at WebViewBridge.");
        }
    }
}
