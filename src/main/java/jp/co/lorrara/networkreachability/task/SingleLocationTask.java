/*
 * Obtains a single location fix for a network test and then hands control back to the controller.
 * run arms two timers on a Handler: after one second, a fix that is already accurate ends the
 * task, and after ten seconds the task ends regardless. Subclasses feed fixes into
 * onLocationUpdate, which keeps only better fixes, writes their fields into the shared results
 * map, and ends the task once the one-second delay has passed and the fix is under 30 meters
 * accuracy. finish reports to the controller once, launching the next task group when a fix was
 * kept and stopping tasks otherwise, then clears the handler and calls onComplete.
 */
package jp.co.lorrara.networkreachability.task;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;

import java.util.Date;
import java.util.Map;

import jp.co.lorrara.networkreachability.process.NetworkTestController;
import jp.co.lorrara.networkreachability.utils.DebugLog;

public abstract class SingleLocationTask extends StoppableTask {
    public static final String TAG = SingleLocationTask.class.getSimpleName();
    public Context context;
    /**
     * Shared map that onLocationUpdate writes the accepted fix into; the constructor stores the
     * caller's reference, so writes land in the caller's map.
     */
    public Map<String, Object> results;
    /**
     * Set to null by releaseResource, after which finish no longer notifies anyone.
     */
    public Callback2 callback;
    /**
     * Guards finish so the controller is notified at most once, even though both timers and
     * onLocationUpdate may call it.
     */
    public boolean finished;
    public Location lastLocation = null;
    /**
     * Set by the one-second timer; until then even an accurate fix does not end the task.
     */
    public boolean delayElapsed;
    /**
     * Accuracy limit in meters. A fix counts as accurate only when strictly below it. A new fix
     * worse than the previous one by more than this is rejected unless it is over two minutes
     * newer.
     */
    private static final double ACCURACY_THRESHOLD = 30;
    public Handler handler;

    public SingleLocationTask(Context context, Map<String, Object> results, Callback2 callback) {
        this.context = context;
        this.results = results;
        this.callback = callback;
    }

    public static boolean isAccurate(SingleLocationTask obj, Location location) {
        return location.getAccuracy() < ACCURACY_THRESHOLD;
    }

