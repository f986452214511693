/*
 * Handles incoming push messages and decides whether each one becomes a notification. Every push
 * is first logged as a receipt event. It then passes only if the settings snapshot exists and
 * allows it, PushControl accepts its topic kind, the running app version lies within the optional
 * min/max window, and its scenario differs from the one stored last. Pushes that pass are rebuilt
 * as an AlarmService intent and handed to the base receiver. Any failure is logged and the push is
 * dropped. Non-push intents are ignored.
 */
package jp.co.weltalin.android.apps.navi.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;

import java.util.Date;
import java.util.HashMap;

import beacon2.ActionLogger;
import app.domain.DomainRegistry;
import app.navi.history.NaviController;
import push.PushReceiver;
import app.settings.DisplaySettings;
import storage.Preference;
import app.log.VersionInfo;
import jp.co.weltalin.android.apps.navi.DarkModeUtil;
import jp.co.weltalin.android.apps.navi.connection.specific.APINotification;
import jp.co.weltalin.android.apps.navi.utility.BadgeUtils;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.pushpf.PushManager;

import org.json.JSONObject;

public class AlarmReceiver extends PushReceiver {
    @Override
    protected void onReceiveOther(Context context, Intent intent) {
    }

    /**
     * Builds the "push_recv" event from the scenario extra plus the push id, token and consumer
     * URI held by PushManager. Each null is sent as "". The time uses pattern "yyyy-MM-dd
     * kk:mm:ss", where kk is the 1–24 hour.
     */
    private void sendPushRecvLog(Intent intent, Context context) {
        String scenario = intent.getStringExtra("scenario");
        String uid = PushManager.getInstance().getPushId();
        String pushToken = PushManager.getInstance().getToken();
        HashMap<String, String> param = new HashMap<>();
        param.put("service", "pushpf");
        param.put("opttype", "smartphone");
        param.put("prod_id", PushManager.getInstance().getConfig().consumerUri);
        if (scenario == null) {
            scenario = "";
        }
        param.put("scenario", scenario);
        if (uid == null) {
            uid = "";
        }
        param.put("uid_type", uid);
        param.put("did_type", "telvevel");
        if (pushToken == null) {
            pushToken = "";
        }
        param.put("curi", pushToken);
        param.put("mt", DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString());
        new ActionLogger(context, "", "YOUR_SPACE_ID").sendEvent("push_recv", param);
    }

    @Override
    protected void onReceivePush(Context context, Intent intent) {
        // Logged before any filtering, so pushes that are later dropped are still counted as
        // received.
        sendPushRecvLog(intent, context);
        try {
            NaviController controller = new NaviController(context);
            DisplaySettings settings = controller.buildSettingsSnapshot();
            if (settings != null) {
                if (!settings.isTiltAndRotateDisabled()) {
                    Bundle bundle = intent.getExtras();
                    String title = bundle.getString("title");
                    String desc = bundle.getString("message");
                    // A missing or malformed customData, or a missing topic_kind, throws here, and
                    // the catch at the end drops the push.
                    JSONObject customData = new JSONObject(bundle.getString("customData"));
                    String topicKind = customData.getString("topic_kind");
                    if (PushControl.isNotifiable(topicKind, settings.getTiltEnabled(), settings.getRotateEnabled())) {
                        String entryid = customData.optString("entryid");
                        String scheme = customData.optString("scheme");
                        String remind = customData.optString("silent_detail");
                        String scenario = bundle.getString("_scenario_id", "");
                        // -1 means that bound is absent. Example: at version value 520 with min
                        // 500 and max 600 the push passes, but with max 510 it is dropped.
                        int androidMax = customData.optInt("android_max", -1);
                        int androidMin = customData.optInt("android_min", -1);
                        int ver = APINotification.convertVersionName2Int(VersionInfo.INSTANCE.getVersionName(context));
                        if (androidMax == -1 || androidMax >= ver) {
                            if (androidMin == -1 || ver >= androidMin) {
                                // Skip a scenario that has already been delivered.
                                Preference<String> remindScenario = DomainRegistry.getInstance().getServiceLocator().getSearchService().remindScenario();
                                // The scenario is stored before dispatch, so a repeat of the same
                                // id is skipped. A push without _scenario_id uses "", and it is
                                // dropped whenever the stored value is also "".
                                if (!scenario.equals(remindScenario.get())) {
                                    remindScenario.set(scenario);
                                    // Only the listed extras and the original action are
                                    // forwarded, so AlarmService sees "desc" rather than the
                                    // "message" key of the incoming push.
                                    Intent intent2 = new Intent(context, AlarmService.class);
                                    intent2.putExtra("title", title);
                                    intent2.putExtra("desc", desc);
                                    intent2.putExtra("entryid", entryid);
                                    intent2.putExtra("scheme", scheme);
                                    intent2.putExtra("remind", remind);
                                    intent2.putExtra("scenario", scenario);
                                    intent2.putExtra("topic_kind", topicKind);
                                    intent2.setAction(intent.getAction());
                                    super.onReceivePush(context, intent2);
                                    // The badge is set to 1 only when isDarkMode() is false.
                                    if (!DarkModeUtil.helper.isDarkMode()) {
                                        BadgeUtils.updateBadge(context, 1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }
}
