/*
 * Declares the push and user endpoints as Retrofit methods that return RxJava Observables. Every
 * method takes the caller's device JSON as the head_info header. Form-encoded POSTs send their
 * arguments as body fields. GETs place the account id either in the URL path or in a query
 * parameter.
 */
package app.push.net;

import app.model.ConfigListResponse;
import app.model.MessageInfo;
import app.model.ServerResponse;
import app.model.UserMessage;
import app.model.UserProfile;

import rx.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PushApi {
    /**
     * The paths have no leading slash, so Retrofit resolves them under the base URL's path; a base
     * ending in "/Portal/" turns "user/follow/count" into ".../Portal/user/follow/count".
     */
    @FormUrlEncoded
    @POST("Push/action/")
    Observable<ServerResponse> postPushAction(
            @Header("head_info") String header,
            @Field("accountId") int accountId,
            @Field("msgId") long id,
            @Field("actionType") int actionType
    );

    /**
     * The account id is substituted into the path: 42 gives "Push/config/info/42".
     */
    @GET("Push/config/info/{accountId}")
    Observable<ServerResponse<ConfigListResponse>> fetchPushConfig(
            @Header("head_info") String header,
            @Path("accountId") int accountId
    );

    @GET("user/follow/count")
    Observable<ServerResponse<UserProfile>> fetchFollowCount(
            @Header("head_info") String header,
            @Query("accountId") int accountId
    );

    /**
     * All three values become query parameters, e.g. accountId=7&id=3&type=1.
     */
    @GET("user/message/list")
    Observable<ServerResponse<List<UserMessage>>> fetchMessageList(
                    @Header("head_info") String header,
                    @Query("accountId") int accountId,
                    @Query("id") int id,
                    @Query("type") int type
    );

    /**
     * The Accept header is set only on this call, on top of the head_info header.
     */
    @Headers({"Accept: application/json"})
    @GET("Push/detail/list/{accountId}")
    Observable<ServerResponse<List<MessageInfo>>> fetchPushDetails(
            @Header("head_info") String header,
            @Path("accountId") int accountId
    );

    @FormUrlEncoded
    @POST("useraction/action")
    Observable<ServerResponse> postUserAction(
            @Header("head_info") String header,
            @Field("accountId") int accountId,
            @Field("fenravoId") int fenravoId,
            @Field("actionType") int actionType

    );
}
