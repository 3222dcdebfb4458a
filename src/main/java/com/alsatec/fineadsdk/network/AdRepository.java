/*
 * Fetches ad, feed and cos configurations from the server with Retrofit and RxJava, persists them
 * to SharedPreferences, mirrors them into AdManager, and posts cos user actions. requestAdInfos
 * and requestCosInfos are the entry points: each builds a Retrofit client that stamps a User-Agent
 * header, joins the ids into one comma-separated path segment, parses on an io thread and saves
 * the result. Ad configs go through parseAdGroups, which tags each request info, and then through
 * saveServerAdInfos; feed configs are parsed the same way, their group lists are saved by
 * saveFeedAdInfos, and they are then merged into the ad list. Each save first clears its prefs
 * file and the matching AdManager state, carrying over only per-day show counts or per-offer click
 * counts from copies read beforehand.
 */
package com.alsatec.fineadsdk.network;

import static com.alsatec.fineadsdk.AdUtils.isNetworkAvailable;
import static com.alsatec.fineadsdk.AdUtils.logDebug;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsatec.fineadsdk.AdManager;
import com.alsatec.fineadsdk.model.AdDataItem;
import com.alsatec.fineadsdk.model.AdGroup;
import com.alsatec.fineadsdk.model.AdGroupInfo;
import com.alsatec.fineadsdk.model.AdRequestInfo;
import com.alsatec.fineadsdk.model.ApiResponse;
import com.alsatec.fineadsdk.model.CosAd;
import com.alsatec.fineadsdk.model.FeedAd;
import com.alsatec.fineadsdk.model.UserAction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * All methods are static and the class holds no fields; state lives in three SharedPreferences
 * files (fine_ad_new_configs, cos_configs, fine_feed_ad_configs) and in AdManager.
 */
public class AdRepository {

