/*
 * Collects accelerometer, gyroscope and GPS samples into batches about one second long, feeds them
 * to a native engine through JNI, and polls that engine for results that it forwards to a
 * Listener. start and startCore open a native run, register the sample listeners and start three
 * HandlerThreads. One thread drains queued batches into processNative; the other two poll process
 * and post-process results, and each task reposts itself about every second while running is true.
 * stop and destroy first tear down sources and threads with destroyThreads; stopCore then drains
 * the remaining results and releases the run, and destroy also deletes the native instance. Three
 * one-permit semaphores order each task against teardown, nativeLock guards the native handle, and
 * the static running and stopped flags decide which calls are accepted.
 */
package jp.co.ralbevex.iot.libphyd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import app.sensor.LocationAdapter;
import app.sensor.SensorAdapter;
import app.sensor.SensorContextWrapper;
import app.sensor.SensorToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

public class MainProcessor2 implements SdkController {
  static {
    // Loads the JNI library behind every native method below; it runs before the constructor's
    // createNativeInstance call.
    System.loadLibrary("phydsdk-core-jni");
  }

  /**
   * Static, so every instance shares it. It is true from start until stop or destroy, and the
   * worker tasks loop and repost only while it is true.
   */
  private static boolean running = false;
  /**
   * Static and true while idle. start sets it to false, and stop sets it back only after stopCore
   * has run, so start and isReady can tell a finished stop from one still in progress.
   */
  private static boolean stopped = true;
  private final SensorContextWrapper platformHelper;
  /**
   * Guards nativeInstance across the start, stop, config, release and delete calls.
   */
  private Object nativeLock = new Object();
  /**
   * Handle returned by createNativeInstance and passed to every native call. 0 means no engine,
   * and each path into native code checks for 0 first.
   */
  private long nativeInstance = 0L;
  /**
   * Each semaphore has one permit and its task holds it for the whole run, so destroyThreads,
   * stopCore and destroy can wait for a task in flight before removing its callbacks or touching
   * the native instance.
   */
  private Semaphore enqueueSemaphore = new Semaphore(1);
  private Semaphore processSemaphore = new Semaphore(1);
  private Semaphore postProcessSemaphore = new Semaphore(1);
  private HandlerThread enqueueThread;
  private HandlerThread dequeueThread1;
  private HandlerThread dequeueThread2;
  private Handler enqueueHandler;
  private Handler dequeueHandler1;
  private Handler dequeueHandler2;
  private String deviceId;
  private Listener listener;
  private Config config;

  /**
   * Last posted instance of each task, kept so that destroyThreads can remove it from its
   * handler's queue.
   */
  private Runnable enqueueRunnable = null;
  private Runnable dequeueRunnable1 = null;
  private Runnable dequeueRunnable2 = null;
  /**
   * Deferred startCore runnable from an asynchronous start. stop clears it, so a posted start that
   * has not run yet finds a mismatch and does nothing.
   */
  private Runnable pendingStart = null;
  /**
   * Wall-clock millis of the last accepted start call, returned by getTimeMillis.
   */
  private long startTime = 0L;

  /**
   * Written by the sensor and location callbacks and read by the enqueue task.
   */
  private SensorBuffer sensorBuffer = new SensorBuffer();
  private SensorAdapter sensorManager;
  private LocationAdapter locationManager;
  private SensorToken accelerometer;
  private SensorToken gyroscope;

  /**
   * Creates the native engine once per object. It lives until destroy deletes it; stop only
   * releases the current run.
   */
  public MainProcessor2(Context context) {
    platformHelper = new SensorContextWrapper(context);
    synchronized (this.nativeLock) {
      this.nativeInstance = this.createNativeInstance();
    }
  }

