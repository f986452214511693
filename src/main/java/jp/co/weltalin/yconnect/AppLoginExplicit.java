package jp.co.weltalin.yconnect;

import android.content.Context;

import app.storage.SecureStorage;

/**
 * YJLoginManagerのwrapperとして利用可能
 */
@Deprecated
public class AppLoginExplicit {

    private static AppLoginExplicit instance;

    private AppLoginExplicit() {
    }

    /**
     * Get the instance.
     *
     * @return AppLoginExplicit
     */
    public static synchronized AppLoginExplicit getInstance() {
        // Created lazily on first call. synchronized ensures only one instance is created across
        // threads.
        if (instance == null) {
            instance = new AppLoginExplicit();
        }
        return instance;
    }

    /**
     * Get the access token.
     *
     * @param context Application / Activity context
     * @return access token
     */
    @Deprecated
    public String getAccessToken(final Context context) {
        // migrateData runs on every call, before the access token is read.
        SecureStorage.getInstance().migrateData(context);
        return YJLoginManager.getInstance().getCurrentAccessToken(context);
    }
}
