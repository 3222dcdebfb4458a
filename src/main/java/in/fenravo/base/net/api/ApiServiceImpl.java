package in.fenravo.base.net.api;

import com.alsatec.fineadsdk.model.AdInfoVo;
import com.google.gson.Gson;

import rx.Observable;
import rx.functions.Func1;

import in.fenravo.App;
import in.fenravo.remote.api.FenravoApi;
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
import in.fenravo.ui.contribute.CommitBanException;
import in.fenravo.ui.living.LivingDetail;
import in.fenravo.ui.living.VisitorDetail;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

/**
 * Adapts each FenravoApi call to the ApiService contract. Most methods unwrap a ServerResponse,
 * where status 1 is the only success value. Any other status gets a per-method fallback: an empty
 * list, an empty bean, null, a sentinel number (0 or -1), or a CommitBanException. Raw methods
 * return the ServerResponse as-is, so callers must check its status themselves. Because this is
 * RxJava 1, a null from map is emitted as an ordinary onNext value, so subscribers of the
 * null-fallback methods must null-check.
 */
public class ApiServiceImpl implements ApiService {

    private final FenravoApi api;

    public ApiServiceImpl(FenravoApi api) {
        this.api = api;
    }

    /**
     * This returns the raw ServerResponse, so the caller owns the status check and the unwrapping.
     */
    @Override
    public Observable<ServerResponse<List<TabInfo>>> loadItemsPage(int feedType, String time) {
        return api.getTabList(feedType, time);
    }

    @Override
    public Observable<List<Joke>> loadPatronsPage(String tabInfo, int feedType,
                                                  int page, int size, int locationId, int tag) {
        return api
                .getDetailListByAccount(tabInfo, feedType, page, size, locationId, tag)
                .map(response->unwrapPatronList(response, false));
    }

    @Override
    public Observable<List<Comment>> loadFriends(String token, int fidId,
                                                 int offset, int limit, int flag) {
        return api
                .getCommentList(token, fidId, offset, limit, flag)
                .map(response->this.unwrapFriends(response));
    }

    @Override
    public Observable<PaymentAccount> loadPlayerSession(String token, String paymentAccount) {
        // A non-1 status emits null rather than an empty PaymentAccount, so subscribers must
        // null-check.
        return api
                .getPaymentInfo(token, paymentAccount)
                .map(response -> response.getStatus() == 1 ? response.getData() : null);
    }

    @Override
    public Observable<List<Joke>> loadPatronListByDate(String token, int offset,
                                                            int limit, int top, int flag) {
        return api
                .getDetailListByLabel(token, offset, limit, top, flag)
                .map(response->unwrapPatronList(response, false));
    }

    @Override
    public Observable<List<Label>> loadLabels(String token, int offset, int limit, int eid) {
        return api
                .getSubscribeLabelList(token, offset, limit, eid)
                .map(response->this.unwrapLabels(response));
    }

    @Override
    public Observable<List<Label>> loadLabelsByIds(String token, int status, int type, int id) {
        // The server call receives only token and status. Any failing status gives an empty label
        // list.
        return api
                .getLabelListAll(token, status)
                .map(response->this.unwrapLabels(response));
    }

    /**
     * This is a pass-through. The status and data are left to the caller, and no error is raised
     * on a failing status.
     */
    @Override
    public Observable<ServerResponse> loadAccountRaw(String token, int status, int id) {
        return api.subscribeLabel(token, status, id);
    }

    @Override
    public Observable<ServerResponse> loadEventsRaw(String token, int type, int id) {
        return api.postUnfollow(token, type, id);
    }

    @Override
    public Observable<ServerResponse> loadSessionsRaw(String token, int status, int id) {
        return api.unsubscribeLabel(token, status, id);
    }

    @Override
    public Observable<Account> loadAccount(String token, int accountId) {
        return api
                .getUserHomepage(token, accountId)
                .map(response -> unwrapAccount(response));
    }

    @Override
    public Observable<Joke> loadPatronInfo(String token, int accountId, int detailId) {
        return api
                .getDetailById(token, accountId, detailId)
                .map(response -> unwrapPatron(response));
    }

