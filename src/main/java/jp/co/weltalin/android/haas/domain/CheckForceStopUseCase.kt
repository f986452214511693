/*
 * Decides whether the SDK must stop a feature by checking its built-in version against the remote
 * force-stop response. A version below the enabled minimum stops every feature. Otherwise a
 * feature stops only when a disable entry names this exact version, the feature's value and this
 * app's package. A mutex shared by all instances runs calls one at a time, and stopping or
 * failed-request outcomes are reported to the shared HaasSdkState.
 */
package jp.co.weltalin.android.haas.domain

import android.content.Context
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.data.repository.ForceStopRepository
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.ForceStopStatusType
import jp.co.weltalin.android.haas.util.HaasSdkState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.pow

class CheckForceStopUseCase(context: Context, private val state: HaasSdkState) : UseCase<FeatureType, Boolean>() {

    private val forceStopRepository = ForceStopRepository(context)
    private val currentSdkVersion = "1.10.0"
    private val packageName: String = context.packageName

    override suspend fun execute(parameter: FeatureType): Boolean = MUTEX.withLock {
        SdkLog.debug(TAG, "execute.")
        // If the built-in version string does not parse, the feature counts as stopped and no
        // status is set.
        val currentVersion = versionToDouble(currentSdkVersion) ?: return true
        val forceStopApiResponse = forceStopRepository.getForceStop()
        if (forceStopApiResponse == null) {
            // 強制停止判定WebApiのリクエストに失敗している場合はSDKを停止しない
            state.changeStatus(ForceStopStatusType.ForceStopApiRequestFailed)
            return false
        }
        // If the minimum version does not parse, the feature may run, and again no status is set.
        val enableMinVersion =
            versionToDouble(forceStopApiResponse.enableMinVersion) ?: return false
        if (currentVersion < enableMinVersion) {
            state.changeStatus(ForceStopStatusType.ForceStopped)
            return true
        }
        // This check compares the raw version string, not its numeric form, so the target must be
        // written exactly the same.
        val disableItem = forceStopApiResponse.disable.any { disable ->
            disable.targetVersion.equals(currentSdkVersion) &&
                    disable.disableFeature.contains(parameter.value) &&
                    disable.disableApp.contains(packageName)
        }
        if (disableItem) {
            state.changeStatus(ForceStopStatusType.ForceStopped)
        }
        return disableItem
    }

    internal fun versionToDouble(version: String): Double? {
        // The pattern must match the whole string: three dot-separated parts of one to three
        // digits each. No part reaches 1000, so the weights never overlap; for example, 2.3.4
        // becomes 4 + 3000 + 2000000 = 2003004.
        if (!VERSION_PATTERN.matches(version)) {
            SdkLog.debug(TAG, "Invalid version format. version=$version")
            return null
        }
        // The major part gets the highest weight so that the values order like the versions
        return version.split(Regex("""\."""))
            .reversed()
            .mapIndexed { i, s -> s.toInt() * 1_000.0.pow(i) }
            .sum()
    }

    companion object {
        private const val TAG = "CheckForceStopUseCase"
        private val VERSION_PATTERN = Regex("""([0-9]{1,3})(\.[0-9]{1,3})(\.[0-9]{1,3})""")
        private val MUTEX = Mutex()
    }
}
