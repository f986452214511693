package app.callbacks;

import app.emg.model.EmergencyInfo;

/**
 * Told when the user closes an emergency card or taps it; a tap passes the URL that the card
 * would open.
 */
public interface SpotCallback {
    void onCloseTapped(EmergencyInfo info);
    void onCardTapped(EmergencyInfo info, String url);
}
