package com.mapbox.maps.module.telemetry;

import com.mapbox.android.telemetry.TelemetryEnabler;
import com.mapbox.maps.module.MapTelemetry;

/*
 * Stand-in for the Mapbox Maps SDK's MapTelemetryImpl (not served here): the user's choice goes to
 * TelemetryEnabler, where the telemetry state is read back. No event is sent.
 */
public class MapTelemetryImpl implements MapTelemetry {
    @Override
    public void setUserTelemetryRequestState(boolean enabled) {
        TelemetryEnabler.updateTelemetryState(
                enabled ? TelemetryEnabler.State.ENABLED : TelemetryEnabler.State.DISABLED);
    }
}
