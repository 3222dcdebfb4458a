/*
 * Declares the Retrofit interface through which the app calls its backend, one method per HTTP
 * endpoint. Each method gets its URL, headers, query values and form or body content from its
 * annotations and arguments, and returns an rx.Observable. That return type needs Retrofit's
 * RxJava call adapter, and the request is made when the Observable is subscribed. Most calls take
 * the caller's head_info string, and some also send a ut header. No state is kept between calls,
 * and none needs to come before another.
 */
package in.fenravo.remote.api;

import com.alsatec.fineadsdk.model.AdInfoVo;

import rx.Observable;

import in.fenravo.bean.AuditorStatus;
import in.fenravo.bean.DailyFortune;
import in.fenravo.bean.GifListResult;
import in.fenravo.bean.FenravoItemVo;
import in.fenravo.bean.KeywordTemplate;
import in.fenravo.bean.LuckyNumberResult;
import in.fenravo.bean.PartnerInfo;
import in.fenravo.bean.Patron;
import in.fenravo.bean.Quiz;
import in.fenravo.bean.QuizDetail;
import in.fenravo.bean.QuizQuestion;
import in.fenravo.bean.QuizResult;
import in.fenravo.bean.RewardInfo;
import in.fenravo.bean.RewardInfo2;
import in.fenravo.bean.UserIcon;
import in.fenravo.bean.UserInfo;
import in.fenravo.bean.Visitor;
import in.fenravo.data.network.entity.Account;
import in.fenravo.data.network.entity.ActionRecord;
import in.fenravo.data.network.entity.BaseUser;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.CommentReply;
import in.fenravo.data.network.entity.CommentResult;
import in.fenravo.data.network.entity.Config;
import in.fenravo.data.network.entity.Event;
import in.fenravo.data.network.entity.EventRecord;
import in.fenravo.data.network.entity.FakeLabel;
import in.fenravo.data.network.entity.FontInfo;
import in.fenravo.data.network.entity.FriendContentCount;
import in.fenravo.data.network.entity.ImageEditConfig;
import in.fenravo.data.network.entity.ImageTemplate;
import in.fenravo.data.network.entity.FenravoContentResponse;
import in.fenravo.data.network.entity.InviteInfo;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.JokeWithPoint;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.Language;
import in.fenravo.data.network.entity.Message2;
import in.fenravo.data.network.entity.MessageCount;
import in.fenravo.data.network.entity.PaymentAccount;
import in.fenravo.data.network.entity.RecommendConfig;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.data.network.entity.RecommendIds;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.data.network.entity.ReviewResult;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.StatusResult;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.data.network.entity.UserInfo2;
import in.fenravo.data.network.entity.UserInfo3;
import in.fenravo.data.network.entity.UserProfile;
import in.fenravo.data.network.entity.UserReward;
import in.fenravo.ui.living.LivingDetail;
import in.fenravo.ui.living.VisitorDetail;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit service for the app's backend. Every call returns Observable wrapping ServerResponse, and the
 * raw ServerResponse form is used where no payload type is declared. Paths that start with "/"
 * replace the path of the base URL, while the others are appended to it. With a base path of
 * /api/, "Fenravo/label/list" resolves to /api/Fenravo/label/list but "/Fenravo/label/recommend/list"
 * resolves to /Fenravo/label/recommend/list, so adding or dropping a leading slash moves the
 * request. Retrofit leaves out a header, query or form value that is null instead of sending it
 * empty. Many methods share several plain int parameters, so two ids passed in the wrong order at
 * a call site still compile.
 */
public interface FenravoApi {
    /**
     * This is the only method that fixes an Accept header; it is sent together with head_info.
     * Example: accountId 42 requests Fenravo/tab/list/42.
     */
    @Headers("Accept: application/json")
    @GET("Fenravo/tab/list/{accountId}")
    Observable<ServerResponse<List<TabInfo>>> getTabList(@Path("accountId") int accountId,
                                                  @Header("head_info") String header);

    /**
     * No head_info is sent here. The whole record is the request body, written by the configured
     * converter. The static Domain-Name value fenravo_events goes out as an ordinary request header,
     * and no other call here carries that value.
     */
    @Headers("Domain-Name: fenravo_events")
    @POST("user/data/collect")
    Observable<ServerResponse> collectUserEvents(@Body EventRecord eventRecord);

    /**
     * The only call that sends ut without head_info. The leading slash resolves the path from the
     * host root rather than under the base URL's path.
     */
    @GET("/Fenravo/userhomepage/homepage/visitor")
    Observable<ServerResponse<List<Visitor>>> getVisitors(@Header("ut") String ut);

    /**
     * The coordinates are doubles written as text into form fields, so 12.97 goes out as
     * latitude=12.97. The three place names are strings, so a null one is dropped, while latitude,
     * longitude and accountId are always sent.
     */
    @FormUrlEncoded
    @POST("Fenravo/location/info")
    Observable<ServerResponse> postLocation(@Header("head_info") String header,
                                     @Field("latitude") double latitude,
                                     @Field("longitude") double longitude,
                                     @Field("countryName") String countryName,
                                     @Field("cityName") String cityName,
                                     @Field("provinceName") String provinceName,
                                     @Field("accountId") int accountId);


    /**
     * Sits under the fakebook path family, relative to the base URL like the template calls, and
     * sends accountId as a query value.
     */
    @GET("fakebook/font/list")
    Observable<ServerResponse<List<FontInfo>>> getFontList(@Header("head_info") String headerInfo,
                                                    @Query("accountId")int accountId);

    /**
     * Both ids are query values and are added in parameter order, so labelId 5 with accountId 42
     * requests Fenravo/label/detail?accountId=42&labelId=5.
     */
    @GET("Fenravo/label/detail")
    Observable<ServerResponse<Label>> getLabelDetail(@Header("head_info") String header,
                                              @Query("accountId") int accountId,
                                              @Query("labelId") int labelId);

    /**
     * Shares the path Fenravo/useraction/action with postUserActionResult. The two differ only in
     * how the response payload is typed, so a change to this endpoint's contract touches both.
     */
    @FormUrlEncoded
    @POST("Fenravo/useraction/action")
    Observable<ServerResponse> postUserAction(@Header("head_info") String header,
                                       @Field("accountId") int accountId,
                                       @Field("fenravoId") int fenravoId,
                                       @Field("actionType") int actionType);

