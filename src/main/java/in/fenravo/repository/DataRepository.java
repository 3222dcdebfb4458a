/*
 * Central data access for the app: a lazily created singleton that builds one OkHttp/Retrofit
 * stack and one StorIO SQLite cache, then exposes mostly thin RxJava wrappers around ApiService
 * calls. Every request passes through rewriteRequest, which adds a User-Agent and may swap scheme
 * and host based on a Domain-Name header. Most calls also carry a JSON device-info token built
 * when the method is invoked. Several fetches write their results into local stores inside map
 * steps, covering jokes keyed by tab, labels, messages and recommendation ids, and those stores
 * are pruned by timestamp. init must complete network then database setup before use, and release
 * closes the cache and nulls every dependency.
 */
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
 * Holds the network client and the four cache stores for the process; callers reach it through
 * getInstance or initInstance, never the private constructor.
 */
public class DataRepository {
    /**
     * Read once by initRetrofit; Retrofit requires a base URL ending in "/", hence the appended
     * slash. Because the field is mutable and static, a new value only takes effect for an
     * instance built after the change.
     */
    public static String baseUrl = AppConstants.baseUrl + "/";
    /**
     * Guarded by the synchronized static methods below; reset to null by release so the next
     * getInstance builds a fresh repository.
     */
    private static DataRepository instance;
    /**
     * Whatever Context the first creator passed; used for preferences, the files directory and
     * device info for the repository's whole life.
     */
    private Context context;

    /**
     * One-shot result consumed by getJokesFromServer and cleared by saveJokes, so at most one
     * caller receives it.
     */
    private Observable<List<Joke>> preloadedJokes;

    /**
     * The four stores below share the single cache built in initDatabases and are nulled together
     * by closeResources.
     */
    private JokeDao jokeDao;
    private LabelStore labelDao;
    private MessageStore messageDao;
    private RecommendStore recommendDao;

    /**
     * Kept alongside fenravoApi and requestService; all network methods go through requestService,
     * which wraps the Retrofit-generated FenravoApi.
     */
    private Retrofit retrofit;
    private FenravoApi fenravoApi;
    private ApiService requestService;
    /**
     * Declared as StorIOSQLite, so initDatabases must cast it to the default implementation for
     * JokeDao.
     */
    private StorIOSQLite cache;
    /**
     * Captured once in init and attached to every outgoing request by rewriteRequest.
     */
    private String userAgent;

    /**
     * Name of the file under getFilesDir that holds the last tab list received from the server,
     * written by saveResponse and read by loadTagsFromFile.
     */
    private String pageTagsFileName = "page_tags";
    /**
     * Non-null only when the first-open preference was true at init; holds tab ids as strings and
     * shrinks as getJokesFromServer consumes them.
     */
    private ArrayList<String> firstOpenTabIds;

    /**
     * Private so the static accessors control creation; all setup happens synchronously in init on
     * the constructing thread.
     */
    private DataRepository(Context context) {
        this.context = context;
        init();
    }

    /**
     * Serialises device info to JSON with a new Gson each time. Because most methods pass this as
     * an argument, it runs on the caller's thread when the method is invoked, not when the
     * Observable is subscribed.
     */
    private String getAppToken() {
        return toJson(app.sdk.core.collect.device.DeviceUtils.getDeviceInfo(context));
    }

    /**
     * Builds a token object from the context, attaches device info and serialises it; in this
     * class only sendUserAccount uses it instead of getAppToken.
     */
    private String buildAuthToken() {
        app.sdk.core.collect.device.AppToken builder = app.sdk.core.collect.device.AppToken.create(context);
        builder.setDeviceInfo(app.sdk.core.collect.device.DeviceUtils.getDeviceInfo(context));
        return toJson(builder);
    }

    /**
     * Synchronous database write on the caller's thread; returns whatever the joke store reports.
     */
    public boolean updateCommentCount(int fenravoId, int commentCount) {
        return jokeDao.updateCommentCount(fenravoId, commentCount);
    }

    /**
     * Reads the tab list synchronously from the file (also kicking off an asynchronous refresh of
     * it), then deletes every cached joke created before now for each of those tabs and for the
     * "show_1" key, and clears labels and recommendations. The refresh is not awaited, so this
     * pass prunes by the tabs that were on file. All database work runs on the caller's thread.
     */
    public void updateTabsAndCache(int lastTabId, boolean clearMessages) {
        List<TabInfo> tabs = fetchTagsAndPreload(lastTabId);

        long now = System.currentTimeMillis();
        for (TabInfo info : tabs) {
            jokeDao.deleteBefore(now, String.valueOf(info.getTabId()));
        }
        // The same key that fetchJokesByLabelFeed and fetchShowJokes write under, so those rows
        // are pruned along with the regular tabs.
        jokeDao.deleteBefore(now, "show_" + String.valueOf(1));
        labelDao.clear();
        recommendDao.clear();

        if (clearMessages) {
            // Messages are cleared only on request; the other stores are cleared on every call.
            messageDao.clear();
        }
    }

    /**
     * Removes the given joke ids from the stored recommendations for this tab and type and returns
     * how many rows went; fetchRecommendedJokes calls it after saving fetched jokes.
     */
    public int deleteUsedRecommendIds(int tabId, int type, List<Integer> fenravoIds) {
        int result = recommendDao.deleteUsedRecommendIds(tabId, type, fenravoIds);
        Logger.d("deleteUsedRecommendIds num:" + result);
        return result;
    }

    public long getCacheSize() {
        return jokeDao.getOldestCreateTime();
    }

    /**
     * The day value is handed to the message store, which decides the cut-off; the count of
     * removed rows is logged and returned.
     */
    public int deleteOldMessages(int day) {
        int num = messageDao.deleteOldMessages(day);
        Logger.d("deleteOldMessagesFromDB deleteNum:" + num);
        return num;
    }

    /**
     * Only upOrDown reaches the store; the return value is the number of rows it removed.
     */
    public int deleteMessagesFromDB(int userId, boolean upOrDown) {
        int num = messageDao.deleteMessages(upOrDown);
        Logger.d("deleteMessagesFromDB deleteNum:" + num);
        return num;
    }

