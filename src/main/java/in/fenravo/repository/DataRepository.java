package in.fenravo.repository;

import android.content.Context;
import android.text.TextUtils;

import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.orhanobut.logger.Logger;
import com.alsatec.fineadsdk.model.AdInfoVo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import rx.Observable;
import rx.schedulers.Schedulers;

import in.fenravo.App;
import in.fenravo.bean.GifListResult;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.FenravoItemVo;
import in.fenravo.bean.Quiz;
import in.fenravo.bean.Stats;
import in.fenravo.bean.UserIcon;
import in.fenravo.bean.UserInfo;
import in.fenravo.bean.Visitor;
import in.fenravo.bean.AuditorStatus;
import in.fenravo.bean.DailyFortune;
import in.fenravo.bean.ItemDescriptor;
import in.fenravo.bean.KeywordTemplate;
import in.fenravo.bean.LuckyNumberResult;
import in.fenravo.bean.PartnerInfo;
import in.fenravo.bean.Patron;
import in.fenravo.bean.QuizDetail;
import in.fenravo.bean.QuizQuestion;
import in.fenravo.bean.QuizResult;
import in.fenravo.bean.RewardInfo;
import in.fenravo.bean.RewardInfo2;
import in.fenravo.bean.UserChoice;
import in.fenravo.data.network.entity.Account;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.Config;
import in.fenravo.data.network.entity.Event;
import in.fenravo.data.network.entity.FenravoContentResponse;
import in.fenravo.data.network.entity.InviteInfo;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.Message2;
import in.fenravo.data.network.entity.MessageCount;
import in.fenravo.data.network.entity.RecommendConfig;
import in.fenravo.data.network.entity.RecommendIds;
import in.fenravo.data.network.entity.ReviewResult;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.StatusResult;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.data.network.entity.UserProfile;
import in.fenravo.data.network.entity.ActionRecord;
import in.fenravo.data.network.entity.BaseUser;
import in.fenravo.data.network.entity.CommentReply;
import in.fenravo.data.network.entity.CommentResult;
import in.fenravo.data.network.entity.EventRecord;
import in.fenravo.data.network.entity.FakeLabel;
import in.fenravo.data.network.entity.FontInfo;
import in.fenravo.data.network.entity.FriendContentCount;
import in.fenravo.data.network.entity.ImageEditConfig;
import in.fenravo.data.network.entity.ImageTemplate;
import in.fenravo.data.network.entity.JokeWithPoint;
import in.fenravo.data.network.entity.Language;
import in.fenravo.data.network.entity.PaymentAccount;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.data.network.entity.UserInfo2;
import in.fenravo.data.network.entity.UserInfo3;
import in.fenravo.data.network.entity.UserReward;
import in.fenravo.remote.api.FenravoApi;
import in.fenravo.base.net.api.ApiServiceImpl;
import in.fenravo.base.net.api.ApiService;
import in.fenravo.repository.db.DatabaseHelper;
import in.fenravo.core.db.joke.JokeContentValuesMapper;
import in.fenravo.core.db.joke.JokeCursorMapper;
import in.fenravo.core.db.joke.JokeDao;
import in.fenravo.core.db.joke.JokeWhereClause;
import in.fenravo.storage.db.label.LabelCursorMapper;
import in.fenravo.storage.db.label.LabelKeyFilter;
import in.fenravo.storage.db.label.LabelStore;
import in.fenravo.storage.db.label.LabelWriter;
import in.fenravo.storage.db.message.MessageCursorMapper;
import in.fenravo.storage.db.message.MessageKeyFilter;
import in.fenravo.storage.db.message.MessageStore;
import in.fenravo.storage.db.message.MessageWriter;
import in.fenravo.storage.db.recommend.RecommendCursorMapper;
import in.fenravo.storage.db.recommend.RecommendKeyFilter;
import in.fenravo.storage.db.recommend.RecommendStore;
import in.fenravo.storage.db.recommend.RecommendWriter;
import in.fenravo.base.utils.FileUtils;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.living.LivingDetail;
import in.fenravo.ui.living.VisitorDetail;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.ServerSetting;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Process-wide singleton that joins the Retrofit endpoints with the local cache stores for jokes,
 * labels, messages and recommend rows. Many fetch methods also write their results into those
 * stores before passing them on.
 */
public class DataRepository {
    /**
     * Retrofit requires a base URL that ends in "/", hence the appended slash. It is read once,
     * when the client is built, so changing it later does not affect an existing instance.
     */
    public static String baseUrl = AppConstants.baseUrl + "/";
    private static DataRepository instance;
    private Context context;

    /**
     * One-shot result. getJokesFromServer hands it out once and then clears it, and saveJokes also
     * clears it whenever fresh jokes are stored.
     */
    private Observable<List<Joke>> preloadedJokes;

    private JokeDao jokeDao;
    private LabelStore labelDao;
    private MessageStore messageDao;
    private RecommendStore recommendDao;

    private Retrofit retrofit;
    private FenravoApi apiService;
    private ApiService requestService;
    private StorIOSQLite cache;
    private String userAgent;

    private String pageTagsFileName = "page_tags";
    /**
     * Non-null only on the first app open. It holds the tab ids as strings so that remove(Object)
     * deletes by value; an Integer list would resolve remove(int) to a removal by index.
     */
    private ArrayList<String> firstOpenTabIds;

    private DataRepository(Context context) {
        this.context = context;
        init();
    }

    /**
     * A new token string is built for every request, so its value reflects whatever the source
     * returns at call time.
     */
    private String getAppToken() {
        return toJson(app.sdk.core.collect.device.DeviceUtils.getDeviceInfo(context));
    }

    /**
     * Used only by sendUserAccount; every other authenticated call sends getAppToken instead.
     */
    private String buildAuthToken() {
        app.sdk.core.collect.device.AppToken builder = app.sdk.core.collect.device.AppToken.create(context);
        builder.setDeviceInfo(app.sdk.core.collect.device.DeviceUtils.getDeviceInfo(context));
        return toJson(builder);
    }

    public boolean hasCachedTab(int id, int page) {
        return jokeDao.saveTabPage(id, page);
    }