    /**
     * All four values are primitive ints, so each request carries every query. For example
     * accountId 42, pageNo 1, pageSize 20 and weight 0 give
     * ?accountId=42&pageNo=1&pageSize=20&weight=0.
     */
    @GET("Fenravo/label/list")
    Observable<ServerResponse<List<Label>>> getLabelList(@Header("head_info") String header,
                                                  @Query("accountId") int accountId,
                                                  @Query("pageNo") int pageNo,
                                                  @Query("pageSize") int pageSize,
                                                  @Query("weight") int weight);

    /**
     * Resolves from the host root like the other live calls. channelId and currentId are sent next
     * to pageNo and pageSize, and as primitive ints none of the five can be left out.
     */
    @GET("/Fenravo/live/list/visitors")
    Observable<ServerResponse<List<VisitorDetail>>> getLiveVisitors(@Header("head_info") String header,
                                                                               @Query("accountId") int accountId,
                                                                               @Query("channelId") int channelId,
                                                                               @Query("currentId") int currentId,
                                                                               @Query("pageNo") int pageNo,
                                                                               @Query("pageSize") int pageSize);

    /**
     * All five values are path segments, so their order in the template fixes the URL. tabId 3,
     * accountId 42, currentFenravoId 1001, pageCount 20 and action "down" give
     * Fenravo/detail/list/3/42/1001/20/down. Retrofit percent-encodes a slash inside action instead
     * of adding a segment.
     */
    @GET("Fenravo/detail/list/{tabId}/{accountId}/{currentFenravoId}/{pageCount}/{action}")
    Observable<ServerResponse<List<Joke>>> getDetailList(@Header("head_info") String header,
                                                  @Path("tabId") int tabId,
                                                  @Path("accountId") int accountId,
                                                  @Path("currentFenravoId") int currentFenravoId,
                                                  @Path("pageCount") int pageCount,
                                                  @Path("action") String action);

    /**
     * languageAction is an int code and language a string, so a null language drops only that
     * field. Returns a ReviewResult, the same payload type as postReviewPost.
     */
    @FormUrlEncoded
    @POST("Fenravo/review/language")
    Observable<ServerResponse<ReviewResult>> postReviewLanguage(@Header("head_info") String header,
                                           @Field("accountId") int accountId,
                                           @Field("fenravoId") int fenravoId,
                                           @Field("languageAction") int languageAction,
                                           @Field("language") String language);

    /**
     * These query names are snake_case (account_id, fenravo_id, source_page), unlike most calls, and
     * they must match what the server reads. labels is sent as a single string, so any joining of
     * several labels happens in the caller.
     */
    @GET("/Fenravo/detail/rec/image/byCurrent")
    Observable<ServerResponse<List<Joke>>> getRecImageByCurrent(@Header("head_info") String headerInfo,
                                                         @Query("account_id") int accountId,
                                                         @Query("fenravo_id") int fenravoId,
                                                         @Query("size")int size,
                                                         @Query("labels")String labels,
                                                         @Query("source_page")int sourcePage);


    /**
     * reason is always sent as an int. reasonDescribe and contactInfo are strings that Retrofit
     * drops when null, so a complaint with only a reason code still sends accountId, fenravoId and
     * reason.
     */
    @FormUrlEncoded
    @POST("Fenravo/complain/create")
    Observable<ServerResponse> postComplain(@Header("head_info") String header,
                                     @Field("accountId") int accountId,
                                     @Field("fenravoId") int fenravoId,
                                     @Field("reason") int reason,
                                     @Field("reasonDescribe") String reasonDescribe,
                                     @Field("contactInfo") String contactInfo);

    /**
     * Replies are keyed by commentId alone. The reply text goes in content and is URL-encoded by
     * Retrofit, so an & or = typed by the user does not split the form body.
     */
    @FormUrlEncoded
    @POST("Fenravo/commentreply/create")
    Observable<ServerResponse> postCommentReply(@Header("head_info") String header,
                                         @Field("accountId") int accountId,
                                         @Field("commentId") int commentId,
                                         @Field("content") String content);

    /**
     * Mixes naming styles: fenravo_id and city_name are snake_case while accountId is camelCase,
     * and each name has to match what the server reads. A null city name removes city_name from
     * the query.
     */
    @GET("/Fenravo/detail/rec/byAuthorCity")
    Observable<ServerResponse<List<Joke>>> getDetailByAuthorCity(@Header("head_info") String headerInfo,
                                                          @Query("fenravo_id") int fenravoId,
                                                          @Query("accountId") int accountId,
                                                          @Query("city_name") String cityname,
                                                          @Query("size")int size);


    /**
     * fenravoIds is one query value, so the caller joins the ids. The int parameters come in a
     * different order than in getLabelNewList and getLabelStatusList. Retrofit matches them by
     * annotation, but callers pass them by position.
     */
    @GET("Fenravo/detail/label/hot/list")
    Observable<ServerResponse<List<Joke>>> getHotLabelDetails(@Header("head_info") String headerInfo,
                                                       @Query("pageSize")int pageSize,
                                                       @Query("labelId")int labelId,
                                                       @Query("fenravoIds")String fenravoIds,
                                                       @Query("accountId")int accountId,
                                                       @Query("pageNo") int pageNo);

    /**
     * The account id is a path segment and the id list is one query string, e.g. accountId 42
     * requests Fenravo/detail/byIds/42?fenravoIds=....
     */
    @GET("Fenravo/detail/byIds/{accountId}")
    Observable<ServerResponse<List<Joke>>> getDetailsByIds(@Header("head_info") String headerInfo,
                                                    @Path("accountId")int accountId,
                                                    @Query("fenravoIds")String fenravoIds);

    /**
     * messageType is a string and eventType an int, so the two cannot be swapped at a call site
     * without a compile error. eventType is always sent, and messageType only when it is non-null.
     */
    @FormUrlEncoded
    @POST("Fenravo/user/message/collect")
    Observable<ServerResponse> postMessageCollect(@Header("head_info") String headerInfo,
                                           @Field("accountId") int accountId,
                                           @Field("messageType") String messageType,
                                           @Field("eventType")int eventType);

    /**
     * summary carries the search text as a query value, which Retrofit percent-encodes. A null
     * summary removes the parameter, so the request goes out with no search text.
     */
    @GET("Fenravo/detail/list/search")
    Observable<ServerResponse<List<Joke>>> searchDetails(@Header("head_info")String headerInfo,
                                                  @Query("accountId")int accountId,
                                                  @Query("summary") String summary,
                                                  @Query("pageNo") int pageNo,
                                                  @Query("pageSize")int pageSize);

