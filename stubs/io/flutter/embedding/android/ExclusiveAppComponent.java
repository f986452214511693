/*
 * Stands in for Flutter's io.flutter.embedding.android.ExclusiveAppComponent (the Flutter engine is
 * not served here): the Android component (an Activity) that holds the engine on its own.
 * app.activity.ActivityLifecycle names the type and calls none of its members.
 */
package io.flutter.embedding.android;

public interface ExclusiveAppComponent<T> {
}
