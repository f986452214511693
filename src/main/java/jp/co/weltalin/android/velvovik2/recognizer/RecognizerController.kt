/*
 * Runs one audio recognition at a time. start checks the recording permission, then schedules a
 * RecognitionTaskCallback on a private single-thread executor. The callback opens the audio stream
 * and a recognizer session in onStart. Each onProcess reads a buffer, feeds the silence detector
 * and the session, and forwards the results. onFinish or onError closes the stream and clears the
 * shared data source. Final results and errors reach listener, and partial results reach
 * resultListener, through callbackExecutor, while stateListener and volumeListener are called
 * directly on the worker thread.
 */
package jp.co.weltalin.android.velvovik2.recognizer

import android.content.Context
import androidx.core.content.ContextCompat
import termid.TermIdRepository
import app.util2.AudioUtils
import app.util2.DeviceInfo
import util.SilenceDetector
import app.voice2.AudioConfig
import app.voice2.AudioStream
import app.voice2.AudioStreamFactoryImpl
import app.voice2.VoiceRecognizerFactory
import audio.encode.SpeexEncoder
import jp.co.weltalin.android.velvovik2.internal.apicaller.NetworkException
import jp.co.weltalin.android.velvovik2.recognizer.VolumeListener.Companion.notifyVolumeChanged
import jp.co.weltalin.android.velvovik2.recognizer.task.SingleThreadExecutionTask
import config.RecognizerConfig
import voice.VoiceApiCallerProvider
import velvovik.feedback.FeedbackClient
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class RecognizerController(
    dataSourceFactory: VoiceRecognizerFactory,
    private val voiceRecognizerService: AudioRecognizer,
    private val callbackExecutor: Executor,
) {
    var listener: RecognizerCallback? = null
    var stateListener: RecognizerStateListener? = null
    var resultListener: RecognizerResultListener? = null
    var volumeListener: VolumeListener? = null
    /**
     * Holds the current run; start and cancel both replace or drop it under the instance lock, so
     * the two calls do not interleave.
     */
    private var task: SingleThreadExecutionTask? = null
    val config: RecognizerConfig = voiceRecognizerService.config
    private val executor = Executors.newSingleThreadExecutor()
    internal val sourceProvider = DataSourceHolder(dataSourceFactory)

    /**
     * Reports false when no task was started or after cancel set the field to null.
     */
    val isRunning get() = task?.isRunning() ?: false

    @Synchronized
    fun cancel() {
        task?.cancel()
        task = null
    }

    fun applyApplicationData(applicationData: ApplicationData) {
        voiceRecognizerService.setSession(applicationData)
    }

    @Synchronized
    fun start() {
        // Any earlier run is canceled first, so calling start again replaces the run instead of
        // adding a second one.
        task?.cancel()
        // The data source reports a missing recording permission with IllegalStateException
        try {
            sourceProvider.dataSource.checkPermission()
        } catch (e: IllegalStateException) {
            throw PermissionNotGrantedException()
        }
        // The callback reads the data source format while it is being built, so it is created only
        // after the permission check; 3200 and 80 become its buffer and frame size hints.
        task = SingleThreadExecutionTask.create(executor).execute(RecognitionTaskCallback(
            3200,
            80
        ), 40)
    }

    inner class RecognitionTaskCallback(
        bufferSizeHint: Int,
        frameSizeHint: Int
    ) : SingleThreadExecutionTask.Listener {
        /**
         * Both lateinit fields are assigned only in onStart and must be set before onProcess,
         * onError or onFinish read them.
         */
        private lateinit var openedDataSource: AudioStream
        private lateinit var recognizerExecutor: AudioRecognizer.RecognizerSession
        private val minBufferSize = computeMinBufferSize(sourceProvider.dataSource.format,
            bufferSizeHint
        )
        private val frameSize = computeMinBufferSize(sourceProvider.dataSource.format,
            frameSizeHint
        )
        private val silenceDetector = SilenceDetector(config.silenceDetectorConfig)

        private fun notifyError(error: RecognizerException) {
            callbackExecutor.execute { listener?.onError(error) }
        }

        /**
         * Only the four listed states produce an error callback; in any other state the failure is
         * dropped without notice.
         */
        private fun handleFailure(state: SingleThreadExecutionTask.StateHolder, e: Throwable) {
            when (state.getState()) {
                SingleThreadExecutionTask.State.New,
                SingleThreadExecutionTask.State.Running,
                SingleThreadExecutionTask.State.Stopped,
                SingleThreadExecutionTask.State.Canceled -> {
                    notifyError(e.toRecognizerException())
                }
                else -> {}
            }
        }

        private fun notifyResult(result: RecognizeResult) {
            callbackExecutor.execute { resultListener?.onResult(result) }
        }

        private fun notifyFinalResult(result: RecognizeResult) {
            callbackExecutor.execute { listener?.onResult(result) }
        }

        /**
         * A NetworkException keeps its status code, while every other throwable is wrapped without
         * one.
         */
        private fun Throwable.toRecognizerException(): RecognizerException {
            return when (this) {
                is NetworkException -> RecognizerException.ServerException(statusCode, this)
                else -> RecognizerException.ServerException(cause = this)
            }
        }

        private fun computeMaxBufferSize(format: AudioStream.Format, bufferSizeHint: Int): Int {
            return AudioUtils.computeMaxBufferSize(format.sampleRate.value,
                format.sampleBit.value,bufferSizeHint
            )
        }

        private fun computeMinBufferSize(format: AudioStream.Format, bufferSizeHint: Int): Int {
            return AudioUtils.computeMinBufferSize(format.sampleRate.value,
                format.sampleBit.value,bufferSizeHint
            )
        }

        override fun onProcess(state: SingleThreadExecutionTask.StateHolder): Boolean {
            val buffer = openedDataSource.readBuffer(minBufferSize)
            // The number of bytes actually read is passed through computeMaxBufferSize, and the
            // silence detector is updated with that value, not with the requested size.
            val maxBufferLength = computeMaxBufferSize(openedDataSource.format, buffer.remaining())
            silenceDetector.update(maxBufferLength)

            // Stop processing once the silence detector has timed out
            if (silenceDetector.isSilenceTimeout) {
                if (state.getState() == SingleThreadExecutionTask.State.Running) {
                    callbackExecutor.execute {
                        listener?.onStart()
                    }
                }
                return false
            }

            // A null result skips the volume and listener notifications but returns true, so the
            // task keeps reading.
            val result = recognizerExecutor.recognize(buffer) ?: return true
            volumeListener?.notifyVolumeChanged(buffer)
            // Results are forwarded only while the task is Running; in any other state the buffer
            // is consumed and true is returned.
            return if (state.getState() == SingleThreadExecutionTask.State.Running) {
                if (result.isPhraseStarted)
                    stateListener?.onStop()
                if (result.isPhraseEnded) {
                    stateListener?.onReady()
                }
                if (result.isFinished) {
                    notifyFinalResult(result)
                    // A null isContinuous counts as false, so a final result ends processing
                    // unless continuous mode is set to true.
                    config.isContinuous == true
                } else {
                    if (config.isPartialResultEnabled) {
                        notifyResult(result)
                    }
                    true
                }
            } else {
                true
            }
        }

        override fun onError(state: SingleThreadExecutionTask.StateHolder, t: Throwable) {
            // If any cleanup step throws, the steps after it are skipped and the cleanup error is
            // reported instead of t.
            runCatching {
                config.resultCallback = null
                openedDataSource.close()
                sourceProvider.clear()
                handleFailure(state, t)
            }.onFailure {
                handleFailure(state, it)
            }
        }

        override fun onFinish(state: SingleThreadExecutionTask.StateHolder) {
            config.resultCallback = null
            sourceProvider.clear()
            openedDataSource.close()

            // Only a Stopped task asks the session for a last result here; in other states no
            // final result is sent.
            if (state.getState() == SingleThreadExecutionTask.State.Stopped) {
                notifyFinalResult(recognizerExecutor.finishRecognition())
            }
            // A failure while closing is ignored, so onRecognizeFinish is still called.
            kotlin.runCatching { recognizerExecutor.close() }
            stateListener?.onRecognizeFinish()
        }

        override fun onStart(state: SingleThreadExecutionTask.StateHolder) {
            stateListener?.onRecognizeStart()
            // The stream is started before the session is created because the session takes its
            // sample rate and bit depth from the started stream's format.
            openedDataSource = sourceProvider.dataSource.start()
            recognizerExecutor = voiceRecognizerService.createSession(openedDataSource.format.sampleRate, openedDataSource.format.sampleBit, frameSize)
        }

        override fun onPause() {
            super.onPause()
        }

        override fun onResume() {
            super.onResume()
        }
    }

    companion object Factory {
        @JvmStatic
        fun create(context: Context, applicationData: ApplicationData): RecognizerController {
            return createRecognizer(context, applicationData)
        }

        fun createRecognizer(
            context: Context,
            applicationData: ApplicationData,
            recognizerConfig: RecognizerConfig = RecognizerConfig(),
            audioConfig: AudioConfig = AudioConfig(),
        ): RecognizerController {
            // One DeviceInfo instance is shared by the API caller, the feedback client and the
            // recognizer.
            val userDevice = DeviceInfo(context)
            return RecognizerController(
                AudioStreamFactoryImpl(context, audioConfig),
                RecognizerImpl(
                    applicationData = applicationData,
                    recognizerConfig = recognizerConfig,
                    encoderFactory = SpeexEncoder.factory,
                    apiCallerFactory = VoiceApiCallerProvider(userDevice = userDevice),
                    termIdRepository = TermIdRepository(context),
                    feedbackLoggerFactory = FeedbackClient(userDevice = userDevice),
                    userDevice = userDevice,
                ),
                callbackExecutor = ContextCompat.getMainExecutor(context)
            )
        }
    }
}