  /**
   * Moves every completed batch into the native engine. Each run first closes the current batch
   * with startNewBatch, so samples gathered since the last run become a queued batch. It then
   * drains the queue in order, turns each sensor list into a matrix and calls processNative.
   * Finally it reposts itself so runs start about one second apart: a run that took 150 ms
   * schedules the next after 850 ms.
   */
  private class EnqueueTask implements Runnable {
    public void run() {
      // RUN in Worker Thread
      long startMillis = System.currentTimeMillis();

      try {
        // Held until the finally block, so teardown cannot remove the handler or release native
        // state partway through a run.
        MainProcessor2.this.enqueueSemaphore.acquire();

        // switch batch (thread safe)
        MainProcessor2.this.sensorBuffer.startNewBatch();

        while (MainProcessor2.running) {
          // take batch buffer (thread safe)
          SensorBuffer.SensorBatch batch = MainProcessor2.this.sensorBuffer.takeBatch();
          // null means the queue is empty; a zero instance means destroy has deleted it.
          if (batch == null || MainProcessor2.this.nativeInstance == 0L) {
            break;
          }

          // All three matrices come from one batch, so they cover the same interval, and any of
          // them may have zero rows.
          double[][] accelerometer = batch.toMatrix(SensorBuffer.SensorType.ACCELEROMETER);
          double[][] gyroscope = batch.toMatrix(SensorBuffer.SensorType.GYROSCOPE);
          double[][] location = batch.toMatrix(SensorBuffer.SensorType.LOCATION);
          MainProcessor2.this.processNative(MainProcessor2.this.nativeInstance, accelerometer, gyroscope,
                  location);
          // Empties and removes the lists once native code has consumed the batch.
          batch.clearAll();
        }

        // Either destroyThreads nulling enqueueHandler or stop clearing running ends the repost
        // chain here.
        if (MainProcessor2.this.enqueueHandler != null && MainProcessor2.running) {
          MainProcessor2.this.enqueueRunnable = MainProcessor2.this.new EnqueueTask();
          long exeMillis = System.currentTimeMillis() - startMillis;
          MainProcessor2.this.enqueueHandler.postDelayed(MainProcessor2.this.enqueueRunnable,
                  1000L - exeMillis);
        }
      } catch (InterruptedException ignored) {
      } finally {
        MainProcessor2.this.enqueueSemaphore.release();
      }
    }
  }

  /**
   * Polls the native engine for a process result about once per second on its own thread and
   * reports it through dispatchProcessResult. It reposts itself with the same elapsed-time
   * correction as EnqueueTask.
   */
  private class ProcessTask implements Runnable {
    public void run() {
      // RUN in DequeueThread 1 Thread
      long startMillis = System.currentTimeMillis();

      try {
        // The semaphore lets destroyThreads, stopCore and destroy wait for an in-flight dispatch
        // before touching the handler or native instance.
        MainProcessor2.this.processSemaphore.acquire();

        // get process result
        if (MainProcessor2.running) {
          MainProcessor2.this.dispatchProcessResult();

          // schedule to run once again.
          if (MainProcessor2.this.dequeueHandler1 != null && MainProcessor2.running) {
            MainProcessor2.this.dequeueRunnable1 = MainProcessor2.this.new ProcessTask();
            long exeMillis = System.currentTimeMillis() - startMillis;
            MainProcessor2.this.dequeueHandler1.postDelayed(MainProcessor2.this.dequeueRunnable1,
                    1000L - exeMillis);
          }
        }
      } catch (InterruptedException ignored) {
      } finally {
        MainProcessor2.this.processSemaphore.release();
      }
    }
  }

  /**
   * The same loop as ProcessTask, but for post-process results, on the second dequeue thread and
   * guarded by postProcessSemaphore.
   */
  private class PostProcessTask implements Runnable {
    public void run() {
      // RUN in DequeueThread2 Thread
      long startMillis = System.currentTimeMillis();

      try {
        MainProcessor2.this.postProcessSemaphore.acquire();

        // get post process result
        if (MainProcessor2.running) {
          MainProcessor2.this.dispatchPostProcessResult();

          // schedule to run once again.
          if (MainProcessor2.this.dequeueHandler2 != null && MainProcessor2.running) {
            MainProcessor2.this.dequeueRunnable2 = MainProcessor2.this.new PostProcessTask();
            long exeMillis = System.currentTimeMillis() - startMillis;
            MainProcessor2.this.dequeueHandler2.postDelayed(MainProcessor2.this.dequeueRunnable2,
                    1000L - exeMillis);
          }
        }
      } catch (InterruptedException ignored) {
      } finally {
        MainProcessor2.this.postProcessSemaphore.release();
      }
    }
  }