    /**
     * Form names come from the annotations, not the Java names. The channelId argument is sent as
     * activeId and mediaSource as taskId, so renaming a parameter never changes the request.
     */
    @FormUrlEncoded
    @POST("Fenravo/user/app/active")
    Observable<ServerResponse> postAppActive(@Header("head_info") String headerInfo,
                                      @Field("accountId") int accountId,
                                      @Field("uuid") String uuid,
                                      @Field("activeId") String channelId,
                                      @Field("taskId") String mediaSource);

    /**
     * The AdInfoVo object from the ad SDK becomes the whole request body through the configured
     * converter. Its field names therefore follow that converter's rules, and nothing is
     * form-encoded here.
     */
    @POST("Fenravo/statistic/ad-info")
    Observable<ServerResponse> postAdInfo(@Header("head_info") String headerInfo,
                                   @Body AdInfoVo adInfoVo);

    /**
     * The FenravoItemVo is posted whole as the body. The reply is typed as JokeWithPoint, and no
     * other call here declares that type.
     */
    @POST("Fenravo/detail/create")
    Observable<ServerResponse<JokeWithPoint>> createDetail(@Header("head_info") String headerInfo,
                                                    @Body FenravoItemVo fenravoItemVo);

    /**
     * The only call that sends a device_info header instead of head_info. The BaseUser body goes
     * through the converter, and the reply carries a UserInfo, the same payload type updateUser
     * returns.
     */
    @POST("Fenravo/user/register")
    Observable<ServerResponse<UserInfo>> registerUser(@Header("device_info") String deviceInfo,
                                               @Body BaseUser baseUser);

    /**
     * accountId is a boxed Integer used as a path segment, so 42 gives Fenravo/userhomepage/42. A
     * null value makes Retrofit refuse to build the request, because path values cannot be omitted
     * the way query values can.
     */
    @GET("Fenravo/userhomepage/{accountId}")
    Observable<ServerResponse<Account>> getUserHomepage(@Header("head_info") String headerInfo,
                                                 @Path("accountId") Integer accountId);

    /**
     * Every query value is a boxed Integer, so a caller can pass null to leave any of them out,
     * for example loginUserId. This list is keyed by followersId, while getFollowersList is keyed
     * by followingId. These are the names postFollow sends.
     */
    @GET("Fenravo/user/following/list")
    Observable<ServerResponse<List<UserProfile>>> getFollowingList(@Header("head_info") String headerInfo,
                                                        @Query("followersId") Integer followersId,
                                                        @Query("loginUserId") Integer loginUserId,
                                                        @Query("pageNo") Integer pageNo,
                                                        @Query("pageSize") Integer pageSize);

    /**
     * labelIds is a single string field, so any joining of several ids happens in the caller.
     * accountId and authorId are boxed, so a null one is dropped from the form rather than sent.
     */
    @FormUrlEncoded
    @POST("Fenravo/user/attitude")
    Observable<ServerResponse> postAttitude(@Header("head_info") String headerInfo,
                                       @Field("accountId") Integer accountId,
                                       @Field("authorId") Integer authorId,
                                       @Field("labelIds") String labelIds);

    /**
     * Sends both head_info and ut and no account id. RecommendData is also the entry type of
     * getRecommendMoreList.
     */
    @GET("/Fenravo/label/recommend/list")
    Observable<ServerResponse<List<RecommendData>>> getLabelRecommendList(@Header("head_info") String headerInfo,
                                                                   @Header("ut") String ut);

    /**
     * The Java parameter headerString still goes out as head_info. fenravoId is the only query
     * value, and the reply is a RewardInfo2 rather than the RewardInfo of getUserProperty.
     */
    @GET("/Fenravo/user/reward/list")
    Observable<ServerResponse<RewardInfo2>> getRewardList(@Header("head_info") String headerString,
                                                  @Header("ut") String ut,
                                                  @Query("fenravoId") int fenravoId);


    /**
     * The amount argument is sent under the form name coins. The path begins with a slash, so it
     * resolves from the host root, unlike the relative Fenravo/user calls.
     */
    @FormUrlEncoded
    @POST("/Fenravo/user/reward")
    Observable<ServerResponse> postReward(@Header("head_info") String headerInfo,
                                                  @Header("ut") String ut,
                                                  @Field("fenravoId") int fenravoId,
                                                  @Field("coins") int amount);

    /**
     * The search text goes in labelNameQuery and is paged by pageNo and pageSize. searchUsers has
     * the same shape with nickNameQuery.
     */
    @GET("Fenravo/label/list/search")
    Observable<ServerResponse<List<Label>>> searchLabels(@Header("head_info") String headerInfo,
                                                  @Query("labelNameQuery") String labelNameQuery,
                                                  @Query("accountId") int accountId,
                                                  @Query("pageNo") int pageNo,
                                                  @Query("pageSize")int pageSize);

    /**
     * The path sits under Push rather than Fenravo and is still relative to the base URL.
     */
    @FormUrlEncoded
    @POST("Push/fcm/info/create")
    Observable<ServerResponse> postFcmInfo(@Header("head_info") String headerInfo,
                                    @Field("registrationId") String registrationId,
                                    @Field("accountId") int accountId,
                                    @Field("type") int type,
                                    @Field("deviceModel")String deviceModel,
                                    @Field("deviceManufacturer")String deviceManufacturer);


    /**
     * Returns an Integer payload. groupId is the same query name getBrainEarn takes, and activeId
     * is a string here as in postQuizAnswer. correctCount is sent as given.
     */
    @FormUrlEncoded
    @POST("Fenravo/brain/earner/reward")
    Observable<ServerResponse<Integer>> postBrainEarnerReward(@Header("head_info") String headerInfo,
                                          @Header("ut") String ut,
                                          @Field("groupId") int groupId,
                                          @Field("activeId") String activeId,
                                          @Field("correctCount") int correctCount);


    /**
     * Only this call and getPaymentInfo carry the Domain-Name value fenravo_https, and both handle
     * the payAccount data. The header is static, so every invocation sends it.
     */
    @Headers("Domain-Name: fenravo_https")
    @FormUrlEncoded
    @POST("Fenravo/user/account/info/edit")
    Observable<ServerResponse> postAccountInfoEdit(@Header("head_info") String header,
                                        @Header("ut") String ut,
                                        @Field("accountId")int accountId,
                                        @Field("whatsappAccount") String whatsappAccount,
                                        @Field("payAccount")String payAccount);

