/*
 * Declares the client's remote calls as one interface whose methods each return an RxJava 1
 * Observable of the parsed reply, either wrapped in the generic ServerResponse envelope or as a
 * bare entity, list or Integer. Only reviewLanguage carries Retrofit annotations, giving its HTTP
 * method, path, header and form fields. Most list calls page with a page and size pair, and
 * several add an int order or a type switch. Related calls share parameters: the quiz calls share
 * a quizId, the comment calls an itemId or commentId, and markItems and unmarkItems the same int
 * array of ids with a type.
 */
package in.fenravo.base.net.api;

import rx.Observable;

import com.alsatec.fineadsdk.model.AdInfoVo;

import in.fenravo.bean.AuditorStatus;
import in.fenravo.bean.DailyFortune;
import in.fenravo.bean.ExchangeItem;
import in.fenravo.bean.GifListResult;
import in.fenravo.bean.FenravoItemVo;
import in.fenravo.bean.ItemDescriptor;
import in.fenravo.bean.KeywordTemplate;
import in.fenravo.bean.LuckyNumberResult;
import in.fenravo.bean.PartnerInfo;
import in.fenravo.bean.Quiz;
import in.fenravo.bean.QuizDetail;
import in.fenravo.bean.QuizQuestion;
import in.fenravo.bean.QuizResult;
import in.fenravo.bean.RewardInfo;
import in.fenravo.bean.RewardInfo2;
import in.fenravo.bean.UserChoice;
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
import in.fenravo.data.network.entity.ItemStats;
import in.fenravo.data.network.entity.Joke;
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

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Every call except getTabs and reportEvent takes a token string as its first argument. Each
 * returns its parsed response wrapped in Observable.
 */
public interface FenravoApi {

    /**
     * Returns its list inside ServerResponse, unlike most list calls here that return bare lists;
     * FileUtils.getDefaultTabs builds the same TabInfo type locally with ids -1, 0, 2 and 1.
     */
    Observable<ServerResponse<List<TabInfo>>> getTabs(int type, String text);

    /**
     * Takes one EventRecord as its only argument, with no token, and answers with the raw
     * ServerResponse type, so no payload type is declared.
     */
    Observable<ServerResponse> reportEvent(EventRecord record);

    Observable<List<Visitor>> getVisitors(String token);

    /**
     * Sends the coordinates as two doubles together with country, province and city strings and a
     * type code in a single call.
     */
    Observable<ServerResponse> updateLocation(String token, double latitude, double longitude, String country, String province, String city, int type);

    Observable<List<Language>> getLanguages(String token, int type);

    Observable<Label> getLabel(String token, int id, int type);

    Observable<ServerResponse> updateItem(String token, int id, int type, int value);

    Observable<List<Label>> getLabels(String token, int type, int id, int page, int size);

    /**
     * Adds an int order to the type, id, page and size set that getLabels uses.
     */
    Observable<List<LivingDetail>> getLivingDetails(String token, int type, int id, int page, int size, int order);

    Observable<List<Joke>> getJokesByText(String token, int type, int id, int page, int size, String text);

    @FormUrlEncoded
    @POST("Fenravo/review/language")
    Observable<ServerResponse<ReviewResult>> reviewLanguage(@Header("head_info") String token,
                                                            @Field("accountId") int accountId,
                                                            @Field("fenravoId") int fenravoId,
                                                            @Field("languageAction") int languageAction,
                                                            @Field("language") String language);

    /**
     * Unlike getJokesByText, has no id and ends with an int order after the text, so the two
     * cannot share a call site.
     */
    Observable<List<Joke>> getJokesWithText(String token, int type, int page, int size, String text, int order);

    Observable<ServerResponse> submitItem(String token, int id, int type, int value, String text, String extra);

    Observable<ServerResponse> submitText(String token, int id, int type, String text);

    Observable<List<Joke>> searchJokes(String token, int page, int size, String keyword, int type);

    Observable<List<Joke>> searchJokesByType(String token, int page, int size, String keyword, int type, int order);

    /**
     * Sends the answers as a List of UserChoice for the quiz named by quizId, the same id
     * getQuizDetail and getQuizQuestions take, and returns a QuizResult.
     */
    Observable<QuizResult> submitQuiz(String token, int quizId, int type, List<UserChoice> choices);

    Observable<List<Joke>> getJokesById(String token, int id, String text);

    Observable<ServerResponse> updateText(String token, int id, String text, int type);

    Observable<ServerResponse> submitReport(String token, int id, String reason, String content, String extra);

