package brand;

/**
 * Told when a brand icon's switch is turned on or off (written from its callers,
 * BrandIconAdapter and BrandIconConfigSecondLayerFragment).
 */
public interface SwitchListener {
    void onSwitch();
}
