package com.mapbox.android.telemetry;

/*
 * Stand-in for TelemetryEnabler of Mapbox's telemetry library (mapbox-android-telemetry, not served
 * here). It keeps the user's telemetry choice for the process: ENABLED until the user opts out.
 * Nothing is sent anywhere.
 */
public class TelemetryEnabler {

    public enum State {
        ENABLED, DISABLED
    }

    private static State state = State.ENABLED;

    public static synchronized State retrieveTelemetryStateFromPreferences() {
        return state;
    }

    public static synchronized State updateTelemetryState(State telemetryState) {
        state = telemetryState;
        return state;
    }
}
