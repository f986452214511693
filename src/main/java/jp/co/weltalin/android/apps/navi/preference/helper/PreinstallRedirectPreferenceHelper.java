/*
 * Opens the private "preinstall_redirect" preference file through the base class; no accessors are
 * added.
 */
package jp.co.weltalin.android.apps.navi.preference.helper;

import android.content.Context;

/**
 * プリインストール用の設定項目
 */
public class PreinstallRedirectPreferenceHelper extends BasePreferenceHelper {
    public PreinstallRedirectPreferenceHelper(Context context) {
        super();
        openPreferences(context, Context.MODE_PRIVATE);
        return;
    }

    @Override
    public String getPreferenceName() {
        return "preinstall_redirect";
    }
}
