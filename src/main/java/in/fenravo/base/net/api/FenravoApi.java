package in.fenravo.base.net.api;

import f.c_2;

import com.alsatec.fineadsdk.j.AdInfoVo;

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

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Every call except getTabs and reportEvent takes a token string as its first argument. Each
 * returns its parsed response wrapped in c_2.
 */
public interface FenravoApi {

    c_2<ServerResponse<List<TabInfo>>> getTabs(int type, String text);

    c_2<ServerResponse> reportEvent(EventRecord record);

    c_2<List<Visitor>> getVisitors(String token);

    c_2<ServerResponse> updateLocation(String token, double latitude, double longitude, String country, String province, String city, int type);

    c_2<List<Language>> getLanguages(String token, int type);

    c_2<Label> getLabel(String token, int id, int type);

    c_2<ServerResponse> updateItem(String token, int id, int type, int value);

    c_2<List<Label>> getLabels(String token, int type, int id, int page, int size);

    c_2<List<LivingDetail>> getLivingDetails(String token, int type, int id, int page, int size, int order);

    c_2<List<Joke>> getJokesByText(String token, int type, int id, int page, int size, String text);

    /**
     * FormUrlEncoded makes Retrofit send the request body as application/x-www-form-urlencoded.
     * The POST path has no leading slash, so Retrofit resolves it relative to the base URL's path
     * instead of replacing that path.
     */
    @FormUrlEncoded
    @POST("Fenravo/review/language")
    c_2<ReviewResult> reviewLanguage(String token, int id, int type, int value, String language);

    c_2<List<Joke>> getJokesWithText(String token, int type, int page, int size, String text, int order);

    c_2<ServerResponse> submitItem(String token, int id, int type, int value, String text, String extra);

    c_2<ServerResponse> submitText(String token, int id, int type, String text);

    c_2<List<Joke>> searchJokes(String token, int page, int size, String keyword, int type);

    c_2<List<Joke>> searchJokesByType(String token, int page, int size, String keyword, int type, int order);

    c_2<QuizResult> submitQuiz(String token, int quizId, int type, List<UserChoice> choices);

    c_2<List<Joke>> getJokesById(String token, int id, String text);

    c_2<ServerResponse> updateText(String token, int id, String text, int type);

    c_2<ServerResponse> submitReport(String token, int id, String reason, String content, String extra);

    c_2<ServerResponse> reportAd(String token, AdInfoVo adInfo);

    c_2<FenravoContentResponse> uploadItem(String token, FenravoItemVo item);

    c_2<UserInfo> updateProfile(String token, UserProfile profile);

    /**
     * Here id and type are boxed Integer, unlike the int parameters elsewhere, so a caller can
     * pass null for them.
     */
    c_2<ServerResponse> updateItemInfo(String token, Integer id, Integer type, String text);

    c_2<List<CommentReply>> getCommentReplies(String token, String commentId);

    c_2<LuckyNumberResult> getLuckyNumber(String token, String text, int type);

    c_2<ServerResponse> updateStatus(String token, String id, int type, int value);

    c_2<List<Label>> searchLabels(String token, String keyword, int type, int page, int size);

    c_2<ServerResponse> sendMessage(String token, String id, int type, int value, String text, String extra);

    c_2<CommentResult> saveComment(String token, String itemId, int type, String content, String extra);

    c_2<Integer> checkItem(String token, String text, ItemDescriptor descriptor);

    c_2<List<Comment>> getComments(String token, String itemId, String cursor);

    c_2<ServerResponse> submitFeedback(String token, String content, String contact, String extra);

    c_2<ServerResponse> updateLabelIds(String token, String text, List<Integer> ids);

    c_2<ServerResponse> deleteItems(String token, List<Integer> ids);

    /**
     * Takes a single prebuilt OkHttp multipart part. The caller fixes the part's form field name,
     * file name and media type when it builds the part.
     */
    c_2<UserIcon> uploadAvatar(String token, MultipartBody.Part file);

    /**
     * markItems and unmarkItems take ids as a primitive int array. deleteItems and updateLabelIds
     * take a List of Integer instead.
     */
    c_2<ServerResponse> markItems(String token, int[] ids, int type);

    c_2<AuditorStatus> getAuditorStatus(String token, int id);

    c_2<QuizDetail> getQuizDetail(String token, int quizId, int type);

    c_2<List<Joke>> getJokesByType(String token, int type, int page, int size);

    c_2<RecommendConfig> getRecommendConfig(String token, int type, int id, int page, int size);

    c_2<List<Joke>> getLabelJokes(String token, int type, int id, int page, int size, int order);

    c_2<ReviewResult> getReviewResult(String token, int type, int id, int page, int size, String text);

    c_2<List<Joke>> getFilteredJokes(String token, int type, int page, int size, String text, int order);

    c_2<StatusResult> getStatus(String token, int id, int type, String text);

    c_2<List<Joke>> getUserJokes(String token, int page, int size, String userId, int type);

    c_2<List<Joke>> getUserJokesByType(String token, int page, int size, String userId, int type, int order);

