/*
 * Receives an activity's lifecycle callbacks, from creation and state saving through new intents,
 * results, permission replies and destruction. It also receives attach and detach to an exclusive
 * Flutter app component together with its Lifecycle. The result and permission methods return a
 * boolean to the caller.
 */
package app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import io.flutter.embedding.android.ExclusiveAppComponent;

public interface ActivityLifecycle {
    void onCreate(Bundle savedInstanceState);

    void onSaveState(Bundle outState);

    void onNewIntent(Intent intent);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void onUserLeave();

    void onDestroy();

    void onAttach(ExclusiveAppComponent<Activity> activityPluginBinding, Lifecycle lifecycle);

    void onDetach();

    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
