/*
 * Background JobIntentService that posts one beacon for each enqueued JobParams, carrying the
 * hashed advertising ID and hashed Android ID. The parameters travel as Intent extras: enqueue
 * writes them with toIntent, and onHandleWork reads them back with fromIntent.
 */
package jp.co.weltalin.android.mapboxsdk.styleviewbeacon.internal;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class BrokerJob extends JobIntentService {
    public static void enqueue(Context context, JobParams jobParams) {
        // JobIntentService needs one fixed job ID per service class, so this number must not
        // change between calls.
        enqueueWork(context, BrokerJob.class, 518340, jobParams.toIntent(context));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        JobParams jobParams = JobParams.fromIntent(intent);

        try {
            AdvertisingIdProvider adidProvider = new AdvertisingIdProvider(this);
            AndroidIdProvider auidProvider = new AndroidIdProvider(this);
            BeaconSender beaconSender = new BeaconSender(jobParams.url);
            beaconSender.send(
                adidProvider.getHashedAdvertisingId(),
                auidProvider.getHashedAndroidId(),
                jobParams.appName,
                jobParams.type,
                jobParams.timestamp
            );
        } catch (Exception e) {
            // NOOP
        }
    }
}