    /**
     * Takes the ad SDK's AdInfoVo model as its whole payload.
     */
    Observable<ServerResponse> reportAd(String token, AdInfoVo adInfo);

    Observable<FenravoContentResponse> uploadItem(String token, FenravoItemVo item);

    Observable<UserInfo> updateProfile(String token, UserProfile profile);

    /**
     * Uses boxed Integer for id and type, so a caller may pass null where the neighbouring
     * int-typed calls cannot.
     */
    Observable<ServerResponse> updateItemInfo(String token, Integer id, Integer type, String text);

    /**
     * Identifies the comment by a String id and takes no paging, while getReplies pages replies by
     * an int id.
     */
    Observable<List<CommentReply>> getCommentReplies(String token, String commentId);

    Observable<LuckyNumberResult> getLuckyNumber(String token, String text, int type);

    Observable<ServerResponse> updateStatus(String token, String id, int type, int value);

    Observable<List<Label>> searchLabels(String token, String keyword, int type, int page, int size);

    Observable<ServerResponse> sendMessage(String token, String id, int type, int value, String text, String extra);

    /**
     * Returns a CommentResult, the same type getCommentResult fetches by commentId, whereas most
     * other write calls return only the ServerResponse envelope.
     */
    Observable<CommentResult> saveComment(String token, String itemId, int type, String content, String extra);

    /**
     * Answers with a bare Integer rather than an entity; getCount and getCountByText return the
     * same shape.
     */
    Observable<Integer> checkItem(String token, String text, ItemDescriptor descriptor);

    /**
     * Pages by a String cursor instead of the page and size pair that getCommentList uses.
     */
    Observable<List<Comment>> getComments(String token, String itemId, String cursor);

    Observable<ServerResponse> submitFeedback(String token, String content, String contact, String extra);

    /**
     * Takes ids as a List of Integer, like deleteItems, while markItems and unmarkItems take an
     * int array.
     */
    Observable<ServerResponse> updateLabelIds(String token, String text, List<Integer> ids);

    Observable<ServerResponse> deleteItems(String token, List<Integer> ids);

    /**
     * The caller builds the okhttp3 MultipartBody.Part holding the file data; the reply is a
     * UserIcon.
     */
    Observable<UserIcon> uploadAvatar(String token, MultipartBody.Part file);

    /**
     * Pairs with unmarkItems: both take the same int array of ids and a type, so the two can be
     * called with identical arguments.
     */
    Observable<ServerResponse> markItems(String token, int[] ids, int type);

    Observable<AuditorStatus> getAuditorStatus(String token, int id);

    Observable<QuizDetail> getQuizDetail(String token, int quizId, int type);

    Observable<List<Joke>> getJokesByType(String token, int type, int page, int size);

    Observable<RecommendConfig> getRecommendConfig(String token, int type, int id, int page, int size);

    Observable<List<Joke>> getLabelJokes(String token, int type, int id, int page, int size, int order);

    /**
     * Returns ReviewResult bare, while reviewLanguage wraps the same type in ServerResponse.
     */
    Observable<ReviewResult> getReviewResult(String token, int type, int id, int page, int size, String text);

    Observable<List<Joke>> getFilteredJokes(String token, int type, int page, int size, String text, int order);

    Observable<StatusResult> getStatus(String token, int id, int type, String text);

    Observable<List<Joke>> getUserJokes(String token, int page, int size, String userId, int type);

    Observable<List<Joke>> getUserJokesByType(String token, int page, int size, String userId, int type, int order);

    /**
     * Has the same signature as updateProfile: a UserProfile in, a UserInfo out.
     */
    Observable<UserInfo> updateUserProfile(String token, UserProfile profile);

    Observable<PartnerInfo> getPartnerInfo(String token, String text);

    Observable<RewardInfo> getRewardInfo(String token, String text, int type);

    Observable<ServerResponse> updateUserState(String token, String id, int type, int value);

    Observable<List<Comment>> getCommentList(String token, String itemId, int type, int page, int size);

    /**
     * Looks a profile up from an account string and a code string rather than the int userId that
     * getUserInfo takes.
     */
    Observable<UserProfile> getUserProfile(String token, String account, String code);

    Observable<ServerResponse> unmarkItems(String token, int[] ids, int type);

    Observable<FontInfo> getFontInfo(String token, int id);

    Observable<PaymentAccount> getPaymentAccount(String token, int id, int type);

    Observable<RecommendIds> getRecommendIds(String token, int type, int page, int size);

    Observable<List<FontInfo>> getFontList(String token, int type, int id, int page, int size);

