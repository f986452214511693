/*
 * Retrofit interface with two calls to caller-supplied URLs: a GET that checks a lot for a
 * campaign id, and a POST that grants a lot.
 */
package app.api;

import io.reactivex.Single;

import jp.co.weltalin.android.apps.navi.domain.api.json.CheckLotJson;
import jp.co.weltalin.android.apps.navi.domain.api.json.GrantLotJson;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface LotApi {

    @GET
    Single<CheckLotJson> fetchCheckLot(
            @Url String webUrl,
            @Query("campaign_id") String campaignId);

    /**
     * The three fields are sent as a URL-encoded form body, with lotCount written as its decimal
     * text.
     */
    @POST
    @FormUrlEncoded
    Single<GrantLotJson> grantLot(
            @Url String webUrl,
            @Field("campaign_id") String campaignId,
            @Field("lot_id") String lotId,
            @Field("lot_count") int lotCount);
}
