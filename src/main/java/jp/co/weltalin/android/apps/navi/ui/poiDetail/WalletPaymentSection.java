/*
 * Shows the online wallet payment section and its button when the detail's supplements contain a
 * non-empty "onlineYWalletPaymentUrl", then logs a view event; otherwise the view is returned
 * without changes.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.view.View;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;

import org.json.JSONObject;

import beacon2.LogHelper;

class WalletPaymentSection implements DetailSection {

    @Override
    public View bindView(JSONObject data, SearchedData poiData, View view, MainActivity activity) {

        JSONObject supplements = data.optJSONObject("supplements");
        if(supplements != null) {
            // optString yields an empty string for a missing key, which the check below handles by
            // returning early.
            String onlineWalletPaymentUrl = supplements.optString("onlineYWalletPaymentUrl");

            if (onlineWalletPaymentUrl == null || onlineWalletPaymentUrl.isEmpty()) {
                return view;
            }

            // 表示させる
            view.findViewById(R.id.ywallet_payment_section).setVisibility(View.VISIBLE);
            view.findViewById(R.id.online_ywallet_payment_button).setVisibility(View.VISIBLE);

            // ビーコン送信
            if (activity != null) {
                LogHelper.logTopEventParams(activity.getApplicationContext(), "Wallet", "view", "imj");
            }
        }

        return view;
    }

    @Override
    public void release() {
        // nothing to do.
    }

}
