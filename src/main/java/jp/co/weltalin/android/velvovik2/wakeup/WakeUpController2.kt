/*
 * Runs wake-word detection on a single background thread. start() checks the audio permission and
 * launches a SingleThreadExecutionTask driven by the inner WakeUpTaskListener. That listener opens
 * the audio source on start and on resume, reads chunks, rounds them to frames and feeds them to
 * the WakeUpDetector. It reports keywords, volume, state changes and errors to the registered
 * listeners. On a detection with a recognizer attached, the task pauses and may start the
 * recognizer on the shared audio source. start, stop, release and setRecognizer are synchronized
 * on this instance.
 */
package jp.co.weltalin.android.velvovik2.wakeup

import android.app.ActivityManager
import android.content.Context
import app.voice2.AudioConfig
import app.voice2.AudioStreamFactoryImpl
import app.voice2.VoiceRecognizerFactory
import audio.encode.BufferRounder
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import jp.co.weltalin.android.velvovik2.recognizer.DataSourceHolder
import jp.co.weltalin.android.velvovik2.recognizer.PermissionNotGrantedException
import jp.co.weltalin.android.velvovik2.recognizer.RecognizerController
import jp.co.weltalin.android.velvovik2.recognizer.VolumeListener
import jp.co.weltalin.android.velvovik2.recognizer.VolumeListener.Companion.notifyVolumeChanged
import jp.co.weltalin.android.velvovik2.recognizer.task.SingleThreadExecutionTask
import jp.co.weltalin.android.velvovik2.recognizer.task.SingleThreadExecutionTask.State
import app.util2.AudioUtils
import reporting.ErrorReporter

