/*
 * Builds each kind of Approach log object (custom, destination and source, with or without
 * history) and hands its normalize() map to the inherited sendEventBeacon. The intent- and
 * URI-based methods first parse a JSON object and return without sending when it is null. They
 * read dlid with optString, which gives an empty string for a missing key. sendApproachDestLogInfo
 * picks the history or normal destination variant using IntentUtil.hasHistory.
 */
package jp.co.weltalin.approach;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.approach.data.ApproachCustomLogInfo;
import jp.co.weltalin.approach.data.ApproachDestLogHistoryInfo;
import jp.co.weltalin.approach.data.ApproachDestLogNormalInfo;
import jp.co.weltalin.approach.data.ApproachSrcLogHistoryInfo;
import jp.co.weltalin.approach.data.ApproachSrcLogNormalInfo;
import jp.co.weltalin.approach.util.IntentUtil;
import jp.co.weltalin.approach.util.URLUtil;

import org.json.JSONObject;

public class ApproachSmartSensorSender extends ApproachSmartSensor {

    // デバッグタグ
    private static final String TAG = "ApproachSmartSensorSender";

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public ApproachSmartSensorSender(Context context) {
        // All reflective SDK lookup happens in the superclass constructor, so the object can send
        // as soon as it is built.
        super(context);
    }

    /**
     * ApproachCustomLogInfo情報をSmartSensorに送る
     *
     * @param customLog Approachにシンタックスシュガーで渡すオプション値
     */
    public void sendApproachCustomLogInfo(HashMap<String, String> customLog, Context context) {
        // The package name of the given context, not of the one passed to the constructor, becomes
        // the app name in the log.
        String appName = context.getPackageName();
        ApproachCustomLogInfo approachCustomLogInfo = new ApproachCustomLogInfo(customLog, appName);
        sendEventBeacon(approachCustomLogInfo.normalize());
    }

    /**
     * ApproachDestLogHistoryInfo情報をSmartSensorに送る
     *
     * @param intent 遷移後の画面のIntent
     */
    public void sendApproachDestLogHistoryInfo(Intent intent) {
        JSONObject destDeepLinkUriJSONObject = IntentUtil.intentToJSONObject(intent);

        if (destDeepLinkUriJSONObject == null) {
            return;
        }

        // The history variant carries only the destination dlid.
        String destDlid = destDeepLinkUriJSONObject.optString("dlid");

        ApproachDestLogHistoryInfo approachDestLogHistoryInfo = new ApproachDestLogHistoryInfo(destDlid);
        sendEventBeacon(approachDestLogHistoryInfo.normalize());
    }

    /**
     * ApproachDestLogInfo情報をSmartSensorに送る
     *
     * @param intent 遷移後の画面のIntent
     */
    public void sendApproachDestLogInfo(Intent intent, ApproachInstallDeeplinkIdManager manager) {
        // A null intent sends nothing, so neither variant is reached from here with a null intent.
        if (intent == null) {
            return;
        }
        // History-marked intents get the history variant; all others get the normal one, which
        // also needs the manager.
        if (IntentUtil.hasHistory(intent)) {
            sendApproachDestLogHistoryInfo(intent);
        } else {
            sendApproachDestLogNormalInfo(intent, manager);
        }
    }

