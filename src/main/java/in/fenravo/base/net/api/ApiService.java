/*
 * Declares the backend calls, each as an Rx Observable of its result: feeds and item details,
 * labels, comments, follows, rewards, quizzes, config, profiles and reports. Most parameters are
 * plain ints and Strings in orders that differ from call to call, so arguments of the same type
 * can be swapped without a compile error. Callers must follow each signature exactly. Many
 * acknowledgement calls answer a bare ServerResponse with no typed payload.
 */
package in.fenravo.base.net.api;

import com.alsatec.fineadsdk.model.AdInfoVo;

import rx.Observable;

import in.fenravo.bean.AuditorStatus;
import in.fenravo.bean.DailyFortune;
import in.fenravo.bean.FenravoItemVo;
import in.fenravo.bean.ItemDescriptor;
import in.fenravo.bean.KeywordTemplate;
import in.fenravo.bean.LuckyNumberResult;
import in.fenravo.bean.GifListResult;
import in.fenravo.bean.PartnerInfo;
import in.fenravo.bean.Patron;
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
import in.fenravo.data.network.entity.EventRecord;
import in.fenravo.data.network.entity.Event;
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

/**
 * Calls of the backend with the ServerResponse already unwrapped, as ApiServiceImpl answers them.
 * A parameter named token is sent as the head_info header (device_info in registerUserInfo), and
 * ut as the ut header, which carries the user token.
 */
public interface ApiService {

    /**
     * The only call whose result keeps the ServerResponse wrapper around a typed payload, so
     * callers unwrap the tab list themselves.
     */
    Observable<ServerResponse<List<TabInfo>>> getTabList(int accountId, String token);

    /**
     * accountId comes right after token here, while getDetailListByLabel puts labelId before
     * accountId; since all are ints, a wrong order still compiles.
     */
    Observable<List<Joke>> getDetailListByAccount(String token, int accountId, int status, int page, int pageCount, int loginUserId);

    /**
     * Takes fenravoId before accountId; loadCommentList has no fenravoId and takes accountId
     * first.
     */
    Observable<List<Comment>> getCommentList(String token, int fenravoId, int accountId, int page, int pageSize);

    /**
     * Sends both token and ut but no account id, as do getLossReward and getLossRewardReceive.
     */
    Observable<PaymentAccount> getPaymentInfo(String token, String ut);

    Observable<List<Joke>> getDetailListByLabel(String token, int labelId, int accountId, int page, int pageCount);

    Observable<List<Label>> loadLabels(String token, int accountId, int pageNo, int pageSize);

    Observable<List<Label>> getLabelListAll(String token, int loginUserId, int type, int id);

    /**
     * Has the same signature as unsubscribeLabel, accountId then labelId; the bare ServerResponse
     * carries no typed payload.
     */
    Observable<ServerResponse> subscribeLabel(String token, int accountId, int labelId);

    /**
     * postFollow and getIsFollow take the same int pair in the same order, followersId then
     * followingId; swapping them still compiles.
     */
    Observable<ServerResponse> postUnfollow(String token, int followersId, int followingId);

    Observable<ServerResponse> unsubscribeLabel(String token, int accountId, int labelId);

    Observable<Account> loadAccount(String token, int accountId);

    Observable<Joke> getDetailById(String token, int fenravoId, int accountId);

    Observable<RecommendList> getRecommendDetail(String token, int accountId, int recommendId);

    Observable<RecommendIds> getTabFenravoIds(String token, int tabId, int accountId);

    /**
     * Pages by currentFenravoId, pageCount and a String action instead of a page number;
     * getShowList takes the same three with labelId in place of tabId.
     */
    Observable<List<Joke>> getDetailList(String token, int tabId, int accountId, int currentFenravoId, int pageCount, String action);

    /**
     * getFollowersList is the mirror call, with followingId in the slot where followersId is here.
     */
    Observable<List<UserProfile>> getFollowingList(String token, int followersId, int loginUserId, int pageNo, int pageSize);

    Observable<List<Joke>> getLikeList(String token, int accountId, int pageNo, int pageSize);

