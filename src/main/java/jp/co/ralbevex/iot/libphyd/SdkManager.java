/*
 * Coordinates drive measurements for the app layer. Each drive is a DrivingContext keyed by UUID
 * in the contexts map, which only changes under lock, while the entry points are synchronized on
 * the manager and first ask the StatusMonitor whether the call is allowed. A drive starts through
 * startMeasurement, and its processor's callbacks store results into storage through the backup
 * thread. Stop or cancel notifications then release the processor so startPostProcess can turn the
 * stored data into stats, archives and listener callbacks before clearing it. Drives left on disk
 * are rebuilt by loadDriveContexts from their DC_CONFIG records and archived in turn by
 * processRemainData, and listener callbacks go to the looper that called setListener, so
 * initialize runs first, then setListener, until terminate undoes both.
 */
package jp.co.ralbevex.iot.libphyd;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages state, and provides some functions.
 */
final class SdkManager {
    /**
     * Upper bound on archived drive logs. getDriveLogCount sizes its array to this value, so it
     * never reports more than 1000. Once the count reaches 1000, startMeasurement returns
     * EXIST_REMAIN_DATA and both post-process paths skip creating an archive.
     */
    private static final int MAX_DURATION_FILE_COUNT = 1000;

    /**
     * Set by initialize from the env id and cleared by terminate. startMeasurement refuses with
     * PARAMETER_ERROR while it is null and otherwise passes it to Config.create.
     */
    private EnvType envType;

    /**
     * Shared by all drives and read when startTimeout arms the timer. The default is 300 minutes,
     * 300 × 60 × 1000 = 18,000,000 ms; updateTimeout replaces it from the processor rate before
     * each start.
     */
    private long timeoutMillis = 300 * 60 * 1000;

    /**
     * Bound to the looper of the thread that called setListener, and every listener callback is
     * posted here. While it is null, notifications are dropped with a warning, and the stop and
     * cancel paths change their state inline instead.
     */
    private Handler notificationHandler = null;

    /**
     * True only after storage and uploader both initialized without error; terminate resets it.
     * driveContextsLoaded makes the disk scan run once per initialization for checkRemainData and
     * processRemainData, while clearAllData rescans every time.
     */
    private boolean initialized = false;
    private boolean driveContextsLoaded = false;

    /**
     * True from the start of processRemainData until the last task of its queue clears it, on the
     * notification looper or inline when no handler is set. terminate and clearAllData poll it
     * before tearing anything down.
     */
    private boolean busy = false;

    /**
     * Reset to NO_ERROR at the start of each processRemainData batch and overwritten by every
     * error met while collecting or archiving entries, so onProcessRemainDataFinished reports the
     * last one.
     */
    ErrorCode2 lastError = ErrorCode2.NO_ERROR;

    /**
     * Set by a drive once its processor and timer start; cleared by the stop and cancel
     * notifications and by a failed start. isMeasurementActive combines it with the presence of a
     * non-idle drive.
     */
    private boolean measuring = false;

    /**
     * Created in the constructor with this manager. Every entry point returns API_SEQUENCE_ERROR
     * when its isAllowed check fails, before touching any other state.
     */
    private StatusMonitor stateMachine = null;

    private EventListener listener = null;

    private Context context = null;

    /**
     * Bound to the looper that called processRemainData; the leftover entries and the final report
     * run on it in posting order. isOnBlockedLooper compares the current looper against it.
     */
    private Handler workHandler = null;

    /**
     * Guards contexts only. It is separate from the manager's monitor, so tasks on loopers, such
     * as post-process completion and failed-start cleanup, can remove drives without the monitor
     * that a synchronized entry point may hold.
     */
    Object lock = new Object();

    /**
     * Cleared when a batch is set up and set by any entry whose processRemainData returns
     * normally. The final task of the batch reads it to decide whether onDriveLogCreated is sent.
     */
    private boolean remainDataStarted = false;

    /**
     * Measuring uuid.
     */
    private UUID currentUuid = null;

    /**
     * One drive: its processor, config, timer, backup and stop threads, and the metadata needed to
     * build output. It is also the processor's listener, so processor callbacks arrive here and
     * are forwarded to the manager's listener. Drives made by startMeasurement get a processor
     * through initProcessor; drives rebuilt by loadDriveContexts never do, which keeps them idle
     * so only the post-process and remain-data paths accept them.
     */
    class DrivingContext implements SdkController.Listener {
        /**
         * Identifies the drive everywhere: the key in contexts, the processor's data directory
         * name, and the key for every storage and uploader call.
         */
        final UUID uuid;
        final SdkManager sdkManager = SdkManager.this;

        private final Context context;
        /**
         * Non-null only between initProcessor and releaseResources; the state predicates below
         * depend entirely on it.
         */
        private SdkController processor;

        private Config config;

        private Map<VersionType, String> versions;

        private Handler timeoutHandler;
        private Runnable timeoutRunnable;

        /**
         * Started by startBackup and quit by releaseResources. onResult and onStatusChanged post
         * their work to its looper, so stored results and stop handling run off the calling thread
         * and in arrival order.
         */
        private HandlerThread backupThread = null;
        HandlerThread stopWaitThread = null;

        private Handler postProcessHandler = null;

        /**
         * Created by stopProcessor before the stop is requested when the caller wants to wait, and
         * awaited there; null whenever no waiting stop is in progress.
         */
        CountDownLatch stopLatch = null;

        /**
         * Set by startPostProcess, by processRemainData and by the manager when it queues leftover
         * drives; cleared when that work ends. While true the drive is skipped by checkRemainData
         * and leftover collection, and terminate and clearAllData wait for it.
         */
        private boolean postProcessing = false;

        private String deviceInfoJson;
        private ContractType contractType;
        private boolean outputLog;
        /**
         * Milliseconds since the epoch, held as a double. Set at start, reset when the processor
         * reports it has started, written to the DC_CONFIG record, and used by elapsedSeconds and
         * as the sort key for leftover drives.
         */
        private double startTime;

        private String userJson;

        /**
         * Copied from the measurement parameters; stays null when the key is missing or the JSON
         * does not parse, and is written only into a newly created capacitance record.
         */
        private String beaconMm;

        /**
         * True once a stop notification carried NO_ERROR; startPostProcess clears it. The manager
         * reads it for the drive named by currentUuid.
         */
        private boolean stopSucceeded = false;

        /**
         * A fresh random UUID per new measurement; rebuilt drives use the two-argument form with
         * the UUID found on disk.
         */
        DrivingContext(Context context) {
            this(context, UUID.randomUUID());
        }

        DrivingContext(Context context, UUID uuid) {
            this.context = context;
            this.uuid = uuid;
        }

        public UUID getUuid() {
            return uuid;
        }

        /**
         * Must run before setConfig, updateTimeout and startMeasurement, each of which needs a
         * processor; the first two return LIB_INTERNAL_ERROR without one. The processor gets this
         * drive's UUID as its data directory and this context as its listener, so every callback
         * below belongs to this drive.
         */
        synchronized void initProcessor() {
            processor = new MainProcessor2(context);

            // Set a data directory using uuid to the processor.
            processor.setDataDir(uuid.toString());

            processor.setListener(this);
        }

        /**
         * isRunning() and isIdle() are exact negations of each other. isDone() is a subset of
         * isRunning(): the processor is neither running nor ready. A context without a processor
         * is always idle and never done, which holds for every context rebuilt by
         * loadDriveContexts.
         */
        boolean isRunning() {
            return processor != null &&
                    (processor.isRunning() || !processor.isReady());
        }

        boolean isIdle() {
            return processor == null || !(processor.isRunning() || !processor.isReady());
        }

        boolean isDone() {
            return processor != null &&
                    !processor.isRunning() && !processor.isReady();
        }

        boolean isPostProcessing() {
            return postProcessing;
        }

        /**
         * Reads rate(0) as hours and converts it to milliseconds in the manager-wide field: a rate
         * of 2.5 gives 2.5 × 3,600,000 = 9,000,000 ms. A timer that is already armed keeps its old
         * delay.
         */
        int updateTimeout() {
            if (processor == null) return ErrorCode2.LIB_INTERNAL_ERROR.id;
            double rate = processor.getRate(0);
            timeoutMillis = (long) (rate * 60 * 60 * 1000);
            return ErrorCode2.NO_ERROR.id;
        }

        /**
         * The config and its versions are kept even without a processor, and the versions later
         * fill the device block in buildSummaryJson. config must be non-null, since getVersions is
         * called before any check.
         */
        int setConfig(Config config) {
            this.config = config;
            versions = this.config.getVersions();
            if (processor == null) return ErrorCode2.LIB_INTERNAL_ERROR.id;
            processor.setConfig(this.config);
            return ErrorCode2.NO_ERROR.id;
        }

        void setDeviceInfoJson(String deviceInfoJson) {
            this.deviceInfoJson = deviceInfoJson;
        }

        void setContractType(ContractType contractType) {
            this.contractType = contractType;
        }

        void setOutputLog(boolean outputLog) {
            this.outputLog = outputLog;
        }

        void setStartTime(double startTime) {
            this.startTime = startTime;
        }

        /**
         * userJson is kept raw even when it fails to parse; buildSummaryJson parses it again and
         * fails there instead. A parse error or a missing key leaves beaconMm unchanged.
         */
        void setMeasurementParams(String measurementParamsJson) {
            this.userJson = measurementParamsJson;
            try {
                JSONObject userObj = new JSONObject(userJson);
                beaconMm = userObj.getString("beaconMm");
            } catch (JSONException ignore) {
            }
        }