  /**
   * Unregisters the sensor and location listeners first so no new samples arrive. Then, for each
   * worker in order, it takes that worker's semaphore, removes the pending runnable, quits the
   * thread and nulls the handler. Taking the semaphore makes a task that is already running finish
   * before its handler is dropped. The buffer is emptied between the enqueue and dequeue stages,
   * which discards queued batches that never reached processNative. The native instance is left
   * alone.
   */
  private void destroyThreads() {
    if (this.sensorManager != null) {
      this.sensorManager.unregister(this.gyroscopeListener, this.gyroscope);
      this.sensorManager.unregister(this.accelerometerListener, this.accelerometer);
      this.sensorManager = null;
    }

    this.gyroscope = null;
    this.accelerometer = null;

    if (this.locationManager != null) {
      this.locationManager.removeUpdates(this.locationListener);
      this.locationManager = null;
    }

    try {
      this.enqueueSemaphore.acquire();

      if (this.enqueueRunnable != null) {
        if (this.enqueueHandler != null) {
          this.enqueueHandler.removeCallbacks(this.enqueueRunnable);
        }

        this.enqueueRunnable = null;
      }

      if (this.enqueueThread != null) {
        // quitSafely still delivers messages that are already due but drops delayed ones, so a
        // task posted for later never runs.
        this.enqueueThread.quitSafely();
        this.enqueueThread = null;
      }

      this.enqueueHandler = null;
    } catch (InterruptedException ignored) {
      ;
    } finally {
      this.enqueueSemaphore.release();
    }

    // Clear buffer.
    this.sensorBuffer.clear();

    try {
      this.processSemaphore.acquire();

      if (this.dequeueRunnable1 != null) {
        if (this.dequeueHandler1 != null) {
          this.dequeueHandler1.removeCallbacks(this.dequeueRunnable1);
        }

        this.dequeueRunnable1 = null;
      }

      if (this.dequeueThread1 != null) {
        this.dequeueThread1.quitSafely();
        this.dequeueThread1 = null;
      }

      this.dequeueHandler1 = null;
    } catch (InterruptedException ignored) {
      ;
    } finally {
      this.processSemaphore.release();
    }

    try {
      this.postProcessSemaphore.acquire();

      if (this.dequeueRunnable2 != null) {
        if (this.dequeueHandler2 != null) {
          this.dequeueHandler2.removeCallbacks(this.dequeueRunnable2);
        }

        this.dequeueRunnable2 = null;
      }

      if (this.dequeueThread2 != null) {
        this.dequeueThread2.quitSafely();
        this.dequeueThread2 = null;
      }

      this.dequeueHandler2 = null;
    } catch (InterruptedException ignored) {
      ;
    } finally {
      this.postProcessSemaphore.release();
    }

  }

  /**
   * Fetches one post-process result and reports it. It returns how many items were reported, which
   * stopCore uses to tell when the engine is empty. A non-empty error string, when a listener is
   * set, goes alone to onError, and the call returns 1. With no listener the error is skipped and
   * the rest is still collected. Otherwise an event string goes to onMessage, and each payload
   * present is put into one map passed to onResult in a single call. Example: event plus stats
   * plus route returns 3, and onResult gets a 2-entry map.
   */
  private int dispatchPostProcessResult() {
    int numsOfData = 0;
    if (this.nativeInstance != 0L) {
      PostProcessResult result = this.getPostProcessResult();
      if (result != null) {
        // Bit flags from native. Route, risk-point and geo entries are also added when their bit
        // is set and the string is empty, so the listener can receive an empty payload of that
        // type.
        int typeOfData = result.getTypes();
        String errorJsonString = result.getData(ResultDataType.ERROR_JSON);
        Logger.debug("errorJsonString: result=" + errorJsonString);
        if (!TextUtils.isEmpty(errorJsonString) && this.listener != null) {
          this.listener.onError(errorJsonString);
          ++numsOfData;
          result.release();
          return numsOfData;
        }

        String eventJsonString = result.getData(ResultDataType.EVENT_JSON);
        Logger.debug("eventJsonString: result=" + eventJsonString);
        if (!TextUtils.isEmpty(eventJsonString) && this.listener != null) {
          this.listener.onMessage(eventJsonString);
          ++numsOfData;
        }

        // Built fresh on each call, so each onResult receives its own map.
        HashMap<ResultDataType, ApiRequest> resultData = new HashMap<>();

        String statsJson = result.getData(ResultDataType.STATS_JSON);
        if (!TextUtils.isEmpty(statsJson)) {
          Logger.debug("statsJson: " + statsJson);
          resultData.put(ResultDataType.STATS_JSON, (new ApiRequest(statsJson)));
          ++numsOfData;
        }

        String summaryJson = result.getData(ResultDataType.SUMMARY_JSON);
        if (!TextUtils.isEmpty(summaryJson)) {
          Logger.debug("summaryJson: " + summaryJson);
          resultData.put(ResultDataType.SUMMARY_JSON, (new ApiRequest(summaryJson)));
          ++numsOfData;
        }

        String routeJson = result.getData(ResultDataType.ROUTE_JSON);
        if (!TextUtils.isEmpty(routeJson) || (ResultDataType.ROUTE_JSON.getValue() & typeOfData) != 0) {
          Logger.debug("routeJson: " + routeJson);
          resultData.put(ResultDataType.ROUTE_JSON, (new ApiRequest(routeJson)));
          ++numsOfData;
        }

        String riskPointJson = result.getData(ResultDataType.RISK_POINT_JSON);
        if (!TextUtils.isEmpty(riskPointJson) || (ResultDataType.RISK_POINT_JSON.getValue() & typeOfData) != 0) {
          Logger.debug("riskPointJson: " + riskPointJson);
          resultData.put(ResultDataType.RISK_POINT_JSON, (new ApiRequest(riskPointJson)));
          ++numsOfData;
        }

        // The sensor series arrives as raw bytes and is added only when non-empty; it has no
        // type-bit fallback.
        byte[] seriesSensorNDJson = result.getBinaryData(ResultDataType.SERIES_SENSOR_ND_JSON);
        if (seriesSensorNDJson != null && seriesSensorNDJson.length > 0) {
          Logger.debug("seriesSensorNDJson Length: " + seriesSensorNDJson.length);
          resultData.put(ResultDataType.SERIES_SENSOR_ND_JSON, (new ApiRequest(seriesSensorNDJson)));
          ++numsOfData;
        }

        String seriesGeoNDJson = result.getData(ResultDataType.SERIES_GEO_ND_JSON);
        if (!TextUtils.isEmpty(seriesGeoNDJson) || (typeOfData & ResultDataType.SERIES_GEO_ND_JSON.getValue()) != 0) {
          Logger.debug("seriesGeoNDJson: " + seriesGeoNDJson);
          resultData.put(ResultDataType.SERIES_GEO_ND_JSON, (new ApiRequest(seriesGeoNDJson)));
          ++numsOfData;
        }

        // onResult fires only when at least one payload was added, so a result with only an event
        // produces just onMessage.
        if (resultData.size() > 0) {
          if (this.listener != null) {
            this.listener.onResult(resultData);
          }
        }

        // Releases the native result on the normal path, as the error branch above does before its
        // early return.
        result.release();
      }
    }
    return numsOfData;
  }

