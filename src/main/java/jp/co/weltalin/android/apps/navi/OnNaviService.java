/*
 * Runs a navigation and drive-recording session as an Android service, driven by "send" commands
 * that onStartCommand dispatches to start and stop navigation, drive mode, speed estimation (VSP),
 * suspension and resumption. While a session runs, update() copies the latest position, matching
 * status and guidance from NaviStateHub's observables into fields. The Handler runnables for the
 * mileage, stay, stop and defer checks and the one-second VSP tick then read those fields on the
 * same thread. Accelerometer and positioned location samples feed the shared StopDetector and the
 * DrivingSkillChecker; ending a session saves scores and a drive record, logs a NavigationEnd
 * event and fills in addresses through asynchronous reverse geocoding. Static run flags and
 * counters outlive sessions until resetRunFlags or resetCounters clears them, while stopNavi,
 * stopDriveModeTracking and stopVsp remove the callbacks, observers, wake lock and per-session
 * values that the start paths set.
 */
package jp.co.weltalin.android.apps.navi;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import org.greenrobot.eventbus.EventBus;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;
import beacon2.LogHelper;
import app.navi.history.NaviController;
import navi.settings2.DebugBuildChecker;
import classifier.svm.StopDetector;
import app.navi.tunnel.TunnelStats;
import app.domain.DomainRegistry;
import sellemex.DrivingSkillChecker;
import app.beacon4.DriveInsuranceManager;
import app.navi.NaviStateHub;
import app.notification.NotificationBuilderFactory;
import app.observable.BooleanObservable;
import app.observable.ObjectObservable;
import app.observable.LocationObservable;
import app.observable.MatchingStatusObservable;
import app.observable.DataObservable;
import app.observable.RouteObservable;
import app.observable.DirectionState;
import app.observable.RefreshObservable;
import storage.ApplicationConfig;
import storage.PointsStore;
import app.navi.bridge.RerouteOption;
import app.navi.bridge.FlagState;
import classifier.svm.Logger;
import classifier.svm.ModelListener;
import classifier.svm.ScaledModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNOptimumRerouteNG_Couse;
import jp.co.weltalin.android.apps.mic.navi.voice.VoiceDirEnum;
import jp.co.weltalin.android.apps.navi.connection.specific.APIReverseGeocoder;
import jp.co.weltalin.android.apps.navi.domain.model.DriveMode;
import jp.co.weltalin.android.apps.navi.domain.model.ProbeUserEvent;
import jp.co.weltalin.android.apps.navi.insurance.CONTRACT_MODE;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.notification.DriveResultReceiver;
import jp.co.weltalin.android.apps.navi.notification.NaviNotificationChannel;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.driveRecord.DriveRecordBadgeManager;
import jp.co.weltalin.android.apps.navi.ui.driveRecord.DriveRecordFragment;
import jp.co.weltalin.android.apps.navi.ui.flutter.BeaconLogger;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;
import jp.co.weltalin.android.apps.navi.utility.GeoUtils;
import jp.co.weltalin.android.apps.navi.utility.ProbeEventSender;
import jp.co.weltalin.android.apps.navi.utility.SystemUtils;
import jp.co.weltalin.android.haas.HaasNetworkLogging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer for NaviStateHub's observables, SensorEventListener for the accelerometer,
 * ModelListener to persist a trained speed model, and Logger to append VSP log lines.
 */
