/*
 * Chooses the handler for an incoming intent by scheme and, for the app's own scheme, by host.
 * "geo" maps to its own handler, and hosts are matched exactly. A missing scheme, any other
 * scheme, a missing host or an unknown host all fall back to the top handler.
 */
package app.nav.intent;

import android.content.Intent;

/**
 * スキームからハンドラクラスにルーティングする
 */
public class UrlSchemeRouter {
    public static UrlSchemeHandler createHandler(Intent intent) {
        String scheme = intent.getScheme();
        if (scheme == null)
            return new TopIntentHandler(intent);
        else if (scheme.equals("geo")) {
            return new GeoIntentHandler(intent);
        } else if (scheme.equals("yjcarnavi")) {
            // A non-null scheme comes from the intent's data, so getData is non-null here, though
            // its host may still be null.
            String host = intent.getData().getHost();
            if (host == null) return new TopIntentHandler(intent);
            switch (host) {
                case "top":
                    return new TopUrlHandler(intent);
                case "search":
                    return new MapIntentHandler(intent);
                case "navi":
                    return new NavigationIntentHandler(intent);
                case "conf":
                    return new ConfigIntentHandler(intent);
                case "parkingplace":
                    return new ParkingIntentHandler(intent);
                case "highwaymap":
                    return new HighwayMapIntentHandler(intent);
                // "self" gets the same handler as the default fallback.
                case "self":
                    return new TopIntentHandler(intent);
                case "qrcode":
                    return new QrCodeHandler(intent);
                case "mycar":
                    return new LoginGuardHandler(intent);
                case "mygarage":
                    return new MyGarageHandler(intent);
                case "insurance":
                    // This is the only handler built without the intent, so it does not receive
                    // the incoming URI.
                    return new InsuranceConsentHandler();
                default:
                    return new TopIntentHandler(intent);
            }
        } else {
            return new TopIntentHandler(intent);
        }
    }
}
