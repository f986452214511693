/*
 * Declares confirm and cancel callbacks for route selection, plus a nested static helper class.
 */
package jp.co.weltalin.android.apps.navi.ui.routeSelect;

public interface RouteSelectListener {
    public abstract void onConfirm();

    public abstract void onCancel();

    public static final class RouteSelectListeners {
        public static void attach(RouteSelectListener callback) {

        }
    }
}
