/*
 * For each queued intent, turns the registered domicile record and the current display settings
 * into a push topic sync. handleUpdate reads a settings snapshot and may first switch on some
 * defaults. It then does one of three things: syncs with the stored guide text, reverse-geocodes
 * that text, saves it and then syncs, or syncs with an empty footer and code "00".
 * showNotification packs the footer text, code and tilt/rotate flags into a SetOptimizer and
 * passes it to PushControl.syncPushTopics, using pickup as the force flag.
 */
package jp.co.weltalin.android.apps.navi.notification;

import android.app.IntentService;
import android.content.Intent;

import jp.co.weltalin.android.apps.navi.connection.specific.APIReverseGeocoder;
import jp.co.weltalin.android.apps.navi.model.GuideLocationModel;

import app.navi.history.NaviController;
import app.settings.DisplaySettings;
import navi.model.SetOptimizer;
import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;
import androidx.legacy.content.WakefulBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes push topics from the saved route. Every path, including both async callbacks, must end
 * in WakefulBroadcastReceiver.completeWakefulIntent(intent).
 */
public class UpdateService extends IntentService {
    public UpdateService() {
        super("UpdateService");
    }

    /**
     * Copies isBackgroundVoiceEnabled into auto reroute and show compass. Traffic jam is enabled
     * only when both setters return true. Because && short-circuits, setShowCompass is not called
     * when setAutoReroute returns false.
     */
    static void enableNotificationDefaults(NaviController naviController) {
        boolean isNight = naviController.isBackgroundVoiceEnabled();
        if (naviController.setAutoReroute(isNight) && naviController.setShowCompass(isNight)) {
            naviController.setTrafficJam(true);
        }
    }

    /**
     * pickup becomes syncPushTopics' force flag. With true, the server is queried even when
     * needsPushUpdate reports no change.
     */
    private void showNotification(String footerText, String code, boolean pickup) {
        DisplaySettings ds = new NaviController(getApplicationContext()).buildSettingsSnapshot();
        if (ds == null) {
            return;
        }
        PushControl.syncPushTopics(getApplicationContext(), SetOptimizer.create(footerText, code, ds.getTiltEnabled(), ds.getRotateEnabled()), pickup);
    }

    public boolean isNotificationEnabled() {
        return new NaviController(getApplicationContext()).isDomicileRegistered();
    }

    public void handleUpdate(boolean pickup, Intent intent) {
        final UpdateService updateService = this;
        NaviController controller = new NaviController(getApplicationContext());
        DisplaySettings ds = controller.buildSettingsSnapshot();
        if (ds == null) {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
            return;
        }
        // Defaults are applied only when speedometer and traffic jam are both off.
        if (!controller.isSpeedometer() && !controller.isTrafficJam()) {
            enableNotificationDefaults(controller);
        }

        // ds was taken before enableNotificationDefaults ran, so changes made just above are not
        // seen here. With tilt and rotate both off, nothing is synced in this run.
        if (!ds.getTiltEnabled() && !ds.getRotateEnabled()) {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
            return;
        }
        GuideLocationModel record = controller.getDomicile();
        // A missing or unregistered domicile falls through to the empty-text, "00" sync at the
        // end.
        if (record != null && isNotificationEnabled()) {
            final String footerText = record.formatGuideText(5);
            String guideText = record.getGuideText();
            // getGuideText() must be non-null here. An empty value triggers the lookup.
            if (guideText.isEmpty()) {
                // No stored code yet: resolve it by reverse geocoding the guide position
                AjaxConfig config = APIReverseGeocoder.API.createDefaultSetting();
                config.addQueryParam("lat", Double.toString(record.getGuideLat()));
                config.addQueryParam("lon", Double.toString(record.getGuideLng()));
                config.addQueryParam("output", "json");
                // The callback runs after handleUpdate has returned, so each of its branches has
                // to complete the wakeful intent itself.
                AjaxRequests.execJson(getApplicationContext(), config, new JsonCallback() {
                    @Override
                    public void onCallbackAjax(JSONObject json, Exception error, AjaxConfig config) {
                        // A null json means the request failed. The intent is released without any
                        // sync.
                        if (json == null) {
                            WakefulBroadcastReceiver.completeWakefulIntent(intent);
                            return;
                        }
                        String codeString;
                        try {
                            // Walks Feature[0].Property.AddressElement[0].Code. A missing level at
                            // any point throws JSONException, which leads to a sync with code "00"
                            // and nothing saved.
                            codeString = json.getJSONArray("Feature")
                                    .getJSONObject(0)
                                    .getJSONObject("Property")
                                    .getJSONArray("AddressElement")
                                    .getJSONObject(0)
                                    .getString("Code");
                        } catch (JSONException ignored) {
                            updateService.showNotification(footerText, "00", pickup);
                            WakefulBroadcastReceiver.completeWakefulIntent(intent);
                            return;
                        }
                        // The record is re-read from the controller and only its guide text is
                        // replaced. Saving it means later runs take the direct path and skip the
                        // lookup.
                        GuideLocationModel recordCopy = controller.getDomicile();
                        recordCopy.setGuideText(codeString);
                        controller.saveDomicile(recordCopy);
                        updateService.showNotification(footerText, codeString, pickup);
                        WakefulBroadcastReceiver.completeWakefulIntent(intent);
                    }

                    @Override
                    public void onCancelledAjax(AjaxConfig config) {
                        WakefulBroadcastReceiver.completeWakefulIntent(intent);
                    }
                });
                // Returning here keeps the intent held until the request's callback finishes.
                return;
            }
            showNotification(footerText, record.getGuideText(), pickup);
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
            return;
        }
        showNotification("", "00", pickup);
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Always passes pickup false, so a sync reaches the server only when needsPushUpdate
        // reports a change.
        handleUpdate(false, intent);
    }
}
