package jp.co.weltalin.android.haas.lorrara.domain

import android.content.Context
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.lorrara.data.repository.NetworkLorraraDataSource
import jp.co.weltalin.android.haas.lorrara.util.HaasSdkLorraraState

/**
 * Sends one network measurement (the string extras of the delivered intent, with the service key)
 * as a realtime event of HSmartSensor's log; true when it was logged.
 */
class SendLorraraUseCase(
    @Suppress("unused") context: Context,
    state: HaasSdkLorraraState
) : UseCase<SendLorraraUseCaseParameter, Boolean>() {
    private val networkDataSource = NetworkLorraraDataSource(state)

    override suspend fun execute(parameter: SendLorraraUseCaseParameter): Boolean {
        val extras = parameter.intent.extras ?: return false
        val params = HashMap<String, String>()
        extras.keySet().forEach { key -> extras.getString(key)?.let { params[key] = it } }
        params[KEY_SERVICE] = parameter.serviceKey
        return networkDataSource.sendData(params)
    }

    companion object {
        private const val KEY_SERVICE = "service"
    }
}
