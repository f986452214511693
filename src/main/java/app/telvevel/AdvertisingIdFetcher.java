/*
 * Looks up the device's advertising ID through Google Play services and returns it, or an empty
 * string when the lookup fails.
 */
package app.telvevel;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdFetcher {
    public static String getAdvertisingId(final Context context) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
        } catch (GooglePlayServicesNotAvailableException e) {
            DebugLog.error("Can't get Advertising ID by " + GooglePlayServicesNotAvailableException.class.getName());
        } catch (RuntimeException | GooglePlayServicesRepairableException | IOException e) {
            DebugLog.error("Can't get Advertising ID by " + e.getClass().getName());
        }

        // Each caught failure leaves adInfo null, so the caller gets "" instead of an exception. A
        // call on the main thread throws IllegalStateException, which the RuntimeException branch
        // catches.
        final String advertisingId = adInfo != null ? adInfo.getId() : "";
        DebugLog.debug("Advertising ID is " + advertisingId);
        return advertisingId;
    }
}
