/*
 * Value event carrying one hidden flag; two events are equal exactly when their flags match, and
 * hashCode gives 1 for hidden and 0 otherwise, in line with equals.
 */
package app.ui;

public final class BottomNavigationEvent {
    private boolean hidden;

    public BottomNavigationEvent(boolean hidden) {
        this.hidden = hidden;
    }

    public final boolean getHidden() {
        return hidden;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also returns false for null.
        if (!(o instanceof BottomNavigationEvent)) {
            return false;
        }
        BottomNavigationEvent bottomNavigationEvent = (BottomNavigationEvent) o;
        return hidden == bottomNavigationEvent.hidden;
    }

    @Override
    public int hashCode() {
        boolean isHidden = hidden;
        if (isHidden) {
            return 1;
        }
        return isHidden ? 1 : 0;
    }

    @Override
    public String toString() {
        return "BottomNavigationEvent(isHide=" + hidden + ")";
    }
}
