package jp.co.weltalin.android.haas.lorrara.domain

import jp.co.lorrara.networkreachability.NetworkConnectivity
import jp.co.weltalin.android.haas.core.domain.UseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Agoopのログ取得を停止する
 */
public class StopLorraraUseCase: UseCase<Unit, Unit>() {

    public companion object {
        /** ログタグ */
        private val TAG = "StopLorraraUseCase"
    }

    override suspend fun execute(parameter: Unit) {
        // Runs on the main dispatcher, like StartLorraraUseCase, whose periodic logging this call
        // stops.
        withContext(Dispatchers.Main) {
            NetworkConnectivity.stopLogPeriodic()
        }
    }
}