  /**
   * Counterpart of dispatchPostProcessResult for getProcessResult. It has the same error-first
   * rule, the same counting and the same single onResult map, and it also logs when the native
   * instance is already 0, as it is after destroy.
   */
  private int dispatchProcessResult() {
    // return value is a number of received data
    int numsOfData = 0;
    if (this.nativeInstance != 0L) {
      ProcessResult result = this.getProcessResult();
      if (result != null) {
        int typeOfData = result.getTypes();
        String errorJsonString = result.getData(ResultDataType.ERROR_JSON);
        Logger.debug("errorJsonString: result=" + errorJsonString);
        if (!TextUtils.isEmpty(errorJsonString) && this.listener != null) {
          this.listener.onError(errorJsonString);
          ++numsOfData;
          result.release();
          return numsOfData;
        }

        String eventJsonString = result.getData(ResultDataType.EVENT_JSON);
        Logger.debug("eventJsonString: result=" + eventJsonString);
        if (!TextUtils.isEmpty(eventJsonString) && this.listener != null) {
          this.listener.onMessage(eventJsonString);
          ++numsOfData;
        }

        HashMap<ResultDataType, ApiRequest> resultData = new HashMap<>();

        String statsJson = result.getData(ResultDataType.STATS_JSON);
        if (!TextUtils.isEmpty(statsJson)) {
          Logger.debug("statsJson: " + statsJson);
          resultData.put(ResultDataType.STATS_JSON, (new ApiRequest(statsJson)));
          ++numsOfData;
        }

        String summaryJson = result.getData(ResultDataType.SUMMARY_JSON);
        if (!TextUtils.isEmpty(summaryJson)) {
          Logger.debug("summaryJson: " + summaryJson);
          resultData.put(ResultDataType.SUMMARY_JSON, (new ApiRequest(summaryJson)));
          ++numsOfData;
        }

        String routeJson = result.getData(ResultDataType.ROUTE_JSON);
        if (!TextUtils.isEmpty(routeJson) || (ResultDataType.ROUTE_JSON.getValue() & typeOfData) != 0) {
          Logger.debug("routeJson: " + routeJson);
          resultData.put(ResultDataType.ROUTE_JSON, (new ApiRequest(routeJson)));
          ++numsOfData;
        }

        String riskPointJson = result.getData(ResultDataType.RISK_POINT_JSON);
        if (!TextUtils.isEmpty(riskPointJson) || (ResultDataType.RISK_POINT_JSON.getValue() & typeOfData) != 0) {
          Logger.debug("riskPointJson: " + riskPointJson);
          resultData.put(ResultDataType.RISK_POINT_JSON, (new ApiRequest(riskPointJson)));
          ++numsOfData;
        }

        byte[] seriesSensorNDJson = result.getBinaryData(ResultDataType.SERIES_SENSOR_ND_JSON);
        if (seriesSensorNDJson != null && seriesSensorNDJson.length > 0) {
          Logger.debug("seriesSensorNDJson length: " + seriesSensorNDJson.length);
          resultData.put(ResultDataType.SERIES_SENSOR_ND_JSON, (new ApiRequest(seriesSensorNDJson)));
          ++numsOfData;
        }

        String seriesGeoNDJson = result.getData(ResultDataType.SERIES_GEO_ND_JSON);
        if (!TextUtils.isEmpty(seriesGeoNDJson) || (typeOfData & ResultDataType.SERIES_GEO_ND_JSON.getValue()) != 0) {
          Logger.debug("seriesGeoNDJson: " + seriesGeoNDJson);
          resultData.put(ResultDataType.SERIES_GEO_ND_JSON, (new ApiRequest(seriesGeoNDJson)));
          ++numsOfData;
        }

        if (resultData.size() > 0) {
          if (this.listener != null) {
            this.listener.onResult(resultData);
          }
        }

        result.release();
      }
    } else {
      Logger.info("GetProcessResultTask: naive instance is 0");
    }

    return numsOfData;
  }

