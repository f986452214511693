/*
 * Returns the map style URL that AppInfo holds under "mbx_style", and falls back to getJson2Url
 * with the activity when that first lookup gives null.
 */
package jp.co.weltalin.android.apps.navi.map;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;

public class MapStyleProvider {
    public static String getStyleUrl(MainActivity activity) {
        String indexUrl = AppInfo.API.getUrl("mbx_style");
        if (indexUrl == null) {
            return AppInfo.API.getJson2Url(activity, "mbx_style");
        }
        return indexUrl;
    }
}