public class OnNaviService extends Service implements Observer, SensorEventListener, ModelListener, Logger {
    /**
     * These run flags are kept as "true"/"false" text because logNavigationEnd copies them
     * straight into event parameters. update() only ever sets them true, and resetRunFlags is the
     * only path back to false, so they hold across sessions until it is called.
     */
    private static String runTunnel = "false";
    /**
     * Stays null until setRouteSetting is called, and is logged as routset in that state.
     */
    private static String routeSetting;
    /**
     * Static event counters are raised from outside through the increase methods and cleared by
     * resetCounters on stop_navi and stop_ad. Being static, they are shared by every instance of
     * the service in the process.
     */
    private static int pauseCount;
    private static int routeSwitchCount;
    private static int roadwayCount;
    /**
     * scheduleDriveResultNotification skips a drive that ends at or after the limit hour and
     * otherwise sets the alarm for resultNotifyHour:00:00 the same day. A drive ending at 20:30
     * gets an alarm at 22:00; one ending at 21:05 gets none.
     */
    private static int resultNotifyLimitHour = 21;
    private static int resultNotifyHour = 22;
    /**
     * Set true the first time enterBackground queues the spoken notice. Nothing in this class sets
     * it back, so the notice is spoken at most once while it stays true.
     */
    public static boolean backgroundNoticeShown;
    private static String routeHighway = "false";
    private static String runHighway = "false";
    private static String runJam = "false";
    /**
     * Non-null while the one-second VSP tick is scheduled. startVsp checks it so that repeated
     * vsp_start commands never add a second timer, and cancelVspTimer nulls it.
     */
    private Timer vspTimer;
    /**
     * Latest guidance snapshot from the ObjectObservable. Together with the location and the
     * matching status, the VSP tick needs it before the tunnel statistics run.
     */
    private YNNaviWrapper.GuidanceSnapshot guidance;
    private NotificationManager notificationManager = null;
    private boolean backgroundVoiceEnabled = false;
    /**
     * Index of the current leg in destinations. It is reset to 0 when start_navi carries a
     * destination list and advanced by each RefreshObservable; readers check it against the list
     * size before use.
     */
    private int destinationIndex = 0;
    /**
     * mileage is the running driven distance rebuilt by mileageRunnable. checkpointMileage is its
     * value at the last 30-second checkpoint, which is the base for the straight-line comparison.
     */
    private int mileage = 0;
    private int checkpointMileage = 0;
    private boolean driveModeRunning = false;
    /**
     * True from start_navi or start_drive_mode until saveDriveRecord writes the record, so one
     * session produces at most one saved record even though several end paths call it.
     */
    private boolean driveRecordPending = false;
    private ArrayList<LocationModel> destinations = new ArrayList<>();
    private boolean onHighway = false;
    /**
     * estimatedArrival is fixed from the first non-null guidance of a session. arrivalEstimated
     * keeps later guidance from moving it until stopNavi clears both.
     */
    private Date estimatedArrival = null;
    private boolean arrivalEstimated = false;
    /**
     * Remaining distance from the latest guidance, -1 until one arrives. logNavigationEnd divides
     * it by 1000 for rest, so -1 logs as 0 and 12345 logs as 12.
     */
    private int remainingDistance = -1;
    /**
     * Session start in epoch milliseconds, or -1 when there is none. At -1, saveDriveRecord and
     * saveLastDriveResult write nothing and logNavigationEnd logs navitime as -1.
     */
    private long naviStartTime = -1L;
    /**
     * Total byte counts taken at start_navi and in logNavigationEnd; their difference is logged as
     * ntwrk.
     */
    private long startTrafficBytes = -1L;
    private long endTrafficBytes = -1L;
    /**
     * Counts voice directions that disagreed with the panel direction; reset on
     * success_start_navi.
     */
    private int misNaviCount = 0;
    /**
     * Checks inBackground when it runs rather than when it is posted, so nothing is spoken if the
     * app returns to the foreground within the 100 ms delay.
     */
    private final Runnable backgroundNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            if (inBackground && naviWrapper != null) {
                naviWrapper.speakFreePhrase(OnNaviService.this.getResources().getString(R.string.navi_service_background_notice), 10001, true, null);
            }
        }
    };
    /**
     * Per-session outcome flags reported by logNavigationEnd; stopNavi resets all of them
     * together.
     */
    private boolean rerouted = false;
    private int rerouteCount = 0;
    private boolean stopped = false;
    private boolean arrived = false;
    private boolean deferred = false;
    private boolean guidanceReceived = false;
    /**
     * True until the first enterForeground after a stopNavi. That call is the one that stamps
     * naviStartTime and registers the session observers.
     */
    private boolean firstForeground = true;
    /**
     * While true, unregisterSensor keeps the accelerometer listener, and stopNavi and
     * stopDriveModeTracking keep the route status, session and matching observers, because the VSP
     * tick still reads them.
     */
    private boolean vspRunning = false;
    /**
     * Set by the last location update: positionStatus is getCount (1 is what the VSP code treats
     * as positioned), tunnelState is getPriority (1 marks a tunnel) and locationAccuracy is
     * getAccuracy. roadType comes from the guidance condition code and is -1 when unknown.
     */
    private int positionStatus = 0;
    private int tunnelState = -1;
    private int roadType = -1;
    private double locationAccuracy = -1.0;
    /**
     * Decided on vsp_start: true only for a debug-signed build with external storage mounted. It
     * gates every log call.
     */
    private boolean vspLogEnabled = false;
    private PowerManager.WakeLock wakeLock = null;
    private YNNaviWrapper naviWrapper = null;
    private final UIFragmentManager fragmentManager = UIFragmentManager.INSTANCE;
    private boolean inBackground = false;
    private NaviController naviController = null;
    /**
     * Swapped out and back inside the requestGoalAddress callback, so it does not stay constant
     * for the life of the service.
     */
    private PointsStore pointsStore = DomainRegistry.getInstance().getServiceLocator().getTrafficService();
    private LatLng currentPosition = null;
    /**
     * Reference positions for the three movement checks. A null value means the next run of that
     * check only records the current position.
     */
    private LatLng stayCheckPosition = null;
    private LatLng stopCheckPosition = null;
    private LatLng deferCheckPosition = null;
    /**
     * Runnables test this first, so a callback that slips past the removeCallbacks calls in
     * onDestroy does nothing.
     */
    private boolean destroyed = false;
    private YNNaviWrapper.YNMatchingStatus matchingStatus = null;
    private LocationObservable locationObservable = null;
    /**
     * Null between sessions; startSkillCheck creates it and finishSkillCheck drops it after saving
     * the scores.
     */
    private DrivingSkillChecker skillChecker = null;
    private ApplicationConfig config = DomainRegistry.getInstance().getServiceLocator().getCacheService();
    private SensorManager sensorManager = null;
    /**
     * lastPosition is the position at the previous 3-second tick, and positionThirtySecondsAgo is
     * the position at the last checkpoint, taken every tenth tick. tickCount counts the ticks
     * since that checkpoint.
     */
    private LatLng lastPosition = null;
    private LatLng positionThirtySecondsAgo = null;
    private int tickCount = 0;
    /**
     * Goal and trip identifiers from success_start_navi, copied into NavigationEnd. getStringExtra
     * yields null when an extra is absent, and that null is logged as it is.
     */
    private String goalUid = "";
    private String goalGid = "";
    private String tripId = "";
    private String goalGuidePoint = "";
    /**
     * Prefecture code of the start point, filled in asynchronously by requestStartPrefCode.
     */
    private String startPrefCode = "";
    /**
     * Created when the service is constructed, so its callbacks run on the main thread. The VSP
     * timer thread posts through it, so the tick reads the fields that update() writes on that
     * same thread.
     */
    Handler handler = new Handler();
    // Adds up the driven distance every 3 seconds and takes a checkpoint every 10 ticks.
    private final Runnable mileageRunnable = new Runnable() {
        @Override
        public void run() {
            if (!destroyed) {
                if (lastPosition != null && currentPosition != null) {
                    // step is the distance moved since the previous tick three seconds earlier;
                    // sinceCheckpoint is the straight-line distance from the last checkpoint, or 0
                    // before one exists.
                    long step = GeoUtils.roundedDistance(currentPosition, lastPosition);
                    long sinceCheckpoint = 0L;
                    if (positionThirtySecondsAgo != null) {
                        sinceCheckpoint = GeoUtils.roundedDistance(currentPosition, positionThirtySecondsAgo);
                    }
                    // Prefers the checkpoint sum when it is larger, which catches distance the
                    // 3-second steps missed. Example: checkpointMileage 500, sinceCheckpoint 400,
                    // mileage 850, step 30; 900 beats 880, so mileage becomes 900. Otherwise only
                    // a step above 10 and up to 700 is added, which drops jitter and jumps. A
                    // sinceCheckpoint above 7000 is never used.
                    if (checkpointMileage + sinceCheckpoint > mileage + step
                            && sinceCheckpoint <= 7000L) {
                        mileage = (int) (checkpointMileage + sinceCheckpoint);
                    } else if (step > 10L && step <= 700L) {
                        mileage = (int) (mileage + step);
                    }
                    if (naviController != null) {
                        naviController.setRunDistance(mileage);
                        // The analysis flag turns true once canRecordDrive holds and is not
                        // cleared here; the start paths clear it.
                        if (!naviController.isAnalyzeSatisfied() && canRecordDrive()) {
                            naviController.setAnalyzeSatisfied(true);
                        }
                    }
                    // Also published to the store, so the value is kept outside the service.
                    pointsStore.mileage().set(mileage);
                }
                // Updated even when either position was null, so the first tick only seeds
                // lastPosition.
                lastPosition = currentPosition;
                // Removing first keeps a single pending run. startNavi and startMileageTracking
                // can both post this runnable, and each run cancels the other pending copy before
                // it reposts.
                handler.removeCallbacks(OnNaviService.this.mileageRunnable);
                handler.postDelayed(OnNaviService.this.mileageRunnable, 3000L);
                tickCount = tickCount + 1;
                // The first tick with no checkpoint uses the current position, so sinceCheckpoint
                // starts from there.
                if (positionThirtySecondsAgo == null) {
                    positionThirtySecondsAgo = currentPosition;
                }
                // Every tenth tick, about 30 seconds, the checkpoint moves to the current position
                // and mileage.
                if (tickCount >= 10) {
                    positionThirtySecondsAgo = currentPosition;
                    tickCount = 0;
                    checkpointMileage = mileage;
                }
            }
        }
    };
    // Ends the guidance when the car has not moved for a while in the background.
    private final Runnable stayCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (!destroyed) {
                // The first run after enterBackground or check_move_start finds stayCheckPosition
                // null and takes the else branch, so only a later run can end guidance. Example: a
                // run at 2 minutes records the position, and the run 45 minutes later ends
                // guidance if the car is within 100 of it.
                if (currentPosition != null && stayCheckPosition != null
                        && GeoUtils.distance(currentPosition, stayCheckPosition) < 100L) {
                    if (naviWrapper != null) {
                        naviWrapper.speakFreePhrase("\u4e00\u5b9a\u6642\u9593\u79fb\u52d5\u304c\u306a\u304b\u3063\u305f\u305f\u3081\u6848\u5185\u3092\u7d42\u4e86\u3057\u307e\u3059",
                                10001, true, null);
                        // finishService cancels notifications 1 and 2 through stopNavi before the
                        // message below is posted as notification 2, so that message is what
                        // remains shown.
                        finishService();
                    }
                    showNotification(false,
                            "\u4e00\u5b9a\u6642\u9593\u79fb\u52d5\u304c\u306a\u304b\u3063\u305f\u305f\u3081\u6848\u5185\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                    // No repost follows, so the check ends here until it is posted again.
                    stayCheckPosition = null;
                } else {
                    stayCheckPosition = currentPosition;
                    handler.removeCallbacks(OnNaviService.this.stayCheckRunnable);
                    // 2700000 ms is 45 minutes between comparisons.
                    handler.postDelayed(OnNaviService.this.stayCheckRunnable, 2700000L);
                }
            }
        }
    };
    // Marks the drive as stopped when the car has not moved within the check interval.
    private final Runnable stopCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (!destroyed) {
                // Posted with no delay at session start, so the first run only records the
                // position. Each later run comes 10 minutes (600000 ms) after the previous one.
                if (currentPosition != null && stopCheckPosition != null
                        && GeoUtils.distance(currentPosition, stopCheckPosition) < 100L) {
                    onStopDetected();
                    // Detection does not repost, so a stop is recorded at most once per start of
                    // this check; logNavigationEnd reports it as stop.
                    stopped = true;
                } else {
                    stopCheckPosition = currentPosition;
                    handler.removeCallbacks(OnNaviService.this.stopCheckRunnable);
                    handler.postDelayed(OnNaviService.this.stopCheckRunnable, 600000L);
                }
            }
        }
    };
    /**
     * Runs once per post (startNavi and the first enterForeground post it 15 minutes out) and
     * never reposts. A run that finds no reference position only records one. deferred is set only
     * when a later run finds the car within 100 of that position and guidance has arrived.
     */
    private final Runnable deferCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (!destroyed) {
                if (currentPosition != null && deferCheckPosition != null
                        && GeoUtils.distance(currentPosition, deferCheckPosition) < 100L) {
                    if (guidanceReceived) {
                        deferred = true;
                    }
                } else {
                    deferCheckPosition = currentPosition;
                }
            }
        }
    };
    /**
     * Set by each startVsp, naming the log file so that every VSP start appends to its own file;
     * empty before the first start.
     */
    private String logTimestamp = "";

    /**
     * Stored as text for the routhigh event parameter.
     */
    public static void setRouteHighway(boolean value) {
        routeHighway = Boolean.toString(value);
    }

    public static void setRouteSetting(String setting) {
        routeSetting = setting;
    }

    private static void setRunHighway(boolean value) {
        runHighway = Boolean.toString(value);
    }

    private static void setRunJam(boolean value) {
        runJam = Boolean.toString(value);
    }

    private static void setRunTunnel(boolean value) {
        runTunnel = Boolean.toString(value);
    }

    /**
     * Reverse-geocodes the position and stores the Code of the first address element in
     * startPrefCode. A null response, or a Feature array that is absent or empty, leaves the
     * previous value; a malformed entry sets it to an empty string.
     */
    private void requestStartPrefCode(LatLng position) {
        if (position == null) {
            return;
        }
        AjaxConfig request = APIReverseGeocoder.API.createDefaultSetting();
        request.addQueryParam("lat", "" + position.latitude);
        request.addQueryParam("lon", "" + position.longitude);
        request.addQueryParam("results", "1");
        request.addQueryParam("output", "json");
        AjaxRequests.execJson(this, request, new JsonCallback() {
            @Override
            public void onCallbackAjax(JSONObject object, Exception exception, AjaxConfig config) {
                if (object == null) {
                    return;
                }
                try {
                    JSONArray features = object.optJSONArray("Feature");
                    if (features != null && features.length() > 0) {
                        JSONArray elements = features.getJSONObject(0).getJSONObject("Property")
                                .getJSONArray("AddressElement");
                        if (elements.length() > 0) {
                            startPrefCode = elements.getJSONObject(0).getString("Code");
                        }
                    }
                } catch (JSONException e) {
                    startPrefCode = "";
                }
            }

            @Override
            public void onCancelledAjax(AjaxConfig config) {}
        });
    }

    /**
     * Resets the controller's analysis flag, run distance and suspend flag, then starts
     * mileageRunnable after one second. A non-null positionThirtySecondsAgo is reported as an
     * exception, because a new session expects stopNavi or start_drive_mode to have cleared it.
     */
    private void startMileageTracking(int carType, int mode) {
        NaviController controller = naviController;
        if (controller != null) {
            controller.setAnalyzeSatisfied(false);
            naviController.setRunDistance(0);
            naviController.setEnableSuspendNavi(false);
        }
        if (positionThirtySecondsAgo != null) {
            AppLogger.logException(new Throwable("30\u79d2\u524d\u306e\u4f4d\u7f6e\u60c5\u5831\u306f\u521d\u671f\u5316\u3055\u308c\u3066\u3044\u306a\u3044\u3067\u3059\u3002"));
        }
        handler.postDelayed(mileageRunnable, 1000L);
    }

    /**
     * Starts recording with cleared totals; a second call while recording keeps the totals. start_navi and
     * start_drive_mode both call it.
     */
    private void startSkillCheck() {
        // Created lazily; a checker left over from an unfinished session is reused.
        if (skillChecker == null) {
            skillChecker = new DrivingSkillChecker();
        }
        if (!skillChecker.isRecording()) {
            skillChecker.startRecording(true);
        } else {
            skillChecker.startRecording(false);
        }
    }

    /**
     * Foreground posts use id 1 and promote the service, cancelling id 2 so that only one of the
     * two shows. Background posts use id 2 without foreground status. A null title lets
     * buildNotification use the current destination name.
     */
    private void showNotification(boolean foreground, String title) {
        notificationManager = (NotificationManager) getSystemService("notification");
        Notification notification = buildNotification(title);
        if (foreground) {
            notificationManager.cancel(2);
            notificationManager.notify(1, notification);
            startForeground(1, notification);
        } else {
            notificationManager.notify(2, notification);
        }
    }

    /**
     * Each call stamps a new log file name and registers the accelerometer at game rate, but the
     * one-second timer is created only if none exists.
     */
    private void startVsp() {
        logTimestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
        // onSensorChanged accepts only the accelerometer.
        Sensor defaultSensor = (sensorManager = (SensorManager) getSystemService("sensor")).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, defaultSensor, SensorManager.SENSOR_DELAY_GAME);
        if (vspTimer == null) {
            (vspTimer = new Timer()).schedule(new TimerTask() {
                @Override
                public void run() {
                    OnNaviService.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The location sample goes to the detector before estimateSpeed, so
                            // the estimate for this second includes it.
                            recordVspLocation();
                            double now = System.currentTimeMillis() / 1000.0;
                            double estimate = SingletonHolder.getInstance().estimateSpeed(now);
                            boolean positioned;
                            boolean unknownRoad;
                            double vspValue;
                            // Positioned (status 1) or in a tunnel: the estimate is used, with 0
                            // replaced by 0.01. Otherwise a road type above 150 or unknown (-1)
                            // forces 0.01. A raw 0.0 reaches setVehicleSpeed only when not positioned,
                            // outside a tunnel and on a known road type of 150 or less.
                            if (positionStatus != 1) {
                                if (tunnelState != 1) {
                                    if (roadType > 150 || roadType == -1) {
                                        positioned = false;
                                        unknownRoad = true;
                                        vspValue = 0.01;
                                    } else {
                                        positioned = false;
                                        unknownRoad = false;
                                        vspValue = estimate;
                                    }
                                } else if (estimate == 0.0) {
                                    positioned = false;
                                    unknownRoad = false;
                                    vspValue = 0.01;
                                } else {
                                    positioned = false;
                                    unknownRoad = false;
                                    vspValue = estimate;
                                }
                            } else {
                                unknownRoad = false;
                                positioned = true;
                                if (estimate != 0.0) {
                                    vspValue = estimate;
                                } else {
                                    vspValue = 0.01;
                                }
                            }
                            // The tunnel statistics wait until a location, a matching status and a
                            // guidance have all arrived. Once a tunnel's statistics are complete they
                            // are logged (tunnels over 300 m) and cleared; otherwise this second's
                            // state is kept for the next comparison.
                            if (locationObservable != null
                                    && matchingStatus != null
                                    && guidance != null) {
                                TunnelStats detector = TunnelStats.INSTANCE;
                                if (detector.updateGuidance(locationObservable, matchingStatus, guidance, positioned,
                                        unknownRoad, estimate)) {
                                    if (detector.getTunnelLength() > 300) {
                                        detector.logStats(OnNaviService.this.getApplicationContext());
                                    }
                                    detector.reset();
                                } else {
                                    detector.saveState();
                                }
                            }
                            // Sent on every tick, whichever branch chose the value.
                            naviWrapper.setVehicleSpeed(vspValue);
                        }
                    });
                }
            }, 0L, 1000L);
        }
    }

    /**
     * Always tries to unregister the accelerometer, which does nothing while VSP runs. The rest
     * runs only while drive mode is marked running, so calling it again after stopNavi or arrival
     * does nothing more.
     */
    private void stopDriveModeTracking() {
        unregisterSensor();
        if (driveModeRunning) {
            Handler handler = this.handler;
            if (handler != null) {
                handler.removeCallbacks(mileageRunnable);
                this.handler.removeCallbacks(stopCheckRunnable);
            }
            if (!vspRunning) {
                NaviStateHub.getInstance().removeNaviSessionObserver(this);
                NaviStateHub.getInstance().removeMatchingObserver(this);
            }
            driveModeRunning = false;
        }
    }

    /**
     * stopNavi receives inBackground, so guidance itself is stopped only when the service is in
     * the background. VSP is torn down before stopSelf.
     */
    private void finishService() {
        stopNavi(inBackground);
        stopVsp();
        stopSelf();
    }

    /**
     * Clearing lastPosition makes the next mileage tick only reseed. With no map position,
     * tracking and scoring end at once and no drive record is written; otherwise everything waits
     * for the reverse-geocoding callback.
     */
    private void stopDriveMode() {
        lastPosition = null;
        LatLng position = NaviStateHub.getInstance().getNaviMap();
        if (position == null) {
            naviController.setEndAddress("");
            stopDriveModeTracking();
            finishSkillCheck();
        } else {
            AjaxConfig request = APIReverseGeocoder.API.createDefaultSetting();
            request.addQueryParam("lat", "" + position.latitude);
            request.addQueryParam("lon", "" + position.longitude);
            request.addQueryParam("results", "1");
            request.addQueryParam("output", "json");
            naviController.setEndAddress("");
            AjaxRequests.execJson(this, request, new JsonCallback() {
                @Override
                public void onCallbackAjax(JSONObject object, Exception exception, AjaxConfig config) {
                    if (object != null) {
                        try {
                            // The end address joins the Name of up to the first three address
                            // elements with no separator; elements A, B, C, D give ABC.
                            JSONArray elements = object.getJSONArray("Feature").getJSONObject(0)
                                    .getJSONObject("Property").getJSONArray("AddressElement");
                            int length = elements.length();
                            StringBuilder builder = new StringBuilder();
                            for (int i = 0; i < length && i < 3; i++) {
                                builder.append(elements.getJSONObject(i).getString("Name"));
                            }
                            naviController.setEndAddress(builder.toString());
                            // saveDriveRecord must run before finishSkillCheck, because
                            // finishSkillCheck nulls the skillChecker that saveDriveRecord needs.
                            saveDriveRecord(builder.toString());
                        } catch (JSONException e) {
                            saveDriveRecord("");
                        }
                    } else {
                        saveDriveRecord("");
                    }
                    stopDriveModeTracking();
                    finishSkillCheck();
                }

                @Override
                public void onCancelledAjax(AjaxConfig config) {
                    // A cancelled request still saves the record with an empty end point, which
                    // also skips the result alarm.
                    saveDriveRecord("");
                    stopDriveModeTracking();
                    finishSkillCheck();
                }
            });
        }
    }

    /**
     * Order matters: saveDriveScore writes the scores that logDriveScore and logScoreDetail then
     * read from config. Nulling the checker makes later calls return at once, so stop_navi,
     * stop_ad, stopDriveMode and onDestroy can each call it.
     */
    private void finishSkillCheck() {
        if (skillChecker == null) {
            return;
        }
        saveDriveScore();
        logDriveScore();
        logScoreDetail();
        skillChecker.stopRecording();
        skillChecker = null;
    }

    private void cancelVspTimer() {
        Timer timer = vspTimer;
        if (timer != null) {
            timer.cancel();
            vspTimer = null;
        }
    }

    /**
     * vspRunning is cleared first because unregisterSensor returns early while it is true. The
     * detector is stopped and detached, and the three observers that VSP shares with navigation
     * are removed whether or not navigation is still running.
     */
    private void stopVsp() {
        vspRunning = false;
        cancelVspTimer();
        unregisterSensor();
        SingletonHolder.getInstance().stop();
        SingletonHolder.getInstance().clearLogger();
        SingletonHolder.getInstance().clearListener();
        NaviStateHub.getInstance().removeRouteStatusObserver(this);
        NaviStateHub.getInstance().removeNaviSessionObserver(this);
        NaviStateHub.getInstance().removeMatchingObserver(this);
    }

    /**
     * Pausing stops the skill recording without dropping the checker, mutes the voice and logs the
     * pause; resumeNavi reverses each step.
     */
    private void suspendNavi() {
        naviController.setEnableSuspendNavi(true);
        DrivingSkillChecker checker = skillChecker;
        if (checker != null) {
            checker.stopRecording();
        }
        YNNaviWrapper.getInstance(getApplicationContext(), NaviStateHub.getInstance()).setVoiceEnabled(false);
        BeaconLogger.INSTANCE.logNavigationPause(new Date());
    }

    /**
     * Returns while VSP runs, because the speed estimate needs accelerometer samples.
     */
    private void unregisterSensor() {
        if (vspRunning) {
            return;
        }
        SensorManager sensorManager = this.sensorManager;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            this.sensorManager = null;
        }
    }

    /**
     * Maps a score to its logged text. -4 or lower (the not-scored marker from saveDriveScore)
     * becomes empty, 0 and up become digits, and -3 to -1 become the word null. Example: 85 gives
     * 85, -4 gives an empty value and -2 gives null.
     */
    private void putScore(String key, int score, HashMap<String, String> map) {
        map.put(key, score <= -4 ? "" : score >= 0 ? String.valueOf(score) : "null");
    }

    /**
     * A null title falls back to the current destination's name, or to empty text when the index
     * is past the list or the entry is null. In NAVI mode the body text reflects
     * backgroundVoiceEnabled; other modes show fixed text. naviController must exist, which
     * onCreate ensures.
     */
    private Notification buildNotification(String title) {
        if (title == null) {
            ArrayList<LocationModel> destinations = this.destinations;
            if (destinations != null) {
                int size = destinations.size();
                int index = this.destinationIndex;
                if (size > index && this.destinations.get(index) != null) {
                    title = this.destinations.get(this.destinationIndex).getName();
                } else {
                    title = "";
                }
            } else {
                title = "";
            }
        }
        String text;
        if (naviController.getDriveMode() == DriveMode.NAVI) {
            if (backgroundVoiceEnabled) {
                text = "\u30d0\u30c3\u30af\u30b0\u30e9\u30f3\u30c9\u6642\u306e\u6848\u5185\uff1aON";
            } else {
                text = "\u30d0\u30c3\u30af\u30b0\u30e9\u30f3\u30c9\u6642\u306e\u6848\u5185\uff1aOFF";
            }
        } else {
            text = "\u30bf\u30c3\u30d7\u3057\u3066\u30ab\u30fc\u30ca\u30d3\u30a2\u30d7\u30ea\u3092\u8d77\u52d5";
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("send", "running_activity");
        // The extra tells MainActivity it was opened from the running notice.
        PendingIntent activity = PendingIntent.getActivity(this, 10005, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.navi_service_notice_large_icon);
        NotificationCompat.Builder builder = new NotificationBuilderFactory(this).createBuilder(NaviNotificationChannel.NAVI);
        builder.setContentIntent(activity);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.navi_service_notice_small_icon);
        builder.setLargeIcon(bitmap);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setOngoing(true);
        builder.setPriority(2);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
        style.bigText(text);
        style.setBigContentTitle(title);
        return style.build();
    }

    private void releaseSensor() {
        unregisterSensor();
    }

    /**
     * True once the controller's run distance reaches 1000 and at least one minute (60000 ms) has
     * passed since naviStartTime; 1200 at 45 seconds gives false. With naviStartTime at -1, the
     * time test always passes, so only distance counts.
     */
    private boolean canRecordDrive() {
        NaviController controller = naviController;
        return controller != null && controller.getRunDistance() >= 1000
                && System.currentTimeMillis() - naviStartTime >= 60000L;
    }

    /**
     * Public hooks for code outside this class; the counts appear in NavigationEnd as pause,
     * roadway and rswitch.
     */
    public static void increaseStopCounter() {
        pauseCount++;
    }

    public static void increaseRoadwayCounter() {
        roadwayCount++;
    }

    public static void increaseRouteSwitchCounter() {
        routeSwitchCount++;
    }

    /**
     * Picks the toll road screen variant: ON_SKEWER when route guidance has started or there is no
     * controller, and the plain variant otherwise.
     */
    private UIFragmentManager.UIFragmentType getTollRoadFragmentType() {
        NaviController controller = naviController;
        if (controller != null) {
            if (controller.isRouteGuidanceStarted()) {
                return UIFragmentManager.UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER;
            }
            return UIFragmentManager.UIFragmentType.NAVI_TOLL_ROAD;
        }
        return UIFragmentManager.UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER;
    }

    /**
     * Runs only with drive records enabled and an active recording. The checker is asked for the
     * total with 100 and for each component with 25. A drive under 1000 sets all five values to
     * -4, the not-scored marker.
     */
    private void saveDriveScore() {
        if (config.driveRecordEnabled().get() && skillChecker.isRecording()) {
            try {
                int total = skillChecker.getTotalScore(100);
                int accel = skillChecker.getUpScore(25);
                int decel = skillChecker.getDownScore(25);
                int corner = skillChecker.getLeftRightScore(25);
                int handle = skillChecker.getLevelScore(25);
                // Drives that are too short are not scored.
                if (skillChecker.isDistanceBelow(1000.0)) {
                    total = -4;
                    accel = -4;
                    handle = -4;
                    decel = -4;
                    corner = -4;
                }
                // On debug-signed builds with debug scores on, stored debug values replace the
                // components and the total becomes their sum, e.g. 20+22+18+25 = 85.
                if (DebugBuildChecker.isDebugSigned(getApplicationContext()) && (Boolean) config.debugScoreEnabled().get()) {
                    accel = pointsStore.debugAccelScore().get();
                    decel = pointsStore.debugDecelScore().get();
                    corner = pointsStore.debugCornerScore().get();
                    handle = pointsStore.debugHandleScore().get();
                    total = accel + decel + corner + handle;
                }
                // previousScore takes the old score before that score is overwritten.
                config.previousScore().set(config.score().get());
                config.score().set(total);
                config.accelScore().set(accel);
                config.decelScore().set(decel);
                config.cornerScore().set(corner);
                config.handleScore().set(handle);
                saveScoreHistory(total);
                // Badge rules by total: 80 or more counts toward the good streak; any other real
                // score hides that badge, while -4 leaves badges alone. 90 or more adds the
                // year-level badge, and exactly 100 adds the full badge. Example: 92 counts and
                // keeps the streak and shows year-level, but not full.
                if (80 <= total) {
                    DriveRecordBadgeManager badgeManager = DriveRecordBadgeManager.instance;
                    badgeManager.countGoodScore();
                    badgeManager.updateGoodScoreStreak();
                    if (badgeManager.getCount() < badgeManager.getMaxCount()) {
                        badgeManager.update();
                    }
                } else if (total != -4) {
                    DriveRecordBadgeManager.instance.hideBadge();
                }
                if (90 <= total) {
                    DriveRecordBadgeManager.instance.showYearLevelBadge();
                }
                if (100 == total) {
                    DriveRecordBadgeManager.instance.showFullBadge();
                }
                // Posted so that listeners can refresh after the new scores are stored.
                DriveRecordFragment.CalculationEvent event = new DriveRecordFragment.CalculationEvent();
                EventBus.getDefault().post(event);
            } catch (IllegalStateException e) {
                AppLogger.logException(e);
            }
        }
    }

    public static void resetRunFlags() {
        setRunHighway(false);
        setRunTunnel(false);
        setRunJam(false);
    }

    /**
     * Loads on a new thread because it reads files. A missing or unreadable vsp.model or vsp.range
     * makes loadModel receive nulls. These are the files onModelTrained writes, so a trained model
     * is reused on the next start. The logger is attached only when vspLogEnabled is set, which
     * vsp_start does before calling this.
     */
    private void loadVspModel() {
        final OnNaviService service = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileInputStream modelStream = null;
                FileInputStream rangeStream = null;
                try {
                    modelStream = OnNaviService.this.openFileInput("vsp.model");
                    rangeStream = OnNaviService.this.openFileInput("vsp.range");
                    SingletonHolder.getInstance().loadModel(new BufferedReader(new InputStreamReader(modelStream, "UTF-8")),
                            new BufferedReader(new InputStreamReader(rangeStream, "UTF-8")));
                } catch (IOException e) {
                    SingletonHolder.getInstance().loadModel(null, null);
                } finally {
                    closeStream(modelStream);
                    closeStream(rangeStream);
                }
                if (vspLogEnabled) {
                    SingletonHolder.getInstance().setLogger(service);
                }
                SingletonHolder.getInstance().setListener(service);
                SingletonHolder.getInstance().start();
            }
        }).start();
    }

    /**
     * Skipped without a map position. Only a positioned fix (status 1) reaches the detector and
     * the skill checker. The status value in the log line is 1 for that case, 2 when there is no
     * detector, and 0 (with accuracy -1) when not positioned.
     */
    private void recordVspLocation() {
        LatLng position = NaviStateHub.getInstance().getNaviMap();
        if (position == null) {
            return;
        }
        Date date = NaviStateHub.getInstance().getArrivalTime();
        double now = System.currentTimeMillis() / 1000.0;
        double latitude = position.latitude;
        double longitude = position.longitude;
        if (positionStatus == 1) {
            if (SingletonHolder.getInstance() != null) {
                // Times are epoch seconds as doubles, and the arrival time from the hub is
                // converted the same way.
                SingletonHolder.getInstance().onLocationUpdate(now, date.getTime() / 1000.0, latitude, longitude, locationAccuracy);
                DrivingSkillChecker checker = skillChecker;
                if (checker != null) {
                    checker.onLocationSample(now, -1.0, latitude, longitude, locationAccuracy);
                }
                if (vspLogEnabled) {
                    log(String.format("%f\tLOC\t%f,%f,%f,%d,%f,%d", Double.valueOf(now), Double.valueOf(now),
                            Double.valueOf(latitude), Double.valueOf(longitude), Integer.valueOf(1),
                            Double.valueOf(locationAccuracy), Integer.valueOf(tunnelState)));
                }
            } else if (vspLogEnabled) {
                log(String.format("%f\tLOC\t%f,%f,%f,%d,%f,%d", Double.valueOf(now), Double.valueOf(now),
                        Double.valueOf(latitude), Double.valueOf(longitude), Integer.valueOf(2),
                        Double.valueOf(locationAccuracy), Integer.valueOf(tunnelState)));
            }
        } else if (vspLogEnabled) {
            log(String.format("%f\tLOC\t%f,%f,%f,%d,%d,%d", Double.valueOf(now), Double.valueOf(now),
                    Double.valueOf(latitude), Double.valueOf(longitude), Integer.valueOf(0), Integer.valueOf(-1),
                    Integer.valueOf(tunnelState)));
        }
    }

    /**
     * A failing close is ignored, since the stream is no longer used.
     */
    private void closeStream(FileInputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {}
        }
    }

    /**
     * Environment.MEDIA_MOUNTED has this value.
     */
    private boolean isExternalStorageMounted() {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    private void onStopDetected() {
        unregisterSensor();
    }

    /**
     * Reverse-geocodes the destination guide point and saves it as the last drive result.
     * logNavigationEnd calls this, and stopNavi usually follows and resets naviStartTime to -1 and
     * mileage to 0 before the reply comes. The callback therefore briefly restores the values
     * captured here; otherwise saveLastDriveResult would see -1 and write nothing.
     */
    private void requestGoalAddress(LatLng position) {
        AjaxConfig request = APIReverseGeocoder.API.createDefaultSetting();
        request.addQueryParam("lat", "" + position.latitude);
        request.addQueryParam("lon", "" + position.longitude);
        request.addQueryParam("results", "1");
        request.addQueryParam("output", "json");
        // The values are restored in the callback because the navigation state is reset meanwhile.
        final long savedStartTime = naviStartTime;
        final int savedMileage = this.mileage;
        final PointsStore savedStore = pointsStore;
        final String fallbackAddress = getResources().getString(R.string.navi_service_unknown_address);
        AjaxRequests.execJson(this, request, new JsonCallback() {
            @Override
            public void onCallbackAjax(JSONObject object, Exception exception, AjaxConfig config) {
                // A null response saves nothing. The live values are put back after the save, so
                // later code sees the current session.
                if (object != null) {
                    final long liveStartTime = naviStartTime;
                    final int liveMileage = mileage;
                    final PointsStore liveStore = pointsStore;
                    naviStartTime = savedStartTime;
                    mileage = savedMileage;
                    pointsStore = savedStore;
                    try {
                        JSONArray elements = object.getJSONArray("Feature").getJSONObject(0).getJSONObject("Property")
                                .getJSONArray("AddressElement");
                        int length = elements.length();
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < length && i < 3; i++) {
                            builder.append(elements.getJSONObject(i).getString("Name"));
                        }
                        saveLastDriveResult(builder.toString());
                    } catch (JSONException e) {
                        saveLastDriveResult(fallbackAddress);
                    }
                    naviStartTime = liveStartTime;
                    mileage = liveMileage;
                    pointsStore = liveStore;
                }
            }

            @Override
            public void onCancelledAjax(AjaxConfig config) {
                // A cancelled request still saves, with the fallback address text, using the same
                // swap.
                final long liveStartTime = naviStartTime;
                final int liveMileage = mileage;
                final PointsStore liveStore = pointsStore;
                naviStartTime = savedStartTime;
                mileage = savedMileage;
                pointsStore = savedStore;
                saveLastDriveResult(fallbackAddress);
                naviStartTime = liveStartTime;
                mileage = liveMileage;
                pointsStore = liveStore;
            }
        });
    }

    private void resetCounters() {
        pauseCount = 0;
        routeSwitchCount = 0;
        roadwayCount = 0;
    }

    /**
     * startRecording(false) continues with the totals kept from before the pause.
     */
    private void resumeNavi() {
        naviController.setEnableSuspendNavi(false);
        DrivingSkillChecker checker = skillChecker;
        if (checker != null && !checker.isRecording()) {
            skillChecker.startRecording(false);
        }
        YNNaviWrapper.getInstance(getApplicationContext(), NaviStateHub.getInstance()).setVoiceEnabled(true);
        BeaconLogger.INSTANCE.logNavigationPause(new Date());
    }

    /**
     * Writes DriveTime in whole minutes (125000 ms gives 2), RunDistance, EndPoint and EndDateTime
     * in epoch seconds as JSON into lastDriveModeResult, then tells BackupManager the data
     * changed. Nothing happens when drive records are disabled or there is no session.
     */
    private void saveLastDriveResult(String endPoint) {
        if (DomainRegistry.getInstance().getServiceLocator().getCacheService().driveRecordEnabled().get()
                && naviStartTime != -1L) {
            int driveMinutes = (int) ((new Date().getTime() - naviStartTime) / 60000L);
            JSONObject object = new JSONObject();
            try {
                object.put("DriveTime", driveMinutes);
                object.put("RunDistance", mileage);
                object.put("EndPoint", endPoint);
                object.put("EndDateTime", System.currentTimeMillis() / 1000L);
                pointsStore.lastDriveModeResult().set(object.toString());
            } catch (JSONException e) {}
            new BackupManager(getApplicationContext()).dataChanged();
        }
    }

    /**
     * Sets the departure address from up to three address element names. A null response or a JSON
     * error leaves the address that start_drive_mode cleared to empty.
     */
    private void requestStartAddress(LatLng position) {
        if (position == null) {
            return;
        }
        AjaxConfig request = APIReverseGeocoder.API.createDefaultSetting();
        request.addQueryParam("lat", "" + position.latitude);
        request.addQueryParam("lon", "" + position.longitude);
        request.addQueryParam("results", "1");
        request.addQueryParam("output", "json");
        AjaxRequests.execJson(this, request, new JsonCallback() {
            @Override
            public void onCallbackAjax(JSONObject object, Exception exception, AjaxConfig config) {
                if (object == null) {
                    return;
                }
                try {
                    JSONArray elements = object.getJSONArray("Feature").getJSONObject(0).getJSONObject("Property")
                            .getJSONArray("AddressElement");
                    int length = elements.length();
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < length && i < 3; i++) {
                        builder.append(elements.getJSONObject(i).getString("Name"));
                    }
                    naviController.setDepartureAddress(builder.toString());
                } catch (JSONException e) {}
            }

            @Override
            public void onCancelledAjax(AjaxConfig config) {}
        });
    }

    /**
     * Keeps all drive totals as JSON array text in the drive_score_history preferences file. A
     * score of 0 or more, or -4, is appended to the stored array; with nothing stored, or for any
     * other negative score, the history becomes a one-element array. If the stored text fails to
     * parse, the error is logged and an empty array is written. commit writes synchronously.
     */
    private void saveScoreHistory(int score) {
        JSONArray history = new JSONArray();
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("drive_score_history", 0);
        String stored = sharedPreferences.getString("drive_score_history", null);
        if (!TextUtils.isEmpty(stored) && (-1 < score || -4 == score)) {
            try {
                history = new JSONArray(stored);
                history.put(score);
            } catch (JSONException e) {
                AppLogger.logError(e);
            }
        } else {
            history.put(score);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("drive_score_history", history.toString());
        editor.commit();
    }

    /**
     * Writes the session record once, then clears driveRecordPending. It needs drive records
     * enabled, a session start and a pending record. A missing checker is reported, and the method
     * returns with the record still pending. Drives under 1000 save the result, the alarm and the
     * totals, but skip the badges and the backup call.
     */
    private void saveDriveRecord(String endPoint) {
        if (DomainRegistry.getInstance().getServiceLocator().getCacheService().driveRecordEnabled().get()
                && naviStartTime != -1L && driveRecordPending) {
            if (skillChecker == null) {
                AppLogger.logException(new Throwable("\u8d70\u884c\u8ddd\u96e2\u3092\u8a08\u308bAPI\u306fNULL\u306b\u306a\u3063\u3066\u3057\u307e\u3046\u3002"));
                return;
            }
            int driveMinutes = (int) ((new Date().getTime() - naviStartTime) / 60000L);
            JSONObject object = new JSONObject();
            try {
                object.put("DriveTime", driveMinutes);
                object.put("RunDistance", mileage);
                object.put("EndPoint", endPoint);
                object.put("EndDateTime", System.currentTimeMillis() / 1000L);
                pointsStore.lastNaviResult().set(object.toString());
                scheduleDriveResultNotification(endPoint);
                pointsStore.updateTotals();
                if (skillChecker.isDistanceBelow(1000.0)) {
                    driveRecordPending = false;
                    logDriveRun(driveMinutes, mileage);
                    return;
                }
                naviController.setNewRecordFlag(true);
                // Week numbers start on Monday; consecutive weeks keep the weekly streak.
                Calendar now = Calendar.getInstance();
                now.setFirstDayOfWeek(2);
                Calendar firstWeek = Calendar.getInstance();
                firstWeek.setFirstDayOfWeek(2);
                // Field numbers are Calendar constants: 1 YEAR, 0 JANUARY, 6 DAY_OF_YEAR, 7
                // DAY_OF_WEEK, 5 DAY_OF_MONTH, 3 WEEK_OF_YEAR. The code finds the first Monday
                // after 1 January of the previous year and uses its day of month as the minimal
                // days in the first week. If that 1 January is a Wednesday, 9-4 = 5 days gives
                // Monday 6 January, so the value is 6.
                firstWeek.set(now.get(1) - 1, 0, 1);
                firstWeek.add(6, 9 - firstWeek.get(7));
                now.setMinimalDaysInFirstWeek(firstWeek.get(5));
                Calendar newYear = (Calendar) now.clone();
                newYear.set(now.get(1), 0, 1);
                int newYearWeek = newYear.get(3);
                int lastWeek = pointsStore.weekNumber().get();
                int currentWeek = now.get(3);
                int weekGap;
                // The streak continues when no week is stored yet, when this week follows the
                // stored one, or across the year change from the week holding 1 January to week 1.
                // In that case the week is stored, the year tally is updated and the week badge is
                // shown while below its maximum. A gap of more than one week stores the week and
                // restarts the year tally. Example: stored 10, now 11 continues, now 13 restarts,
                // now 10 changes nothing.
                if (lastWeek != 0 && (weekGap = currentWeek - lastWeek) != 1 && (lastWeek != newYearWeek || currentWeek != 1)) {
                    if (1 < weekGap) {
                        pointsStore.weekNumber().set(currentWeek);
                        DriveRecordBadgeManager badgeManager = DriveRecordBadgeManager.instance;
                        badgeManager.clearYear();
                        badgeManager.updateYear();
                    }
                } else {
                    pointsStore.weekNumber().set(currentWeek);
                    DriveRecordBadgeManager badgeManager = DriveRecordBadgeManager.instance;
                    badgeManager.updateYear();
                    if (badgeManager.getWeekCount() < badgeManager.getWeekMax()) {
                        badgeManager.showWeekBadge();
                    }
                }
                DriveRecordBadgeManager badgeManager = DriveRecordBadgeManager.instance;
                badgeManager.showYearBadge();
                // Total distance is passed to the badge manager divided by 1000 with integer
                // division.
                badgeManager.updateTotalDistance(pointsStore.totalDistance().get().intValue() / 1000);
                logDriveRun(driveMinutes, mileage);
            } catch (JSONException e) {}
            driveRecordPending = false;
            new BackupManager(getApplicationContext()).dataChanged();
        }
    }

    /**
     * Logs the four stored component scores through putScore, so unscored drives show empty
     * values.
     */
    private void logScoreDetail() {
        HashMap<String, String> map = new HashMap<>();
        putScore("accel", config.accelScore().get(), map);
        putScore("decel", config.decelScore().get(), map);
        putScore("corner", config.cornerScore().get(), map);
        putScore("handl", config.handleScore().get(), map);
        LogHelper.logTopEvent(this, "drlog_dtl", map);
    }

    /**
     * An arrival has already logged NavigationEnd from update(), so this avoids a second event.
     */
    private void logNavigationEndIfNotArrived() {
        if (!arrived) {
            logNavigationEnd();
        }
    }

    /**
     * Builds the NavigationEnd event from 26 key/value pairs in one flat array, with keys at even
     * indexes. navitime is the seconds since naviStartTime, or -1. With a session and a valid
     * destination index, it also saves the drive record under the destination name and starts the
     * goal-address lookup. Callers run it before stopNavi, which resets the values read here.
     */
    private void logNavigationEnd() {
        int nowSeconds = (int) (new Date().getTime() / 1000L);
        long startTime = this.naviStartTime;
        int startSeconds = (int) (startTime / 1000L);
        int rest = -1;
        int naviTime;
        if (startTime != -1L) {
            naviTime = nowSeconds - startSeconds;
            if (destinationIndex < this.destinations.size()) {
                saveDriveRecord(this.destinations.get(destinationIndex).getName());
                requestGoalAddress(new LatLng(this.destinations.get(destinationIndex).getGuideLat(),
                        this.destinations.get(destinationIndex).getGuideLng()));
            }
        } else {
            naviTime = -1;
        }
        Date arrival;
        int timeDiff;
        // timediff is the seconds between arrival and the first estimate, positive when late: an
        // estimate of 10:00:00 and an arrival at 10:03:20 give 200. It stays -1 without an arrival
        // or an estimate.
        if (arrived && (arrival = estimatedArrival) != null) {
            timeDiff = (int) (nowSeconds - arrival.getTime() / 1000L);
        } else {
            timeDiff = -1;
        }
        if (!arrived) {
            rest = remainingDistance / 1000;
        }
        String prefCode;
        // goalpref is the prefecture code of the final destination, not of the current leg.
        if (this.destinations.size() > 0) {
            ArrayList<LocationModel> destinations = this.destinations;
            prefCode = destinations.get(destinations.size() - 1).getPrefCode();
        } else {
            prefCode = "";
        }
        endTrafficBytes = TrafficMonitor.Companion.obtain(getApplicationContext()).getTotalBytes();
        String[] params = new String[52];
        params[0] = "navitime";
        params[1] = "" + naviTime;
        params[2] = "timediff";
        params[3] = "" + timeDiff;
        params[4] = "rest";
        params[5] = "" + rest;
        params[6] = "reroute";
        params[7] = rerouted ? "on" : "off";
        params[8] = "rerouten";
        params[9] = "" + rerouteCount;
        params[10] = "defer";
        params[11] = deferred ? "on" : "off";
        params[12] = "stop";
        params[13] = !stopped ? "off" : "on";
        params[14] = "arrival";
        params[15] = arrived ? "1" : "0";
        params[16] = "mileage";
        params[17] = "" + mileage;
        params[18] = "goaluid";
        params[19] = goalUid;
        params[20] = "goalgid";
        params[21] = goalGid;
        params[22] = "tripid";
        params[23] = tripId;
        params[24] = "routhigh";
        params[25] = routeHighway;
        params[26] = "runhigh";
        params[27] = runHighway;
        params[28] = "runjam";
        params[29] = runJam;
        params[30] = "runtnn";
        params[31] = runTunnel;
        params[32] = "pause";
        params[33] = String.valueOf(pauseCount);
        params[34] = "rswitch";
        params[35] = String.valueOf(routeSwitchCount);
        params[36] = "roadway";
        params[37] = String.valueOf(roadwayCount);
        params[38] = "routset";
        params[39] = routeSetting;
        params[40] = "d_batchr";
        params[41] = String.valueOf(SystemUtils.getBatteryStatus(this));
        params[42] = "goalgpt";
        params[43] = goalGuidePoint;
        params[44] = "statpref";
        params[45] = startPrefCode;
        params[46] = "goalpref";
        params[47] = prefCode;
        params[48] = "ntwrk";
        params[49] = String.valueOf(endTrafficBytes - startTrafficBytes);
        params[50] = "misnavi";
        params[51] = String.valueOf(this.misNaviCount);
        LogHelper.logTopEventParams(this, "NavigationEnd", params);
        // The probe event carries 1 on arrival and 0 otherwise.
        ProbeEventSender.sendProbeEvent(this, ProbeUserEvent.NAVI_END, !arrived ? "0" : "1");
    }

    /**
     * distnce is the distance divided by 1000 with integer division, so 2500 logs as 2.
     */
    private void logDriveRun(int driveMinutes, int distance) {
        HashMap<String, String> map = new HashMap<>();
        map.put("time", "" + driveMinutes);
        map.put("distnce", "" + distance / 1000);
        LogHelper.logTopEvent(this, "drlog_run", map);
    }

    private void logDriveScore() {
        HashMap<String, String> map = new HashMap<>();
        putScore("reslt", config.score().get(), map);
        LogHelper.logTopEvent(this, "drlog_score", map);
    }

    /**
     * Skipped for an empty end point, which the failure paths pass, and for drives ending at or
     * after the limit hour.
     */
    private void scheduleDriveResultNotification(String endPoint) {
        Calendar calendar = Calendar.getInstance();
        if (resultNotifyLimitHour <= calendar.get(Calendar.HOUR_OF_DAY)) {
            return;
        }
        if (endPoint.isEmpty()) {
            return;
        }
        calendar.set(Calendar.HOUR_OF_DAY, resultNotifyHour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Intent intent = new Intent(getApplicationContext(), DriveResultReceiver.class);
        intent.putExtra("location", endPoint);
        // Request code and intent are fixed, so setExact replaces any earlier pending result
        // alarm.
        PendingIntent broadcast = PendingIntent.getBroadcast(getApplicationContext(), 10007, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService("alarm");
        if (alarmManager != null) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
        }
    }

    /**
     * Begins a navigation session: notification, an immediate stop check, a defer check in 15
     * minutes, a mileage reset and eight hub observers; the direction observer is added later with
     * success_start_navi. naviStartTime is not set here but by the first enterForeground, and
     * mileage tracking starts only with a controller.
     */
    public void startNavi(boolean backgroundVoiceEnabled) {
        this.backgroundVoiceEnabled = backgroundVoiceEnabled;
        showNotification(true, null);
        // The wake lock is held only while background voice is on, and stopNavi releases it.
        if (this.backgroundVoiceEnabled && wakeLock == null) {
            wakeLock = ((PowerManager) getSystemService("power")).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YCarnavi");
            wakeLock.acquire();
        }
        handler.postDelayed(stopCheckRunnable, 0L);
        handler.postDelayed(deferCheckRunnable, 900000L);
        mileage = 0;
        NaviController controller = naviController;
        if (controller != null) {
            controller.setRunDistance(0);
            pointsStore.mileage().set(0);
            if (positionThirtySecondsAgo != null) {
                AppLogger.logException(new Throwable("30\u79d2\u524d\u306e\u4f4d\u7f6e\u60c5\u5831\u306f\u521d\u671f\u5316\u3055\u308c\u3066\u3044\u306a\u3044\u3067\u3059\u3002"));
            }
            handler.postDelayed(mileageRunnable, 1000L);
        }
        NaviStateHub.getInstance().addActiveObserver(this);
        NaviStateHub.getInstance().addRouteStatusObserver(this);
        NaviStateHub.getInstance().addRerouteObserver(this);
        NaviStateHub.getInstance().addRouteListObserver(this);
        NaviStateHub.getInstance().addNaviSessionObserver(this);
        NaviStateHub.getInstance().addTrafficObserver(this);
        NaviStateHub.getInstance().addGuideObserver(this);
        NaviStateHub.getInstance().addMatchingObserver(this);
        HaasNetworkLogging.INSTANCE.start(getApplicationContext());
    }

    /**
     * Ends the session and returns the per-session state to its initial values for the next start.
     * On API 26 and later the int form of stopForeground is used, where 1 removes the notification
     * just as true does on older versions. Static counters, run flags and the destination list are
     * left unchanged.
     */
    public void stopNavi(boolean stopGuidance) {
        arrivalEstimated = false;
        rerouted = false;
        rerouteCount = 0;
        stopped = false;
        arrived = false;
        deferred = false;
        guidanceReceived = false;
        estimatedArrival = null;
        handler.removeCallbacks(stayCheckRunnable);
        handler.removeCallbacks(mileageRunnable);
        handler.removeCallbacks(stopCheckRunnable);
        handler.removeCallbacks(deferCheckRunnable);
        if (Build.VERSION.SDK_INT >= 26) {
            stopForeground(1);
        } else {
            stopForeground(true);
        }
        PowerManager.WakeLock lock = wakeLock;
        if (lock != null) {
            lock.release();
            wakeLock = null;
        }
        // Callers pass inBackground, so guidance is stopped here only when the service is in the
        // background.
        if (stopGuidance) {
            naviWrapper.stopGuidance();
        }
        if (!vspRunning) {
            NaviStateHub.getInstance().removeRouteStatusObserver(this);
            NaviStateHub.getInstance().removeNaviSessionObserver(this);
            NaviStateHub.getInstance().removeMatchingObserver(this);
        }
        NaviStateHub.getInstance().removeActiveObserver(this);
        NaviStateHub.getInstance().removeRerouteObserver(this);
        NaviStateHub.getInstance().removeRouteListObserver(this);
        NaviStateHub.getInstance().removeTrafficObserver(this);
        NaviStateHub.getInstance().removeGuideObserver(this);
        NaviStateHub.getInstance().removeDirectionObserver(this);
        NotificationManager manager = notificationManager;
        if (manager != null) {
            manager.cancel(1);
            notificationManager.cancel(2);
        }
        HaasNetworkLogging.INSTANCE.stop();
        stopDriveModeTracking();
        // Resetting firstForeground makes the next enterForeground restart the session clock, the
        // checks and the observers.
        inBackground = false;
        naviStartTime = -1L;
        currentPosition = null;
        lastPosition = null;
        mileage = 0;
        checkpointMileage = 0;
        positionThirtySecondsAgo = null;
        firstForeground = true;
    }

    /**
     * Persists a newly trained model to vsp.model and vsp.range in private storage (mode 0
     * overwrites), where loadVspModel reads them next time. Each file has its own try, so one
     * failure does not stop the other.
     */
    @Override
    public void onModelTrained(ScaledModel model) {
        try {
            FileOutputStream stream = openFileOutput("vsp.model", 0);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
            model.saveModel(writer);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            FileOutputStream stream = openFileOutput("vsp.range", 0);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
            model.saveRange(writer);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no effect after arrival. The spoken notice is queued once, 100 ms later, on a new
     * Handler for the calling thread, and a toast is shown unless navigation is suspended. The
     * stay check posted 2 minutes out starts from a null position, so its first run only records
     * where the car is.
     */
    public void enterBackground() {
        if (arrived) {
            return;
        }
        if (!backgroundNoticeShown) {
            backgroundNoticeShown = true;
            new Handler().postDelayed(backgroundNoticeRunnable, 100L);
        }
        if (!naviController.isEnableSuspendNavi()) {
            Toast.makeText(getApplicationContext(),
                    "\u97f3\u58f0\u6848\u5185\u3092\u7d9a\u3051\u307e\u3059\u3002\u4f4d\u7f6e\u60c5\u5831\u306e\u53d6\u5f97\u72b6\u6cc1\u306b\u3088\u308a\u6848\u5185\u3055\u308c\u306a\u3044\u5834\u5408\u304c\u3042\u308a\u307e\u3059\u3002",
                    1).show();
        }
        inBackground = true;
        stayCheckPosition = null;
        handler.postDelayed(stayCheckRunnable, 120000L);
        showNotification(true, null);
    }

    /**
     * Cancels the stay check. Only the first call after stopNavi stamps naviStartTime, starts the
     * stop and defer checks and mileage tracking, and registers the observers; later calls just
     * refresh the notification.
     */
    public void enterForeground() {
        inBackground = false;
        handler.removeCallbacks(stayCheckRunnable);
        showNotification(true, null);
        if (firstForeground) {
            firstForeground = false;
            handler.postDelayed(stopCheckRunnable, 0L);
            handler.postDelayed(deferCheckRunnable, 900000L);
            naviStartTime = new Date().getTime();
            NaviStateHub.getInstance().addActiveObserver(this);
            NaviStateHub.getInstance().addRouteStatusObserver(this);
            NaviStateHub.getInstance().addRerouteObserver(this);
            NaviStateHub.getInstance().addRouteListObserver(this);
            NaviStateHub.getInstance().addNaviSessionObserver(this);
            NaviStateHub.getInstance().addMatchingObserver(this);
            NaviStateHub.getInstance().addTrafficObserver(this);
            NaviStateHub.getInstance().addGuideObserver(this);
            NaviController controller = naviController;
            if (controller != null) {
                startMileageTracking(controller.getCarType(), 2);
            }
        }
    }

    /**
     * Appends one line to vsp_log_<logTimestamp>.txt under the app's external vsp folder in
     * Shift-JIS, opening and closing the file for each line. Without that folder, or on a write
     * error, the line is dropped.
     */
    @Override
    public void log(String message) {
        File externalFilesDir = getExternalFilesDir("vsp");
        if (externalFilesDir == null) {
            return;
        }
        String path = externalFilesDir.getAbsolutePath() + "/vsp_log_" + logTimestamp + ".txt";
        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, true),
                    "Shift-JIS"));
            writer.append(message);
            writer.append("\n");
            writer.close();
        } catch (IOException e) {}
    }

    /**
     * The wrapper and controller are created here, before any command is handled, so later
     * commands find them set.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        naviWrapper = YNNaviWrapper.getInstance(getApplicationContext(), NaviStateHub.getInstance());
        naviController = new NaviController(getApplicationContext());
        destroyed = false;
    }

    /**
     * Stops VSP if it is running, and finishes the skill check, which saves the scores of a
     * session that is still recording.
     */
    @Override
    public void onDestroy() {
        HaasNetworkLogging.INSTANCE.stop();
        destroyed = true;
        handler.removeCallbacks(stayCheckRunnable);
        handler.removeCallbacks(stopCheckRunnable);
        handler.removeCallbacks(deferCheckRunnable);
        handler.removeCallbacks(mileageRunnable);
        NaviController controller = naviController;
        if (controller != null) {
            controller.setRunDistance(0);
        }
        if (vspRunning) {
            stopVsp();
        }
        releaseSensor();
        driveRecordPending = false;
        inBackground = false;
        DriveInsuranceManager.INSTANCE.refreshContractMode(CONTRACT_MODE.UN_CONTRACT);
        finishSkillCheck();
        super.onDestroy();
    }

    /**
     * Feeds the same timestamp and scaled axes to the detector and, during a session, to the skill
     * checker.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && SingletonHolder.getInstance() != null) {
            float[] values = event.values;
            // Accelerations in units of standard gravity.
            double x = values[0] / SensorManager.GRAVITY_EARTH;
            double y = values[1] / SensorManager.GRAVITY_EARTH;
            double z = values[2] / SensorManager.GRAVITY_EARTH;
            long currentTimeMillis = System.currentTimeMillis();
            StopDetector engine = SingletonHolder.getInstance();
            double time = currentTimeMillis / 1000.0;
            engine.onPostureUpdate(time, x, y, z);
            DrivingSkillChecker checker = skillChecker;
            if (checker != null) {
                checker.onPostureSample(time, x, y, z);
            }
            if (vspLogEnabled) {
                log(String.format("%f\tACC\t%f,%f,%f,%f", Double.valueOf(time), Double.valueOf(time), Double.valueOf(x),
                        Double.valueOf(y), Double.valueOf(z)));
            }
        }
    }

    /**
     * Dispatches on the send extra; a null intent or a missing extra does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String command = intent.getStringExtra("send");
            if (command != null) {
                if (command.equals("start_navi")) {
                    // The destination list is replaced only when the extra is present; otherwise
                    // the previous list and index carry over.
                    Parcelable[] destinationExtras = intent.getParcelableArrayExtra("destination_name");
                    boolean voiceEnabled = intent.getBooleanExtra("background_voice_enabled", false);
                    if (destinationExtras != null) {
                        if (destinations == null) {
                            destinations = new ArrayList<>();
                        }
                        destinations.clear();
                        for (Parcelable parcelable : destinationExtras) {
                            destinations.add((LocationModel) parcelable);
                        }
                        destinationIndex = 0;
                    }
                    startNavi(voiceEnabled);
                    DriveInsuranceManager.INSTANCE.requestContractMode(CONTRACT_MODE.UN_CONTRACT);
                    startSkillCheck();
                    // Baseline for the ntwrk byte count in NavigationEnd.
                    startTrafficBytes = TrafficMonitor.Companion.obtain(getApplicationContext()).getTotalBytes();
                    driveRecordPending = true;
                } else if (command.equals("running_service")) {
                    runningService();
                } else if (command.equals("goto_background")) {
                    enterBackground();
                } else if (command.equals("goto_foreground")) {
                    enterForeground();
                } else if (command.equals("success_start_navi")) {
                    NaviController controller = naviController;
                    if (controller != null) {
                        controller.setAnalyzeSatisfied(false);
                        startMileageTracking(naviController.getCarType(), 2);
                    }
                    goalUid = intent.getStringExtra("goal_uid");
                    goalGid = intent.getStringExtra("goal_gid");
                    tripId = intent.getStringExtra("trip_id");
                    goalGuidePoint = intent.getStringExtra("goal_guide_point");
                    requestStartPrefCode(NaviStateHub.getInstance().getNaviMap());
                    NaviStateHub.getInstance().addDirectionObserver(this);
                    this.misNaviCount = 0;
                } else if (command.equals("stop_navi")) {
                    stopNavi(inBackground);
                    resetCounters();
                    DriveInsuranceManager.INSTANCE.refreshContractMode(CONTRACT_MODE.UN_CONTRACT);
                    finishSkillCheck();
                    naviController.setEnableSuspendNavi(false);
                } else if (command.equals("vsp_start")) {
                    NaviStateHub.getInstance().addRouteStatusObserver(this);
                    NaviStateHub.getInstance().addNaviSessionObserver(this);
                    NaviStateHub.getInstance().addMatchingObserver(this);
                    vspLogEnabled = DebugBuildChecker.isDebugSigned(getApplicationContext()) && isExternalStorageMounted();
                    if (!vspRunning) {
                        vspRunning = true;
                        loadVspModel();
                    }
                    if (Build.VERSION.SDK_INT >= 26) {
                        startForeground(1, buildNotification(null));
                    }
                    startVsp();
                } else if (command.equals("vsp_stop")) {
                    stopVsp();
                } else if (command.equals("end_of_midstream")) {
                    logNavigationEndIfNotArrived();
                    stopNavi(inBackground);
                } else if (command.equals("check_move_start")) {
                    handler.removeCallbacks(stayCheckRunnable);
                    stayCheckPosition = null;
                    handler.postDelayed(stayCheckRunnable, 120000L);
                } else if (command.equals("start_drive_mode")) {
                    if (naviController != null) {
                        driveModeRunning = true;
                        NaviStateHub.getInstance().addNaviSessionObserver(this);
                        NaviStateHub.getInstance().addMatchingObserver(this);
                        handler.postDelayed(stopCheckRunnable, 0L);
                        mileage = 0;
                        checkpointMileage = 0;
                        tickCount = 0;
                        currentPosition = null;
                        stayCheckPosition = null;
                        positionThirtySecondsAgo = null;
                        lastPosition = null;
                        naviController.setDepartureAddress("");
                        naviController.setEndAddress("");
                        requestStartAddress(NaviStateHub.getInstance().getNaviMap());
                        naviController.setAnalyzeSatisfied(false);
                        naviStartTime = new Date().getTime();
                        startMileageTracking(naviController.getCarType(), 2);
                        DriveInsuranceManager.INSTANCE.requestContractMode(CONTRACT_MODE.UN_CONTRACT);
                        startSkillCheck();
                        driveRecordPending = true;
                    }
                } else if (command.equals("stop_drive_mode")) {
                    stopDriveMode();
                    DriveInsuranceManager.INSTANCE.refreshContractMode(CONTRACT_MODE.UN_CONTRACT);
                } else if (command.equals("stop_ad")) {
                    DriveInsuranceManager.INSTANCE.refreshContractMode(CONTRACT_MODE.UN_CONTRACT);
                    finishSkillCheck();
                    resetCounters();
                } else if (command.equals("suspend_navi")) {
                    suspendNavi();
                } else if (command.equals("resume_navi")) {
                    resumeNavi();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void runningService() {
        showNotification(true, null);
    }

    /**
     * Dispatches on the observable type. The fields set here are read by the Handler runnables and
     * the VSP tick.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof LocationObservable) {
            LocationObservable observedLocation = (LocationObservable) observable;
            locationObservable = observedLocation;
            currentPosition = observedLocation.getLocation();
            tunnelState = observedLocation.getPriority();
            locationAccuracy = observedLocation.getAccuracy();
            positionStatus = observedLocation.getCount();
            // A location status of 1 sets runHighway and a priority of 1 sets runTunnel; neither
            // flag is cleared here.
            if (observedLocation.getStatus() == 1) {
                setRunHighway(true);
            }
            if (observedLocation.getPriority() == 1) {
                setRunTunnel(true);
            }
            Location location = new Location("analyze_drive");
            location.setSpeed(observedLocation.getSpeed());
            location.setLatitude(currentPosition.latitude);
            location.setLongitude(currentPosition.longitude);
            location.setTime(observedLocation.getTime().getTime());
        } else if (observable instanceof MatchingStatusObservable) {
            matchingStatus = ((MatchingStatusObservable) observable).getMatchingStatus();
        } else if (observable instanceof BooleanObservable) {
            BooleanObservable arrival = (BooleanObservable) observable;
            // On arrival it logs NavigationEnd and stops mileage, network logging and drive-mode
            // tracking, but it does not call stopNavi. arrived therefore stays true, and later
            // enterBackground and logNavigationEndIfNotArrived calls do nothing.
            if (arrival.getValue()) {
                arrived = arrival.getValue();
                logNavigationEnd();
                Handler handler = this.handler;
                if (handler != null) {
                    handler.removeCallbacks(mileageRunnable);
                }
                HaasNetworkLogging.INSTANCE.stop();
                stopDriveModeTracking();
            }
            // Shows the arrived screen only while in the background.
            if (inBackground && arrival.getValue()) {
                fragmentManager.getNewInstance(UIFragmentManager.UIFragmentType.NAVI_ARRIVED);
            }
        } else if (observable instanceof ObjectObservable) {
            // guidanceReceived turns true even for a null value, which lets the defer check mark a
            // deferral.
            guidanceReceived = true;
            if ((guidance = ((ObjectObservable) observable).getValue()) != null) {
                if (!arrivalEstimated) {
                    arrivalEstimated = true;
                    long now = new Date().getTime();
                    // destinationTime is in seconds to the destination: 1800 gives an estimate 30
                    // minutes from now.
                    long remainingMillis = guidance.currentPoint.roadInfo.destinationTime * 1000;
                    estimatedArrival = new Date(now + remainingMillis);
                }
                remainingDistance = guidance.currentPoint.laneInfo.destinationDistance;
            }
            YNNaviWrapper.GuidanceSnapshot snapshot = guidance;
            if (snapshot != null) {
                // onHighway follows whether the snapshot has groups; the same test picks the toll
                // road screen below.
                onHighway = snapshot.groups != null;
            }
            // Reset on every guidance update, so a snapshot without the current position's info leaves the road type
            // unknown (-1) for the VSP rules.
            roadType = -1;
            if (snapshot != null) {
                FlagState condition = snapshot.condition;
                if (condition != null) {
                    roadType = condition.code;
                }
            }
            YNNaviWrapper.GuidanceSnapshot current = guidance;
            if (current != null) {
                List<YNNaviWrapper.JamInfo> jams = current.branchPoints;
                // runJam turns true when the first jam entry has a positive length.
                if (jams != null && jams.size() > 0 && guidance.branchPoints.get(0).length > 0) {
                    setRunJam(true);
                }
            }
            // Switches between the general road and toll road screens while in the background.
            if (inBackground && guidance != null) {
                UIFragmentManager.UIFragmentType shownType = fragmentManager.getShownType();
                if (shownType != null) {
                    switch (shownType) {
                        case NAVI_GENERAL_ROAD:
                            if (guidance.groups != null) {
                                fragmentManager.getNewInstance(getTollRoadFragmentType());
                            }
                            break;
                        case NAVI_TOLL_ROAD:
                        case NAVI_TOLL_ROAD_ON_SKEWER:
                            if (guidance.groups == null) {
                                fragmentManager.getNewInstance(UIFragmentManager.UIFragmentType.NAVI_GENERAL_ROAD);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } else if (observable instanceof RefreshObservable) {
            // Moves to the next leg, and the notification title moves to the new destination name.
            destinationIndex++;
            showNotification(true, null);
        } else if (observable instanceof RouteObservable) {
            // Only reroute calculations count; initial route calculations do not.
            if (((RouteObservable) observable).getCalcType() == YNNaviWrapper.YNRouteCalcType.Calc_Reroute) {
                rerouted = true;
                rerouteCount++;
                LogHelper.newLoggerWithPageData(getApplicationContext(), "YOUR_SPACE_ID", "reroute=1").sendView("");
            }
        } else if (observable instanceof DataObservable) {
            // Handled only on debug-signed builds.
            if (!DebugBuildChecker.isDebugSigned(getApplicationContext())) {
                return;
            }
            RerouteOption result = ((DataObservable) observable).data;
            if (!result.enabled) {
                YNOptimumRerouteNG_Couse course = result.course;
                if (course != null) {
                    course.ordinal();
                }
            }
        } else if (observable instanceof DirectionState) {
            // The direction is mapped through VoiceDirEnum by name, and the panel direction comes
            // from the dir preferences. -1 on either side means unknown and is never counted.
            int dirInt = VoiceDirEnum.valueOf(((DirectionState) observable).getDirection().toString()).getDirInt();
            int panelDir = getSharedPreferences("dir", 0).getInt("panelDir", -1);
            // Counts voice directions that disagree with the direction panel.
            if (dirInt != -1 && panelDir != -1 && dirInt != panelDir) {
                misNaviCount++;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
