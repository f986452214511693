/*
 * Chooses which of two parking frames the facility detail shows, either the reserved-parking frame
 * or the mechanical-parking frame, so that exactly one of them is visible after bindView.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.text.TextUtils;
import android.view.View;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;

import org.json.JSONObject;

class ReservedParkingSection implements DetailSection {

    private void showReservedLayout(View view) {
        view.findViewById(R.id.poi_detail_reserved_parking_frame).setVisibility(View.VISIBLE);
        view.findViewById(R.id.poi_detail_mechanical_parking_frame).setVisibility(View.GONE);
    }

    private void showOtherLayout(View view) {
        view.findViewById(R.id.poi_detail_reserved_parking_frame).setVisibility(View.GONE);
        view.findViewById(R.id.poi_detail_mechanical_parking_frame).setVisibility(View.VISIBLE);
    }

    @Override
    public View bindView(JSONObject data, SearchedData poiData, View view, MainActivity activity) {
        final PoiSupplementReader SUPPLEMENTS_READER = PoiSupplementReader.INSTANCE;
        String parkingReservationUrl = SUPPLEMENTS_READER.getSupplementValue(data, "parkingReservationUrl");
        boolean reservedParking = SUPPLEMENTS_READER.hasSupplement(data, "reservedParkingFlag");
        // The reserved frame needs both a non-empty reservation URL and the reservedParkingFlag
        // supplement. TextUtils.isEmpty treats a null URL as empty, so any other combination, such
        // as a flag without a URL, shows the mechanical frame.
        if (!TextUtils.isEmpty(parkingReservationUrl) && reservedParking) {
            // 予約制モジュールの表示
            showReservedLayout(view);
        } else {
            // 機械式駐車場モジュールの表示
            showOtherLayout(view);
        }

        return view;
    }

    @Override
    public void release() {
        // nothing to do.
    }
}