    /**
     * The String query comes before accountId and paging; searchLabels and loadSearchResults use
     * the same order.
     */
    Observable<List<UserInfo2>> searchUsers(String token, String nickNameQuery, int accountId, int pageNo, int pageSize);

    /**
     * Answers a CommentResult, while postCommentReply answers a bare ServerResponse and takes
     * commentId where this call takes fenravoId.
     */
    Observable<CommentResult> postComment(String token, int accountId, int fenravoId, String content);

    /**
     * Sends the same fields as postUserAction (accountId, fenravoId, actionType), but answers an
     * ActionRecord instead of a bare ServerResponse.
     */
    Observable<ActionRecord> postUserActionResult(String token, int accountId, int fenravoId, int actionType);

    Observable<List<UserProfile>> getFollowersList(String token, int followingId, int loginUserId, int pageNo, int pageSize);

    Observable<List<CommentReply>> getCommentRepliesList(String token, int commentId, int page, int pageSize);

    Observable<MessageCount> getMessageCount(String token, int accountId, int id);

    /**
     * likeComment and likeCommentReply both put the comment or reply id before accountId.
     */
    Observable<ServerResponse> likeComment(String token, int commentId, int accountId);

    Observable<FakeLabel> getTemplateLabel(String token, int accountId, int labelId, int isCustom);

    /**
     * loadUserInfo, updateUserInfo and registerUserInfo all answer a UserInfo; the latter two send
     * a BaseUser body instead of an account id.
     */
    Observable<UserInfo> loadUserInfo(String token, int accountId);

    Observable<ServerResponse> postAppOpen(String token, int accountId);

    Observable<List<FakeLabel>> getTemplateList(String token, int accountId, int count);

    Observable<List<Comment>> getTopComments(String token, int accountId, int fenravoId);

    Observable<List<Joke>> getDailyTop(String token, int accountId);

    Observable<ServerResponse> postFollow(String token, int followersId, int followingId);

    Observable<List<Message2>> getMessageList(String token, int accountId, int id);

    Observable<List<Joke>> getBeautyList(String token, int accountId, int pageCount);

    Observable<FenravoContentResponse> getReviewList(String token, int accountId, int type);

    Observable<ServerResponse> postUserAction(String token, int accountId, int fenravoId, int actionType);

    Observable<UserInfo> updateUserInfo(String token, BaseUser baseUser);

    /**
     * Answers a StatusResult, not a boolean.
     */
    Observable<StatusResult> getIsFollow(String token, int followersId, int followingId);

    Observable<List<Comment>> loadCommentList(String token, int accountId, int page, int pageSize);

    Observable<ServerResponse> likeCommentReply(String token, int replyId, int accountId);

    Observable<ImageTemplate> loadImageTemplate(String token, int accountId, int id);

    Observable<Config> loadConfig(String token, int accountId);

    Observable<List<RecommendConfig>> loadRecommendConfigs(String token, int accountId);

    Observable<PartnerInfo> loadPartnerInfo(String token, int accountId);

    Observable<List<Language>> getDetailLanguageList(String token, int accountId);

    Observable<List<KeywordTemplate>> loadKeywordTemplates(String token, int accountId);

    /**
     * Answers a PaymentAccount, the same type getPaymentInfo gives, and is one of the calls that
     * sends both headers plus accountId.
     */
    Observable<PaymentAccount> postAccountInfoEdit(String token, String ut, int accountId, String whatsappAccount, String payAccount);

    Observable<List<Joke>> getRecVideoHot(String token, int accountId, int size);

    /**
     * typeList is one String, not a list; getDetailsByIds, getLabelStatusList, getHotLabelDetails
     * and getLabelNewList likewise pass their ids as one String, while postDeleteDetails and
     * postUncollect take an int[].
     */
    Observable<List<ImageEditConfig>> getImageEditTemplates(String token, String typeList);

    Observable<LivingDetail> getLiveChannelDetail(String token, int channelId, int accountId);

    Observable<List<Label>> getSubLabelList(String token, int loginUserId);

    Observable<List<QuizQuestion>> getBrainEarn(String token, int groupId);

