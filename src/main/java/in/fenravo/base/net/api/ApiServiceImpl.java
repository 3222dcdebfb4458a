/*
 * Maps each ApiService call onto one FenravoApi call and turns the server's envelope into the
 * value a caller expects. Each public method calls exactly one api method, sometimes dropping,
 * reordering or converting arguments on the way. Most then attach an RxJava map step that reads
 * the envelope status and emits either the payload or that method's own fallback. Shared private
 * unwrap helpers keep the fallback the same for accounts, comments, jokes, labels, events,
 * messages, icons and user lists. Only unwrapJokeList ever changes the items it emits. Apart from
 * the injected api reference, the class keeps no state between calls.
 */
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

    /**
     * The only collaborator. Every public method goes through this one reference, so a different
     * FenravoApi passed to the constructor, such as a test double, redirects all traffic without
     * any other change.
     */
    private final FenravoApi api;

    /**
     * Stores the api exactly as given. A null argument is not checked here and would only show up
     * as a NullPointerException on the first service call.
     */
    public ApiServiceImpl(FenravoApi api) {
        this.api = api;
    }

    @Override
    public Observable<ServerResponse<List<TabInfo>>> getTabList(int accountId, String token) {
        // Returns the raw envelope, so the tab list stays wrapped in its ServerResponse and the
        // caller decides what a non-1 status means.
        return api.getTabList(accountId, token);
    }

    @Override
    public Observable<List<Joke>> getDetailListByAccount(String token, int accountId,
                                                  int status, int page, int pageCount, int loginUserId) {
        // All six arguments go to the api in the order received. The false flag leaves each joke's
        // tab id as the server sent it, and a failing status yields an empty list.
        return api
                .getDetailListByAccount(token, accountId, status, page, pageCount, loginUserId)
                .map(response->unwrapJokeList(response, false));
    }

    @Override
    public Observable<List<Comment>> getCommentList(String token, int fenravoId,
                                                 int accountId, int page, int pageSize) {
        // Paging happens entirely on the server. page and pageSize are forwarded unchanged and
        // nothing here slices or merges pages.
        return api
                .getCommentList(token, fenravoId, accountId, page, pageSize)
                .map(response->this.unwrapComments(response));
    }

    @Override
    public Observable<PaymentAccount> getPaymentInfo(String token, String ut) {
        // Unlike the bean methods that fall back to a new object, a non-1 status emits null here.
        // A subscriber therefore has to null-check before reading any payment field.
        return api
                .getPaymentInfo(token, ut)
                .map(response -> response.getStatus() == 1 ? response.getData() : null);
    }

    @Override
    public Observable<List<Joke>> getDetailListByLabel(String token, int labelId,
                                                            int accountId, int page, int pageCount) {
        // labelId selects the feed and the arguments map one to one onto the api call. A failing
        // status gives an empty list rather than null.
        return api
                .getDetailListByLabel(token, labelId, accountId, page, pageCount)
                .map(response->unwrapJokeList(response, false));
    }

    @Override
    public Observable<List<Label>> loadLabels(String token, int accountId, int pageNo, int pageSize) {
        // The request goes to getSubscribeLabelList, so this emits whatever label list that
        // endpoint returns for accountId, or an empty list on any non-1 status.
        return api
                .getSubscribeLabelList(token, accountId, pageNo, pageSize)
                .map(response->this.unwrapLabels(response));
    }

    @Override
    public Observable<List<Label>> getLabelListAll(String token, int loginUserId, int type, int id) {
        // The server call receives only token and loginUserId. Any failing status gives an empty label
        // list.
        return api
                .getLabelListAll(token, loginUserId)
                .map(response->this.unwrapLabels(response));
    }

    @Override
    public Observable<ServerResponse> subscribeLabel(String token, int accountId, int labelId) {
        // Returns the raw envelope, so the caller must read the status to learn whether the
        // subscription took effect.
        return api.subscribeLabel(token, accountId, labelId);
    }

    @Override
    public Observable<ServerResponse> postUnfollow(String token, int followersId, int followingId) {
        // The two ids are forwarded in the same order that postFollow uses, so passing the same
        // pair to both calls addresses the same follow relation.
        return api.postUnfollow(token, followersId, followingId);
    }

    @Override
    public Observable<ServerResponse> unsubscribeLabel(String token, int accountId, int labelId) {
        // Mirror of subscribeLabel with the same three arguments. The raw envelope comes back
        // unchanged for the caller to check against status 1.
        return api.unsubscribeLabel(token, accountId, labelId);
    }

    @Override
    public Observable<Account> loadAccount(String token, int accountId) {
        // Reads the account through getUserHomepage. On a failing status unwrapAccount substitutes
        // a freshly built Account, so the subscriber gets an object holding the Account
        // constructor's defaults rather than null.
        return api
                .getUserHomepage(token, accountId)
                .map(response -> unwrapAccount(response));
    }

    @Override
    public Observable<Joke> getDetailById(String token, int fenravoId, int accountId) {
        // A failing status emits new Joke() from unwrapJoke. A caller that needs to detect failure
        // must inspect the joke's fields, because no null and no error is produced.
        return api
                .getDetailById(token, fenravoId, accountId)
                .map(response -> unwrapJoke(response));
    }

    @Override
    public Observable<RecommendList> getRecommendDetail(String token, int accountId, int recommendId) {
        // Written as an anonymous Func1 rather than a lambda, but it applies the same rule: the
        // payload on status 1, otherwise null.
        return api
                .getRecommendDetail(token, accountId, recommendId)
                .map(new Func1<ServerResponse<RecommendList>, RecommendList>() {
                @Override
                public RecommendList call(ServerResponse<RecommendList> response) {
                    return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<RecommendIds> getTabFenravoIds(String token, int tabId, int accountId) {
        // Emits the id set for a tab, or null on a failing status. A subscriber must null-check
        // before reading any ids.
        return api
                .getTabFenravoIds(token, tabId, accountId)
                .map(new Func1<ServerResponse<RecommendIds>, RecommendIds>() {
                    @Override
                    public RecommendIds call(ServerResponse<RecommendIds> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    /**
     * Used only by loadAccount. On status 1 it returns getData() directly, so a status-1 envelope
     * without data would still emit null.
     */
    private Account unwrapAccount(ServerResponse<Account> response) {
        return response.getStatus() == 1 ? response.getData() : new Account();
    }

    /**
     * A non-1 status becomes an empty list, so comment lists from getCommentList and loadCommentList
     * are non-null whenever the status is not 1.
     */
    private List<Comment> unwrapComments(ServerResponse<List<Comment>> response) {
        // A new ArrayList is built on each failure, so a caller may add to the returned list
        // without affecting any other emission.
        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
    }

    /**
     * On status 1 the server's own list object is returned. When clearTab is set, its items are
     * changed in place before the subscriber sees them. On any other status a new empty list comes
     * back and clearTab has no effect.
     */
    private List<Joke> unwrapJokeList(ServerResponse<List<Joke>> response, boolean clearTab) {
        if (response.getStatus() == 1) {
            List<Joke> result = response.getData();
            // items loaded for feed type -1 get the tab id -1
            if (clearTab) {
                for (Joke item : result) {
                    // String.valueOf(-1) produces the text "-1", so each item ends up with the
                    // string form of the tab id, not a number.
                    item.setTabId(String.valueOf(-1));
                }
            }
            return result;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Shared by loadLabels, getLabelListAll, getLabelList and searchLabels. Each of them therefore
     * emits an empty list, never a null fallback, when the status is not 1.
     */
    private List<Label> unwrapLabels(ServerResponse<List<Label>> response) {
        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
    }

    /**
     * Used only by loadEvents. It follows the same empty-list fallback as the label helper.
     */
    private List<Event> unwrapEvents(ServerResponse<List<Event>> response) {
        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
    }

    /**
     * Used only by getMessageList. A failing status becomes a new empty list.
     */
    private List<Message2> unwrapMessages(ServerResponse<List<Message2>> response) {
        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
    }

    /**
     * Unlike the list helpers, this returns null on failure. getIsFollow subscribers must
     * null-check.
     */
    private StatusResult unwrapStatusResult(ServerResponse<StatusResult> response) {
        return response.getStatus() == 1 ? response.getData() : null;
    }

    /**
     * Used by searchUsers. getUserInfoList emits the same type but writes the same ternary inline
     * instead of calling this helper.
     */
    private List<UserInfo2> unwrapUserInfo2List(ServerResponse<List<UserInfo2>> response) {
        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
    }

    /**
     * Used only by getDetailById. A failing status yields a default Joke instead of null.
     */
    private Joke unwrapJoke(ServerResponse<Joke> response) {
        return response.getStatus() == 1 ? response.getData() : new Joke();
    }

    /**
     * Used only by loadLabelDetail. A failing status yields a default Label instead of null.
     */
    private Label unwrapLabel(ServerResponse<Label> response) {
        return response.getStatus() == 1 ? response.getData() : new Label();
    }

    /**
     * Used only by uploadUserIcon. A failed upload emits an empty UserIcon, so the caller must
     * check its fields to see that nothing was stored.
     */
    private UserIcon unwrapUserIcon(ServerResponse<UserIcon> response) {
        return response.getStatus() == 1 ? response.getData() : new UserIcon();
    }

    /**
     * Shared by getFollowingList and getFollowersList, so both follow lists fall back to an empty
     * list in the same way.
     */
    private List<UserProfile> unwrapUserProfiles(ServerResponse<List<UserProfile>> response) {
        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
    }

    @Override
    public Observable<List<Joke>> getDetailList(String token, int tabId, int accountId, int currentFenravoId,
                                                      int pageCount, String action) {
        // Only tab -1 asks unwrapJokeList to rewrite tab ids; every other joke-list
        // caller in this class passes false. For example, with tabId -1, items arriving with
        // tabId "7" and "12" both leave with tabId "-1".
        boolean clearTab = tabId == -1;
        // clearTab is fixed when getDetailList is called, so every emission of this observable
        // applies the same decision. currentFenravoId and action are forwarded unchanged.
        return api
                .getDetailList(token, tabId, accountId, currentFenravoId, pageCount, action)
                .map(response -> unwrapJokeList(response, clearTab));
    }

    @Override
    public Observable<List<UserProfile>> getFollowingList(String token, int followersId,
                                                        int loginUserId, int pageNo, int pageSize) {
        // The five arguments are forwarded in order. The empty-list fallback comes from
        // unwrapUserProfiles.
        return api
                .getFollowingList(token, followersId, loginUserId, pageNo, pageSize)
                .map(response -> unwrapUserProfiles(response));
    }

    @Override
    public Observable<List<Joke>> getLikeList(String token, int accountId,
                                                        int pageNo, int pageSize) {
        // Pages with pageNo and pageSize. The result goes through unwrapJokeList without tab
        // rewriting, so a failure gives an empty list.
        return api
                .getLikeList(token, accountId, pageNo, pageSize)
                .map(response -> unwrapJokeList(response, false));
    }

    @Override
    public Observable<List<UserInfo2>> searchUsers(String token, String nickNameQuery, int accountId,
                                                      int pageNo, int pageSize) {
        // The query string is forwarded unchanged. Nothing here trims it or checks for empty text,
        // so an empty query still produces a request.
        return api
                .searchUsers(token, nickNameQuery, accountId, pageNo, pageSize)
                .map(response -> unwrapUserInfo2List(response));
    }

    @Override
    public Observable<CommentResult> postComment(String token, int accountId,
                                                    int fenravoId, String content) {
        return api
                .postComment(token, accountId, fenravoId, content)
                .map(new Func1<ServerResponse<CommentResult>, CommentResult>() {
                    @Override
                    public CommentResult call(ServerResponse<CommentResult> response) {
                        // There are three outcomes. Status 1 emits the server's CommentResult,
                        // status -201 throws CommitBanException with the server message, and any
                        // other status emits an empty CommentResult.
                        if (response.getStatus() == 1) {
                            return response.getData();
                        } else if (response.getStatus() == -201) {
                            // An exception thrown inside an RxJava map is routed to the
                            // subscriber's onError. So only this case ends the stream with an
                            // error, and the subscriber must handle CommitBanException there.
                            throw new CommitBanException(response.getMessage());
                        } else {
                            return new CommentResult();
                        }
                    }
                });
    }

    @Override
    public Observable<ActionRecord> postUserActionResult(String token, int accountId, int fenravoId, int actionType) {
        // postUserAction sends the same four arguments but returns the raw envelope. This variant
        // unwraps an ActionRecord instead and falls back to an empty one.
        return api
                .postUserActionResult(token, accountId, fenravoId, actionType)
                .map(new Func1<ServerResponse<ActionRecord>, ActionRecord>() {
                    @Override
                    public ActionRecord call(ServerResponse<ActionRecord> response) {
                        return response.getStatus() == 1 ? response.getData() : new ActionRecord();
                    }
                });
    }

    @Override
    public Observable<List<UserProfile>> getFollowersList(String token, int followingId, int loginUserId,
                                               int pageNo, int pageSize) {
        // Counterpart of getFollowingList, keyed by followingId. It falls back to an empty list
        // through the shared helper.
        return api.getFollowersList(token, followingId, loginUserId, pageNo, pageSize)
                .map(response -> unwrapUserProfiles(response));
    }

    @Override
    public Observable<List<CommentReply>> getCommentRepliesList(String token, int commentId,
                                                             int page, int pageSize) {
        // page and pageSize select the page of replies for commentId. A failing status emits null,
        // so callers must null-check before iterating.
        return api.getCommentRepliesList(token, commentId, page, pageSize)
                .map(new Func1<ServerResponse<List<CommentReply>>, List<CommentReply>>() {
                    @Override
                    public List<CommentReply> call(ServerResponse<List<CommentReply>> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<MessageCount> getMessageCount(String token, int accountId, int id) {
        // id is forwarded together with accountId. A failing status emits null, so any consumer
        // must handle a missing MessageCount.
        return api.getMessageCount(token, accountId, id)
                .map(new Func1<ServerResponse<MessageCount>, MessageCount>() {
                    @Override
                    public MessageCount call(ServerResponse<MessageCount> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<ServerResponse> likeComment(String token, int commentId, int accountId) {
        // The argument order is commentId, then accountId. likeCommentReply uses the same order
        // with replyId in the first position.
        return api.likeComment(token, commentId, accountId);
    }

    @Override
    public Observable<FakeLabel> getTemplateLabel(String token, int accountId, int labelId, int isCustom) {
        // isCustom is passed through as an int unchanged. On failure this emits null, whereas
        // getTemplateList returns an empty list for the same FakeLabel type.
        return api.getTemplateLabel(token, accountId, labelId, isCustom)
                .map(new Func1<ServerResponse<FakeLabel>, FakeLabel>() {
                    @Override
                    public FakeLabel call(ServerResponse<FakeLabel> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<UserInfo> loadUserInfo(String token, int accountId) {
        // Emits null on failure, whereas updateUserInfo and registerUserInfo fall back to new
        // UserInfo(). The three UserInfo sources therefore need different failure checks in their
        // callers.
        return api.getUserInfo(token, accountId)
                .map(new Func1<ServerResponse<UserInfo>, UserInfo>() {
                    @Override
                    public UserInfo call(ServerResponse<UserInfo> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<ServerResponse> postAppOpen(String token, int accountId) {
        // Returns the raw envelope. Nothing here retries the call or interprets its status.
        return api.postAppOpen(token, accountId);
    }

    @Override
    public Observable<List<FakeLabel>> getTemplateList(String token, int accountId, int count) {
        // count is forwarded unchanged. A failing status gives an empty list.
        return api.getTemplateList(token, accountId, count)
                .map(new Func1<ServerResponse<List<FakeLabel>>, List<FakeLabel>>() {
                    @Override
                    public List<FakeLabel> call(ServerResponse<List<FakeLabel>> response) {
                        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
                    }
                });
    }

    @Override
    public Observable<List<Comment>> getTopComments(String token, int accountId, int fenravoId) {
        return api.getTopComments(token, accountId, fenravoId)
                .map(new Func1<ServerResponse<List<Comment>>, List<Comment>>() {
                    @Override
                    public List<Comment> call(ServerResponse<List<Comment>> response) {
                        // As with getCommentRepliesList, a failed status yields a null list, not an empty
                        // one.
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<List<Joke>> getDailyTop(String token, int accountId) {
        // A failing status emits an empty list. A status of 1 returns the server list as-is and
        // skips the tab-id rewriting of unwrapJokeList.
        return api.getDailyTop(token, accountId)
                .map(response -> response.getStatus() == 1 ? response.getData() : new ArrayList<>());
    }

    @Override
    public Observable<ServerResponse> postFollow(String token, int followersId, int followingId) {
        // Returns the raw envelope. It pairs with postUnfollow, which takes the same ids in the
        // same order.
        return api.postFollow(token, followersId, followingId);
    }

    @Override
    public Observable<List<Message2>> getMessageList(String token, int accountId, int id) {
        // id is forwarded together with accountId. A failure gives an empty list through
        // unwrapMessages.
        return api
                .getMessageList(token, accountId, id)
                .map(response -> this.unwrapMessages(response));
    }

    @Override
    public Observable<List<Joke>> getBeautyList(String token, int accountId, int pageCount) {
        // Only pageCount is sent to shape the result. No page number or offset is passed from
        // here.
        return api
                .getBeautyList(token, accountId, pageCount)
                .map(response -> unwrapJokeList(response, false));
    }

    @Override
    public Observable<FenravoContentResponse> getReviewList(String token, int accountId, int type) {
        // type is forwarded unchanged. A failing status emits null rather than an empty response
        // object.
        return api.getReviewList(token, accountId, type)
                .map(new Func1<ServerResponse<FenravoContentResponse>, FenravoContentResponse>() {
                    @Override
                    public FenravoContentResponse call(ServerResponse<FenravoContentResponse> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<ServerResponse> postUserAction(String token, int accountId, int fenravoId, int actionType) {
        // Raw counterpart of postUserActionResult, taking identical arguments.
        return api.postUserAction(token, accountId, fenravoId, actionType);
    }

    @Override
    public Observable<UserInfo> updateUserInfo(String token, BaseUser baseUser) {
        // baseUser is sent to api.updateUser as given. A failing status yields an empty UserInfo
        // rather than null.
        return api.updateUser(token, baseUser)
                .map(response -> response.getStatus() == 1 ? response.getData() : new UserInfo());
    }

    @Override
    public Observable<StatusResult> getIsFollow(String token, int followersId, int followingId) {
        return api
                .getIsFollow(token, followersId, followingId)
                .map(response -> this.unwrapStatusResult(response));
    }

    @Override
    public Observable<List<Comment>> loadCommentList(String token, int accountId,
                                                    int page, int pageSize) {
        // Reads through getCommentsByUser. It shares the empty-list fallback with getCommentList
        // via unwrapComments.
        return api
                .getCommentsByUser(token, accountId, page, pageSize)
                .map(response -> this.unwrapComments(response));
    }

    @Override
    public Observable<ServerResponse> likeCommentReply(String token, int replyId, int accountId) {
        // Returns the raw envelope. The caller reads the status to know whether the like was
        // recorded.
        return api.likeCommentReply(token, replyId, accountId);
    }

    @Override
    public Observable<ImageTemplate> loadImageTemplate(String token, int accountId, int id) {
        // Calls getTemplateDetail with id. A failing status emits null.
        return api.getTemplateDetail(token, accountId, id)
                .map(new Func1<ServerResponse<ImageTemplate>, ImageTemplate>() {
                    @Override
                    public ImageTemplate call(ServerResponse<ImageTemplate> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<Config> loadConfig(String token, int accountId) {
        // Emits null on failure. Callers that need default settings must supply them themselves,
        // because no empty Config is built here.
        return api
                .getConfigInfo(token, accountId)
                .map(response -> response.getStatus() == 1 ? response.getData() : null);
    }

    @Override
    public Observable<List<RecommendConfig>> loadRecommendConfigs(String token, int accountId) {
        // A failing status gives an empty list, so callers can iterate without a null check.
        return api.getRecommendConfig(token, accountId)
                .map(new Func1<ServerResponse<List<RecommendConfig>>, List<RecommendConfig>>() {
                    @Override
                    public List<RecommendConfig> call(ServerResponse<List<RecommendConfig>> response) {
                        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
                    }
                });
    }

    @Override
    public Observable<PartnerInfo> loadPartnerInfo(String token, int accountId) {
        // A failing status gives a new PartnerInfo rather than null.
        return api
                .getPartnerInfo(token, accountId)
                .map(response -> response.getStatus() == 1 ? response.getData() : new PartnerInfo());
    }

    @Override
    public Observable<List<Language>> getDetailLanguageList(String token, int accountId) {
        // Emits null on failure, while loadLanguages returns an empty list for the same
        // List<Language> type. Moving a caller from one method to the other changes the check it
        // needs.
        return api.getDetailLanguageList(token, accountId)
                .map(new Func1<ServerResponse<List<Language>>, List<Language>>() {
                    @Override
                    public List<Language> call(ServerResponse<List<Language>> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<List<KeywordTemplate>> loadKeywordTemplates(String token, int accountId) {
        // Reads through getCommentTemplate. A failing status gives an empty list.
        return api
                .getCommentTemplate(token, accountId)
                .map(response -> response.getStatus() == 1 ? response.getData() : new ArrayList<>());
    }

    @Override
    public Observable<PaymentAccount> postAccountInfoEdit(String token, String ut,
                                                   int accountId, String whatsappAccount, String payAccount) {
        return api
                .postAccountInfoEdit(token, ut, accountId, whatsappAccount, payAccount)
                .map(response -> {
                        // The status is folded into the emitted PaymentAccount's selectedType. For
                        // example, status -201 with message m emits a PaymentAccount with
                        // selectedType -201 and linkedAccount m. Status 1 gives selectedType 1 and
                        // status -2 gives selectedType -2. Any other status emits null, so
                        // subscribers need both a null check and a selectedType check.
                        if (response.getStatus() == 1) {
                            // On success the response data is not read. A new PaymentAccount
                            // carries only the status code.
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
                            result.setLinkedAccount(response.getMessage());
                            return result;
                        } else {
                        return null;
                        }
                    });
    }

    @Override
    public Observable<List<Joke>> getRecVideoHot(String token, int accountId, int size) {
        // size is forwarded unchanged. A failing status emits null, as getRecVideoByCurrent also
        // does.
        return api
                .getRecVideoHot(token, accountId, size)
                .map(response -> {
                    return response.getStatus() == 1 ? response.getData() : null;
                });
    }

    @Override
    public Observable<List<ImageEditConfig>> getImageEditTemplates(String token, String typeList) {
        // typeList is a single String passed on as is, so any joining of several types must happen
        // in the caller.
        return api
                .getImageEditTemplates(token, typeList)
                .map(new Func1<ServerResponse<List<ImageEditConfig>>, List<ImageEditConfig>>() {
                    @Override
                    public List<ImageEditConfig> call(ServerResponse<List<ImageEditConfig>> response) {
                        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
                    }
                });
    }

    @Override
    public Observable<LivingDetail> getLiveChannelDetail(String token, int channelId, int accountId) {
        // A failing status gives a new LivingDetail rather than null.
        return api
                .getLiveChannelDetail(token, channelId, accountId)
                .map(response -> response.getStatus() == 1 ? response.getData() : new LivingDetail());
    }

    @Override
    public Observable<List<Label>> getSubLabelList(String token, int loginUserId) {
        // Applies the same empty-list fallback as unwrapLabels, but writes it inline.
        return api
                .getSubLabelList(token, loginUserId)
                .map(new Func1<ServerResponse<List<Label>>, List<Label>>() {
                    @Override
                    public List<Label> call(ServerResponse<List<Label>> response) {
                        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
                    }
                });
    }

    @Override
    public Observable<List<QuizQuestion>> getBrainEarn(String token, int groupId) {
        // groupId is the only argument besides the token. A failing status gives an empty list.
        return api
                .getBrainEarn(token, groupId)
                .map(response -> response.getStatus() == 1 ? response.getData() : new ArrayList<>());
    }

    @Override
    public Observable<List<DailyFortune>> getHoroscope(String lang, int horoscopeId) {
        // Sends lang in place of a token. lang and horoscopeId go straight to the api, and a
        // failure gives an empty list.
        return api
                .getHoroscope(lang, horoscopeId)
                .map(response -> response.getStatus() == 1 ? response.getData() : new ArrayList<>());
    }

    @Override
    public Observable<List<GifListResult>> getGifUrls(String token, int accountId) {
        // A failing status gives an empty list.
        return api
                .getGifUrls(token, accountId)
                .map(response -> {
                    return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
                });
    }

    @Override
    public Observable<List<Language>> loadLanguages(String token, int accountId) {
        // Reads through getLanguageList and falls back to an empty list. getDetailLanguageList
        // emits null for the same failure.
        return api
                .getLanguageList(token, accountId)
                .map(response -> {
                    return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
                });
    }

    @Override
    public Observable<List<Event>> loadEvents(String token, int accountId) {
        // Reads through getConfigEvents. The empty-list fallback comes from unwrapEvents.
        return api
                .getConfigEvents(token, accountId)
                .map(response -> this.unwrapEvents(response));
    }

    @Override
    public Observable<ServerResponse> postCollect(String token, int fenravoId, int accountId) {
        // Takes a single fenravoId, while postUncollect takes an int array, so the collect and
        // uncollect calls have different shapes.
        return api.postCollect(token, fenravoId, accountId);
    }

    @Override
    public Observable<ReviewResult> postReviewPost(String token, int accountId, int fenravoId, int reviewAction,
                                                     int reportReason, String language) {
        // All five review arguments are forwarded in order. A failing status emits null, as
        // submitReviewLanguage also does.
        return api
                .postReviewPost(token, accountId, fenravoId, reviewAction, reportReason, language)
                .map(response -> {
                    return response.getStatus() == 1 ? response.getData() : null;
                });
    }

    @Override
    public Observable<List<Joke>> loadSearchResults(String token, String summary,
                                                       int accountId, int pageNo, int pageSize) {
        // searchDetails takes accountId before summary, which is the reverse of this method's
        // parameter order. Keep the swap when editing either signature.
        return api
                .searchDetails(token, accountId, summary, pageNo, pageSize)
                .map(response -> {
                    return response.getStatus() == 1 ? response.getData() : null;
                });
    }

    @Override
    public Observable<List<UserInfo3>> getPostRank(String token, int type, int loginUserId) {
        // type is forwarded unchanged. A failing status gives an empty list.
        return api
                .getPostRank(token, type, loginUserId)
                .map(new Func1<ServerResponse<List<UserInfo3>>, List<UserInfo3>>() {
                    @Override
                    public List<UserInfo3> call(ServerResponse<List<UserInfo3>> response) {
                        return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
                    }
                });
    }

    @Override
    public Observable<List<RecommendData>> getRecommendMoreList(String token, int accountId,
                                               int startIndex, int size) {
        // startIndex and size are forwarded unchanged. A failing status gives an empty list.
        return api
                .getRecommendMoreList(token, accountId, startIndex, size)
                .map(response -> response.getStatus() == 1 ? response.getData() : new ArrayList<>());
    }

    @Override
    public Observable<UserInfo> registerUserInfo(String token, BaseUser baseUser) {
        // Same shape as updateUserInfo, but it calls registerUser. A failure emits an empty
        // UserInfo.
        return api
                .registerUser(token, baseUser)
                .map(response -> response.getStatus() == 1 ? response.getData() : new UserInfo());
    }

    @Override
    public Observable<Integer> getLossReward(String token, String ut) {
        // Only the Integer payload is kept. A failing status emits 0, so a caller cannot tell a
        // failed request from a zero amount.
        return api
                .getLossReward(token, ut)
                .map(response -> response.getStatus() == 1 ? response.getData() : 0);
    }

    @Override
    public Observable<LuckyNumberResult> loadLuckyNumber(String lang, String birthday) {
        // Needs no token, like getHoroscope. birthday is passed in whatever format the caller
        // built, with no parsing here.
        return api
                .getLuckyNumber(lang, birthday)
                .map(response-> response.getStatus() == 1 ? response.getData() : new LuckyNumberResult());

    }

    @Override
    public Observable<Comment> loadComment(String token, int commentId) {
        // Reads through getCommentDetail. A failing status emits null.
        return api.getCommentDetail(token, commentId)
                .map(new Func1<ServerResponse<Comment>, Comment>() {
                    @Override
                    public Comment call(ServerResponse<Comment> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<FriendContentCount> loadFriendContentCount(String token, int accountId) {
        // Reads through getTabNotification. A failing status emits null.
        return api.getTabNotification(token, accountId)
                .map(new Func1<ServerResponse<FriendContentCount>, FriendContentCount>() {
                    @Override
                    public FriendContentCount call(ServerResponse<FriendContentCount> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<InviteInfo> loadInviteInfo(String token, int accountId) {
        // Reads through getInviteUrl. A failing status gives a new InviteInfo.
        return api
                .getInviteUrl(token, accountId)
                .map(response -> response.getStatus() == 1 ? response.getData() : new InviteInfo());
    }

    @Override
    public Observable<List<Quiz>> loadQuizzes(String token, int accountId) {
        // Reads through getH5QuizList. A failing status gives an empty list.
        return api
                .getH5QuizList(token, accountId)
                .map(response -> response.getStatus() == 1 ? response.getData() : new ArrayList<>());
    }

    @Override
    public Observable<List<Joke>> getCollectList(String token, int accountId, int pageNo, int pageSize) {
        // Goes through unwrapJokeList with clearTab false, so a failure gives an empty list and
        // tab ids are left untouched.
        return api
                .getCollectList(token, accountId, pageNo, pageSize)
                .map(response -> unwrapJokeList(response, false));
    }

    /**
     * The fenravoIds array is handed to the API without copying. Changing it before the request is built
     * changes what is sent.
     */
    @Override
    public Observable<ServerResponse> postDeleteDetails(String token, int[] fenravoIds, int accountId) {
        return api.postDeleteDetails(token, fenravoIds, accountId);
    }

    @Override
    public Observable<ServerResponse> getLossRewardReceive(String token, String ut) {
        // Returns the raw envelope. getLossReward reads the amount using the same token and ut
        // pair.
        return api.getLossRewardReceive(token, ut);
    }

    @Override
    public Observable<JokeWithPoint> saveItem(String token, FenravoItemVo itemVo) {
        return api.createDetail(token, itemVo)
                .map(new Func1<ServerResponse<JokeWithPoint>, JokeWithPoint>() {
                    @Override
                    public JokeWithPoint call(ServerResponse<JokeWithPoint> response) {
                        // Uses the same three-way mapping as postComment. Status 1 emits the
                        // created JokeWithPoint, status -201 throws CommitBanException into
                        // onError, and any other status emits an empty JokeWithPoint.
                        if (response.getStatus() == 1) {
                            return response.getData();
                        } else if (response.getStatus() == -201) {
                            throw new CommitBanException(response.getMessage());
                        } else {
                            return new JokeWithPoint();
                        }
                    }
                });
    }

    @Override
    public Observable<UserReward> postRewardAction(String token, int accountId, int actionType,
                                              int value, int referenceId) {
        // value and referenceId are forwarded unchanged. A failing status gives an empty
        // UserReward.
        return api
                .postRewardAction(token, accountId, actionType, value, referenceId)
                .map(new Func1<ServerResponse<UserReward>, UserReward>() {
                    @Override
                    public UserReward call(ServerResponse<UserReward> response) {
                        return response.getStatus() == 1 ? response.getData() : new UserReward();
                    }
                });
    }

    @Override
    public Observable<Integer> postQuizAnswer(String token, int questionId, int isCorrect,
                                              String activeId) {
        // Failure maps to -1, not 0 as in getLossReward. This keeps a failed answer apart from a
        // zero result.
        return api
                .postQuizAnswer(token, questionId, isCorrect, activeId)
                .map(response -> response.getStatus() == 1 ? response.getData() : -1);
    }

    @Override
    public Observable<UserIcon> uploadUserIcon(String token, MultipartBody.Part photoFile) {
        // The country region is read from the App singleton when this method is called, so the
        // upload carries whatever region is set at that moment.
        return api
                .uploadPhoto(token, photoFile, App.getInstance().getCountryRegion())
                .map(response -> this.unwrapUserIcon(response));
    }

    @Override
    public Observable<List<Joke>> getRecVideoByCurrent(String token, int accountId, int fenravoId, int size,
                                                 String labels, int sourcePage) {
        // A failing status gives a null list, unlike getLikeList, which returns an empty one.
        return api
                .getRecVideoByCurrent(token, accountId, fenravoId, size, labels, sourcePage)
                .map( response -> response.getStatus() ==  1 ? response.getData() : null);
    }

    @Override
    public Observable<List<Label>> getLabelList(String token, int accountId, int pageNo,
                                                int pageSize, int weight) {
        // weight is forwarded as the fifth argument. The fallback comes from unwrapLabels.
        return api
                .getLabelList(token, accountId, pageNo, pageSize, weight)
                .map(response ->this.unwrapLabels(response));
    }

    @Override
    public Observable<AuditorStatus> getReviewAuditorStatus(String token, int accountId) {
        // A failing status emits null, so a subscriber must null-check before reading the auditor
        // state.
        return api
                .getReviewAuditorStatus(token, accountId)
                .map(response -> response.getStatus() == 1 ? response.getData() : null);
    }

    @Override
    public Observable<Label> loadLabelDetail(String token, int accountId, int labelId) {
        // A failing status yields a default Label through unwrapLabel.
        return api
                .getLabelDetail(token, accountId, labelId)
                .map(response ->  unwrapLabel(response));
    }

    @Override
    public Observable<List<Joke>> getLabelStatusList(String token, int pageSize,
                                               int labelId, String fenravoIds, int accountId) {
        // fenravoIds is a single String, so any list of ids must already be joined by the caller.
        // The api parameters follow this method's own order.
        return api
                .getLabelStatusList(token, pageSize, labelId, fenravoIds, accountId)
                .map(response -> unwrapJokeList(response, false));
    }

    @Override
    public Observable<ServerResponse> postComplain(String token, int accountId,
                                                 int fenravoId, int reason, String reasonDescribe, String contactInfo) {
        // All six arguments are forwarded in order and the raw envelope is returned.
        return api.postComplain(token, accountId, fenravoId, reason, reasonDescribe, contactInfo);
    }

    @Override
    public Observable<ServerResponse> postMessageCollect(String token, int accountId, String messageType,
                                                  int eventType) {
        // Returns the raw envelope. messageType and eventType pass through unchanged.
        return api.postMessageCollect(token, accountId, messageType, eventType);
    }

    @Override
    public Observable<List<Joke>> getLabelNewList(String token, int labelId, int accountId,
                                                         String fenravoIds, int pageSize, int pageNo) {
        // Writes the empty-list fallback inline instead of calling unwrapJokeList. The arguments
        // follow this method's own order.
        return api
                .getLabelNewList(token, labelId, accountId, fenravoIds, pageSize, pageNo)
                .map(response ->  response.getStatus() == 1 ? response.getData() : new ArrayList<>());
    }

    @Override
    public Observable<List<Label>> searchLabels(String token, String labelNameQuery,
                                                    int accountId, int pageNo, int pageSize) {
        // The query is forwarded unchanged. The fallback comes from unwrapLabels.
        return api
                .searchLabels(token, labelNameQuery, accountId, pageNo, pageSize)
                .map(response ->  this.unwrapLabels(response));
    }

    @Override
    public Observable<BaseUser> getInviteProvider(String token, String ut, String uuid) {
        // A failing status gives a new BaseUser rather than null.
        return api
                .getInviteProvider(token, ut, uuid)
                .map(response -> response.getStatus() == 1 ? response.getData() : new BaseUser());
    }

    @Override
    public Observable<ServerResponse> postUncollect(String token, int[] fenravoIds, int accountId) {
        // Returns the raw envelope for an int array of ids.
        return api.postUncollect(token, fenravoIds, accountId);
    }

    @Override
    public Observable<List<Joke>> getShowList(String token, int labelId,
                                                        int currentFenravoId, int accountId, int pageCount, String action) {
        // The arguments are forwarded in the order received. The result goes through
        // unwrapJokeList without tab rewriting.
        return api
                .getShowList(token, labelId, currentFenravoId, accountId, pageCount, action)
                .map(response -> unwrapJokeList(response, false));
    }

    /**
     * The id list is passed straight to api.deleteComments. An empty list still produces a request.
     */
    @Override
    public Observable<ServerResponse> deleteComments(String token, List<Integer> commentIds) {
        return api.deleteComments(token, commentIds);
    }

    @Override
    public Observable<RewardInfo> getUserProperty(String token, String ut, int accountId) {
        // A failing status gives a new RewardInfo rather than null.
        return api
                .getUserProperty(token, ut, accountId)
                .map(response ->  response.getStatus() == 1 ? response.getData() : new RewardInfo());
    }

    @Override
    public Observable<ServerResponse> postCommentReply(String token, int accountId,
                                                    int commentId, String content) {
        // Returns the raw envelope, unlike postComment. A status of -201 is not turned into
        // CommitBanException here, so callers must check it themselves.
        return api.postCommentReply(token, accountId, commentId, content);
    }

    @Override
    public Observable<List<FontInfo>> getFontList(String token, int accountId) {
        // A failing status gives an empty list.
        return api
                .getFontList(token, accountId)
                .map(response ->  response.getStatus() == 1 ? response.getData() : new ArrayList<>());
    }

    @Override
    public Observable<ServerResponse> postLiveReward(String token, String ut, int channelId, int giftId) {
        // Returns the raw envelope. channelId and giftId pass through unchanged.
        return api.postLiveReward(token, ut, channelId, giftId);
    }

    @Override
    public Observable<QuizDetail> getH5QuizDetail(String token, int accountId, int quizId) {
        // A failing status gives a new QuizDetail rather than null.
        return api
                .getH5QuizDetail(token, accountId, quizId)
                .map(response ->  response.getStatus() == 1 ? response.getData() : new QuizDetail());
    }

    @Override

    public Observable<ServerResponse> postAttitude(String token, Integer accountId,Integer authorId, String labelIds) {
        // The boxed Integer ids are forwarded as they are, so a null id would reach the api
        // unchanged.
        return api.postAttitude(token, accountId,authorId, labelIds);
    }

    @Override

    public Observable<ServerResponse> postFcmInfo(String token, String registrationId,
                                                     int accountId, int type, String deviceModel,String deviceManufacturer) {
        // Returns the raw envelope. The device model and manufacturer strings are sent exactly as
        // supplied.
        return api.postFcmInfo(token, registrationId, accountId, type, deviceModel,deviceManufacturer);
    }

    @Override
    public Observable<Patron> getCalendarPatron(String lang, String name) {
        // Each response, including a failed one, is logged through Logger.d using its string form
        // before mapping. A failure then emits a new Patron.
        return api
                .getCalendarPatron(lang, name)
                .map(response ->
                         { com.orhanobut.logger.Logger.d("getUserPatron " + response);
                        return response.getStatus() == 1 ? response.getData() : new Patron();
        });
    }

    @Override
    public Observable<List<Joke>> getHotLabelDetails(String token, int labelId, int accountId,
                                                         String fenravoIds, int pageSize, int pageNo) {
        // api.getHotLabelDetails takes its arguments in its own order (pageSize, labelId, fenravoIds,
        // accountId, pageNo), not the order of this method's parameters. Keep that order when editing either
        // signature.
        return api
                .getHotLabelDetails(token, pageSize, labelId, fenravoIds, accountId, pageNo )
                .map(response -> unwrapJokeList(response, false));
    }

    @Override
    public Observable<ServerResponse> submitLocation(String token, double latitude, double longitude,
                                                     String countryName, String provinceName, String cityName, int accountId) {
        // latitude and longitude are forwarded as doubles without any range check. The raw
        // envelope is returned.
        return api.postLocation(token, latitude, longitude, countryName, cityName, provinceName, accountId);
    }

    @Override
    public Observable<List<Joke>> getDetailsByIds(String token, int accountId, String fenravoIds) {
        // fenravoIds is one String. The list goes through unwrapJokeList, so a failure gives an
        // empty list.
        return api
                .getDetailsByIds(token, accountId, fenravoIds)
                .map(response -> unwrapJokeList(response, false));
    }

    @Override
    public Observable<List<UserInfo2>> getUserInfoList(String token, String ut,String thirdAccountIdList) {
        // thirdAccountIdList is one String. A failing status gives an empty list.
        return api.getUserInfoList(token, ut,thirdAccountIdList)
                .map(response ->  response.getStatus() == 1 ? response.getData() : new ArrayList<>());
    }

    @Override
    public Observable<List<Joke>> getDetailByAuthorCity(String token, int fenravoId,int accountId,String cityName, int size) {
        // cityName and size are forwarded unchanged. A failure gives an empty list through
        // unwrapJokeList.
        return api
                .getDetailByAuthorCity(token, fenravoId, accountId,cityName,size )
                .map(response -> unwrapJokeList(response, false));
    }

    @Override
    public Observable<ServerResponse> postReward(String token, String ut,
                                                         int fenravoId, int coins) {
        // coins is forwarded without validation and the raw envelope is returned.
        return api.postReward(token, ut, fenravoId, coins);
    }

    @Override
    public Observable<RewardInfo2> getRewardList(String token, String ut, int fenravoId) {
        // A failing status emits null, so a subscriber must null-check before reading reward data.
        return api
                .getRewardList(token, ut, fenravoId)
                .map(new Func1<ServerResponse<RewardInfo2>, RewardInfo2>() {
                    @Override
                    public RewardInfo2 call(ServerResponse<RewardInfo2> response) {
                        return response.getStatus() == 1 ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<ServerResponse> postInvite(String token, String ut, String param, String uuid) {
        // Returns the raw envelope. param and uuid pass through unchanged.
        return api.postInvite(token, ut, param, uuid);
    }

    @Override
    public Observable<List<Visitor>> loadVisitors(String ut) {
        // Only ut is sent, with no token. A failing status gives an empty list.
        return api.getVisitors(ut).map(response -> {
            return response.getStatus() == 1 ? response.getData() : new ArrayList<>();
        });
    }

    @Override
    public Observable<ServerResponse> collectUserEvents(EventRecord eventRecord) {
        // Neither a token nor ut is passed, so eventRecord is the whole request.
        return api.collectUserEvents(eventRecord);
    }

    @Override
    public Observable<List<RecommendData>> getLabelRecommendList(String token, String ut) {
        return api.getLabelRecommendList(token, ut)
                .map(new Func1<ServerResponse<List<RecommendData>>, List<RecommendData>>() {
                    @Override
                    public List<RecommendData> call(ServerResponse<List<RecommendData>> response) {
                        // A failing status gives an empty list, matching getRecommendMoreList, which wraps
                        // the same RecommendData type.
                        return (response.getStatus() == 1) ? response.getData() : new ArrayList<>();
                    }
                });
    }

    @Override
    public Observable<ServerResponse> subscribeLabelsRecommend(String token, String ut, List<Integer> labelIdList) {
        // labelIdList is forwarded as given and the raw envelope is returned.
        return api.subscribeLabelsRecommend(token, ut, labelIdList);
    }

    @Override
    public Observable<List<VisitorDetail>> getLiveVisitors(String token, int accountId, int channelId,
                                                          int currentId, int pageNo, int pageSize) {
        // currentId, pageNo and pageSize are forwarded unchanged. A failing status gives an empty
        // list.
        return api.getLiveVisitors(token, accountId, channelId, currentId, pageNo, pageSize)
                .map(new Func1<ServerResponse<List<VisitorDetail>>, List<VisitorDetail>>() {
                    @Override
                    public List<VisitorDetail> call(ServerResponse<List<VisitorDetail>> response) {
                        return (response.getStatus() == 1) ? response.getData() : new ArrayList<>();
                    }
                });
    }

    @Override
    public Observable<ServerResponse> postAppActive(String token, int accountId, String uuid,
                                                    String activeId, String taskId) {
        // Returns the raw envelope. uuid, activeId and taskId pass through unchanged.
        return api.postAppActive(token, accountId, uuid, activeId, taskId);
    }

    @Override
    public Observable<QuizResult> postQuizUserChoice(String token, int accountId, int quizId, List<UserChoice> choices) {
        // choices is turned into a JSON string by a new Gson instance when this method runs, so
        // later changes to the list do not alter the request. For example, two UserChoice objects
        // become a JSON array of two elements. A failing status emits a new QuizResult.
        return api.postQuizUserChoice(token, accountId, quizId, new Gson().toJson(choices))
                .map(new Func1<ServerResponse<QuizResult>, QuizResult>() {
                    @Override
                    public QuizResult call(ServerResponse<QuizResult> response) {
                        return (response.getStatus() == 1) ? response.getData() : new QuizResult();
                    }
                });

    }
    @Override
    public Observable<List<Joke>> getRecImageByCurrent(String token, int accountId, int fenravoId,
                                                    int size, String labels, int sourcePage) {
        // Takes the same arguments as getRecVideoByCurrent and emits null on a failing status.
        return api.getRecImageByCurrent(token, accountId, fenravoId, size, labels, sourcePage)
                .map(new Func1<ServerResponse<List<Joke>>, List<Joke>>() {
                    @Override
                    public List<Joke> call(ServerResponse<List<Joke>> response) {
                        return (response.getStatus() == 1) ? response.getData() : null;
                    }
                });
    }

    @Override
    public Observable<ReviewResult> submitReviewLanguage(String token, int accountId, int fenravoId,
                                                int languageAction, String language) {
        // languageAction and language are forwarded unchanged. A failing status emits null.
        return api.postReviewLanguage(token, accountId, fenravoId, languageAction, language)
                .map(new Func1<ServerResponse<ReviewResult>, ReviewResult>() {
                    @Override
                    public ReviewResult call(ServerResponse<ReviewResult> response) {
                        return (response.getStatus() == 1) ? response.getData() : null;
                    }
                });

    }

    /**
     * Sends the brain-earner reward: ut as the ut header and the descriptor's id, label and
     * count as groupId, activeId and correctCount. The response data is an Integer. Failure maps to -1, so -1 must
     * never be a valid success value.
     */
    @Override
    public Observable<Integer> postBrainEarnerReward(String token, String ut,
                                                ItemDescriptor descriptor) {
        // descriptor is dereferenced when this method is called, before any subscription. A null
        // descriptor throws immediately rather than reaching onError.
        return api.postBrainEarnerReward(token, ut, descriptor.getId(),
                descriptor.getLabel(), descriptor.getCount())
                .map(response -> {
                    if (response.getStatus() == 1) {
                        return response.getData();
                    } else {
                        return -1;
                    }
                });
    }

    @Override
    public Observable<ServerResponse> submitAdInfo(String token, AdInfoVo adInfo) {
        // The app token goes as head_info and the ad payload as the body; no user token is sent.
        return api.postAdInfo(token, adInfo);
    }
}
