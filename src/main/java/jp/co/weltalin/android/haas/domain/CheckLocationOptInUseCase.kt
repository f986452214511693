/*
 * Decides whether the location feature may start, refreshing the user's opt-in from the network at
 * most once per 12 hours plus a jittered backoff that grows after failed requests. Without an
 * access token it refuses at once. Once the wait has passed, it calls OptInApi and saves the
 * result in SdkPreferences; on a thrown failure or an error response it counts a retry and falls
 * back to the saved opt-in state. Before then, it answers from the saved state alone. A mutex
 * shared by all instances runs calls one at a time, and each step is reported to the shared
 * HaasSdkState.
 */
package jp.co.weltalin.android.haas.domain

import android.content.Context
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.data.OptInApi
import jp.co.weltalin.android.haas.data.OptinResponse
import jp.co.weltalin.android.haas.data.SdkPreferences
import jp.co.weltalin.android.haas.model.OptInState
import jp.co.weltalin.android.haas.util.CheckLocationOptInStatusType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.getAccessToken
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.random.Random
import okhttp3.Headers
import retrofit2.Response

class CheckLocationOptInUseCase(
    private val context: Context,
    private val state: HaasSdkState
) : UseCase<Unit, Boolean>() {

    override suspend fun execute(parameter: Unit): Boolean = MUTEX.withLock {
        SdkLog.debug(TAG, "execute.")
        val prefs = SdkPreferences(context)
        val accessToken = context.getAccessToken()

        if (accessToken.isNullOrEmpty()) {
            // アプリの未ログイン中は機能は起動させない
            SdkLog.debug(TAG, "accessToken is null or empty.")
            state.changeStatus(CheckLocationOptInStatusType.AccessTokenEmpty)
            return false
        }

        // With a positive retry count and a saved interval of 60, the jitter lies in [30, 90]
        // seconds, so a refresh waits for 12 hours plus up to 90 seconds since the last saved
        // update.
        val interval = getBackoffJitterValue(prefs.optInLatestRetryInterval, prefs.optInLatestRetryTimes)
        // The doubling happens after the jitter is taken, so it lengthens the next call's wait. It
        // runs on each call while the retry count is positive, whether or not a request follows.
        if (prefs.optInLatestRetryTimes > 0) {
            // Exponentially generates rising intervals.
            prefs.incrementCurrentInterval()
        }

        // interval + 12時間 以上経過していたらOpt-In情報を更新する
        if (shouldUpdateOptIn(interval, prefs)) {
            SdkLog.debug(TAG, "fetch from network.")
            state.changeStatus(CheckLocationOptInStatusType.EventStarted)

            val response =
                try {
                    getAsync(accessToken)
                } catch (e: CancellationException) {
                    throw e
                } catch (t: Throwable) {
                    SdkLog.warn(TAG, "request failed.", t)
                    state.changeStatus(CheckLocationOptInStatusType.OptInRequestFailed)
                    prefs.optInLatestRetryTimes = prefs.optInLatestRetryTimes + 1
                    // Opt-Inリクエストが失敗した場合、機能の起動判断はOpt-Inのステータスをもとに判断します
                    val isLocationOptInAllowed = isLocationOptInAllowed(prefs)
                    if (isLocationOptInAllowed) {
                        state.changeStatus(CheckLocationOptInStatusType.EventFinished)
                    }
                    return isLocationOptInAllowed
                }

            if (response.isSuccessful) {
                SdkLog.debug(TAG, "response success.")
                state.changeStatus(CheckLocationOptInStatusType.EventFinished)
                prefs.resetOptIn()
                // A missing body is read as not opted in, which gives DISABLED and a NotGranted
                // status.
                val optin = response.body()?.optin ?: false
                val optInState = if (optin) {
                    OptInState.ENABLED
                } else {
                    state.changeStatus(CheckLocationOptInStatusType.NotGranted)
                    OptInState.DISABLED
                }
                prefs.setOptInEnabled(optInState)
                return optin
            } else {
                val code = response.code()
                val message = response.errorBody()?.string()
                SdkLog.debug(TAG, "error code : $code")
                SdkLog.debug(TAG, "error message : $message")
                state.changeStatus(CheckLocationOptInStatusType.OptInInvalidResponse)
                // Error responses raise the retry count just as thrown failures do, so both
                // lengthen later waits.
                prefs.optInLatestRetryTimes = prefs.optInLatestRetryTimes + 1
                // レスポンスエラーだった場合は、機能の起動判断はOpt-Inのステータスをもとに判断します
                val isLocationOptInAllowed = isLocationOptInAllowed(prefs)
                if (isLocationOptInAllowed) {
                    state.changeStatus(CheckLocationOptInStatusType.EventFinished)
                }
                return isLocationOptInAllowed
            }
        } else {
            // Before the wait has passed, no request is made, and only a saved ENABLED state lets
            // the feature run.
            return prefs.isOptInEnabled() == OptInState.ENABLED
        }
    }

    internal suspend fun getAsync(accessToken: String): Response<OptinResponse> {
        return OptInApi.getAsync(accessToken).await()
    }

    private fun shouldUpdateOptIn(waitTime: Long, prefs: SdkPreferences): Boolean {
        // The wait is in seconds and is added to the 12-hour timeout in milliseconds; the elapsed
        // time must be strictly greater than the sum.
        return System.currentTimeMillis() - prefs.updateTimeOfOptInEnabled >
                TIMEOUT_12_HOURS_OPT_IN + TimeUnit.SECONDS.toMillis(waitTime)
    }

    private fun isTokenExpired(header: Headers): Boolean {
        return header["WWW-Authenticate"]?.contains("error=\"invalid_token\"") ?: false
    }

    /**
     * Calculates the next back off interval.
     */
    private fun getBackoffJitterValue(optInLatestRetryInterval: Long, optInLatestRetryTimes: Int): Long {
        // With no retries yet there is no extra wait, so only the fixed 12 hours applies.
        if (optInLatestRetryTimes <= 0) return 0

        val randomValue = Random.nextDouble()

        return getRandomValueFromInterval(RANDOMIZATION_FACTOR, randomValue, optInLatestRetryInterval)
    }

    /**
     * Returns a random value from the following interval:
     * [currentInterval - randomizationFactor * currentInterval, currentInterval + randomizationFactor * currentInterval].
     *
     * @param randomizationFactor The randomization factor to use for creating a range around the retry interval.
     * @param random A random value between 0 and 1.
     * @param currentIntervalMillis The current retry interval value.
     */
    private fun getRandomValueFromInterval(
        randomizationFactor: Double,
        random: Double,
        currentIntervalMillis: Long
    ): Long {
        val currentInterval = currentIntervalMillis.toDouble()
        // For example, an interval of 200, a factor of 0.5 and a random value of 0.25 give 100 +
        // 0.25 * 200 = 150.
        val delta = randomizationFactor * currentInterval
        val minInterval = currentInterval - delta
        val maxInterval = currentInterval + delta

        // Get a random value from the range [minInterval, maxInterval].
        return (minInterval + random * (maxInterval - minInterval)).toLong()
    }

    /**
     * Increments the current interval by multiplying it with the multiplier.
     */
    private fun SdkPreferences.incrementCurrentInterval() {
        // Cap at the maximum interval
        if (optInLatestRetryInterval * MULTIPLIER >= MAX_INTERVAL_SECOND) {
            optInLatestRetryInterval = MAX_INTERVAL_SECOND
        } else {
            // Starting from 60, the interval goes 120, 240, 480, 960; doubling 960 gives 1920,
            // which reaches the 1800-second cap, so 1800 is stored.
            optInLatestRetryInterval *= MULTIPLIER
        }
    }

    /**
     * EXPIRED counts as not allowed, the same as DISABLED.
     */
    private fun isLocationOptInAllowed(prefs: SdkPreferences) = when (prefs.isOptInEnabled()) {
        OptInState.ENABLED -> true
        OptInState.DISABLED, OptInState.EXPIRED -> false
    }

    companion object {
        // 次回Opt-In取得は12時間以上経っているか判定
        private val TIMEOUT_12_HOURS_OPT_IN = TimeUnit.HOURS.toMillis(12)
        private const val TAG = "CheckLocationOptInUseCase"

        /**
         * Each jitter lies within half the saved interval on either side of it.
         */
        private const val RANDOMIZATION_FACTOR = 0.5
        private const val MULTIPLIER = 2L
        private const val MAX_INTERVAL_SECOND = 30 * 60L // 30分
        private val MUTEX = Mutex()
    }
}
