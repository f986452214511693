/*
 * Asks Google Play services to install or update the security provider, handling both of its
 * checked exceptions so callers never see them.
 */
package app.keystore;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

public class SecurityProviderInstaller {

    public static void installIfNeeded(Context context) {
        try {
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesRepairableException e) {
            // A repairable failure posts a system notification that lets the user fix Play
            // services.
            com.google.android.gms.common.GoogleApiAvailability.getInstance().showErrorNotification(context, e.getConnectionStatusCode());
        } catch (GooglePlayServicesNotAvailableException e) {
            // Not much we can do
        }
    }

}
