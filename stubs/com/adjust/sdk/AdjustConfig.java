package com.adjust.sdk;

import android.content.Context;

/**
 * Stands in for the Adjust SDK's configuration (the SDK is not served here): it holds what the app
 * sets.
 */
public class AdjustConfig {
    final Context context;
    final String appToken;
    final String environment;
    long[] appSecret;
    LogLevel logLevel = LogLevel.INFO;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        appSecret = new long[]{secretId, info1, info2, info3, info4};
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
