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
 * The first argument is the user token where the call sends one.
 */
public interface ApiService {

    Observable<ServerResponse<List<TabInfo>>> loadItemsPage(int feedType, String time);

    Observable<List<Joke>> loadPatronsPage(String tabInfo, int feedType, int page, int size, int locationId, int tag);

    Observable<List<Comment>> loadFriends(String token, int fidId, int offset, int limit, int flag);

    Observable<PaymentAccount> loadPlayerSession(String token, String paymentAccount);

    Observable<List<Joke>> loadPatronListByDate(String token, int offset, int limit, int top, int flag);

    Observable<List<Label>> loadLabels(String token, int offset, int limit, int eid);

    Observable<List<Label>> loadLabelsByIds(String token, int status, int type, int id);

    Observable<ServerResponse> loadAccountRaw(String token, int status, int id);

    Observable<ServerResponse> loadEventsRaw(String token, int type, int id);

    Observable<ServerResponse> loadSessionsRaw(String token, int status, int id);

    Observable<Account> loadAccount(String token, int accountId);

    Observable<Joke> loadPatronInfo(String token, int accountId, int detailId);

    Observable<RecommendList> loadUserProfile(String token, int accountId, int locationId);

    Observable<RecommendIds> loadUserSettings(String token, int accountId, int locationId);

    Observable<List<Joke>> loadPatronsByFilter(String token, int feedType, int page, int size, int locationId, String accountId);

    Observable<List<UserProfile>> loadLiveList(String token, int feedType, int fid, int offset, int limit);

    Observable<List<Joke>> loadPatronsByTag(String token, int offset, int limit, int flag);

    Observable<List<UserInfo2>> loadStoreUsers(String token, String nickName, int type, int offset, int limit);

    Observable<CommentResult> loadUserDetail(String token, int id, int postId, String details);

    Observable<ActionRecord> loadMedia(String token, int targetId, int targetType, int actionType);

    Observable<List<UserProfile>> loadPagedList(String token, int tabId, int tabType, int commentId, int subCommentId);

    Observable<List<CommentReply>> loadTagGroups(String token, int offset, int limit, int tagId);

    Observable<MessageCount> loadCategory(String token, int commentId, int type);

    Observable<ServerResponse> loadRoomRaw(String token, int eid, int type);

    Observable<FakeLabel> loadSubscriptions(String token, int type, int offset, int limit);

    Observable<UserInfo> loadUserInfo(String token, int id);

    Observable<ServerResponse> loadStatusRaw(String token, int type);

    Observable<List<FakeLabel>> loadRecommendations(String token, int offset, int limit);

    Observable<List<Comment>> loadHistory(String token, int offset, int limit);

    Observable<List<Joke>> loadJokeList(String token, int type);

    Observable<ServerResponse> loadSettingsRaw(String token, int id, int statusId);

    Observable<List<Message2>> loadNotices(String token, int id, int type);

    Observable<List<Joke>> loadFollowers(String token, int type, int start);

    Observable<FenravoContentResponse> loadVisits(String token, int offset, int limit);

    Observable<ServerResponse> loadSortedStatus(String token, int start, int offset, int limit);

    Observable<UserInfo> updateUserInfo(String token, BaseUser baseUser);

    Observable<StatusResult> loadStatusResult(String token, int start, int offset);

    Observable<List<Comment>> loadCommentList(String token, int id, int type, int offset);

    Observable<ServerResponse> loadFollowRaw(String token, int group, int categories);

    Observable<ImageTemplate> loadImageTemplate(String token, int feedType, int tabId);

    Observable<Config> loadConfig(String token, int offset);

    Observable<List<RecommendConfig>> loadRecommendConfigs(String token, int offset);

    Observable<PartnerInfo> loadPartnerInfo(String token, int flag);

    Observable<List<Language>> loadBadges(String token, int pic);

    Observable<List<KeywordTemplate>> loadKeywordTemplates(String token, int id);

    Observable<PaymentAccount> submitReport(String token, String context, int contextType, String context2, String accountNr);

    Observable<List<Joke>> loadWallet(String token, int offset, int limit);

    Observable<List<ImageEditConfig>> loadVisitorList(String token, String deviceName);

    Observable<LivingDetail> loadPlayerStatus(String token, int flag, int channelId);

    Observable<List<Label>> loadFavorites(String token, int accountCode);

    Observable<List<QuizQuestion>> loadRooms(String token, int userId);

    Observable<List<DailyFortune>> loadSchedules(String token, int userId);

    Observable<List<GifListResult>> loadGifts(String token, int statusId);

    Observable<List<Language>> loadLanguages(String token, int code);

    Observable<List<Event>> loadEvents(String token, int tabInfoCode);

    Observable<ServerResponse> loadGroupsRaw(String token, int id, int flag);

    Observable<ReviewResult> loadReviewResult(String token, int tabInfoCode, int tag, int type, int statusId, String code);

    Observable<List<Joke>> loadSearchResults(String token, String searchValue, int type, int page, int size);

    Observable<List<UserInfo3>> loadPagedItems(String token, int locationId, int postId);