    Observable<List<Joke>> getJokesByLabel(String token, int type, int id, int page, int size, String text);

    Observable<Integer> getCount(String token, int id, int type, String text);

    Observable<ServerResponse> deleteItem(String token, String text);

    /**
     * Takes userId first and page and size last, the reverse of getUserJokes, which leads with
     * page and size.
     */
    Observable<List<Joke>> getJokesOfUser(String token, String userId, int type, int page, int size);

    Observable<List<GifListResult>> getGifResults(String token, int type);

    Observable<List<Joke>> getHotJokes(String token, int page, int size);

    Observable<UserInfo2> getUserInfo2(String token, int id, int page, int size);

    Observable<List<UserInfo3>> getFollowers(String token, int type, int id, int page, int size);

    Observable<Integer> getCountByText(String token, String text);

    Observable<InviteInfo> getInviteInfo(String token, int id);

    Observable<List<UserReward>> getUserRewards(String token, int page, int size);

    Observable<List<FontInfo>> getFonts(String token, int type, int page, int size);

    Observable<List<UserInfo3>> getFollowings(String token, int type, int id, int page, int size);

    Observable<CommentResult> getCommentResult(String token, String commentId);

    Observable<Config> getConfig(String token, int type);

    Observable<ServerResponse> updateSetting(String token, int id, int type);

    Observable<List<FakeLabel>> getFakeLabels(String token, int type, int page, int size);

    Observable<List<Joke>> getRecommendJokes(String token, int type, int id, int page, int size);

    /**
     * Takes several users' ids packed into one String, not a list, and returns a list of BaseUser.
     */
    Observable<List<BaseUser>> getBaseUsers(String token, String ids);

    Observable<UserInfo> getUserInfo(String token, int userId);

    Observable<VisitorDetail> getVisitorDetail(String token, int id, int type);

    Observable<List<Joke>> getVideoJokes(String token, int type, int page, int size);

    Observable<KeywordTemplate> getKeywordTemplate(String token, String keyword);

    Observable<List<Label>> getLabelsByType(String token, int type);

    Observable<RecommendList> getRecommendList(String token, int page, int size);

    Observable<List<Label>> getUserLabels(String token, int id, int page, int size);

    /**
     * Takes only an id with no type, unlike likeItem, shareItem and blockItem.
     */
    Observable<ServerResponse> followItem(String token, int id);

    Observable<FriendContentCount> getFriendContentCount(String token, int id, int type);

    Observable<List<Label>> getHotLabels(String token, int type, int page, int size);

    Observable<MessageCount> getMessageCount(String token, int type);

    Observable<ServerResponse> blockItem(String token, int id, int type);

    Observable<List<CommentReply>> getReplies(String token, int id, int page, int size);

    /**
     * Takes only the quizId, with no type, unlike getQuizDetail.
     */
    Observable<List<QuizQuestion>> getQuizQuestions(String token, int quizId);

    Observable<List<UserInfo2>> getUserInfo2List(String token, int page, int size);

    Observable<List<RecommendData>> getRecommendData(String token, int type);

    Observable<ServerResponse> likeItem(String token, int id, int type);

    Observable<List<Quiz>> getQuizzes(String token, int type);

    Observable<List<FontInfo>> getFontPage(String token, int page, int size);

    Observable<List<Joke>> getDailyJokes(String token, int type);

    Observable<ServerResponse> shareItem(String token, int id, int type);

    Observable<DailyFortune> getDailyFortune(String token, int type);

    Observable<ServerResponse> deleteJoke(String token, int id, int type);

    Observable<List<RewardInfo2>> getRewardHistory(String token, int type);

    Observable<List<ActionRecord>> getActionRecords(String token, int page, int size);

    Observable<List<Message2>> getMessages(String token, int type);

    Observable<List<Joke>> getNewJokes(String token, int page, int size);

    Observable<List<Message2>> getSystemMessages(String token, int type);

    Observable<ServerResponse> reportJoke(String token, int id, int type);

    Observable<List<Event>> getEvents(String token, int type);

    Observable<ImageEditConfig> getImageEditConfig(String token, int id, int type);

    Observable<Account> getAccount(String token, int id);

    Observable<ServerResponse> viewJoke(String token, int id, int type);

    Observable<List<ExchangeItem>> getExchangeItems(String token, int type);

    Observable<Joke> getJoke(String token, int id, int type);

    Observable<ImageTemplate> getImageTemplate(String token, int id, int type);

    Observable<ItemStats> getItemStats(String token, int id, int type);
}
