package voice.wakeup;

public class WakeUpOptions {
    /**
     * Enabled until setEnabled changes it; the setter returns this for chaining.
     */
    private boolean enabled = true;
    private NaviEvent event;

    public NaviEvent getData() {
        return event;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public WakeUpOptions setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
