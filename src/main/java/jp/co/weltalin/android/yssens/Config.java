package jp.co.weltalin.android.yssens;

import android.content.Context;

/**
 * The settings of the yssens SDK: the app's context, the log environment ("production" unless
 * set otherwise) and the site id of the app's page views.
 */
class Config {
    private static Config instance;

    /** The application context, once the SDK knows it. */
    Context context;

    private String environment = "production";
    private String siteId = "";

    static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    String getEnvironment() {
        return environment;
    }

    String getSiteId() {
        return siteId;
    }
}
