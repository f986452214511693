/*
 * Carries beacon job settings across the Intent into BrokerJob. toIntent and fromIntent use the
 * same four extra keys, so renaming a key on only one side breaks the round trip.
 */
package jp.co.weltalin.android.mapboxsdk.styleviewbeacon.internal;

import android.content.Context;
import android.content.Intent;

public class JobParams {
    String url;
    String appName;
    /**
     * The constructor always overwrites this initializer, so "prod" never survives here.
     */
    String type = "prod";
    long timestamp;

    public JobParams(String url, String appName, String type, long timestamp) {
        this.url = url;
        this.appName = appName;
        this.type = type;
        this.timestamp = timestamp;
    }

    public static JobParams fromIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        // A missing "appname" extra becomes "prod", while a missing "type" extra gets no default
        // and stays null.
        String appname = intent.getStringExtra("appname") != null ? intent.getStringExtra("appname") : "prod";
        String type = intent.getStringExtra("type");
        // Without a timestamp extra, the time of handling is used instead of the time of
        // enqueueing.
        long timestamp = intent.getLongExtra("timestamp", System.currentTimeMillis());
        return new JobParams(
                url,
                appname,
                type,
                timestamp
        );
    }

    public Intent toIntent(Context context) {
        Intent intent = new Intent(context, BrokerJob.class);
        intent.putExtra("url", url);
        intent.putExtra("appname", appName);
        intent.putExtra("type", type);
        intent.putExtra("timestamp", timestamp);
        return intent;
    }
}