    /**
     * getHoroscope, loadLuckyNumber and getCalendarPatron take a lang String first and have no
     * token parameter.
     */
    Observable<List<DailyFortune>> getHoroscope(String lang, int horoscopeId);

    Observable<List<GifListResult>> getGifUrls(String token, int accountId);

    Observable<List<Language>> loadLanguages(String token, int accountId);

    Observable<List<Event>> loadEvents(String token, int accountId);

    Observable<ServerResponse> postCollect(String token, int fenravoId, int accountId);

    /**
     * postReviewPost and submitReviewLanguage both answer a ReviewResult and end with a String
     * language; this call also sends an int reportReason.
     */
    Observable<ReviewResult> postReviewPost(String token, int accountId, int fenravoId, int reviewAction, int reportReason, String language);

    Observable<List<Joke>> loadSearchResults(String token, String summary, int accountId, int pageNo, int pageSize);

    Observable<List<UserInfo3>> getPostRank(String token, int type, int loginUserId);

    Observable<List<RecommendData>> getRecommendMoreList(String token, int accountId, int startIndex, int size);

    Observable<UserInfo> registerUserInfo(String token, BaseUser baseUser);

    /**
     * Answers a bare Integer, as do postQuizAnswer and postBrainEarnerReward; getLossRewardReceive
     * sends the same headers but answers a ServerResponse.
     */
    Observable<Integer> getLossReward(String token, String ut);

    Observable<LuckyNumberResult> loadLuckyNumber(String lang, String birthday);

    Observable<Comment> loadComment(String token, int commentId);

    Observable<FriendContentCount> loadFriendContentCount(String token, int accountId);

    Observable<InviteInfo> loadInviteInfo(String token, int accountId);

    Observable<List<Quiz>> loadQuizzes(String token, int accountId);

    Observable<List<Joke>> getCollectList(String token, int accountId, int pageNo, int pageSize);

    /**
     * The ids go as an int[] here and in postUncollect, while deleteComments takes a List of
     * Integer.
     */
    Observable<ServerResponse> postDeleteDetails(String token, int[] fenravoIds, int accountId);

    Observable<ServerResponse> getLossRewardReceive(String token, String ut);

    Observable<JokeWithPoint> saveItem(String token, FenravoItemVo itemVo);

    /**
     * Answers a UserReward, while postReward and postLiveReward answer a bare ServerResponse and
     * identify the user by ut rather than accountId.
     */
    Observable<UserReward> postRewardAction(String token, int accountId, int actionType, int value, int referenceId);

    /**
     * isCorrect is passed as an int, not a boolean, and activeId is a String.
     */
    Observable<Integer> postQuizAnswer(String token, int questionId, int isCorrect, String activeId);

    Observable<UserIcon> uploadUserIcon(String token, MultipartBody.Part photoFile);

    /**
     * Has the same signature as getRecImageByCurrent; labels is one String and sourcePage an int.
     */
    Observable<List<Joke>> getRecVideoByCurrent(String token, int accountId, int fenravoId, int size, String labels, int sourcePage);

    Observable<List<Label>> getLabelList(String token, int accountId, int pageNo, int pageSize, int weight);

    Observable<AuditorStatus> getReviewAuditorStatus(String token, int accountId);

    Observable<Label> loadLabelDetail(String token, int accountId, int labelId);

    /**
     * getLabelStatusList puts pageSize before labelId, unlike getLabelNewList and
     * getHotLabelDetails, which end with pageSize and pageNo.
     */
    Observable<List<Joke>> getLabelStatusList(String token, int pageSize, int labelId, String fenravoIds, int accountId);

    Observable<ServerResponse> postComplain(String token, int accountId, int fenravoId, int reason, String reasonDescribe, String contactInfo);

    Observable<ServerResponse> postMessageCollect(String token, int accountId, String messageType, int eventType);

    Observable<List<Joke>> getLabelNewList(String token, int labelId, int accountId, String fenravoIds, int pageSize, int pageNo);

    Observable<List<Label>> searchLabels(String token, String labelNameQuery, int accountId, int pageNo, int pageSize);

