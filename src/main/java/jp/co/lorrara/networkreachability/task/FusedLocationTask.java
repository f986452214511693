/*
 * Asks Google Play services for repeated location fixes on the calling thread's looper and passes
 * the newest fix of each result to the superclass's onLocationUpdate. isReady does more than
 * check: after the looper, preference and permission checks it builds a LocationRequest, registers
 * locationCallback and blocks until Play services acknowledges the request. The shared requesting
 * flag records whether that registration succeeded, and onComplete reads it to decide whether to
 * unregister. isReady must therefore run before onComplete, on a worker thread that has its own
 * looper.
 */
package jp.co.lorrara.networkreachability.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.lorrara.networkreachability.utils.AppPrefs;
import jp.co.lorrara.networkreachability.utils.DebugLog;

public class FusedLocationTask extends SingleLocationTask {

    public static final String TAG3 = FusedLocationTask.class.getSimpleName();
    /**
     * Created in the constructor; isReady registers with it and onComplete unregisters from it.
     */
    public FusedLocationProviderClient fusedClient;
    /**
     * The same callback instance must be passed to both requestLocationUpdates and
     * removeLocationUpdates, so it is built once and kept.
     */
    public LocationCallback locationCallback;

    /**
     * Volatile because isReady sets it and onComplete reads and clears it, possibly from different
     * threads.
     */
    public volatile boolean requesting;

    public FusedLocationTask(Context context, Map<String, Object> attrs,
                             Callback2 callback) {
        super(context,attrs,callback);
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                super.onLocationResult(result);
                // A null result carries no fix, so it is dropped rather than forwarded.
                if(result == null){
                    return;
                }
                // With a max wait time of 120 s, one result can hold a batch of fixes; only the
                // most recent of them is forwarded.
                Location loc = result.getLastLocation();
                onLocationUpdate(loc);
            }
        };
    }

    @Override
    public boolean isReady(Context context) {
        String msg = null;
        if (fusedClient == null) {
            msg = "LocationClient null";
            DebugLog.error(TAG3, msg);
            return false;
        }
        // Updates are delivered on this looper, so a thread without one (myLooper() returns null)
        // is rejected. The main looper is also refused, which matters because Tasks.await below
        // may not be called on the main thread.
        Looper looper = Looper.myLooper();
        if (looper == null || looper == Looper.getMainLooper()) {
            msg = "Location task must run in a thread backed by a looper";
            DebugLog.error(TAG3, msg);
            return false;
        }

        // A null preference value is a hard failure, the same as a missing permission.
        Boolean backgroundLogging = AppPrefs.getBackgroundLoggingTest(context);
        if (backgroundLogging == null) {
            msg = "pref_key_enable_background_logging_test's value is null";
            DebugLog.error(TAG3, msg);
            return false;
        } else {
            if (backgroundLogging) {
                // background logging needs the background location permission as well
                if (!TaskUtils.hasLocationPermission(context)) {
                    DebugLog.error(TAG3, "BackgroundLogging permission(ACCESS_BACKGROUND_LOCATION ACCESS_COARSE_LOCATION) denied...");
                    return false;
                }
            } else {
                if (!TaskUtils.isCoarseLocationGranted(context)) {
                    // foreground logging only needs ACCESS_COARSE_LOCATION
                    DebugLog.error(TAG3, "ForegroundLogging permission(ACCESS_COARSE_LOCATION) denied...");
                    return false;
                }
            }

            //request specific location data
            LocationRequest locationRequest = null;

            //prefer high accuracy (100) when ACCESS_FINE_LOCATION is granted,
            //otherwise balanced power accuracy (102) with ACCESS_COARSE_LOCATION
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                    == PackageManager.PERMISSION_GRANTED) {
                // Asks for a fix every 60 000 ms, accepts one as often as every 30 000 ms, and
                // lets fixes be batched for up to 120 000 ms.
                locationRequest = LocationRequest.create();
                locationRequest.setInterval(TimeUnit.SECONDS.toMillis(60));
                locationRequest.setFastestInterval(TimeUnit.SECONDS.toMillis(30));
                locationRequest.setMaxWaitTime(TimeUnit.SECONDS.toMillis(120));
                locationRequest.setPriority(100);
            } else if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION")
                    == PackageManager.PERMISSION_GRANTED) {
                locationRequest = LocationRequest.create();
                locationRequest.setInterval(TimeUnit.SECONDS.toMillis(60));
                locationRequest.setFastestInterval(TimeUnit.SECONDS.toMillis(30));
                locationRequest.setMaxWaitTime(TimeUnit.SECONDS.toMillis(120));
                locationRequest.setPriority(102);
            }

            // The request stays null only when neither the fine nor the coarse permission is
            // granted.
            if (locationRequest != null) {
                DebugLog.debug(TAG3, String.format(Locale.getDefault(), "Interval:%d FastestInterval:%d " +
                                "MaxWaitTime:%d SmallestDisplacement:%f Priority: %d",
                        locationRequest.getInterval(), locationRequest.getFastestInterval(), locationRequest.getMaxWaitTime(), locationRequest.getSmallestDisplacement(),
                        locationRequest.getPriority()));
            }else{
                msg = "Missing ACCESS_COARSE_LOCATION and ACCESS_FINE_LOCATION permission";
                DebugLog.error(TAG3, msg);
                return false;
            }
            // Registration starts here; from now on onLocationResult runs on this thread's looper
            // whenever a result arrives.
            Task<Void> task = fusedClient.requestLocationUpdates(locationRequest, locationCallback, looper);

            // Wait for the request to complete.
            try {
                // Cleared before waiting so that any failure path leaves the flag false and
                // onComplete does not try to unregister.
                requesting = false;
                // Blocks with no timeout until Play services answers; a failed task surfaces as
                // ExecutionException.
                Tasks.await(task);
                if (task.isSuccessful()) {
                    requesting = true;
                }
            } catch (InterruptedException | ExecutionException e) {
                requesting = false;
            }
            return requesting;
        }
    }

    @Override
    public void onComplete() {
        // Runs only if isReady registered successfully, and the flag is cleared first so that a
        // second call does nothing.
        if (requesting) {
            requesting = false;
            Task<Void> task = fusedClient.removeLocationUpdates(locationCallback);
            boolean isSuccess = true;
            String errMsg = null;
            try {
                // Waits at most 1000 ms for the removal. A timeout, an interruption or an
                // unsuccessful task is only logged and never thrown to the caller.
                Tasks.await(task, 1000L,
                        TimeUnit.MILLISECONDS);
                if (!task.isSuccessful()) {
                    isSuccess = false;
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                isSuccess = false;
            }
            if (!isSuccess) {
                errMsg = "Error removing location update";
               DebugLog.debug(TAG3, errMsg);
            }
        }
    }

}
