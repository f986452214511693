/*
 * Looks up a saved spot whose name contains a spoken keyword and reports it to a
 * SearchKeepListener. executeSearch sends a GET to the keep API with fixed parameters and the
 * activity's access token. With an empty token it first asks the activity to refresh, and on
 * success it calls itself again so the token is read anew. onPostExecute scans the reply's "items"
 * array. It reports the first item whose name contains the keyword as a one-element SearchedData
 * list, reports none when nothing matches, and reports an error for an invalid token or an
 * unreadable body.
 */
package jp.co.weltalin.android.apps.navi.voiceoperation;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.emg.auth.ApiCallback;
import app.emg.auth.ApiRequestTask;
import app.emg.auth.ApiResponse;
import app.emg.auth.YConnectListener;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.connection.specific.APIKeep;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;
import jp.co.weltalin.android.apps.navi.utility.CrashReporter;
import jp.co.weltalin.yconnect.core.api.ApiClientException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SearchKeepTask extends ApiRequestTask implements ApiCallback {

    /**
     * For each response, onPostExecute calls one of these: a match, no match, or failure.
     */
    public interface SearchKeepListener {
        void onSearchKeepResult(final List<SearchedData> dataList);
        void onSearchKeepNone();
        void onSearchKeepError();
    }

    private SearchKeepListener listener;
    private String keyword;

    /**
     * Registers this object as the task's ApiCallback so the response arrives in onPostExecute;
     * listener and keyword are kept for that step.
     */
    private SearchKeepTask(String accessToken, Map<String, String> paramsMap, final SearchKeepListener listener, final String keyword) {
        super(accessToken, paramsMap);
        setCallback(this);
        this.listener = listener;
        this.keyword = keyword;
    }

    static void executeSearch(final MainActivity activity, final SearchKeepListener listener, final String keyword) {
        // The same four parameters go with every search and the keyword is not among them, so
        // filtering by name happens on the client in onPostExecute.
        Map<String, String> commonParamsMap = new HashMap<>();
        
        commonParamsMap.put("src", "navi.android");
        commonParamsMap.put("type", "gid,pos");
        commonParamsMap.put("output", "json");
        commonParamsMap.put("results", "100");

        final String accessToken = activity.getAccessToken();

        // A non-empty token goes straight to the request; an empty one triggers the refresh below
        // instead.
        if (!"".equals(accessToken)) {
            String apiEndPoint = APIKeep.API.getEntryPoint();
            SearchKeepTask task = new SearchKeepTask(accessToken, commonParamsMap, listener, keyword);
            task.execute(apiEndPoint, "GET");
        } else {
            CrashReporter.log("executeSearchKeepTask token empty");
            
            // トークンの取得
            activity.refreshToken(new YConnectListener() {
                @Override
                public void onYConnectActivityResult(int requestCode, int resultCode, Intent data) {
                    // Only results for request code 202 are handled; result code 0 retries the
                    // whole search, and any other code reports an error, with 104 also logged as
                    // an invalid token.
                    if (requestCode == 202) {
                        if (resultCode == 0) {
                            AppLogger.writeWarning("refreshToken", "Refresh Success!");
                            SearchKeepTask.executeSearch(activity, listener, keyword);
                        } else {
                            // 失敗した
                            if (resultCode == 104) {
                                AppLogger.writeInfo("refreshToken", "Invalid Token");
                            }
                            // リフレッシュトークンが使えなかったというレスポンスが返った事を記録
                            AppLogger.writeInfo("refreshToken", "Refresh Fail");
                            listener.onSearchKeepError();
                        }
                    }
                }

                @Override
                public void onRequestUserInfo(String userInfoStr) {
                }

                @Override
                public void onYConnectPostExecute(int actionCode, String errMsg) {
                    // actionCode 0 retries through executeSearch, which reads the token again; any
                    // other code reports an error.
                    if (actionCode == 0) {
                        SearchKeepTask.executeSearch(activity, listener, keyword);
                    } else {
                        listener.onSearchKeepError();
                    }
                }
            });
        }
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onPostExecute(ApiResponse apiResponse) {

        ApiClientException apiClientException = apiResponse.getException();

        // Only an invalid-token exception stops here; other exceptions fall through, and a body
        // that cannot be parsed then ends in onSearchKeepError.
        if(apiClientException != null) {
            if(apiClientException.isInvalidToken()) {
                listener.onSearchKeepError();
                return;
            }
        }

        try {

            int itemsCount;

            JSONObject responseJson = new JSONObject(apiResponse.getBody());

            // getJSONArray throws when "items" is missing or not an array, so such a reply counts
            // as an error, while an empty array counts as no match.
            JSONArray itemsJsonArray = responseJson.getJSONArray("items");

            itemsCount = itemsJsonArray.length();

            for (int cnt = 0; cnt < itemsCount; cnt++) {

                JSONObject itemJsonObject = itemsJsonArray.optJSONObject(cnt);
                String name = itemJsonObject.optString("name");

                // Substring match on the item name: keyword "Park" against names "Home" then
                // "Central Park" picks the second item. An empty keyword matches at index 0, so
                // the first item wins.
                int index = TextUtils.indexOf(name, keyword);
                if (index > -1) {
                    // Only the first match is used: the list always holds exactly one entry, and
                    // the return ends the scan.
                    List<SearchedData> dataList = new ArrayList<>();
                    final JSONObject responsePropertyJson = new JSONObject();
                    final JSONObject responseGeoJson = new JSONObject();
                    // Copies the item into the key layout SearchedData is built from: lat and lng
                    // become Lat and Lon, and Geometry gets an empty Coordinates string.
                    responsePropertyJson.put("Lat", itemJsonObject.optString("lat"));
                    responsePropertyJson.put("Lon", itemJsonObject.optString("lng"));
                    responseGeoJson.put("Coordinates", "");
                    responsePropertyJson.put("Geometry", responseGeoJson);
                    responsePropertyJson.put("Name", name);
                    responsePropertyJson.put("Gid", itemJsonObject.optString("gid"));
                    responsePropertyJson.put("Uid", itemJsonObject.optString("uid"));
                    dataList.add(new SearchedData(responsePropertyJson));

                    listener.onSearchKeepResult(dataList);
                    return;
                }
            }
            
            listener.onSearchKeepNone();

        } catch (JSONException e) {
            listener.onSearchKeepError();
        }
    }

    @Override
    public void onProgress(int progress) {
    }

    /**
     * On cancellation none of the listener methods is called.
     */
    @Override
    public void onCancelled() {

    }
}
