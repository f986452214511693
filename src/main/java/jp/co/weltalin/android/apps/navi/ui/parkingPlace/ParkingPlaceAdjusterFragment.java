/*
 * Lets the user pan the map to pick a corrected parking spot and confirm it. The "here" button
 * logs a click and calls updateParkingInfo, which takes the map's center point and sends a reverse
 * geocode request on a secondary stream. On success it records that point as the end point through
 * the promo coordinator, moves the goal marker and pops this screen; on failure it only shows a
 * toast. The present-location button just recenters the map. onCreateView sets up page and beacon
 * logging, then wires both buttons and the app bar's back arrow.
 */
package jp.co.weltalin.android.apps.navi.ui.parkingPlace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import app.domain.DomainRegistry;
import app.navi.history.NaviController;
import app.notification.PromoCoordinator;

import analytics.PageViewLogger;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.RxSources;
import jp.co.weltalin.android.apps.navi.connection.specific.APIReverseGeocoder;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;

import org.json.JSONObject;

public class ParkingPlaceAdjusterFragment extends AbstractUIFragment implements View.OnClickListener {
    /**
     * Built in onCreateView only when the activity supplies beacon params, and null otherwise.
     */
    private ActionLogger mBeaconer = null;

    private void updateParkingInfo() {
        MainActivity mainActivity = this.getMainActivity();

        if (mainActivity == null) {
            return;
        }
        // The center is read once, before the request starts, so panning the map while the geocode
        // is in flight does not change the point that gets saved.
        LatLng parkingLatLng = MapFacade.getCenterLatLng();
        DomainRegistry.getInstance().getServiceB().reverseGeocode(
                AppInfo.API.getUrl(APIReverseGeocoder.getReverseGeocoderKey())
                , Double.toString(parkingLatLng.latitude), Double.toString(parkingLatLng.longitude))
                .subscribeOn(RxSources.getSecondaryStream()).observeOn(RxSources.getTertiaryStream())
                .subscribe(obj -> {
                    // The geocode result obj is never read; a successful response only triggers
                    // saving parkingLatLng.
                    PromoCoordinator promoCoordinator = (PromoCoordinator) DomainRegistry.getInstance().getServiceD();
                    NaviController naviController = NaviController.instance;
                    promoCoordinator.recordEndPoint(parkingLatLng, naviController);
                    MapFacade.updateGoalLatLng(parkingLatLng);
                    // Pops this fragment once the spot is saved.
                    onBackPressed();
                }, err -> {
                    // On any error nothing is saved and the screen stays open.
                    Toast.makeText(mainActivity.getApplicationContext(),
                            R.string.parkingplace_locationfetch_error_message, Toast.LENGTH_SHORT).show();
                });


    }

    @Override
    public void onBackPressed() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.popFragment();
        }
    }

    @Override
    public void onClick(View v) {

        MainActivity mainActivity = this.getMainActivity();

        if (mainActivity == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.parkingplace_setting_here_button:
                // The click is logged before the request starts, so it is counted even when the
                // geocode later fails.
                mainActivity.getBeaconer().sendClickWithLabel("", "pkconfig", "", "0");
                updateParkingInfo();
                break;

            case R.id.parkingplace_setting_present_location_button:
                MapFacade.showPresentLocation();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSate) {
        MainActivity mainActivity = getMainActivity();
        PageViewLogger.logPageView(mainActivity, "");

        // Beacon logging is optional: without params no view event is sent. The new logger also
        // replaces the activity's logger, which onClick later reaches through getBeaconer.
        JSONObject dicLog = mainActivity.getBeaconParams();
        if (dicLog != null) {
            mBeaconer = LogHelper.newLogger(mainActivity, "", dicLog);
            mainActivity.setBeaconer(mBeaconer);

            mBeaconer.sendViewWithData("", LogHelper.createLinkHolder("", dicLog),
                    LogHelper.buildPageParams("", mainActivity.getBeaconPageInfo()));
        }

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_parkingplace_setting, container, false);

        View currentGeoOutButton = view.findViewById(R.id.parkingplace_setting_present_location_button);
        ImageButton hereButton = view.findViewById(R.id.parkingplace_setting_here_button);

        currentGeoOutButton.setOnClickListener(this);
        hereButton.setOnClickListener(this);

        SimpleAppBar appbar = view.findViewById(R.id.appbar);

        appbar.setBackClickListener(v -> onBackPressed());

        return view;
    }
}
