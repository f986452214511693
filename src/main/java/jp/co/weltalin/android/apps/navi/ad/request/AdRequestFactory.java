package jp.co.weltalin.android.apps.navi.ad.request;

import android.content.Context;

import beacon2.LogHelper;

/**
 * The log of a campaign push, sent as the app logs its other pushes (LogHelper's top event).
 */
public class AdRequestFactory {

    public static void sendLog(Context context, String id, String action, String time) {
        LogHelper.logTopEventParams(context, "campaignpu", "id", id, "action", action, "time", time);
    }
}