    /**
     * ApproachDestLogNormalInfo情報をSmartSensorに送る
     *
     * @param intent 遷移後の画面のIntent
     */
    public void sendApproachDestLogNormalInfo(Intent intent, ApproachInstallDeeplinkIdManager manager) {

        // Intentにもたせた情報から取得
        JSONObject destDeepLinkUriJSONObject = IntentUtil.intentToJSONObject(intent);

        if (destDeepLinkUriJSONObject == null) {
            return;
        }

        String destDlid = destDeepLinkUriJSONObject.optString("dlid");
        // The login flag is read from the intent itself, not from the parsed JSON.
        boolean destLogin = IntentUtil.getLogin(intent);
        // is_deferred is kept as a string exactly as found, empty if absent.
        String destDeferred = destDeepLinkUriJSONObject.optString("is_deferred");

        // SharedPreferencesにもたせた情報から取得
        String dlidi = manager.readSharedPreferencesDlidi();
        // These four values are read through the manager and passed unchanged, together with the
        // destination values.
        String tsi = manager.readSharedPreferencesTsi();
        String dlido = manager.readSharedPreferencesDlido();
        String tso = manager.readSharedPreferencesTso();

        ApproachDestLogNormalInfo approachDestLogNormalInfo = new ApproachDestLogNormalInfo(
                destDlid, destLogin, destDeferred, dlidi, tsi, dlido, tso);
        sendEventBeacon(approachDestLogNormalInfo.normalize());
    }

    /**
     * ApproachSrcLogHistoryInfo情報をSmartSensorに送る
     *
     * @param intent  遷移後の画面のIntent
     * @param context コンテキスト
     * @param history ApproachHistoryオブジェクト
     */
    public void sendApproachSrcLogHistoryInfo(Intent intent, Context context, ApproachHistory history) {
        JSONObject destDeepLinkUriJSONObject = IntentUtil.intentToJSONObject(intent);

        if (destDeepLinkUriJSONObject == null) {
            return;
        }

        String destDlid = destDeepLinkUriJSONObject.optString("dlid");
        // The referer comes from the context, while the source app name and dlid come from the
        // history object.
        String compName = IntentUtil.getReferer(context);
        String srcAppName = history.getIdentifier();
        String srcDlid = history.getDlid();

        ApproachSrcLogHistoryInfo approachSrcLogHistoryInfo = new ApproachSrcLogHistoryInfo(
                destDlid, compName, srcDlid, srcAppName);
        sendEventBeacon(approachSrcLogHistoryInfo.normalize());
    }

    /**
     * ApproachSrcLogNormalInfo情報をSmartSensorに送る
     *
     * @param context        コンテキスト
     * @param index          コンテンツのインデックス値
     * @param approachParam  ApproachParamオブジェクト
     * @param searchKeyword  検索キーワード
     * @param searchContext  検索コンテキスト
     * @param successStatus  is_approachが付与されたかの情報
     * @param actionStatus   誘導できたかどうかの情報
     * @param uri            wevViewのUri情報
     */
    public void sendApproachSrcLogNormalInfo(Context context, Integer index, ApproachParam approachParam, String searchKeyword,
                                             String searchContext, String successStatus, String actionStatus, Uri uri) {
        JSONObject destDeepLinkUriJSONObject = URLUtil.uriToJSONObject(uri);

        if (destDeepLinkUriJSONObject == null) {
            return;
        }

        String destDlid = destDeepLinkUriJSONObject.optString("dlid");
        String compName = IntentUtil.getReferer(context);
        // True only when keyword and context are both non-null and non-empty; for example, a
        // keyword with an empty context gives false.
        boolean searchKwStatus = (searchKeyword != null && !searchKeyword.isEmpty() && searchContext != null && !searchContext.isEmpty());
        // A null param gives an empty campaign code.
        String approachCampaignCode = (approachParam == null) ? "" : approachParam.getCampaignCode();
        // index must be non-null; for example, 3 becomes the area ID "3".
        String areaId = index.toString();
        // Falls back to an empty map when there is no param or no custom log, so the info object
        // never receives a null map.
        Map<String, String> customLog = (approachParam == null || approachParam.getCustomLog() == null) ? new HashMap<String, String>() : approachParam.getCustomLog();

        ApproachSrcLogNormalInfo approachSrcLogNormalInfo = new ApproachSrcLogNormalInfo(
                destDlid, compName, successStatus, actionStatus, searchKwStatus,
                approachCampaignCode, areaId, customLog);
        // Unlike the other source variant, this one starts from a URI, as used for web-view
        // navigation, rather than an intent.
        sendEventBeacon(approachSrcLogNormalInfo.normalize());
    }
}
