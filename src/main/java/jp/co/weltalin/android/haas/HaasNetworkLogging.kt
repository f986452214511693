/*
 * A singleton that sets up and drives a network logging service, mapping its public Type and
 * Ground choices onto Lorrara settings. A caller first calls initialize or initializeForDebug,
 * which stores the type and ground and marks the status INITIALIZED. Until then start,
 * startOneTime and updateLoginState do nothing. start and startOneTime launch on GlobalScope,
 * check location opt-in with the shared state and record the outcome in lorraraRunningStatus,
 * which updateLoginState relies on to decide between stopping and starting.
 */
package jp.co.weltalin.android.haas

import android.content.Context
import jp.co.weltalin.android.haas.lorrara.domain.InitializeLorrara
import jp.co.weltalin.android.haas.lorrara.domain.StartLorraraUseCase
import jp.co.weltalin.android.haas.lorrara.domain.StartOneTimeLorraraUseCase
import jp.co.weltalin.android.haas.lorrara.domain.StopLorraraUseCase
import jp.co.weltalin.android.haas.lorrara.model.LorraraNetworkLoggingGround
import jp.co.weltalin.android.haas.lorrara.model.LorraraNetworkLoggingType
import jp.co.weltalin.android.haas.lorrara.model.LorraraRunningStatus
import jp.co.weltalin.android.haas.domain.CheckLocationOptInUseCase
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object HaasNetworkLogging {
    enum class Type(val value: LorraraNetworkLoggingType) {
        Network(LorraraNetworkLoggingType.NETWORK),
        Throughput(LorraraNetworkLoggingType.THROUGHPUT),
        Both(LorraraNetworkLoggingType.BOTH)
    }

    enum class Ground(val value: LorraraNetworkLoggingGround) {
        Foreground(LorraraNetworkLoggingGround.FOREGROUND),
        Background(LorraraNetworkLoggingGround.BACKGROUND)
    }

    /**
     * Passed to each location opt-in check made by start and startOneTime.
     */
    private val state = HaasSdkState(ServiceType.HaasNetworkLogging, HaasJobScheduler.stateListener)
    /**
     * Interval handed to StartLorraraUseCase by start. It is 30 until setInterval accepts a new
     * value.
     */
    private var intervalMinute = 30
    /**
     * Stays NONE until initialize runs, and isNetworkLoggingSettingValid rejects NONE.
     */
    private var loggingType = LorraraNetworkLoggingType.NONE
    private var groundType = LorraraNetworkLoggingGround.NONE
    /**
     * Changed only by initialize and by use case callbacks. NOT_INITIALIZED blocks start,
     * startOneTime and updateLoginState.
     */
    internal var lorraraRunningStatus = LorraraRunningStatus.NOT_INITIALIZED

    // -----------------------------------------------------------
    // Initializer
    // -----------------------------------------------------------
    private fun initialize(context: Context, type: Type, ground: Ground, isDebug: Boolean) {
        this.loggingType = type.value
        this.groundType = ground.value

        InitializeLorrara(context).also {
            // If the receiver class has no canonical name, the block ends here: the status stays
            // NOT_INITIALIZED even though type and ground were already stored.
            val cls = LorraraReceiver::class.java.canonicalName ?: return@also
            // throughputLoggingEnabled follows isDebug, so only initializeForDebug turns it on.
            it.initialize(cls, networkLoggingType = type.value, networkLoggingGround = ground.value, throughputLoggingEnabled = isDebug)
            lorraraRunningStatus = LorraraRunningStatus.INITIALIZED
        }
    }

    private fun isAutoStart(): Boolean {
        // Only background logging is started automatically by updateLoginState.
        return groundType == LorraraNetworkLoggingGround.BACKGROUND
    }

    private fun isNetworkLoggingSettingValid(): Boolean {
        return loggingType != LorraraNetworkLoggingType.NONE &&
                groundType != LorraraNetworkLoggingGround.NONE
    }

    internal fun isNotInitialized(): Boolean {
        return lorraraRunningStatus == LorraraRunningStatus.NOT_INITIALIZED
    }

    @SuppressWarnings("unused")
    fun getStateForDebug(): String = lorraraRunningStatus.name

    // -----------------------------------------------------------
    // Public function
    // -----------------------------------------------------------
    fun initialize(context: Context, type: Type, ground: Ground) {
        initialize(context, type, ground, false)
    }

    fun initializeForDebug(context: Context, type: Type, ground: Ground) {
        initialize(context, type, ground, true)
    }

    fun setInterval(intervalMinute: Int) {
        // Values of 1 or less are ignored. For example, setInterval(1) keeps the previous
        // interval, and 2 is the smallest value accepted.
        if (intervalMinute <= 1) {
            return
        }

        this.intervalMinute = intervalMinute
    }

    fun start(context: Context): Job = GlobalScope.launch {
        if (isNotInitialized()) return@launch

        // When opt-in is disabled, start stops logging instead of leaving an earlier run going.
        CheckLocationOptInUseCase(context, state).invoke(this, Unit) { enabled ->
            if (enabled) {
                StartLorraraUseCase(intervalMinute = intervalMinute).invoke(this@launch, Unit) {
                    lorraraRunningStatus = LorraraRunningStatus.STARTED
                }
            } else {
                StopLorraraUseCase().invoke(this@launch, Unit) {
                    lorraraRunningStatus = LorraraRunningStatus.STOPPED
                }
            }
        }
    }

    fun startOneTime(context: Context): Job = GlobalScope.launch {
        if (isNotInitialized()) return@launch

        // Unlike start, a disabled opt-in here changes nothing and stops nothing.
        CheckLocationOptInUseCase(context, state).invoke(this, Unit) { enabled ->
            if (enabled) {
                StartOneTimeLorraraUseCase().invoke(this@launch, Unit) {
                    lorraraRunningStatus = LorraraRunningStatus.STARTED_ONE_TIME
                }
            }
        }
    }

    /**
     * Has no initialization check, so it runs even before initialize.
     */
    fun stop(): Job = GlobalScope.launch {
        StopLorraraUseCase().invoke(this, Unit) {
            lorraraRunningStatus = LorraraRunningStatus.STOPPED
        }
    }

    internal fun updateLoginState(context: Context, isLoggedIn: Boolean) {
        // Checks run in order: logout stops logging, then incomplete settings stop it, then only
        // background ground starts it. A logged-in foreground setup is left untouched. The Jobs
        // from start and stop are not awaited.
        if (isNotInitialized()) return
        if (!isLoggedIn) {
            stop()
            return
        }

        if (!isNetworkLoggingSettingValid()) {
            stop()
            return
        }

        if (isAutoStart()) {
            start(context)
            return
        }
    }
}
