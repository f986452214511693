/*
 * Handles the top-screen URL-scheme intent only by sending a page view tagged intent=top; it
 * changes no navigation or screen state.
 */
package app.nav.intent;

import android.content.Intent;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

class TopIntentHandler extends UrlSchemeHandler {
    public TopIntentHandler(Intent intent) {
        super(intent);
    }

    @Override
    public void handle(MainActivity activity) {
        String pageData = "intent=top";
        ActionLogger logger = LogHelper.newLoggerWithPageData(activity.getApplicationContext(), "YOUR_SPACE_ID", pageData);
        // No view is sent when no logger is returned.
        if (logger != null) {
            DebugLog.writeDebug("navidev", pageData);
            logger.sendView("");
        }
    }
}
