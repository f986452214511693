/*
 * Runs one alarm-triggered measurement session in two phases. startTasks posts the preparatory
 * tasks (authentication, country, device info, Wi-Fi scan, navigation, power state, location and
 * optionally a throughput check) to a worker looper thread and arms a 60-second timeout on the
 * main handler. Each launchTaskGroup call decrements mandatoryCount, and the call that reaches
 * zero while running queues the test, notify and log tasks in order on a single-thread executor,
 * followed by CompletionRunnable. stopTasks ends the session once, guarded by running, and
 * TaskStopper and StopCompletionCallback release the tasks, quit the worker thread and report the
 * session id to the listener.
 */
package jp.co.lorrara.networkreachability.process;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.lorrara.networkreachability.listener.TestStateListener;
import jp.co.lorrara.networkreachability.task.AuthenticationTask;
import jp.co.lorrara.networkreachability.task.DeviceInfoCollector;
import jp.co.lorrara.networkreachability.task.DelayTask;
import jp.co.lorrara.networkreachability.task.FusedLocationTask;
import jp.co.lorrara.networkreachability.task.NetworkTestTask;
import jp.co.lorrara.networkreachability.task.NotifyTask;
import jp.co.lorrara.networkreachability.task.PowerStateTask;
import jp.co.lorrara.networkreachability.task.ProviderLocationTask;
import jp.co.lorrara.networkreachability.task.SendLogTask;
import jp.co.lorrara.networkreachability.task.SingleLocationTask;
import jp.co.lorrara.networkreachability.task.SpeedMeasureTask;
import jp.co.lorrara.networkreachability.task.StoppableTask;
import jp.co.lorrara.networkreachability.task.NavigationDispatcher;
import jp.co.lorrara.networkreachability.task.ThroughputTask;
import jp.co.lorrara.networkreachability.task.ThroughputTestTask;
import jp.co.lorrara.networkreachability.task.UserCountryTask;
import jp.co.lorrara.networkreachability.task.WifiScanTask;
import jp.co.lorrara.networkreachability.throughput.ThroughputCallback;
import jp.co.lorrara.networkreachability.utils.AppPrefs;
import jp.co.lorrara.networkreachability.utils.DebugLog;
import jp.co.lorrara.networkreachability.utils.LooperThread;

