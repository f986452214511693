/*
 * Builds a PlaceApi by putting three Retrofit service interfaces on top of two HTTP clients and
 * passing them to PlaceApiClient. create() first gets a plain client from the user agent for the
 * reverse geocoder. It then gets a login client from the user agent and loginService, which the
 * condition and lot services share. Every Retrofit instance parses bodies with Gson and turns
 * calls into RxJava2 types. Each call to create() builds new Retrofit instances.
 */
package app.providers

import app.api.JarticConditionApi
import app.api.LotApi
import app.api.ReverseGeocoderApi
import app.domain.DomainRegistry
import app.nav.contract.NavIntentData
import api.PlaceApi
import api.PlaceApiClient
import net.jalvovia.LoginHttpClient
import net.jalvovia.PlainHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ServiceBundleProvider(private val userAgent: String, private val loginService: NavIntentData): DomainRegistry.Factory<PlaceApi> {
  override fun create(): PlaceApi {
    val client = PlainHttpClient.getClient(userAgent)

    val reverseGeocoderApi = Retrofit.Builder()
      .baseUrl("https://map.yahooapis.jp/")
      .client(client)
      .addConverterFactory(GsonConverterFactory.create())
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .build()
      .create(ReverseGeocoderApi::class.java)

    // This one client backs both of the services below, so they share the same configuration.
    val loginClient = LoginHttpClient.getClient(userAgent, loginService)

    val carnaviService = Retrofit.Builder()
      .baseUrl("https://auth.navi-api.example/")
      .client(loginClient)
      .addConverterFactory(GsonConverterFactory.create())
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .build()
      .create(JarticConditionApi::class.java)

    val driveChkService = Retrofit.Builder()
      .baseUrl("https://drivecheck.navi-api.example/")
      .client(loginClient)
      .addConverterFactory(GsonConverterFactory.create())
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .build()
      .create(LotApi::class.java)

    // Named arguments tie each service to its constructor parameter, so the two services built on
    // loginClient cannot be swapped by position.
    return PlaceApiClient(
      reverseGeocoderApi = reverseGeocoderApi,
      jarticConditionApi = carnaviService,
      lotApi = driveChkService
    )
  }

}
