package app.callbacks;

import app.emg.model.EmergencyInfo;

/**
 * Gets the outcome of loading a spot. On failure the spot is passed back with a message.
 */
public interface SpotCallback {
    void onSpotLoaded(EmergencyInfo spot);
    void onSpotFailed(EmergencyInfo spot, String errorMessage);
}
