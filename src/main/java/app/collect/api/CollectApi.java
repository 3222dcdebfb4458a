/*
 * Declares a Retrofit call that form-posts a collected JSON payload with an action type and
 * returns the raw response body as a String.
 */
package app.collect.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Description: 数据采集的接口
 */

public interface CollectApi {

    /**
     * The leading slash makes the path absolute, so it replaces any path on the base URL.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json", "User-ID: 0"})
    @POST("/demo-base-api/collect/")
    Call<String> sendCollect(
            @Field("content") String collectJson
            , @Field("action_type") int actionType
    );

}