public class NetworkTestController implements SingleLocationTask.Callback2, UserCountryTask.Callback2,
    ThroughputCallback, TestStateListener, AuthenticationTask.AuthenticationListener {

  public static final String LOG_TAG = "a";
  public final Context context;
  /**
   * Synchronized result map shared by the preparatory tasks and the later test and notify tasks,
   * which run on different threads.
   */
  public final Map<String, Object> params;
  /**
   * Random per-session id, possibly negative, passed back through ResultCallback.onFinished.
   */
  public final int sessionId;
  public final int testType;
  public final int secondaryTestType;
  public final Handler handler;
  public final String action;
  /**
   * Every task started in this session, kept so TaskStopper can stop them; cleared when the
   * session stops.
   */
  public final ArrayList<StoppableTask> tasks;
  public LooperThread workerThread;
  /**
   * True from startTasks until the first stopTasks call; compareAndSet there makes stopping happen
   * once.
   */
  public AtomicBoolean running;
  /**
   * Remaining launchTaskGroup calls before the second phase starts.
   */
  public AtomicInteger mandatoryCount;
  public ResultCallback listener;
  /**
   * Null until launchTaskGroup starts the second phase; TaskStopper checks for null before
   * shutting it down.
   */
  public ExecutorService executor;

  public NetworkTestController(Context context, ResultCallback listener, String action) {
    this.context = context;
    this.listener = listener;
    this.sessionId = (new Random()).nextInt();
    this.action = action;

    // Primary and secondary test type codes for each alarm action
    int tmpType = 0;
    int tmpSecondaryType = 0;
    if ("ACTION_NOTIFICATION_ALARM_NETWORK".equals(action)) {
      tmpType = 12;
      tmpSecondaryType = 20;
    } else if ("ACTION_NOTIFICATION_ALARM_FOREGROUND".equals(action)) {
      tmpType = 19;
      tmpSecondaryType = 16;
    } else if ("ACTION_NOTIFICATION_ALARM_THROUGHPUT".equals(action)) {
      tmpType = 35;
      tmpSecondaryType = 36;
    }
    // Any other action leaves both types 0, so launchTaskGroup matches neither test branch and
    // queues only the fallback NotifyTask.
    this.testType = tmpType;
    this.secondaryTestType = tmpSecondaryType;

    // The no-argument Handler binds to the constructing thread's Looper, so the timeout and
    // StopCompletionCallback run there; this constructor must run on a thread that has a Looper.
    this.handler = new Handler();
    this.running = new AtomicBoolean(false);
    this.params = Collections.synchronizedMap(new HashMap());
    this.workerThread = new LooperThread();
    // The thread is started before setupHandler, and startTasks and stopTasks later post to
    // workerThread.handler.
    this.workerThread.start();
    this.workerThread.setupHandler();
    this.tasks = new ArrayList<>();
    this.mandatoryCount = new AtomicInteger();
  }

  public void startTasks() {
    this.running.set(true);
    // Timeout: after 60000 ms the session ends as not completed, unless stopTasks has already run
    // and removed this callback.
    this.handler.postDelayed(new Runnable() {
      public void run() {
        NetworkTestController.this.stopTasks(false);
      }
    }, 60000L);
    // These tasks run one after another on the worker looper, in list order.
    ArrayList<StoppableTask> mandatoryTasks = new ArrayList<>();
    mandatoryTasks.add(new AuthenticationTask(this.context, this));
    mandatoryTasks.add(new UserCountryTask(this.context, this));
    mandatoryTasks.add(new DeviceInfoCollector(this.context, this.params, this));
    mandatoryTasks.add(new WifiScanTask(this.context, this.params));
    mandatoryTasks.add(new NavigationDispatcher(this.context, this.params, this));
    mandatoryTasks.add(new PowerStateTask(this.context, this.params, this));
    Context locationContext = this.context;
    Map<String, Object> resultMap = this.params;
    String tag = SingleLocationTask.TAG;
    String locationTag = FusedLocationTask.TAG3;
    // isGooglePlayServicesAvailable returns 0 (ConnectionResult.SUCCESS) when Play services are
    // usable; then the fused provider is used, otherwise the platform provider task.
    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
    boolean isFusedLocationAvailable =
        apiAvailability != null && apiAvailability.isGooglePlayServicesAvailable(locationContext) == 0;
    if (isFusedLocationAvailable) {
      mandatoryTasks.add(new FusedLocationTask(locationContext, resultMap, this));
    } else {
      mandatoryTasks.add(new ProviderLocationTask(locationContext, resultMap, this));
    }
    // launchTaskGroup must be called this many times (4 when the throughput check is added) before
    // the test tasks launch.
    int mandatoryCountResult = 3;
    if (AppPrefs.isThroughputTestEnabled(this.context) && "ACTION_NOTIFICATION_ALARM_THROUGHPUT"
        .equals(this.action)) {
      Boolean background = AppPrefs.getBackgroundLoggingTest(this.context);
      if (background == null) {
        DebugLog.error(LOG_TAG, "pref_key_enable_background_logging_test's value is null");
        // Returning here leaves mandatoryCount unset and posts no task; running stays true, so the
        // 60-second timeout still ends the session with stopTasks(false).
        return;
      }

      mandatoryTasks.add(new ThroughputTestTask(this.context, background, this));
      mandatoryCountResult = 4;
    }

    // The count is set before any task is posted, so an early callback always decrements from the
    // full value.
    this.mandatoryCount.set(mandatoryCountResult);
    this.tasks.addAll(mandatoryTasks);
    // Checking running stops posting once stopTasks has run on another thread.
    for (int i = 0; i < mandatoryTasks.size() && this.running.get(); i++) {
      this.workerThread.handler.post(mandatoryTasks.get(i));
    }
  }

  public final void launchTaskGroup() {
    // Launches only on the call that brings the count to exactly 0 while running. Example with 3:
    // calls one and two leave 2 and 1 and only log; call three reaches 0 and launches; later calls
    // go to -1 and launch nothing.
    if (!(this.mandatoryCount.decrementAndGet() != 0 || !this.running.get())) {
      ArrayList<StoppableTask> runningTasks = new ArrayList<>();
      // Each NotifyTask shares its result map with the measuring task queued just before it; the
      // single-thread executor runs them in that order.
      if (AppPrefs.isThroughputTestEnabled(this.context) &&
          35 == this.testType) {
        DebugLog.info(LOG_TAG, "ThroughputTest is running");
        HashMap<String, Object> primaryResult = new HashMap<>();
        runningTasks.add(new ThroughputTask(this.context, primaryResult, this.params));
        runningTasks.add(new NotifyTask(this.context, primaryResult, this.testType, this.params));
        HashMap<String, Object> secondaryResult = new HashMap<>();
        runningTasks.add(new SpeedMeasureTask(this.context, secondaryResult, this.params));
        runningTasks.add(
            new NotifyTask(this.context, secondaryResult, this.secondaryTestType, this.params));
      }
      // Network group for types 12 and 19: primary test and notify, a 2000 ms pause, then
      // secondary test and notify.
      if (AppPrefs.isNetworkTestEnabled(this.context) &&
          (12 == this.testType ||
              19 == this.testType)) {
        DebugLog.info(LOG_TAG, "NetworkTest is running");
        HashMap<String, Object> primaryResult = new HashMap<>();
        runningTasks.add(new NetworkTestTask(this.context, primaryResult, this.testType, this.params));
        runningTasks.add(new NotifyTask(this.context, primaryResult, this.testType, this.params));
        runningTasks.add(new DelayTask(2000L));
        HashMap<String, Object> secondaryResult = new HashMap<>();
        runningTasks.add(
            new NetworkTestTask(this.context, secondaryResult, this.secondaryTestType, this.params));
        runningTasks.add(
            new NotifyTask(this.context, secondaryResult, this.secondaryTestType, this.params));
      }
      // Reached when neither group applies, e.g. type 0 or both tests disabled; one NotifyTask
      // with a null result still runs.
      if (runningTasks.isEmpty()) {
        DebugLog.info(LOG_TAG, "Running Task is empty");
        runningTasks.add(new NotifyTask(this.context, null, this.testType, this.params));
      }

      runningTasks.add(new SendLogTask(this.context));
      // Recorded so an early stop also releases these tasks.
      this.tasks.addAll(runningTasks);
      this.executor = Executors.newSingleThreadExecutor();
      ExecutorService executorService = this.executor;

      for (StoppableTask task : runningTasks) {
        executorService.execute((Runnable) task);
      }

      // Queued last, so stopTasks(true) runs only after SendLogTask; shutdown rejects new tasks
      // but still runs the queued ones.
      this.executor.execute(new CompletionRunnable(this));
      this.executor.shutdown();
    }
    DebugLog.info(LOG_TAG, "mandatoryTasks:" + String.valueOf(this.mandatoryCount.get()));
  }

  public void stopTasks(boolean completed) {
    // Only the first caller gets past this; later calls from the timeout, a denial or
    // CompletionRunnable do nothing.
    if (this.running.compareAndSet(true, false)) {
      this.handler.removeCallbacksAndMessages(null);
      // Drops the pending timeout and any unstarted preparatory tasks; TaskStopper is then put at
      // the front of the worker queue so it runs next.
      this.workerThread.handler.removeCallbacksAndMessages(null);
      this.workerThread.handler.postAtFrontOfQueue(new TaskStopper(this, completed));
    }
  }

  public void cleanseAndStop() {
    DebugLog.info(LOG_TAG, "Cleansing data conditions meet, STOP tasks");
    this.stopTasks(false);
  }

  /**
   * Checks run in order: serverEnable missing or false, then appRequired or throughputRequired
   * missing, then a network denial, then a throughput denial. Example: serverEnable true,
   * appRequired false, throughputRequired true, throughput action passes every check and counts as
   * one launchTaskGroup call.
   */
  public void onAuthenticationResult(
      Boolean appRequired, Boolean throughputRequired, Boolean serverEnable) {
    // LOG_TAG is used as the log tag first, then result is overwritten with the stop message.
    String result = LOG_TAG;
    DebugLog.debug(result, String
        .format("Authentication API Judgement:network:%s Throughput:%s ServerEnable%s",
            String.valueOf(appRequired), String.valueOf(throughputRequired),
            String.valueOf(serverEnable)));

    if (serverEnable == null) {
      result = "Authentication API does not return required values, STOP tasks";
    } else if (!serverEnable) {
      result = "Authentication API denied all of Logging, STOP tasks";

    } else if (appRequired == null || throughputRequired == null) {
      result = "Authentication API does not return required values, STOP tasks";
    } else if (!appRequired &&
        ("ACTION_NOTIFICATION_ALARM_NETWORK".equals(action) ||
            "ACTION_NOTIFICATION_ALARM_FOREGROUND".equals(action))) {
      result = "Authentication API denied network test, STOP tasks";
    } else if (!(!throughputRequired && "ACTION_NOTIFICATION_ALARM_THROUGHPUT"
        .equals(action))) {
      DebugLog.info(LOG_TAG, "AuthenticationTask finished");
      launchTaskGroup();
      return;
    } else {
      result = "Authentication API denied throughput test, STOP tasks";
    }
    DebugLog.info(LOG_TAG, result);
    stopTasks(false);
  }

  /**
   * A satisfied check counts as one launchTaskGroup call; otherwise the session ends as not
   * completed.
   */
  public void onThroughputResult(boolean requirementsSatisfied) {
    if (requirementsSatisfied) {
      DebugLog
          .info(LOG_TAG, "Throughput requirement meets, START throughput tasks");
      DebugLog.info(LOG_TAG, "ThroughputTask finished");
      launchTaskGroup();
    } else {
      DebugLog.info(LOG_TAG, "Throughput requirement not meet, STOP tasks");
      stopTasks(false);
    }
  }

  public interface ResultCallback {

    /**
     * completed is true only when the session ended through CompletionRunnable; timeout, denials
     * and cleansing pass false.
     */
    void onFinished(int sessionId, boolean completed);
  }

  /**
   * Runs on the worker looper, posted by stopTasks, after the task currently running there
   * returns.
   */
  public class TaskStopper implements Runnable {

    private final NetworkTestController controller;
    private final boolean result;

    TaskStopper(NetworkTestController controller, boolean result) {
      this.controller = controller;
      this.result = result;
    }

    @Override
    public void run() {
      // Stop every task that has not been stopped yet
      for (StoppableTask task : this.controller.tasks) {
        if (task.stopped) {
          continue;
        }
        // The flag is set before releaseResource so each task is released at most once.
        task.stopped = true;
        task.releaseResource();
      }
      this.controller.tasks.clear();
      ExecutorService executor = this.controller.executor;
      if (executor != null) {
        // shutdownNow interrupts the running executor task and drops queued ones, including
        // CompletionRunnable.
        executor.shutdownNow();
      }
      // Posted after stopTasks cleared this handler's callbacks, so this callback is not removed.
      this.controller.handler.post(new StopCompletionCallback(this));
    }

    public class StopCompletionCallback implements Runnable {

      private final TaskStopper taskStopper;

      StopCompletionCallback(TaskStopper taskStopper) {
        this.taskStopper = taskStopper;
      }

      @Override
      public void run() {
        // The worker thread is quit from the handler's thread, after TaskStopper has finished on
        // it.
        this.taskStopper.controller.workerThread.quit();
        NetworkTestController controller = taskStopper.controller;
        ResultCallback listener = controller.listener;
        if (listener != null) {
          listener.onFinished(controller.sessionId, this.taskStopper.result);
        }

        // Clearing the listener makes onFinished fire at most once per controller.
        this.taskStopper.controller.listener = null;
      }
    }
  }
}
