package api

import app.api.JarticConditionApi
import app.api.LotApi
import app.api.ReverseGeocoderApi
import io.reactivex.Single
import jp.co.weltalin.android.apps.navi.domain.api.json.ReverseGeoCorderJson

/**
 * PlaceApi over the Retrofit services.
 */
class PlaceApiClient(
  val reverseGeocoderApi: ReverseGeocoderApi,
  val jarticConditionApi: JarticConditionApi,
  val lotApi: LotApi
) : PlaceApi {
  override fun reverseGeocode(url: String, latitude: String, longitude: String): Single<ReverseGeoCorderJson> =
    reverseGeocoderApi.fetchReverseGeocode(url, null, latitude, longitude, "wgs", "json")
}
