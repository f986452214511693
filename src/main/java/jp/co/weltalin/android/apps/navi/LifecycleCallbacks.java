/*
 * Declares three no-argument hooks named for the destroy, pause and stop lifecycle stages.
 */
package jp.co.weltalin.android.apps.navi;

public interface LifecycleCallbacks {
    void onDestroy();

    void onPause();

    void onStop();
}
