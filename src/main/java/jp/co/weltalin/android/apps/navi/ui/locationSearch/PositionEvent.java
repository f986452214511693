/*
 * An immutable event carrying a list position; SimpleLocationResultList posts it on the default
 * EventBus when a result row is tapped.
 */
package jp.co.weltalin.android.apps.navi.ui.locationSearch;

public final class PositionEvent {
    private final int position;

    public PositionEvent(int position) {
        this.position = position;
    }

    public final int getPosition() {
        return position;
    }
}
