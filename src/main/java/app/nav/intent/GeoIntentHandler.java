/*
 * Turns a geo: intent into a search condition. A q parameter becomes a text search; without q, the
 * leading lat,lng pair becomes a coordinate search. Before parsing, handle logs a page view and
 * clears any running guidance, route and overlays. It opens location search only when parsing
 * produced a condition.
 */
package app.nav.intent;

import android.content.Intent;
import android.net.Uri;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

class GeoIntentHandler extends UrlSchemeHandler {
    public GeoIntentHandler(Intent intent) {
        super(intent);
    }

    private boolean handleGeoUri(MainActivity activity) {
        Uri uri = Uri.parse(Uri.decode(this.getUri().toString().replaceAll("^geo:", "http://")));
        String query = uri.getQueryParameter("q");
        if (query != null) {
            // Drops a leading "日本" followed by a space, newline or full-width space, then removes
            // every remaining space, newline and full-width space.
            query = query.replaceAll("^日本[ \n　]", "").replaceAll("[ \n　]", "");
            SearchCondition cond = new SearchCondition(query);
            activity.setSearchCondition(cond);
            return true;
        } else {
            // Without q, the coordinates come from the authority; a URI with no authority yields
            // no search.
            String geoPositions = uri.getAuthority();
            if (geoPositions == null)
                return false;
            // Cuts everything from the first "(" and splits on commas; for example,
            // "35.6,139.7(Home)" gives ["35.6", "139.7"]. Fewer than two parts, or a part that is
            // not a number, returns false.
            String[] positions = geoPositions.replaceAll("\\(.*", "").split("\\,");
            if (positions.length >= 2) {
                try {
                    final double lat = Double.valueOf(positions[0]);
                    final double lng = Double.valueOf(positions[1]);
                    LatLng destLatlng = new LatLng(lat, lng);
                    SearchCondition cond = new SearchCondition(destLatlng);
                    activity.setSearchCondition(cond);
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            return false;
        }
    }

    @Override
    public void handle(MainActivity activity) {
        String pageData = "intent=geosearch";

        ActionLogger logger = LogHelper.newLoggerWithPageData(activity, "YOUR_SPACE_ID", pageData);
        if (logger != null) {
            DebugLog.writeDebug("navidev", pageData + " " + logger);
            logger.sendView("");
        }

        if (activity.isNaviRunning()) {
            activity.stopNavi();
        }
        activity.clearRouteState();
        activity.dismissOverlays();

        if (this.handleGeoUri(activity))
            activity.showFragment(UIFragmentManager.UIFragmentType.LOCATION_SEARCH);
    }
}
