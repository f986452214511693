/*
 * Builds the Retrofit client for the favorites endpoint and issues one page request per call. Each
 * FavoriteListApi instance lazily creates its own service on first use. fetchItems sends the
 * bearer token and app id as headers and the page window as query parameters. It returns an
 * unstarted Call that the caller must enqueue or execute.
 */
package jp.co.weltalin.android.apps.navi.ui.favoriteLocation

import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.QueryMap

internal class FavoriteListApi {

    companion object {
        /**
         * Retrofit rejects a base URL without a trailing slash, so one is appended and the
         * relative path "items" resolves under it.
         */
        private val baseUrl = AppInfo.API.getUrl("yolp_keep_v4") + "/"
        fun createService(): FavoriteListService {
            val clientBuilder = OkHttpClient.Builder()
            val logging = HttpLoggingInterceptor()
            // At level NONE the interceptor logs nothing, so neither the Authorization header nor
            // the bodies are written out.
            logging.level = HttpLoggingInterceptor.Level.NONE
            val client = clientBuilder.addInterceptor(logging).build()
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            return retrofit.create(FavoriteListService::class.java)
        }
    }

    private val service: FavoriteListService by lazy {
        createService()
    }

    fun fetchItems(accessToken: String, pageIndex: Int, limit: Int): Call<FavoriteItemList> {
        return service.getItems(
            hashMapOf(
                "User-Agent" to System.getProperty("http.agent"),
                "Authorization" to "Bearer $accessToken",
                "appid" to "YOUR_APP_ID"
            ), hashMapOf(
                "src" to "navi.android", "type" to "gid,pos",
                // Format of response
                "output" to "json",
                "start" to pageIndex.toString(), "results" to limit.toString()
            )
        )
    }

    interface FavoriteListService {
        @GET("items")
        fun getItems(
            @HeaderMap headers: Map<String, String>,
            @QueryMap params: Map<String, String>
        ): Call<FavoriteItemList>
    }
}
