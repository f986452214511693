/*
 * Sends analytics logs through the CustomLogSender each instance creates. The three click helpers
 * all funnel into sendClickDetail, while events, page-ins and views go straight to the sender.
 * sendView carries the logMap that LogHelper.newLoggerWithPageData attaches, and sendViewWithData
 * carries the list in a LogData from LogHelper.createLinkHolder.
 */
package beacon2;

import android.content.Context;

import java.util.HashMap;

import jp.co.weltalin.android.customlog.CustomLogMap;
import jp.co.weltalin.android.customlog.CustomLogSender;

public class ActionLogger {
    CustomLogSender sender;
    /**
     * Sent with every sendView call; only LogHelper.newLoggerWithPageData assigns it, so other
     * loggers pass null here.
     */
    CustomLogMap logMap;

    public ActionLogger(Context context, String service, String service_type) {
        sender = new CustomLogSender(context);
    }

    public static void startLogging(Context context) {
        CustomLogSender.logStart(context);
    }

    public void sendClick(String pageNo, String clickLoc, String area_name) {
        sendClickDetail(pageNo, clickLoc, area_name, null, null);
    }

    /**
     * The index becomes the click label as decimal text, so 3 is sent as "3".
     */
    public void sendClickWithIndex(String pageNo, String clickLoc, String area_name, int index) {
        sendClickDetail(pageNo, clickLoc, area_name, String.valueOf(index), null);
    }

    public void sendClickWithLabel(String pageNo, String clickLoc, String area_name, String label) {
        sendClickDetail(pageNo, clickLoc, area_name, label, null);
    }

    public void sendClickDetail(String pageNo,
                                String clickLoc,
                                String area_name,
                                String label,
                                HashMap<String, String> params
    ) {
        if (sender == null) return;
        sender.logClick(pageNo, clickLoc, area_name, label, params);
    }


    public void sendEvent(String url, HashMap<String, String> params) {
        if (sender == null) return;
        sender.logEvent(url, params);
    }

    public void sendPageIn() {
        if (sender == null) return;
        sender.logPageIn();
    }

    public void sendView(String urlMap) {
        if (sender == null) return;
        sender.logView(urlMap, logMap);
    }

    /**
     * holder must not be null; its logList is null when LogHelper.createLinkHolder found no
     * linkData.
     */
    public void sendViewWithData(String urlMap, LogData holder, HashMap<String, String> map) {
        if (sender == null) return;
        sender.logView(urlMap, holder.logList, map);
    }
}
