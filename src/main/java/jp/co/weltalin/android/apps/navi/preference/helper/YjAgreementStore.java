/*
 * Writes a single boolean, under displayed_yjagreement, to a preferences store opened by the
 * constructor; nothing here reads it back.
 */
package jp.co.weltalin.android.apps.navi.preference.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class YjAgreementStore extends BasePreferenceHelper {
    private SharedPreferences prefs = null;

    @Override
    public String getPreferenceName() {
        return "yjagreement_state";
    }

    public YjAgreementStore(Context context) {
        this.prefs = openPreferences(context, 0);
    }

    /**
     * Returns false without writing when no preferences were opened, otherwise the result of
     * putBoolean.
     */
    public boolean setYjAgreementDisplayed(boolean displayed) {
        SharedPreferences sharedPreferences = this.prefs;
        if (sharedPreferences == null) {
            return false;
        }
        return putBoolean(sharedPreferences, "displayed_yjagreement", displayed);
    }
}