    /**
     * Network setup runs before the databases, then the first-open flag and user agent are read;
     * all of it must finish before any fetch, which the constructor guarantees.
     */
    private void init() {
        initRetrofit();
        initDatabases();

        // Defaults to true, so a missing preference counts as a first open; nothing in this class
        // writes the flag back.
        boolean firstOpen = SharedPrefsUtils.getBoolean3(context, "common_config", "first_open", true);
        if (firstOpen) {
            // Ids are stored as strings because getJokesFromServer matches against
            // String.valueOf(tabId), so -1, 0, 1 and 2 each get one anonymous fetch.
            firstOpenTabIds = new ArrayList<>();
            firstOpenTabIds.add(String.valueOf(-1));
            firstOpenTabIds.add(String.valueOf(0));
            firstOpenTabIds.add(String.valueOf(1));
            firstOpenTabIds.add(String.valueOf(2));
        }
        userAgent = CommonUtils.getUserAgent();
    }

    /**
     * One client serves every endpoint: the interceptor rewrites each request, timeouts are 30
     * seconds for connect, read and write, Gson converts bodies and the RxJava adapter lets
     * ApiService methods return Observables.
     */
    private void initRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Every call, whatever its endpoint, is rebuilt by rewriteRequest before it
                // reaches the network.
                return chain.proceed(rewriteRequest(chain.request()));
            }
        });
        builder.readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();

        Gson gson = new GsonBuilder().create();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        retrofitBuilder.client(client);

        retrofit = retrofitBuilder.build();
        // The Retrofit interface is wrapped in ApiServiceImpl, and every public network method in
        // this class calls through that wrapper.
        fenravoApi = retrofit.create(FenravoApi.class);
        requestService = new ApiServiceImpl(fenravoApi);
    }

    /**
     * A single "Domain-Name" header selects the target. "fenravo_https" keeps the host and forces
     * https, the other three known names swap both host and scheme, and an absent or unknown name
     * leaves the URL unchanged. addHeader appends, so any User-Agent already on the request is
     * kept next to this one.
     */
    public Request rewriteRequest(Request request) {
        // Null passes straight through, so the interceptor hands null to chain.proceed in that
        // case.
        if (request == null) {
            return request;
        }

        String url = request.url().toString();

        // May throw IllegalArgumentException when the header repeats; that propagates out of the
        // interceptor and fails the call.
        String domainName = getDomainName(request);

        // The builder starts from the original request, so its headers and body carry over into
        // every branch below.
        Request.Builder newBuilder = request.newBuilder();
        if (!TextUtils.isEmpty(domainName)) {
            if (TextUtils.equals(domainName, "fenravo_https")) {
                // Only the scheme changes here, host and path stay; the rebuilt URL is passed
                // through ServerSetting.url before use.
                HttpUrl newUrl = ServerSetting.url(request.url().newBuilder().scheme("https").build());
                return newBuilder.url(newUrl)
                        .addHeader("User-Agent", userAgent)
                        .build();
            } else if (TextUtils.equals(domainName, "fenravo_events")) {
                // Both scheme and host are replaced, path and query are kept, and
                // ServerSetting.url is applied afterwards, as in the two branches below.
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
        // Reached when the header is absent, empty or not one of the four names; only the
        // User-Agent is added.
        return newBuilder.addHeader("User-Agent", userAgent)
                .build();
    }

    /**
     * Returns null when no Domain-Name header exists, the single value when there is exactly one,
     * and throws when there are two or more, for example two Domain-Name headers with the same
     * value still throw.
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
     * Registers one put, get and delete resolver triple per entity so the shared cache can map
     * Joke, Label, Message2 and Stats objects to rows; a type used with the cache without a
     * mapping here has no resolvers. The four stores are then built over the same cache.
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

        // Stats objects use the recommendation resolvers; fetchRecommendIds builds Stats rows and
        // saves them through recommendDao.
        cacheBuilder.addTypeMapping(Stats.class, SQLiteTypeMapping
                .<Stats>builder()
                .putResolver(new RecommendWriter())
                .getResolver(new RecommendCursorMapper())
                .deleteResolver(new RecommendKeyFilter())
                .build());

        // The cache opens through DatabaseHelper; closeResources is the only place in this class
        // that closes it.
        cache = cacheBuilder.build();

        // The cast relies on the builder producing DefaultStorIOSQLite, which JokeDao requires;
        // the other stores accept the interface.
        jokeDao = new JokeDao((DefaultStorIOSQLite) cache);
        labelDao = new LabelStore(cache);
        messageDao = new MessageStore(cache);
        recommendDao = new RecommendStore(cache);
    }

    /**
     * Creates the instance if absent but returns nothing; a later getInstance with a different
     * context still returns this instance and its original context.
     */
    public static synchronized void initInstance(Context context) {
        if (instance == null) {
            instance = new DataRepository(context);
        }
    }

    /**
     * Lazy creation under the class lock, so concurrent first callers build one instance; the
     * whole init, including database open, runs while holding that lock.
     */
    public static synchronized DataRepository getInstance(Context context) {
        if (instance == null) {
            instance = new DataRepository(context);
        }
        return instance;
    }

    /**
     * After this, the next getInstance reruns init: a new HTTP client, a reopened cache, a fresh
     * first-open read and a new user agent.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.closeResources();
            instance = null;
        }
    }

    /**
     * An IOException from closing the cache is printed and ignored, and the fields are nulled
     * either way; a caller still holding the old instance then gets NullPointerException from any
     * store or network call.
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
        fenravoApi = null;
        requestService = null;

        cache = null;
        jokeDao = null;
        labelDao = null;

        messageDao = null;
        recommendDao = null;
    }

    /**
     * Three paths: a pending preloaded result is returned once; otherwise a first-open tab is
     * fetched with accountId -1 on its first request; otherwise a normal fetch. Example: with tab
     * 1 still listed, the first call sends -1 and drops "1", and the next call for tab 1 sends the
     * real accountId.
     */
    public Observable<List<Joke>> getJokesFromServer(int tabId, int accountId, int currentFenravoId, int pageCount, String action) {
        //有预加载的数据，不走网络
        if (preloadedJokes != null) {
            // The preloaded result is returned in place of a network call, so tabId, pageCount and the
            // other arguments are ignored for this one call.
            Observable<List<Joke>> preloaded = preloadedJokes;
            // Cleared before returning so a second call cannot receive the same preloaded
            // Observable.
            preloadedJokes = null;

            Logger.e("use preload jokes!");
            return preloaded;
        }

        // The null check matters because the list exists only on a first open; contains and remove
        // use string equality on the tab id.
        if (firstOpenTabIds != null && firstOpenTabIds.contains(String.valueOf(tabId))) {
            firstOpenTabIds.remove(String.valueOf(tabId));
            accountId = -1;
        }

        Logger.i("getJokesFromServer, curAccountId:" + accountId + ", tab:" + tabId);

        // Fetched jokes are written to the cache under this tab inside map, on the io thread,
        // before the subscriber receives the list, so the cache is updated even if the subscriber
        // ignores the result.
        return requestService.getDetailList(getAppToken(), tabId, accountId, currentFenravoId, pageCount, action)
                .subscribeOn(Schedulers.io())
                .map(jokes -> {
                    saveJokes(jokes, String.valueOf(tabId));
                    return jokes;
                });
    }

    /**
     * Requires a non-null list. Skips items whose fenravoType is 9 while
     * CommonUtils.isYoutubeInstalled is false, stamps the rest with the tab key and one shared
     * time, saves them, then deletes rows for that key older than one hour. The returned list is
     * the input, including skipped items.
     */
    public List<Joke> saveJokes(List<Joke> jokes, String tabId) {
        if (!jokes.isEmpty()) {
            long now = System.currentTimeMillis();
            List<Joke> list = new ArrayList<>();
            for (Joke joke : jokes) {
                if ((Integer.valueOf(joke.getFenravoType()) == 9) && !CommonUtils.isYoutubeInstalled) {
                    continue;
                }

                joke.setTabId(tabId);
                // One timestamp for the whole batch, so all saved rows share a createTime and
                // survive the one-hour prune below.
                joke.setCreateTime(now);
                // Converts milliseconds to seconds by integer division, for example createTime
                // 12345678 gives publishTime 12345.
                joke.setPublishTime(joke.getCreateTime() / 1000);
                // Inserting at index 0 reverses the order: a server list A, B, C is saved as C, B,
                // A.
                list.add(0, joke);
                Logger.d("save " + joke);
            }

            // String concatenation evaluates left to right, so the save runs before the delete;
            // the cut-off now minus 3600000 ms removes rows over an hour old and keeps the rows
            // just written, whose createTime equals now.
            Logger.d("save result " + jokeDao.saveJokes(list) + ", dele:" + jokeDao.deleteBefore(now - 3600000, tabId));

            // Clears only the local copy; the list returned to the caller is untouched.
            list.clear();

            // Any pending preloaded result is dropped once fresh jokes are saved, and only when
            // the list was non-empty.
            preloadedJokes = null;
        }
        return jokes;
    }

    /**
     * Reads the cached messages of this type off the main thread; no network involved.
     */
    public Observable<List<Message2>> fetchCachedMessages(int type) {
        return messageDao.getMessages(type)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Cached jokes for one tab key, read on a new thread rather than the io pool.
     */
    public Observable<List<Joke>> fetchJokesByTag(String tag) {
        return jokeDao.getJokes(tag)
                .subscribeOn(Schedulers.newThread())
                ;
    }

    /**
     * Network only; unlike sendUserAction, it writes no preferences and no cached counts.
     */
    public Observable<ServerResponse> reportUserAction(int accountId, int fenravoId, int actionType) {
        return requestService.postUserAction(getAppToken(), accountId, fenravoId, actionType)
                .subscribeOn(Schedulers.io());
    }

    /**
     * The request is wrapped in flatMap, so it and its device token are created only on
     * subscription. The result is written to the tab file and the Observable emits whether that
     * write succeeded.
     */
    private Observable<Boolean> preloadTab(final int tabId) {
        return Observable.just(1)
                .flatMap(integer -> requestService.getTabList(tabId, getAppToken()))
                .subscribeOn(Schedulers.io())
                .map(response -> saveResponse(response))
                ;
    }

    public Observable<List<Language>> fetchLanguageList(int accountId) {
        return requestService.loadLanguages(getAppToken(), accountId)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Reads stored recommendation rows for a tab and page from the local store, not the network.
     */
    public Observable<List<Stats>> fetchRecommendJokes(int tabId, int page) {
        return recommendDao.getRecommends(tabId, page)
                .subscribeOn(Schedulers.io())
                ;
    }

    public Observable<List<Joke>> fetchFilteredJokes(String summary, int accountId, int pageNo, int pageSize) {
        return requestService.loadSearchResults(getAppToken(), summary, accountId, pageNo, pageSize)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Joke>> fetchHotVideos(int accountId, int size) {
        return requestService.getRecVideoHot(getAppToken(), accountId, size)
                .subscribeOn(Schedulers.newThread())
                ;
    }

    /**
     * Saved under the fixed key "show_1" whatever labelId is, so results for different labels
     * share and overwrite one cache bucket.
     */
    public Observable<List<Joke>> fetchJokesByLabelFeed(int labelId, int accountId, int currentFenravoId, int pageCount, String action) {
        return requestService.getShowList(getAppToken(), labelId, currentFenravoId, accountId, pageCount, action)
                .subscribeOn(Schedulers.io())
                .map(jokes -> {
                    saveJokes(jokes, "show_" + String.valueOf(1));
                    return jokes;
                });
    }

    public Observable<List<Joke>> fetchCollectedJokes(int accountId, int pageNo, int pageSize) {
        return requestService.getCollectList(getAppToken(), accountId, pageNo, pageSize)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Joke>> fetchLikedJokes(int accountId, int pageNo, int pageSize) {
        return requestService.getLikeList(getAppToken(), accountId, pageNo, pageSize)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> postCommentReply(int accountId, int commentId, String content) {
        return requestService.postCommentReply(getAppToken(), accountId, commentId, content)
                .subscribeOn(Schedulers.io());
    }

    public Observable<UserInfo> fetchUserProfile(int accountId) {
        return requestService.loadUserInfo(getAppToken(), accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<FenravoContentResponse> fetchReviewList(int accountId, int type) {
        return requestService.getReviewList(getAppToken(), accountId, type)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> postInvite(String ut, String param, String uuid) {
        return requestService.postInvite(getAppToken(), ut, param, uuid)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Both tokens are read when this method is called: the device token and the user token from
     * SocialManager.
     */
    public Observable<Integer> postBrainEarnerReward(ItemDescriptor descriptor) {
        return requestService.postBrainEarnerReward(getAppToken(), SocialManager.getInstance().getUserToken(), descriptor)
                .subscribeOn(Schedulers.io());
    }

    public Observable<PaymentAccount> editAccountInfo(int accountId, String ut, String whatsappAccount, String payAccount) {
        return requestService.postAccountInfoEdit(getAppToken(), ut, accountId, whatsappAccount, payAccount)
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<List<Joke>> fetchJokesByAuthorCity(String cityName, int fenravoId, int accountId, int size) {
        return requestService.getDetailByAuthorCity(getAppToken(), fenravoId, accountId, cityName, size)
                .subscribeOn(Schedulers.io());
    }

    /**
     * The label id doubles as the cache key, and pageNo 0 clears that key before saving through
     * checkAndSaveJokes.
     */
    public Observable<List<Joke>> fetchNewLabelJokes(int labelId, int accountId, String fenravoIds, int pageSize, int pageNo) {
        return requestService.getLabelNewList(getAppToken(), labelId, accountId, fenravoIds, pageSize, pageNo)
                .subscribeOn(Schedulers.io())
                .map(jokes -> {
                    checkAndSaveJokes(jokes, String.valueOf(labelId), pageNo);
                    return jokes;
                });
    }

    /**
     * Null or empty lists are not written; the list is returned as given so it can sit inside a
     * map step.
     */
    private List<Message2> saveMessages(List<Message2> messages, int type) {
        if (messages != null && messages.size() > 0) {
            Logger.d("save result " + messageDao.saveMessages(messages));
        }
        return messages;
    }

    /**
     * Page 0 first deletes every row for this key created before now, so the first page replaces
     * the cache; later pages only add rows, and saveJokes then prunes anything over an hour old.
     * Example: page 0 empties the key and inserts, page 2 inserts and removes rows older than one
     * hour.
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

    /**
     * The map runs on the io thread after the server replies, whatever the response status, and
     * the counts written come from the passed FenravoItem.
     */
    public Observable<ServerResponse> sendUserAction(int accountId, FenravoItem fenravoItem, int actionType) {
        // Local counts come from the caller's FenravoItem, not from the server response.
        return requestService.postUserAction(getAppToken(), accountId, fenravoItem.fenravoId, actionType)
                .map(resp -> {
                    Logger.d("sendUserActionToServer fenravoId:" + fenravoItem.fenravoId + " actionType:" + actionType);

                    // Actions 0 and 1 are remembered per fenravoId in preferences and also update
                    // the cached counts. Action 13 updates counts only, and any other action
                    // leaves local state untouched.
                    if ((actionType == 0) || (actionType == 1)) {
                        // Keyed by fenravoId, so a later action overwrites an earlier one: sending
                        // 1 then 0 for the same item leaves 0.
                        SharedPrefsUtils.putInt3(context, "joke_user_action_table", String.valueOf(fenravoItem.fenravoId), actionType);
                    } else if (actionType != 13) {
                        return resp;
                    }

                    jokeDao.updateCounts(fenravoItem.fenravoId, fenravoItem.upCount, fenravoItem.downCount, fenravoItem.playCount);
                    return resp;
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * The fetched label is written through saveLabel before the subscriber sees it.
     */
    public Observable<Label> fetchLabelDetail(int accountId, int labelId) {
        return requestService.loadLabelDetail(getAppToken(), accountId, labelId)
                .subscribeOn(Schedulers.io())
                .map(label -> {
                    saveLabel(label);
                    return label;
                });
    }

    /**
     * Labels lacking a name or content are returned but not stored; stored ones get the current
     * time as update time.
     */
    private Label saveLabel(Label label) {
        if (!TextUtils.isEmpty(label.getLabelName()) && !TextUtils.isEmpty(label.getLabelContent())) {
            label.setUpdateTime(System.currentTimeMillis());
            Logger.d("saveLabelToDB result " + labelDao.saveLabel(label));
        }
        return label;
    }

    /**
     * Synchronous lookup in the local label store on the caller's thread.
     */
    public Label getLabelById(int labelId) {
        return labelDao.getLabel(labelId);
    }

    public Observable<List<Label>> searchLabels(String labelNameQuery, int accountId, int pageNo, int pageSize) {
        return requestService.searchLabels(getAppToken(), labelNameQuery, accountId, pageNo, pageSize)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Label>> fetchAllLabels(int loginUserId, int type, int id) {
        return requestService.getLabelListAll(getAppToken(), loginUserId, type, id)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Label>> fetchLabels(int loginUserId) {
        return requestService.getSubLabelList(getAppToken(), loginUserId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<KeywordTemplate>> fetchCommentTemplates(int accountId) {
        return requestService.loadKeywordTemplates(getAppToken(), accountId)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Returns immediately with whatever the tab file holds (or the defaults) and starts an
     * asynchronous refresh for lastTabId, so a changed tab list shows up only on the next call.
     */
    public List<TabInfo> fetchTagsAndPreload(int lastTabId) {
        List<TabInfo> tags = loadTags();
        // Fire-and-forget: the subscription is not kept, the saved flag is ignored and errors are
        // only printed.
        preloadTab(lastTabId).subscribe(saved -> {}, Throwable::printStackTrace);
        return tags;
    }

    /**
     * A status other than 1 leaves the existing file untouched. The data is written only when
     * FileUtils reports free internal storage, and a write failure is printed and reported as
     * false.
     */
    private boolean saveResponse(ServerResponse<List<TabInfo>> response) {
        if (response.getStatus() != 1) {
            return false;
        }

        // The whole tab list is stored as JSON, the same form loadTagsFromFile parses back.
        String content = new Gson().toJson(response.getData());
        File file = new File(context.getFilesDir(), pageTagsFileName);
        try {
            if (FileUtils.hasFreeInternalStorage()) {
                FileUtils.writeText(file, content);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Falls back to the default tabs when the file is missing, 10 bytes or shorter, unreadable, or
     * parses to null or an empty list; for example a file holding "[]" is only 2 bytes and yields
     * the defaults.
     */
    private List<TabInfo> loadTagsFromFile() {
        File file = new File(context.getFilesDir(), pageTagsFileName);
        if (!file.exists() || file.length() <= 10) {
            return FileUtils.getDefaultTabs(context);
        }

        List<TabInfo> tabs = null;
        try {
            String content = FileUtils.readText(file);
            // The anonymous TypeToken subclass keeps the generic element type so Gson builds
            // TabInfo objects instead of maps.
            Type type = new TypeToken<List<TabInfo>>() {
            }.getType();
            tabs = new Gson().fromJson(content, type);
            if (tabs == null || tabs.isEmpty()) {
                return FileUtils.getDefaultTabs(context);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return FileUtils.getDefaultTabs(context);
        }

        return tabs;
    }

    /**
     * Kept as a separate step so callers go through one entry point for tabs.
     */
    private List<TabInfo> loadTags() {
        return loadTagsFromFile();
    }

    /**
     * An empty list leaves the store untouched. Otherwise all labels get one update time, the rows
     * of this mode are deleted, and then the new ones are saved, so each fetch replaces that
     * mode's set; fetchLabelList uses mode 0 and fetchSubscribedLabels mode 1.
     */
    private List<Label> saveLabels(int mode, List<Label> labels) {
        if (!labels.isEmpty()) {
            List<Label> list = new ArrayList<Label>();
            long now = System.currentTimeMillis();
            for (Label label : labels) {
                label.setUpdateTime(now);
                list.add(label);
            }

            int delete = labelDao.deleteLabels(mode);
            Logger.d("saveLabelsToDB result " + labelDao.saveLabels(list) + ", delete:" + delete);
        }
        return labels;
    }

    public Observable<ServerResponse> deleteComments(List<Integer> commentIds) {
        return requestService.deleteComments(getAppToken(), commentIds)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> deleteJokes(int[] fenravoIds, int accountId) {
        return requestService.postDeleteDetails(getAppToken(), fenravoIds, accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> postAttitude(Integer accountId, Integer authorId, String labelIds) {
        return requestService.postAttitude(getAppToken(), accountId, authorId, labelIds)
                .subscribeOn(Schedulers.io());
    }

    /**
     * The device token, the user token ut and the amount go to the server as given; nothing is
     * cached locally.
     */
    public Observable<ServerResponse> postReward(String ut, int fenravoId, int coins) {
        return requestService.postReward(getAppToken(), ut, fenravoId, coins)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> postAppActive(int accountId, String uuid, String activeId, String taskId) {
        return requestService.postAppActive(getAppToken(), accountId, uuid, activeId, taskId)
                .subscribeOn(Schedulers.io());
    }

    public int countCachedIds(int flag, int[] ids) {
        return jokeDao.deleteByIds(flag, ids);
    }

    public Observable<List<RecommendData>> fetchRecommendedLabels(String ut) {
        return requestService.getLabelRecommendList(getAppToken(), ut)
                .subscribeOn(Schedulers.io());
    }

    public Observable<Integer> postQuizAnswer(int questionId, int isCorrect, String activeId) {
        return requestService.postQuizAnswer(getAppToken(), questionId, isCorrect, activeId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ReviewResult> postReview(int accountId, int fenravoId, int reviewAction, int reportReason, String language) {
        return requestService.postReviewPost(getAppToken(), accountId, fenravoId, reviewAction, reportReason, language)
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * On status 1 the shared followStates map is updated through markFollowed before the
     * subscriber receives the response.
     */
    public Observable<ServerResponse> followUser(int followersId, int followingId) {
        return requestService.postFollow(getAppToken(), followersId, followingId)
                .map(response -> markFollowed(followingId, response))
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<QuizResult> submitQuizChoices(int accountId, int quizId, List<UserChoice> choices) {
        return requestService.postQuizUserChoice(getAppToken(), accountId, quizId, choices)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Maps the location code to a server type; both -109 and -101 give 3, and any code not listed
     * gives 8. Example: location 2 sends 1, location 5 falls to default and sends 8.
     */
    public Observable<List<Joke>> getDetailListByLabels(int accountId, int fenravoId, int size, String labels, int location) {
        int locType = 0;
        Logger.d("getDetailListByLabels : " + location);
        // Maps the caller's location code to the location type the server expects
        switch (location) {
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
        // The request uses the mapped locType; the raw location is only logged.
        return requestService.getRecVideoByCurrent(getAppToken(), accountId, fenravoId, size, labels, locType)
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Each page fetched replaces the stored mode-0 labels through saveLabels, including pages
     * after the first.
     */
    public Observable<List<Label>> fetchLabelList(int accountId, int pageNo, int pageSize, int weight) {
        return requestService.getLabelList(getAppToken(), accountId, pageNo, pageSize, weight)
                .subscribeOn(Schedulers.io())
                .map(labels -> {
                    saveLabels(0, labels);
                    return labels;
                });
    }

    public Observable<List<Label>> fetchSubscribedLabels(int accountId, int pageNo, int pageSize) {
        return requestService.loadLabels(getAppToken(), accountId, pageNo, pageSize)
                .subscribeOn(Schedulers.io())
                .map(jokes -> {
                    // Despite the parameter name these are labels, stored as mode 1.
                    saveLabels(1, jokes);
                    return jokes;
                });
    }

    public Observable<Joke> fetchJokeDetail(int accountId, int fenravoId) {
        return requestService.getDetailById(getAppToken(), fenravoId, accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> postLocation(double latitude, double longitude, String countryName, String cityName, String provinceName, int accountId) {
        return requestService.submitLocation(getAppToken(), latitude, longitude, countryName, provinceName, cityName, accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> postFcmInfo(String registrationId, int accountId, int type, String deviceModel, String deviceManufacturer) {
        return requestService.postFcmInfo(getAppToken(), registrationId, accountId, type, deviceModel, deviceManufacturer)
                .subscribeOn(Schedulers.io());
    }

    public Observable<RewardInfo2> fetchRewardList(String ut, int fenravoId) {
        return requestService.getRewardList(getAppToken(), ut, fenravoId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> postLiveReward(String ut, int channelId, int giftId) {
        return requestService.postLiveReward(getAppToken(), ut, channelId, giftId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> receiveLossReward(String ut) {
        return requestService.getLossRewardReceive(getAppToken(), ut)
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

    /**
     * Sent without a device token, as are the calendar, visitor, horoscope and event calls further
     * down.
     */
    public Observable<LuckyNumberResult> fetchLuckyNumber(String lang, String birthday) {
        return requestService.loadLuckyNumber(lang, birthday)
                .subscribeOn(Schedulers.io());
    }

    public Observable<BaseUser> fetchInviteProvider(String ut, String uuid) {
        return requestService.getInviteProvider(getAppToken(), ut, uuid)
                .subscribeOn(Schedulers.io());
    }

    public Observable<Patron> fetchCalendarPatron(String lang, String name) {
        return requestService.getCalendarPatron(lang, name)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<QuizQuestion>> fetchBrainEarnQuestions(int groupId) {
        return requestService.getBrainEarn(getAppToken(), groupId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<AuditorStatus> fetchAuditorStatus(int accountId) {
        return requestService.getReviewAuditorStatus(getAppToken(), accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<RecommendData>> fetchMoreRecommendedUsers(int accountId, int startIndex, int size) {
        return requestService.getRecommendMoreList(getAppToken(), accountId, startIndex, size)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> likeCommentReply(int replyId, int accountId) {
        return requestService.likeCommentReply(getAppToken(), replyId, accountId)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Only the user token is sent; no device token.
     */
    public Observable<List<Visitor>> fetchVisitors(String ut) {
        return requestService.loadVisitors(ut)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> unfollowUser(int followersId, int followingId) {
        return requestService.postUnfollow(getAppToken(), followersId, followingId)
                .map(response -> markUnfollowed(followingId, response))
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * The local follow flag becomes 1 only when the server returns status 1; a failure or null
     * response leaves the cache as it was.
     */
    public Observable<ServerResponse> subscribeLabel(int accountId, int labelId) {
        return requestService.subscribeLabel(getAppToken(), accountId, labelId)
                .map(response -> {
                    if (response != null && response.getStatus() == 1) {
                        labelDao.updateFollowState(labelId, 1);
                    }
                    return response;
                })
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Mirror of subscribeLabel, writing 0 under the same status-1 condition.
     */
    public Observable<ServerResponse> unsubscribeLabel(int accountId, int labelId) {
        return requestService.unsubscribeLabel(getAppToken(), accountId, labelId)
                .map(response -> {
                    if (response != null && response.getStatus() == 1) {
                        labelDao.updateFollowState(labelId, 0);
                    }
                    return response;
                })
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<List<GifListResult>> fetchGifUrls(int accountId) {
        return requestService.getGifUrls(getAppToken(), accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<QuizDetail> fetchQuizDetail(int accountId, int quizId) {
        return requestService.getH5QuizDetail(getAppToken(), accountId, quizId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<FriendContentCount> fetchTabNotification(int accountId) {
        return requestService.loadFriendContentCount(getAppToken(), accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<LivingDetail> fetchLiveChannelDetail(int channelId, int accountId) {
        return requestService.getLiveChannelDetail(getAppToken(), channelId, accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ImageTemplate> fetchTemplateDetail(int accountId, int id) {
        return requestService.loadImageTemplate(getAppToken(), accountId, id)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Comment>> fetchUserComments(int accountId, int page, int pageSize) {
        return requestService.loadCommentList(getAppToken(), accountId, page, pageSize)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<RecommendConfig>> fetchRecommendConfigs(int accountId) {
        return requestService.loadRecommendConfigs(getAppToken(), accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> likeComment(int commentId, int accountId) {
        return requestService.likeComment(getAppToken(), commentId, accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> collectJoke(int fenravoId, int accountId) {
        return requestService.postCollect(getAppToken(), fenravoId, accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Event>> fetchConfigEvents(int accountId) {
        return requestService.loadEvents(getAppToken(), accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ActionRecord> postUserActionResult(int accountId, int fenravoId, int actionType) {
        return requestService.postUserActionResult(getAppToken(), accountId, fenravoId, actionType)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Comment>> fetchTopComments(int accountId, int fenravoId) {
        return requestService.getTopComments(getAppToken(), accountId, fenravoId)
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<FakeLabel> fetchTemplateLabel(int accountId, int labelId, int isCustom) {
        return requestService.getTemplateLabel(getAppToken(), accountId, labelId, isCustom)
                .subscribeOn(Schedulers.io());
    }

    public Observable<Comment> fetchCommentDetail(int commentId) {
        return requestService.loadComment(getAppToken(), commentId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<RewardInfo> fetchUserProperty(String ut, int accountId) {
        return requestService.getUserProperty(getAppToken(), ut, accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<UserProfile>> fetchFollowersList(int followingId, int loginUserId, int pageNo, int pageSize) {
        return requestService.getFollowersList(getAppToken(), followingId, loginUserId, pageNo, pageSize)
                .subscribeOn(Schedulers.io());
    }

    /**
     * No device token is sent for this request.
     */
    public Observable<List<DailyFortune>> fetchHoroscope(int horoscopeId) {
        // The language is fixed to "en"; only horoscopeId varies.
        return requestService.getHoroscope("en", horoscopeId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> postAdInfo(AdInfoVo adInfo) {
        return requestService.submitAdInfo(getAppToken(), adInfo)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> postAppOpen(int accountId) {
        return requestService.postAppOpen(getAppToken(), accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<StatusResult> fetchIsFollow(int followersId, int followingId) {
        return requestService.getIsFollow(getAppToken(), followersId, followingId)
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<PaymentAccount> fetchPaymentInfo(String ut) {
        return requestService.getPaymentInfo(getAppToken(), ut)
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * A new Gson per call; used for both device tokens.
     */
    private String toJson(Object object) {
        return new Gson().toJson(object);
    }

    public Observable<ServerResponse> postMessageCollect(int accountId, String messageType, int eventType) {
        return requestService.postMessageCollect(getAppToken(), accountId, messageType, eventType)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<VisitorDetail>> fetchLiveVisitors(int accountId, int channelId, int currentId, int pageNo, int pageSize) {
        return requestService.getLiveVisitors(getAppToken(), accountId, channelId, currentId, pageNo, pageSize)
                .subscribeOn(Schedulers.io());
    }

    /**
     * The local count is set from the caller's number plus one only when the response reports a
     * count above zero, for example commentCount 4 stores 5; the server's count is not written.
     */
    public Observable<CommentResult> postComment(int accountId, int fenravoId, String content, int commentCount) {
        return requestService.postComment(getAppToken(), accountId, fenravoId, content)
                .map(response -> {
                    if (response != null && response.getCount() > 0) {
                        jokeDao.updateCommentCount(fenravoId, commentCount + 1);
                    }

                    return response;
                })
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<List<Joke>> fetchRecImages(int accountId, int fenravoId, int size, String labels, int sourcePage) {
        return requestService.getRecImageByCurrent(getAppToken(), accountId, fenravoId, size, labels, sourcePage)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ReviewResult> postReviewLanguage(int accountId, int fenravoId, int languageAction, String language) {
        return requestService.submitReviewLanguage(getAppToken(), accountId, fenravoId, languageAction, language)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Mutates the passed account by setting the advertising id from preferences (empty string when
     * absent) and the device id, and signs with buildAuthToken rather than the plain device token.
     */
    public Observable<UserInfo> sendUserAccount(BaseUser account) {
        // Reads preferences through the application context rather than the stored one.
        String gaid = SharedPrefsUtils.getString3(App.getInstance().getApplicationContext(), "fenravo_prefs", "fenravo_GAID", "");
        account.setGaid(gaid);
        Logger.d("sendUserAccountToServer " + account.toString());
        return requestService.registerUserInfo(buildAuthToken(), attachDeviceInfo(account))
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Sets the device id on the given object and returns the same object.
     */
    private BaseUser attachDeviceInfo(BaseUser account) {
        account.setDeviceId(app.sdk.core.collect.device.DeviceUtils.getDeviceId(context));
        return account;
    }

    /**
     * Fetched messages are saved before delivery; accountId is passed in the type slot of
     * saveMessages.
     */
    public Observable<List<Message2>> fetchMessages(int accountId, int id) {
        return requestService.getMessageList(getAppToken(), accountId, id)
                .subscribeOn(Schedulers.io())
                .map(messages -> {
                    saveMessages(messages, accountId);
                    return messages;
                });
    }

    public Observable<List<Language>> fetchDetailLanguages(int accountId) {
        return requestService.getDetailLanguageList(getAppToken(), accountId)
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Stores the returned ids as recommendation rows and emits them as integers. A page above 0
     * first deletes the tab's type-2 rows and stores new ones as type 2; page 0 or below stores
     * them as type 1 without deleting. A null response, or a store nulled by release, yields an
     * empty list.
     */
    public Observable<List<Integer>> fetchRecommendIds(int tabId, int page) {
        return requestService.getTabFenravoIds(getAppToken(), tabId, page)
                .subscribeOn(Schedulers.io())
                .map(recommendIds -> {
                    List<Integer> ids = new ArrayList<>();
                    if (recommendIds != null) {
                        RecommendStore store = recommendDao;
                        if (store != null) {
                            int type = 2;
                            if (page > 0) {
                                store.deleteHistoryRecommends(tabId, 2);
                            }
                            List<Stats> recommends = new ArrayList<>();
                            if (page <= 0) {
                                type = 1;
                            }
                            // Expiry in epoch seconds: now in seconds plus the server's lifetime,
                            // for example 1000 plus 600 gives 1600; every row in the batch gets
                            // the same value.
                            int expireTime = (int) (System.currentTimeMillis() / 1000) + recommendIds.getExpireInSeconds();
                            for (String idText : recommendIds.getRecommendIdList()) {
                                // Each id arrives as text; one that is not a number throws
                                // NumberFormatException and ends the stream with an error.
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
                    return ids;
                });
    }

    public Observable<List<UserInfo3>> fetchPostRank(int type, int loginUserId) {
        return requestService.getPostRank(getAppToken(), type, loginUserId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<Account> fetchAccount(int accountId) {
        return requestService.loadAccount(getAppToken(), accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<PartnerInfo> fetchPartnerInfo(int accountId) {
        return requestService.loadPartnerInfo(getAppToken(), accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<FontInfo>> fetchFontList(int accountId) {
        return requestService.getFontList(getAppToken(), accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Joke>> fetchDailyTop(int accountId) {
        return requestService.getDailyTop(getAppToken(), accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<UserProfile>> fetchFollowingList(int followersId, int loginUserId, int pageNo, int pageSize) {
        return requestService.getFollowingList(getAppToken(), followersId, loginUserId, pageNo, pageSize)
                .subscribeOn(Schedulers.io());
    }

    public Observable<MessageCount> fetchMessageCount(int accountId, int id) {
        return requestService.getMessageCount(getAppToken(), accountId, id)
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * The account id serves as the cache key, with page 0 replacing that key's rows.
     */
    public Observable<List<Joke>> fetchAccountJokes(int accountId, int status, int page, int pageCount, int loginUserId) {
        return requestService.getDetailListByAccount(getAppToken(), accountId, status, page, pageCount, loginUserId)
                .subscribeOn(Schedulers.io())
                .map(jokes -> {
                    checkAndSaveJokes(jokes, String.valueOf(accountId), page);
                    return jokes;
                });
    }

    public Observable<List<Quiz>> fetchQuizList(int accountId) {
        return requestService.loadQuizzes(getAppToken(), accountId)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Same request as reportUserAction; no local state is touched.
     */
    public Observable<ServerResponse> postUserAction(int accountId, int fenravoId, int actionType) {
        return requestService.postUserAction(getAppToken(), accountId, fenravoId, actionType)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Sets the advertising id on the passed account but, unlike sendUserAccount, no device id, and
     * uses the plain device token.
     */
    public Observable<UserInfo> updateUserInfo(BaseUser account) {
        account.setGaid(SharedPrefsUtils.getString3(App.getInstance().getApplicationContext(), "fenravo_prefs", "fenravo_GAID", ""));
        Logger.d("updateUserInfoToServer " + account.toString());
        return requestService.updateUserInfo(getAppToken(), account)
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Synchronous removal on the caller's thread; the count is only logged.
     */
    public void deleteHistoryRecommends(int tabId, int type) {
        Logger.d("deleteHistoryRecommends:" + recommendDao.deleteHistoryRecommends(tabId, type) + " tabId:" + tabId);
    }

    /**
     * Also writes under "show_1", so page 0 here clears the bucket fetchJokesByLabelFeed fills.
     */
    public Observable<List<Joke>> fetchShowJokes(int labelId, int accountId, int page, int pageCount) {
        return requestService.getDetailListByLabel(getAppToken(), labelId, accountId, page, pageCount)
                .subscribeOn(Schedulers.io())
                .map(jokes -> {
                    checkAndSaveJokes(jokes, "show_" + String.valueOf(1), page);
                    return jokes;
                });
    }

    public Observable<Integer> fetchLossReward(String ut) {
        return requestService.getLossReward(getAppToken(), ut)
                .subscribeOn(Schedulers.io());
    }

    public Observable<Config> fetchConfigInfo(int accountId) {
        return requestService.loadConfig(getAppToken(), accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<FakeLabel>> fetchTemplateList(int accountId, int count) {
        return requestService.getTemplateList(getAppToken(), accountId, count)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<UserInfo2>> searchUsers(String nickNameQuery, int accountId, int pageNo, int pageSize) {
        return requestService.searchUsers(getAppToken(), nickNameQuery, accountId, pageNo, pageSize)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<ImageEditConfig>> fetchImageEditTemplates(String typeList) {
        return requestService.getImageEditTemplates(getAppToken(), typeList)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Saved under the fixed tab key "6" through saveJokes, with the one-hour prune but no page-0
     * clearing.
     */
    public Observable<List<Joke>> fetchBeautyJokes(int accountId, int pageCount) {
        return requestService.getBeautyList(getAppToken(), accountId, pageCount)
                .subscribeOn(Schedulers.io())
                .map(jokes -> {
                    saveJokes(jokes, String.valueOf(6));
                    return jokes;
                });
    }

    public Observable<RecommendList> fetchRecommendDetail(int accountId, int recommendId) {
        return requestService.getRecommendDetail(getAppToken(), accountId, recommendId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> uncollectJokes(int[] fenravoIds, int accountId) {
        return requestService.postUncollect(getAppToken(), fenravoIds, accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<UserReward> postRewardAction(int accountId, int actionType, int value, int referenceId) {
        return requestService.postRewardAction(getAppToken(), accountId, actionType, value, referenceId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<InviteInfo> fetchInviteInfo(int accountId) {
        return requestService.loadInviteInfo(getAppToken(), accountId)
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<List<CommentReply>> fetchCommentReplies(int commentId, int page, int pageSize) {
        return requestService.getCommentRepliesList(getAppToken(), commentId, page, pageSize)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<Comment>> fetchCommentList(int fenravoId, int accountId, int page, int pageSize) {
        return requestService.getCommentList(getAppToken(), fenravoId, accountId, page, pageSize)
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<ServerResponse> sendReport(int accountId, int fenravoId, int reason, String reasonDescribe, String contactInfo) {
        return requestService.postComplain(getAppToken(), accountId, fenravoId, reason, reasonDescribe, contactInfo)
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<List<Joke>> fetchHotLabelJokes(int labelId, int accountId, String fenravoIds, int pageSize, int pageNo) {
        return requestService.getHotLabelDetails(getAppToken(), labelId, accountId, fenravoIds, pageSize, pageNo)
                .subscribeOn(Schedulers.io())
                .map(jokes -> {
                    checkAndSaveJokes(jokes, String.valueOf(labelId), pageNo);
                    return jokes;
                });
    }

    /**
     * The event record is sent without any device token.
     */
    public Observable<ServerResponse> sendEvent(EventRecord eventRecord) {
        return requestService.collectUserEvents(eventRecord)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Caches fetched jokes under tabId without the type-9 filter or the one-hour prune of
     * saveJokes, then removes the fetched ids from stored recommendations for tabId and type; the
     * save runs before the deletion because concatenation is evaluated left to right.
     */
    public Observable<List<Joke>> fetchRecommendedJokes(int tabId, int type, int accountId, String fenravoIds) {
        return requestService.getDetailsByIds(getAppToken(), accountId, fenravoIds)
                .subscribeOn(Schedulers.io())
                .map(jokes -> {
                    if (!jokes.isEmpty()) {
                        long now = System.currentTimeMillis();
                        List<Joke> list = new ArrayList<>();
                        List<Integer> ids = new ArrayList<>();
                        for (Joke joke : jokes) {
                            joke.setTabId(String.valueOf(tabId));
                            joke.setCreateTime(now);
                            joke.setPublishTime(joke.getCreateTime() / 1000);
                            // Same reversal as saveJokes, with one shared timestamp for the batch.
                            list.add(0, joke);
                            ids.add(Integer.valueOf(joke.getFenravoId()));
                        }
                        Logger.d("save result:" + jokeDao.saveJokes(list) + ", delete:" + deleteUsedRecommendIds(tabId, type, ids));
                        list.clear();
                        ids.clear();
                    }
                    return jokes;
                });
    }

    public Observable<List<UserInfo2>> fetchUserInfoList(String ut, String thirdAccountIdList) {
        return requestService.getUserInfoList(getAppToken(), ut, thirdAccountIdList)
                .subscribeOn(Schedulers.newThread());
    }

    public Observable<List<Joke>> fetchLabelStatusJokes(int labelId, int accountId, String fenravoIds, int pageSize) {
        return requestService.getLabelStatusList(getAppToken(), pageSize, labelId, fenravoIds, accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> subscribeRecommendedLabels(String ut, List<Integer> labelIdList) {
        return requestService.subscribeLabelsRecommend(getAppToken(), ut, labelIdList)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Static and package-private so follow and unfollow share the logic. Only a status-1 response
     * changes the shared map, and the response is passed through unchanged for the map step.
     */
    static ServerResponse markFollowed(int id, ServerResponse response) {
        if (response != null && response.getStatus() == 1) {
            AppConstants.followStates.remove(Integer.valueOf(id));
            AppConstants.followStates.put(id, true);
        }
        return response;
    }

    /**
     * Mirror of markFollowed, recording false for the user on a status-1 response.
     */
    static ServerResponse markUnfollowed(int id, ServerResponse response) {
        if (response != null && response.getStatus() == 1) {
            AppConstants.followStates.remove(Integer.valueOf(id));
            AppConstants.followStates.put(id, false);
        }
        return response;
    }
}
