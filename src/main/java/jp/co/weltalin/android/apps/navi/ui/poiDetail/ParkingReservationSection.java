/*
 * Shows the parking reservation area only when the detail's supplements carry a non-empty
 * "parkingReservationUrl" value, and hides it in every other case; release has nothing to undo.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.view.View;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;

import org.json.JSONObject;

public class ParkingReservationSection implements DetailSection {

    private boolean hasParkingReservationUrl(JSONObject profile) {
        String value = PoiSupplementReader.INSTANCE.getSupplementValue(profile, "parkingReservationUrl");
        // A null result and an empty string both give false.
        return value != null && !value.isEmpty();
    }

    @Override
    public View bindView(JSONObject data, SearchedData poiData, View view, MainActivity activity) {
        view.findViewById(R.id.parkingreservation_section).setVisibility(
                hasParkingReservationUrl(data) ? View.VISIBLE : View.GONE
        );
        return view;
    }

    @Override
    public void release() {
        // nothing to do.
    }
}
