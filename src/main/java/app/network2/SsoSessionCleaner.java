package app.network2;

import android.content.Context;

import jp.co.weltalin.yconnect.sso.e_2;

public class SsoSessionCleaner {

    /**
     * Builds a new e_2 from the context on every call.
     */
    public static void clearSsoSession(Context context) {
        e_2 appLoginDataStore = new e_2(context);
        appLoginDataStore.b();
        appLoginDataStore.c();
        appLoginDataStore.d();
    }

}