  /**
   * Ends a native run after destroyThreads has stopped the workers. It calls stopNative. Unless
   * bExodus is true, it then alternates process and post-process dispatches, each under its
   * semaphore, until one round reports nothing from both or 100 rounds have run. Last it calls
   * releaseNative. The listener gets onStatusChanged(false, ...) when the instance is 0 at either
   * check and onStatusChanged(true, ...) after a release, and the three caller flags pass through
   * unchanged.
   */
  private void stopCore(final boolean callerIsDestroy, final boolean noHandler,
                        final boolean bExodus) {
    int limit;

    Logger.warn("stopping(core)... calling stopNative");
    synchronized (this.nativeLock) {
      if (this.nativeInstance == 0L) {
        if (this.listener != null) {
          this.listener.onStatusChanged(false, callerIsDestroy, noHandler, bExodus);
        } else {
          Logger.info("stopping(core)...  ERROR: onListner is null");
        }
        return;
      }

      this.stopNative(this.nativeInstance);
    }

    boolean exitFirst = false;
    boolean drained = false;
    // Round counter. If both dispatches keep returning items, limit reaches 101 after the 100th
    // round and the loop ends anyway.
    limit = 1;

    if (!bExodus) {
      while (!exitFirst) {
        // Get the process and post_process result until there are no more. (final results)
        Logger.warn("stopping(core)... final" + limit + " getProcessResult ");
        int processResult = 0;
        try {
          this.processSemaphore.acquire();
          processResult = this.dispatchProcessResult();
        } catch (InterruptedException ignored) {
        }

        this.processSemaphore.release();

        Logger.warn("stopping(core)... final" + limit + " getPostProcessResult ");
        int postResult = 0;
        try {
          this.postProcessSemaphore.acquire();
          postResult = this.dispatchPostProcessResult();
        } catch (InterruptedException ignored) {
        }

        this.postProcessSemaphore.release();

        // A round counts as empty only when both sides returned 0; a round with 2 process items
        // and 0 post-process items runs again.
        if (processResult == 0 && postResult == 0) {
          drained = true;
        }

        limit += 1;
        if (limit > 100) {
          drained = true;
        }
        exitFirst = drained;
      }
    }

    Logger.warn("stopping(core)... calling releaseNative");
    // Checked again because destroy may have zeroed the handle while the results were being
    // drained.
    synchronized (this.nativeLock) {
      if (this.nativeInstance == 0L) {
        // don't call native function
        Logger.info("stopping(core)...  ERROR: nativeInstance is 0");
        if (this.listener != null) {
          this.listener.onStatusChanged(false,  callerIsDestroy, noHandler, bExodus);
        } else {
          Logger.info("stopping(core)...  ERROR: onListner is null");
        }
        return;
      }
      // releaseNative does not zero the handle; deleteNativeInstance happens only in destroy.
      this.releaseNative(this.nativeInstance);
    }

    if (this.listener != null) {
      this.listener.onStatusChanged(true, callerIsDestroy, noHandler, bExodus);
    } else {
      Logger.info("stopping(core)...  ERROR: onListner is null");
    }
  }

  /**
   * Wraps the native result handle in a PostProcessResult. It returns null when there is no
   * instance or the native side returned handle 0. The dispatch methods call release on the
   * wrapper when they are done with it.
   */
  public PostProcessResult getPostProcessResult() {
    if (this.nativeInstance != 0L) {
      long resultInstance = this.getPostProcessResultNative(this.nativeInstance);
      if (resultInstance != 0L) {
        Logger.error("getPostProcessResult");
        return new PostProcessResult(resultInstance);
      }
    }
    return null;
  }

  /**
   * Same as getPostProcessResult, for the process result.
   */
  public ProcessResult getProcessResult() {
    if (this.nativeInstance != 0L) {
      long resultInstance = this.getProcessResultNative(this.nativeInstance);
      if (resultInstance != 0L) {
        Logger.error("getProcessResult");
        return new ProcessResult(resultInstance);
      }
    }
    return null;
  }

