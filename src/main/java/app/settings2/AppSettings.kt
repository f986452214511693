/*
 * Fetches a JSON settings file with Retrofit and Gson, caches the parsed result in the companion,
 * and hands each of its fields to a separate subsystem. The first access to service builds the
 * Retrofit client, which also sets fileName; load then requests that file and calls the listener
 * after success, HTTP error and failure alike.
 */
package app.settings2

import app.beacon4.AdManager
import app.beacon4.BeaconSettingsHolder
import app.beacon4.GuidanceStatus
import app.deeplink.SplashAdController
import jp.co.weltalin.android.apps.navi.InfoStore
import mycar.MyCarManager
import notice.NoticeManager
import orbis.OrbisSettingsHolder
import java.net.URL
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

class AppSettings {
    companion object {
        var fileName = ""
        var cachedSettings: AppSettingsData? = null

        fun current(): AppSettingsData? = cachedSettings

        // Splits the settings URL into the Retrofit base URL and the requested file name.
        fun createService(): SettingsService {
            val jsonUrl = System.getProperty("appsettings.url", "https://cdn.example/dl/app/appsettings_v1.json")
            fileName = URL(jsonUrl).path.substringAfterLast("/")

            // The base URL is the text before the file name, so it ends with the slash Retrofit
            // requires; for example, a URL ending in /dl/app/settings.json gives fileName
            // settings.json and a base ending in /dl/app/.
            return Retrofit.Builder().baseUrl(jsonUrl.substring(0, jsonUrl.indexOf(fileName)))
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(SettingsService::class.java)
        }
    }

    interface SettingsListener {
        fun onComplete()
    }

    interface SettingsService {
        @GET("{filename}")
        fun get(@Path("filename") filename: String): Call<AppSettingsData?>
    }

    private val serviceLazy = lazy { createService() }
    private val service: SettingsService by serviceLazy

    fun load(listener: SettingsListener) {
        // The receiver service is evaluated before the argument, so the lazy createService call
        // has already set fileName by the time it is read.
        service.get(fileName).enqueue(object : Callback<AppSettingsData?> {
            override fun onResponse(call: Call<AppSettingsData?>, response: Response<AppSettingsData?>) {
                // A failed status keeps the previous cachedSettings, while a successful response
                // with no body stores null, and apply then does nothing.
                if (response.isSuccessful) {
                    cachedSettings = response.body()
                    apply(cachedSettings)
                }
                listener.onComplete()
            }

            override fun onFailure(call: Call<AppSettingsData?>, t: Throwable) {
                listener.onComplete()
            }
        })
    }

    fun apply(settings: AppSettingsData?) {
        settings?.let {
            GuidanceStatus.INSTANCE.updateFromOsSupport(it.android)
            OrbisSettingsHolder.applySettings(it.voiceNaviPoiV2)
            BeaconSettingsHolder.applyConfig(it.menuPR)
            AdManager.applyConfig(it.menuFirst)
            MyCarManager.applyConfig(it.myCarInfo)
            InfoStore.updateFromPayload(it.topTopics)
            SplashAdController.prepare(it.specialAd)
            NoticeManager.update(it.routeEvent)
        }
    }
}