    /**
     * The tab list is loaded first because it decides which per-tab joke caches get purged. The
     * cutoff is the current time, and the "show_1" bucket is purged too, since the label feed and
     * the show feed save under that key. Labels and recommend rows are always cleared; messages
     * are cleared only on request.
     */
    public void updateTabsAndCache(int lastTabId, boolean clearMessages) {
        List<TabInfo> tabs = fetchTagsAndPreload(lastTabId);

        long now = System.currentTimeMillis();
        for (TabInfo info : tabs) {
            jokeDao.deleteBefore(now, String.valueOf(info.getTabId()));
        }
        jokeDao.deleteBefore(now, "show_" + String.valueOf(1));
        labelDao.clear();
        recommendDao.clear();

        if (clearMessages) {
            messageDao.clear();
        }
    }

    public int deleteUsedRecommendIds(int tabId, int type, List<Integer> fenravoIds) {
        int result = recommendDao.deleteUsedRecommendIds(tabId, type, fenravoIds);
        Logger.d("deleteUsedRecommendIds num:" + result);
        return result;
    }

    public long getCacheSize() {
        return jokeDao.getCacheSize();
    }

    public int deleteOldMessages(int day) {
        int num = messageDao.deleteOldMessages(day);
        Logger.d("deleteOldMessagesFromDB deleteNum:" + num);
        return num;
    }

    public int deleteMessagesFromDB(int userId, boolean upOrDown) {
        int num = messageDao.deleteMessages(upOrDown);
        Logger.d("deleteMessagesFromDB deleteNum:" + num);
        return num;
    }

    /**
     * Retrofit must be built before the stores, and both before anything reads a field. The
     * instance is not reachable until the constructor returns, so no request can run before
     * userAgent is set.
     */
    private void init() {
        initRetrofit();
        initDatabases();

        // On a first open, tabs -1, 0, 1 and 2 each get one request with account -1 (see
        // getJokesFromServer).
        boolean firstOpen = SharedPrefsUtils.getBoolean3(context, "common_config", "first_open", true);
        if (firstOpen) {
            firstOpenTabIds = new ArrayList<>();
            firstOpenTabIds.add(String.valueOf(-1));
            firstOpenTabIds.add(String.valueOf(0));
            firstOpenTabIds.add(String.valueOf(1));
            firstOpenTabIds.add(String.valueOf(2));
        }
        // Read per request by rewriteRequest. It must not be null, because OkHttp rejects a null
        // header value.
        userAgent = CommonUtils.getUserAgent();
    }