  /**
   * Starts a native run and the data sources. If the native instance is 0 it only reports
   * onStateChanged(false). Otherwise it calls startNative, records the start time in the config
   * settings given to addInfo, and opens the first sample batch. It then requests GPS updates only
   * if fine location is granted, registers the motion listeners, and starts the three workers
   * before reporting onStateChanged(true). config is read without a null check, so setConfig must
   * come first.
   */
  @SuppressLint({"ServiceCast"})
  public synchronized void startCore(long initialStartMillis) {
    Logger.debug("starting(core)... startNative");

    // start native
    synchronized (this.nativeLock) {
      if (this.nativeInstance == 0L) {
        Logger.info("starting(core)... ERROR nativeInstance is 0");

        // call start()'s callback
        if (this.listener != null) {
          Logger.debug("starting(core)... onCoreStarted(false)");
          this.listener.onStateChanged(false);
        } else {
          Logger.info("starting(core)... ERROR: onListner is null");
        }
        return;
      }

      this.startNative(this.nativeInstance, this.deviceId, initialStartMillis);
    }

    // backup startAtMillis.
    HashMap<String, Object> info = this.config.getSettings();
    info.put("debugParam.startAtMillis", initialStartMillis);
    this.platformHelper.addInfo(info);

    // The batch has to exist before the listeners register, or their first samples are dropped.
    this.sensorBuffer.startNewBatch();

    // use for getting location callback.
    if (androidx.core.content.ContextCompat.checkSelfPermission(this.platformHelper, "android.permission.ACCESS_FINE_LOCATION")
            == 0) {
      Logger.debug("starting(core)... ACCESS_FINE_LOCATION is GRANTED");
      this.locationManager = (LocationAdapter) this.platformHelper.getSystemService("location");
      this.locationManager.requestUpdates("gps", 1000L, 1.0F, this.locationListener);
    } else {
      this.locationManager = null;
      Logger.warn("starting(core)... ACCESS_FINE_LOCATION is NOT GRANTED");
    }

    this.sensorManager = (SensorAdapter) this.platformHelper.getSystemService("sensor");
    this.accelerometer = this.sensorManager.createSensor(1);
    this.gyroscope = this.sensorManager.createSensor(4);

    // rate 1 == SensorManager.SENSOR_DELAY_GAME
    this.sensorManager.register(this.accelerometerListener, this.accelerometer, 1);
    this.sensorManager.register(this.gyroscopeListener, this.gyroscope, 1);

    // start worker threads
    this.enqueueThread = new HandlerThread("SdkEnqueue");
    this.enqueueThread.start();
    this.enqueueHandler = new Handler(this.enqueueThread.getLooper());
    this.enqueueHandler.post(new EnqueueTask());

    this.dequeueThread1 = new HandlerThread("SdkDequeue1");
    this.dequeueThread1.start();
    this.dequeueHandler1 = new Handler(this.dequeueThread1.getLooper());
    this.dequeueHandler1.post(new ProcessTask());

    this.dequeueThread2 = new HandlerThread("SdkDequeue2");
    this.dequeueThread2.start();
    this.dequeueHandler2 = new Handler(this.dequeueThread2.getLooper());
    this.dequeueHandler2.post(new PostProcessTask());

    // call start()'s callback
    if (this.listener != null) {
      Logger.debug("starting(core)... onCoreStarted(true)");
      this.listener.onStateChanged(true);
    } else {
      Logger.info("starting(core)... ERROR: onListner is null");
    }
  }

  /**
   * Shuts down: stops the threads and deletes the native
   * instance. The instance is not recreated, so later starts report onStateChanged(false).
   */
  @Override
  public void destroy() {
    Logger.warn("destroy() called");

    // stop
    running = false;

    // destroyThreads waits on each semaphore in turn. Taking all three again here keeps any late
    // task from using the instance while it is released and deleted.
    this.destroyThreads();

    // wait for end working of threads
    try {
      this.enqueueSemaphore.acquire();
      this.processSemaphore.acquire();
      this.postProcessSemaphore.acquire();

      synchronized (this.nativeLock) {
        if (this.nativeInstance != 0L) {
          this.releaseNative(this.nativeInstance);
          this.deleteNativeInstance(this.nativeInstance);
        }
        // Zeroed under nativeLock, so every later path into native code skips, startCore included.
        this.nativeInstance = 0L;
      }
    } catch (InterruptedException ignored) {
      ;
    } finally {
      this.enqueueSemaphore.release();
      this.processSemaphore.release();
      this.postProcessSemaphore.release();
    }

    // Set directly, without going through stopCore, so destroy sends no onStatusChanged.
    stopped = true;
    this.config = null;
  }

