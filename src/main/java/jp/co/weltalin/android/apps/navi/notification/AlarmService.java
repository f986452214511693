/*
 * Turns forwarded push data into notifications, except in NAVI drive mode, where it shows nothing.
 * A push with a scheme or entry id is shown directly. A push marked "LocalNotificataion" instead
 * loads app info, fetches the remind_push_list URL, and lets RemindPushCallback choose the next
 * reminder. Reminder progress lives in NaviController settings: getCacheSize holds the time of the
 * last reminder and getZoomLevel holds its order. showNotification builds a generic notification
 * that opens the launcher activity.
 */
package jp.co.weltalin.android.apps.navi.notification;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;
import app.navi.history.NaviController;
import app.navi.history.SettingsBase;
import push.PushNotifier;
import push.PushService;
import util.AppLabels;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.domain.model.DriveMode;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.pushpf.util.PushException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmService extends PushService {
    /**
     * Builds a new NaviController on each call and checks the current drive mode.
     */
    private static boolean isNaviMode(Context context) {
        return new NaviController(context).getDriveMode() == DriveMode.NAVI;
    }

    /**
     * Carries the scenario of the push that started the request, so the reminder it shows is
     * tagged with it.
     */
    private class RemindPushCallback implements JsonCallback {
        private final String scenario;

        private RemindPushCallback(String scenario) {
            this.scenario = scenario;
        }

        @Override
        public void onCallbackAjax(JSONObject json, Exception exception, AjaxConfig config) {
            try {
                if (json == null) {
                    DebugLog.logException(exception);
                    return;
                }
                int order = -1;
                int day = json.optInt("Day", -1);
                SettingsBase settings = new NaviController(AlarmService.this.getApplicationContext());
                // Elapsed ms since the last reminder. With Day 3, more than 259,200,000 ms must
                // have passed. The long literal keeps day × 86400000 from overflowing int. A
                // missing or zero Day, or a stored time in the future, shows nothing.
                long time = new Date().getTime() - settings.getCacheSize();
                if (time > 0 && day > 0 && time > day * 86400000L) {
                    int lastOrder = settings.getZoomLevel();
                    JSONObject detail;
                    JSONArray details = json.optJSONArray("Details");
                    if (details != null) {
                        int length = details.length();
                        JSONObject found = null;
                        int foundOrder = -1;
                        // Pick the detail with the smallest order above the last one shown.
                        for (int index = 0; index < length; index++) {
                            JSONObject candidate = details.getJSONObject(index);
                            int candidateOrder = candidate.optInt("order", -1);
                            if (candidateOrder > lastOrder) {
                                // foundOrder at -1 means nothing has been found yet. Example:
                                // lastOrder 2 with orders [1, 5, 3] picks 3. If every order is at
                                // most lastOrder, detail is null and no reminder is shown.
                                if (foundOrder > candidateOrder || foundOrder <= -1) {
                                    foundOrder = candidateOrder;
                                    found = candidate;
                                }
                            }
                        }
                        order = foundOrder;
                        detail = found;
                    } else {
                        detail = null;
                    }
                    String title = null;
                    String description = null;
                    String scheme = null;
                    String notice = null;
                    if (detail != null) {
                        // optString yields "" for a missing key, so once a detail is found title
                        // and description are non-null, and the check below turns on the type
                        // alone.
                        title = detail.optString("title");
                        description = detail.optString("description");
                        String type = detail.optString("type");
                        // The "detail" field is read as a notice id or as a scheme, depending on
                        // type. Any other type leaves both null, and nothing is shown.
                        if ("notice".equals(type)) {
                            notice = detail.optString("detail");
                        } else if ("scheme".equals(type)) {
                            scheme = detail.optString("detail");
                        }
                    }
                    if (title != null && description != null) {
                        if (scheme != null && !scheme.isEmpty()) {
                            // Progress is saved only for an order above 0. The next reminder then
                            // needs both a higher order and Day days elapsed since this moment.
                            if (order > 0) {
                                settings.setZoomLevel(order);
                                settings.setCacheSize(new Date().getTime());
                            }
                            NotificationHelper.showNotificationByScheme(AlarmService.this.getApplicationContext(), title, description, scheme, this.scenario, "remindpu");
                            NotificationHelper.reportRemindCount(AlarmService.this.getApplicationContext());
                        } else if (notice != null && !notice.isEmpty()) {
                            if (order > 0) {
                                settings.setZoomLevel(order);
                                settings.setCacheSize(new Date().getTime());
                            }
                            NotificationHelper.showNotificationById(AlarmService.this.getApplicationContext(), title, description, notice, this.scenario, "remindpu");
                            NotificationHelper.reportRemindCount(AlarmService.this.getApplicationContext());
                        }
                    }
                }
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }

        @Override
        public void onCancelledAjax(AjaxConfig config) {
        }
    }

    @Override
    protected void onPushReceived(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String title = bundle.getString("title");
        String desc = bundle.getString("desc");
        String entryId = bundle.getString("entryid");
        String uri = bundle.getString("scheme");
        String remindPush = bundle.getString("remind");
        String scenario = bundle.getString("scenario");
        NaviController naviController = new NaviController(getApplicationContext());
        if (!isNaviMode(getApplicationContext())) {
            // Anything other than the exact "LocalNotificataion" marker is shown at once. A scheme
            // is preferred over an entry id, and a push with neither shows nothing.
            if (remindPush == null || !"LocalNotificataion".equals(remindPush)) {
                if (uri != null && !uri.isEmpty()) {
                    NotificationHelper.showNotificationByScheme(getApplicationContext(), title, desc, uri, scenario, "");
                } else if (entryId != null && !entryId.isEmpty()) {
                    NotificationHelper.showNotificationById(getApplicationContext(), title, desc, entryId, scenario, "");
                }
            } else {
                String response = naviController.getAppInfo();
                try {
                    // Without cached app info, read the bundled copy.
                    if (response == null || response.isEmpty()) {
                        InputStream is = getAssets().open("appinfo.json");
                        InputStreamReader isr = new InputStreamReader(is);
                        BufferedReader br = new BufferedReader(isr);
                        StringBuilder sb = new StringBuilder();
                        while (true) {
                            String read = br.readLine();
                            if (read == null) {
                                break;
                            }
                            sb.append(read);
                        }
                        br.close();
                        isr.close();
                        AppInfo.API.setAppUrl(new JSONObject(sb.toString()));
                    } else {
                        // Every "app_url" entry in Result is registered. If remind_push_list is
                        // still unknown afterwards, a built-in entry for it is registered.
                        JSONArray resultArray = new JSONObject(response).getJSONArray("Result");
                        int length = resultArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject databaseObj = resultArray.getJSONObject(i);
                            if ("app_url".equals(databaseObj.getString("Category"))) {
                                AppInfo.API.setAppUrl(databaseObj);
                                if (AppInfo.API.getUrl("remind_push_list") == null) {
                                    AppInfo.API.setAppUrl(new JSONObject("{\"Urls\":[{\"Type\":\"remind_push_list\",\"Url\":\"https://static.example/dl/carnavi/remindpush.json\"}]}"));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                // Runs even if loading app info failed above. The request uses whatever
                // remind_push_list URL AppInfo holds at that point.
                AjaxConfig jsonConfig = new AjaxConfig(AppInfo.API.getUrl("remind_push_list"));
                jsonConfig.setRandomWait(30000L);
                AjaxRequests.execJson(getApplicationContext(), jsonConfig, new RemindPushCallback(scenario));
            }
        }
    }

    /**
     * Copies every extra of the push into the activity intent and marks it with isPushOpen.
     * SINGLE_TOP with CLEAR_TOP delivers it to an existing instance of the activity instead of
     * stacking a new one. The component is the package's launch activity, or null if there is
     * none.
     */
    @Override
    public void showNotification(Intent intent) {
        PushNotifier pushHandler = new PushNotifier(getApplicationContext());
        String pushType = getPushType(intent);
        Intent activityIntent = new Intent();
        activityIntent.putExtras(intent);
        activityIntent.putExtra("isPushOpen", true);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        activityIntent.setComponent(launchIntent != null ? launchIntent.getComponent() : null);
        pushHandler.setActivityIntent(activityIntent);
        Intent intentService = new Intent();
        intentService.setComponent(intent.getComponent());
        pushHandler.setServiceIntent(intentService);
        Bundle bundle = intent.getExtras();
        Notification.Builder builder = pushHandler.createBuilder(pushType);
        builder.setContentTitle(AppLabels.getAppName(getApplicationContext())).setContentText(bundle.getString(PushService.KEY_MESSAGE)).setAutoCancel(true).setSmallIcon(2131231476);
        // Masking with 268435455 (2^28−1) keeps the id a non-negative int that changes every
        // millisecond. The same value is passed as both ids to show.
        int idc = (int) (System.currentTimeMillis() & 268435455);
        try {
            pushHandler.show(idc, idc, builder);
        } catch (PushException pe) {
            // A failed show is logged at info level and not retried.
            DebugLog.logInfoMessage(pe.getMessage());
        }
    }
}
