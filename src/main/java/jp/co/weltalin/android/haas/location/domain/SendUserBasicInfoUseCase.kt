package jp.co.weltalin.android.haas.location.domain

import android.content.Context
import android.os.Build
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.accessBackgroundLocation
import jp.co.weltalin.android.haas.core.util.accessCoarseLocation
import jp.co.weltalin.android.haas.core.util.accessFineLocation
import jp.co.weltalin.android.haas.core.util.isLocationEnabled
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState
import jp.co.weltalin.android.haas.location.util.HaasUserBasicInfoStatusType
import jp.co.weltalin.android.hssens.HSmartSensor

/**
 * Logs the user's basic device state once a day through HSmartSensor: app version, OS, device and
 * the location permissions and switch (the fields of the location flow's Bp).
 */
internal class SendUserBasicInfoUseCase(
    private val context: Context,
    private val state: HaasSdkHaasState
) : UseCase<Unit, Unit>() {

    override suspend fun execute(parameter: Unit) {
        state.changeStatus(HaasUserBasicInfoStatusType.EventStarted)
        val params = hashMapOf(
            "app_v" to (runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: ""),
            "os" to "android ${Build.VERSION.RELEASE}",
            "device" to (Build.MODEL ?: ""),
            "fine_loc" to context.accessFineLocation().toString(),
            "cors_loc" to context.accessCoarseLocation().toString(),
            "bkg_loc" to context.accessBackgroundLocation().toString(),
            "gps_enb" to (if (context.isLocationEnabled()) "1" else "0"),
        )
        HSmartSensor.getInstance().logEventWithParams(EVENT_NAME, params)
        state.changeStatus(HaasUserBasicInfoStatusType.EventCompleted)
    }

    companion object {
        private const val EVENT_NAME = "userbasicinfo"
    }
}
