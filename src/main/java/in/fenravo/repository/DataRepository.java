package in.fenravo.repository;

import android.content.Context;
import android.text.TextUtils;

import c.f.a.d.c_2;
import c.g.a.a_2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import f.Observable;
import f.q.Schedulers;

import in.fenravo.App;
import in.fenravo.bean.ChatHistory;
import in.fenravo.bean.Creator;
import in.fenravo.bean.FeedEntry;
import in.fenravo.bean.FeedbackItem;
import in.fenravo.bean.FeedbackResult;
import in.fenravo.bean.GifListResult;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.FenravoItemVo;
import in.fenravo.bean.LanguageContent;
import in.fenravo.bean.LiveDetail;
import in.fenravo.bean.LookupResult;
import in.fenravo.bean.Quiz;
import in.fenravo.bean.SearchResult;
import in.fenravo.bean.SocialShare;
import in.fenravo.bean.Stats;
import in.fenravo.bean.UnreadCount;
import in.fenravo.bean.UserBadge;
import in.fenravo.bean.UserIcon;
import in.fenravo.bean.UserInfo;
import in.fenravo.bean.UserOverview;
import in.fenravo.bean.Visitor;
import in.fenravo.data.network.entity.Account;
import in.fenravo.data.network.entity.AccountInfo;
import in.fenravo.data.network.entity.Announcement;
import in.fenravo.data.network.entity.CategoryItem;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.Config;
import in.fenravo.data.network.entity.Event;
import in.fenravo.data.network.entity.EventLabel;
import in.fenravo.data.network.entity.EventReport;
import in.fenravo.data.network.entity.FeedGroup;
import in.fenravo.data.network.entity.Follower;
import in.fenravo.data.network.entity.HotTopic;
import in.fenravo.data.network.entity.FenravoContentResponse;
import in.fenravo.data.network.entity.InviteInfo;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.Message2;
import in.fenravo.data.network.entity.MessageCount;
import in.fenravo.data.network.entity.PostAdInfo;
import in.fenravo.data.network.entity.RankInfo;
import in.fenravo.data.network.entity.RecommendConfig;
import in.fenravo.data.network.entity.RecommendIds;
import in.fenravo.data.network.entity.RecommendPage;
import in.fenravo.data.network.entity.ReviewResult;
import in.fenravo.data.network.entity.SearchItem;
import in.fenravo.data.network.entity.SearchSuggestion;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.SettingItem;
import in.fenravo.data.network.entity.StatusResult;
import in.fenravo.data.network.entity.Summary;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.data.network.entity.UploadResult;
import in.fenravo.data.network.entity.UserProfile;
import in.fenravo.data.network.entity.UserStats;
import in.fenravo.data.network.entity.UserStatus;
import in.fenravo.repository.api.ApiService;
import in.fenravo.base.net.api.ApiServiceImpl;
import in.fenravo.repository.api.request.RequestService;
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
import in.fenravo.ui.living.LiveCard;
import in.fenravo.ui.living.LiveRoom;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.SharedPrefsUtils;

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
    private ApiService apiService;
    private RequestService requestService;
    private c_2 cache;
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
        return toJson(c.c.a.b.e.c_2.a(context));
    }

    /**
     * Used only by sendUserAccount; every other authenticated call sends getAppToken instead.
     */
    private String buildAuthToken() {
        c.c.a.b.d.d_2 builder = c.c.a.b.e.a_2.a(context);
        builder.a(c.c.a.b.e.c_2.a(context));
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
            jokeDao.deleteBefore(now, String.valueOf(info.getId()));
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
        a_2.b("deleteUsedRecommendIds num:" + result);
        return result;
    }

    public long getCacheSize() {
        return jokeDao.getCacheSize();
    }

    public int deleteOldMessages(int day) {
        int num = messageDao.deleteOldMessages(day);
        a_2.b("deleteOldMessagesFromDB deleteNum:" + num);
        return num;
    }

    public int deleteMessagesFromDB(int userId, boolean upOrDown) {
        int num = messageDao.deleteMessages(upOrDown);
        a_2.b("deleteMessagesFromDB deleteNum:" + num);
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
        apiService = retrofit.create(ApiService.class);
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
                HttpUrl newUrl = request.url().newBuilder().scheme("https").build();
                return newBuilder.url(newUrl)
                        .addHeader("User-Agent", userAgent)
                        .build();
            } else if (TextUtils.equals(domainName, "fenravo_events")) {
                HttpUrl newUrl = request.url().newBuilder().scheme("https").host("stats.app.example").build();
                return newBuilder.url(newUrl)
                        .addHeader("User-Agent", userAgent)
                        .build();
            } else if (TextUtils.equals(domainName, "fenravo_files")) {
                HttpUrl newUrl = request.url().newBuilder().scheme("https").host("files.app.example").build();
                return newBuilder.url(newUrl)
                        .addHeader("User-Agent", userAgent)
                        .build();
            } else if (TextUtils.equals(domainName, "fenravo_calender")) {
                HttpUrl newUrl = request.url().newBuilder().scheme("https").host("web.app.example").build();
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
        c.f.a.d.d.a_2.b_2 cacheBuilder = c.f.a.d.d.a_2.e()
                .a(helper);

        cacheBuilder.a(Joke.class, c.f.a.d.b_2
                .c()
                .a(new JokeContentValuesMapper())
                .a(new JokeCursorMapper())
                .a(new JokeWhereClause())
                .a());

        cacheBuilder.a(Label.class, c.f.a.d.b_2
                .c()
                .a(new LabelWriter())
                .a(new LabelCursorMapper())
                .a(new LabelKeyFilter())
                .a());

        cacheBuilder.a(Message2.class, c.f.a.d.b_2
                .c()
                .a(new MessageWriter())
                .a(new MessageCursorMapper())
                .a(new MessageKeyFilter())
                .a());

        cacheBuilder.a(Stats.class, c.f.a.d.b_2
                .c()
                .a(new RecommendWriter())
                .a(new RecommendCursorMapper())
                .a(new RecommendKeyFilter())
                .a());

        cache = cacheBuilder.a();

        jokeDao = new JokeDao((c.f.a.d.d.a_2) cache);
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

            a_2.c("use preload jokes!");
            return temp;
        }

        // Each first-open tab is sent once with account -1 and then removed from the list, so
        // later requests for that tab use the real account.
        if (firstOpenTabIds != null && firstOpenTabIds.contains(String.valueOf(tabId))) {
            firstOpenTabIds.remove(String.valueOf(tabId));
            curAccountId = -1;
        }

        a_2.d("getJokesFromServer, curAccountId:" + curAccountId + ", tab:" + tabId);

        // Results are cached under the tab id as a string, the same key updateTabsAndCache purges.
        return requestService.getJokes(getAppToken(), tabId, curAccountId, num, page, order)
                .b(Schedulers.b())
                .b(jokes -> {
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
                if ((Integer.valueOf(joke.getContentType()) == 9) && !CommonUtils.isYoutubeInstalled) {
                    continue;
                }

                // Create time is stored in seconds as well as milliseconds; for example,
                // 1500000000123 becomes 1500000000.
                joke.setTabId(tabId);
                joke.setCacheTime(Long.valueOf(now));
                joke.setCreateTimeSeconds(joke.getCreateTime() / 1000);
                // Inserting at index 0 stores the items in reverse server order, so A, B, C is
                // saved as C, B, A.
                list.add(0, joke);
                a_2.b("save " + joke);
            }

            // After the save, entries in this tab cached more than 3600000 ms (one hour) before
            // this batch are deleted.
            a_2.b("save result " + jokeDao.saveJokes(list) + ", dele:" + jokeDao.deleteBefore(now - 3600000, tabId));

            list.clear();

            // Once fresh jokes are stored, a pending preload is dropped so it cannot be served in
            // their place.
            preloadedJokes = null;
        }
        return jokes;
    }

    public Observable<List<Message2>> fetchCachedMessages(int type) {
        return messageDao.getMessages(type)
                .b(Schedulers.b());
    }

    public Observable<List<Joke>> fetchJokesByTag(String tag) {
        return jokeDao.getJokes(tag)
                .b(Schedulers.c())
                ;
    }

    public Observable<ServerResponse> fetchStats(int uid, int type, int num) {
        return requestService.sendUserAction(getAppToken(), uid, type, num)
                .b(Schedulers.b());
    }

    /**
     * Fetches the page tags for one tab and writes them to the page_tags file through
     * saveResponse.
     */
    private Observable<Boolean> preloadTab(final int tabId) {
        return Observable.a(1)
                .a(integer -> requestService.getPageTags(tabId, getAppToken()))
                .b(Schedulers.b())
                .b(response -> saveResponse(response))
                ;
    }

    public Observable<List<SettingItem>> fetchSettings(int accountId) {
        return requestService.getSettings(getAppToken(), accountId)
                .b(Schedulers.b());
    }

    public Observable<List<Stats>> fetchRecommendJokes(int tabId, int page) {
        return recommendDao.getRecommends(tabId, page)
                .b(Schedulers.b())
                ;
    }

    public Observable<List<Joke>> fetchFilteredJokes(String tag, int num, int page, int mediaType) {
        return requestService.getFilteredJokes(getAppToken(), tag, num, page, mediaType)
                .b(Schedulers.b());
    }

    public Observable<List<Joke>> fetchJokesByPage(int tabId, int page) {
        return requestService.getJokesByPage(getAppToken(), tabId, page)
                .b(Schedulers.c())
                ;
    }

    public Observable<List<Joke>> fetchJokesByLabelFeed(int tabId, int accountId, int num, int page, String order) {
        return requestService.getLabelFeedJokes(getAppToken(), tabId, num, accountId, page, order)
                .b(Schedulers.b())
                .b(jokes -> {
                    // The label feed shares the "show_1" cache key with fetchShowJokes.
                    saveJokes(jokes, "show_" + String.valueOf(1));
                    return jokes;
                });
    }

    public Observable<List<Joke>> fetchJokesByUser(int uid, int tabId, int num) {
        return requestService.getUserJokes(getAppToken(), uid, tabId, num)
                .b(Schedulers.b());
    }

    public Observable<List<Joke>> fetchTagsDetail(int num, int accountId, int tagId) {
        return requestService.getTagJokes(getAppToken(), num, accountId, tagId)
                .b(Schedulers.b());
    }

    public Observable<ServerResponse> fetchTopicFeed(int uid, int topicId, String tag) {
        return requestService.sendTopic(getAppToken(), uid, topicId, tag)
                .b(Schedulers.b());
    }

    public Observable<UserInfo> fetchUserProfile(int uid) {
        return requestService.getUserInfo(getAppToken(), uid)
                .b(Schedulers.b());
    }

    public Observable<UserProfile> fetchUserDetail(int curUserId, int expectUserId) {
        return requestService.getUserProfile(getAppToken(), curUserId, expectUserId)
                .b(Schedulers.b());
    }

    public Observable<ServerResponse> fetchAccountDetail(String timestamp, String deviceId, String userId) {
        return requestService.sendDetail(getAppToken(), timestamp, deviceId, userId)
                .b(Schedulers.b());
    }

    public Observable<Integer> fetchSocialCount(SocialShare intent) {
        return requestService.sendShare(getAppToken(), SocialManager.getInstance().getToken(), intent)
                .b(Schedulers.b());
    }

    public Observable<FenravoContentResponse> fetchFromServer(int tabId, String deviceId, String timestamp, String accountId) {
        return requestService.getContentByPosition(getAppToken(), deviceId, tabId, timestamp, accountId)
                .b(Schedulers.c());
    }

    public Observable<List<Joke>> fetchTabJokes(String deviceId, int tabId, int num, int page) {
        return requestService.getTabJokes(getAppToken(), tabId, num, deviceId, page)
                .b(Schedulers.b());
    }

    public Observable<List<Joke>> fetchSelectedJokes(int tabId, int num, String deviceId, int recommendId, int page) {
        return requestService.getSelectedJokes(getAppToken(), tabId, num, deviceId, recommendId, page)
                .b(Schedulers.b())
                .b(jokes -> {
                    checkAndSaveJokes(jokes, String.valueOf(tabId), page);
                    return jokes;
                });
    }

    private List<Message2> saveMessages(List<Message2> messages, int type) {
        if (messages != null && messages.size() > 0) {
            a_2.b("save result " + messageDao.saveMessages(messages));
        }
        return messages;
    }

    /**
     * Page 0 purges this tab's cache before saving, so a refresh replaces earlier entries. Later
     * pages add to them.
     */
    private List<Joke> checkAndSaveJokes(List<Joke> jokes, String tabId, int page) {
        a_2.b("checkAndSaveJokes tabId:" + tabId + " page:" + page);

        if (page == 0) {
            long sinceTime = System.currentTimeMillis();
            jokeDao.deleteBefore(sinceTime, tabId);
        }

        saveJokes(jokes, tabId);
        return jokes;
    }

    public Observable<ServerResponse> sendUserAction(int userId, FenravoItem fenravoItem, int actionType) {
        // Local counts come from the caller's FenravoItem, not from the server response.
        return requestService.sendUserAction(getAppToken(), userId, fenravoItem.fenravoId, actionType)
                .b(resp -> {
                    a_2.b("sendUserActionToServer fenravoId:" + fenravoItem.fenravoId + " actionType:" + actionType);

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
                .b(Schedulers.b());
    }

    public Observable<Label> fetchLabelDetail(int num, int uid) {
        return requestService.getLabelDetail(getAppToken(), num, uid)
                .b(Schedulers.b())
                .b(label -> {
                    saveLabel(label);
                    return label;
                });
    }

    private Label saveLabel(Label label) {
        // A label is stored only when both title and description are non-empty; otherwise it is
        // passed on unsaved.
        if (!TextUtils.isEmpty(label.getTitle()) && !TextUtils.isEmpty(label.getDescription())) {
            label.setSaveTime(System.currentTimeMillis());
            a_2.b("saveLabelToDB result " + labelDao.saveLabel(label));
        }
        return label;
    }

    public Label getLabelById(int labelId) {
        return labelDao.getLabel(labelId);
    }

    public Observable<List<Label>> fetchLabelJokes(String tagName, int accountId, int page, int num) {
        return requestService.getLabelsByName(getAppToken(), tagName, accountId, page, num)
                .b(Schedulers.b());
    }

    public Observable<List<Label>> fetchLabelStats(int accountId, int tabId, int num) {
        return requestService.getLabelStats(getAppToken(), accountId, tabId, num)
                .b(Schedulers.b());
    }

    public Observable<List<Label>> fetchLabels(int accountId) {
        return requestService.getLabels(getAppToken(), accountId)
                .b(Schedulers.b());
    }

    public Observable<List<Creator>> fetchCreators(int uid) {
        return requestService.getCreators(getAppToken(), uid)
                .b(Schedulers.b());
    }

    /**
     * The tags come from the page_tags file, or from the defaults when the file is unusable. They
     * reflect the last saved response, not this preload.
     */
    public List<TabInfo> fetchTagsAndPreload(int lastTabId) {
        List<TabInfo> tags = loadTags();
        preloadTab(lastTabId);
        return tags;
    }

    private boolean saveResponse(ServerResponse<List<TabInfo>> response) {
        // Only code 1 is stored; any other code returns false and leaves the old file in place.
        if (response.getCode() != 1) {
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
                label2.setSaveTime(now);
                list.add(label2);
            }

            // Deleting the old rows for this mode happens just before the new rows are saved.
            int delete = labelDao.deleteLabels(mode);
            a_2.b("saveLabelsToDB result " + labelDao.saveLabels(list) + ", delete:" + delete);
        }
        return labels;
    }

    public Observable<ServerResponse> fetchByIdList(List<Integer> ids) {
        return requestService.sendIdList(getAppToken(), ids)
                .b(Schedulers.b());
    }

    public Observable<ServerResponse> fetchByIds(int[] ids, int flag) {
        return requestService.sendIds(getAppToken(), ids, flag)
                .b(Schedulers.b());
    }

    public Observable<ServerResponse> fetchByTypeAndTag(Integer typeCode, Integer tagId, String tagName) {
        return requestService.sendTyped(getAppToken(), typeCode, tagId, tagName)
                .b(Schedulers.b());
    }

    public Observable<ServerResponse> fetchByNameRange(String feedName, int rangeFrom, int rangeTo) {
        return requestService.sendNameRange(getAppToken(), feedName, rangeFrom, rangeTo)
                .b(Schedulers.b());
    }

    public Observable<ServerResponse> fetchFeedTagged(int fenravoId, String tag, String deviceId, String account) {
        return requestService.sendFeedTag(getAppToken(), fenravoId, tag, deviceId, account)
                .b(Schedulers.b());
    }

    public int countCachedIds(int flag, int[] ids) {
        return jokeDao.countByIds(flag, ids);
    }

    public Observable<List<HotTopic>> fetchHotTopics(String deviceId) {
        return requestService.getHotTopics(getAppToken(), deviceId)
                .b(Schedulers.b());
    }

    public Observable<Integer> countByTypeTag(int typeCode, int tagId, String tagName) {
        return requestService.countByTypeTag(getAppToken(), typeCode, tagId, tagName)
                .b(Schedulers.b());
    }

    public Observable<ReviewResult> reportJoke(int fenravoId, int tabId, int actionType, int operatorId, String reason) {
        return requestService.reportJoke(getAppToken(), fenravoId, tabId, actionType, operatorId, reason)
                .b(Schedulers.c());
    }

    public Observable<ServerResponse> sendLabelAction(int tagId, int actionType) {
        return requestService.addRelation(getAppToken(), tagId, actionType)
                .b(response -> applyEnabledState(actionType, response))
                .b(Schedulers.c());
    }

    public Observable<FeedbackResult> submitFeedback(int uid, int accountId, List<FeedbackItem> feedback) {
        return requestService.submitFeedback(getAppToken(), uid, accountId, feedback)
                .b(Schedulers.b());
    }

    public Observable<List<Joke>> getDetailListByLabels(int uid, int tagId, int flag, String posId, int location) {
        int locType = 0;
        a_2.b("getDetailListByLabels : " + location);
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
        a_2.b("getDetailListByLabels : " + location + " " + locType);
        return requestService.getDetailList(getAppToken(), uid, tagId, flag, posId, locType)
                .b(Schedulers.c());
    }

    public Observable<List<Label>> fetchPagedLabelJokes(int tagId, int num, int accountId, int page) {
        return requestService.getPagedLabels(getAppToken(), tagId, num, accountId, page)
                .b(Schedulers.b())
                .b(labels -> {
                    saveLabels(0, labels);
                    return labels;
                });
    }

    public Observable<List<Label>> fetchSavedLabelJokes(int tagId, int page, int num) {
        return requestService.getSavedLabels(getAppToken(), tagId, page, num)
                .b(Schedulers.b())
                .b(jokes -> {
                    saveLabels(1, jokes);
                    return jokes;
                });
    }

    public Observable<Joke> fetchSearchResults(int uid, int pageNum) {
        return requestService.getJoke(getAppToken(), pageNum, uid)
                .b(Schedulers.b());
    }

    public Observable<ServerResponse> fetchNearby(double city, double lat, String lng, String tag, String suggestFlag, int page) {
        return requestService.sendLocation(getAppToken(), city, lat, lng, suggestFlag, tag, page)
                .b(Schedulers.b());
    }

    public Observable<ServerResponse> fetchGeoInfo(String city, int lat, int areaCode, String prefix, String suffix) {
        return requestService.sendGeo(getAppToken(), city, lat, areaCode, prefix, suffix)
                .b(Schedulers.b());
    }

    public Observable<ChatHistory> fetchChatHistory(String notes2, int userId) {
        return requestService.getChatHistory(getAppToken(), notes2, userId)
                .b(Schedulers.b());
    }

    public Observable<ServerResponse> fetchChatList(String deviceId, int userId, int page) {
        return requestService.postChat(getAppToken(), deviceId, userId, page)
                .b(Schedulers.b());
    }

    public Observable<ServerResponse> fetchUserInfoByName(String name) {
        return requestService.sendName(getAppToken(), name)
                .b(Schedulers.b());
    }

    public Observable<UploadResult> uploadJoke(FenravoItemVo item) {
        return requestService.uploadJoke(getAppToken(), item)
                .b(Schedulers.c());
    }

    public Observable<UserIcon> uploadAvatar(MultipartBody.Part avatarPart) {
        return requestService.uploadAvatar(getAppToken(), avatarPart)
                .b(Schedulers.c());
    }

    public Observable<LookupResult> fetchMatchedUsers(String name, String key) {
        return requestService.lookup(name, key)
                .b(Schedulers.b());
    }

    public Observable<AccountInfo> fetchProfileByName(String times, String notes2) {
        return requestService.getAccountInfo(getAppToken(), times, notes2)
                .b(Schedulers.b());
    }

    public Observable<LiveDetail> fetchLiveDetail(String limit, String deviceId) {
        return requestService.getLiveDetail(limit, deviceId)
                .b(Schedulers.b());
    }

    public Observable<List<UnreadCount>> fetchUnreadCount(int uid) {
        return requestService.getUnreadCounts(getAppToken(), uid)
                .b(Schedulers.b());
    }

    public Observable<UserBadge> fetchUserBadges(int uid) {
        return requestService.getUserBadge(getAppToken(), uid)
                .b(Schedulers.b());
    }

    public Observable<List<HotTopic>> fetchTrending(int city, int sort, int page) {
        return requestService.getTrending(getAppToken(), city, sort, page)
                .b(Schedulers.b());
    }

    public Observable<ServerResponse> fetchVisits(int city, int page) {
        return requestService.sendVisit(getAppToken(), city, page)
                .b(Schedulers.b());
    }

    public Observable<List<Visitor>> fetchVisitors(String city) {
        return requestService.getVisitors(city)
                .b(Schedulers.b());
    }

    public Observable<ServerResponse> fetchRelations(int city, int page) {
        return requestService.removeRelation(getAppToken(), city, page)
                .b(response -> applyDisabledState(page, response))
                .b(Schedulers.c());
    }

    public Observable<ServerResponse> likeJoke(int tagId, int type) {
        return requestService.followLabel(getAppToken(), tagId, type)
                .b(response -> {
                    if (response != null && response.getCode() == 1) {
                        // The local follow state changes only when the server returns code 1: 1
                        // after a follow, 0 after an unfollow.
                        labelDao.updateFollowState(type, 1);
                    }
                    return response;
                })
                .b(Schedulers.c());
    }

    public Observable<ServerResponse> dislikeJoke(int tagId, int type) {
        return requestService.unfollowLabel(getAppToken(), tagId, type)
                .b(response -> {
                    if (response != null && response.getCode() == 1) {
                        labelDao.updateFollowState(type, 0);
                    }
                    return response;
                })
                .b(Schedulers.c());
    }

    public Observable<List<GifListResult>> fetchTabs(int uid) {
        return requestService.getGifLists(getAppToken(), uid)
                .b(Schedulers.b());
    }

    public Observable<Quiz> fetchLiveInfo(int city, int area) {
        return requestService.getQuiz(getAppToken(), city, area)
                .b(Schedulers.b());
    }

    public Observable<MessageCount> fetchRewards(int uid) {
        return requestService.getMessageCount(getAppToken(), uid)
                .b(Schedulers.b());
    }

    public Observable<LiveRoom> fetchLiveUsers(int city, int area) {
        return requestService.getLiveRoom(getAppToken(), city, area)
                .b(Schedulers.b());
    }

    public Observable<PostAdInfo> fetchPostAds(int city, int area) {
        return requestService.getPostAd(getAppToken(), city, area)
                .b(Schedulers.b());
    }

    public Observable<List<Comment>> fetchSubscriptions(int city, int page, int area) {
        return requestService.getCommentsPage(getAppToken(), city, page, area)
                .b(Schedulers.b());
    }

    public Observable<List<Config>> fetchFollowList(int city) {
        return requestService.getConfigs(getAppToken(), city)
                .b(Schedulers.b());
    }

    public Observable<ServerResponse> fetchPoints(int city, int page) {
        return requestService.addPoints(getAppToken(), city, page)
                .b(Schedulers.b());
    }

    public Observable<ServerResponse> fetchActionStatus(int uid, int userAccountId) {
        return requestService.reportAction(getAppToken(), uid, userAccountId)
                .b(Schedulers.b());
    }

    public Observable<List<Event>> fetchNotifications(int city) {
        return requestService.getEvents(getAppToken(), city)
                .b(Schedulers.b());
    }

    public Observable<Summary> fetchBrief(int city, int area, int type) {
        return requestService.getSummary(getAppToken(), city, area, type)
                .b(Schedulers.b());
    }

    public Observable<List<Comment>> fetchFriends(int city, int page) {
        return requestService.getComments(getAppToken(), city, page)
                .b(Schedulers.c());
    }

    public Observable<Announcement> fetchAnnouncements(int city, int page, int area) {
        return requestService.getAnnouncement(getAppToken(), city, page, area)
                .b(Schedulers.b());
    }

    public Observable<Comment> fetchCountInfo(int city) {
        return requestService.getComment(getAppToken(), city)
                .b(Schedulers.b());
    }

    public Observable<SearchResult> fetchTypedItems(String deviceId, int city) {
        return requestService.search(getAppToken(), deviceId, city)
                .b(Schedulers.b());
    }

    public Observable<List<EventLabel>> fetchEventLabels(int city, int area, int type, int num) {
        return requestService.getEventLabelsPage(getAppToken(), city, area, type, num)
                .b(Schedulers.b());
    }

    public Observable<List<LanguageContent>> fetchEnglishTags(int city) {
        // The language is fixed to "en"; only city varies.
        return requestService.getLanguageContents("en", city)
                .b(Schedulers.b());
    }

    public Observable<ServerResponse> fetchAdResult(com.alsatec.fineadsdk.j.c_2 city) {
        return requestService.sendAdInfo(getAppToken(), city)
                .b(Schedulers.b());
    }

    public Observable<ServerResponse> fetchAdStatus(int city) {
        return requestService.reportAd(getAppToken(), city)
                .b(Schedulers.b());
    }

    public Observable<StatusResult> fetchUserReport(int city, int page) {
        return requestService.getStatus(getAppToken(), city, page)
                .b(Schedulers.c());
    }

    public Observable<FenravoContentResponse> fetchMessageDetail(String message) {
        return requestService.getContent(getAppToken(), message)
                .b(Schedulers.c());
    }

    private String toJson(Object object) {
        return new Gson().toJson(object);
    }

    public Observable<ServerResponse> fetchByLabelName(int city, String label, int limit) {
        return requestService.sendLabelName(getAppToken(), city, label, limit)
                .b(Schedulers.b());
    }

    public Observable<List<LiveCard>> fetchLiveCards(int city, int pageNo, int limit, int type, int status) {
        return requestService.getLiveCards(getAppToken(), city, pageNo, limit, type, status)
                .b(Schedulers.b());
    }

    public Observable<RecommendPage> fetchFollowRecommend(int city, int page, String type, int area) {
        return requestService.getRecommendPage(getAppToken(), city, page, type)
                .b(response -> {
                    if (response != null && response.getCount() > 0) {
                        jokeDao.saveTabPage(page, area + 1);
                    }

                    return response;
                })
                .b(Schedulers.c());
    }

    public Observable<List<Joke>> fetchLabelPage(int city, int page, int tabId, String deviceId, int area) {
        return requestService.getLabelPageJokes(getAppToken(), city, page, tabId, deviceId, area)
                .b(Schedulers.b());
    }

    public Observable<ReviewResult> fetchSearchPage(int city, int page, int tabId, String deviceId) {
        return requestService.getSearchPage(getAppToken(), city, page, tabId, deviceId)
                .b(Schedulers.b());
    }

    public Observable<UserInfo> sendUserAccount(AccountInfo account) {
        // A GAID that was never stored is sent as "".
        String gaid = SharedPrefsUtils.getString3(App.getInstance().getApplicationContext(), "fenravo_prefs", "fenravo_GAID", "");
        account.setGaid(gaid);
        a_2.b("sendUserAccountToServer " + account.getSummary());
        // Unlike updateUserInfo, this sends the auth token and attaches device info before upload.
        return requestService.sendUserAccount(buildAuthToken(), attachDeviceInfo(account))
                .b(Schedulers.c());
    }

    private AccountInfo attachDeviceInfo(AccountInfo account) {
        account.setDeviceInfo(c.c.a.b.e.d_2.p(context));
        return account;
    }

    public Observable<List<Message2>> fetchMessages(int type, int page) {
        return requestService.getMessages(getAppToken(), type, page)
                .b(Schedulers.b())
                .b(messages -> {
                    saveMessages(messages, type);
                    return messages;
                });
    }

    public Observable<List<SettingItem>> fetchSettingItems(int accountId) {
        return requestService.getSettingItems(getAppToken(), accountId)
                .b(Schedulers.c());
    }

    public Observable<List<Integer>> fetchRecommendIds(int tabId, int page) {
        return requestService.getRecommendIds(getAppToken(), tabId, page)
                .b(Schedulers.b())
                .b(recommendIds -> {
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
                            int expireTime = (int) System.currentTimeMillis() / 1000 + recommendIds.getValidSeconds();
                            for (String idText : recommendIds.getIds()) {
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
                            a_2.b("saveRecommendsToDataBase size:" + recommends.size() + " type:" + type + " tabId:" + tabId);
                            a_2.b("saveRecommendsToDataBase success:" + recommendDao.saveRecommends(recommends));
                        }
                    }
                    // Ids are returned in server order, including every id saved above.
                    return ids;
                });
    }

    public Observable<List<Follower>> fetchFollowers(int city, int page) {
        return requestService.getFollowers(getAppToken(), city, page)
                .b(Schedulers.b());
    }

    public Observable<Account> fetchAccount(int uid) {
        return requestService.getAccount(getAppToken(), uid)
                .b(Schedulers.b());
    }

    public Observable<UserOverview> fetchUserOverview(int uid) {
        return requestService.getUserOverview(getAppToken(), uid)
                .b(Schedulers.b());
    }

    public Observable<List<FeedEntry>> fetchFeedEntries(int uid) {
        return requestService.getFeedEntries(getAppToken(), uid)
                .b(Schedulers.b());
    }

    public Observable<List<Joke>> fetchJokesByAccount(int accountId) {
        return requestService.getJokesByAccount(getAppToken(), accountId)
                .b(Schedulers.b());
    }

    public Observable<List<EventLabel>> fetchLabelEvents(int city, int area, int type, int num) {
        return requestService.getEventLabels(getAppToken(), city, area, type, num)
                .b(Schedulers.b());
    }

    public Observable<UserStatus> fetchUserStatus(int uid, int accountId) {
        return requestService.getUserStatus(getAppToken(), uid, accountId)
                .b(Schedulers.c());
    }

    public Observable<List<Joke>> fetchFeedJokes(int tabId, int accountId, int page, int num, int type) {
        return requestService.getRecommendJokes(getAppToken(), tabId, accountId, page, num, type)
                .b(Schedulers.b())
                .b(jokes -> {
                    checkAndSaveJokes(jokes, String.valueOf(tabId), page);
                    return jokes;
                });
    }

    public Observable<List<CategoryItem>> fetchCategories(int uid) {
        return requestService.getCategories(getAppToken(), uid)
                .b(Schedulers.b());
    }

    public Observable<ServerResponse> postUserAction(int uid, int fenravoId, int actionType) {
        return requestService.sendUserAction(getAppToken(), uid, fenravoId, actionType)
                .b(Schedulers.b());
    }

    public Observable<UserInfo> updateUserInfo(AccountInfo account) {
        // The GAID defaults to "" when none is stored. This call sends the app token and attaches
        // no device info.
        account.setGaid(SharedPrefsUtils.getString3(App.getInstance().getApplicationContext(), "fenravo_prefs", "fenravo_GAID", ""));
        a_2.b("updateUserInfoToServer " + account.getSummary());
        return requestService.updateUserInfo(getAppToken(), account)
                .b(Schedulers.c());
    }

    public void deleteHistoryRecommends(int tabId, int type) {
        a_2.b("deleteHistoryRecommends:" + recommendDao.deleteHistoryRecommends(tabId, type) + " tabId:" + tabId);
    }

    public Observable<List<Joke>> fetchShowJokes(int uid, int num, int page, int accountId) {
        return requestService.getShowJokes(getAppToken(), uid, num, page, accountId)
                .b(Schedulers.b())
                .b(jokes -> {
                    // Shares the "show_1" key, so page 0 here also purges the label-feed entries.
                    checkAndSaveJokes(jokes, "show_" + String.valueOf(1), page);
                    return jokes;
                });
    }

    public Observable<Integer> fetchCount(String name) {
        return requestService.getCount(getAppToken(), name)
                .b(Schedulers.b());
    }

    public Observable<UserStats> fetchUserStats(int uid) {
        return requestService.getUserStats(getAppToken(), uid)
                .b(Schedulers.b());
    }

    public Observable<List<Announcement>> fetchAnnouncementList(int city, int page) {
        return requestService.getAnnouncements(getAppToken(), city, page)
                .b(Schedulers.b());
    }

    public Observable<List<SearchItem>> searchItems(String keyword, int accountId, int page, int num) {
        return requestService.searchItems(getAppToken(), keyword, accountId, page, num)
                .b(Schedulers.b());
    }

    public Observable<List<SearchSuggestion>> fetchSuggestions(String keyword) {
        return requestService.getSuggestions(getAppToken(), keyword)
                .b(Schedulers.b());
    }

    public Observable<List<Joke>> fetchHotJokes(int accountId, int page) {
        return requestService.getHotJokes(getAppToken(), accountId, page)
                .b(Schedulers.b())
                .b(jokes -> {
                    // Hot jokes are cached under tab key "6".
                    saveJokes(jokes, String.valueOf(6));
                    return jokes;
                });
    }

    public Observable<RecommendConfig> fetchRecommendConfig(int uid, int tabId) {
        return requestService.getRecommendConfig(getAppToken(), uid, tabId)
                .b(Schedulers.b());
    }

    public Observable<ServerResponse> fetchByIdArray(int[] ids, int flag) {
        return requestService.sendIdArray(getAppToken(), ids, flag)
                .b(Schedulers.b());
    }

    public Observable<RankInfo> fetchRank(int city, int area, int type, int num) {
        return requestService.getRank(getAppToken(), city, area, type, num)
                .b(Schedulers.b());
    }

    public Observable<InviteInfo> fetchInviteInfo(int uid) {
        return requestService.getInviteInfo(getAppToken(), uid)
                .b(Schedulers.c());
    }

    public Observable<List<FeedGroup>> fetchFeedGroups(int city, int page, int area) {
        return requestService.getFeedGroups(getAppToken(), city, page, area)
                .b(Schedulers.b());
    }

    public Observable<List<Comment>> fetchCommentList(int city, int area, int type, int num) {
        return requestService.getCommentList(getAppToken(), city, area, type, num)
                .b(Schedulers.c());
    }

    public Observable<ServerResponse> sendReport(int uid, int fenravoId, int type, String reason, String detail) {
        return requestService.sendReport(getAppToken(), uid, fenravoId, type, reason, detail)
                .b(Schedulers.c());
    }

    public Observable<List<Joke>> fetchDeviceJokes(int tabId, int num, String deviceId, int recommendId, int page) {
        return requestService.getDeviceJokes(getAppToken(), tabId, num, deviceId, recommendId, page)
                .b(Schedulers.b())
                .b(jokes -> {
                    checkAndSaveJokes(jokes, String.valueOf(tabId), page);
                    return jokes;
                });
    }

    public Observable<ServerResponse> sendEvent(EventReport report) {
        // No app token is sent with this call.
        return requestService.sendEvent(report)
                .b(Schedulers.b());
    }

    /**
     * tabId and type are used only for local storage; neither is sent to the server.
     */
    public Observable<List<Joke>> fetchRecommendedJokes(int tabId, int type, int num, String deviceId) {
        return requestService.getRecommendedJokes(getAppToken(), num, deviceId)
                .b(Schedulers.b())
                .b(jokes -> {
                    // Unlike saveJokes, this path keeps every content type, does not purge old
                    // entries, and leaves preloadedJokes alone.
                    if (!jokes.isEmpty()) {
                        long now = System.currentTimeMillis();
                        List<Joke> list = new ArrayList<>();
                        List<Integer> ids = new ArrayList<>();
                        for (Joke joke : jokes) {
                            joke.setTabId(String.valueOf(tabId));
                            joke.setCacheTime(Long.valueOf(now));
                            joke.setCreateTimeSeconds(joke.getCreateTime() / 1000);
                            list.add(0, joke);
                            ids.add(Integer.valueOf(joke.getFenravoId()));
                        }
                        // Removing the stored ids from the recommend store keeps them from being
                        // offered again for this tab and type.
                        a_2.b("save result:" + jokeDao.saveJokes(list) + ", delete:" + deleteUsedRecommendIds(tabId, type, ids));
                        list.clear();
                        ids.clear();
                    }
                    return jokes;
                });
    }

    public Observable<List<SearchItem>> searchByText(String keyword, String deviceId) {
        return requestService.searchByText(getAppToken(), keyword, deviceId)
                .b(Schedulers.c());
    }

    public Observable<List<Joke>> fetchJokesByCode(int tabId, int num, String code, int page) {
        return requestService.getJokesByCode(getAppToken(), page, tabId, code, num)
                .b(Schedulers.b());
    }

    public Observable<ServerResponse> sendNamedIds(String name, List<Integer> ids) {
        return requestService.sendNamedIds(getAppToken(), name, ids)
                .b(Schedulers.b());
    }

    /**
     * State is changed only on code 1. Removing and then putting leaves exactly one entry for the
     * id in the shared map.
     */
    static ServerResponse applyEnabledState(int id, ServerResponse response) {
        if (response != null && response.getCode() == 1) {
            AppConstants.relationStates.remove(Integer.valueOf(id));
            AppConstants.relationStates.put(id, true);
        }
        return response;
    }

    static ServerResponse applyDisabledState(int id, ServerResponse response) {
        if (response != null && response.getCode() == 1) {
            AppConstants.relationStates.remove(Integer.valueOf(id));
            AppConstants.relationStates.put(id, false);
        }
        return response;
    }
}
