/*
 * Opens the private "Campaign" preference file through the base class; the class adds no accessors
 * of its own.
 */
package jp.co.weltalin.android.apps.navi.preference.helper;

import android.content.Context;

/**
 * キャンペーン用の設定情報
 */
public class CampaignPreferenceHelper extends BasePreferenceHelper {

    public CampaignPreferenceHelper(Context context) {
        super();
        openPreferences(context, Context.MODE_PRIVATE);
        return;
    }

    @Override
    public String getPreferenceName() {
        return "Campaign";
    }
}