class WakeUpController2(
  private val dataSourceFactory: VoiceRecognizerFactory,
  private val wakeUpService: WakeUpDetector
) {

  var resultListener: WakeUpErrorListener? = null

  var eventListener: WakeUpStateListener? = null

  var audioSink: VolumeListener? = null
    private set

  private var task: SingleThreadExecutionTask? = null
  private var recognizer: RecognizerController? = null
  private val wakeUpConfig: WakeUpConfig

  /**
   * setRecognizer replaces this holder with the recognizer's source provider, so detection and
   * recognition read the same source.
   */
  private var dataSourceHolder: DataSourceHolder = DataSourceHolder(dataSourceFactory)

  /**
   * When true, a detection that pauses the task also starts the recognizer, provided the
   * recognizer is not already running.
   */
  private var keepRecognizerOnPause = false

  /**
   * Shared by every task this controller starts, and shut down in release.
   */
  private val executor = Executors.newSingleThreadExecutor()

  init {
    wakeUpConfig = wakeUpService.config
  }

  /**
   * An existing listener keeps the chunk size computed from the old holder's format. Later
   * startDataSource calls use the new holder.
   */
  @Synchronized
  fun setRecognizer(recognizer: RecognizerController, keepOnPause: Boolean) {
    this.recognizer = recognizer
    this.dataSourceHolder = recognizer.sourceProvider
    this.keepRecognizerOnPause = keepOnPause
  }

  @Synchronized
  fun stop() {
    task?.cancel()
    task = null
  }

  /**
   * The task is cancelled before the detector is released, so no further frames are fed to a
   * released detector.
   */
  @Synchronized
  fun release() {
    task?.cancel()
    task = null
    wakeUpService.release()
    executor.shutdown()
  }

  /**
   * Not synchronized. Returns false before the first start and after stop or release have cleared
   * the task.
   */
  fun isRunning(): Boolean {
    return task?.isRunning() == true
  }

  /**
   * pause and resume are passed to WakeUpController as callbacks and are also called from
   * onProcess.
   */
  @Synchronized
  private fun pause() {
    task?.pause()
  }

  @Synchronized
  private fun resume() {
    task?.resume()
  }

  @Synchronized
  fun start() {
    // Any previous task is cancelled before the permission check. A failed check therefore leaves
    // no live task.
    task?.cancel() //kill prev task
    try {
      dataSourceHolder.dataSource.checkPermission()
    } catch (e: IllegalStateException) {
      throw PermissionNotGrantedException()
    }

    // The listener is built on the caller's thread, so its init reads the audio format before the
    // task runs.
    task = SingleThreadExecutionTask
      .create(executor)
      .execute(WakeUpTaskListener(80), 40L)
  }

  inner class WakeUpTaskListener(private val frameSize: Int) : SingleThreadExecutionTask.Listener {

    private lateinit var dataSourceService: WakeUpController
    private val chunkSize: Int
    private val audioFilter: BufferRounder

    init {
      val format = dataSourceHolder.dataSource.format
      this.chunkSize = AudioUtils.calcBufferSize(format.sampleRate.value, format.sampleBit.value, frameSize)
      audioFilter = BufferRounder(chunkSize)
    }

    private fun notifyError(holder: SingleThreadExecutionTask.StateHolder, e: Throwable) {
      // Errors are forwarded only for the listed states. Any other state drops them silently.
      when (holder.getState()) {
        State.New,
        State.Running,
        State.Paused,
        State.Stopped,
        State.Canceled ->
          resultListener?.onError(e.toWakeUpException())
        else -> {}
      }
    }

    private fun Throwable.toWakeUpException(): WakeUpException {
      // WakeUpException instances pass through unchanged. Anything else is wrapped as
      // InternalException.
      return if (this is WakeUpException) this
      else WakeUpException.InternalException(this)
    }

    private fun restartRecognizer(
      recognizer: RecognizerController,
      service: WakeUpController
    ) {
      // The chunk parameter covers 3000 ms, matching the recognizer duration set below.
      val chunk = AudioUtils.calcBufferSize(
        service.format.sampleRate.value,
        service.format.sampleBit.value,
        3000
      )
      service.setParameter(chunk)

      recognizer.config.setDurationMillis(3000)
      service.registerStopCallbacks()

      if (keepRecognizerOnPause) {
        recognizer.start()
      }
    }

    private fun startDataSource() {
      val audioStream = dataSourceHolder.dataSource
      // A new WakeUpController is created on every start and resume, replacing the previous one.
      // onFinish and onError close only the current instance.
      dataSourceService = WakeUpController(audioStream, this@WakeUpController2::pause, this@WakeUpController2::resume)
        .apply {
          start()
        }
      wakeUpService.start()
    }

    override fun onProcess(state: SingleThreadExecutionTask.StateHolder): Boolean {
      val buffer: ByteBuffer = dataSourceService.readBuffer(chunkSize)
      val frames: ByteBuffer = audioFilter.roundToFrames(buffer)
      // Returning true keeps the task looping. An empty frame buffer skips detection and volume
      // reporting.
      if (frames.remaining() == 0) return true
      val wakeUpResult: WakeUpResult = wakeUpService.detect(frames)
      audioSink?.run { notifyVolumeChanged(frames) }
      if (wakeUpResult.isWakeUp) {
        // A keyword is reported only in Running state, with a null keyword reported as an empty
        // string. The pause below happens regardless of state.
        if (state.getState() == State.Running) {
          resultListener?.onKeyword(wakeUpResult.keyword ?: "")
        }
        // Without a recognizer, detection keeps running after a keyword.
        if (recognizer != null) {
          pause()
        }
      }
      return true
    }

    override fun onError(state: SingleThreadExecutionTask.StateHolder, t: Throwable) {
      ErrorReporter.getInstance().report(t)
      // If cleanup throws, the cleanup exception is reported in place of the original one.
      try {
        dataSourceService.close()
        dataSourceHolder.clear()
        notifyError(state, t)
      } catch (e: Throwable) {
        notifyError(state, e)
      }
    }

    override fun onFinish(state: SingleThreadExecutionTask.StateHolder) {
      dataSourceService.close()
      dataSourceHolder.clear()
      eventListener?.onWakeUpStop()
    }

    override fun onStart(state: SingleThreadExecutionTask.StateHolder) {
      startDataSource()
      eventListener?.onWakeUpStart()
    }

    override fun onPause() {
      // The recognizer is restarted only when it is not already running.
      recognizer?.run { if (!isRunning) restartRecognizer(this, dataSourceService) }
      eventListener?.onWakeUpPause()
    }

    override fun onResume() {
      startDataSource()
      eventListener?.onWakeUpResume()
    }
  }

  companion object {

    @JvmStatic
    fun create(
      context: Context,
      wakeUpConfig: WakeUpConfig,
      audioConfig: AudioConfig
    ): WakeUpController2 {
      // Any failure while extracting assets or building the engine surfaces as
      // WakeUpException.InternalException.
      try {
        return WakeUpController2(
          AudioStreamFactoryImpl(context = context, audioConfig = audioConfig),
          NativeWakeUpEngine(
            LocalData(AssetExtractor.extract(context)),
            config = wakeUpConfig
          )
        )
      } catch (e: Exception) {
        throw WakeUpException.InternalException(cause = e)
      }
    }

    @JvmStatic
    fun isLargeMemoryDevice(context: Context): Boolean {
      val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
      // memoryClass is the per-app heap limit in megabytes, so this is true for limits of 64 MB or
      // more.
      return am.memoryClass >= 64
    }
  }
}
