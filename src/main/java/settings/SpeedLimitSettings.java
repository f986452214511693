package settings;

/**
 * The speed limit display's switches as the guidance screen's SpeedLimitButton reads them from
 * NaviController.getSpeedLimitSettings(): the display as a whole, then each sign in the button's
 * order of priority (over-limit warning, regulation notice, over-speed sign, limit value).
 * Fixed once built.
 */
public class SpeedLimitSettings {
    private final boolean speedLimitEnabled;
    private final boolean warningSignEnabled;
    private final boolean regulationSignEnabled;
    private final boolean overSpeedSignEnabled;
    private final boolean speedLimitValueEnabled;

    public SpeedLimitSettings(boolean speedLimitEnabled, boolean warningSignEnabled,
                              boolean regulationSignEnabled, boolean overSpeedSignEnabled,
                              boolean speedLimitValueEnabled) {
        this.speedLimitEnabled = speedLimitEnabled;
        this.warningSignEnabled = warningSignEnabled;
        this.regulationSignEnabled = regulationSignEnabled;
        this.overSpeedSignEnabled = overSpeedSignEnabled;
        this.speedLimitValueEnabled = speedLimitValueEnabled;
    }

    public boolean isSpeedLimitEnabled() {
        return speedLimitEnabled;
    }

    public boolean isWarningSignEnabled() {
        return warningSignEnabled;
    }

    public boolean isRegulationSignEnabled() {
        return regulationSignEnabled;
    }

    public boolean isOverSpeedSignEnabled() {
        return overSpeedSignEnabled;
    }

    public boolean isSpeedLimitValueEnabled() {
        return speedLimitValueEnabled;
    }
}