  /**
   * Stores each reading as [seconds, x, y, z]; event.timestamp is in nanoseconds, so 2,500,000,000
   * becomes 2.5.
   */
  private SensorEventListener gyroscopeListener = new SensorEventListener() {
    public void onSensorChanged(SensorEvent event) {
      double[] dst = new double[]{(double) event.timestamp / 1_000_000_000.0, event.values[0],
              event.values[1], event.values[2]};
      MainProcessor2.this.sensorBuffer.addSample(SensorBuffer.SensorType.GYROSCOPE, dst);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
  };

  /**
   * Same row layout as the gyroscope, filed under ACCELEROMETER.
   */
  private SensorEventListener accelerometerListener = new SensorEventListener() {
    public void onSensorChanged(SensorEvent event) {
      double[] dst = new double[]{(double) event.timestamp / 1_000_000_000.0, event.values[0],
              event.values[1], event.values[2]};
      MainProcessor2.this.sensorBuffer.addSample(SensorBuffer.SensorType.ACCELEROMETER, dst);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
  };

  /**
   * Rows are [Unix seconds at callback, speed, accuracy, latitude, longitude]. The time comes from
   * the wall clock when the callback runs, not from the Location fix or the sensor event clock.
   */
  private LocationListener locationListener = new LocationListener() {
    public void onLocationChanged(Location location) {
      long currentUnixTimeMillis = System.currentTimeMillis();
      double currentUnixTime = (double) currentUnixTimeMillis / 1000.0D;

      double[] dst = new double[]{currentUnixTime, location.getSpeed(),
              location.getAccuracy(), location.getLatitude(), location.getLongitude()};
      MainProcessor2.this.sensorBuffer.addSample(SensorBuffer.SensorType.LOCATION, dst);
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }
  };

  /**
   * Reads a native parameter as a double. It returns 0.0 when the instance is 0, so that value
   * alone cannot show whether the engine exists.
   */
  @Override  // SdkController
  public double getRate(int ptsFrequencyDriveDetector) {
    if (this.nativeInstance != 0L) {
      return this.getDriveDetectorParamValueToDoubleNative(this.nativeInstance,
              ptsFrequencyDriveDetector);
    }
    return 0.0D;
  }

  /**
   * Keeps the config for startCore and pushes its native pointer into the engine when one exists;
   * after destroy only the Java side is set.
   */
  @Override  // SdkController
  public void setConfig(Config config) {
    this.config = config;

    synchronized (this.nativeLock) {
      if (this.nativeInstance != 0L) {
        this.setConfigNative(this.nativeInstance, this.config.getNativePtr());
      }
    }
  }

  /**
   * Refuses while running, while an earlier stop has not finished, or, when asynchronous, if the
   * calling thread has no Looper to post to. It sets running and stopped before startCore runs, so
   * a second call is refused at once. It returns true once startCore has run or been posted, even
   * if startCore then reports onStateChanged(false).
   */
  @Override
  public synchronized boolean start(boolean synchronous) {
    if (running) {
      Logger.info("start(): Already started");
      return false;
    }
    if(!stopped) {
      Logger.info("start(): not stopped");
      return false;
    }
    if(!synchronous) {
      if(Looper.myLooper() == null) {
        Logger.info("start(): has not looper");
        return false;
      }
    }

    // start
    running = true;
    stopped = false;
    final long now = System.currentTimeMillis();
    startTime = now;

    Logger.warn("starting(core)...");
    if(synchronous) {
      // call startCore synchronous
      startCore(now);
      Logger.warn("...started(core, synchronised)");
    }
    else {
      // call startCore in delayed-task
      Handler hander = new Handler();
      pendingStart = new Runnable() {
        @Override
        public void run() {
          // Holds the object lock so that the pendingStart check and startCore cannot interleave
          // with the synchronized stop.
          synchronized (MainProcessor2.this) {
            if (pendingStart != this) {
              return;
            }
            pendingStart = null;
            startCore(now);
          }
          Logger.warn("...started(core with delayed task was completed)");
        }
      };
      hander.post(pendingStart);
      Logger.warn("starting...(core, delayed task is posted)");
    }
    return true;
  }

  @Override  // SdkController
  public void setListener(Listener listener) {
    this.listener = listener;
  }

  @Override  // SdkController
  public void setDataDir(String dataDir) {
    // The data directory string is stored as the device id passed to startNative.
    this.deviceId = dataDir;
  }

  /**
   * True only between an accepted start and the start of a stop.
   */
  @Override  // SdkController
  public synchronized boolean isRunning() {
    return running && !stopped;
  }

  /**
   * True when idle: after construction, after a finished stop, or after destroy.
   */
  @Override  // SdkController
  public synchronized boolean isReady() {
    return !running && stopped;
  }

  @Override  // SdkController
  public synchronized long getTimeMillis() {
    return this.startTime;
  }

  /**
   * Stops the SDK. noHandler true runs stopCore here; otherwise it is posted to
   * this thread's Looper. Returns false when not running or already stopping.
   */
  @Override  // SdkController
  public synchronized boolean stop(boolean callerIsDestroy, boolean noHandler, boolean bExodus) {
    if(!running) {
      Logger.warn("stop(): Not Running");
      return false;
    }
    if(stopped) {
      Logger.warn("stop(): Already Stopped");
      return false;
    }

    if(!noHandler) {
      if(Looper.myLooper() == null) {
        Logger.info("stop(): has not looper");
        return false;
      }
    }

    // Prevent re-running in compare-and-set way
    running = false;
    pendingStart = null;

    Logger.warn("stopping(core)...");
    Logger.warn("stopping(core)... destroyThreads");
    this.destroyThreads();

    if(noHandler) {
      // call stopCore synchronous
      this.stopCore(callerIsDestroy, noHandler, bExodus);
      Logger.warn("...stopped(core, synchronized)");
      // stopped stays false until stopCore returns, so in that gap isRunning and isReady are both
      // false and start refuses.
      stopped = true;
    }
    else {
      // call stopCore in delayed-task
      Handler hander = new Handler();
      // The posted runnable takes no object lock, so stopCore runs later on this thread's Looper,
      // after stop has returned.
      hander.post(new Runnable() {
        @Override
        public void run() {
          stopCore(callerIsDestroy, noHandler, bExodus);
          Logger.warn("...stopped(core, delayed-task was completed)");
          stopped = true;
        }
      });
      Logger.warn("stopping(core)... delayed-task is posted)");
    }
    return true;
  }

  /**
   * The Java side treats a 0 result handle as no result ready; every method here takes the engine
   * handle from createNativeInstance as its first argument.
   */
  private native long getPostProcessResultNative(long instance);

  private native long getProcessResultNative(long instance);

  private native void processNative(long instance, double[][] accelerometer, double[][] gyroscope,
                                    double[][] location);

  private native void startNative(long instance, String deviceId, long startMillis);

  private native void stopNative(long instance);

  private native long createNativeInstance();

  private native void deleteNativeInstance(long instance);

  private native void releaseNative(long instance);

  private native void setConfigNative(long instance, long configPtr);

  private native double getDriveDetectorParamValueToDoubleNative(long instance, int paramId);

  /**
   * Double buffer for samples. Listeners append to the current batch under the buffer's lock,
   * startNewBatch moves that batch onto a concurrent queue and opens a new one, and the enqueue
   * task polls batches in the order they were closed.
   */
  private static class SensorBuffer {
    ConcurrentLinkedQueue<SensorBatch> batches = new ConcurrentLinkedQueue();
    private SensorBatch current;

    private SensorBuffer() {
    }

    private synchronized void addSample(SensorType sensorId, double[] sample) {
      // There is no current batch before start or after clear, so samples then are dropped.
      if (this.current != null) {
        this.current.get(sensorId).add(sample);
      }
    }

    /**
     * With no current batch nothing is queued, so the first call from startCore only opens a
     * batch.
     */
    private synchronized void startNewBatch() {
      if (this.current != null) {
        this.batches.add(this.current);
      }
      this.current = new SensorBatch();
    }

    private synchronized SensorBatch takeBatch() {
      return this.batches.poll();
    }

    /**
     * Empties the current batch and every queued one and leaves current null, so addSample drops
     * samples until startNewBatch runs again.
     */
    private synchronized void clear() {
      if (this.current != null) {
        this.current.clearAll();
        this.current = null;
      }

      while(true) {
        SensorBatch sensorBatch = this.batches.poll();
        if (sensorBatch == null) {
          return;
        }

        sensorBatch.clearAll();
      }
    }

    enum SensorType {
      ACCELEROMETER,
      GYROSCOPE,
      LOCATION;

      SensorType() {
      }
    }

    /**
     * Created with all three lists present, which addSample and toMatrix rely on. clearAll leaves
     * the map empty, so a batch is not used again after it.
     */
    private static class SensorBatch extends HashMap<SensorType, ArrayList<double[]>> {
      private SensorBatch() {
        this.put(SensorType.ACCELEROMETER, new ArrayList());
        this.put(SensorType.GYROSCOPE, new ArrayList());
        this.put(SensorType.LOCATION, new ArrayList());
      }

      /**
       * Copies the list into an array of row references; the rows are the arrays the listeners
       * built, not copies. Example: 50 gyroscope samples give a 50-by-4 matrix, and an empty list
       * gives a zero-length array.
       */
      private double[][] toMatrix(SensorType sensorId) {
        ArrayList<double[]> sensor = this.get(sensorId);
        Logger.error("type=" + sensorId + ", len=" + sensor.size());
        double[][] dst = new double[sensor.size()][];
        sensor.toArray(dst);
        return dst;
      }

      /**
       * Clears each list as it is removed, then the map itself.
       */
      private void clearAll() {
        this.remove(SensorType.ACCELEROMETER).clear();
        this.remove(SensorType.GYROSCOPE).clear();
        this.remove(SensorType.LOCATION).clear();
        this.clear();
      }
    }
  }
}
