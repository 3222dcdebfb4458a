/*
 * Builds two Retrofit clients on different base URLs and exposes the push and user endpoints as
 * RxJava Observables through message wrappers. Every call sends the device info, serialized to
 * JSON, as its head info. Each Observable subscribes on a background scheduler, so callers must
 * pick their own observe scheduler. The instance is a process-wide singleton created by init or
 * getInstance, and requireInstance fails until one of them has run.
 */
package app.push;

import android.content.Context;

import app.config.AppConfig;
import in.fenravo.utils.ServerSetting;
import app.sdk.core.collect.device.DeviceUtils;
import app.push.cache.LocalMessageCache;
import app.push.net.PushApi;
import app.api.MessageApi;
import app.api.MessageApiImpl;
import app.model.ConfigItem;
import app.model.MessageInfo;
import app.model.ServerResponse;
import app.model.UserMessage;
import app.model.UserProfile;

import common.util.log.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PushManager {

    private static PushManager instance;
    private PushApi api;

    private Context context;
    private Retrofit retrofit;
    private PushApi secondaryApi;
    private Retrofit retrofitSecondary;
    private MessageApi apiWrapper;
    private MessageApi secondaryWrapper;

    private LocalMessageCache localCache;

    private PushManager(Context context) {
        this.context = context;
        init();
    }


    /**
     * Later calls keep the first context and ignore the new one.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PushManager(context);
        }
    }

    private void init() {
        initRetrofit();
    }

    private void initRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Logs after chain.proceed, so the response is available. It peeks at most 1024 * 100 =
        // 102400 bytes, leaving the real body unread for the Gson converter.
        Interceptor interceptor = chain -> {
            final Request request = chain.request();
            Response response = chain.proceed(request);

            Logger.logDebug("dbg-net-request headers : ");
            Logger.logBody(new GsonBuilder()
                    .create().toJson(request.tag()));

            if (response.isSuccessful() && response.body() != null) {
                Logger.logDebug("dbg-net-response success body : ");
                Logger.logBody(response.peekBody(1024 * 100).string());
            } else {
                Logger.logDebug("dbg-net-response error msg : " + response.message());
                Logger.logDebug("dbg-net-response error body : " + response.peekBody(1024 * 100).string());
            }
            return response;
        };
        builder.addNetworkInterceptor(interceptor);

        OkHttpClient client = builder.build();
        Gson gson = new GsonBuilder()
                .create();
        Retrofit.Builder rt_builder = new Retrofit.Builder()
                .baseUrl(AppConfig.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        // The logging client is attached only in debug mode; otherwise Retrofit uses its own
        // default client, and no traffic is logged.
        if (PushLauncher.isDebugEnabled()) {
            rt_builder.client(client);
        }
        retrofit = rt_builder.build();
        api = retrofit.create(PushApi.class);
        apiWrapper = new MessageApiImpl(api);

        // The secondary client shares the same Gson instance and, in debug mode, the same logging
        // client; only the base URL differs.
        Retrofit.Builder rt_secondary_builder = new Retrofit.Builder()
                .baseUrl(ServerSetting.url("https://www.portal.example/Portal/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());

        if (PushLauncher.isDebugEnabled()) {
            rt_secondary_builder.client(client);
        }

        retrofitSecondary = rt_secondary_builder.build();
        secondaryApi = retrofitSecondary.create(PushApi.class);
        secondaryWrapper = new MessageApiImpl(secondaryApi);
    }

    public Observable<List<MessageInfo>> fetchMessages(int accountId) {
        Logger.logDebug("getMessagesFromServer, accountId:" + accountId);

        // The device header is computed when this method runs, not when the Observable is
        // subscribed; the map step then runs on the io thread after the list arrives.
        return apiWrapper.getMessageInfoList(getHeadInfo(), accountId)
                .subscribeOn(Schedulers.io())
                .map(list -> cacheMessages(list))
                ;
    }

    /**
     * Stamps every message with one shared timestamp and hands a reversed copy to the cache. The
     * list passed in is returned with its times set. With no cache, the list comes back untouched;
     * an empty list writes nothing.
     */
    private List<MessageInfo> cacheMessages(List<MessageInfo> list) {
        if (localCache == null) {
            return list;
        }

        if (!list.isEmpty()) {
            long now = System.currentTimeMillis();
            List<MessageInfo> cached = new ArrayList<MessageInfo>();
            for (MessageInfo info : list) {
                info.setTime(now);
                // Inserting at index 0 reverses the order: [a, b, c] is saved as [c, b, a].
                cached.add(0, info);
                Logger.logDebug("save " + info);
            }
            localCache.saveMessages(cached);
        }
        return list;
    }

    /**
     * Unlike getInstance, this never creates the singleton, so it suits callers that have no
     * Context.
     */
    public static synchronized PushManager requireInstance() {
        if (instance == null) {
            throw new IllegalStateException("Please init FPushData before getInstance");
        }

        return instance;
    }

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context);
        }
        return instance;
    }

    public Observable<List<ConfigItem>> fetchConfiguration(int accountId) {
        Logger.logDebug("getConfigurationFromServer, accountId:" + accountId);
        return apiWrapper.getConfigList(getHeadInfo(), accountId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<UserProfile> fetchFollowCount(int accountId) {
        return secondaryWrapper.getUserInfo(getHeadInfo(), accountId).subscribeOn(Schedulers.io());
    }



    /**
     * Rebuilt on each request, so the header follows the current device info.
     */
    private String getHeadInfo() {
        return toJson(DeviceUtils.getDeviceInfo(this.context));
    }

    private String toJson(Object info) {
        return new Gson().toJson(info);
    }

    public Observable<ServerResponse> sendPushAction(int accountId, long msgId, int actionType) {
        // Runs on a fresh thread per subscription rather than the shared io pool.
        return apiWrapper.postPushAction(getHeadInfo(), accountId, msgId, actionType).subscribeOn(Schedulers.newThread());

    }

    public Observable<List<UserMessage>> fetchSystemMessages(int accountId, int id, int type) {
        Logger.logDebug("getUserSystemMessageFromServer, accountId:" + accountId + id);
        return secondaryWrapper.getUserMessageList(getHeadInfo(), accountId, id, type).subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> sendUserAction(int accountId, int actionType) {
        // Always passes 0 as the third argument to postUserAction.
        return secondaryWrapper.postUserAction(getHeadInfo(), accountId, 0, actionType).subscribeOn(Schedulers.io());
    }


}
