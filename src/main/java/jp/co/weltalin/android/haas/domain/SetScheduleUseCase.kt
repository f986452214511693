package jp.co.weltalin.android.haas.domain

import android.content.Context

import java.util.concurrent.CancellationException

import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.data.AppStatusRepository
import jp.co.weltalin.android.haas.data.ServiceConn

import kotlinx.coroutines.sync.Mutex

/**
 * 各アプリのジョブスケジュールをセットする処理のユースケースです。
 */
class SetScheduleUseCase(
    private val context: Context
) : UseCase<SetScheduleUseCaseParameter, Unit>() {
    private lateinit var selector: JobAppSelector
    private val repository = AppStatusRepository(context)

    /**
     * The selector is rebuilt on every call, so each run uses its own parameter's selectors.
     */
    override suspend fun execute(parameter: SetScheduleUseCaseParameter) {
        this.selector = JobAppSelector(
            parameter.storeVisitSelector,
            parameter.haasSelector,
            parameter.sensorSelector
        )
        bind()
    }

    /**
     * 選ばれたアプリへbind処理を行います。
     */
    private suspend fun bind() {
        // MUTEX lives in the companion, so all instances in the process run bind one at a time.
        MUTEX.lock()
        try {
            // Starts empty so the finally block can still unbind if getAppStatus throws.
            var connections = emptyList<ServiceConn>()
            try {
                val (cs, appList) = repository.getAppStatus()
                connections = cs
                // アプリ内の最新バージョンを取得します。
                val latestSdkVersion = appList.map { it.sdkVersionCode }.maxOrNull()
                // ここから先では、最新バージョンのみ扱います。
                val latestAppList = appList.filter { it.sdkVersionCode == latestSdkVersion }
                // 最も最後にスケジュールされたアプリのみが操作を行います。
                if (context.packageName != latestAppList.maxByOrNull { it.lastScheduledTime }?.packageName) {
                    // An empty app list gives a null max and also returns here; finally still
                    // unbinds all connections.
                    return
                }
                // Selection sees only the apps at the latest SDK version.
                val selectApps = selector.select(latestAppList)
                // 一旦スケジュールをクリアします。
                connections.forEach {
                    // Every bound app's job is stopped first, so unselected apps end with no job.
                    it.stopJob()
                }
                // itemには"パッケージ名"と"オプション項目"があります。
                // これをもとにジョブを開始させる内部処理を実行します。
                selectApps.forEach { item ->
                    // Bindしたコネクションの中からスケジュールをセットするサービスを選び出します。
                    connections.find {
                        it.packageName == item.packageName
                    }?.let {
                        it.startJob(item.options)
                    }
                }
            } catch (e: CancellationException) {
                SdkLog.debug(TAG, "cancellation.")
            } catch (e: Exception) {
                SdkLog.warn(TAG, "schedule error.", e)
            } finally {
                connections.unbind()
            }
        } finally {
            MUTEX.unlock()
        }
    }

    private fun List<ServiceConn>.unbind() {
        forEach {
            it.close()
            context.unbindService(it)
        }
    }

    companion object {
        private val TAG = SetScheduleUseCase::class.java.simpleName
        private val MUTEX = Mutex()
    }
}
