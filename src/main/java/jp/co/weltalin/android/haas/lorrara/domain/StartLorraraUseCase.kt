/*
 * Use case that starts the SDK's periodic network logging at the interval in minutes fixed at
 * construction; execute ignores its Unit parameter and switches to the main dispatcher before
 * calling logPeriodic.
 */
package jp.co.weltalin.android.haas.lorrara.domain

import jp.co.lorrara.networkreachability.NetworkConnectivity
import jp.co.weltalin.android.haas.core.domain.UseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Agoopの定期取得を開始する
 */
public class StartLorraraUseCase(private val intervalMinute: Int): UseCase<Unit, Unit>() {

    public companion object {
        /** ログタグ */
        private val TAG = "StartLorraraUseCase"
    }

    override suspend fun execute(parameter: Unit) {
        withContext(Dispatchers.Main) {
            NetworkConnectivity.logPeriodic(intervalMinute)
        }
    }
}
