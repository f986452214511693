package com.mapbox.maps.module;

/*
 * Stand-in for the Mapbox Maps SDK's MapTelemetry (not served here): the members the app calls.
 */
public interface MapTelemetry {
    /** The user opted in (true) or out (false) of telemetry. */
    void setUserTelemetryRequestState(boolean enabled);
}
