/*
 * Handles the URL-scheme intent that opens the settings screen. It stops any running guidance,
 * clears the route state, resets the drive mode to normal, and closes overlays and the drawer. It
 * then logs the open and shows the config fragment.
 */
package app.nav.intent;

import android.content.Intent;

import app.navi.history.NaviController;
import beacon2.LogHelper;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.domain.model.DriveMode;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;

class ConfigIntentHandler extends UrlSchemeHandler {
    public ConfigIntentHandler(Intent intent) {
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
        switch (this.getPath()) {
            case "":
                break;
            case "/":
            default:
                break;
        }

        // Logged under urlscheme/open/conf, with the caller's client parameter added as a "client"
        // pair.
        LogHelper.logTopEventParams(
                activity.getApplicationContext(),
                "urlscheme",
                "open",
                "conf",
                "client", this.getClientParam());
        activity.showFragment(UIFragmentManager.UIFragmentType.CONFIG);
    }
}