    c_2<UserInfo> updateUserProfile(String token, UserProfile profile);

    c_2<PartnerInfo> getPartnerInfo(String token, String text);

    c_2<RewardInfo> getRewardInfo(String token, String text, int type);

    c_2<ServerResponse> updateUserState(String token, String id, int type, int value);

    c_2<List<Comment>> getCommentList(String token, String itemId, int type, int page, int size);

    c_2<UserProfile> getUserProfile(String token, String account, String code);

    c_2<ServerResponse> unmarkItems(String token, int[] ids, int type);

    c_2<FontInfo> getFontInfo(String token, int id);

    c_2<PaymentAccount> getPaymentAccount(String token, int id, int type);

    c_2<RecommendIds> getRecommendIds(String token, int type, int page, int size);

    c_2<List<FontInfo>> getFontList(String token, int type, int id, int page, int size);

    c_2<List<Joke>> getJokesByLabel(String token, int type, int id, int page, int size, String text);

    c_2<Integer> getCount(String token, int id, int type, String text);

    c_2<ServerResponse> deleteItem(String token, String text);

    c_2<List<Joke>> getJokesOfUser(String token, String userId, int type, int page, int size);

    c_2<List<GifListResult>> getGifResults(String token, int type);

    c_2<List<Joke>> getHotJokes(String token, int page, int size);

    c_2<UserInfo2> getUserInfo2(String token, int id, int page, int size);

    c_2<List<UserInfo3>> getFollowers(String token, int type, int id, int page, int size);

    c_2<Integer> getCountByText(String token, String text);

    c_2<InviteInfo> getInviteInfo(String token, int id);

    c_2<List<UserReward>> getUserRewards(String token, int page, int size);

    c_2<List<FontInfo>> getFonts(String token, int type, int page, int size);

    c_2<List<UserInfo3>> getFollowings(String token, int type, int id, int page, int size);

    c_2<CommentResult> getCommentResult(String token, String commentId);

    c_2<Config> getConfig(String token, int type);

    c_2<ServerResponse> updateSetting(String token, int id, int type);

    c_2<List<FakeLabel>> getFakeLabels(String token, int type, int page, int size);

    c_2<List<Joke>> getRecommendJokes(String token, int type, int id, int page, int size);

    /**
     * The ids travel as one String rather than a list, so several ids must be combined into that
     * single string before the call.
     */
    c_2<List<BaseUser>> getBaseUsers(String token, String ids);

    c_2<UserInfo> getUserInfo(String token, int userId);

    c_2<VisitorDetail> getVisitorDetail(String token, int id, int type);

    c_2<List<Joke>> getVideoJokes(String token, int type, int page, int size);

    c_2<KeywordTemplate> getKeywordTemplate(String token, String keyword);

    c_2<List<Label>> getLabelsByType(String token, int type);

    c_2<RecommendList> getRecommendList(String token, int page, int size);

    c_2<List<Label>> getUserLabels(String token, int id, int page, int size);

    c_2<ServerResponse> followItem(String token, int id);

    c_2<FriendContentCount> getFriendContentCount(String token, int id, int type);

    c_2<List<Label>> getHotLabels(String token, int type, int page, int size);

    c_2<MessageCount> getMessageCount(String token, int type);

    c_2<ServerResponse> blockItem(String token, int id, int type);

    c_2<List<CommentReply>> getReplies(String token, int id, int page, int size);

    c_2<List<QuizQuestion>> getQuizQuestions(String token, int quizId);

    c_2<List<UserInfo2>> getUserInfo2List(String token, int page, int size);

    c_2<List<RecommendData>> getRecommendData(String token, int type);

    c_2<ServerResponse> likeItem(String token, int id, int type);

    c_2<List<Quiz>> getQuizzes(String token, int type);

    c_2<List<FontInfo>> getFontPage(String token, int page, int size);

    c_2<List<Joke>> getDailyJokes(String token, int type);

    c_2<ServerResponse> shareItem(String token, int id, int type);

    c_2<DailyFortune> getDailyFortune(String token, int type);

    c_2<ServerResponse> deleteJoke(String token, int id, int type);

    c_2<List<RewardInfo2>> getRewardHistory(String token, int type);

    c_2<List<ActionRecord>> getActionRecords(String token, int page, int size);

    c_2<List<Message2>> getMessages(String token, int type);

    c_2<List<Joke>> getNewJokes(String token, int page, int size);

    c_2<List<Message2>> getSystemMessages(String token, int type);

    c_2<ServerResponse> reportJoke(String token, int id, int type);

    c_2<List<Event>> getEvents(String token, int type);

    c_2<ImageEditConfig> getImageEditConfig(String token, int id, int type);

    c_2<Account> getAccount(String token, int id);

    c_2<ServerResponse> viewJoke(String token, int id, int type);

    c_2<List<ExchangeItem>> getExchangeItems(String token, int type);

    c_2<Joke> getJoke(String token, int id, int type);

    c_2<ImageTemplate> getImageTemplate(String token, int id, int type);

    c_2<ItemStats> getItemStats(String token, int id, int type);
}
