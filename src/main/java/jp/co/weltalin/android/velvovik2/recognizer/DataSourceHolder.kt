package jp.co.weltalin.android.velvovik2.recognizer

import app.voice2.AudioStream
import app.voice2.VoiceRecognizerFactory

internal class DataSourceHolder(
    private val dataSourceFactory: VoiceRecognizerFactory
) {

    private var dataSource: AudioStream? = null

    /**
     * Creates on first call and caches it; after clear() the next call creates a fresh one.
     */
    fun getDataSource(): AudioStream =
        dataSource ?: dataSourceFactory.create().also { setDataSource(it) }

    fun setDataSource(dataSource: AudioStream) {
        this.dataSource = dataSource
    }

    fun clear() {
        this.dataSource = null
    }
}