    private void initRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Every call passes through rewriteRequest, so all requests get the User-Agent header and
        // Domain-Name routing.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(rewriteRequest(chain.request()));
            }
        });
        // All three timeouts are 30 seconds. Slow uploads and downloads share the same limits as
        // ordinary calls.
        builder.readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();

        Gson gson = new GsonBuilder().create();
        Retrofit.Builder builder2 = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        builder2.client(client);

        retrofit = builder2.build();
        apiService = retrofit.create(FenravoApi.class);
        requestService = new ApiServiceImpl(apiService);
    }

    /**
     * A single "Domain-Name" header selects the target. "fenravo_https" keeps the host and forces
     * https, the other three known names swap both host and scheme, and an absent or unknown name
     * leaves the URL unchanged. addHeader appends, so any User-Agent already on the request is
     * kept next to this one.
     */
    public Request rewriteRequest(Request request) {
        // Null passes straight through, with no header added.
        if (request == null) {
            return request;
        }

        String url = request.url().toString();

        String domainName = getDomainName(request);

        Request.Builder newBuilder = request.newBuilder();
        if (!TextUtils.isEmpty(domainName)) {
            if (TextUtils.equals(domainName, "fenravo_https")) {
                HttpUrl newUrl = ServerSetting.url(request.url().newBuilder().scheme("https").build());
                return newBuilder.url(newUrl)
                        .addHeader("User-Agent", userAgent)
                        .build();
            } else if (TextUtils.equals(domainName, "fenravo_events")) {
                HttpUrl newUrl = ServerSetting.url(request.url().newBuilder().scheme("https").host("stats.app.example").build());
                return newBuilder.url(newUrl)
                        .addHeader("User-Agent", userAgent)
                        .build();
            } else if (TextUtils.equals(domainName, "fenravo_files")) {
                HttpUrl newUrl = ServerSetting.url(request.url().newBuilder().scheme("https").host("files.app.example").build());
                return newBuilder.url(newUrl)
                        .addHeader("User-Agent", userAgent)
                        .build();
            } else if (TextUtils.equals(domainName, "fenravo_calender")) {
                HttpUrl newUrl = ServerSetting.url(request.url().newBuilder().scheme("https").host("web.app.example").build());
                return newBuilder.url(newUrl)
                        .addHeader("User-Agent", userAgent)
                        .build();
            }
        }
        return newBuilder.addHeader("User-Agent", userAgent)
                .build();
    }

    /**
     * Returns null when the header is absent. If there are two or more values, the exception is
     * thrown inside the interceptor and the request is never sent.
     */
    private String getDomainName(Request request) {
        List<String> headerValues = request.headers("Domain-Name");
        if (headerValues == null || headerValues.size() == 0) return null;

        if (headerValues.size() > 1) {
            throw new IllegalArgumentException("Only one Domain-Name in the headers");
        }

        return request.header("Domain-Name");
    }

    /**
     * Each entity type is registered with its own writer, cursor mapper and key filter on one
     * shared helper. Stats rows use the Recommend* mappers, because the recommend store holds
     * Stats objects. All four stores wrap the same cache object, so closing it ends all of them.
     */
    private void initDatabases() {
        DatabaseHelper helper = new DatabaseHelper(context);
        DefaultStorIOSQLite.CompleteBuilder cacheBuilder = DefaultStorIOSQLite.builder()
                .sqliteOpenHelper(helper);

        cacheBuilder.addTypeMapping(Joke.class, SQLiteTypeMapping
                .<Joke>builder()
                .putResolver(new JokeContentValuesMapper())
                .getResolver(new JokeCursorMapper())
                .deleteResolver(new JokeWhereClause())
                .build());

        cacheBuilder.addTypeMapping(Label.class, SQLiteTypeMapping
                .<Label>builder()
                .putResolver(new LabelWriter())
                .getResolver(new LabelCursorMapper())
                .deleteResolver(new LabelKeyFilter())
                .build());

        cacheBuilder.addTypeMapping(Message2.class, SQLiteTypeMapping
                .<Message2>builder()
                .putResolver(new MessageWriter())
                .getResolver(new MessageCursorMapper())
                .deleteResolver(new MessageKeyFilter())
                .build());

        cacheBuilder.addTypeMapping(Stats.class, SQLiteTypeMapping
                .<Stats>builder()
                .putResolver(new RecommendWriter())
                .getResolver(new RecommendCursorMapper())
                .deleteResolver(new RecommendKeyFilter())
                .build());

        cache = cacheBuilder.build();

        jokeDao = new JokeDao((DefaultStorIOSQLite) cache);
        labelDao = new LabelStore(cache);
        messageDao = new MessageStore(cache);
        recommendDao = new RecommendStore(cache);
    }

    /**
     * Both entry points create the instance lazily under the class lock. Once it exists, any
     * context passed later is ignored.
     */
    public static synchronized void initInstance(Context context) {
        if (instance == null) {
            instance = new DataRepository(context);
        }
    }

    public static synchronized DataRepository getInstance(Context context) {
        if (instance == null) {
            instance = new DataRepository(context);
        }
        return instance;
    }

    /**
     * Closes the cache and drops the instance, so the next getInstance builds a fresh one. A
     * caller still holding the old reference will find its stores and services null.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.closeResources();
            instance = null;
        }
    }

    /**
     * An IOException from close is only logged. The fields below are nulled whether or not the
     * close succeeded.
     */
    private void closeResources() {
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        retrofit = null;
        apiService = null;
        requestService = null;

        cache = null;
        jokeDao = null;
        labelDao = null;

        messageDao = null;
        recommendDao = null;
    }

    public Observable<List<Joke>> getJokesFromServer(int tabId, int curAccountId, int num, int page, String order) {
        //有预加载的数据，不走网络
        if (preloadedJokes != null) {
            // The preloaded result is returned in place of a network call, so tabId, page and the
            // other arguments are ignored for this one call.
            Observable<List<Joke>> temp = preloadedJokes;
            preloadedJokes = null;

            Logger.e("use preload jokes!");
            return temp;
        }

        // Each first-open tab is sent once with account -1 and then removed from the list, so
        // later requests for that tab use the real account.
        if (firstOpenTabIds != null && firstOpenTabIds.contains(String.valueOf(tabId))) {
            firstOpenTabIds.remove(String.valueOf(tabId));
            curAccountId = -1;
        }

        Logger.i("getJokesFromServer, curAccountId:" + curAccountId + ", tab:" + tabId);

        // Results are cached under the tab id as a string, the same key updateTabsAndCache purges.
        return requestService.loadPatronsByFilter(getAppToken(), tabId, curAccountId, num, page, order)
                .subscribeOn(Schedulers.io())
                .map(jokes -> {
                    saveJokes(jokes, String.valueOf(tabId));
                    return jokes;
                });
    }

    /**
     * An empty list changes nothing, and preloadedJokes stays as it was. The returned list is
     * always the input, including any items skipped here.
     */
    public List<Joke> saveJokes(List<Joke> jokes, String tabId) {
        if (!jokes.isEmpty()) {
            long now = System.currentTimeMillis();
            List<Joke> list = new ArrayList<>();
            for (Joke joke : jokes) {
                // Content type 9 is neither cached nor stamped unless YouTube is installed.
                if ((Integer.valueOf(joke.getFenravoType()) == 9) && !CommonUtils.isYoutubeInstalled) {
                    continue;
                }

                // Create time is stored in seconds as well as milliseconds; for example,
                // 1500000000123 becomes 1500000000.
                joke.setTabId(tabId);
                joke.setCreateTime(Long.valueOf(now));
                joke.setPublishTime(joke.getCreateTime() / 1000);
                // Inserting at index 0 stores the items in reverse server order, so A, B, C is
                // saved as C, B, A.
                list.add(0, joke);
                Logger.d("save " + joke);
            }

            // After the save, entries in this tab cached more than 3600000 ms (one hour) before
            // this batch are deleted.
            Logger.d("save result " + jokeDao.saveJokes(list) + ", dele:" + jokeDao.deleteBefore(now - 3600000, tabId));

            list.clear();

            // Once fresh jokes are stored, a pending preload is dropped so it cannot be served in
            // their place.
            preloadedJokes = null;
        }
        return jokes;
    }

    public Observable<List<Message2>> fetchCachedMessages(int type) {
        return messageDao.getMessages(type)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Joke>> fetchJokesByTag(String tag) {
        return jokeDao.getJokes(tag)
                .subscribeOn(Schedulers.newThread())
                ;
    }

    public Observable<ServerResponse> fetchStats(int uid, int type, int num) {
        return requestService.loadSortedStatus(getAppToken(), uid, type, num)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the page tags for one tab and writes them to the page_tags file through
     * saveResponse.
     */
    private Observable<Boolean> preloadTab(final int tabId) {
        return Observable.just(1)
                .flatMap(integer -> requestService.loadItemsPage(tabId, getAppToken()))
                .subscribeOn(Schedulers.io())
                .map(response -> saveResponse(response))
                ;
    }

    public Observable<List<Language>> fetchSettings(int accountId) {
        return requestService.loadLanguages(getAppToken(), accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Stats>> fetchRecommendJokes(int tabId, int page) {
        return recommendDao.getRecommends(tabId, page)
                .subscribeOn(Schedulers.io())
                ;
    }

    public Observable<List<Joke>> fetchFilteredJokes(String tag, int num, int page, int mediaType) {
        return requestService.loadSearchResults(getAppToken(), tag, num, page, mediaType)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Joke>> fetchJokesByPage(int tabId, int page) {
        return requestService.loadWallet(getAppToken(), tabId, page)
                .subscribeOn(Schedulers.newThread())
                ;
    }

    public Observable<List<Joke>> fetchJokesByLabelFeed(int tabId, int accountId, int num, int page, String order) {
        return requestService.loadPatronsByKeyword(getAppToken(), tabId, num, accountId, page, order)
                .subscribeOn(Schedulers.io())
                .map(jokes -> {
                    // The label feed shares the "show_1" cache key with fetchShowJokes.
                    saveJokes(jokes, "show_" + String.valueOf(1));
                    return jokes;
                });
    }

    public Observable<List<Joke>> fetchJokesByUser(int uid, int tabId, int num) {
        return requestService.loadJokes(getAppToken(), uid, tabId, num)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Joke>> fetchTagsDetail(int num, int accountId, int tagId) {
        return requestService.loadPatronsByTag(getAppToken(), num, accountId, tagId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> fetchTopicFeed(int uid, int topicId, String tag) {
        return requestService.loadLogs(getAppToken(), uid, topicId, tag)
                .subscribeOn(Schedulers.io());
    }

    public Observable<UserInfo> fetchUserProfile(int uid) {
        return requestService.loadUserInfo(getAppToken(), uid)
                .subscribeOn(Schedulers.io());
    }

    public Observable<FenravoContentResponse> fetchUserDetail(int curUserId, int expectUserId) {
        return requestService.loadVisits(getAppToken(), curUserId, expectUserId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> fetchAccountDetail(String timestamp, String deviceId, String userId) {
        return requestService.loadKeyed(getAppToken(), timestamp, deviceId, userId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<Integer> fetchSocialCount(ItemDescriptor intent) {
        return requestService.saveItemDescriptor(getAppToken(), SocialManager.getInstance().getUserToken(), intent)
                .subscribeOn(Schedulers.io());
    }

    public Observable<PaymentAccount> fetchFromServer(int tabId, String deviceId, String timestamp, String accountId) {
        return requestService.submitReport(getAppToken(), deviceId, tabId, timestamp, accountId)
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<List<Joke>> fetchTabJokes(String deviceId, int tabId, int num, int page) {
        return requestService.loadPatronsByCode(getAppToken(), tabId, num, deviceId, page)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Joke>> fetchSelectedJokes(int tabId, int num, String deviceId, int recommendId, int page) {
        return requestService.loadSortedPatrons(getAppToken(), tabId, num, deviceId, recommendId, page)
                .subscribeOn(Schedulers.io())
                .map(jokes -> {
                    checkAndSaveJokes(jokes, String.valueOf(tabId), page);
                    return jokes;
                });
    }

    private List<Message2> saveMessages(List<Message2> messages, int type) {
        if (messages != null && messages.size() > 0) {
            Logger.d("save result " + messageDao.saveMessages(messages));
        }
        return messages;
    }

    /**
     * Page 0 purges this tab's cache before saving, so a refresh replaces earlier entries. Later
     * pages add to them.
     */
    private List<Joke> checkAndSaveJokes(List<Joke> jokes, String tabId, int page) {
        Logger.d("checkAndSaveJokes tabId:" + tabId + " page:" + page);

        if (page == 0) {
            long sinceTime = System.currentTimeMillis();
            jokeDao.deleteBefore(sinceTime, tabId);
        }

        saveJokes(jokes, tabId);
        return jokes;
    }

    public Observable<ServerResponse> sendUserAction(int userId, FenravoItem fenravoItem, int actionType) {
        // Local counts come from the caller's FenravoItem, not from the server response.
        return requestService.loadSortedStatus(getAppToken(), userId, fenravoItem.fenravoId, actionType)
                .map(resp -> {
                    Logger.d("sendUserActionToServer fenravoId:" + fenravoItem.fenravoId + " actionType:" + actionType);

                    // Actions 0 and 1 are remembered per fenravoId in preferences and also update
                    // the cached counts. Action 13 updates counts only, and any other action
                    // leaves local state untouched.
                    if ((actionType == 0) || (actionType == 1)) {
                        SharedPrefsUtils.putInt3(context, "joke_user_action_table", String.valueOf(fenravoItem.fenravoId), actionType);
                    } else if (actionType != 13) {
                        return resp;
                    }

                    jokeDao.updateCounts(fenravoItem.fenravoId, fenravoItem.upCount, fenravoItem.downCount, fenravoItem.playCount);
                    return resp;
                })
                .subscribeOn(Schedulers.io());
    }

    public Observable<Label> fetchLabelDetail(int num, int uid) {
        return requestService.loadLabelDetail(getAppToken(), num, uid)
                .subscribeOn(Schedulers.io())
                .map(label -> {
                    saveLabel(label);
                    return label;
                });
    }

    private Label saveLabel(Label label) {
        // A label is stored only when both title and description are non-empty; otherwise it is
        // passed on unsaved.
        if (!TextUtils.isEmpty(label.getLabelName()) && !TextUtils.isEmpty(label.getLabelContent())) {
            label.setUpdateTime(System.currentTimeMillis());
            Logger.d("saveLabelToDB result " + labelDao.saveLabel(label));
        }
        return label;
    }

    public Label getLabelById(int labelId) {
        return labelDao.getLabel(labelId);
    }

    public Observable<List<Label>> fetchLabelJokes(String tagName, int accountId, int page, int num) {
        return requestService.loadLabelsBySlot(getAppToken(), tagName, accountId, page, num)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Label>> fetchLabelStats(int accountId, int tabId, int num) {
        return requestService.loadLabelsByIds(getAppToken(), accountId, tabId, num)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Label>> fetchLabels(int accountId) {
        return requestService.loadFavorites(getAppToken(), accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<KeywordTemplate>> fetchCreators(int uid) {
        return requestService.loadKeywordTemplates(getAppToken(), uid)
                .subscribeOn(Schedulers.io());
    }

    /**
     * The tags come from the page_tags file, or from the defaults when the file is unusable. They
     * reflect the last saved response, not this preload.
     */
    public List<TabInfo> fetchTagsAndPreload(int lastTabId) {
        List<TabInfo> tags = loadTags();
        preloadTab(lastTabId).subscribe(saved -> {}, Throwable::printStackTrace);
        return tags;
    }

    private boolean saveResponse(ServerResponse<List<TabInfo>> response) {
        // Only code 1 is stored; any other code returns false and leaves the old file in place.
        if (response.getStatus() != 1) {
            return false;
        }

        String content = new Gson().toJson(response.getData());
        File file = new File(context.getFilesDir(), pageTagsFileName);
        try {
            // The file is written only when internal storage has free space. Otherwise, or when
            // the write throws, the result is false.
            if (FileUtils.hasFreeInternalStorage()) {
                FileUtils.writeText(file, content);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private List<TabInfo> loadTagsFromFile() {
        File file = new File(context.getFilesDir(), pageTagsFileName);
        // Files of 10 bytes or less fall back to the default tabs. An empty JSON array "[]" is
        // only 2 bytes, so it lands here.
        if (!file.exists() || file.length() <= 10) {
            return FileUtils.getDefaultTabs(context);
        }

        List<TabInfo> tabs = null;
        try {
            String content = FileUtils.readText(file);
            Type type = new TypeToken<List<TabInfo>>() {
            }.getType();
            tabs = new Gson().fromJson(content, type);
            // A file that parses to null or to an empty list also falls back to the defaults.
            if (tabs == null || tabs.isEmpty()) {
                return FileUtils.getDefaultTabs(context);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return FileUtils.getDefaultTabs(context);
        }

        return tabs;
    }

    private List<TabInfo> loadTags() {
        return loadTagsFromFile();
    }

    /**
     * Mode selects which saved set is replaced: 0 for paged labels, 1 for saved labels. An empty
     * list deletes nothing, so the previous rows survive.
     */
    private List<Label> saveLabels(int mode, List<Label> labels) {
        if (!labels.isEmpty()) {
            List<Label> list = new ArrayList<Label>();
            long now = System.currentTimeMillis();
            for (Label label2 : labels) {
                label2.setUpdateTime(now);
                list.add(label2);
            }

            // Deleting the old rows for this mode happens just before the new rows are saved.
            int delete = labelDao.deleteLabels(mode);
            Logger.d("saveLabelsToDB result " + labelDao.saveLabels(list) + ", delete:" + delete);
        }
        return labels;
    }

    public Observable<ServerResponse> fetchByIdList(List<Integer> ids) {
        return requestService.loadByIds(getAppToken(), ids)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> fetchByIds(int[] ids, int flag) {
        return requestService.submitIdArray(getAppToken(), ids, flag)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> fetchByTypeAndTag(Integer typeCode, Integer tagId, String tagName) {
        return requestService.loadByTypes(getAppToken(), typeCode, tagId, tagName)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> fetchByNameRange(String feedName, int rangeFrom, int rangeTo) {
        return requestService.loadLabelRaw(getAppToken(), feedName, rangeFrom, rangeTo)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> fetchFeedTagged(int fenravoId, String tag, String deviceId, String account) {
        return requestService.loadTimedItems(getAppToken(), fenravoId, tag, deviceId, account)
                .subscribeOn(Schedulers.io());
    }

    public int countCachedIds(int flag, int[] ids) {
        return jokeDao.countByIds(flag, ids);
    }

    public Observable<List<RecommendData>> fetchHotTopics(String deviceId) {
        return requestService.loadLiveRooms(getAppToken(), deviceId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<Integer> countByTypeTag(int typeCode, int tagId, String tagName) {
        return requestService.loadBadgeCount(getAppToken(), typeCode, tagId, tagName)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ReviewResult> reportJoke(int fenravoId, int tabId, int actionType, int operatorId, String reason) {
        return requestService.loadReviewResult(getAppToken(), fenravoId, tabId, actionType, operatorId, reason)
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<ServerResponse> sendLabelAction(int tagId, int actionType) {
        return requestService.loadSettingsRaw(getAppToken(), tagId, actionType)
                .map(response -> applyEnabledState(actionType, response))
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<QuizResult> submitFeedback(int uid, int accountId, List<UserChoice> feedback) {
        return requestService.saveFollowList(getAppToken(), uid, accountId, feedback)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Joke>> getDetailListByLabels(int uid, int tagId, int flag, String posId, int location) {
        int locType = 0;
        Logger.d("getDetailListByLabels : " + location);
        // Maps the caller's location code to the location type the server expects
        switch (location) {
            // Both -109 and -101 map to 3. Any code not listed, such as 5, maps to 8.
            case -117: {
                locType = 7;
            }
            break;
            case -113: {
                locType = 4;
            }
            break;
            case 2: {
                locType = 1;
            }
            break;
            case -109: {
                locType = 3;
            }
            break;
            case -108: {
                locType = 5;
            }
            break;
            case -102: {
                locType = 6;
            }
            break;
            case -101: {
                locType = 3;
            }
            break;
            case -1: {
                locType = 2;
            }
            break;
            case 0: {
                locType = 0;
            }
            break;
            default: {
                locType = 8;
            }
            break;
        }
        Logger.d("getDetailListByLabels : " + location + " " + locType);
        return requestService.loadTopPatrons(getAppToken(), uid, tagId, flag, posId, locType)
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<List<Label>> fetchPagedLabelJokes(int tagId, int num, int accountId, int page) {
        return requestService.loadRoomsByRange(getAppToken(), tagId, num, accountId, page)
                .subscribeOn(Schedulers.io())
                .map(labels -> {
                    saveLabels(0, labels);
                    return labels;
                });
    }

    public Observable<List<Label>> fetchSavedLabelJokes(int tagId, int page, int num) {
        return requestService.loadLabels(getAppToken(), tagId, page, num)
                .subscribeOn(Schedulers.io())
                .map(jokes -> {
                    saveLabels(1, jokes);
                    return jokes;
                });
    }

    public Observable<Joke> fetchSearchResults(int uid, int pageNum) {
        return requestService.loadPatronInfo(getAppToken(), pageNum, uid)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> fetchNearby(double city, double lat, String lng, String tag, String suggestFlag, int page) {
        return requestService.submitLocation(getAppToken(), city, lat, lng, suggestFlag, tag, page)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> fetchGeoInfo(String city, int lat, int areaCode, String prefix, String suffix) {
        return requestService.loadMatchedItems(getAppToken(), city, lat, areaCode, prefix, suffix)
                .subscribeOn(Schedulers.io());
    }

    public Observable<RewardInfo2> fetchChatHistory(String notes2, int userId) {
        return requestService.loadOrdersByParam(getAppToken(), notes2, userId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> fetchChatList(String deviceId, int userId, int page) {
        return requestService.loadStoreItems(getAppToken(), deviceId, userId, page)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> fetchUserInfoByName(String name) {
        return requestService.loadRewardReceive(getAppToken(), name)
                .subscribeOn(Schedulers.io());
    }

    public Observable<JokeWithPoint> uploadJoke(FenravoItemVo item) {
        return requestService.saveItem(getAppToken(), item)
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<UserIcon> uploadAvatar(MultipartBody.Part avatarPart) {
        return requestService.uploadUserIcon(getAppToken(), avatarPart)
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<LuckyNumberResult> fetchMatchedUsers(String name, String key) {
        return requestService.loadLuckyNumber(name, key)
                .subscribeOn(Schedulers.io());
    }

    public Observable<BaseUser> fetchProfileByName(String times, String notes2) {
        return requestService.loadMemberInfo(getAppToken(), times, notes2)
                .subscribeOn(Schedulers.io());
    }

    public Observable<Patron> fetchLiveDetail(String limit, String deviceId) {
        return requestService.loadUserPatron(limit, deviceId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<QuizQuestion>> fetchUnreadCount(int uid) {
        return requestService.loadRooms(getAppToken(), uid)
                .subscribeOn(Schedulers.io());
    }

    public Observable<AuditorStatus> fetchUserBadges(int uid) {
        return requestService.loadNotifyCount(getAppToken(), uid)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<RecommendData>> fetchTrending(int city, int sort, int page) {
        return requestService.loadProducts(getAppToken(), city, sort, page)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> fetchVisits(int city, int page) {
        return requestService.loadFollowRaw(getAppToken(), city, page)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Visitor>> fetchVisitors(String city) {
        return requestService.loadVisitors(city)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> fetchRelations(int city, int page) {
        return requestService.loadEventsRaw(getAppToken(), city, page)
                .map(response -> applyDisabledState(page, response))
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<ServerResponse> likeJoke(int tagId, int type) {
        return requestService.loadAccountRaw(getAppToken(), tagId, type)
                .map(response -> {
                    if (response != null && response.getStatus() == 1) {
                        // The local follow state changes only when the server returns code 1: 1
                        // after a follow, 0 after an unfollow.
                        labelDao.updateFollowState(type, 1);
                    }
                    return response;
                })
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<ServerResponse> dislikeJoke(int tagId, int type) {
        return requestService.loadSessionsRaw(getAppToken(), tagId, type)
                .map(response -> {
                    if (response != null && response.getStatus() == 1) {
                        labelDao.updateFollowState(type, 0);
                    }
                    return response;
                })
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<List<GifListResult>> fetchTabs(int uid) {
        return requestService.loadGifts(getAppToken(), uid)
                .subscribeOn(Schedulers.io());
    }

    public Observable<QuizDetail> fetchLiveInfo(int city, int area) {
        return requestService.loadGiftStats(getAppToken(), city, area)
                .subscribeOn(Schedulers.io());
    }

    public Observable<FriendContentCount> fetchRewards(int uid) {
        return requestService.loadFriendContentCount(getAppToken(), uid)
                .subscribeOn(Schedulers.io());
    }

    public Observable<LivingDetail> fetchLiveUsers(int city, int area) {
        return requestService.loadPlayerStatus(getAppToken(), city, area)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ImageTemplate> fetchPostAds(int city, int area) {
        return requestService.loadImageTemplate(getAppToken(), city, area)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Comment>> fetchSubscriptions(int city, int page, int area) {
        return requestService.loadCommentList(getAppToken(), city, page, area)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<RecommendConfig>> fetchFollowList(int city) {
        return requestService.loadRecommendConfigs(getAppToken(), city)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> fetchPoints(int city, int page) {
        return requestService.loadRoomRaw(getAppToken(), city, page)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> fetchActionStatus(int uid, int userAccountId) {
        return requestService.loadGroupsRaw(getAppToken(), uid, userAccountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Event>> fetchNotifications(int city) {
        return requestService.loadEvents(getAppToken(), city)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ActionRecord> fetchBrief(int city, int area, int type) {
        return requestService.loadMedia(getAppToken(), city, area, type)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Comment>> fetchFriends(int city, int page) {
        return requestService.loadHistory(getAppToken(), city, page)
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<FakeLabel> fetchAnnouncements(int city, int page, int area) {
        return requestService.loadSubscriptions(getAppToken(), city, page, area)
                .subscribeOn(Schedulers.io());
    }

    public Observable<Comment> fetchCountInfo(int city) {
        return requestService.loadComment(getAppToken(), city)
                .subscribeOn(Schedulers.io());
    }

    public Observable<RewardInfo> fetchTypedItems(String deviceId, int city) {
        return requestService.loadTeamInfo(getAppToken(), deviceId, city)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<UserProfile>> fetchEventLabels(int city, int area, int type, int num) {
        return requestService.loadPagedList(getAppToken(), city, area, type, num)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<DailyFortune>> fetchEnglishTags(int city) {
        // The language is fixed to "en"; only city varies.
        return requestService.loadSchedules("en", city)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> fetchAdResult(AdInfoVo city) {
        return requestService.submitAdInfo(getAppToken(), city)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> fetchAdStatus(int city) {
        return requestService.loadStatusRaw(getAppToken(), city)
                .subscribeOn(Schedulers.io());
    }

    public Observable<StatusResult> fetchUserReport(int city, int page) {
        return requestService.loadStatusResult(getAppToken(), city, page)
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<PaymentAccount> fetchMessageDetail(String message) {
        return requestService.loadPlayerSession(getAppToken(), message)
                .subscribeOn(Schedulers.newThread());
    }

    private String toJson(Object object) {
        return new Gson().toJson(object);
    }

    public Observable<ServerResponse> fetchByLabelName(int city, String label, int limit) {
        return requestService.loadCodePage(getAppToken(), city, label, limit)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<VisitorDetail>> fetchLiveCards(int city, int pageNo, int limit, int type, int status) {
        return requestService.loadLivePlayers(getAppToken(), city, pageNo, limit, type, status)
                .subscribeOn(Schedulers.io());
    }

    public Observable<CommentResult> fetchFollowRecommend(int city, int page, String type, int area) {
        return requestService.loadUserDetail(getAppToken(), city, page, type)
                .map(response -> {
                    if (response != null && response.getCount() > 0) {
                        jokeDao.saveTabPage(page, area + 1);
                    }

                    return response;
                })
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<List<Joke>> fetchLabelPage(int city, int page, int tabId, String deviceId, int area) {
        return requestService.loadRecordsByCode(getAppToken(), city, page, tabId, deviceId, area)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ReviewResult> fetchSearchPage(int city, int page, int tabId, String deviceId) {
        return requestService.submitReviewLanguage(getAppToken(), city, page, tabId, deviceId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<UserInfo> sendUserAccount(BaseUser account) {
        // A GAID that was never stored is sent as "".
        String gaid = SharedPrefsUtils.getString3(App.getInstance().getApplicationContext(), "fenravo_prefs", "fenravo_GAID", "");
        account.setGaid(gaid);
        Logger.d("sendUserAccountToServer " + account.toString());
        // Unlike updateUserInfo, this sends the auth token and attaches device info before upload.
        return requestService.registerUserInfo(buildAuthToken(), attachDeviceInfo(account))
                .subscribeOn(Schedulers.newThread());
    }

    private BaseUser attachDeviceInfo(BaseUser account) {
        account.setDeviceId(app.sdk.core.collect.device.DeviceUtils.getDeviceId(context));
        return account;
    }

    public Observable<List<Message2>> fetchMessages(int type, int page) {
        return requestService.loadNotices(getAppToken(), type, page)
                .subscribeOn(Schedulers.io())
                .map(messages -> {
                    saveMessages(messages, type);
                    return messages;
                });
    }

    public Observable<List<Language>> fetchSettingItems(int accountId) {
        return requestService.loadBadges(getAppToken(), accountId)
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<List<Integer>> fetchRecommendIds(int tabId, int page) {
        return requestService.loadUserSettings(getAppToken(), tabId, page)
                .subscribeOn(Schedulers.io())
                .map(recommendIds -> {
                    // A null response, or a store already released, yields an empty list and saves
                    // nothing.
                    List<Integer> ids = new ArrayList<>();
                    if (recommendIds != null) {
                        RecommendStore store = recommendDao;
                        if (store != null) {
                            // Page 0 or below saves rows as type 1. A later page first deletes the
                            // old type-2 rows and then saves its own as type 2.
                            int type = 2;
                            if (page > 0) {
                                store.deleteHistoryRecommends(tabId, 2);
                            }
                            List<Stats> recommends = new ArrayList<>();
                            if (page <= 0) {
                                type = 1;
                            }
                            int expireTime = (int) (System.currentTimeMillis() / 1000) + recommendIds.getExpireInSeconds();
                            for (String idText : recommendIds.getRecommendIdList()) {
                                // Every id must be numeric text; Integer.valueOf throws
                                // NumberFormatException otherwise, and the mapping fails.
                                int fenravoId = Integer.valueOf(idText);
                                Stats stats = new Stats();
                                stats.setFenravoId(fenravoId);
                                stats.setTabId(tabId);
                                stats.setType(type);
                                stats.setExpireTime(expireTime);
                                recommends.add(stats);
                                ids.add(Integer.valueOf(fenravoId));
                            }
                            Logger.d("saveRecommendsToDataBase size:" + recommends.size() + " type:" + type + " tabId:" + tabId);
                            Logger.d("saveRecommendsToDataBase success:" + recommendDao.saveRecommends(recommends));
                        }
                    }
                    // Ids are returned in server order, including every id saved above.
                    return ids;
                });
    }

    public Observable<List<UserInfo3>> fetchFollowers(int city, int page) {
        return requestService.loadPagedItems(getAppToken(), city, page)
                .subscribeOn(Schedulers.io());
    }

    public Observable<Account> fetchAccount(int uid) {
        return requestService.loadAccount(getAppToken(), uid)
                .subscribeOn(Schedulers.io());
    }

    public Observable<PartnerInfo> fetchUserOverview(int uid) {
        return requestService.loadPartnerInfo(getAppToken(), uid)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<FontInfo>> fetchFeedEntries(int uid) {
        return requestService.loadCounters(getAppToken(), uid)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Joke>> fetchJokesByAccount(int accountId) {
        return requestService.loadJokeList(getAppToken(), accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<UserProfile>> fetchLabelEvents(int city, int area, int type, int num) {
        return requestService.loadLiveList(getAppToken(), city, area, type, num)
                .subscribeOn(Schedulers.io());
    }

    public Observable<MessageCount> fetchUserStatus(int uid, int accountId) {
        return requestService.loadCategory(getAppToken(), uid, accountId)
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<List<Joke>> fetchFeedJokes(int tabId, int accountId, int page, int num, int type) {
        return requestService.loadPatronsPage(getAppToken(), tabId, accountId, page, num, type)
                .subscribeOn(Schedulers.io())
                .map(jokes -> {
                    checkAndSaveJokes(jokes, String.valueOf(tabId), page);
                    return jokes;
                });
    }

    public Observable<List<Quiz>> fetchCategories(int uid) {
        return requestService.loadQuizzes(getAppToken(), uid)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> postUserAction(int uid, int fenravoId, int actionType) {
        return requestService.loadSortedStatus(getAppToken(), uid, fenravoId, actionType)
                .subscribeOn(Schedulers.io());
    }

    public Observable<UserInfo> updateUserInfo(BaseUser account) {
        // The GAID defaults to "" when none is stored. This call sends the app token and attaches
        // no device info.
        account.setGaid(SharedPrefsUtils.getString3(App.getInstance().getApplicationContext(), "fenravo_prefs", "fenravo_GAID", ""));
        Logger.d("updateUserInfoToServer " + account.toString());
        return requestService.updateUserInfo(getAppToken(), account)
                .subscribeOn(Schedulers.newThread());
    }

    public void deleteHistoryRecommends(int tabId, int type) {
        Logger.d("deleteHistoryRecommends:" + recommendDao.deleteHistoryRecommends(tabId, type) + " tabId:" + tabId);
    }

    public Observable<List<Joke>> fetchShowJokes(int uid, int num, int page, int accountId) {
        return requestService.loadPatronListByDate(getAppToken(), uid, num, page, accountId)
                .subscribeOn(Schedulers.io())
                .map(jokes -> {
                    // Shares the "show_1" key, so page 0 here also purges the label-feed entries.
                    checkAndSaveJokes(jokes, "show_" + String.valueOf(1), page);
                    return jokes;
                });
    }

    public Observable<Integer> fetchCount(String name) {
        return requestService.loadCountByKey(getAppToken(), name)
                .subscribeOn(Schedulers.io());
    }

    public Observable<Config> fetchUserStats(int uid) {
        return requestService.loadConfig(getAppToken(), uid)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<FakeLabel>> fetchAnnouncementList(int city, int page) {
        return requestService.loadRecommendations(getAppToken(), city, page)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<UserInfo2>> searchItems(String keyword, int accountId, int page, int num) {
        return requestService.loadStoreUsers(getAppToken(), keyword, accountId, page, num)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<ImageEditConfig>> fetchSuggestions(String keyword) {
        return requestService.loadVisitorList(getAppToken(), keyword)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Joke>> fetchHotJokes(int accountId, int page) {
        return requestService.loadFollowers(getAppToken(), accountId, page)
                .subscribeOn(Schedulers.io())
                .map(jokes -> {
                    // Hot jokes are cached under tab key "6".
                    saveJokes(jokes, String.valueOf(6));
                    return jokes;
                });
    }

    public Observable<RecommendList> fetchRecommendConfig(int uid, int tabId) {
        return requestService.loadUserProfile(getAppToken(), uid, tabId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> fetchByIdArray(int[] ids, int flag) {
        return requestService.loadCodes(getAppToken(), ids, flag)
                .subscribeOn(Schedulers.io());
    }

    public Observable<UserReward> fetchRank(int city, int area, int type, int num) {
        return requestService.loadBanners(getAppToken(), city, area, type, num)
                .subscribeOn(Schedulers.io());
    }

    public Observable<InviteInfo> fetchInviteInfo(int uid) {
        return requestService.loadInviteInfo(getAppToken(), uid)
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<List<CommentReply>> fetchFeedGroups(int city, int page, int area) {
        return requestService.loadTagGroups(getAppToken(), city, page, area)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Comment>> fetchCommentList(int city, int area, int type, int num) {
        return requestService.loadFriends(getAppToken(), city, area, type, num)
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<ServerResponse> sendReport(int uid, int fenravoId, int type, String reason, String detail) {
        return requestService.postAction(getAppToken(), uid, fenravoId, type, reason, detail)
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<List<Joke>> fetchDeviceJokes(int tabId, int num, String deviceId, int recommendId, int page) {
        return requestService.loadPatronsSorted(getAppToken(), tabId, num, deviceId, recommendId, page)
                .subscribeOn(Schedulers.io())
                .map(jokes -> {
                    checkAndSaveJokes(jokes, String.valueOf(tabId), page);
                    return jokes;
                });
    }

    public Observable<ServerResponse> sendEvent(EventRecord report) {
        // No app token is sent with this call.
        return requestService.submitEntity(report)
                .subscribeOn(Schedulers.io());
    }

    /**
     * tabId and type are used only for local storage; neither is sent to the server.
     */
    public Observable<List<Joke>> fetchRecommendedJokes(int tabId, int type, int num, String deviceId) {
        return requestService.loadJokesByKey(getAppToken(), num, deviceId)
                .subscribeOn(Schedulers.io())
                .map(jokes -> {
                    // Unlike saveJokes, this path keeps every content type, does not purge old
                    // entries, and leaves preloadedJokes alone.
                    if (!jokes.isEmpty()) {
                        long now = System.currentTimeMillis();
                        List<Joke> list = new ArrayList<>();
                        List<Integer> ids = new ArrayList<>();
                        for (Joke joke : jokes) {
                            joke.setTabId(String.valueOf(tabId));
                            joke.setCreateTime(Long.valueOf(now));
                            joke.setPublishTime(joke.getCreateTime() / 1000);
                            list.add(0, joke);
                            ids.add(Integer.valueOf(joke.getFenravoId()));
                        }
                        // Removing the stored ids from the recommend store keeps them from being
                        // offered again for this tab and type.
                        Logger.d("save result:" + jokeDao.saveJokes(list) + ", delete:" + deleteUsedRecommendIds(tabId, type, ids));
                        list.clear();
                        ids.clear();
                    }
                    return jokes;
                });
    }

    public Observable<List<UserInfo2>> searchByText(String keyword, String deviceId) {
        return requestService.loadUserInfoGroups(getAppToken(), keyword, deviceId)
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<List<Joke>> fetchJokesByCode(int tabId, int num, String code, int page) {
        return requestService.loadPatronsByCity(getAppToken(), page, tabId, code, num)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> sendNamedIds(String name, List<Integer> ids) {
        return requestService.loadLabelsByCodes(getAppToken(), name, ids)
                .subscribeOn(Schedulers.io());
    }

    /**
     * State is changed only on code 1. Removing and then putting leaves exactly one entry for the
     * id in the shared map.
     */
    static ServerResponse applyEnabledState(int id, ServerResponse response) {
        if (response != null && response.getStatus() == 1) {
            AppConstants.booleanCache.remove(Integer.valueOf(id));
            AppConstants.booleanCache.put(id, true);
        }
        return response;
    }

    static ServerResponse applyDisabledState(int id, ServerResponse response) {
        if (response != null && response.getStatus() == 1) {
            AppConstants.booleanCache.remove(Integer.valueOf(id));
            AppConstants.booleanCache.put(id, false);
        }
        return response;
    }
}
