/*
 * Retrofit declaration of the four endpoints the repository calls: three GETs that take
 * comma-joined ids as one path segment, and a POST of a UserAction body. Each call sends the
 * head_info header and returns an RxJava Observable of the parsed ApiResponse; paths are relative,
 * so they resolve under the client's base URL.
 */
package com.alsatec.fineadsdk.network;

import com.alsatec.fineadsdk.model.AdGroupInfo;
import com.alsatec.fineadsdk.model.ApiResponse;
import com.alsatec.fineadsdk.model.CosAd;
import com.alsatec.fineadsdk.model.FeedAd;
import com.alsatec.fineadsdk.model.UserAction;

import rx.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AdService {
    @GET("getmoreads/{fineAdId}")
    @Headers("Accept: application/json")
    Observable<ApiResponse<List<AdGroupInfo>>> getMoreAds(@Header("head_info") String head_info, @Path("fineAdId") String id);

    @GET("cos/offers/{cosIds}")
    Observable<ApiResponse<List<CosAd>>> getCosOffers(@Header("head_info") String head_info, @Path("cosIds") String id);

    @POST("cos/user/action")
    Observable<ApiResponse> postUserAction(@Header("head_info") String head_info, @Body UserAction userAction);

    @GET("getfeedads/{fineAdId}")
    Observable<ApiResponse<List<FeedAd>>> getFeedAds(@Header("head_info") String head_info, @Path("fineAdId") String id);
}
