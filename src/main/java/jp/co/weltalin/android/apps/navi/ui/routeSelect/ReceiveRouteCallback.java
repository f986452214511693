/*
 * First of three chained callbacks that build a route share message. It reads an address from a
 * search response, then asks the short-URL API to shorten a receive-type share link and passes the
 * result to TransmitRouteCallback along with the address. If the activity is gone or the request
 * is cancelled, it clears the fragment's wait flag and stops the chain.
 */
package jp.co.weltalin.android.apps.navi.ui.routeSelect;

import jp.co.weltalin.android.apps.navi.connection.specific.APIShortUrl;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;
import app.navi.NaviStateHub;

import org.json.JSONObject;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;

class ReceiveRouteCallback implements JsonCallback {
    final RouteSelectFragment fragment;

    ReceiveRouteCallback(RouteSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCallbackAjax(JSONObject json, Exception e, AjaxConfig config) {
        // A detached fragment has no activity to run the next request, so the chain ends here with
        // the wait flag cleared.
        if (this.fragment.getActivity() == null) {
            RouteSelectFragment.setWaitFlag(this.fragment, false);
            return;
        }
        // Stays as the label when parsing fails for any reason, including a null json or an empty
        // Feature array.
        String point = "現在地";
        try {
            SearchedData data = new SearchedData(json.getJSONArray("Feature").getJSONObject(0));
            point = data.getAddress();
        } catch (Exception exp) {
            // 取得できない場合は「現在地」のまま
        }

        AjaxConfig conf = APIShortUrl.API.createDefaultSetting();
        LatLng location = NaviStateHub.getInstance().getNaviMap();
        // The receive link is built from the current navi map location and is kept as the fallback
        // if shortening fails.
        String url = RouteSelectFragment.buildShareUrl(this.fragment, "https://share.example/promo/route_share.html?", RouteSelectFragment.UrlType.Receive, location);
        conf.addQueryParam("url", url);
        conf.addQueryParam("output", "json");
        // The long URL and the address travel on to TransmitRouteCallback with the response.
        AjaxRequests.execJson(this.fragment.getActivity(), conf, new TransmitRouteCallback(this, url, point));
    }

    @Override
    public void onCancelledAjax(AjaxConfig config) {
        RouteSelectFragment.setWaitFlag(this.fragment, false);
    }
}
