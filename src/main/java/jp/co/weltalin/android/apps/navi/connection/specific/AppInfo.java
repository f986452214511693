/*
 * Holds configuration parsed from app_info responses in the single enum constant API, so every
 * caller shares one set of fields. set walks the response's Result array and sends each entry, by
 * its Category, to a handler. Depending on the category, the handler fills the URL map, the route
 * and reroute numbers, the beacon, parking or voice guidance objects, or the local push list.
 * Insurance sensor rates go straight to NaviController. On a live response, not a cache restore,
 * set may also schedule local push alarms, and it saves the raw JSON and a start time through
 * NaviController. Callers read the results through getUrl and the getters, and setAppUrlOnly
 * refreshes only the URLs.
 */
package jp.co.weltalin.android.apps.navi.connection.specific;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import app.beacon2.BeaconConfig;
import app.navi.history.NaviController;
import app.notification.LocalPushScheduler;
import ajax.AjaxConfig;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.model.SearchParams;
import jp.co.weltalin.android.apps.navi.ui.normalDrive.VoiceNaviConfigList;
import jp.co.weltalin.android.apps.navi.ui.parkingPlace.AppealCountConfig;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum AppInfo {
    API;

    // app_info api のレスポンス内にあるURLの種別とアドレスの紐付け
    private HashMap<String, String> mApiMap = new HashMap<>();

    // ルート計算条件(距離)
    private int mRouteCalcConditionDistance = 20000;

    // ルート渋滞情報ダウンロードのリクエストインターバル(秒)
    private int mRteTrafficDownloadRequestIntervalSec;

    // 自動リルートの間隔設定
    private int mOptimumAutoRerouteTime;

    // 自動リルートリクエストのデフォルトインターバル（未取得時に使用）
    private static int DEFAULT_REQUEST_CYCLE_SEC = 600;

    // ルート渋滞情報ダウンロードリクエストのデフォルトインターバル（未取得時に使用）
    private static int DEFAULT_REQUEST_INTERVAL_SEC = 300;

    // assets 内の初期設定用 appinfo.json
    private static final String APPINFO_INIT_JSON = "appinfo.json";

    // イベントビーコン設定
    private BeaconConfig mAppInfoBeacon;

    // ローカルプッシュ設定向け
    private JSONArray mLocalPush;

    // 駐車場設定
    private AppealCountConfig mAppinfoParkingPlace;

    // 音声ナビ設定
    private VoiceNaviConfigList mVoiceNaviList;

    /**
     * Builds the request setting for the app_info endpoint, whose URL the setting appinfo.url gives.
     */
    public AjaxConfig createDefaultSetting() {
        // System.getProperty returns the built-in default address when no appinfo.url property is
        // set, so the request never gets a null URL.
        return new AjaxConfig(System.getProperty("appinfo.url", "https://map.yahooapis.jp/sdk/v3/appInfo?type=carnavi&v=2&appid=YOUR_APP_ID"));
    }

    /**
     * Each Urls entry maps its Type to its Url, and a repeated Type keeps the last Url. The map is
     * never cleared, so URLs from earlier calls stay unless overwritten. A missing Type or Url key
     * throws and leaves the entries before it already stored.
     */
    public void setAppUrl(JSONObject jsonObject) throws JSONException {
        JSONArray list = jsonObject.getJSONArray("Urls");
        for (int i = 0, len = list.length(); i < len; ++i) {
            JSONObject item = list.getJSONObject(i);
            DebugLog.writeDebug("appinfotest", item.toString());
            mApiMap.put(item.getString("Type"), item.getString("Url"));
        }
        DebugLog.writeDebug("appinfotest", mApiMap.toString());
    }

    private void setAppConfig(JSONObject jsonObject) throws JSONException {
        JSONArray list = jsonObject.getJSONArray("Configs");
        for (int i = 0, len = list.length(); i < len; ++i) {
            JSONObject item = list.getJSONObject(i);
            // Unknown Types are ignored. A getInt on a missing key throws out of the loop, so the
            // later Configs in the same entry are skipped.
            switch (item.getString("Type")) {
                case "insurance":
                    int uploadInterval = item.getInt("DataUploadIntervalSec");
                    int accHz = item.getInt("FreqHighAcc");
                    int gyroHz = item.getInt("FreqHighGyr");
                    int magnetHz = item.getInt("FreqMiddleMgn");
                    // All four values must be present, and NaviController receives them together
                    // as one SearchParams.
                    SearchParams params = new SearchParams(uploadInterval, accHz, gyroHz, magnetHz);
                    NaviController.instance.setFrequencies(params);
                    break;

                case "route_search":
                    // Replaces the 20000 default only when a route_search config arrives.
                    mRouteCalcConditionDistance = item.getInt("condition_distance");
                    break;

                case "route_traffic_download":
                    // The field stays 0 until a route_traffic_download config arrives; after that,
                    // a missing RequestIntervalSec gives 300.
                    mRteTrafficDownloadRequestIntervalSec = item.optInt("RequestIntervalSec", DEFAULT_REQUEST_INTERVAL_SEC);
                    break;

                case "auto_reroute":
                    // Enable true with RequestCycleSec 120 gives 120, and Enable true without it
                    // gives 600. A missing or false Enable gives 0, which is what
                    // getOptimumAutoRerouteTime then returns.
                    if (item.optBoolean("Enable", false)) {
                        mOptimumAutoRerouteTime = item.optInt("RequestCycleSec", DEFAULT_REQUEST_CYCLE_SEC);
                    } else {
                        mOptimumAutoRerouteTime = 0;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void setBeacon(JSONObject jsonObject) {
        mAppInfoBeacon = new BeaconConfig(jsonObject);
    }

    private void setParkingPlace(JSONObject jsonObject) {
        mAppinfoParkingPlace = new AppealCountConfig(jsonObject);
    }


    private void setVoiceNavi(JSONObject jsonObject) {
        mVoiceNaviList = new VoiceNaviConfigList(jsonObject);
    }

    private void setLocalPush(JSONObject jsonObject) throws JSONException {
        // Only stores the array; set schedules alarms from it later, and only on a live response.
        mLocalPush = jsonObject.getJSONArray("Configs");
    }

    private void setLocalPushAlarm(Context context) {
        if (mLocalPush == null) {
            return;
        }

        // Each entry has its own try, so an entry with a missing key or wrong type is logged and
        // skipped while the rest are still scheduled.
        for (int i = 0, len = mLocalPush.length(); i < len; ++i) {
            try {
                JSONObject item = mLocalPush.getJSONObject(i);
                LocalPushScheduler.scheduleLocalPush(
                        context,
                        item.getString("id"),
                        item.getInt("day"),
                        item.getInt("hour"),
                        item.getString("title"),
                        item.getString("description"),
                        item.getString("notice_id"));
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * アクセスしたいURLに該当する情報を返す
     */
    public String getUrl(String category) {
        // Returns null for a category that no app_url entry has supplied yet.
        return mApiMap.get(category);
    }

    public void set(Context context, JSONObject result, boolean isCacheRecovery) {
        DebugLog.writeDebug("devlog", "AppInfo 設定 " + (isCacheRecovery ? "キャッシュ" : "APIアクセス"));

        try {
            // The try covers both the loop and the saving below, so a JSONException from any entry
            // stops the later entries and skips the saving steps too.
            JSONArray resultArray = result.getJSONArray("Result");
            for (int i = 0, len = resultArray.length(); i < len; ++i) {
                JSONObject jsonObject = resultArray.getJSONObject(i);
                switch (jsonObject.getString("Category")) {
                    case "app_config":
                        setAppConfig(jsonObject);
                        break;

                    case "app_url":
                        setAppUrl(jsonObject);
                        break;

                    case "local_push":
                        setLocalPush(jsonObject);
                        break;

                    case "event_beacon":
                        setBeacon(jsonObject);
                        break;

                    case "voicenavi_poi_v1":
                        setVoiceNavi(jsonObject);
                        break;

                    case "parking_place":
                        setParkingPlace(jsonObject);
                        break;


                    default:
                        break;
                }
            }

            // Skipped when restoring from cache, so alarms and the storage limit follow only a
            // live API response. Alarms are scheduled only when there is no stored app info.
            if (!isCacheRecovery) {
                // This check runs before setAppInfo saves the current response, so it sees only
                // what was stored before this call.
                if (NaviController.instance.getAppInfoJson() == null) {
                    setLocalPushAlarm(context);
                }
                NaviController.instance.setAppInfo(result.toString());
                // Saved in seconds since the epoch: the milliseconds are divided by 1000, so
                // 1700000000123 becomes 1700000000.
                NaviController.instance.setAppInfoNaviStartTime(System.currentTimeMillis() / 1000);
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }

    }


    /**
     * assets内のjsonファイルから指定種別のURLを取得する
     *
     * @param mainActivity
     * @param category
     */
    public String getJson2Url(MainActivity mainActivity, String category) {
        try {
            AssetManager am = mainActivity.getApplicationContext().getAssets();
            StringBuilder result = new StringBuilder();

            // Reopens and rereads the bundled appinfo.json on every call. Lines are joined without
            // separators, which JSON tolerates because newlines are only whitespace between
            // tokens.
            InputStream is = am.open(APPINFO_INIT_JSON);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            String line;
            while ((line = br.readLine()) != null) {
                result.append(line);
            }

            br.close();
            isr.close();

            JSONObject jsonObject = new JSONObject(result.toString());
            JSONArray json = jsonObject.getJSONArray("Urls");
            // Returns the Url of the first entry whose Type equals category. No match, a missing
            // asset or bad JSON all give null, and the result is never put into the URL map.
            for (int i = 0; i < json.length(); i++) {
                JSONObject object = json.getJSONObject(i);
                String type = object.getString("Type");
                if (type.equals(category)) {
                    return object.getString("Url");
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return null;
    }

    /**
     * ルート計算条件取得(距離)
     *
     * @return ルート計算条件距離
     */
    public int getRouteCalcConditionDistance() {
        return mRouteCalcConditionDistance;
    }

    /**
     * ルート渋滞情報ダウンロードのインターバル取得
     *
     * @return リクエストインターバル(秒)
     */
    public int getRteTrafficDownloadRequestIntervalSec() {
        return mRteTrafficDownloadRequestIntervalSec;
    }

    /**
     * 自動リルートのリクエストインターバル取得
     *
     * @return リクエストインターバル(秒)
     */
    public int getOptimumAutoRerouteTime() {
        return mOptimumAutoRerouteTime;
    }

    public BeaconConfig getBeacon() {
        return mAppInfoBeacon;
    }

    public AppealCountConfig getAppinfoParkingPlace() {
        return mAppinfoParkingPlace;
    }

    public VoiceNaviConfigList getVoiceNaviList() {
        return mVoiceNaviList;
    }

    /**
     * Result内のapp_urlカテゴリのみを設定する
     *
     * @param jsonObject
     */
    public void setAppUrlOnly(JSONObject jsonObject) {
        // Unlike set, this ignores every other category and never touches NaviController, the
        // alarms or the saved JSON. A JSONException stops the remaining entries.
        try {
            JSONArray resultArray = jsonObject.getJSONArray("Result");
            for (int i = 0, len = resultArray.length(); i < len; ++i) {
                JSONObject object = resultArray.getJSONObject(i);
                if ("app_url".equals(object.getString("Category"))) {
                    setAppUrl(object);
                }
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }
}
