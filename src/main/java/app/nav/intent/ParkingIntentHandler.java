/*
 * Handles the parking URL-scheme intent. It stops guidance, clears the route, resets the drive
 * mode, closes overlays and the drawer, opens the parking-location screen and logs scheme usage.
 */
package app.nav.intent;

import android.content.Intent;

import app.navi.history.NaviController;
import beacon2.LogHelper;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.domain.model.DriveMode;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;

public class ParkingIntentHandler extends UrlSchemeHandler {
    public ParkingIntentHandler(Intent intent) {
        super(intent);
    }

    @Override
    public void handle(MainActivity activity) {
        if (activity.isNaviRunning()) {
            activity.stopNavi();
        }
        activity.clearRouteState();
        NaviController.instance.setDriveMode(DriveMode.NORMAL);
        activity.dismissOverlays();
        activity.closeDrawer();
        activity.showFragment(UIFragmentManager.UIFragmentType.PARKING_LOCATION);
        LogHelper.logTopEventParams(
                activity,
                "usage",
                "scheme",
                "yes");
        // Only opens that came from a notification log this event. The id picks the label: "6"
        // gives pkauto, "5" gives pkpromo, and any other or missing id gives an empty string.
        if ("notification".equals(this.getQueryParameter("from"))) {
            LogHelper.logTopEventParams(
                    activity,
                    "localpu",
                    "id",
                    String.valueOf(6).equals(this.getQueryParameter("id")) ? "pkauto" : String.valueOf(5).equals(this.getQueryParameter("id")) ? "pkpromo" : "",
                    "action",
                    "recieve");
        }
    }
}
