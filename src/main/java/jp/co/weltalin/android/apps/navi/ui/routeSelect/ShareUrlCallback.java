/*
 * Last link of the share chain. It takes the short transmit URL from the shortener response,
 * builds the share text, stores and shows a new ShareRouteDialogFragment wired to
 * ShareDialogListener, and then clears the fragment's wait flag. A detached activity or a
 * cancelled request only clears the flag.
 */
package jp.co.weltalin.android.apps.navi.ui.routeSelect;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.ui.dialog.ShareRouteDialogFragment;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import ajax.AjaxConfig;
import ajax.JsonCallback;

class ShareUrlCallback implements JsonCallback {
    final TransmitRouteCallback transmitCallback;
    /**
     * Short receive URL from TransmitRouteCallback, or the long receive URL if shortening failed
     * there.
     */
    final String shortUrl;
    /**
     * Long transmit URL, used when this response carries no short URL.
     */
    final String transmitUrl;

    /**
     * The constructor takes transmitUrl before shortUrl, the reverse of the field order.
     */
    ShareUrlCallback(TransmitRouteCallback call, String transmitUrl, String shortUrl) {
        this.transmitCallback = call;
        this.transmitUrl = transmitUrl;
        this.shortUrl = shortUrl;
    }

    @Override
    public void onCallbackAjax(JSONObject json, Exception e, AjaxConfig config) {
        // Falls back to the long transmit URL when json is null or lacks ShortUrl.
        String shareUrlResponse = this.transmitUrl;
        try {
            // The NullPointerException catch covers a null json, for example when the request
            // failed; the exception argument e is not read.
            shareUrlResponse = json.getJSONObject("ResultSet").getJSONObject("Result").getString("ShortUrl");
        } catch (JSONException | NullPointerException exp) {
            DebugLog.logException(exp);
        }
        MainActivity activity = this.transmitCallback.receiveCallback.fragment.getMainActivity();
        // With no MainActivity there is no route timestamp and nowhere to show the dialog, so only
        // the flag is cleared.
        if (activity == null) {
            RouteSelectFragment.setWaitFlag(this.transmitCallback.receiveCallback.fragment, false);
            return;
        }

        long routeTimestamp = activity.getRouteTimestamp();
        // The message combines the route timestamp, the short receive URL from
        // TransmitRouteCallback, the short transmit URL from this response and the address from
        // ReceiveRouteCallback.
        String message = RouteSelectFragment.runMakeText(this.transmitCallback.receiveCallback.fragment, routeTimestamp, this.shortUrl, shareUrlResponse, this.transmitCallback.address);
        // The dialog is stored on the fragment before it is configured, so ShareDialogListener can
        // later find it there and clear it.
        RouteSelectFragment.setShareRouteDialogFragment(this.transmitCallback.receiveCallback.fragment, new ShareRouteDialogFragment());
        RouteSelectFragment.getShareRouteDialogFragment(this.transmitCallback.receiveCallback.fragment).setMessage(message);
        RouteSelectFragment.getShareRouteDialogFragment(this.transmitCallback.receiveCallback.fragment).setDialogListener(new ShareDialogListener(this, message));
        // Shown through the fragment's own FragmentManager under the tag "share".
        RouteSelectFragment.getShareRouteDialogFragment(this.transmitCallback.receiveCallback.fragment).show(this.transmitCallback.receiveCallback.fragment.getFragmentManager(), "share");

        // Cleared only after the dialog is shown, so the wait state covers all three requests.
        RouteSelectFragment.setWaitFlag(this.transmitCallback.receiveCallback.fragment, false);
    }

    @Override
    public void onCancelledAjax(AjaxConfig config) {
        RouteSelectFragment.setWaitFlag(this.transmitCallback.receiveCallback.fragment, false);
    }
}