    /**
     * Replaces every stored ad config with the server list. An empty list only wipes the prefs and
     * caches. An entry keeps its stored curFrequency only if the stored copy's lastTime falls on
     * today's UTC day; otherwise the count resets to 0.
     */
    private static List<AdGroupInfo> saveServerAdInfos(Context context, List<AdGroupInfo> fineAdGroupInfos) {
        logDebug("saveAdInfos,  size: " + fineAdGroupInfos.size());
        if (fineAdGroupInfos == null || fineAdGroupInfos.size() == 0) {
            context.getSharedPreferences("fine_ad_new_configs", Context.MODE_PRIVATE).edit().clear().apply();
            AdManager.clearCaches();
            return fineAdGroupInfos;
        }
        // Reads each stored copy before the prefs file and AdManager caches are cleared just
        // below; these copies are the only source of the carried-over curFrequency and lastTime.
        Map<String, AdGroupInfo> savedInfos = new HashMap<>();
        for (AdGroupInfo fineAdInfo : fineAdGroupInfos) {
            savedInfos.put(fineAdInfo.boothId, AdManager.getInstance(context).getAdInfo(fineAdInfo.boothId));
        }
        // The clear is applied at once; the puts that follow go through this same editor and are
        // written by the synchronous commit at the end, after the AdManager updates.
        SharedPreferences.Editor editor = context.getSharedPreferences("fine_ad_new_configs", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
        AdManager.clearCaches();
        Gson gson = new Gson();
        for (AdGroupInfo fineAdInfo : fineAdGroupInfos) {
            AdGroupInfo savedInfo =  savedInfos.get(fineAdInfo.boothId);
            if(savedInfo != null){
                // Days since the epoch in UTC, with 1000*3600*24 = 86,400,000 ms per day. lastTime
                // is scaled by 1000 below, so it is treated as seconds: lastTime 172,800 is day 2,
                // and if now is 259,200,000 ms (day 3) the count resets to 0.
                long today = System.currentTimeMillis()/(1000*3600*24);
                logDebug(" lastTime " + today + " saved lastTime " + savedInfo.lastTime);
                // the saved count only carries over when it was recorded on the same day
                fineAdInfo.curFrequency = (savedInfo.lastTime*1000L)/(1000*3600*24) ==  today? savedInfo.curFrequency : 0;
                // The last show's time goes with it, so the second save of the same list still
                // sees today.
                fineAdInfo.lastTime = savedInfo.lastTime;
            }
            // Keyed by boothId, so a repeated id keeps only the last entry.
            editor.putString(fineAdInfo.boothId, gson.toJson(fineAdInfo));
            logDebug("saveServerAdInfos fineAdInfo : " + fineAdInfo);
            // AdManager gets each merged entry as it is stored, so its copy carries the same
            // curFrequency and lastTime as the prefs entry.
            AdManager.getInstance(context).updateAdInfo(fineAdInfo);
        }
        if (fineAdGroupInfos.size() > 0) {
            AdManager.getInstance(context).destroyAd(fineAdGroupInfos.get(0).boothId);
        }
        editor.commit();
        // Runs after the commit, once both the prefs file and AdManager hold the new list.
        AdManager.getInstance(context).checkAdInfos(context);
        return fineAdGroupInfos;
    }

    /**
     * Replaces every stored cos config. An offer whose extraInfo matches a stored offer takes the
     * stored clickCount if the version is equal. It gets 0 if the version changed. New offers keep
     * the count the server sent.
     */
    private static List<CosAd> saveCosInfos(Context context, List<CosAd> fineAdInfos) {
        logDebug("saveCOSInfos,  size: " + fineAdInfos.size());
        // Read before the clear below; these copies are the only source of carried-over click
        // counts.
        Map<String, CosAd> savedCosInfos = new HashMap<>();
        for (CosAd fineAdInfo : fineAdInfos) {
            savedCosInfos.put(fineAdInfo.boothId, AdManager.getInstance(context).getCosInfo(fineAdInfo.boothId));
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("cos_configs", Context.MODE_PRIVATE).edit();
        // The clear is applied now; later puts on this same editor are written by a commit, so an
        // empty list still ends with an emptied file.
        editor.clear().apply();
        AdManager.clearCosConfigs();
        if (fineAdInfos == null || fineAdInfos.size() == 0) {
            editor.commit();
            return fineAdInfos;
        }
        Gson gson = new Gson();
        for (CosAd fineAdInfo : fineAdInfos) {
            if (fineAdInfo.adItems != null) {
                for (AdDataItem data : fineAdInfo.adItems) {
                    // The lookup depends only on the config, so every item of one config compares
                    // against the same stored list.
                    CosAd savedAdInfo =  savedCosInfos.get(fineAdInfo.boothId);
                    logDebug("saveCOSInfos savedAdInfo" + savedAdInfo);
                    if (savedAdInfo != null) {
                        // continue moves to the next new item, which also finds no stored items,
                        // so every item of this config keeps the server's clickCount.
                        if (savedAdInfo.adItems == null) continue;
                        for (AdDataItem savedData : savedAdInfo.adItems) {
                            logDebug("saveCOSInfos clickcount :" + savedData.adId + ",old count" + savedData.clickCount + ", new " + data.clickCount);
                            // extraInfo is "boothId____adId", set in requestCosInfos.
                            if (savedData.extraInfo.equals(data.extraInfo)) {
                                // E.g. a stored 5____12 with updateTime 100 and clickCount 3: a
                                // new 5____12 with updateTime 100 gets 3, and one with updateTime
                                // 101 gets 0.
                                if (savedData.updateTime == data.updateTime) {
                                    data.clickCount = savedData.clickCount;
                                } else {
                                    data.clickCount = 0;
                                }
                                // Stops at the first stored item with the same extraInfo; any
                                // later stored item with that key is never consulted.
                                break;
                            }
                        }
                    }
                }
            }

            // Stored under boothId, so of two configs sharing a boothId only the later one stays
            // in prefs.
            editor.putString(fineAdInfo.boothId, gson.toJson(fineAdInfo));
            logDebug("saveCOSInfos fineAdInfo : " + fineAdInfo);
            AdManager.getInstance(context).updateCosInfo(fineAdInfo);
        }
        editor.commit();
        return fineAdInfos;
    }

    /**
     * Stores, per feed booth, a JSON array of its group boothIds: feed booth 7 with groups a and b
     * becomes key "7" holding ["a","b"]. The file and AdManager's feed ids are cleared first, so
     * null or empty input leaves both empty. Unlike the other saves, this one ends with apply, so
     * the write finishes asynchronously.
     */
    public static List<FeedAd> saveFeedAdInfos(Context context, List<FeedAd> feedAds) {
        logDebug("saveFeedAdInfos : " + feedAds);
        context.getSharedPreferences("fine_feed_ad_configs", Context.MODE_PRIVATE).edit().clear().apply();
        AdManager.getInstance(context).clearFeedAdIds();
        if (feedAds == null || feedAds.isEmpty()) {
            return feedAds;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("fine_feed_ad_configs", Context.MODE_PRIVATE).edit();
        for (FeedAd feedAd : feedAds) {
            // Null entries are skipped and leave no key.
            if (feedAd != null) {
                List<String> groupIds = new ArrayList<>();
                // Requires a non-null group list. From requestFeedAdInfos, this is the list
                // parseAdGroups returned, which is never null.
                for (AdGroupInfo groupInfo : feedAd.getFeedBoothAdItems()) {
                    logDebug("saveFeedAdInfos:" + groupInfo.boothId + "," + groupInfo.name);
                    groupIds.add(groupInfo.boothId);
                }
                logDebug("saveFeedAdInfos Map:" + feedAd.getFeedBoothId() + " ," + groupIds);
                editor.putString(String.valueOf(feedAd.getFeedBoothId()), new Gson().toJson(groupIds));
                AdManager.getInstance(context).putFeedAdIds(String.valueOf(feedAd.getFeedBoothId()), groupIds);
            }
        }
        editor.apply();
        return feedAds;
    }

    /**
     * OkHttp's addHeader appends, so a User-Agent already on the request is kept alongside this
     * one.
     */
    private static Request addUserAgent(Request request, final String userAgent) {
        if (request == null) {
            return request;
        }
        return request.newBuilder().addHeader("User-Agent", userAgent).build();
    }

    /**
     * Every request passes through the interceptor that adds userAgent; bodies are converted with
     * Gson and calls are returned as RxJava 1 Observables. Retrofit rejects a baseUrl whose path
     * does not end in a slash.
     */
    private static Retrofit createRetrofit(String baseUrl, final String userAgent) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(addUserAgent(chain.request(), userAgent));
            }
        });
        OkHttpClient okHttpClient = builder.build();
        Gson gson = new GsonBuilder().create();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }

    /**
     * Returns the data only when status is 1, else an empty list. Each request info inherits its
     * config's size, type and style. It also gets a fineAdIdCard, e.g. boothId "home", group boothId 2,
     * placementId "u9" gives "home____2____u9".
     */
    private static List<AdGroupInfo> parseAdGroups(ApiResponse<List<AdGroupInfo>> response) {
        if (response.getStatus() == 1) {
            List<AdGroupInfo> fineAdInfos = response.getData();
            for (AdGroupInfo fineAdInfo : fineAdInfos) {
                if (fineAdInfo.boothAdItems != null) {
                    for (AdGroup adGroup : fineAdInfo.boothAdItems) {
                        if (adGroup.adItems != null) {
                            for (AdRequestInfo requestInfo : adGroup.adItems) {
                                requestInfo.adSize = fineAdInfo.adSize;
                                requestInfo.fineAdIdCard = fineAdInfo.boothId + "____" + adGroup.boothId + "____" + requestInfo.placementId;
                                requestInfo.showType = fineAdInfo.showType;
                                requestInfo.adStyle = fineAdInfo.adStyle;
                            }
                        }
                    }
                }
            }
            return fineAdInfos;
        }
        return new ArrayList<>();
    }

    /**
     * Returns null instead of an Observable when feedAdIds is null, and requestAdInfos relies on
     * that to take the server-only path. On status 1, each feed's group list is wrapped in a
     * status-1 response and run through parseAdGroups, so feed groups get the same fineAdIdCard
     * and inherited fields as regular ones. Any other status yields an empty list and leaves the
     * stored feed configs untouched. The flatMap flattens the groups of all feeds into one list,
     * in feed order.
     */
    private static Observable<List<AdGroupInfo>> requestFeedAdInfos(final Context context, String headInfo, String[] feedAdIds, AdService adService) {
        if (feedAdIds == null) {
            return null;
        }
        return adService.getFeedAds(headInfo, joinIds(feedAdIds))
                .map(new Func1<ApiResponse<List<FeedAd>>, List<FeedAd>>() {
                    @Override
                    public List<FeedAd> call(ApiResponse<List<FeedAd>> listApiResponse) {
                        logDebug("requestFeedAdInfo response:" + listApiResponse.toString());
                        if (listApiResponse.getStatus() == 1) {
                            List<FeedAd> feedAds = new ArrayList<>();
                            for (FeedAd feedAd : listApiResponse.getData()) {
                                ApiResponse<List<AdGroupInfo>> adsResponse = new ApiResponse<>();
                                adsResponse.setStatus(1);
                                adsResponse.setData(feedAd.getFeedBoothAdItems());
                                feedAd.setFeedBoothAdItems(parseAdGroups(adsResponse));
                                feedAds.add(feedAd);
                            }
                            // Runs on the io thread chosen by the subscribeOn below, which governs
                            // both the request and this map.
                            saveFeedAdInfos(context, feedAds);
                            return feedAds;
                        }
                        return new ArrayList<>();
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io())
                .flatMap(new Func1<List<FeedAd>, Observable<List<AdGroupInfo>>>() {
                    @Override
                    public Observable<List<AdGroupInfo>> call(List<FeedAd> feedAds) {
                        List<AdGroupInfo> allGroupInfos = new ArrayList<>();
                        for (FeedAd feedAd : feedAds) {
                            allGroupInfos.addAll(feedAd.getFeedBoothAdItems());
                        }
                        return Observable.just(allGroupInfos);
                    }
                });
    }

    /**
     * Joins with commas and no trailing separator: {a, b, c} gives "a,b,c", one id gives just that
     * id, and an empty array gives an empty string.
     */
    private static String joinIds(String[] adIds) {
        int length = adIds.length;
        String idsStr = "";
        for (int i = 0; i < length; i++) {
            if (i != length - 1) {
                idsStr = idsStr + adIds[i] + ",";
            } else {
                idsStr += adIds[i];
            }
        }
        return idsStr;
    }

    /**
     * Does nothing unless adIds is non-empty and the network is available, so feedAdIds alone
     * never triggers a request. Both requests share one client. Without feed ids only the server
     * list is observed; with them, zip waits for one emission from each source and combines them.
     */
    public static void requestAdInfos(final Context context, String baseUrl, String userAgent, String headInfo, String[] adIds, String[] feedAdIds) {
        if (adIds != null && adIds.length != 0 && isNetworkAvailable(context)) {
            Retrofit retrofit = createRetrofit(baseUrl, userAgent);
            AdService adService = retrofit.create(AdService.class);

            // requestServerAdInfos saves the server list in its own map step, so that save happens
            // before the subscribers below receive the list and save it again.
            Observable<List<AdGroupInfo>> serverObservable = requestServerAdInfos(context, headInfo, adIds, adService);
            Observable<List<AdGroupInfo>> feedLoadObservable = requestFeedAdInfos(context, headInfo, feedAdIds, adService);

            if (feedLoadObservable == null) {
                serverObservable.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<List<AdGroupInfo>>() {
                            @Override
                            public void onCompleted() {
                                logDebug("requestServerAdInfo onCompleted");
                            }

                            @Override
                            public void onError(Throwable e) {
                                logDebug("requestServerAdInfo onError:" + e.getLocalizedMessage());
                            }

                            @Override
                            public void onNext(List<AdGroupInfo> fineAdInfos) {
                                logDebug("requestServerAdInfo :" + fineAdInfos.size());
                                saveServerAdInfos(context, fineAdInfos);
                            }
                        });
            } else {
                // A failure in either source reaches onError, which only logs, so no merged save
                // happens.
                Observable.zip(serverObservable, feedLoadObservable, new Func2() {
                    @Override
                    public Object call(Object adGroupInfos, Object adGroupInfos2) {
                        // The server list is extended in place with the feed groups, without
                        // removing duplicates. Because saveServerAdInfos keys by boothId, a feed
                        // group that shares a boothId with a server entry replaces it in the prefs
                        // file.
                        List list = (List) adGroupInfos;
                        mergeAdGroups(list, (List) adGroupInfos2);
                        return list;
                    }

                    public List<AdGroupInfo> mergeAdGroups(List<AdGroupInfo> adGroupInfos, List<AdGroupInfo> adGroupInfos2) {
                        adGroupInfos.addAll(adGroupInfos2);
                        return adGroupInfos;
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<AdGroupInfo>>() {
                    @Override
                    public void onCompleted() {
                        logDebug("requestServerAdInfo onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logDebug("requestServerAdInfo onError:" + e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(List<AdGroupInfo> fineAdInfos) {
                        logDebug("requestServerAdInfo :" + fineAdInfos.size());
                        saveServerAdInfos(context, fineAdInfos);
                    }
                });
            }
        }
    }

    /**
     * Both maps run on an io thread, because subscribeOn covers the whole chain. A status other
     * than 1 becomes an empty list, which saveServerAdInfos turns into wiping every stored ad
     * config.
     */
    private static Observable<List<AdGroupInfo>> requestServerAdInfos(final Context context, String headInfo, String[] adIds, AdService adService) {
        return adService.getMoreAds(headInfo, joinIds(adIds))
                .map(new Func1<ApiResponse<List<AdGroupInfo>>, List<AdGroupInfo>>() {
                    @Override
                    public List<AdGroupInfo> call(ApiResponse<List<AdGroupInfo>> listApiResponse) {
                        return parseAdGroups(listApiResponse);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<List<AdGroupInfo>, List<AdGroupInfo>>() {
                    @Override
                    public List<AdGroupInfo> call(List<AdGroupInfo> fineAdGroupInfos) {
                        saveServerAdInfos(context, fineAdGroupInfos);
                        return fineAdGroupInfos;
                    }
                });
    }

    /**
     * Skipped without ids or network. Each offer gets its config's adType (in sortOrder) and the extraInfo that
     * saveCosInfos matches on, e.g. cos 5, offer 12 gives "5____12". A status other than 1 yields
     * an empty list, and that clears every stored cos config. Errors are only logged.
     */
    public static void requestCosInfos(final Context context, String baseUrl, String userAgent, String headInfo, String[] cosAdIds) {
        if (cosAdIds == null || cosAdIds.length == 0) {
            return;
        }
        if (!isNetworkAvailable(context)) {
            return;
        }
        logDebug("requestServerCOSInfo,  cosIds: " + joinIds(cosAdIds));
        Retrofit retrofit = createRetrofit(baseUrl, userAgent);
        retrofit.create(AdService.class)
                .getCosOffers(headInfo, joinIds(cosAdIds))
                .map(new Func1<ApiResponse<List<CosAd>>, List<CosAd>>() {
                    @Override
                    public List<CosAd> call(ApiResponse<List<CosAd>> listApiResponse) {
                        logDebug("requestServerCOSInfo,  listServerResponse: " + listApiResponse.getStatus());
                        if (listApiResponse.getStatus() == 1) {
                            List<CosAd> fineAdInfos = listApiResponse.getData();
                            for (CosAd fineAdInfo : fineAdInfos) {
                                if (fineAdInfo.adItems != null) {
                                    for (AdDataItem data : fineAdInfo.adItems) {
                                        data.sortOrder = fineAdInfo.adType;
                                        data.extraInfo = fineAdInfo.boothId + "____" + data.adId;
                                    }
                                }
                            }
                            return fineAdInfos;
                        }
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<CosAd>>() {
                    @Override
                    public void onCompleted() {
                        logDebug("requestServerCOSInfo onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logDebug("requestServerCOSInfo onError:" + e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(List<CosAd> fineAdInfos) {
                        logDebug("requestServerCOSInfo: " + fineAdInfos.size());
                        // Runs on the main thread after observeOn, while the request and the
                        // parsing above run on an io thread.
                        saveCosInfos(context, fineAdInfos);
                    }
                });
    }

    /**
     * Posts one action and only logs the result; there is no network check. offerId must be a
     * decimal integer string, or Integer.valueOf throws NumberFormatException before anything is
     * sent.
     */
    public static void collectUserAction(Context context, String baseUrl, String userAgent, String cosId, String headInfo, AdDataItem adDataItem, int actionType, int currentMin) {
        // Builds a fresh client for each action, with the same User-Agent interceptor as the
        // fetches.
        Retrofit retrofit = createRetrofit(baseUrl, userAgent);
        AdService service = retrofit.create(AdService.class);
        UserAction userAction = new UserAction();
        userAction.currentMin = currentMin;
        userAction.offerId = Integer.valueOf(adDataItem.adId);
        userAction.packageName = context.getPackageName();
        userAction.actionType = actionType;
        userAction.cosId = cosId;
        // subscribeOn is used without observeOn, so the logging callbacks run on an io thread. The
        // Subscription is not kept, so the post cannot be cancelled from here.
        service.postUserAction(headInfo, userAction).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(new Subscriber<ApiResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                logDebug("collectUserAction error:" + e.getMessage());
            }

            @Override
            public void onNext(ApiResponse requestBaseResponse) {
                logDebug("collectUserAction success ");
            }
        });
    }
}
