/*
 * Caches one AudioStream. The first read of dataSource creates it from the factory and stores it,
 * and clear drops it so that the next read creates a fresh one.
 */
package jp.co.weltalin.android.velvovik2.recognizer

import app.voice2.AudioStream
import app.voice2.VoiceRecognizerFactory

internal class DataSourceHolder(
    private val dataSourceFactory: VoiceRecognizerFactory
) {

    private var source: AudioStream? = null

    val dataSource: AudioStream
        get() = source ?: dataSourceFactory.create().also { setDataSource(it) }

    fun setDataSource(dataSource: AudioStream) {
        this.source = dataSource
    }

    fun clear() {
        this.source = null
    }
}
