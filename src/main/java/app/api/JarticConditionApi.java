/*
 * Retrofit interface for one GET to a caller-given URL, adding an output query parameter and every
 * bounding-box entry from the map, and emitting the parsed JSON once.
 */
package app.api;

import io.reactivex.Single;

import java.util.Map;

import jp.co.weltalin.android.apps.navi.domain.api.json.JarticConditionJson;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface JarticConditionApi {
    @GET
    Single<JarticConditionJson> fetchJarticCondition(@Url String url, @Query("output") String output,
                                                  @QueryMap Map<String, String> boundingBoxParams);
}