    /**
     * thirdAccountIdList is one query string, so the caller joins the ids. The leading slash
     * resolves this from the host root, unlike getUserInfo, whose Fenravo/user/info/{accountId} is
     * relative.
     */
    @GET("/Fenravo/user/info/list")
    Observable<ServerResponse<List<UserInfo2>>> getUserInfoList(@Header("head_info") String headerInfo,
                                                       @Header("ut") String ut,
                                                       @Query("thirdAccountIdList")String thirdAccountIdList);

    /**
     * Sends param and uuid as form fields along with both headers. The same uuid name is read as a
     * query value by getInviteProvider.
     */
    @FormUrlEncoded
    @POST("/Fenravo/invite")
    Observable<ServerResponse> postInvite(@Header("head_info") String headerInfo,
                                        @Header("ut") String ut,
                                        @Field("param") String param,
                                               @Field("uuid") String uuid);

    /**
     * A List field expands into one labelIdList entry per element: [3, 8] gives
     * labelIdList=3&labelIdList=8, and an empty list adds no field at all.
     */
    @FormUrlEncoded
    @POST("/Fenravo/labels/recommend/subscribe")
    Observable<ServerResponse> subscribeLabelsRecommend(@Header("head_info") String headerInfo,
                                   @Header("ut") String ut,
                                   @Field("labelIdList") List<Integer> labelIdList);

    /**
     * Unlike postDeleteDetails, the ids go as the request body. The List is serialized by the
     * configured converter, and no accountId travels with head_info.
     */
    @POST("Fenravo/comment/delete")
     Observable<ServerResponse> deleteComments(@Header("head_info") String header,
                                        @Body List<Integer> commentIds);


    @Headers("Domain-Name: fenravo_files")
    @Multipart
    @POST("filesystem/oss/photo/upload")
    Observable<ServerResponse<UserIcon>> uploadPhoto(@Header("head_info") String headerInfo,
                                                @Part MultipartBody.Part part,
                                               @Part("area") int area);

    /**
     * The int array expands into repeated fenravoIds fields: {5, 9} gives fenravoIds=5&fenravoIds=9.
     */
    @FormUrlEncoded
    @POST("Fenravo/user/uncollect")
    Observable<ServerResponse> postUncollect(@Header("head_info") String headerInfo,
                                      @Field("fenravoIds") int[] fenravoIds,
                                      @Field("accountId") int accountId);

    /**
     * Resolves from the host root, while the other Fenravo/review calls are relative. The
     * AuditorStatus is looked up by accountId only.
     */
    @GET("/Fenravo/review/auditor/status")
    Observable<ServerResponse<AuditorStatus>> getReviewAuditorStatus(@Header("head_info") String header,
                                                              @Query("accountId") int accountId);

    /**
     * Belongs to the Injoy/h5/quiz path family with getH5QuizList and postQuizUserChoice, all
     * relative to the base URL. quizId is the same field name postQuizUserChoice posts.
     */
    @GET("Injoy/h5/quiz/detail")
    Observable<ServerResponse<QuizDetail>> getH5QuizDetail(@Header("head_info") String headerInfo,
                                                       @Query("accountId") int accountId,
                                                       @Query("quizId") int quizId);

    /**
     * Reads Fenravo/user/collect/list, next to the Fenravo/user/collect path that postCollect
     * posts to, paged by pageNo and pageSize query values.
     */
    @GET("Fenravo/user/collect/list")
    Observable<ServerResponse<List<Joke>>> getCollectList(@Header("head_info") String headerInfo,
                                                   @Query("accountId")int accountId,
                                                   @Query("pageNo")int pageNo,
                                                   @Query("pageSize") int pageSize);

    /**
     * All four form values are primitive ints, so each request carries actionType, value and
     * referenceId, and a zero goes out as 0. The reply is a UserReward.
     */
    @FormUrlEncoded
    @POST("Fenravo/user/reward/action")
    Observable<ServerResponse<UserReward>> postRewardAction(@Header("head_info") String headerInfo,
                                              @Field("accountId") int accountId,
                                              @Field("actionType")int actionType,
                                              @Field("value")int value,
                                              @Field("referenceId")int referenceId);


    /**
     * Paging is in the path while loginUserId is a query value. accountId 42, status 1, page 2 and
     * pageCount 20 with loginUserId 7 give Fenravo/detail/listbyaccount/42/1/2/20?loginUserId=7.
     */
    @GET("Fenravo/detail/listbyaccount/{accountId}/{status}/{page}/{pageCount}")
    Observable<ServerResponse<List<Joke>>> getDetailListByAccount(@Header("head_info") String headerInfo,
                                                           @Path("accountId")int accountId,
                                                           @Path("status")int status,
                                                           @Path("page")int page,
                                                           @Path("pageCount") int pageCount,
                                                           @Query("loginUserId")int loginUserId);

    /**
     * reportReason is always sent as an int, while language is dropped when null. The form mirrors
     * postReviewLanguage, with reviewAction in place of languageAction.
     */
    @FormUrlEncoded
    @POST("Fenravo/review/post")
    Observable<ServerResponse<ReviewResult>> postReviewPost(@Header("head_info") String headerInfo,
                                       @Field("accountId") int accountId,
                                       @Field("fenravoId") int fenravoId,
                                       @Field("reviewAction") int reviewAction,
                                       @Field("reportReason")int reportReason,
                                       @Field("language") String language);

    /**
     * Same snake_case query names and order as getRecImageByCurrent. Only the image or video path
     * segment differs, so both calls must follow any rename on the server.
     */
    @GET("/Fenravo/detail/rec/video/byCurrent")
    Observable<ServerResponse<List<Joke>>> getRecVideoByCurrent(@Header("head_info") String headerInfo,
                                                         @Query("account_id") int accountId,
                                                         @Query("fenravo_id") int fenravoId,
                                                         @Query("size")int size,
                                                         @Query("labels")String labels,
                                                         @Query("source_page")int sourcePage);

    /**
     * Returns a CommentResult, whereas postCommentReply returns the raw ServerResponse. content is
     * URL-encoded user text.
     */
    @FormUrlEncoded
    @POST("Fenravo/comment/create")
    Observable<ServerResponse<CommentResult>> postComment(@Header("head_info") String headerInfo,
                                                   @Field("accountId")int accountId,
                                                   @Field("fenravoId")int fenravoId,
                                                   @Field("content")String content);

    /**
     * Takes no pageNo, unlike getLabelNewList and getHotLabelDetails. Only pageSize, labelId,
     * fenravoIds and accountId are sent.
     */
    @GET("Fenravo/detail/label/status/list")
    Observable<ServerResponse<List<Joke>>> getLabelStatusList(@Header("head_info") String headerInfo,
                                                       @Query("pageSize")int pageSize,
                                                       @Query("labelId")int labelId,
                                                       @Query("fenravoIds")String fenravoIds,
                                                       @Query("accountId")int accountId);

