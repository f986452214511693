/*
 * Sends a user event line to the navigation library. The line is the event code's string form, a
 * tab and the body; it is written to the debug log, encoded to bytes and passed to
 * YNNaviWrapper.setUserEvents. The method returns that call's result, or false when no wrapper
 * instance is available.
 */
package jp.co.weltalin.android.apps.navi.utility;

import android.content.Context;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.domain.model.ProbeUserEvent;
import app.navi.NaviStateHub;

public class ProbeEventSender {
    public static boolean sendProbeEvent(Context context, ProbeUserEvent code, String body) {
        YNNaviWrapper naviLib = YNNaviWrapper.getInstance(context, NaviStateHub.getInstance());
        if (naviLib != null) {
            return naviLib.setUserEvents(toBytes(buildProbeLog(code, body)));
        }
        return false;
    }

    private static String buildProbeLog(ProbeUserEvent code, String body) {
        DebugLog.writeDebug("probeUserEvent", code.getString() + "\t" + body);
        return code.getString() + "\t" + body;
    }

    private static byte[] toBytes(String s) {
        // getBytes() without an argument uses the platform default charset.
        return s.getBytes();
    }
}
