/*
 * Holds a process-wide EmgRepository that initialize() or load() must create before getData(), or
 * the lateinit access throws. Each load() replaces the repository, so LiveData fetched earlier
 * stays tied to the old one. With directory set, the source always fails. Otherwise the URL comes
 * from the emg.url system property, or the built-in default when that property is unset.
 */
package app.emg.repository

import android.content.Context
import androidx.lifecycle.LiveData
import app.emg.data.EmgJsonParser
import app.emg.data.HttpDataSource
import app.emg.data.ResponseLoader
import app.emg.data.UnavailableDataSource
import app.emg.model.EmergencyBundle

object EmgRepositoryProvider {
    private lateinit var repository: EmgRepository

    fun initialize(context: Context) {
        load(context)
    }

    fun getData(): LiveData<EmergencyBundle> = repository.getLiveData()

    fun load(context: Context, directory: Boolean = false) {
        repository = EmgRepository(
            ResponseLoader(
                if (directory) UnavailableDataSource(context)
                else HttpDataSource(context, System.getProperty("emg.url", "https://templa.yahooapis.jp/v1/data/emg?appid=YOUR_APP_ID")),
                EmgJsonParser()
            )
        )
    }
}