    /**
     * Queries are added in parameter order. labelId 5, accountId 42, pageSize 20 and pageNo 1 give
     * ?labelId=5&accountId=42&fenravoIds=...&pageSize=20&pageNo=1, and a null fenravoIds drops
     * that entry.
     */
    @GET("Fenravo/detail/label/new/list")
    Observable<ServerResponse<List<Joke>>> getLabelNewList(@Header("head_info") String headerInfo,
                                                    @Query("labelId")int labelId,
                                                    @Query("accountId")int accountId,
                                                    @Query("fenravoIds")String fenravoIds,
                                                    @Query("pageSize")int pageSize,
                                                    @Query("pageNo")int pageNo);

    /**
     * Sends the same BaseUser body type as registerUser, but with head_info rather than
     * device_info, and likewise gets a UserInfo back.
     */
    @POST("Fenravo/user/update")
    Observable<ServerResponse<UserInfo>> updateUser(@Header("head_info") String headerInfo,
                                         @Body BaseUser baseUser);

    /**
     * The queries are boxed Integers again, so null drops a value. This list is keyed by
     * followingId, the counterpart of followersId in getFollowingList.
     */
    @GET("Fenravo/user/followers/list")
    Observable<ServerResponse<List<UserProfile>>> getFollowersList(@Header("head_info") String headerInfo,
                                                            @Query("followingId")Integer followingId,
                                                            @Query("loginUserId")Integer loginUserId,
                                                            @Query("pageNo")Integer pageNo,
                                                            @Query("pageSize")Integer pageSize);

    /**
     * The calendar calls send no head_info or ut. They carry the Domain-Name value fenravo_calender
     * as spelled, shared with getLuckyNumber and getHoroscope.
     */
    @Headers("Domain-Name: fenravo_calender")
    @GET("fine-tools/calendar/patron")
    Observable<ServerResponse<Patron>> getCalendarPatron(@Query("lang") String lang, @Query("name") String name);

    /**
     * The Java name accounId still goes out as the query accountId, because Retrofit uses the
     * annotation. The reply is a RewardInfo, distinct from getRewardList's RewardInfo2.
     */
    @GET("/Fenravo/user/property")
    Observable<ServerResponse<RewardInfo>> getUserProperty(@Header("head_info") String headerInfo,
                                                             @Header("ut") String ut,
                                                             @Query("accountId") int accounId);

    /**
     * channelId and giftId are both required ints. The path starts with a slash, as do
     * getLiveVisitors and getLiveChannelDetail.
     */
    @FormUrlEncoded
    @POST("/Fenravo/live/reward")
    Observable<ServerResponse> postLiveReward(@Header("head_info") String headerInfo,
                                       @Header("ut") String ut,
                                       @Field("channelId")int channelId,
                                       @Field("giftId")int giftId);

    /**
     * Returns UserInfo2 entries, the type getUserInfoList also returns. nickNameQuery is
     * percent-encoded and dropped when null.
     */
    @GET("Fenravo/user/list/search")
    Observable<ServerResponse<List<UserInfo2>>> searchUsers(@Header("head_info")String headerInfo,
                                                     @Query("nickNameQuery")String nickNameQuery,
                                                     @Query("accountId")int accountId,
                                                     @Query("pageNo")int pageNo,
                                                     @Query("pageSize")int pageSize);

    /**
     * Looks up by uuid alone as a query value. It returns a BaseUser, the type that registerUser
     * and updateUser send as a body.
     */
    @GET("/Fenravo/invite/provider")
    Observable<ServerResponse<BaseUser>> getInviteProvider(@Header("head_info") String headerInfo,
                                                     @Header("ut") String ut,
                                                     @Query("uuid") String uuid);


    /**
     * The int array expands into repeated fenravoIds fields, the same way as in postUncollect.
     */
    @FormUrlEncoded
    @POST("Fenravo/detail/delete")
    Observable<ServerResponse> postDeleteDetails(@Header("head_info") String header,
                                          @Field("fenravoIds") int[] fenravoIds,
                                          @Field("accountId") int accountId);

    /**
     * Takes only commentId and no account id. The Comment type matches the entries of
     * getCommentList and getCommentsByUser.
     */
    @GET("Fenravo/comment/detail")
    Observable<ServerResponse<Comment>> getCommentDetail(@Header("head_info") String headerInfo,
                                                  @Query("commentId") int commentId);

    /**
     * followersId and folloingId are both ints, so swapping them still compiles but sends the pair
     * reversed. The second is sent as followingId despite its Java spelling.
     */
    @GET("Fenravo/user/isfollow")
    Observable<ServerResponse<StatusResult>> getIsFollow(@Header("head_info") String headerInfo,
                                            @Query("followersId")int followersId,
                                            @Query("followingId")int folloingId);

    /**
     * Sends the same three fields in the same order as postUserAction, but the payload is typed as
     * ActionRecord. A caller that reads the record has to use this method.
     */
    @FormUrlEncoded
    @POST("Fenravo/useraction/action")
    Observable<ServerResponse<ActionRecord>> postUserActionResult(@Header("head_info") String header,
                                       @Field("accountId") int accountId,
                                       @Field("fenravoId") int fenravoId,
                                       @Field("actionType") int actionType);

    /**
     * fenravoId 1001, accountId 42, page 1 and pageSize 20 give Fenravo/comment/list/1001/42/1/20.
     */
    @GET("Fenravo/comment/list/{fenravoId}/{accountId}/{page}/{pageSize}")
    Observable<ServerResponse<List<Comment>>> getCommentList(@Header("head_info") String headerInfo,
                                                      @Path("fenravoId") int fenravoId,
                                                      @Path("accountId") int accountId,
                                                      @Path("page") int page,
                                                      @Path("pageSize") int pageSize);
    /**
     * The segment order differs from getDetailList: labelId, then currentFenravoId, then accountId.
     * labelId 5, currentFenravoId 1001, accountId 42, pageCount 20 and action "up" give
     * Fenravo/detail/show/list/5/1001/42/20/up.
     */
    @GET("Fenravo/detail/show/list/{labelId}/{currentFenravoId}/{accountId}/{pageCount}/{action}")
    Observable<ServerResponse<List<Joke>>> getShowList(@Header("head_info") String headerInfo,
                                                @Path("labelId") int labelId,
                                                @Path("currentFenravoId") int currentFenravoId,
                                                @Path("accountId") int accountId,
                                                @Path("pageCount") int pageCount,
                                                @Path("action") String action);

