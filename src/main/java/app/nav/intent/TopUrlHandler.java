/*
 * Handles the map-opening host. It logs an event with the client parameter, stops any running
 * navigation, clears the route and resets to normal drive mode. With lat and lon it centres the
 * map there at zoom z and shows the map-reading screen. Otherwise it centres on the position held
 * by the navigation state hub and shows the driving screen.
 */
package app.nav.intent;

import android.content.Intent;
import android.os.Handler;

import beacon2.LogHelper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.domain.model.DriveMode;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import app.navi.history.NaviController;
import app.navi.NaviStateHub;

/**
 * 地図を開くスキーム(`yjcarnavi://top`)のハンドラ
 */
class TopUrlHandler extends UrlSchemeHandler {
    public TopUrlHandler(Intent intent) {
        super(intent);
    }

    @Override
    public void handle(final MainActivity activity) {
        LogHelper.logTopEventParams(
                activity.getApplicationContext(),
                "urlscheme",
                "open", "top",
                "client", getClientParam()
        );

        // ナビ中の場合はナビ終了
        if(activity.isNaviRunning()) {
            activity.stopNavi();
        }

        activity.clearRouteState();
        NaviController.instance.setDriveMode(DriveMode.NORMAL);
        // Zoom stays 0 when z is absent or is not an integer.
        int zoom = 0;
        if(getQueryParameterNames().contains("z")) {
            try {
                zoom = Integer.parseInt(getQueryParameter("z"));
            } catch (Exception ignored) {
            }
        }
        // 渡された座標に地図中心を移動
        if(getQueryParameterNames().contains("lat")
                && getQueryParameterNames().contains("lon")) {
            double latitude;
            double longitude;
            try {
                latitude = Double.parseDouble(getQueryParameter("lat"));
                longitude = Double.parseDouble(getQueryParameter("lon"));
            } catch (Exception e) {
                LatLng presentLatLng = MapFacade.getPresentLatLng();
                latitude = presentLatLng.latitude;
                longitude = presentLatLng.longitude;
            }
            LatLng latLng = new LatLng(latitude, longitude);
            MapFacade.showLocationZoomAlt(latLng, zoom);
            // A zero delay still defers the drawer close and screen switch to a later turn of the
            // main message loop, after handle has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.closeDrawer();
                    activity.showFragment(UIFragmentManager.UIFragmentType.NORMAL_READ_MAP);
                }
            }, 0);
        } else {
            LatLng latLng = NaviStateHub.getInstance().getNaviMap();
            // With no stored map position, the method returns after route state was already
            // cleared, and the screen is not changed.
            if (null == latLng) {
                return;
            }
            MapFacade.showLocationZoomAlt(latLng, zoom);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.closeDrawer();
                    activity.showFragment(UIFragmentManager.UIFragmentType.NORMAL_DRIVE);
                }
            }, 0);
        }
    }
}
