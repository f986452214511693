/*
 * Sends a page-view record for the screen value through CustomLogPvRequest, then logs the same
 * value as a screen through AnalyticsLogger; a null activity skips both.
 */
package analytics;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.customlog.CustomLogPvRequest;
import jp.co.weltalin.android.apps.navi.utility.RouteListUtils;

public class PageViewLogger {

	/**
	 * ページビューのログ送信
	 */
	public static void logPageView(MainActivity mainActivity, String cl_value) {
		if (mainActivity != null) {
			CustomLogPvRequest pvObj = new CustomLogPvRequest(mainActivity);
			// Empty or missing page parameters are sent as null instead of an empty collection.
			if (!RouteListUtils.isNullOrEmpty(mainActivity.getPageParameters())) {
				pvObj.pvRequest(cl_value, mainActivity.getPageParameters());
			} else {
				pvObj.pvRequest(cl_value, null);
			}
			AnalyticsLogger.logScreen(cl_value);
		}
	}
}