    /**
     * isCorrect is an int field rather than a boolean, so callers pass a number. activeId is a
     * string, the same field name postBrainEarnerReward uses, and the reply carries an Integer.
     */
    @FormUrlEncoded
    @POST("Fenravo/quiztime/answer")
    Observable<ServerResponse<Integer>> postQuizAnswer(@Header("head_info") String headerString,
                                            @Field("questionId")int questionId,
                                            @Field("isCorrect")int isCorrect,
                                            @Field("activeId")String activeId);

    /**
     * A GET that sends only head_info and ut, with no query. It shares the
     * /Fenravo/user/loss/reward path root with getLossReward and returns the raw ServerResponse.
     */
    @GET("/Fenravo/user/loss/reward/receive")
    Observable<ServerResponse> getLossRewardReceive(@Header("head_info") String headerInfo,
                                             @Header("ut") String ut);

    /**
     * Fetches QuizQuestion entries by groupId, the same field name that postBrainEarnerReward
     * posts.
     */
    @GET("Fenravo/brain/earn")
    Observable<ServerResponse<List<QuizQuestion>>> getBrainEarn(@Header("head_info") String header,
                                                     @Query("groupId") int groupId);

    /**
     * Uses camelCase accountId, unlike the snake_case account_id of getRecImageByCurrent and
     * getRecVideoByCurrent. size is sent as a plain int query.
     */
    @GET("/Fenravo/detail/rec/video/hot")
    Observable<ServerResponse<List<Joke>>> getRecVideoHot(@Header("head_info") String headerInfo,
                                                   @Query("accountId")int accountId,
                                                   @Query("size")int size);

    /**
     * isCustom is an int query value, not a boolean. FakeLabel is also the entry type of
     * getTemplateList.
     */
    @GET("fakebook/template/label")
    Observable<ServerResponse<FakeLabel>> getTemplateLabel(@Header("head_info") String headerInfo,
                                                    @Query("accountId")int accountId,
                                                    @Query("labelId") int labelId,
                                                    @Query("isCustom")int isCustom);

    /**
     * All four values are path segments in template order: labelId 5, accountId 42, page 2 and
     * pageCount 20 give Fenravo/detail/listbylabelId/5/42/2/20.
     */
    @GET("Fenravo/detail/listbylabelId/{labelId}/{accountId}/{page}/{pageCount}")
    Observable<ServerResponse<List<Joke>>> getDetailListByLabel(@Header("head_info") String headerInfo,
                                                         @Path("labelId") int labelId,
                                                         @Path("accountId") int accountId,
                                                         @Path("page") int page,
                                                         @Path("pageCount") int pageCount);

    /**
     * userChoices is one string, so any encoding of several answers happens in the caller. The
     * reply is a QuizResult.
     */
    @FormUrlEncoded
    @POST("Injoy/h5/quiz/user/choice")
    Observable<ServerResponse<QuizResult>> postQuizUserChoice(@Header("head_info") String headerInfo,
                     @Field("accountId") int accountId,
                     @Field("quizId") int quizId,
                     @Field("userChoices") String userChoices);

    /**
     * Returns an Integer payload and sends only head_info and ut, with no account id or query
     * value.
     */
    @GET("/Fenravo/user/loss/reward")
    Observable<ServerResponse<Integer>> getLossReward(@Header("head_info") String headerInfo,
                                       @Header("ut") String ut);

    /**
     * Unlike postInvite and getInviteProvider, this path has no leading slash and the call sends
     * no ut header. accountId is a query value.
     */
    @GET("Fenravo/user/invite/url")
    Observable<ServerResponse<InviteInfo>> getInviteUrl(@Header("head_info") String headerInfo,
                                                 @Query("accountId") int accountId);

    /**
     * type is an int query value, and loginUserId is the only id sent. The reply is a list of
     * UserInfo3.
     */
    @GET("Fenravo/user/post/rank")
    Observable<ServerResponse<List<UserInfo3>>> getPostRank(@Header("head_info") String headerInfo,
                                                     @Query("type")int type,
                                                     @Query("loginUserId")int loginUserId);

    /**
     * accountId 42, page 3 and pageSize 20 give Fenravo/comment/listbyuser/42/3/20.
     */
    @GET("Fenravo/comment/listbyuser/{accountId}/{page}/{pageSize}")
    Observable<ServerResponse<List<Comment>>> getCommentsByUser(@Header("head_info") String headerInfo,
                                                      @Path("accountId") int accountId,
                                                      @Path("page") int page,
                                                      @Path("pageSize") int pageSize);
    /**
     * Sends only headers, with no account id in the query. The reply is a PaymentAccount.
     */
    @Headers("Domain-Name: fenravo_https")
    @GET("Fenravo/user/payment/info")
    Observable<ServerResponse<PaymentAccount>> getPaymentInfo(@Header("head_info") String headerInfo,
                                                       @Header("ut") String ut);

    /**
     * Returns a FriendContentCount by accountId. No tab id is sent, unlike getTabFenravoIds.
     */
    @GET("Fenravo/detail/tab/notification")
    Observable<ServerResponse<FriendContentCount>> getTabNotification(@Header("head_info") String headerInfo,
                                                               @Query("accountId") int accountId);

    /**
     * Both ids are path segments: replyId 7 and accountId 42 give Fenravo/commentreply/like/7/42.
     */
    @GET("Fenravo/commentreply/like/{replyId}/{accountId}")
    Observable<ServerResponse> likeCommentReply(@Header("head_info") String headerInfo,
                                           @Path("replyId") int replyId,
                                           @Path("accountId") int accountId);

    /**
     * No account id is sent. Paging is in the path, e.g. commentId 9, page 1 and pageSize 20 give
     * Fenravo/commentreply/listall/9/1/20.
     */
    @GET("Fenravo/commentreply/listall/{commentId}/{page}/{pageSize}")
    Observable<ServerResponse<List<CommentReply>>> getCommentRepliesList(@Header("head_info") String headerInfo,
                                                  @Path("commentId") int commentId,
                                                  @Path("page") int page,
                                                  @Path("pageSize") int pageSize);

    /**
     * typeList is one query string, so several types are joined by the caller. No account id is
     * sent.
     */
    @GET("Fenravo/image/edit/template")
    Observable<ServerResponse<List<ImageEditConfig>>> getImageEditTemplates(@Header("head_info") String headerInfo,
                                                            @Query("typeList") String typeList);

