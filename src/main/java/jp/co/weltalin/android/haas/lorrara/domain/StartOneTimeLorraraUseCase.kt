/*
 * Use case that asks the SDK for a single logging run; execute ignores its Unit parameter and
 * makes the logOnce call on the main dispatcher.
 */
package jp.co.weltalin.android.haas.lorrara.domain

import jp.co.lorrara.networkreachability.NetworkConnectivity
import jp.co.weltalin.android.haas.core.domain.UseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Agoopのワンタイム取得を開始する
 */
public class StartOneTimeLorraraUseCase: UseCase<Unit, Unit>() {

    public companion object {
        /** ログタグ */
        private val TAG = "StartOneTimeLorraraUseCase"
    }

    override suspend fun execute(parameter: Unit) {
        withContext(Dispatchers.Main) {
            NetworkConnectivity.logOnce()
        }
    }
}
