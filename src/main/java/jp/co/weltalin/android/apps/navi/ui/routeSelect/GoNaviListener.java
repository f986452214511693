/*
 * Callback with one goNavi method that takes no arguments and returns nothing.
 */
package jp.co.weltalin.android.apps.navi.ui.routeSelect;

public interface GoNaviListener {
    public abstract void goNavi();
}