    /**
     * accountId 42 gives Fenravo/user/info/42, relative to the base URL.
     */
    @GET("Fenravo/user/info/{accountId}")
    Observable<ServerResponse<UserInfo>> getUserInfo(@Header("head_info") String headerInfo,
                                              @Path("accountId") int accountId);

    /**
     * channelId comes before accountId in both the signature and the query string. The reply is a
     * LivingDetail from the ui.living package, like the VisitorDetail of getLiveVisitors.
     */
    @GET("/Fenravo/live/channel/detail")
    Observable<ServerResponse<LivingDetail>> getLiveChannelDetail(@Header("head_info") String headerInfo,
                                                           @Query("channelId") int channelId,
                                                           @Query("accountId") int accountId);

    /**
     * Pages Joke entries under Fenravo/useraction, the same path root that postUserAction posts
     * to, using pageNo and pageSize.
     */
    @GET("Fenravo/useraction/like/list")
    Observable<ServerResponse<List<Joke>>> getLikeList(@Header("head_info") String headerInfo,
                                                @Query("accountId") int accountId,
                                                @Query("pageNo") int pageNo,
                                                @Query("pageSize")int pageSize);
    /**
     * lang and birthday are both plain strings, so the caller decides how the birthday is
     * formatted. The reply is a LuckyNumberResult.
     */
    @Headers("Domain-Name: fenravo_calender")
    @GET("fine-tools/calendar/luckynum")
    Observable<ServerResponse<LuckyNumberResult>> getLuckyNumber(@Query("lang")String lang,
                                                          @Query("birthday")String birthday);

    /**
     * Keyed by loginUserId rather than accountId, as getLabelListAll is. No paging values are
     * sent, unlike getSubscribeLabelList.
     */
    @GET("Fenravo/label/sub/list")
    Observable<ServerResponse<List<Label>>> getSubLabelList(@Header("head_info") String headerInfo,
                                                   @Query("loginUserId")int loginUserId);

    /**
     * Sends accountId and a query value named id. getMessageList takes the same pair but returns
     * Message2 entries instead of a MessageCount.
     */
    @GET("Fenravo/user/message/count")
    Observable<ServerResponse<MessageCount>> getMessageCount(@Header("head_info") String headerInfo,
                                                              @Query("accountId") int accountId,
                                                              @Query("id") int id);

    /**
     * Paged by query: accountId 42, pageNo 1 and pageSize 20 give
     * Fenravo/label/subscribe/list?accountId=42&pageNo=1&pageSize=20.
     */
    @GET("Fenravo/label/subscribe/list")
    Observable<ServerResponse<List<Label>>> getSubscribeLabelList(@Header("head_info") String headerInfo,
                                                           @Query("accountId") int accountId,
                                                           @Query("pageNo") int pageNo,
                                                           @Query("pageSize") int pageSize);

    /**
     * Form-encoded, with accountId as its only field. Unlike postAppActive, it sends no uuid or
     * other ids.
     */
    @FormUrlEncoded
    @POST("Fenravo/user/app/open")
    Observable<ServerResponse> postAppOpen(@Header("head_info") String headerInfo,
                                    @Field("accountId")int accountId);

    /**
     * The template is chosen by the query value id, sent together with accountId. The reply is an
     * ImageTemplate.
     */
    @GET("fakebook/template/detail")
    Observable<ServerResponse<ImageTemplate>> getTemplateDetail(@Header("head_info") String headerInfo,
                                                         @Query("accountId")int accountId,
                                                         @Query("id") int id);

    /**
     * Paging uses snake_case start_index and size rather than pageNo and pageSize. For example
     * accountId 42, startIndex 20 and size 10 give ?account_id=42&start_index=20&size=10.
     */
    @GET("/Fenravo/recommend/user/more/list")
    Observable<ServerResponse<List<RecommendData>>> getRecommendMoreList(@Header("head_info") String headerInfo,
                                                                  @Query("account_id")int accountId,
                                                                  @Query("start_index") int startIndex,
                                                                  @Query("size")int size);

    /**
     * The leading slash resolves this from the host root, whereas getGifUrls and getConfigEvents
     * under Fenravo/config are relative. The reply is a Config.
     */
    @GET("/Fenravo/config/info")
    Observable<ServerResponse<Config>> getConfigInfo(@Header("head_info") String headerInfo,
                                              @Query("accountId")int accountId);

    /**
     * The head_info argument is named headerString in Java. unsubscribeLabel posts the same two
     * fields to Fenravo/label/unsubscribe.
     */
    @FormUrlEncoded
    @POST("Fenravo/label/subscribe")
    Observable<ServerResponse> subscribeLabel(@Header("head_info") String headerString,
                                       @Field("accountId")int accountId,
                                       @Field("labelId") int labelId);

    /**
     * Lists Quiz entries by accountId under the Injoy/h5/quiz path family.
     */
    @GET("Injoy/h5/quiz/list")
    Observable<ServerResponse<List<Quiz>>> getH5QuizList(@Header("head_info") String headerInfo,
                                                  @Query("accountId") int accountId);

    /**
     * count is a primitive int, so it is sent on every request. The reply is a list of FakeLabel.
     */
    @GET("fakebook/template/list")
    Observable<ServerResponse<List<FakeLabel>>> getTemplateList(@Header("head_info")String headerInfo,
                                                         @Query("accountId")int accountId,
                                                         @Query("count")int count);

    /**
     * accountId 42 gives Fenravo/recommend/config/42, and the reply is a list of RecommendConfig.
     */
    @GET("Fenravo/recommend/config/{accountId}")
    Observable<ServerResponse<List<RecommendConfig>>> getRecommendConfig(@Header("head_info") String headerInfo,
                                                   @Path("accountId") int accountId);

    /**
     * Uses the same two form names as postFollow. The second Java parameter is spelled folloingId
     * but is still sent as followingId.
     */
    @FormUrlEncoded
    @POST("Fenravo/user/unfollow")
    Observable<ServerResponse> postUnfollow(@Header("head_info") String headerInfo,
                                     @Field("followersId")int followersId,
                                     @Field("followingId")int folloingId);

    /**
     * horoscopeId is an int and lang a string. Unlike the other calendar calls, this one returns a
     * list, of DailyFortune entries.
     */
    @Headers("Domain-Name: fenravo_calender")
    @GET("fine-tools/calendar/horoscope")
    Observable<ServerResponse<List<DailyFortune>>> getHoroscope(@Query("lang")String lang,
                                                         @Query("horoscopeId")int horoscopeId);