        /**
         * Returns false without a processor. Without waiting, the result is the processor's answer
         * to the stop request; with waiting, it is true only when the request was accepted and the
         * latch was released, so an interrupt during the wait yields false. The crypto cache is
         * cleared and the stop thread started before every request.
         */
        boolean stopProcessor(boolean isCancel, boolean waitForStop, boolean isSync) {
            if (processor == null) return false;

            boolean stopped = false;

            if (waitForStop) {
                // The latch is created before the stop is requested, so a completion arriving
                // during stop still finds it. If stopLatch is cleared before the wait
                // begins, the local copy is null and no wait happens.
                stopLatch = new CountDownLatch(1);
            } else {
                stopLatch = null;
            }

            CryptoHelper.clearCache();

            // releaseResources quits this thread along with the backup thread.
            stopWaitThread = new HandlerThread("SdkStopWaiting");
            stopWaitThread.start();

            boolean requestedStop = processor.stop(isCancel, waitForStop, isSync);

            if (waitForStop) {
                if (requestedStop) {
                    CountDownLatch latch = stopLatch;
                    if (latch != null) {
                        try {
                            latch.await();
                            stopped = requestedStop;
                        } catch (InterruptedException ignore) {
                        }
                    }
                }
                // Cleared after the wait so a later call never sees an old latch, and the stop
                // result is replaced by the outcome of the wait.
                stopLatch = null;
                requestedStop = stopped;
            }

            return requestedStop;
        }

        /**
         * Each resource is released and its field nulled, so a second call does nothing. Once the
         * processor is null the drive counts as idle, which is what lets startPostProcess accept
         * it after a stop or cancel.
         */
        void releaseResources() {
            if (processor != null) {
                processor.destroy();
                processor = null;
            }

            if (config != null) {
                config.release();
                config = null;
            }

            if (backupThread != null) {
                backupThread.quitSafely();
                backupThread = null;
            }

            if (stopWaitThread != null) {
                stopWaitThread.quitSafely();
                stopWaitThread = null;
            }
        }

        /**
         * For example, a startTime of 1,000,000 ms and a current time of 1,090,500 ms give 90.5
         * seconds.
         */
        private double elapsedSeconds() {
            return (System.currentTimeMillis() - startTime) / 1000.0;
        }

        /**
         * Only reason 100 gets its own code, ABS_TIME_INIT_ERROR; every other value, including the
         * 0 onError uses when the JSON has no reason, becomes LIB_INTERNAL_ERROR.
         */
        private ErrorCode2 toErrorCode(int reason) {
            ErrorCode2 ec = ErrorCode2.LIB_INTERNAL_ERROR;
            if (reason == 100) {
                ec = ErrorCode2.ABS_TIME_INIT_ERROR;
            }

            return ec;
        }

        /**
         * Adds an info object with the device model, the OS release and the seconds since
         * startTime to the processor's stats JSON, replacing any info key it had. Invalid input
         * becomes LIB_INTERNAL_ERROR, and onResult then skips storing stats.
         */
        private String buildStatsJson(String rawJson) throws SdkException {
            String result;
            double time = elapsedSeconds();
            try {
                JSONObject info = new JSONObject();
                info.put("device", Build.MODEL);
                info.put("OS", Build.VERSION.RELEASE);
                info.put("time", time);

                JSONObject data = new JSONObject(rawJson);
                data.put("info", info);
                result = data.toString();
            } catch (JSONException e) {
                throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
            }

            return result;
        }

        /**
         * Merges the measurement parameters under user and a device block built from four required
         * keys of the device-info JSON plus three config versions; appType is one of two fixed
         * labels chosen by the contract family. A missing device key or unparsable input becomes
         * LIB_INTERNAL_ERROR, and onResult then skips storing the summary.
         */
        private String buildSummaryJson(String rawJson) throws SdkException {
            String result;
            try {
                JSONObject user = new JSONObject(userJson);

                JSONObject deviceOrig = new JSONObject(deviceInfoJson);
                JSONObject device = new JSONObject();
                device.put("os", deviceOrig.getString("os"));
                device.put("osVersion", deviceOrig.getString("osVersion"));
                device.put("model", deviceOrig.getString("model"));
                device.put("appVersion", deviceOrig.getString("appVersion"));
                device.put("sdkVersion", versions.get(VersionType.SDK));
                device.put("driveDetectorParameterVersion", versions.get(VersionType.DRIVE_DETECTOR));
                device.put("riskModelVersion", versions.get(VersionType.RISK_FACTOR));
                device.put("appType", contractType.isSony() ? "sonpo" : "Yahoo");

                JSONObject data = new JSONObject(rawJson);
                data.put("user", user);
                data.put("device", device);

                // set start/endPoint to null unless a Sony contract outputs the log.
                if (((!outputLog && contractType == ContractType.SONY_CONTRACT) || contractType.isYahoo()) &&
                        data.has("trip")) {
                    // Reached for ids 0 and 1 always, and for id 3 only when outputLog is false;
                    // id 2, and id 3 with outputLog true, keep their start and end points. A
                    // summary without trip is left as it is.
                    JSONObject trip = data.getJSONObject("trip");
                    trip.put("startPoint", JSONObject.NULL);
                    trip.put("endPoint", JSONObject.NULL);
                    data.put("trip", trip);
                }
                result = data.toString();
            } catch (JSONException e) {
                throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
            }

            return result;
        }


        /**
         * Requires trip.effectiveDuration; a missing key or a trip that is not an object becomes
         * LIB_INTERNAL_ERROR. The caller truncates the result, so 123.9 becomes 123.
         */
        private double parseEffectiveDuration(String summaryJsonText) throws SdkException {
            double result = 0.0;
            try {
                JSONObject baseObject = new JSONObject(summaryJsonText);
                result = ((JSONObject) baseObject.get("trip")).getDouble("effectiveDuration");
            } catch (JSONException ex) {
                throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, ex);
            }
            return result;
        }

        /**
         * A missing scores object or an empty rank gives 0, while scores without cashbackRank
         * gives LIB_INTERNAL_ERROR. Text before the last percent sign is parsed, so "15%" gives
         * 15; text that is not an integer throws NumberFormatException, which the caller turns
         * into DETECT_BEHAVIOR_ERROR.
         */
        private int parseCashbackRank(String summaryJsonText) throws SdkException {
            int result = 0;

            try {
                JSONObject baseObject = new JSONObject(summaryJsonText);
                if (baseObject.has("scores")) {
                    String ranktext = ((JSONObject) baseObject.get("scores")).getString("cashbackRank");
                    if (!TextUtils.isEmpty(ranktext)) {
                        if (ranktext.contains("%")) ranktext = ranktext.substring(0, ranktext.lastIndexOf("%"));
                        result = Integer.valueOf(ranktext);
                    }

                }

            } catch (JSONException ex) {
                throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, ex);
            }

