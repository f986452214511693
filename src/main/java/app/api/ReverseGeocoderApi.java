/*
 * Retrofit interface for one GET to a caller-given URL, sending app id, latitude, longitude, datum
 * and output format as string query parameters and emitting the parsed JSON.
 */
package app.api;

import io.reactivex.Single;

import jp.co.weltalin.android.apps.navi.domain.api.json.ReverseGeoCorderJson;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ReverseGeocoderApi {

    @GET
    Single<ReverseGeoCorderJson> fetchReverseGeocode(
            @Url String webUrl,
            @Query("appid") String appId,
            @Query("lat") String latitude,
            @Query("lon") String longitude,
            @Query("datum") String datum,
            @Query("output") String output);
}
