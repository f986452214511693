/*
 * Middle link of the share chain. It takes the short receive URL from the shortener response, or
 * keeps the long receive URL if none comes back. It then builds a transmit-type share link from
 * the current location and sends it for shortening, handing the result to ShareUrlCallback. The
 * address from ReceiveRouteCallback is kept here so the last link can read it.
 */
package jp.co.weltalin.android.apps.navi.ui.routeSelect;

import jp.co.weltalin.android.apps.navi.connection.specific.APIShortUrl;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import app.navi.NaviStateHub;

import org.json.JSONException;
import org.json.JSONObject;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;

class TransmitRouteCallback implements JsonCallback {
    final String receiveUrl;
    final ReceiveRouteCallback receiveCallback;
    final String address;

    TransmitRouteCallback(ReceiveRouteCallback call, String receiveUrl, String address) {
        this.receiveCallback = call;
        this.receiveUrl = receiveUrl;
        this.address = address;
    }

    @Override
    public void onCallbackAjax(JSONObject json, Exception e, AjaxConfig config) {
        // Fallback used when the response is null or lacks the expected fields.
        String shortUrl = receiveUrl;
        try {
            // Reads ResultSet.Result.ShortUrl; a null json raises NullPointerException, which is
            // caught like a JSON error.
            shortUrl = json.getJSONObject("ResultSet").getJSONObject("Result").getString("ShortUrl");
        } catch (JSONException | NullPointerException exp) {
            DebugLog.logException(exp);
        }

        AjaxConfig conf = APIShortUrl.API.createDefaultSetting();
        LatLng location = NaviStateHub.getInstance().getNaviMap();
        // Same base address as the receive link but with UrlType.Transmit, and the location is
        // read again at this point.
        String url = RouteSelectFragment.buildShareUrl(this.receiveCallback.fragment, "https://share.example/promo/route_share.html?", RouteSelectFragment.UrlType.Transmit, location);
        conf.addQueryParam("url", url);
        conf.addQueryParam("output", "json");
        // Arguments follow the constructor's order: this callback, the long transmit URL, then the
        // short receive URL.
        AjaxRequests.execJson(this.receiveCallback.fragment.getActivity(), conf, new ShareUrlCallback(this, url, shortUrl));
    }

    @Override
    public void onCancelledAjax(AjaxConfig config) {
        // A cancelled request ends the chain with no dialog shown.
        RouteSelectFragment.setWaitFlag(this.receiveCallback.fragment, false);
    }
}
