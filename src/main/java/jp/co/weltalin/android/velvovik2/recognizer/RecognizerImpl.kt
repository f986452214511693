/*
 * Runs speech recognition sessions against a remote API. createSession builds a config request
 * from the application data, the device info and the recognizer config, then sends it. It stores
 * the returned term id and wraps the API caller, an encoder and a feedback logger in a
 * RecognitionSession. Callers then feed raw audio to recognize, end the utterance with
 * finishRecognition and release the session with close. The stored term id goes into the device
 * info of the next request, or "*" is sent when none is stored.
 */
package jp.co.weltalin.android.velvovik2.recognizer

import app.json.AppInfo2
import app.json.AudioFormat
import app.json.ConfigApiParams
import app.json.DeviceInfo
import app.json.RecognizerConf
import app.json.RecognizerRequestConfig
import app.util2.AudioUtils
import audio.encode.AudioEncoder2
import audio.encode.AudioEncoderFactory
import voice.ApiCallerFactory
import velvovik.feedback.FeedbackLogger
import velvovik.feedback.FeedbackLoggerFactory
import recognition.RecognizeApiResult
import recognition.VoiceDataParams
import jp.co.weltalin.android.velvovik2.internal.apicaller.velvovik2.Velvovik2ApiCaller
import jp.co.weltalin.android.velvovik2.internal.utils.UserDevice
import config.RecognizerConfig
import termid.TermIdRepository
import results.DetailResult
import results.NBestResult
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleBit
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleRate
import java.nio.ByteBuffer
import jp.co.weltalin.android.velvovik2.recognizer.AudioRecognizer.RecognizerSession

