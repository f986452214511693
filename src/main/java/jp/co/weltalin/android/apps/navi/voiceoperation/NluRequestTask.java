/*
 * Sends one text query to a JSON-RPC language-understanding endpoint off the main thread and turns
 * the reply into an NluResult. Creating the task through start() runs it at once. doInBackground
 * posts the request, reads the body only on HTTP 200, then copies fields from the reply's "result"
 * object. An I/O error, a JSON error, a non-200 status, a missing "result" or an empty METHOD each
 * ends as a null result. onPostExecute then calls onNLUError for null and onNLUResult otherwise,
 * on the main thread, passing the constructor's query in both cases.
 */
package jp.co.weltalin.android.apps.navi.voiceoperation;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class NluRequestTask extends AsyncTask<String, Void, NluRequestTask.NluResult> {

    /**
     * Told of the outcome in onPostExecute, through onNLUError or onNLUResult.
     */
    private final NluCallback callback;
    /**
     * Handed back to the callback unchanged, so the caller can match an answer to the text it
     * asked about; doInBackground reads the same text from params[0].
     */
    private final String      query;

    /**
     * The constructor calls execute itself, so a task runs as soon as it exists; AsyncTask
     * requires execute to be called on the main thread, so start must be called there.
     */
    private NluRequestTask(final NluCallback callback, final String query, final String userId) {
        this.callback = callback;
        this.query = query;
        this.execute(query, userId);
    }

    /**
     * The only entry point; the new task is not returned, so callers keep no handle to it.
     */
    static void start(final NluCallback callback, final String query, final String userId) {
        new NluRequestTask(callback, query, userId);
    }

    @Override
    protected NluResult doInBackground(String... params) {
        String PARAM_Q = params[0];

        String responseData;
        HttpURLConnection connection = null;
        OutputStream out;
        PrintStream ps;
        InputStream in;
        BufferedReader br;
        final NluResult data;
        try {
            //URLの設定
            final URL url = new URL(AppInfo.API.getUrl("nlu_api_jsonrpc_url"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setInstanceFollowRedirects(true);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // Connecting gives up after 2000 ms with an IOException, which the outer catch turns
            // into a null result.
            connection.setConnectTimeout(2000);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            //接続開始
            connection.connect();

            //POSTデータの設定
            out = connection.getOutputStream();
            // Writes the body as UTF-8 to match the charset declared in Content-Type.
            ps = new PrintStream(out, false, "UTF-8");

            // Builds a JSON-RPC 2.0 body shaped like
            // {"id":"1","jsonrpc":"2.0","method":...,"params":{"q":query,"context":{...}}}, where
            // context holds four fixed entries and only q changes per call.
            JSONObject baseJson = new JSONObject();
            JSONObject paramsJson = new JSONObject();
            JSONObject subParamsJson = new JSONObject();
            try {
                //Baseの設定
                baseJson.put("id", "1");
                baseJson.put("jsonrpc", "2.0");
                baseJson.put("method", "nlu.face.carnavi");

                //params.contextの設定
                subParamsJson.put("HOME_DEFINED", "false");
                subParamsJson.put("CURRENT_DEFINED", "false");
                subParamsJson.put("sample0", "\"NAVI,PARAM_METHOD_SUBCAT,KEEP\",{スポット|登録|登録スポット}検索");
                subParamsJson.put("sample1", "\"ACTION\",(?<PRIORITY>{前|次})の(?<METHOD_SUBCAT>ルート)");

                //paramsの設定
                paramsJson.put("q", PARAM_Q);
                paramsJson.put("context", subParamsJson);
                baseJson.put("params", paramsJson);

                ps.print(baseJson.toString());
                AppLogger.logDebugMessage(baseJson.toString());
                // Closing the stream finishes the request body; this must happen before
                // getResponseCode, which completes the request and waits for the status.
                ps.close();
                out.close();

                final int resCode = connection.getResponseCode();
                AppLogger.logDebugMessage("NLUレスポンスコード : " + resCode);
                // Only HTTP 200 reads a body; any other status closes the connection and yields
                // null, which reaches the caller as onNLUError.
                switch (resCode) {
                    case HttpURLConnection.HTTP_OK:
                        in = connection.getInputStream();

                        //POST後のデータを読み込む
                        br = new BufferedReader(new InputStreamReader(in));
                        String line;
                        StringBuilder resultStr = new StringBuilder();
                        // Lines are joined without separators; JSON parsing is unaffected because
                        // line breaks between tokens are only whitespace.
                        while ((line = br.readLine()) != null) {
                            resultStr.append(line);
                        }
                        br.close();
                        in.close();

                        responseData = resultStr.toString();
                        break;
                    default:
                        connection.disconnect();
                        return null;
                }
            } catch (JSONException e) {
                // A failure while building the JSON body also closes the connection and yields a
                // null result.
                connection.disconnect();
                return null;
            }
        } catch (IOException e) {
            // connection is still null when building the URL or opening the connection failed, so
            // it is closed only if it exists.
            if (connection != null) {
                connection.disconnect();
            }
            return null;
        }
        // The whole reply is already held in responseData, so the connection is released before
        // parsing.
        connection.disconnect();

        //JSON形式のレスポンスを解析
        data = new NluResult();
        try {
            // A body that is not a JSON object throws here and is caught below as a null result.
            final JSONObject resultJson = new JSONObject(responseData);

            // optJSONObject returns null when "result" is absent or not an object, so a reply
            // without it becomes onNLUError.
            final JSONObject scoreResultJson = resultJson.optJSONObject("result");
            if (scoreResultJson == null) {
                return null;
            }
            // METHOD is the one required field: optString gives "" when it is missing, and an
            // empty method fails the task.
            String method = scoreResultJson.optString("METHOD");
            if (TextUtils.isEmpty(method)) {
                return null;
            }
            data.method = method;
            // sourceQuery is the text that was sent, not a value taken from the response.
            data.sourceQuery = PARAM_Q;
            // The remaining fields are optional and default to "", never null; for
            // {"result":{"METHOD":"X"}} method is "X" and every other field taken from the reply
            // is "".
            data.methodSubcat = scoreResultJson.optString("PARAM_METHOD_SUBCAT");
            data.query = scoreResultJson.optString("PARAM_QUERY");
            data.to = scoreResultJson.optString("PARAM_TO");
            data.priority = scoreResultJson.optString("PARAM_PRIORITY");
            data.intent = scoreResultJson.optString("PARAM_INTENT");
            data.uid = scoreResultJson.optString("UID");
            data.infoPathash = scoreResultJson.optString("INFO_PATHASH");
            data.onOff = scoreResultJson.optString("PARAM_ONOFF");
            data.compass = scoreResultJson.optString("PARAM_COMPASS");
            data.interval = scoreResultJson.optString("PARAM_INTERVAL");
            data.text = scoreResultJson.optString("PARAM_TEXT");
            data.methodEx = scoreResultJson.optString("METHOD_EX");
        } catch (JSONException e) {
            return null;
        }

        return data;
    }

    /**
     * Runs on the main thread after doInBackground, and every failure path arrives here as null.
     */
    @Override
    protected void onPostExecute(final NluResult result) {
        if (result == null) {
            callback.onNLUError(query);
        } else {
            callback.onNLUResult(result, query);
        }
    }

    /**
     * Filled only by doInBackground. Every field except sourceQuery comes from the response's "result"
     * object.
     */
    static class NluResult {
        String sourceQuery;
        String method;
        String methodSubcat;
        String query;
        String to;
        String priority;
        String intent;
        String uid;
        String infoPathash;
        String onOff;
        String compass;
        String interval;
        String text;
        String methodEx;
    }


    /**
     * Implemented by the caller to receive either the parsed result or an error, each with the
     * query text that was sent.
     */
    public interface NluCallback {
        void onNLUResult(NluResult data, String query);
        void onNLUError(String query);
    }
}
