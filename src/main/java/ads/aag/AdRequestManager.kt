/*
 * Runs ad requests off the main thread while keeping at most one tracked in-flight request per ad
 * unit ID. enqueue moves to the main thread, and startRequest then cancels the previous Future
 * recorded for the same adUnitId, submits the new task to TaskExecutor and records its Future. On
 * the worker, executeRequest copies the parameters into AagRequestData and hands them to
 * AdFetcher. Cancelling works by interrupting the worker, which AdFetcher notices at its
 * Thread.interrupted() checkpoints.
 */
package ads.aag

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException
import yjad.util.UserAgent

/**
 * AAG広告リクエストのライフサイクル制御を担当するクラス。
 * スレッド管理・キャンセルロジック・API呼び出しを一手に担う。
 */
class AdRequestManager {

    /** 保留中リクエストを adUnitId ごとに管理するマップ（内部でのみアクセス） */
    private var pendingRequests: MutableMap<String, Future<*>>? = HashMap()

    companion object {

        /**
         * リクエストを開始する。
         * このメソッドは常にメインスレッドまたは同期的にのみ呼び出される。
         */
        private fun startRequest(requestData: AdRequestData, manager: AdRequestManager) {
            UserAgent.init(requestData.context)

            val task = Runnable {
                executeRequest(requestData)
            }

            if (yjad.util.TaskExecutor.isRunning) {
                // Cancelling and replacing happen under the map's lock, so two requests for one ad
                // unit cannot both stay recorded; a task run on a fallback thread is not recorded
                // and cannot be cancelled later.
                synchronized(manager.pendingRequests!!) {
                    manager.cancelPendingRequest(requestData.adUnitId)
                    try {
                        manager.pendingRequests!![requestData.adUnitId] =
                            yjad.util.TaskExecutor.submit(task)!!
                    } catch (e: RejectedExecutionException) {
                        Thread(task).start()
                    }
                }
            } else {
                Thread(task).start()
            }
        }

        /**
         * リクエストを実行する。スレッドプールから呼び出される。
         */
        private fun executeRequest(requestData: AdRequestData) {
            val fetchData = AagRequestData(
                requestData.context,
                requestData.adUnitId,
                requestData.accessToken,
                requestData.sdkVersionName,
                requestData.bucketId,
                requestData.customParameter,
                requestData.themeType,
                requestData.ifaFromService,
                requestData.optoutFromService,
                requestData.targetEndPoint,
                requestData.isDebug,
                requestData.listener
            )
            AdFetcher().fetchAd(fetchData)
        }
    }

    /**
     * メインスレッドで実行することを保証する。
     */
    private fun runOnMainThread(context: Context, runnable: Runnable) {
        // Off the main thread the runnable is posted and runs later, so enqueue returns before the
        // previous request is cancelled.
        if (Thread.currentThread() == context.mainLooper.thread) {
            runnable.run()
        } else {
            Handler(Looper.getMainLooper()).post(runnable)
        }
    }

    /**
     * 既存のリクエストをキャンセルする。
     * @param adUnitId キャンセル対象の広告ユニットID
     */
    private fun cancelPendingRequest(adUnitId: String) {
        if (pendingRequests == null) {
            pendingRequests = HashMap()
            return
        }
        // Finished futures stay in the map until the next request for the same ID removes them
        // here; cancel(true) interrupts a worker that is still running.
        val future = pendingRequests!![adUnitId] ?: return
        pendingRequests!!.remove(adUnitId)
        if (!future.isDone && !future.isCancelled) {
            future.cancel(true)  // mayInterruptIfRunning = true とする
        }
    }

    /**
     * 広告リクエストをキューイングして実行する。
     * メインスレッドで実行を保証し、既存のリクエストをキャンセルしてから
     * 新しいリクエストを開始する。
     *
     * @param requestData リクエストパラメータ
     */
    fun enqueue(requestData: AdRequestData) {
        runOnMainThread(requestData.context) {
            // リクエスト開始前に既存のリクエストを停止
            // このメソッドは常にメインスレッドまたは同期的にのみ呼び出される

            startRequest(requestData, this)
        }
    }
}
