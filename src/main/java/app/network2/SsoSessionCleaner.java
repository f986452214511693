package app.network2;

import android.content.Context;

import jp.co.weltalin.yconnect.sso.AppLoginDataStore;

public class SsoSessionCleaner {

    /**
     * Builds a new AppLoginDataStore from the context on every call.
     */
    public static void clearSsoSession(Context context) {
        AppLoginDataStore appLoginDataStore = new AppLoginDataStore(context);
        appLoginDataStore.clearLastLogoutTime();
        appLoginDataStore.clearPromotionDialogTime();
        appLoginDataStore.clearLaunchCount();
    }

}