    /**
     * getInviteProvider and postInvite both send token, ut and uuid; postInvite adds a String
     * param before uuid.
     */
    Observable<BaseUser> getInviteProvider(String token, String ut, String uuid);

    Observable<ServerResponse> postUncollect(String token, int[] fenravoIds, int accountId);

    Observable<List<Joke>> getShowList(String token, int labelId, int currentFenravoId, int accountId, int pageCount, String action);

    Observable<ServerResponse> deleteComments(String token, List<Integer> commentIds);

    Observable<RewardInfo> getUserProperty(String token, String ut, int accountId);

    Observable<ServerResponse> postCommentReply(String token, int accountId, int commentId, String content);

    Observable<List<FontInfo>> getFontList(String token, int accountId);

    Observable<ServerResponse> postLiveReward(String token, String ut, int channelId, int giftId);

    Observable<QuizDetail> getH5QuizDetail(String token, int accountId, int quizId);

    /**
     * accountId and authorId are Integer rather than int, so null can be passed here, where other
     * calls need a value; labelIds is one String.
     */
    Observable<ServerResponse> postAttitude(String token, Integer accountId, Integer authorId, String labelIds);

    /**
     * The registration id, device model and manufacturer are Strings; accountId and type are ints
     * between them.
     */
    Observable<ServerResponse> postFcmInfo(String token, String registrationId, int accountId, int type, String deviceModel, String deviceManufacturer);

    Observable<Patron> getCalendarPatron(String lang, String name);

    Observable<List<Joke>> getHotLabelDetails(String token, int labelId, int accountId, String fenravoIds, int pageSize, int pageNo);

    /**
     * Coordinates are doubles, and accountId comes last, after the place-name Strings.
     */
    Observable<ServerResponse> submitLocation(String token, double latitude, double longitude, String countryName, String provinceName, String cityName, int accountId);

    Observable<List<Joke>> getDetailsByIds(String token, int accountId, String fenravoIds);

    Observable<List<UserInfo2>> getUserInfoList(String token, String ut, String thirdAccountIdList);

    Observable<List<Joke>> getDetailByAuthorCity(String token, int fenravoId, int accountId, String cityName, int size);

    Observable<ServerResponse> postReward(String token, String ut, int fenravoId, int coins);

    Observable<RewardInfo2> getRewardList(String token, String ut, int fenravoId);

    Observable<ServerResponse> postInvite(String token, String ut, String param, String uuid);

    /**
     * loadVisitors takes only ut, and collectUserEvents, below, takes neither token nor ut.
     */
    Observable<List<Visitor>> loadVisitors(String ut);

    Observable<ServerResponse> collectUserEvents(EventRecord eventRecord);

    Observable<List<RecommendData>> getLabelRecommendList(String token, String ut);

    /**
     * Sends label ids as a List of Integer, while postAttitude sends its labelIds as one String.
     */
    Observable<ServerResponse> subscribeLabelsRecommend(String token, String ut, List<Integer> labelIdList);

    Observable<List<VisitorDetail>> getLiveVisitors(String token, int accountId, int channelId, int currentId, int pageNo, int pageSize);

    Observable<ServerResponse> postAppActive(String token, int accountId, String uuid, String activeId, String taskId);

    /**
     * The choices go as a List of UserChoice, and the answer is a QuizResult, not a bare
     * ServerResponse.
     */
    Observable<QuizResult> postQuizUserChoice(String token, int accountId, int quizId, List<UserChoice> choices);

    Observable<List<Joke>> getRecImageByCurrent(String token, int accountId, int fenravoId, int size, String labels, int sourcePage);

    Observable<ReviewResult> submitReviewLanguage(String token, int accountId, int fenravoId, int languageAction, String language);

    Observable<Integer> postBrainEarnerReward(String token, String ut, ItemDescriptor descriptor);

    /**
     * The only parameter type from the ad SDK model package; the answer is a bare ServerResponse.
     */
    Observable<ServerResponse> submitAdInfo(String token, AdInfoVo adInfo);
}