    Observable<List<RecommendData>> loadProducts(String token, int category, int offset, int flag);

    Observable<UserInfo> registerUserInfo(String token, BaseUser baseUser);

    Observable<Integer> loadCountByKey(String token, String notification);

    Observable<LuckyNumberResult> loadLuckyNumber(String token, String label);

    Observable<Comment> loadComment(String token, int commentId);

    Observable<FriendContentCount> loadFriendContentCount(String token, int userId);

    Observable<InviteInfo> loadInviteInfo(String token, int type);

    Observable<List<Quiz>> loadQuizzes(String token, int type);

    Observable<List<Joke>> loadJokes(String token, int page, int size, int flag);

    Observable<ServerResponse> submitIdArray(String token, int[] ids, int type);

    Observable<ServerResponse> loadRewardReceive(String token, String label);

    Observable<JokeWithPoint> saveItem(String token, FenravoItemVo itemVo);

    Observable<UserReward> loadBanners(String token, int patron, int type, int start, int offset);

    Observable<Integer> loadBadgeCount(String token, int type, int start, String createTime);

    Observable<UserIcon> uploadUserIcon(String token, MultipartBody.Part photoFile);

    Observable<List<Joke>> loadTopPatrons(String token, int offset, int limit, int type, String likeCode, int likeType);

    Observable<List<Label>> loadRoomsByRange(String token, int offset, int limit, int locationId, int startFlag);

    Observable<AuditorStatus> loadNotifyCount(String token, int offset);

    Observable<Label> loadLabelDetail(String token, int offset, int limit);

    Observable<List<Joke>> loadPatronsByCity(String token, int offset, int limit, String homeFlag, int loadFlag);

    Observable<ServerResponse> postAction(String token, int videoCode, int videoType, int flag, String content, String format);

    Observable<ServerResponse> loadCodePage(String token, int userCode, String registrationId, int appId);

    Observable<List<Joke>> loadSortedPatrons(String token, int videoIndex, int index, String countryCode, int status, int tag);

    Observable<List<Label>> loadLabelsBySlot(String token, String videoType, int statusFlag, int type, int size);

    Observable<BaseUser> loadMemberInfo(String token, String videoLabel, String title);

    Observable<ServerResponse> loadCodes(String token, int[] videoType, int status);

    Observable<List<Joke>> loadPatronsByKeyword(String token, int patron, int start, int size, int type, String code);

    Observable<ServerResponse> loadByIds(String token, List<Integer> videoType);

    Observable<RewardInfo> loadTeamInfo(String token, String content, int type);

    Observable<ServerResponse> loadLogs(String token, int patron, int start, String end);

    Observable<List<FontInfo>> loadCounters(String token, int categoryId);

    Observable<ServerResponse> loadStoreItems(String token, String content, int patron, int start);

    Observable<QuizDetail> loadGiftStats(String token, int start, int quizId);

    Observable<ServerResponse> loadByTypes(String token, Integer videoType, Integer type, String content);

    Observable<ServerResponse> loadMatchedItems(String token, String videoIndex, int index, int status, String videoType, String videoTag);

    Observable<Patron> loadUserPatron(String token, String countryCode);

    Observable<List<Joke>> loadPatronsSorted(String token, int offset, int limit, String likeCode, int likeType, int orderBy);

    Observable<ServerResponse> submitLocation(String token, double latitude, double longitude, String country, String province, String city, int type);

    Observable<List<Joke>> loadJokesByKey(String token, int type, String key);

    Observable<List<UserInfo2>> loadUserInfoGroups(String token, String cityCode, String provinceCode);

    Observable<List<Joke>> loadPatronsByCode(String token, int provinceCode, int offset, String likeCode, int likeType);

    Observable<ServerResponse> loadLabelRaw(String token, String action, int feedType, int id);

    Observable<RewardInfo2> loadOrdersByParam(String token, String licenseNumber, int type);

    Observable<ServerResponse> loadKeyed(String token, String key, String type, String content);

    Observable<List<Visitor>> loadVisitors(String token);

    Observable<ServerResponse> submitEntity(EventRecord eventRecord);

    Observable<List<RecommendData>> loadLiveRooms(String token, String licenseNumber);

    Observable<ServerResponse> loadLabelsByCodes(String token, String subscribeLabels, List<Integer> labelIds);

    Observable<List<VisitorDetail>> loadLivePlayers(String token, int principle, int typeId, int personId, int room, int attentionUserId);

    Observable<ServerResponse> loadTimedItems(String token, int offsetId, String typeId, String accountIdArray, String accountType);

    Observable<QuizResult> saveFollowList(String token, int accountIds, int count, List<UserChoice> choices);

    Observable<List<Joke>> loadRecordsByCode(String token, int provinceCode, int offset, int limit, String cityCode, int top);

    Observable<ReviewResult> submitReviewLanguage(String token, int page, int size, int nation, String provinceCode);

    Observable<Integer> saveItemDescriptor(String token, String cityId, ItemDescriptor claimInfoVo);

    Observable<ServerResponse> submitAdInfo(String countryCode, AdInfoVo adInfo);
}
