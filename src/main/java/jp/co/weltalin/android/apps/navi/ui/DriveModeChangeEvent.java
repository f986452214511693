/*
 * Immutable event holding one drive-mode flag; equals, hashCode and toString depend only on that
 * flag, so events with equal flags compare equal.
 */
package jp.co.weltalin.android.apps.navi.ui;

public final class DriveModeChangeEvent {
    private final boolean driveMode;

    public DriveModeChangeEvent(boolean driveMode) {
        this.driveMode = driveMode;
    }

    public final boolean getDriveMode() {
        return this.driveMode;
    }

    @Override
    public String toString() {
        return "DriveModeChangeEvent(isDriveMode=" + this.driveMode + ")";
    }

    @Override
    public int hashCode() {
        // Only two hash values occur: 1 when the flag is true and 0 when false.
        return this.driveMode ? 1 : 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof DriveModeChangeEvent)) {
            return false;
        } else {
            return this.driveMode == ((DriveModeChangeEvent)other).driveMode;
        }
    }
}