    /**
     * Unlike getCommentList, both ids are query values and no paging is sent.
     */
    @GET("Fenravo/comment/top/list")
    Observable<ServerResponse<List<Comment>>> getTopComments(@Header("head_info")String headerInfo,
                                                     @Query("accountId")int accountId,
                                                     @Query("fenravoId")int fenravoId);

    /**
     * The leading slash resolves the path from the host root; accountId 42 gives
     * /Fenravo/detail/daily/top/42.
     */
    @GET("/Fenravo/detail/daily/top/{accountId}")
    Observable<ServerResponse<List<Joke>>> getDailyTop(@Header("head_info") String headerInfo,
                                                     @Path("accountId") int accountId);

    /**
     * commentId 9 and accountId 42 give Fenravo/comment/like/9/42.
     */
    @GET("Fenravo/comment/like/{commentId}/{accountId}")
    Observable<ServerResponse> likeComment(@Header("head_info") String headerInfo,
                                    @Path("commentId") int commentId,
                                    @Path("accountId") int accountId);

    /**
     * Resolves from the host root and returns a PartnerInfo looked up by accountId.
     */
    @GET("/Fenravo/user/partner/info")
    Observable<ServerResponse<PartnerInfo>> getPartnerInfo(@Header("head_info") String headerInfo,
                                                    @Query("accountId") int accountId);


    /**
     * followersId comes first and followingId second, as in postUnfollow. Both are ints, so
     * swapped arguments still compile.
     */
    @FormUrlEncoded
    @POST("Fenravo/user/follow")
    Observable<ServerResponse> postFollow(@Header("head_info") String headerInfo,
                                   @Field("followersId") int followersId,
                                   @Field("followingId") int followingId);

    /**
     * Returns GifListResult entries by accountId under the relative Fenravo/config path, as
     * getConfigEvents does.
     */
    @GET("Fenravo/config/gif/urls")
    Observable<ServerResponse<List<GifListResult>>> getGifUrls(@Header("head_info") String headerInfo,
                                                             @Query("accountId") int accountId);

    /**
     * Takes the same accountId and id query pair as getMessageCount, and returns Message2 entries.
     */
    @GET("Fenravo/user/message/list")
    Observable<ServerResponse<List<Message2>>> getMessageList(@Header("head_info") String headerInfo,
                                                             @Query("accountId") int accountId,
                                                             @Query("id") int id);

    /**
     * Reads Fenravo/user/language/list. getDetailLanguageList returns the same Language type from
     * Fenravo/detail/language/list, so the two are told apart only by path.
     */
    @GET("Fenravo/user/language/list")
    Observable<ServerResponse<List<Language>>> getLanguageList(@Header("head_info") String headerInfo,
                                                       @Query("accountId") int accountId);

    /**
     * Sends pageCount but no page number, so each request carries only the account and a count.
     */
    @GET("Fenravo/detail/beauty/list")
    Observable<ServerResponse<List<Joke>>> getBeautyList(@Header("head_info") String headerInfo,
                                                  @Query("accountId") int accountId,
                                                  @Query("pageCount") int pageCount);

    /**
     * Same parameters and Language entry type as getLanguageList, but under Fenravo/detail rather
     * than Fenravo/user.
     */
    @GET("Fenravo/detail/language/list")
    Observable<ServerResponse<List<Language>>> getDetailLanguageList(@Header("head_info") String headerInfo,
                                                              @Query("accountId") int accountId);

    /**
     * Posts the same accountId and labelId fields that subscribeLabel posts.
     */
    @FormUrlEncoded
    @POST("Fenravo/label/unsubscribe")
    Observable<ServerResponse> unsubscribeLabel(@Header("head_info") String headerInfo,
                                         @Field("accountId") int accountId,
                                         @Field("labelId") int labelId);

    /**
     * Returns the Event list by accountId from the relative Fenravo/config path.
     */
    @GET("Fenravo/config/events")
    Observable<ServerResponse<List<Event>>> getConfigEvents(@Header("head_info") String headerInfo,
                                                     @Query("accountId") int accountId);

    /**
     * type is an int query value. The reply is a single FenravoContentResponse rather than a list.
     */
    @GET("Fenravo/review/list")
    Observable<ServerResponse<FenravoContentResponse>> getReviewList(@Header("head_info") String headerInfo,
                                                            @Query("accountId") int accountId,
                                                            @Query("type") int type);

    /**
     * Returns KeywordTemplate entries by accountId, with no comment or item id sent.
     */
    @GET("Fenravo/comment/template")
    Observable<ServerResponse<List<KeywordTemplate>>> getCommentTemplate(@Header("head_info") String headerInfo,
                                                                  @Query("accountId") int accountId);


    /**
     * fenravoId comes before accountId here, while postUncollect sends an array of ids and then
     * accountId.
     */
    @FormUrlEncoded
    @POST("Fenravo/user/collect")
    Observable<ServerResponse> postCollect(@Header("head_info") String headerInfo,
                                    @Field("fenravoId") int fenravoId,
                                    @Field("accountId") int accountId);


    /**
     * Sends only loginUserId and no paging values, so one request asks for the whole label list.
     */
    @GET("Fenravo/label/listall")
    Observable<ServerResponse<List<Label>>> getLabelListAll(@Header("head_info") String headerInfo,
                                                     @Query("loginUserId") int loginUserId);

    /**
     * fenravoId 1001 and accountId 42 give Fenravo/detail/1001/42.
     */
    @GET("Fenravo/detail/{fenravoId}/{accountId}")
    Observable<ServerResponse<Joke>> getDetailById(@Header("head_info") String headerInfo,
                                            @Path("fenravoId") int fenravoId,
                                            @Path("accountId") int accountId);

    /**
     * The Java parameter order (accountId, recommendId) is the reverse of the path template.
     * Retrofit fills segments by name, so getRecommendDetail(h, 42, 5) requests
     * Fenravo/recommend/getDetail/5/42.
     */
    @GET("Fenravo/recommend/getDetail/{recommendId}/{accountId}")
    Observable<ServerResponse<RecommendList>> getRecommendDetail(@Header("head_info") String headerInfo,
                                                          @Path("accountId") int accountId,
                                                          @Path("recommendId") int recommendId);

    /**
     * tabId 3 and accountId 42 give Fenravo/detail/fenravoIds/byTab/3/42.
     */
    @GET("Fenravo/detail/fenravoIds/byTab/{tabId}/{accountId}")
    Observable<ServerResponse<RecommendIds>> getTabFenravoIds(@Header("head_info") String headerInfo,
                                                     @Path("tabId") int tabId,
                                                     @Path("accountId") int accountId);

}