internal class RecognizerImpl(
    private var applicationData: ApplicationData,
    private val recognizerConfig: RecognizerConfig,
    private val encoderFactory: AudioEncoderFactory,
    private val apiCallerFactory: ApiCallerFactory,
    private val termIdRepository: TermIdRepository,
    private val feedbackLoggerFactory: FeedbackLoggerFactory,
    private val userDevice: UserDevice
) : AudioRecognizer {

    /**
     * A single recognition session that uses the API caller, feedback logger and encoder built by
     * createSession, and ends all three in close.
     */
    class RecognitionSession(
        private val apiCaller: Velvovik2ApiCaller,
        private val feedbackLogger: FeedbackLogger,
        private val encoder: AudioEncoder2
    ) : RecognizerSession {
        /**
         * Encodes one chunk of raw audio, sends it and maps the first result of the response; the
         * raw buff, not the encoded bytes, is what reaches the feedback logger.
         */
        override fun recognize(buff: ByteBuffer): RecognizeResult? {
            val buffer = encoder.encode(buff)

            // The encoder may hold input back and emit nothing; then no audio is sent, the raw
            // input is still logged and null is returned.
            if (buffer.remaining() == 0) {
                feedbackLogger.write(buff)
                return null
            }

            val voiceDataParams = VoiceDataParams(buffer)
            val response = apiCaller.sendAudio(voiceDataParams)

            // Logging happens only after sendAudio returns, so a chunk whose send throws is not
            // logged.
            feedbackLogger.write(buff)

            // Only the first result is used. An empty result list gives empty text, null lists and
            // isFinished false.
            return toRecognizeResult(response.results.firstOrNull(), resultFilter)
        }

        /**
         * Asks the API to terminate the utterance and maps its first result in the same way;
         * unlike recognize, it never returns null.
         */
        override fun finishRecognition(): RecognizeResult =
            toRecognizeResult(apiCaller.terminate().results.firstOrNull(), resultFilter)

        /**
         * The connection is closed first, then the collected feedback is sent, then the encoder is
         * released; if a step throws, the steps after it do not run.
         */
        override fun close() {
            apiCaller.close()
            feedbackLogger.send()
            encoder.release()
        }

        /**
         * Property initializers run at construction, so this single per-session checker exists
         * before any recognize call even though it is declared below them.
         */
        private val resultFilter = VoiceActivityChecker()

        /**
         * The text is the first n-best entry's text, or "" when there is none. filteredResult is
         * the first filtered entry's text or null, and detail tokens come only from the first
         * detailResults entry. For example, entries "hello" and "hallo" give text "hello" and two
         * NBestResults.
         */
        private fun toRecognizeResult(apiResult: RecognizeApiResult?, checker: VoiceActivityChecker): RecognizeResult {
            val transcript = apiResult?.transcript
            val nBestResults = transcript?.results?.map {
                NBestResult(it.text, it.pron, it.confidence)
            }
            val detailResults = transcript?.detailResults
                ?.firstOrNull()
                ?.tokens
                ?.map {
                    DetailResult(it.word, it.pron, it.startTime, it.endTime)
                }
            val text = transcript
                ?.results
                ?.firstOrNull()
                ?.text
                ?: ""
            val filteredResult = transcript
                ?.filteredResults
                ?.firstOrNull()
                ?.text
            val finished = apiResult?.isFinished ?: false
            val phraseStarted = checker.containsStartPointDetection(apiResult)
            val phraseEnded = checker.containsEndPointDetection(apiResult)

            return RecognizeResult(
                text,
                filteredResult,
                nBestResults,
                finished,
                phraseStarted,
                phraseEnded,
                detailResults
            )
        }
    }

    override fun getConfig() = recognizerConfig

    /**
     * The config request must succeed before the term id is stored and the feedback logger is
     * created, because both use values from its response.
     */
    override fun createSession(sampleRate: SampleRate, sampleBit: SampleBit, channels: Int): RecognizerSession {
        val apiCaller = apiCallerFactory.create()
        val encoder = encoderFactory.createEncoder(sampleRate, sampleBit, channels)
        // Any failure, including one raised while building the request, releases the caller and
        // encoder before being rethrown; runCatching swallows an error from close, so the original
        // exception is the one that propagates.
        val configResult = try {
            apiCaller.sendRequest(createRequest(sampleRate))
        } catch (e: Exception) {
            kotlin.runCatching { apiCaller.close() }
            encoder.release()
            throw e
        }
        // Replaces the stored term id; createRequest reads it for the next session.
        termIdRepository.setTermId(configResult.termId)
        // The configured bufferSize is doubled before calcBufferSize sees it, so a bufferSize of
        // 1024 is passed as 2048 together with the sample rate and bit values.
        val feedbackLogger = feedbackLoggerFactory.createSession(
            sampleRate,
            configResult.uttId,
            AudioUtils.calcBufferSize(sampleRate.value, sampleBit.value, getConfig().bufferSize * 2) /* int16 == short */
        )
        return RecognitionSession(apiCaller, feedbackLogger, encoder)
    }

    /**
     * @return 現在利用しているアプリケーション情報
     */
    fun getApplicationData(): ApplicationData = applicationData

    /**
     * Only sessions created after this call send the new name and version, because createRequest
     * reads applicationData at session creation.
     */
    override fun setSession(applicationData: ApplicationData) {
        this.applicationData = applicationData
    }

    /**
     * Combines the encoder's codec with the given rate, the application data with the fixed string
     * "1.0.1", the device info and every recognizer option. Any additional config is validated but
     * always sent as null; if validation throws, createSession's catch releases the caller and
     * encoder.
     */
    private fun createRequest(rate: SampleRate): ConfigApiParams {
        // 音声エンコードのフォーマットを渡す。
        val format = AudioFormat(encoderFactory.codec, rate)

        // App情報
        val appInfo = AppInfo2(
            applicationData.name,
            applicationData.version,
            "1.0.1"
        )

        // デバイス情報 (追加設定は検証のみ行い、値はnullで渡す)
        val deviceInfo = DeviceInfo(
            userDevice.name,
            userDevice.osVersion,
            termIdRepository.getTermId() ?: "*",
            userDevice.accessLine.value,
            getConfig().getAdditionalConfig()?.let { it.validate(); null }
        )

        // recognizerConf
        val recognizerConf = RecognizerConf(
            domain = getConfig().getDomain(),
            partialDecoding = getConfig().getPartialDecoding(),
            nBestSize = getConfig().getNBestSize(),
            textNormalizer = getConfig().getTextNormalizer(),
            profanityFilter = getConfig().getProfanityFilter(),
            optInLogging = getConfig().getOptInLogging(),
            startTimeOffset = getConfig().getStartTimeOffset(),
            wakewordEndTime = getConfig().getWakewordEndTime(),
            outputDetail = getConfig().getOutputDetail(),
            userDic = getConfig().getUserDic()
        )

        // The four parts are nested into a single request config, which ConfigApiParams wraps for
        // sendRequest.
        val requestConfig = RecognizerRequestConfig(
            audioFormat = format,
            application = appInfo,
            device = deviceInfo,
            recognizerConf = recognizerConf
        )

        return ConfigApiParams(requestConfig)
    }
}
