/*
 * Wraps AnalyticsTracker. initLogging sets the app ID, service and platform, then logScreen sends
 * page views for known space IDs and logSearch sends a search event.
 */
package analytics

import android.content.Context
import analytics.tracker.AnalyticsTracker
import jp.co.weltalin.android.apps.navi.constant.enums.LoggerPageParameter

public class AnalyticsLogger {

    companion object {

        @JvmStatic public fun initLogging(context: Context) {
            AnalyticsTracker.init(context, "YOUR_ANALYTICS_APP_ID", null)
            AnalyticsTracker.setService("carnavi")
            AnalyticsTracker.setPlatform("smartphone")
        }

        @JvmStatic public fun logScreen(spaceId:String) {
            // A space ID with no matching page parameter ends the call without sending anything.
            val loggerPageParameter = LoggerPageParameter.getLoggerPageParameter(spaceId) ?: return
            // A missing screen name is sent as an empty string rather than omitted.
            val screenName = loggerPageParameter.screenName ?: ""
            val params = hashMapOf<String, Any>("screen_name" to screenName)
            AnalyticsTracker.sendPageView(params, spaceId)
        }

        @JvmStatic public fun logSearch(key:String) {
            // The same key fills both query fields, and the page is always reported as 0.
            val params: Map<String, Any> = hashMapOf(
                "result_query" to key,
                "origin_query" to key,
                "current_page" to 0,
                "ss_join_id" to ""
            )
            AnalyticsTracker.sendEvent(params)
        }
    }
}
