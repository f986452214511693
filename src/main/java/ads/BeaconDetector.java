package ads;

/**
 * Told by AdInfoOverlayView when its expanded label is tapped, with the view's tag (the ad's
 * information or opt-out link).
 */
public interface BeaconDetector {
    void onClick(String tag);
}
