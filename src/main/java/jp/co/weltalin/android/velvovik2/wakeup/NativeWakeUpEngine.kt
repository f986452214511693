/*
 * Wraps a WakeUpClient. It loads the model at construction, resets and sets the threshold in
 * start, checks each audio buffer in detect and frees the client in release. Each nonzero client
 * code becomes the matching WakeUpException.
 */
package jp.co.weltalin.android.velvovik2.wakeup

import java.nio.ByteBuffer
import jp.co.weltalin.android.velvovik.wakeupclient.WakeUpClient

/**
 * ウェイクアップ判定を行うクラス
 * @property client ウェイクアップクライアント
 * @property config コンフィグ
 * @constructor ローカルデータを指定してウェイクアップエンジンを初期化
 * @param localData ローカルデータ
 * @param client ウェイクアップクライアント
 */
internal class NativeWakeUpEngine(
    localData: LocalData,
    private val client: WakeUpClient = WakeUpClient(),
    private val config: WakeUpConfig
) : WakeUpDetector {

    init {
        // A load error throws from the constructor, so no engine exists without a loaded model.
        val errorCode = client.loadModel(localData.resourcePath)
        if (errorCode != 0) throw WakeUpException.create(errorCode)
    }

    override fun getConfig(): WakeUpConfig = config

    @Throws
    override fun detect(buff: ByteBuffer): WakeUpResult {
        // A new Result per call is filled by processInput, then its detected and xml become the
        // WakeUpResult.
        return with(WakeUpClient.Result()) {
            val errorCode = client.processInput(buff, this)
            if (errorCode != 0) throw WakeUpException.create(errorCode)
            WakeUpResult(detected, xml)
        }
    }

    override fun release() {
        client.release()
    }

    override fun start() {
        val errorCode = client.reset()
        if (errorCode != 0) throw WakeUpException.create(errorCode)
        // Skipped when the threshold is null; code -7, for instance, throws
        // ThresholdOutOfBoundsException.
        getConfig().wakeUpThreshold?.let {
            val code = client.setKeywordDetectThreshold(it.toFloat())
            if (code != 0) throw WakeUpException.create(code)
        }
    }
}
