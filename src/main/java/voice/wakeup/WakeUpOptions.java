/*
 * Carries an enabled flag that defaults to true and an event value; setEnabled returns this for
 * chaining.
 */
package voice.wakeup;

import result.VoiceResult;

public class WakeUpOptions {
    private boolean enabled = true;
    private VoiceResult event;

    public VoiceResult getData() {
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