    public void run() {
        if (stopped) {
            return;
        }
        DebugLog.debug(TAG, "run");
        // The no-argument Handler binds to the current thread's Looper, so run must be called on a
        // thread that has one, and both timers fire on that thread.
        handler = new Handler();
        // After 1 s, mark the delay as elapsed and end early if the fix already held is accurate;
        // otherwise a later accurate fix ends the task from onLocationUpdate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SingleLocationTask.this.delayElapsed = true;
                Location location = SingleLocationTask.this.lastLocation;
                if (location != null && isAccurate(SingleLocationTask.this, location)) {
                    SingleLocationTask.this.finish();
                }
            }
        }, 1000L);
        // Hard limit: after 10 s, finish unconditionally; if no fix was kept by then, finish stops
        // the tasks.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SingleLocationTask.this.finish();
            }
        }, 10 * 1000);
        // When the subclass cannot supply locations, finish at once; lastLocation is still null,
        // so the controller is told to stop tasks.
        if (!isReady(context)) {
            finish();
        }
    }

    public abstract boolean isReady(Context c);

    /**
     * Notifies only when callback is set and finished is false, and the cast requires callback to
     * be a NetworkTestController. Release is guarded by stopped, so a second call from the other
     * timer does nothing.
     */
    public final void finish() {
        if (callback != null && !finished) {
            finished = true;
            NetworkTestController controller = (NetworkTestController) callback;
            if (lastLocation != null) {
                DebugLog.info(NetworkTestController.LOG_TAG, "SingleLocationTask finished");
                controller.launchTaskGroup();
            } else {
                DebugLog.info(NetworkTestController.LOG_TAG, "Location timeout, STOP tasks");
                controller.stopTasks(false);
            }
        }
        if (!stopped) {
            stopped = true;
            releaseResource();
        }
    }

    @Override
    public void releaseResource() {
        DebugLog.debug(TAG, "release resource");
        // Clearing callback and removing every pending handler message keeps the remaining timer
        // from firing after the task has ended.
        callback = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        onComplete();
    }

    public abstract void onComplete();

    /**
     * Accepts a fix only if it beats lastLocation, then records it and may end the task; a null
     * location is ignored.
     */
    public void onLocationUpdate(final Location location) {
        DebugLog.debug(TAG, "onLocationUpdate: " + location);
        int ONE_MINUTE = 1000 * 60;
        boolean isSignificantlyNewer;
        boolean isSignificantlyOlder;
        boolean isNewer;
        boolean isLessAccurate;
        boolean isMoreAccurate;
        boolean isSignificantlyLessAccurate;
        boolean isFromSameProvider;

        if (location != null) {
            // Non null only if this is not the first time onLocationUpdate is called
            Location lastPosition =
                    lastLocation == null
                            ? null
                            : lastLocation;

            boolean isBetterLocation;

            if (lastPosition != null) {
                // Check if the new location is newer or older
                long timeDelta = location.getTime() - lastPosition.getTime();
                // Fixes more than two minutes apart are judged by time alone: a fix 150000 ms
                // newer is accepted whatever its accuracy, and one 150000 ms older is rejected.
                isSignificantlyNewer = timeDelta > ONE_MINUTE * 2;
                isSignificantlyOlder = timeDelta < -ONE_MINUTE * 2;
                isNewer = timeDelta > 0;

                // If it's significantly newer, it's probably better.
                // If significantly older, probably worse
                if (isSignificantlyNewer) {
                    isBetterLocation = true;
                } else if (isSignificantlyOlder) {
                    isBetterLocation = false;
                } else {
                    // Check if the new location is more or less accurate
                    int accuracyDelta = (int) (location.getAccuracy() - lastPosition.getAccuracy());
                    // accuracyDelta is truncated to int, so a new 12.9 m fix against an old 12.1 m
                    // fix gives 0 and counts as neither more nor less accurate.
                    isLessAccurate = accuracyDelta > 0;
                    isMoreAccurate = accuracyDelta < 0;
                    isSignificantlyLessAccurate = accuracyDelta > ACCURACY_THRESHOLD;

                    // Check if the old and new location are from the same provider
                    String provider = location.getProvider();
                    String lastProvider = lastPosition.getProvider();
                    // Providers are compared null-safely, and two null providers count as the
                    // same.
                    isFromSameProvider = provider == null ? lastProvider == null : provider.equals(lastProvider);

                    // It may be better
                    if (isMoreAccurate) {
                        isBetterLocation = true;
                    } else if (isNewer && !isLessAccurate) {
                        isBetterLocation = true;
                    } else {
                        // A newer fix that is less accurate passes only from the same provider and
                        // only if it is worse by at most 30 m: new 35 m against old 10 m (delta
                        // 25) passes, while new 50 m against old 10 m (delta 40) does not.
                        isBetterLocation = isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
                    }
                }
            } else {
                isBetterLocation = true;
            }

            if (!isBetterLocation) {
                return;
            }
        } else {
            return;
        }

        Map<String, Object> resultForNetTest = results;
        String gpsType;
        Double altitude = null;
        Float accuracy = null;
        Float course = null;
        Float speed = null;
        if (location != null) {

            boolean hasPermission = (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            // Builds gpsType as HP or LP depending on fine-location permission, then L for
            // FusedLocationTask, then the provider name; for example, HP with provider gps and no
            // L gives HPgps.
            gpsType = (hasPermission ? "HP" : "LP") + (this instanceof FusedLocationTask ? "L" : "") + location.getProvider();
            // Optional fields stay null when the fix lacks them, and their keys below are still
            // written with null values.
            if (location.hasAltitude()) {
                altitude = location.getAltitude();
            }
            float verticalAccuracyMeters = 0.0f;
            boolean hasVerticalAccuracy = false;
            if (location.hasAccuracy()) {
                accuracy = location.getAccuracy();
            }
            if (location.hasBearing()) {
                course = location.getBearing();
            }
            if (location.hasSpeed()) {
                speed = location.getSpeed();
            }
            resultForNetTest.put("currentLatitude", location.getLatitude());
            resultForNetTest.put("currentLongitude", location.getLongitude());
            resultForNetTest.put("updateAt", new Date(location.getTime()));
            if (Build.VERSION.SDK_INT >= 18) {            // 18 = JELLY_BEAN_MR2;
                // Stored as 1 or 0, and only on API 18 and above, so older devices leave this key
                // untouched.
                resultForNetTest.put("mockLocationFlag", (location.isFromMockProvider()) ? 1: 0);
            }
            resultForNetTest.put("gpsType", gpsType);
            resultForNetTest.put("altitude", altitude);
            resultForNetTest.put("accuracy", accuracy);
            resultForNetTest.put("course", course);

            resultForNetTest.put("speed", speed);
            // verticalAccuracy is written only on API 26 and above, and as null when the fix has
            // none.
            if (Build.VERSION.SDK_INT >= 26) {                       // 26 = VERSION_CODES.O
                if (location.hasVerticalAccuracy()) {
                    verticalAccuracyMeters = location.getVerticalAccuracyMeters();
                    hasVerticalAccuracy = true;
                }
                resultForNetTest.put("verticalAccuracy", hasVerticalAccuracy ? verticalAccuracyMeters : null);
            }
        }
        // The fix is kept before the accuracy check, so a 10 s timeout with any kept fix launches
        // the next task group instead of stopping.
        lastLocation = location;
        if (delayElapsed && isAccurate(this, location)) {
            finish();
        }
    }

    /**
     * Marker with no methods; finish casts the callback to NetworkTestController, so that is the
     * type callers must pass.
     */
    public interface Callback2 {
    }
}