            return result;
        }

        /**
         * Without scores the result is 0; scores without remapped becomes LIB_INTERNAL_ERROR.
         */
        private int parseRemappedScore(String summaryJsonText) throws SdkException {
            int result = 0;

            try {
                JSONObject baseObject = new JSONObject(summaryJsonText);
                if (baseObject.has("scores")) {
                    int remappedScore = ((JSONObject) baseObject.get("scores")).getInt("remapped");
                    result = remappedScore;
                }
            } catch (JSONException ex) {
                throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, ex);
            }

            return result;
        }

        /**
         * The Handler binds to the calling thread's looper, which the manager checks exists before
         * starting. When the timer fires the listener hears onMeasurementTimeout once; the
         * measurement itself is not stopped here.
         */
        private void startTimeout() {
            timeoutHandler = new Handler();
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onMeasurementTimeout();
                    }

                    cancelTimeout();
                }
            };

            timeoutHandler.postDelayed(timeoutRunnable, timeoutMillis);
        }

        /**
         * Does nothing unless a timer is armed, so stop, cancel and a failed start can all call
         * it; nulling both fields makes later calls no-ops.
         */
        private void cancelTimeout() {
            if (timeoutRunnable != null && timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutRunnable);

                timeoutRunnable = null;
                timeoutHandler = null;
            }
        }

        /**
         * The backup thread is started before the processor, because the processor's callbacks
         * post to its looper. It is created even without a processor, and releaseResources quits
         * it either way.
         */
        private boolean startBackup(boolean synchronous) {
            // Create a HandlerThread for backup.
            backupThread = new HandlerThread("SdkFileBackup");
            backupThread.start();

            if (processor != null) {
                return processor.start(synchronous);
            }
            return false;
        }

        /**
         * Reports the start result through onStartMeasurement, whatever its code, NO_ERROR
         * included; onStateChanged is its caller.
         */
        private void notifyStartFailed(final SdkException se) {
            if (notificationHandler != null) {
                notificationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onStartMeasurement(se.getErrorCode().id, uuid);
                        } else {
                            Logger.warn("startNotification() ERROR listener is null. Was setListener() called ?");
                        }
                    }
                });
            } else {
                Logger.warn("startNotification() ERROR mNotificationHandler is null. Was setListener() called ?");
            }
        }

        /**
         * Allowed only while this drive is measuring. The first call creates the capacitance
         * record with beaconMm and the processor's current time as startAt; later calls reload it
         * and overwrite only valid, startVoltage and chargeTime, so startAt keeps its first value.
         * onStateChanged writes the first record with valid false and zeros, and
         * setBeaconCapacitance later sets valid true.
         */
        private void setCapacitance(boolean enabled, int startVoltage, int chargeTime) throws SdkException {
            if (!isMeasurementActive() || !isRunning() || isDone() || isIdle() || isPostProcessing()) {
                throw new SdkException(ErrorCode2.API_SEQUENCE_ERROR,
                        new Exception("setBeaconCapacitanceCharacteristic() not in measuring"));
            }

            try {

                byte[] buf = storage.restore(DataType.CAPACITANCE, uuid);

                JSONObject all;
                JSONObject capacitance;
                if (buf == null) {
                    all = new JSONObject();
                    capacitance = new JSONObject();

                    all.put("capacitance", capacitance);
                    capacitance.put("beaconMm", beaconMm);
                    capacitance.put("startAt", (double) processor.getTimeMillis());
                } else {
                    all = new JSONObject(new String(buf));
                    capacitance = all.getJSONObject("capacitance");
                }

                capacitance.put("valid", enabled);
                capacitance.put("startVoltage", (double) startVoltage);
                capacitance.put("chargeTime", (double) chargeTime);

                Logger.debug("capacitance.json : " + all.toString());
                storage.backupString(DataType.CAPACITANCE, uuid, all.toString());
            } catch (JSONException e) {
                throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
            }
        }

        /**
         * Finishes a stop on the notification looper: resources are released, stopSucceeded set
         * for NO_ERROR, measuring cleared and onStopMeasurement called. The drive stays in
         * contexts, now idle, which is the state startPostProcess requires. Without a handler the
         * same cleanup runs inline, but stopSucceeded stays false and nothing is reported.
         */
        final void notifyStopped(final SdkException se) {

            if (notificationHandler != null) {
                notificationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        releaseResources();

                        if (se.getErrorCode() == ErrorCode2.NO_ERROR) {
                            stopSucceeded = true;
                        }

                        measuring = false;
                        if (listener != null) {
                            listener.onStopMeasurement(se.getErrorCode().id, uuid);
                        } else {
                            Logger.warn("stopNotification() ERROR listener is null. Was setListener() called ?");
                        }
                    }
                });
            } else {
                releaseResources();
                measuring = false;
                Logger.warn("stopNotification() ERROR mNotificationHandler is null. Was setListener() called ?");
            }
        }

        /**
         * Same as notifyStopped for a cancel, except stopSucceeded is never set; the drive
         * likewise stays in contexts for post-processing.
         */
        final void notifyCanceled(final SdkException se) {

            if (notificationHandler != null) {
                notificationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        releaseResources();

                        measuring = false;
                        if (listener != null) {
                            listener.onCancelMeasurement(se.getErrorCode().id, uuid);
                        } else {
                            Logger.warn("cancelNotification() ERROR listener is null. Was setlistner() called ?");
                        }
                    }
                });
            } else {
                releaseResources();
                measuring = false;
                Logger.warn("cancelNotification() ERROR mNotificationHandler is null. Was setlistner() called ?");
            }
        }

        /**
         * Accepted only for an idle drive while no measurement is active and no post-process runs
         * here; it returns NO_ERROR at once and does the work in a task on the caller's looper.
         * The task restores the stored data, builds the outputs for the contract type, reads the
         * scores, then clears the data, removes the drive and posts the callbacks. ex holds the
         * error of the latest failing step, so a later failure replaces an earlier one; stopCode
         * carries only the stats-step error.
         */
        final ErrorCode2 startPostProcess() throws SdkException {
            if (isMeasurementActive() ||
                    isRunning() ||
                    isDone() ||
                    !isIdle() ||
                    isPostProcessing()) {
                throw new SdkException(ErrorCode2.API_SEQUENCE_ERROR,
                        new Exception("startPostProcess() during running or postProcessing state"));
            }

            // Marked before the task is posted, so a second call for the same drive is refused
            // meanwhile.
            postProcessing = true;
            stopSucceeded = false;

            // Run the output process on the caller's looper.
            postProcessHandler = new Handler();

            postProcessHandler.post(new Runnable() {
                @Override
                public void run() {

                    // set OK for un-contract or remain data.
                    SdkException ex = new SdkException(ErrorCode2.NO_ERROR);

                    int stopCode = ex.getErrorCode().id;
                    String statsJsonText = null;
                    String summaryJsonText = null;
                    String routeJsonText = null;
                    String riskPointJsonText = null;

                    boolean isStats = false;
                    boolean isArchived = false;
                    boolean isSummary = false;
                    boolean isScore = false;
                    boolean isRoute = false;
                    boolean isRisk = false;

                    int cashbackRank = 0;
                    int remappedScore = 0;
                    long effectiveDuration = 0;

                    try {
                        // read temp data.
                        Map<DataType, ArrayList<BackupRestoreManager.BackupContainer>> map = storage.restoreAll(uuid);

                        // Ids 0 and 1 write their stats through the uploader. A stats failure
                        // still reports onStats, carrying the error as its code; a missing STATS
                        // entry throws an unchecked exception that becomes DETECT_BEHAVIOR_ERROR.
                        // Each is* flag is set only when a listener and handler exist, since it
                        // decides whether its callback is sent.
                        if (contractType.isYahoo()) {
                            try {
                                byte[] byteArray = map.get(DataType.STATS).get(0).getData();
                                if (byteArray == null) {
                                    throw new SdkException(ErrorCode2.FILE_ACCESS_ERROR);
                                }

                                statsJsonText = uploader.writeStats(uuid, new String(byteArray));
                                isStats = (notificationHandler != null && listener != null);
                            } catch (SdkException e) {
                                ex = e;
                                if (notificationHandler != null && listener != null) {
                                    stopCode = ex.getErrorCode().id;
                                    isStats = true;
                                }
                            } catch (Exception e) {
                                ex = new SdkException(ErrorCode2.DETECT_BEHAVIOR_ERROR);
                                if (notificationHandler != null && listener != null) {
                                    stopCode = ex.getErrorCode().id;
                                    isStats = true;
                                }
                            }
                        }

                        // Contracted ids 1 and 3 are archived unless the archive count has reached
                        // the limit; then ex becomes EXIST_REMAIN_DATA, no archive is made,
                        // onDriveLogCreated is not sent, and the data is still cleared in finally.
                        if (contractType.isContract()) {
                            // ログファイル数チェック
                            try {
                                int datCnt = getDriveLogCount();
                                if (MAX_DURATION_FILE_COUNT <= datCnt) {
                                    throw new SdkException(ErrorCode2.EXIST_REMAIN_DATA, new Exception("drivelogfilecount: " + datCnt));
                                }
                                uploader.createOutput(contractType, outputLog, uuid, map);
                                isArchived = (notificationHandler != null && listener != null);
                            } catch (SdkException e) {
                                ex = e;
                            } catch (Exception f) {
                                ex = new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, new Exception("other excetion"));
                            }
                        } else if (contractType == ContractType.SONY_UNCONTRACT) {
                            // read summary.json.
                            try {
                                // Id 2 hands the stored summary text to onSummary unchanged.
                                byte[] byteArray = map.get(DataType.SUMMARY).get(0).getData();
                                if (byteArray == null) {
                                    throw new SdkException(ErrorCode2.FILE_ACCESS_ERROR);
                                }

                                summaryJsonText = new String(byteArray);
                                isSummary = (notificationHandler != null && listener != null);
                            } catch (SdkException e) {
                                ex = e;
                            } catch (Exception f) {
                                ex = new SdkException(ErrorCode2.DETECT_BEHAVIOR_ERROR);
                            }
                        }

                        // read scores from summary.json.
                        try {
                            // Runs for every contract type; only ids 2 and 3 parse a cashback
                            // rank. Values parsed before a failure are kept, so a rank of 15
                            // followed by a failing remapped score reports 15 and 0, and any
                            // failure here sets effectiveDuration to 0.
                            byte[] byteArray = map.get(DataType.SUMMARY).get(0).getData();
                            if (byteArray == null) {
                                throw new SdkException(ErrorCode2.FILE_ACCESS_ERROR);
                            }

                            String rawJson = new String(byteArray);
                            if (contractType.isSony()) {
                                cashbackRank = parseCashbackRank(rawJson);
                            } else {
                                cashbackRank = 0;
                            }

                            remappedScore = parseRemappedScore(rawJson);

                            effectiveDuration = (long) parseEffectiveDuration(rawJson);
                        } catch (SdkException e) {
                            ex = e;
                            effectiveDuration = (long) 0.0;
                        } catch (Exception f) {
                            ex = new SdkException(ErrorCode2.DETECT_BEHAVIOR_ERROR);
                            effectiveDuration = (long) 0.0;
                        }
                        // Set after the parse whatever its outcome, so onDrivingScore is sent
                        // whenever a listener and handler exist, possibly with zeros.
                        isScore = (notificationHandler != null && listener != null);

                        // Id 2 also reads route and risk-point JSON, each failing on its own
                        // without stopping the other.
                        if (contractType == ContractType.SONY_UNCONTRACT) {
                            // read route.json
                            try {
                                byte[] byteArray = map.get(DataType.ROUTE).get(0).getData();
                                if (byteArray == null) {
                                    throw new SdkException(ErrorCode2.FILE_ACCESS_ERROR);
                                }

                                routeJsonText = new String(byteArray);
                                isRoute = (notificationHandler != null && listener != null);
                            } catch (SdkException e) {
                                ex = e;
                            } catch (Exception f) {
                                ex = new SdkException(ErrorCode2.DETECT_BEHAVIOR_ERROR);
                            }

                            // read riskpoint.json
                            try {
                                byte[] byteArray = map.get(DataType.RISK_POINT).get(0).getData();
                                if (byteArray == null) {
                                    throw new SdkException(ErrorCode2.FILE_ACCESS_ERROR);
                                }

                                riskPointJsonText = new String(byteArray);
                                isRisk = (notificationHandler != null && listener != null);
                            } catch (SdkException e) {
                                ex = e;
                            } catch (Exception f) {
                                ex = new SdkException(ErrorCode2.DETECT_BEHAVIOR_ERROR);
                            }
                        }
                    } catch (SdkException e) {
                        ex = e;
                    } finally {
                        try {
                            // Runs even when a step threw: the temporary data is cleared and the
                            // drive removed, and a clearing failure replaces ex. From then on
                            // findContext and isLastMeasurementStopped no longer see this UUID.
                            storage.clearData(uuid);
                        } catch (SdkException e) {
                            ex = e;
                        }

                        synchronized (lock) {
                            contexts.remove(uuid);
                        }

                        // set finish process
                        final SdkException finalException = ex;
                        // The outcome is copied into final locals so the posted Runnable can
                        // capture it.
                        final int finalStopCode = stopCode;
                        final String finalStatsJsonText = statsJsonText;
                        final String finalSummaryJsonText = summaryJsonText;
                        final String finalRouteJsonText = routeJsonText;
                        final String finalRiskPointJsonText = riskPointJsonText;

                        final boolean finisStats = isStats;
                        final boolean finisArchived = isArchived;
                        final boolean finisSummary = isSummary;
                        final boolean finisScore = isScore;
                        final boolean finisRoute = isRoute;
                        final boolean finisRisk = isRisk;

                        final int finalCashbackRank = cashbackRank;
                        final int finalRemappedScore = remappedScore;
                        final long finalEffectiveDuration = effectiveDuration;

                        // notification
                        if (notificationHandler != null) {
                            notificationHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Callbacks go out in a fixed order: stats, archive created,
                                    // summary, score, route, risk point, and last
                                    // onPostProcessFinished.
                                    postProcessing = false;

                                    // notify to app-layer
                                    if (listener != null && finisStats) {
                                        listener.onStats(finalStopCode, uuid, finalStatsJsonText);
                                    }

                                    if (listener != null && finisArchived) {
                                        listener.onDriveLogCreated();
                                    }

                                    if (listener != null && finisSummary) {
                                        listener.onSummary(uuid, finalSummaryJsonText);
                                    }

                                    if (listener != null && finisScore) {
                                        listener.onDrivingScore(finalCashbackRank, finalRemappedScore, uuid, finalEffectiveDuration);
                                    }

                                    if (listener != null && finisRoute) {
                                        listener.onRoute(uuid, finalRouteJsonText);
                                    }

                                    if (listener != null && finisRisk) {
                                        listener.onRiskPoint(uuid, finalRiskPointJsonText);
                                    }

                                    // Sent whenever a listener exists, with NO_ERROR unless some
                                    // step recorded an error.
                                    if (listener != null) {
                                        listener.onPostProcessFinished(finalException.getErrorCode().id, uuid);
                                    }
                                }
                            });
                        } else {
                            // Without a handler nothing is reported; only the flag is cleared.
                            postProcessing = false;
                        }

                    }
                }
            });

            return ErrorCode2.NO_ERROR;
        }

        /**
         * Checks run in order: the drive must be measuring, keyJson non-empty, a config present,
         * encryptedDataKey readable, and the derived key and iv non-empty. Only then are the key,
         * the iv and the encrypted data key stored under this drive's UUID, so a rejected call
         * stores nothing.
         */
        void setEncryptKey(String keyJson) throws SdkException {
            if (!isMeasurementActive() ||
                    !isRunning() ||
                    isDone() ||
                    isIdle() ||
                    isPostProcessing()) {
                throw new SdkException(ErrorCode2.API_SEQUENCE_ERROR,
                        new Exception("setEncryptKey() not in measuring"));
            }

            Logger.debug("setEncryptKey (uuid=" + uuid.toString() + ")");

            if (TextUtils.isEmpty(keyJson)) {
                throw new SdkException(ErrorCode2.PARAMETER_ERROR,
                        new Exception("parameter is null or empty"));
            }

            if (config == null) {
                Logger.warn("setEncryptKey() config is null");
                throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR);
            }

            String encKey;
            try {
                JSONObject jsonObject = new JSONObject(keyJson);

                encKey = jsonObject.getString("encryptedDataKey");
            } catch (JSONException je) {
                throw new SdkException(ErrorCode2.PARAMETER_ERROR,
                        new Exception("invalid EncryptKey json data"));
            }

            // The config derives the pair from the whole key JSON, not just the encryptedDataKey
            // field.
            KeyUtils.EncryptKeyPair encryptKeyPair = config.deriveKeyAndIv(keyJson);

            if (encryptKeyPair == null ||
                    TextUtils.isEmpty((CharSequence) encryptKeyPair.key) ||
                    TextUtils.isEmpty((CharSequence) encryptKeyPair.iv) ||
                    TextUtils.isEmpty(encKey)) {
                throw new SdkException(ErrorCode2.PARAMETER_ERROR,
                        new Exception("invalid EncryptKey json data"));
            }

            storage.backupString(DataType.KEY, uuid, (String) encryptKeyPair.key);
            storage.backupString(DataType.IV, uuid, (String) encryptKeyPair.iv);
            storage.backupString(DataType.KEY_ATTR1, uuid, encKey);
        }

        /**
         * Requires that no drive is measuring and this one is idle. On success startTime is set,
         * the backup thread and processor started, the timer armed and measuring set; if the
         * processor does not start, LIB_INTERNAL_ERROR is returned before the timer or flag is
         * touched.
         */
        int startMeasurement(boolean isStart) throws SdkException {
            if (isMeasurementActive() ||
                    isRunning() ||
                    isDone() ||
                    !isIdle() ||
                    isPostProcessing()) {
                throw new SdkException(ErrorCode2.API_SEQUENCE_ERROR,
                        new Exception("startMeasurment() during running or postProcessing state"));
            }

            setStartTime(System.currentTimeMillis());
            if (!startBackup(isStart)) {
                return PHYDSDKManager.LibErrorCode.LIB_INTERNAL_ERROR.id;
            }

            startTimeout();

            measuring = true;

            return PHYDSDKManager.LibErrorCode.NO_ERROR.id;
        }

        /**
         * The timer is cancelled first so it cannot fire during the stop. A request the processor
         * accepts returns NO_ERROR and the rest follows through onStatusChanged; a refused one
         * releases resources at once and returns LIB_INTERNAL_ERROR.
         */
        int stopMeasurement(boolean waitForStop, boolean isSync) throws SdkException {
            if (!isMeasurementActive() ||
                    !isRunning() ||
                    isDone() ||
                    isIdle() ||
                    isPostProcessing()) {
                throw new SdkException(ErrorCode2.API_SEQUENCE_ERROR,
                        new Exception("stopMeasurement() not in measuring"));
            }

            cancelTimeout();

            if (stopProcessor(false, waitForStop, isSync)) {
                return PHYDSDKManager.LibErrorCode.NO_ERROR.id;
            }

            releaseResources();
            return PHYDSDKManager.LibErrorCode.LIB_INTERNAL_ERROR.id;
        }

        /**
         * Same sequence as stopMeasurement, with the stop request marked as a cancel.
         */
        int cancelMeasurement(boolean waitForStop, boolean isSync) throws SdkException {
            if (!isMeasurementActive() ||
                    !isRunning() ||
                    isDone() ||
                    isIdle() ||
                    isPostProcessing()) {
                throw new SdkException(ErrorCode2.API_SEQUENCE_ERROR,
                        new Exception("cancelMeasurement() not in measuring"));
            }

            cancelTimeout();

            if (stopProcessor(true, waitForStop, isSync)) {
                return PHYDSDKManager.LibErrorCode.NO_ERROR.id;
            }

            releaseResources();
            return PHYDSDKManager.LibErrorCode.LIB_INTERNAL_ERROR.id;
        }

        /**
         * Turns one leftover drive into an output archive, then discards its temporary data. The
         * temporary data is cleared and the context removed whatever the outcome, including the
         * archive-limit case. forceExecute lets the batch in processRemainData run entries that
         * it has already marked as post-processing.
         */
        void processRemainData(boolean forceExecute) throws SdkException {
            SdkException ex = null;

            if (isRunning() ||
                    isDone() ||
                    !isIdle() ||
                    (!forceExecute && isPostProcessing())) {
                throw new SdkException(ErrorCode2.API_SEQUENCE_ERROR,
                        new Exception("processRemainData() called during measuring or postProcessing"));
            }

            try {
                postProcessing = true;

                // ログファイル数チェック
                int datCnt = getDriveLogCount();
                if (MAX_DURATION_FILE_COUNT <= datCnt) {
                    ex = new SdkException(ErrorCode2.EXIST_REMAIN_DATA, new Exception("drivelogfilecount: " + datCnt));
                } else {
                    try {
                        // read temp data.
                        Map<DataType, ArrayList<BackupRestoreManager.BackupContainer>> map = storage.restoreAll(uuid);
                        // create output zip.
                        uploader.createOutput(contractType, outputLog, uuid, map);

                    } catch (SdkException e) {
                        // Any SdkException from restoring or archiving is replaced here, so its
                        // own code is lost.
                        ex = new SdkException(ErrorCode2.NO_ERROR, new Exception("zip not created"));
                    }
                }
            } finally {
                try {
                    storage.clearData(uuid);
                } catch (SdkException e) {
                    ex = e;
                }
                synchronized (lock) {
                    contexts.remove(uuid);
                }

                // Cleared before a recorded error is rethrown, so a failing drive never stays
                // marked.
                postProcessing = false;

                if (ex != null) {
                    throw ex;
                }
            }
        }

        /**
         * Writes the answer into flags[0] rather than returning it. A drive counts as left over
         * only when it is contracted, ids 1 or 3, and the uploader has no archive for its UUID; a
         * busy drive reports false.
         */
        void checkRemainData(boolean flags[]) throws SdkException {
            if (isMeasurementActive() ||
                    isRunning() ||
                    isDone() ||
                    !isIdle() ||
                    isPostProcessing()) {
                flags[0] = false;
            } else {
                flags[0] = contractType.isContract() && !uploader.hasArchive(uuid);
            }

            Logger.debug("checkRemainData: uuid=" + uuid + ", remained=" + flags[0]);
        }

        /**
         * Handles a JSON array of status items on the notification looper. An item with id 0 and
         * data.status true triggers onFirstStatusEvent, id 1 with status true triggers
         * onSecondStatusEvent, and items without id or status do nothing. For
         * [{"id":0,"data":{"status":true}},{"id":1,"data":{"status":false}}] only
         * onFirstStatusEvent is sent. A parse error ends the loop after earlier items were
         * delivered.
         */
        @Override
        public void onMessage(final String statusJson) {
            if (notificationHandler != null) {
                notificationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray array = new JSONArray(statusJson);
                            for (int i = 0; array.length() > i; i++) {
                                JSONObject item = array.getJSONObject(i);
                                int id = Integer.MIN_VALUE;
                                if (item.has("id")) {
                                    id = item.getInt("id");
                                }

                                JSONObject data;
                                boolean status;
                                if (item.has("data") && (data = item.getJSONObject("data")).has("status")) {
                                    status = data.getBoolean("status");
                                } else {
                                    status = false;
                                }

                                if (id != 0) {
                                    if (id == 1 && listener != null && status) {
                                        listener.onSecondStatusEvent();
                                    }
                                } else if (listener != null && status) {
                                    listener.onFirstStatusEvent();
                                }
                            }
                        } catch (JSONException ignore) {
                        }
                    }
                });
            }
        }

        /**
         * Stores each result type present in the map on the backup thread, each in its own try so
         * one failed write does not stop the rest, and failures are dropped. Stats and summary are
         * enriched first; series sensor data is stored as bytes and the rest as text. Results
         * arriving after releaseResources, when backupThread is null, are discarded.
         */
        @Override
        public void onResult(final Map<ResultDataType, ApiRequest> results) {
            if (backupThread != null) {
                new Handler(backupThread.getLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (results.containsKey(ResultDataType.STATS_JSON)) {
                            try {
                                storage.backupString(DataType.STATS, uuid,
                                        buildStatsJson(results.get(ResultDataType.STATS_JSON).getText()));
                            } catch (SdkException ignore) {
                            }
                        }

                        if (results.containsKey(ResultDataType.SUMMARY_JSON)) {
                            try {
                                storage.backupString(DataType.SUMMARY, uuid,
                                        buildSummaryJson(results.get(ResultDataType.SUMMARY_JSON).getText()));
                            } catch (SdkException ignore) {
                            }
                        }

                        if (results.containsKey(ResultDataType.SERIES_SENSOR_ND_JSON)) {
                            try {
                                storage.backup(DataType.SERIES_SENSOR, uuid,
                                        results.get(ResultDataType.SERIES_SENSOR_ND_JSON).getBytes());
                            } catch (SdkException ignore) {
                            }
                        }

                        if (results.containsKey(ResultDataType.SERIES_GEO_ND_JSON)) {
                            try {
                                storage.backupString(DataType.SERIES_GEO, uuid,
                                        results.get(ResultDataType.SERIES_GEO_ND_JSON).getText());
                            } catch (SdkException ignore) {
                            }
                        }

                        if (results.containsKey(ResultDataType.RISK_POINT_JSON)) {
                            try {
                                storage.backupString(DataType.RISK_POINT, uuid,
                                        results.get(ResultDataType.RISK_POINT_JSON).getText());
                            } catch (SdkException ignore) {
                            }
                        }

                        if (results.containsKey(ResultDataType.ROUTE_JSON)) {
                            try {
                                storage.backupString(DataType.ROUTE, uuid,
                                        results.get(ResultDataType.ROUTE_JSON).getText());
                            } catch (SdkException ignore) {
                            }
                        }
                    }
                });
            }
        }

        /**
         * Turns the processor's stop outcome into NO_ERROR or LIB_INTERNAL_ERROR and hands it,
         * with the cancel and wait flags, to PostHandlerTask on the backup looper, so it runs
         * after any results queued before it. isSync is not passed on, and backupThread must still
         * exist when this arrives.
         */
        @Override
        public void onStatusChanged(boolean success, boolean isCancel, boolean waitForStop, boolean isSync) {
            SdkException se = success
                    ? new SdkException(ErrorCode2.NO_ERROR)
                    : new SdkException(ErrorCode2.LIB_INTERNAL_ERROR);
            new Handler(backupThread.getLooper()).post(new PostHandlerTask(this, se, isCancel, waitForStop));
        }

        /**
         * reason stays 0 when the JSON is invalid or lacks it, which toErrorCode maps to
         * LIB_INTERNAL_ERROR.
         */
        @Override
        public void onError(final String errorJson) {
            if (notificationHandler != null) {
                notificationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int reason = 0;
                        try {
                            reason = new JSONObject(errorJson).getInt("reason");
                        } catch (Exception ignore) {
                        }

                        if (listener != null) {
                            listener.onMeasurementError(toErrorCode(reason).id, uuid);
                        }
                    }
                });
            }
        }

        /**
         * On success the start time is reset and the DC_CONFIG record written, which
         * loadDriveContexts later needs to rebuild this drive; an initial capacitance record
         * follows and currentUuid points here. A failure in those writes changes only the reported
         * code and leaves the measurement running. On failure the timer is cancelled and the drive
         * torn down and removed. Both outcomes are reported through notifyStartFailed.
         */
        @Override
        public void onStateChanged(boolean success) {
            SdkException se;
            if (success) {
                se = new SdkException(ErrorCode2.NO_ERROR);
                try {
                    setStartTime(System.currentTimeMillis());

                    JSONObject dcConfig = new JSONObject();
                    // The contract type is stored by enum name; loadDriveContexts reads it back
                    // with valueOf.
                    dcConfig.put("contractMode", contractType.name());
                    dcConfig.put("outputLog", outputLog);
                    dcConfig.put("startMeasurementInMillis", startTime);
                    storage.backupString(DataType.DC_CONFIG, uuid, dcConfig.toString());

                    // Runs its own measuring check; any error it throws becomes the code reported
                    // to onStartMeasurement.
                    setCapacitance(false, 0, 0);

                    currentUuid = uuid;
                } catch (JSONException e) {
                    se = new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
                } catch (SdkException e) {
                    se = e;
                }
            } else {
                se = new SdkException(ErrorCode2.LIB_INTERNAL_ERROR);
                cancelTimeout();
                releaseResources();
                measuring = false;
                synchronized (lock) {
                    contexts.remove(uuid);
                }
            }

            notifyStartFailed(se);
        }
    }

    /**
     * sortKey is startTime truncated to whole seconds, so 12,345.0 ms gives 12 and drives started
     * within the same second compare equal.
     */
    private class RemainEntry {
        long sortKey;
        public DrivingContext context;
    }

    /**
     * Keyed by drive UUID and changed only under lock. It holds the measuring drive, drives
     * awaiting post-processing and rebuilt leftovers; HashMap iteration order is unspecified.
     */
    Map<UUID, DrivingContext> contexts = new HashMap<>();

    /**
     * storage keeps each drive's temporary data by UUID until post-processing or clearing;
     * uploader writes stats and archives and lists, checks and deletes them by UUID.
     */
    final BackupRestoreManager storage = new BackupRestoreManager();

    private final ArchiveManager uploader = new ArchiveManager();

    /**
     * Only the state monitor is created; nothing else is usable until initialize succeeds.
     */
    SdkManager() {
        stateMachine = new StatusMonitor(this);
    }

    boolean isInitialized() {
        return initialized;
    }

    /**
     * True only while the drive named by currentUuid is still in contexts and its stop reported
     * NO_ERROR; once post-processing removes it, or before any start, the answer is false.
     */
    boolean isLastMeasurementStopped() {
        if (currentUuid != null) {
            DrivingContext current = contexts.get(currentUuid);
            if (current != null) return current.stopSucceeded;
        }
        return false;
    }

    boolean isDriveLogsLoaded() {
        return driveContextsLoaded;
    }

    boolean isRemainDataStarted() {
        return remainDataStarted;
    }

    boolean isBusy() {
        return busy;
    }

    /**
     * The flag stays true until a stop or cancel notification runs, and a non-idle drive counts
     * even while the flag is false.
     */
    boolean isMeasurementActive() {

        return measuring || hasRunningContext();
    }

    boolean hasRunningContext() {
        return getRunningContext() != null;
    }

    /**
     * Takes lock for each scan; terminate and clearAllData call it in a polling loop.
     */
    boolean isAnyPostProcessing() {
        synchronized (lock) {
            for (UUID uuid : contexts.keySet()) {
                if (contexts.get(uuid).isPostProcessing()) return true;
            }
        }

        return false;
    }

    boolean hasListenerAndHandler() {

        return listener != null && notificationHandler != null;
    }

    private boolean checkInitializable() {
        return true;
    }

    /**
     * True when the current thread runs the looper of workHandler or notificationHandler, the
     * loopers whose tasks clear busy.
     */
    private boolean isOnBlockedLooper() {
        Looper current = Looper.myLooper();
        return current != null &&
                ((workHandler != null && workHandler.getLooper() == current) ||
                        (notificationHandler != null && notificationHandler.getLooper() == current));
    }

    /**
     * Must be called on a looper thread: the handler created here binds to it, and every later
     * notification is delivered there. A null listener returns PARAMETER_ERROR without changing
     * anything. initialize clears both fields, so this must follow initialize.
     */
    synchronized int setListener(EventListener eventListener) {
        if (!stateMachine.isAllowed(StatusMonitor.ApiEvent.SetListener)) {
            return ErrorCode2.API_SEQUENCE_ERROR.id;
        }

        if (Looper.myLooper() == null) {
            return ErrorCode2.LIB_INTERNAL_ERROR.id;
        }

        try {
            if (eventListener == null) {
                return ErrorCode2.PARAMETER_ERROR.id;
            }

            this.listener = eventListener;
            this.notificationHandler = new Handler();
        } catch (Exception e) {
            return ErrorCode2.LIB_INTERNAL_ERROR.id;
        }

        return ErrorCode2.NO_ERROR.id;
    }

    /**
     * Applies to the non-idle drive; with none it returns LIB_INTERNAL_ERROR, and the drive's own
     * checks supply the other codes.
     */
    synchronized int setEncryptKey(String keyJson) {
        if (!stateMachine.isAllowed(StatusMonitor.ApiEvent.SetEncryptKey)) {
            return ErrorCode2.API_SEQUENCE_ERROR.id;
        }

        try {
            DrivingContext target = getRunningContext();
            if (target == null) return ErrorCode2.LIB_INTERNAL_ERROR.id;

            target.setEncryptKey(keyJson);
        } catch (SdkException e) {
            return e.getErrorCode().id;
        }

        return ErrorCode2.NO_ERROR.id;
    }

    /**
     * The arguments arrive as chargeTime then startVoltage and are passed on in the opposite
     * order, with valid stored as true.
     */
    synchronized int setBeaconCapacitance(int chargeTime, int startVoltage) {
        if (!stateMachine.isAllowed(StatusMonitor.ApiEvent.SetBeaconCapacitanceCharacteristic)) {
            return ErrorCode2.API_SEQUENCE_ERROR.id;
        }

        try {
            DrivingContext target = getRunningContext();
            if (target == null) return ErrorCode2.LIB_INTERNAL_ERROR.id;

            target.setCapacitance(true, startVoltage, chargeTime);

        } catch (SdkException e) {
            return e.getErrorCode().id;
        }

        return ErrorCode2.NO_ERROR.id;
    }

    /**
     * The env id must map through ServerEnv to an EnvType. storage and uploader receive the same
     * size and directories; if either fails its code is returned with initialized false and
     * envType and context unchanged. Listener and handler are cleared, so setListener must be
     * called again afterwards.
     */
    synchronized int initialize(final int sizeKb, final String rootDir, final String archiveDir, int envId,
                                final Context context) {
        if (!stateMachine.isAllowed(StatusMonitor.ApiEvent.Initialize)) {
            return ErrorCode2.API_SEQUENCE_ERROR.id;
        }

        final EnvType env = toEnvType(envId);
        if (env == null) {
            return ErrorCode2.PARAMETER_ERROR.id;
        }

        if (!checkInitializable()) {
            return ErrorCode2.PARAMETER_ERROR.id;
        }
        
        try {
            storage.initialize(context, sizeKb, rootDir, archiveDir);
            uploader.initialize(context, sizeKb, rootDir, archiveDir);

            this.envType = env;
            this.context = context;

            this.listener = null;
            this.notificationHandler = null;

            busy = false;

            storage.clearToBeRemoved();

        } catch (SdkException e) {
            return e.getErrorCode().id;
        }

        initialized = true;

        return ErrorCode2.NO_ERROR.id;
    }

    /**
     * Checks run in order: state, context and envType from initialize, a known contract id, a
     * looper on this thread, and the archive limit. The new drive is configured, gets its timeout
     * from the processor rate, and is added to contexts before starting so state checks and
     * processor callbacks can find it; a start returning an error code releases it and removes it
     * again.
     */
    synchronized int startMeasurement(int contractMode, String measurementParamsJson, String deviceInfoJson,
                                      boolean isStart, byte[] dataKey, byte[] dataIv) {
        if (!stateMachine.isAllowed(StatusMonitor.ApiEvent.StartMeasurement)) {
            return ErrorCode2.API_SEQUENCE_ERROR.id;
        }

        if (context == null) {
            return ErrorCode2.PARAMETER_ERROR.id;
        }

        if (envType == null) {
            return ErrorCode2.PARAMETER_ERROR.id;
        }

        ContractType contractType = ContractType.of(contractMode);
        if (contractType == null) {
            return ErrorCode2.PARAMETER_ERROR.id;
        }

        if (Looper.myLooper() == null) {
            return ErrorCode2.LIB_INTERNAL_ERROR.id;
        }

        try {
            //ログファイル数チェック
            int remain = getDriveLogCount();
            if (MAX_DURATION_FILE_COUNT <= remain) {
                return ErrorCode2.EXIST_REMAIN_DATA.id;
            }

            DrivingContext driving = new DrivingContext(context);
            driving.setContractType(contractType);
            driving.setMeasurementParams(measurementParamsJson);
            driving.setDeviceInfoJson(deviceInfoJson);
            // isStart becomes outputLog, which decides whether trip points are kept and is passed
            // to createOutput; the drive's own start call below always passes false.
            driving.setOutputLog(isStart);
            driving.initProcessor();

            // A config whose last error is non-zero becomes PARAMETER_ERROR; the drive is not yet
            // in contexts at that point.
            Config config = Config.create(envType, dataKey, dataIv);
            if (config.getLastError() != 0) {
                throw new SdkException(ErrorCode2.PARAMETER_ERROR, new Exception("not create config"));
            }

            int code = driving.setConfig(config);
            if (code != 0) return code;

            driving.updateTimeout();

            // Add this context to collection.
            synchronized (lock) {
                contexts.put(driving.getUuid(), driving);
            }

            code = driving.startMeasurement(false);
            if (code != 0) {
                Logger.warn("app-layer startMeasurement error id = " + code);
                driving.releaseResources();
                synchronized (lock) {
                    contexts.remove(driving.getUuid());
                }
                return code;
            }
        } catch (SdkException e) {
            return e.getErrorCode().id;
        }

        return ErrorCode2.NO_ERROR.id;
    }

    /**
     * The UUID must name a drive in contexts that is not already post-processing; anything else is
     * PARAMETER_ERROR. The drive's own check then rejects one that is still measuring.
     */
    synchronized int startPostProcess(UUID uuid) {
        if (!stateMachine.isAllowed(StatusMonitor.ApiEvent.StartPostProcess)) {
            return ErrorCode2.API_SEQUENCE_ERROR.id;
        }

        if (Looper.myLooper() == null) {
            return ErrorCode2.LIB_INTERNAL_ERROR.id;
        }

        // check uuid
        DrivingContext context = findContext(uuid);
        if (context == null || context.isPostProcessing()) {
            return ErrorCode2.PARAMETER_ERROR.id;
        }

        ErrorCode2 errorCode = ErrorCode2.NO_ERROR;
        try {
            context.startPostProcess();
        } catch (SdkException e) {
            errorCode = e.getErrorCode();
        }

        return errorCode.id;
    }

    /**
     * Stops without waiting; the result reaches the listener later through onStopMeasurement.
     */
    synchronized int stopMeasurement() {
        if (!stateMachine.isAllowed(StatusMonitor.ApiEvent.StopMeasurement)) {
            return ErrorCode2.API_SEQUENCE_ERROR.id;
        }

        final DrivingContext running = getRunningContext();

        if (running == null) {
            Logger.warn("stopMeasurement() ERROR:  getRunningDrivingContext() returned null");
            return ErrorCode2.LIB_INTERNAL_ERROR.id;
        }

        int code = ErrorCode2.NO_ERROR.id;
        try {
            code = running.stopMeasurement(false, false);
        } catch (SdkException e) {
            code = e.getErrorCode().id;
        }

        return code;
    }

    /**
     * Cancels with isSync true and without waiting; the listener later hears onCancelMeasurement.
     */
    synchronized int cancelMeasurement() {
        if (!stateMachine.isAllowed(StatusMonitor.ApiEvent.CancelMeasurement)) {
            return ErrorCode2.API_SEQUENCE_ERROR.id;
        }

        final DrivingContext running = getRunningContext();

        if (running == null) {
            Logger.warn("cancelMeasurement() ERROR: getRunningDrivingContext() returned null");
            return ErrorCode2.LIB_INTERNAL_ERROR.id;
        }

        int code = ErrorCode2.NO_ERROR.id;
        try {
            code = running.cancelMeasurement(false, true);
        } catch (SdkException e) {
            code = e.getErrorCode().id;
        }

        return code;
    }

    /**
     * Returns NO_ERROR once the work is queued; the outcome arrives through
     * onProcessRemainDataFinished. On first use it rebuilds drives from disk, picks idle
     * contracted drives without an archive, sorts them by start second and archives them one task
     * each on the caller's looper, oldest first, then posts a final task that reports the batch.
     */
    synchronized int processRemainData() {
        if (!stateMachine.isAllowed(StatusMonitor.ApiEvent.ProcessRemainData)) {
            return ErrorCode2.API_SEQUENCE_ERROR.id;
        }

        if (Looper.myLooper() == null) {
            return ErrorCode2.LIB_INTERNAL_ERROR.id;
        }

        // Set before anything else so terminate and clearAllData wait for the batch; only a failed
        // disk scan clears it here.
        busy = true;

        // load all drivelog.
        if (!isDriveLogsLoaded()) {
            try {
                loadDriveContexts();
            } catch (SdkException e) {
                busy = false;

                return ErrorCode2.FILE_ACCESS_ERROR.id;
            }
        }

        lastError = ErrorCode2.NO_ERROR;

        final List<RemainEntry> driving = new ArrayList<>();
        synchronized (lock) {
            for (UUID uuid : contexts.keySet()) {
                DrivingContext context = contexts.get(uuid);
                // Only idle drives not already post-processing are considered, which excludes the
                // drive being measured.
                if (!context.isRunning() &&
                        !context.isDone() &&
                        context.isIdle() &&
                        !context.isPostProcessing()) {

                    boolean[] remained = new boolean[1];
                    try {
                        context.checkRemainData(remained);
                        if (remained[0]) {
                            RemainEntry entry = new RemainEntry();
                            entry.sortKey = (long)(context.startTime / 1000.0);
                            entry.context = context;
                            driving.add(entry);
                        }
                    } catch (SdkException e) {
                        Logger.debug("ITODEBUG processRemainData 135 error = " + e.getErrorCode());
                        lastError = e.getErrorCode();
                    }
                }
            }
        }

        // A new handler per batch, bound to the caller's looper checked above.
        workHandler = new Handler();
        remainDataStarted = false;

        if (driving.size() > 0) {
            // Ascending by start second. Collections.sort is stable, so drives with equal keys
            // keep their HashMap iteration order.
            Collections.sort(driving, new Comparator<RemainEntry>() {
                @Override
                public int compare(RemainEntry lhs, RemainEntry rhs) {
                    if (lhs.sortKey < rhs.sortKey) {
                        return -1;
                    } else if (lhs.sortKey > rhs.sortKey) {
                        return 1;
                    }

                    return 0;
                }
            });

            // All entries are marked before any runs, so startPostProcess, checkRemainData and
            // leftover collection skip queued drives, and terminate waits for them.
            for (RemainEntry entry : driving) {
                // mark every queued entry as post-processing before running them.
                entry.context.postProcessing = true;
            }

            // Each entry is its own task; a processed drive is removed from contexts by its
            // processRemainData.
            for (final RemainEntry entry : driving) {

                // process the entries one by one on workHandler.
                if (null != workHandler) {
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug("ITODEBUG processRemainData uuid:" + String.valueOf(entry.context.uuid) + " start");

                            // this call sets postProcessing to true.
                            try {
                                // true lets processRemainData ignore the postProcessing mark that
                                // was set above.
                                entry.context.processRemainData(true);
                                remainDataStarted = true;

                            } catch (SdkException e) {
                                // processRemainData throws a NO_ERROR exception when the zip
                                // could not be created. That case is not recorded in lastError,
                                // and remainDataStarted stays unchanged for it.
                                if (e.getErrorCode() != ErrorCode2.NO_ERROR) {
                                    Logger.debug("ITODEBUG processRemainData uuid:" + String.valueOf(entry.context.uuid) + " error = " + e.getErrorCode());
                                    lastError = e.getErrorCode();
                                }
                            } finally {
                                // release postProcessing.
                                entry.context.postProcessing = false;
                            }
                        }
                    });
                }
            }
        }

        // Posted after every entry task on the same looper, so it runs after all of them and sees
        // their final remainDataStarted and lastError. On the notification looper,
        // onDriveLogCreated, when an archive was made, comes before onProcessRemainDataFinished,
        // where busy is also cleared.
        if (null != workHandler) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (notificationHandler != null) {
                        // "ログ再送なし"のときは通知は行わない
                        if (isRemainDataStarted()) {
                            notificationHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onDriveLogCreated();
                                    }
                                }
                            });
                        }

                        notificationHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                busy = false;

                                if (listener != null) {
                                    listener.onProcessRemainDataFinished(lastError.id);
                                }
                            }
                        });
                    } else {
                        busy = false;
                    }
                }
            });
        }

        return ErrorCode2.NO_ERROR.id;
    }

    /**
     * Deletes the stats output for the UUID. An unknown UUID is allowed; a known drive that is
     * measuring or post-processing gives PARAMETER_ERROR.
     */
    synchronized int uploadResponseDrivingResult(UUID uuid) {
        if (!stateMachine.isAllowed(StatusMonitor.ApiEvent.UploadResponseDrivingResult)) {
            return ErrorCode2.API_SEQUENCE_ERROR.id;
        }

        if (uuid == null) {
            return ErrorCode2.PARAMETER_ERROR.id;
        }

        DrivingContext context = findContext(uuid);
        if (context != null &&
                (context.isRunning() ||
                        context.isDone() ||
                        !context.isIdle() ||
                        context.isPostProcessing())) {
            return ErrorCode2.PARAMETER_ERROR.id;
        }

        try {
            uploader.deleteStats(uuid);

        } catch (SdkException e) {
            return e.getErrorCode().id;
        }

        return ErrorCode2.NO_ERROR.id;
    }

    /**
     * Same checks as uploadResponseDrivingResult, then deletes the archive for the UUID.
     */
    synchronized int uploadResponseDriveLogFile(UUID uuid) {
        if (!stateMachine.isAllowed(StatusMonitor.ApiEvent.UploadResponseDriveLogFile)) {
            return ErrorCode2.API_SEQUENCE_ERROR.id;
        }

        if (uuid == null) {
            return ErrorCode2.PARAMETER_ERROR.id;
        }

        DrivingContext context = findContext(uuid);
        if (context != null &&
                (context.isRunning() ||
                        context.isDone() ||
                        !context.isIdle() ||
                        context.isPostProcessing())) {
            return ErrorCode2.PARAMETER_ERROR.id;
        }

        try {
            uploader.deleteArchive(uuid);

        } catch (SdkException e) {
            return e.getErrorCode().id;
        }

        return ErrorCode2.NO_ERROR.id;
    }

    /**
     * Waits for processRemainData to finish, polling every 200 ms. An interrupt ends the wait
     * early. The monitor stays held meanwhile, while busy is cleared by a task on the notification
     * looper; called on that looper (or processRemainData's) while busy, it returns
     * API_SEQUENCE_ERROR instead of waiting. Post-processes are then waited for with the monitor
     * released and without the lock that they need to finish.
     */
    synchronized int terminate() {
        if (!stateMachine.isAllowed(StatusMonitor.ApiEvent.Terminate)) {
            return ErrorCode2.API_SEQUENCE_ERROR.id;
        }

        if (isBusy() && isOnBlockedLooper()) {
            return ErrorCode2.API_SEQUENCE_ERROR.id;
        }

        // wait while busy.
        while (isBusy()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                break;
            }
        }

        // wait postProcess without holding the lock.
        while (isAnyPostProcessing()) {
            try {
                wait(200);
            } catch (InterruptedException e) {
                break;
            }
        }

        // Running drives are stopped and waited for without cancel, drives still post-processing
        // are polled every 200 ms, then each is released and removed. The lock and the monitor
        // stay held through these waits.
        synchronized (lock) {
            final Iterator<UUID> it = contexts.keySet().iterator();
            while (it.hasNext()) {
                UUID uuid = it.next();
                DrivingContext context = contexts.get(uuid);
                if (context.isRunning() && !context.isDone()) {
                    context.stopProcessor(false, true, false);
                } else if (context.isPostProcessing()) {
                    // wait postProcess.
                    while (context.isPostProcessing()) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }

                context.releaseResources();
                it.remove();
            }

            contexts.clear();
        }

        // Storage and uploader shut down only after every drive is released; the fields reset
        // below mean initialize, then setListener, must run again before further use.
        storage.terminate();

        uploader.terminate();

        envType = null;
        context = null;
        listener = null;
        notificationHandler = null;

        initialized = false;
        busy = false;
        driveContextsLoaded = false;

        workHandler = null;

        return ErrorCode2.NO_ERROR.id;
    }

    /**
     * The array's first element receives the answer, and the loop stops at the first drive left
     * over. Busy drives are skipped, and an empty map or no match yields false.
     */
    synchronized int checkRemainData(boolean hasNotUploaded[]) {
        if (!stateMachine.isAllowed(StatusMonitor.ApiEvent.CheckRemainData)) {
            return ErrorCode2.API_SEQUENCE_ERROR.id;
        }

        if (hasNotUploaded == null || hasNotUploaded.length <= 0) {
            return ErrorCode2.PARAMETER_ERROR.id;
        }

        // load all drive contexts.
        if (!isDriveLogsLoaded()) {
            try {
                loadDriveContexts();
            } catch (SdkException e) {
                hasNotUploaded[0] = false;

                return ErrorCode2.FILE_ACCESS_ERROR.id;
            }
        }

        synchronized (lock) {
            for (UUID uuid : contexts.keySet()) {
                DrivingContext context = contexts.get(uuid);
                if (context.isRunning() ||
                        context.isDone() ||
                        !context.isIdle() ||
                        context.isPostProcessing()) continue;

                try {
                    context.checkRemainData(hasNotUploaded);
                } catch (SdkException e) {
                    return e.getErrorCode().id;
                }

                if (hasNotUploaded[0]) return ErrorCode2.NO_ERROR.id;
            }
        }

        hasNotUploaded[0] = false;

        return ErrorCode2.NO_ERROR.id;
    }

    /**
     * Follows terminate's waits, but running drives are cancelled and waited for. After storage
     * and the uploader's temporary files are cleared, drives are rebuilt from disk every time;
     * EXIST_REMAIN_DATA means a contracted drive was found again. A failing step returns its code
     * and skips the rest.
     */
    synchronized int clearAllData() {
        if (!stateMachine.isAllowed(StatusMonitor.ApiEvent.ClearAllData)) {
            return ErrorCode2.API_SEQUENCE_ERROR.id;
        }

        if (isBusy() && isOnBlockedLooper()) {
            return ErrorCode2.API_SEQUENCE_ERROR.id;
        }

        // wait while busy.
        while (isBusy()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                break;
            }
        }

        // wait postProcess without holding the lock.
        while (isAnyPostProcessing()) {
            try {
                // wait releases the manager's monitor while polling, so other synchronized calls
                // can run meanwhile.
                wait(200);
            } catch (InterruptedException e) {
                break;
            }
        }

        synchronized (lock) {
            final Iterator<UUID> it = contexts.keySet().iterator();
            while (it.hasNext()) {
                UUID uuid = it.next();
                DrivingContext context = contexts.get(uuid);
                if (context.isRunning() && !context.isDone()) {
                    context.stopProcessor(true, true, true);
                } else if (context.isPostProcessing()) {
                    // wait postProcess.
                    while (context.isPostProcessing()) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }

                context.releaseResources();
                it.remove();
            }
        }

        try {
            storage.clearAllData();
        } catch (SdkException e) {

            return e.getErrorCode().id;
        }

        try {
            uploader.clearTemp();
        } catch (SdkException e) {

            return e.getErrorCode().id;
        }

        // Releases anything left in contexts between the clearing steps and empties the map before
        // the rescan.
        synchronized (lock) {
            for (UUID uuid : contexts.keySet()) {
                DrivingContext context = contexts.get(uuid);
                context.releaseResources();
            }

            contexts.clear();
        }

        try {
            loadDriveContexts();
        } catch (SdkException e) {
            return e.getErrorCode().id;
        }

        int count;

        synchronized (lock) {
            count = contexts.size();
        }

        if (count > 0) return ErrorCode2.EXIST_REMAIN_DATA.id;

        return ErrorCode2.NO_ERROR.id;
    }

    /**
     * Every slot is nulled first, then filled in listArchives order until the array is full, and
     * further archives are left out. With three slots and two archives the result is a, b, null;
     * with five archives only the first three appear.
     */
    synchronized int getDriveLogFiles(UUID[] uuids) {
        if (!stateMachine.isAllowed(StatusMonitor.ApiEvent.GetDriveLogFiles)) {
            return ErrorCode2.API_SEQUENCE_ERROR.id;
        }

        if (uuids == null || uuids.length < 1) {
            return ErrorCode2.PARAMETER_ERROR.id;
        }

        try{
            for (int i = 0; i < uuids.length; i++) {
                uuids[i] = null;
            }

            int i = 0;
            for (UUID uuid: uploader.listArchives()) {
                if (i >= uuids.length) {
                    break;
                }
                uuids[i] = uuid;

                i++;
            }
        } catch (SdkException e) {

            return e.getErrorCode().id;
        }

        return ErrorCode2.NO_ERROR.id;
    }

    /**
     * Unknown ids give null, which initialize turns into PARAMETER_ERROR.
     */
    private EnvType toEnvType(int envType) {
        ServerEnv serverEnv = ServerEnv.of(envType);
        if (serverEnv == null) return null;

        switch (serverEnv) {
            case DEV:
                return EnvType.DEV;
            case QA:
                return EnvType.QA;
            case IT:
                return EnvType.IT;
            case ST:
                return EnvType.ST;
            case PROD:
                return EnvType.PROD;
            default:
                return null;
        }
    }

    /**
     * Rebuilds contexts from each stored UUID's DC_CONFIG record. A UUID without a readable record
     * has its data cleared, while records that fail to parse are skipped and left on disk.
     * Contracted drives of an available family become processor-less, idle contexts; uncontracted
     * drives of an available family are deleted; drives of an unavailable family stay on disk
     * untouched. driveContextsLoaded is set whether or not anything was found.
     */
    private void loadDriveContexts() throws SdkException {

        final UUID[] uuids = storage.getUuids();
        int count = 0;

        if (uuids != null && uuids.length > 0) {
            for (UUID uuid : uuids) {
                byte[] buffer = null;
                try {
                    buffer = storage.restoreData(DataType.DC_CONFIG, uuid, false);
                } catch (Exception ignore) {
                }
                try {
                    if (buffer == null) {
                        storage.clearData(uuid);
                        throw new SdkException(ErrorCode2.FILE_ACCESS_ERROR);
                    }

                    String jsonString = new String(buffer);
                    JSONObject baseObject;
                    baseObject = new JSONObject(jsonString);

                    ContractType contractType = ContractType.valueOf(baseObject.getString("contractMode"));
                    boolean isOutput = baseObject.getBoolean("outputLog");
                    double startMeasurementInMillis = 0.0;

                    try {
                        // Records without a start time fall back to the last-modified time of the
                        // first DC_CONFIG file, and to 0 when there is none.
                        startMeasurementInMillis = baseObject.getDouble("startMeasurementInMillis");
                    } catch (JSONException ignore) {
                        // 古いデータで時刻が含まれていない場合、ファイルの最終更新時刻を使用する
                        File files[] = storage.getFiles(DataType.DC_CONFIG, uuid);
                        if (files != null && files.length > 0) {
                            startMeasurementInMillis = files[0].lastModified();
                        }
                    }

                    // Add contracted drives to this manager.
                    // And delete uncontracted ones.
                    if ((IoUtils.isSonyAvailable() && contractType == ContractType.SONY_CONTRACT) ||
                            (IoUtils.isYahooAvailable() && contractType == ContractType.YAHOO_CONTRACT)) {

                        DrivingContext drivingContext = new DrivingContext(context, uuid);
                        drivingContext.setStartTime(startMeasurementInMillis);
                        drivingContext.setContractType(contractType);
                        drivingContext.setOutputLog(isOutput);

                        synchronized (lock) {
                            contexts.put(drivingContext.getUuid(), drivingContext);
                            count++;
                        }
                    } else if ((IoUtils.isSonyAvailable() && contractType == ContractType.SONY_UNCONTRACT) ||
                            (IoUtils.isYahooAvailable() && contractType == ContractType.YAHOO_UNCONTRACT)) {

                        storage.clearData(uuid);
                    }

                } catch (Exception ignore) {
                }
            }

            driveContextsLoaded = true;

            Logger.debug("PHYDSDKManager: loadDriveContexts: size=" + count);
            return;
        }

        driveContextsLoaded = true;
    }

    /**
     * Counts archives through getDriveLogFiles with MAX_DURATION_FILE_COUNT slots, so the count
     * stops at that limit; a non-success code is rethrown as an SdkException.
     */
    private int getDriveLogCount() throws SdkException {
        UUID[] uuids = new UUID[MAX_DURATION_FILE_COUNT];
        int ret = getDriveLogFiles(uuids);
        if (ret != ErrorCode2.NO_ERROR.id) {
            throw new SdkException(ErrorCode2.values()[ret]);
        }

        return countNonNull(uuids);
    }

    /**
     * Counts leading non-null slots and stops at the first null, so [a, b, null, c] counts 2;
     * getDriveLogFiles fills slots from the start, which makes this the number filled.
     */
    private final int countNonNull(UUID[] uuids) {
        int nSize = 0;
        if (uuids != null) {
            int nLength = uuids.length;
            for (int i = 0; i < nLength; i++) {
                if (uuids[i] != null) {
                    nSize++;
                } else {
                    break;
                }
            }
        }
        return nSize;
    }

    /**
     * Returns the first context that is not idle. The condition isRunning || isDone || !isIdle
     * reduces to !isIdle. HashMap order decides which context is returned if several are non-idle.
     */
    private DrivingContext getRunningContext() {
        synchronized (lock) {
            for (UUID uuid : contexts.keySet()) {
                DrivingContext context = contexts.get(uuid);
                if (context.isRunning() ||
                        context.isDone() ||
                        !context.isIdle()) {
                    return context;
                }
            }
        }

        return null;
    }

    /**
     * Gives the same result as contexts.get(uuid), found by a scan under lock; equals is called on
     * uuid, so it must be non-null.
     */
    private DrivingContext findContext(UUID uuid) {
        synchronized (lock) {
            for (UUID context : contexts.keySet()) {
                if (uuid.equals(context)) return contexts.get(context);
            }

            return null;
        }
    }

    /**
     * Callbacks delivered to the app. All are posted to the notification looper except
     * onMeasurementTimeout, which runs on the looper of the thread that started the measurement.
     */
    interface EventListener {
        void onDrivingScore(int cashbackRank, int remappedScore, UUID uuid, long effectiveDuration);

        void onDriveLogCreated();

        void onMeasurementTimeout();

        void onSecondStatusEvent();

        void onFirstStatusEvent();

        void onStopMeasurement(int errorCode, UUID uuid);

        void onStartMeasurement(int errorCode, UUID uuid);

        int onSummary(UUID uuid, String summaryJson);

        void onPostProcessFinished(int errorCode, UUID uuid);

        void onCancelMeasurement(int errorCode, UUID uuid);

        int onRoute(UUID uuid, String routeJson);

        void onStats(int errorCode, UUID uuid, String statsJson);

        int onRiskPoint(UUID uuid, String riskPointJson);

        void onProcessRemainDataFinished(int errorCode);

        void onMeasurementError(int errorCode, UUID uuid);
    }

    /**
     * The int ids come from the contractMode argument, and of returns null for any other value.
     * The constant names are written to each drive's DC_CONFIG record and read back by valueOf, so
     * renaming one makes stored drives of that type unreadable.
     */
    enum ContractType {
        YAHOO_UNCONTRACT(0),
        YAHOO_CONTRACT(1),
        SONY_UNCONTRACT(2),
        SONY_CONTRACT(3);

        private final int id;

        ContractType(int id) {
            this.id = id;
        }

        static ContractType of(int id) {
            for (ContractType type : values()) {
                if (type.id == id) return type;
            }

            return null;
        }

        /**
         * True for ids 1 and 3, the drives that are archived and can be left over.
         */
        boolean isContract() {
            return this == YAHOO_CONTRACT || this == SONY_CONTRACT;
        }

        /**
         * Ids 2 and 3; decides the appType label and whether a cashback rank is parsed.
         */
        public boolean isSony() {
            return this == SONY_CONTRACT || this == SONY_UNCONTRACT;
        }

        /**
         * Ids 0 and 1; these write stats during post-processing and always lose their trip points.
         */
        boolean isYahoo() {
            return this == YAHOO_CONTRACT || this == YAHOO_UNCONTRACT;
        }
    }

    /**
     * Maps the external env id to a server environment; of returns null for any id not listed,
     * which toEnvType passes on.
     */
    private enum ServerEnv {
        DEV(594),
        QA(595),
        IT(596),
        ST(597),
        PROD(10000);

        final int id;

        ServerEnv(int id) {
            this.id = id;
        }

        static ServerEnv of(int id) {
            for (ServerEnv env : values()) {
                if (env.id == id) return env;
            }

            return null;
        }
    }
}