    @Override
    public Observable<RecommendList> loadUserProfile(String token, int accountId, int locationId) {
        return api
                .getRecommendDetail(token, accountId, locationId)
                .map(new Func1<ServerResponse<RecommendList>, RecommendList>() {
                @Override
                public RecommendList call(ServerResponse<RecommendList> response) {
                    // A non-1 status emits null. RxJava 1 lets the value through to onNext.
                    return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<RecommendIds> loadUserSettings(String token, int accountId, int locationId) {
        return api
                .getTabFenravoIds(token, accountId, locationId)
                .map(new Func1<ServerResponse<RecommendIds>, RecommendIds>() {
                    @Override
                    public RecommendIds call(ServerResponse<RecommendIds> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    /**
     * A failing status gives an empty Account, not null. A status of 1 passes the server's data
     * through unchanged, even when that data is null.
     */
    private Account unwrapAccount(ServerResponse<Account> response) {
        return response.getStatus() == 1 ? response.getData() : new Account();
    }

    /**
     * A non-1 status becomes an empty list, so comment lists from loadFriends and loadCommentList
     * are non-null whenever the status is not 1.
     */
    private List<Comment> unwrapFriends(ServerResponse<List<Comment>> response) {
        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
    }

    private List<Joke> unwrapPatronList(ServerResponse<List<Joke>> response, boolean clearTab) {
        if (response.getStatus() == 1) {
            // The list from the response is returned itself, not copied, so the tab id rewrite
            // below changes the same Joke objects the response holds.
            List<Joke> result = response.getData();
            // items loaded for feed type -1 get the tab id -1
            if (clearTab) {
                // This loop requires non-null data when the status is 1. A null list throws a
                // NullPointerException inside map, which then reaches the subscriber as onError
                // instead of an empty list.
                for (Joke item : result) {
                    item.setTabId(String.valueOf(-1));
                }
            }
            return result;
        } else {
            // A failing status yields a new empty list, so callers can iterate without a
            // null-check. A status of 1 with null data still returns null when clearTab is false.
            return new ArrayList<>();
        }
    }

    private List<Label> unwrapLabels(ServerResponse<List<Label>> response) {
        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
    }

    private List<Event> unwrapEvents(ServerResponse<List<Event>> response) {
        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
    }

    private List<Message2> unwrapSessions(ServerResponse<List<Message2>> response) {
        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
    }

    /**
     * Unlike the list helpers, this returns null on failure. loadStatusResult subscribers must
     * null-check.
     */
    private StatusResult unwrapSingleMessage(ServerResponse<StatusResult> response) {
        return response.getStatus() == 1 ? response.getData() : null;
    }

    private List<UserInfo2> unwrapGroups(ServerResponse<List<UserInfo2>> response) {
        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
    }

    /**
     * A failing status gives a blank Joke, which callers cannot tell apart from a real item by
     * reference alone.
     */
    private Joke unwrapPatron(ServerResponse<Joke> response) {
        return response.getStatus() == 1 ? response.getData() : new Joke();
    }

    private Label unwrapLabel(ServerResponse<Label> response) {
        return response.getStatus() == 1 ? response.getData() : new Label();
    }

    private UserIcon unwrapUserIcon(ServerResponse<UserIcon> response) {
        return response.getStatus() == 1 ? response.getData() : new UserIcon();
    }

    private List<UserProfile> unwrapLabelList(ServerResponse<List<UserProfile>> response) {
        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
    }

    @Override
    public Observable<List<Joke>> loadPatronsByFilter(String token, int feedType, int page, int size,
                                                      int locationId, String accountId) {
        // Only feed type -1 asks unwrapPatronList to rewrite tab ids; every other patron-list
        // caller in this class passes false. For example, with feedType -1, items arriving with
        // tabId "7" and "12" both leave with tabId "-1".
        boolean clearTab = feedType == -1;
        return api
                .getDetailList(token, feedType, page, size, locationId, accountId)
                .map(response -> unwrapPatronList(response, clearTab));
    }

    @Override
    public Observable<List<UserProfile>> loadLiveList(String token, int feedType,
                                                        int fid, int offset, int limit) {
        return api
                .getFollowingList(token, feedType, fid, offset, limit)
                .map(response -> unwrapLabelList(response));
    }

    @Override
    public Observable<List<Joke>> loadPatronsByTag(String token, int offset,
                                                        int limit, int flag) {
        return api
                .getLikeList(token, offset, limit, flag)
                .map(response -> unwrapPatronList(response, false));
    }

    @Override
    public Observable<List<UserInfo2>> loadStoreUsers(String token, String nickName, int type,
                                                      int offset, int limit) {
        return api
                .searchUsers(token, nickName, type, offset, limit)
                .map(response -> unwrapGroups(response));
    }

    @Override
    public Observable<CommentResult> loadUserDetail(String token, int id,
                                                    int postId, String details) {
        return api
                .postComment(token, id, postId, details)
                .map(new Func1<ServerResponse<CommentResult>, CommentResult>() {
                    @Override
                    public CommentResult call(ServerResponse<CommentResult> response) {
                        // Status 1 is tested first, so -201 is reached only on failure. Every
                        // other failing status falls through to an empty CommentResult with no
                        // error.
                        if (response.getStatus() == 1) {
                            return response.getData();
                        } else if (response.getStatus() == -201) {
                            // A -201 status throws rather than returning a value. RxJava routes
                            // the exception to the subscriber's onError with the server message
                            // attached, so a ban reaches the UI as an error, not as an empty
                            // result. Because call() declares no checked exceptions,
                            // CommitBanException has to stay unchecked.
                            throw new CommitBanException(response.getMessage());
                        } else {
                            return new CommentResult();
                        }
                    }
                });
    }

    @Override
    public Observable<ActionRecord> loadMedia(String token, int targetId, int targetType, int actionType) {
        return api
                .postUserActionResult(token, targetId, targetType, actionType)
                .map(new Func1<ServerResponse<ActionRecord>, ActionRecord>() {
                    @Override
                    public ActionRecord call(ServerResponse<ActionRecord> response) {
                        return response.getStatus() == 1 ? response.getData() : new ActionRecord();
                    }
                });
    }

    @Override
    public Observable<List<UserProfile>> loadPagedList(String token, int tabId, int tabType,
                                               int commentId, int subCommentId) {
        return api.getFollowersList(token, tabId, tabType, commentId, subCommentId)
                .map(response -> unwrapLabelList(response));
    }

    @Override
    public Observable<List<CommentReply>> loadTagGroups(String token, int offset,
                                                             int limit, int tagId) {
        return api.getCommentRepliesList(token, offset, limit, tagId)
                .map(new Func1<ServerResponse<List<CommentReply>>, List<CommentReply>>() {
                    @Override
                    public List<CommentReply> call(ServerResponse<List<CommentReply>> response) {
                        // This returns null on failure, not an empty list as most list methods
                        // here do. Callers must check before iterating.
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<MessageCount> loadCategory(String token, int commentId, int type) {
        return api.getMessageCount(token, commentId, type)
                .map(new Func1<ServerResponse<MessageCount>, MessageCount>() {
                    @Override
                    public MessageCount call(ServerResponse<MessageCount> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<ServerResponse> loadRoomRaw(String token, int eid, int type) {
        return api.likeComment(token, eid, type);
    }

    @Override
    public Observable<FakeLabel> loadSubscriptions(String token, int type, int offset, int limit) {
        return api.getTemplateLabel(token, type, offset, limit)
                .map(new Func1<ServerResponse<FakeLabel>, FakeLabel>() {
                    @Override
                    public FakeLabel call(ServerResponse<FakeLabel> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<UserInfo> loadUserInfo(String token, int id) {
        return api.getUserInfo(token, id)
                .map(new Func1<ServerResponse<UserInfo>, UserInfo>() {
                    @Override
                    public UserInfo call(ServerResponse<UserInfo> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<ServerResponse> loadStatusRaw(String token, int type) {
        return api.postAppOpen(token, type);
    }

    @Override
    public Observable<List<FakeLabel>> loadRecommendations(String token, int offset, int limit) {
        return api.getTemplateList(token, offset, limit)
                .map(new Func1<ServerResponse<List<FakeLabel>>, List<FakeLabel>>() {
                    @Override
                    public List<FakeLabel> call(ServerResponse<List<FakeLabel>> response) {
                        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
                    }
                });
    }

    @Override
    public Observable<List<Comment>> loadHistory(String token, int offset, int limit) {
        return api.getTopComments(token, offset, limit)
                .map(new Func1<ServerResponse<List<Comment>>, List<Comment>>() {
                    @Override
                    public List<Comment> call(ServerResponse<List<Comment>> response) {
                        // As with loadTagGroups, a failed status yields a null list, not an empty
                        // one.
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<List<Joke>> loadJokeList(String token, int type) {
        // A failing status emits an empty list. A status of 1 returns the server list as-is and
        // skips the tab-id rewriting of unwrapPatronList.
        return api.getDailyTop(token, type)
                .map(response -> response.getStatus() == 1 ? response.getData() : new ArrayList<>());
    }

    @Override
    public Observable<ServerResponse> loadSettingsRaw(String token, int id, int statusId) {
        return api.postFollow(token, id, statusId);
    }

    @Override
    public Observable<List<Message2>> loadNotices(String token, int id, int type) {
        return api
                .getMessageList(token, id, type)
                .map(response -> this.unwrapSessions(response));
    }

    @Override
    public Observable<List<Joke>> loadFollowers(String token, int type, int start) {
        return api
                .getBeautyList(token, type, start)
                .map(response -> unwrapPatronList(response, false));
    }

    @Override
    public Observable<FenravoContentResponse> loadVisits(String token, int offset, int limit) {
        return api.getReviewList(token, offset, limit)
                .map(new Func1<ServerResponse<FenravoContentResponse>, FenravoContentResponse>() {
                    @Override
                    public FenravoContentResponse call(ServerResponse<FenravoContentResponse> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<ServerResponse> loadSortedStatus(String token, int start, int offset, int limit) {
        return api.postUserAction(token, start, offset, limit);
    }

    @Override
    public Observable<UserInfo> updateUserInfo(String token, BaseUser baseUser) {
        return api.updateUser(token, baseUser)
                .map(response -> response.getStatus() == 1 ? response.getData() : new UserInfo());
    }

    @Override
    public Observable<StatusResult> loadStatusResult(String token, int start, int offset) {
        return api
                .getIsFollow(token, start, offset)
                .map(response -> this.unwrapSingleMessage(response));
    }

    @Override
    public Observable<List<Comment>> loadCommentList(String token, int id,
                                                    int type, int offset) {
        return api
                .getCommentsByUser(token, id, type, offset)
                .map(response -> this.unwrapFriends(response));
    }

    @Override
    public Observable<ServerResponse> loadFollowRaw(String token, int group, int categories) {
        return api.likeCommentReply(token, group, categories);
    }

    @Override
    public Observable<ImageTemplate> loadImageTemplate(String token, int feedType, int tabId) {
        return api.getTemplateDetail(token, feedType, tabId)
                .map(new Func1<ServerResponse<ImageTemplate>, ImageTemplate>() {
                    @Override
                    public ImageTemplate call(ServerResponse<ImageTemplate> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<Config> loadConfig(String token, int offset) {
        return api
                .getConfigInfo(token, offset)
                .map(response -> response.getStatus() == 1 ? response.getData() : null);
    }

    @Override
    public Observable<List<RecommendConfig>> loadRecommendConfigs(String token, int offset) {
        return api.getRecommendConfig(token, offset)
                .map(new Func1<ServerResponse<List<RecommendConfig>>, List<RecommendConfig>>() {
                    @Override
                    public List<RecommendConfig> call(ServerResponse<List<RecommendConfig>> response) {
                        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
                    }
                });
    }

    @Override
    public Observable<PartnerInfo> loadPartnerInfo(String token, int flag) {
        return api
                .getPartnerInfo(token, flag)
                .map(response -> response.getStatus() == 1 ? response.getData() : new PartnerInfo());
    }

    @Override
    public Observable<List<Language>> loadBadges(String token, int pic) {
        return api.getDetailLanguageList(token, pic)
                .map(new Func1<ServerResponse<List<Language>>, List<Language>>() {
                    @Override
                    public List<Language> call(ServerResponse<List<Language>> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<List<KeywordTemplate>> loadKeywordTemplates(String token, int id) {
        return api
                .getCommentTemplate(token, id)
                .map(response -> response.getStatus() == 1 ? response.getData() : new ArrayList<>());
    }

    /**
     * The server status is folded into PaymentAccount.selectedType instead of returning server
     * data. For example, status 1 gives selectedType 1, status -2 gives -2, and status -201 gives
     * -201 with the server message stored in linkedAccount. Any other status emits null, so
     * subscribers must handle a null value as well as the three type codes.
     */
    @Override
    public Observable<PaymentAccount> submitReport(String token, String context,
                                                   int contextType, String context2, String accountNr) {
        return api
                .postAccountInfoEdit(token, context, contextType, context2, accountNr)
                .map(response -> {
                        if (response.getStatus() == 1) {
                            // On success a fresh PaymentAccount is built and response.getData() is
                            // never read. Only selectedType tells the caller the edit went
                            // through.
                            PaymentAccount result = new PaymentAccount();
                            result.setSelectedType(1);
                            return result;
                        } else if (response.getStatus() == -2) {
                            PaymentAccount result = new PaymentAccount();
                            result.setSelectedType(-2);
                            return result;
                        } else if (response.getStatus() == -201) {
                            PaymentAccount result = new PaymentAccount();
                            result.setSelectedType(-201);
                            // Only the -201 branch carries text. The server message is reused as
                            // linkedAccount, so callers reading that field should do so only when
                            // selectedType is -201.
                            result.setLinkedAccount(response.getMessage());
                            return result;
                        } else {
                        // A status outside 1, -2 and -201 emits null, not an empty PaymentAccount.
                        return null;
                        }
                    });
    }

    @Override
    public Observable<List<Joke>> loadWallet(String token, int offset, int limit) {
        // A failing status gives a null list, not an empty one.
        return api
                .getRecVideoHot(token, offset, limit)
                .map(response -> {
                    return response.getStatus() == 1 ? response.getData() : null;
                });
    }

    @Override
    public Observable<List<ImageEditConfig>> loadVisitorList(String token, String deviceName) {
        return api
                .getImageEditTemplates(token, deviceName)
                .map(new Func1<ServerResponse<List<ImageEditConfig>>, List<ImageEditConfig>>() {
                    @Override
                    public List<ImageEditConfig> call(ServerResponse<List<ImageEditConfig>> response) {
                        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
                    }
                });
    }

    @Override
    public Observable<LivingDetail> loadPlayerStatus(String token, int flag, int channelId) {
        return api
                .getLiveChannelDetail(token, flag, channelId)
                .map(response -> response.getStatus() == 1 ? response.getData() : new LivingDetail());
    }

    @Override
    public Observable<List<Label>> loadFavorites(String token, int accountCode) {
        return api
                .getSubLabelList(token, accountCode)
                .map(new Func1<ServerResponse<List<Label>>, List<Label>>() {
                    @Override
                    public List<Label> call(ServerResponse<List<Label>> response) {
                        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
                    }
                });
    }

    @Override
    public Observable<List<QuizQuestion>> loadRooms(String token, int userId) {
        return api
                .getBrainEarn(token, userId)
                .map(response -> response.getStatus() == 1 ? response.getData() : new ArrayList<>());
    }

    @Override
    public Observable<List<DailyFortune>> loadSchedules(String token, int userId) {
        return api
                .getHoroscope(token, userId)
                .map(response -> response.getStatus() == 1 ? response.getData() : new ArrayList<>());
    }

    @Override
    public Observable<List<GifListResult>> loadGifts(String token, int statusId) {
        return api
                .getGifUrls(token, statusId)
                .map(response -> {
                    return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
                });
    }

    @Override
    public Observable<List<Language>> loadLanguages(String token, int code) {
        return api
                .getLanguageList(token, code)
                .map(response -> {
                    return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
                });
    }

    @Override
    public Observable<List<Event>> loadEvents(String token, int tabInfoCode) {
        return api
                .getConfigEvents(token, tabInfoCode)
                .map(response -> this.unwrapEvents(response));
    }

    @Override
    public Observable<ServerResponse> loadGroupsRaw(String token, int id, int flag) {
        return api.postCollect(token, id, flag);
    }

    @Override
    public Observable<ReviewResult> loadReviewResult(String token, int tabInfoCode, int tag, int type,
                                                     int statusId, String code) {
        return api
                .postReviewPost(token, tabInfoCode, tag, type, statusId, code)
                .map(response -> {
                    return response.getStatus() == 1 ? response.getData() : null;
                });
    }

    @Override
    public Observable<List<Joke>> loadSearchResults(String token, String searchValue,
                                                       int type, int page, int size) {
        // searchDetails takes type before searchValue, which is the reverse of this method's
        // parameter order. Keep the swap when editing either signature.
        return api
                .searchDetails(token, type, searchValue, page, size)
                .map(response -> {
                    return response.getStatus() == 1 ? response.getData() : null;
                });
    }

    @Override
    public Observable<List<UserInfo3>> loadPagedItems(String token, int locationId, int postId) {
        return api
                .getPostRank(token, locationId, postId)
                .map(new Func1<ServerResponse<List<UserInfo3>>, List<UserInfo3>>() {
                    @Override
                    public List<UserInfo3> call(ServerResponse<List<UserInfo3>> response) {
                        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
                    }
                });
    }

    @Override
    public Observable<List<RecommendData>> loadProducts(String token, int category,
                                               int offset, int flag) {
        return api
                .getRecommendMoreList(token, category, offset, flag)
                .map(response -> response.getStatus() == 1 ? response.getData() : new ArrayList<>());
    }

    @Override
    public Observable<UserInfo> registerUserInfo(String token, BaseUser baseUser) {
        return api
                .registerUser(token, baseUser)
                .map(response -> response.getStatus() == 1 ? response.getData() : new UserInfo());
    }

    @Override
    public Observable<Integer> loadCountByKey(String token, String notification) {
        // Failure maps to 0, so a caller cannot tell a failed call apart from a real count of
        // zero.
        return api
                .getLossReward(token, notification)
                .map(response -> response.getStatus() == 1 ? response.getData() : 0);
    }

    @Override
    public Observable<LuckyNumberResult> loadLuckyNumber(String token, String label) {
        return api
                .getLuckyNumber(token, label)
                .map(response-> response.getStatus() == 1 ? response.getData() : new LuckyNumberResult());

    }

    @Override
    public Observable<Comment> loadComment(String token, int commentId) {
        return api.getCommentDetail(token, commentId)
                .map(new Func1<ServerResponse<Comment>, Comment>() {
                    @Override
                    public Comment call(ServerResponse<Comment> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<FriendContentCount> loadFriendContentCount(String token, int userId) {
        return api.getTabNotification(token, userId)
                .map(new Func1<ServerResponse<FriendContentCount>, FriendContentCount>() {
                    @Override
                    public FriendContentCount call(ServerResponse<FriendContentCount> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<InviteInfo> loadInviteInfo(String token, int type) {
        return api
                .getInviteUrl(token, type)
                .map(response -> response.getStatus() == 1 ? response.getData() : new InviteInfo());
    }

    @Override
    public Observable<List<Quiz>> loadQuizzes(String token, int type) {
        return api
                .getH5QuizList(token, type)
                .map(response -> response.getStatus() == 1 ? response.getData() : new ArrayList<>());
    }

    @Override
    public Observable<List<Joke>> loadJokes(String token, int page, int size, int flag) {
        return api
                .getCollectList(token, page, size, flag)
                .map(response -> unwrapPatronList(response, false));
    }

    /**
     * The ids array is handed to the API without copying. Changing it before the request is built
     * changes what is sent.
     */
    @Override
    public Observable<ServerResponse> submitIdArray(String token, int[] ids, int type) {
        return api.postDeleteDetails(token, ids, type);
    }

    @Override
    public Observable<ServerResponse> loadRewardReceive(String token, String label) {
        return api.getLossRewardReceive(token, label);
    }

    @Override
    public Observable<JokeWithPoint> saveItem(String token, FenravoItemVo itemVo) {
        return api.createDetail(token, itemVo)
                .map(new Func1<ServerResponse<JokeWithPoint>, JokeWithPoint>() {
                    @Override
                    public JokeWithPoint call(ServerResponse<JokeWithPoint> response) {
                        if (response.getStatus() == 1) {
                            return response.getData();
                        } else if (response.getStatus() == -201) {
                            // This is the same ban handling as when posting a comment. -201
                            // becomes onError carrying the server message, and any other non-1
                            // status yields an empty JokeWithPoint.
                            throw new CommitBanException(response.getMessage());
                        } else {
                            return new JokeWithPoint();
                        }
                    }
                });
    }

    @Override
    public Observable<UserReward> loadBanners(String token, int patron, int type,
                                              int start, int offset) {
        return api
                .postRewardAction(token, patron, type, start, offset)
                .map(new Func1<ServerResponse<UserReward>, UserReward>() {
                    @Override
                    public UserReward call(ServerResponse<UserReward> response) {
                        return response.getStatus() == 1 ? response.getData() : new UserReward();
                    }
                });
    }

    @Override
    public Observable<Integer> loadBadgeCount(String token, int type, int start,
                                              String createTime) {
        // Failure maps to -1, not 0 as in loadCountByKey. This keeps a failed answer apart from a
        // zero result.
        return api
                .postQuizAnswer(token, type, start, createTime)
                .map(response -> response.getStatus() == 1 ? response.getData() : -1);
    }

    @Override
    public Observable<UserIcon> uploadUserIcon(String token, MultipartBody.Part photoFile) {
        // The country region is read from App when uploadUserIcon is called, not when the
        // Observable is subscribed. A region change between the two is not seen by this upload.
        return api
                .uploadPhoto(token, photoFile, App.getInstance().getCountryRegion())
                .map(response -> this.unwrapUserIcon(response));
    }

    @Override
    public Observable<List<Joke>> loadTopPatrons(String token, int offset, int limit, int type,
                                                 String likeCode, int likeType) {
        // A failing status gives a null list, unlike loadPatronsByTag, which returns an empty one.
        return api
                .getRecVideoByCurrent(token, offset, limit, type, likeCode, likeType)
                .map( response -> response.getStatus() ==  1 ? response.getData() : null);
    }

    @Override
    public Observable<List<Label>> loadRoomsByRange(String token, int offset, int limit,
                                                int locationId, int startFlag) {
        return api
                .getLabelList(token, offset, limit, locationId, startFlag)
                .map(response ->this.unwrapLabels(response));
    }

    @Override
    public Observable<AuditorStatus> loadNotifyCount(String token, int offset) {
        return api
                .getReviewAuditorStatus(token, offset)
                .map(response -> response.getStatus() == 1 ? response.getData() : null);
    }

    @Override
    public Observable<Label> loadLabelDetail(String token, int offset, int limit) {
        return api
                .getLabelDetail(token, offset, limit)
                .map(response ->  unwrapLabel(response));
    }

    @Override
    public Observable<List<Joke>> loadPatronsByCity(String token, int offset,
                                               int limit, String homeFlag, int loadFlag) {
        return api
                .getLabelStatusList(token, offset, limit, homeFlag, loadFlag)
                .map(response -> unwrapPatronList(response, false));
    }

    @Override
    public Observable<ServerResponse> postAction(String token, int videoCode,
                                                 int videoType, int flag, String content, String format) {
        return api.postComplain(token, videoCode, videoType, flag, content, format);
    }

    @Override
    public Observable<ServerResponse> loadCodePage(String token, int userCode, String registrationId,
                                                  int appId) {
        return api.postMessageCollect(token, userCode, registrationId, appId);
    }

    @Override
    public Observable<List<Joke>> loadSortedPatrons(String token, int videoIndex, int index,
                                                         String countryCode, int status, int tag) {
        return api
                .getLabelNewList(token, videoIndex, index, countryCode, status, tag)
                .map(response ->  response.getStatus() == 1 ? response.getData() : new ArrayList<>());
    }

    @Override
    public Observable<List<Label>> loadLabelsBySlot(String token, String videoType,
                                                    int statusFlag, int type, int size) {
        return api
                .searchLabels(token, videoType, statusFlag, type, size)
                .map(response ->  this.unwrapLabels(response));
    }

    @Override
    public Observable<BaseUser> loadMemberInfo(String token, String videoLabel, String title) {
        return api
                .getInviteProvider(token, videoLabel, title)
                .map(response -> response.getStatus() == 1 ? response.getData() : new BaseUser());
    }

    @Override
    public Observable<ServerResponse> loadCodes(String token, int[] videoType, int status) {
        return api.postUncollect(token, videoType, status);
    }

    @Override
    public Observable<List<Joke>> loadPatronsByKeyword(String token, int patron,
                                                        int start, int size, int type, String code) {
        return api
                .getShowList(token, patron, start, size, type, code)
                .map(response -> unwrapPatronList(response, false));
    }

    /**
     * The id list is passed straight to deleteComments. An empty list still produces a request.
     */
    @Override
    public Observable<ServerResponse> loadByIds(String token, List<Integer> videoType) {
        return api.deleteComments(token, videoType);
    }

    @Override
    public Observable<RewardInfo> loadTeamInfo(String token, String content, int type) {
        return api
                .getUserProperty(token, content, type)
                .map(response ->  response.getStatus() == 1 ? response.getData() : new RewardInfo());
    }

    @Override
    public Observable<ServerResponse> loadLogs(String token, int patron,
                                                    int start, String end) {
        return api.postCommentReply(token, patron, start, end);
    }

    @Override
    public Observable<List<FontInfo>> loadCounters(String token, int categoryId) {
        return api
                .getFontList(token, categoryId)
                .map(response ->  response.getStatus() == 1 ? response.getData() : new ArrayList<>());
    }

    @Override
    public Observable<ServerResponse> loadStoreItems(String token, String content, int patron, int start) {
        return api.postLiveReward(token, content, patron, start);
    }

    @Override
    public Observable<QuizDetail> loadGiftStats(String token, int start, int quizId) {
        return api
                .getH5QuizDetail(token, start, quizId)
                .map(response ->  response.getStatus() == 1 ? response.getData() : new QuizDetail());
    }

    @Override

    public Observable<ServerResponse> loadByTypes(String token, Integer videoType,Integer type, String content) {
        return api.postAttitude(token, videoType,type, content);
    }

    @Override

    public Observable<ServerResponse> loadMatchedItems(String token, String videoIndex,
                                                     int index, int status, String videoType,String videoTag) {
        return api.postFcmInfo(token, videoIndex, index, status, videoType,videoTag);
    }

    @Override
    public Observable<Patron> loadUserPatron(String token, String countryCode) {
        return api
                .getCalendarPatron(token, countryCode)
                .map(response ->
                         { com.orhanobut.logger.Logger.d("getUserPatron " + response);
                        // A non-1 status gives an empty Patron, so subscribers get an object on
                        // every status.
                        return response.getStatus() == 1 ? response.getData() : new Patron();
        });
    }

    @Override
    public Observable<List<Joke>> loadPatronsSorted(String token, int offset, int limit,
                                                         String likeCode, int likeType, int orderBy) {
        // getHotLabelDetails takes its arguments in its own order (likeType, offset, likeCode, limit,
        // orderBy), not the order of this method's parameters. Keep that order when editing either
        // signature.
        return api
                .getHotLabelDetails(token, likeType, offset, likeCode, limit, orderBy )
                .map(response -> unwrapPatronList(response, false));
    }

    @Override
    public Observable<ServerResponse> submitLocation(String token, double latitude, double longitude,
                                                     String country, String province, String city, int type) {
        return api.postLocation(token, latitude, longitude, country, city, province, type);
    }

    @Override
    public Observable<List<Joke>> loadJokesByKey(String token, int type, String key) {
        return api
                .getDetailsByIds(token, type, key)
                .map(response -> unwrapPatronList(response, false));
    }

    @Override
    public Observable<List<UserInfo2>> loadUserInfoGroups(String token, String cityCode,String provinceCode) {
        return api.getUserInfoList(token, cityCode,provinceCode)
                .map(response ->  response.getStatus() == 1 ? response.getData() : new ArrayList<>());
    }

    @Override
    public Observable<List<Joke>> loadPatronsByCode(String token, int provinceCode,int offset,String likeCode, int likeType) {
        return api
                .getDetailByAuthorCity(token, provinceCode, offset,likeCode,likeType )
                .map(response -> unwrapPatronList(response, false));
    }

    @Override
    public Observable<ServerResponse> loadLabelRaw(String token, String action,
                                                         int feedType, int id) {
        return api.postReward(token, action, feedType, id);
    }

    @Override
    public Observable<RewardInfo2> loadOrdersByParam(String token, String licenseNumber, int type) {
        return api
                .getRewardList(token, licenseNumber, type)
                .map(new Func1<ServerResponse<RewardInfo2>, RewardInfo2>() {
                    @Override
                    public RewardInfo2 call(ServerResponse<RewardInfo2> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<ServerResponse> loadKeyed(String token, String key, String type, String content) {
        return api.postInvite(token, key, type, content);
    }

    @Override
    public Observable<List<Visitor>> loadVisitors(String token) {
        return api.getVisitors(token).map(response -> {
            return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
        });
    }

    @Override
    public Observable<ServerResponse> submitEntity(EventRecord eventRecord) {
        // This call takes no token. The event record is the only input.
        return api.collectUserEvents(eventRecord);
    }

    @Override
    public Observable<List<RecommendData>> loadLiveRooms(String token, String licenseNumber) {
        return api.getLabelRecommendList(token, licenseNumber)
                .map(new Func1<ServerResponse<List<RecommendData>>, List<RecommendData>>() {
                    @Override
                    public List<RecommendData> call(ServerResponse<List<RecommendData>> response) {
                        // A failing status gives an empty list, matching loadProducts, which wraps
                        // the same RecommendData type.
                        return (response.getStatus() == 1) ? response.getData() : new ArrayList<>();
                    }
                });
    }

    @Override
    public Observable<ServerResponse> loadLabelsByCodes(String token, String subscribeLabels, List<Integer> labelIds) {
        return api.subscribeLabelsRecommend(token, subscribeLabels, labelIds);
    }

    @Override
    public Observable<List<VisitorDetail>> loadLivePlayers(String token, int principle, int typeId,
                                                          int personId, int room, int attentionUserId) {
        return api.getLiveVisitors(token, principle, typeId, personId, room, attentionUserId)
                .map(new Func1<ServerResponse<List<VisitorDetail>>, List<VisitorDetail>>() {
                    @Override
                    public List<VisitorDetail> call(ServerResponse<List<VisitorDetail>> response) {
                        // A non-1 status gives an empty visitor list, never null.
                        return (response.getStatus() == 1) ? response.getData() : new ArrayList<>();
                    }
                });
    }

    @Override
    public Observable<ServerResponse> loadTimedItems(String token, int offsetId, String typeId,
                                                    String accountIdArray, String accountType) {
        return api.postAppActive(token, offsetId, typeId, accountIdArray, accountType);
    }

    @Override
    public Observable<QuizResult> saveFollowList(String token, int accountIds, int count, List<UserChoice> choices) {
        // The choices list is sent as a single JSON string built by a new Gson per call, not as a
        // structured body. An empty list goes out as "[]".
        return api.postQuizUserChoice(token, accountIds, count, new Gson().toJson(choices))
                .map(new Func1<ServerResponse<QuizResult>, QuizResult>() {
                    @Override
                    public QuizResult call(ServerResponse<QuizResult> response) {
                        // A failing status gives an empty QuizResult, not null.
                        return (response.getStatus() == 1) ? response.getData() : new QuizResult();
                    }
                });

    }
    @Override
    public Observable<List<Joke>> loadRecordsByCode(String token, int provinceCode, int offset,
                                                    int limit, String cityCode, int top) {
        return api.getRecImageByCurrent(token, provinceCode, offset, limit, cityCode, top)
                .map(new Func1<ServerResponse<List<Joke>>, List<Joke>>() {
                    @Override
                    public List<Joke> call(ServerResponse<List<Joke>> response) {
                        // A failed status gives null, not an empty list, so callers must
                        // null-check before iterating.
                        return (response.getStatus() == 1) ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<ReviewResult> submitReviewLanguage(String token, int page, int size,
                                                int nation, String provinceCode) {
        return api.postReviewLanguage(token, page, size, nation, provinceCode)
                .map(new Func1<ServerResponse<ReviewResult>, ReviewResult>() {
                    @Override
                    public ReviewResult call(ServerResponse<ReviewResult> response) {
                        return (response.getStatus() == 1) ? response.getData() : null;
                    }
                });

    }

    /**
     * Sends the brain-earner reward: cityId as the ut header and the descriptor's id, label and
     * count as groupId, activeId and correctCount. The response data is an Integer. Failure maps to -1, so -1 must
     * never be a valid success value.
     */
    @Override
    public Observable<Integer> saveItemDescriptor(String token, String cityId,
                                                ItemDescriptor claimInfoVo) {
        // claimInfoVo is dereferenced when this method is called, before any subscription. A null
        // descriptor throws immediately rather than reaching onError.
        return api.postBrainEarnerReward(token, cityId, claimInfoVo.getId(),
                claimInfoVo.getLabel(), claimInfoVo.getCount())
                .map(response -> {
                    if (response.getStatus() == 1) {
                        return response.getData();
                    } else {
                        // -1 marks any non-1 status. A status of 1 still returns whatever number
                        // the server sent, including a null data field.
                        return -1;
                    }
                });
    }

    @Override
    public Observable<ServerResponse> submitAdInfo(String countryCode, AdInfoVo adInfo) {
        // No user token is sent here, only the country code and the ad payload.
        return api.postAdInfo(countryCode, adInfo);
    }
}
