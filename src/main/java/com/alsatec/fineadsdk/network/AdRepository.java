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

import f.c_2;
import f.i;
import f.m.n;
import f.m.o;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fetches ad, feed and cos configs from the server and stores them in SharedPreferences and the
 * AdManager caches. All members are static.
 */
public class AdRepository {

    /**
     * Replaces every stored ad config with the server list. An empty list only wipes the prefs and
     * caches. An entry keeps its stored dailyCount only if the stored copy's lastTime falls on
     * today's UTC day; otherwise the count resets to 0.
     */
    private static List<AdGroupInfo> saveServerAdInfos(Context context, List<AdGroupInfo> fineAdGroupInfos) {
        logDebug("saveAdInfos,  size: " + fineAdGroupInfos.size());
        if (fineAdGroupInfos == null || fineAdGroupInfos.size() == 0) {
            context.getSharedPreferences("fine_ad_new_configs", Context.MODE_PRIVATE).edit().clear().apply();
            AdManager.clearCaches();
            return fineAdGroupInfos;
        }
        // Old entries are cleared first, so ids the server no longer sends do not survive the
        // refresh.
        SharedPreferences.Editor editor = context.getSharedPreferences("fine_ad_new_configs", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
        AdManager.clearCaches();
        Gson gson = new Gson();
        for (AdGroupInfo fineAdInfo : fineAdGroupInfos) {
            // The stored copy is read only to carry the day's count across the refresh.
            AdGroupInfo updatedInfo =  AdManager.getInstance(context).getAdInfo(fineAdInfo.fineAdId);
            if(updatedInfo != null){
                // Whole UTC days since the epoch, e.g. 1700000000000 ms / 86400000 = 19675.
                // lastTime is in seconds, so below it is scaled by 1000 before the same division.
                long today = System.currentTimeMillis()/(1000*3600*24);
                logDebug(" lastTime " + today + " saved lastTime " + updatedInfo.lastTime);
                // the saved count only carries over when it was recorded on the same day
                fineAdInfo.dailyCount = (updatedInfo.lastTime*1000L)/(1000*3600*24) ==  today? updatedInfo.dailyCount : 0;
            }
            // Keyed by fineAdId, so a repeated id keeps only the last entry.
            editor.putString(fineAdInfo.fineAdId, gson.toJson(fineAdInfo));
            logDebug("saveServerAdInfos fineAdInfo : " + fineAdInfo);
            AdManager.getInstance(context).updateAdInfo(fineAdInfo);
        }
        if (fineAdGroupInfos.size() > 0) {
            AdManager.getInstance(context).destroyAd(fineAdGroupInfos.get(0).getAdPlatform());
        }
        // commit writes synchronously, so the new configs are on disk before checkAdInfos runs.
        editor.commit();
        AdManager.getInstance(context).checkAdInfos(context);
        return fineAdGroupInfos;
    }

    /**
     * Replaces every stored cos config. An offer whose uniqueKey matches a stored offer takes the
     * stored clickCount if the version is equal. It gets 0 if the version changed. New offers keep
     * the count the server sent.
     */
    private static List<CosAd> saveCosInfos(Context context, List<CosAd> fineAdInfos) {
        logDebug("saveCOSInfos,  size: " + fineAdInfos.size());
        SharedPreferences.Editor editor = context.getSharedPreferences("cos_configs", Context.MODE_PRIVATE).edit();
        editor.clear().apply();
        AdManager.clearCosConfigs();
        if (fineAdInfos == null || fineAdInfos.size() == 0) {
            editor.commit();
            return fineAdInfos;
        }
        Gson gson = new Gson();
        for (CosAd fineAdInfo : fineAdInfos) {
            if (fineAdInfo.offers != null) {
                for (AdDataItem data : fineAdInfo.offers) {
                    CosAd savedAdInfo =  AdManager.getInstance(context).getCosInfo(fineAdInfo.cosId);
                    logDebug("saveCOSInfos savedAdInfo" + savedAdInfo);
                    if (savedAdInfo != null) {
                        // A stored config without offers leaves this offer's count as received.
                        if (savedAdInfo.offers == null) continue;
                        for (AdDataItem savedData : savedAdInfo.offers) {
                            logDebug("saveCOSInfos clickcount :" + savedData.offerId + ",old count" + savedData.clickCount + ", new " + data.clickCount);
                            // uniqueKey is "cosId____offerId", set in requestCosInfos.
                            if (savedData.uniqueKey.equals(data.uniqueKey)) {
                                if (savedData.version == data.version) {
                                    data.clickCount = savedData.clickCount;
                                } else {
                                    data.clickCount = 0;
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // Keyed by cosId, so a repeated cosId overwrites the earlier one.
            editor.putString(fineAdInfo.cosId, gson.toJson(fineAdInfo));
            logDebug("saveCOSInfos fineAdInfo : " + fineAdInfo);
            AdManager.getInstance(context).updateCosInfo(fineAdInfo);
        }
        editor.commit();
        return fineAdInfos;
    }

    /**
     * Stores, for each feed id, the JSON list of its fineAdIds, and replaces everything stored
     * before. Null or empty input only clears. Null feeds are skipped.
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
            if (feedAd != null) {
                List<String> groupIds = new ArrayList<>();
                for (AdGroupInfo groupInfo : feedAd.getAdInfos()) {
                    logDebug("saveFeedAdInfos:" + groupInfo.fineAdId + "," + groupInfo.adName);
                    groupIds.add(groupInfo.fineAdId);
                }
                logDebug("saveFeedAdInfos Map:" + feedAd.getFeedId() + " ," + groupIds);
                // E.g. feed 7 with groups "x1" and "x2" is stored under key "7" as ["x1","x2"].
                editor.putString(String.valueOf(feedAd.getFeedId()), new Gson().toJson(groupIds));
                AdManager.getInstance(context).putFeedAdIds(String.valueOf(feedAd.getFeedId()), groupIds);
            }
        }
        editor.apply();
        return feedAds;
    }

    /**
     * A null request is returned unchanged. addHeader appends, so any User-Agent already present
     * stays alongside the new one.
     */
    private static Request addUserAgent(Request request, final String userAgent) {
        if (request == null) {
            return request;
        }
        return request.newBuilder().addHeader("User-Agent", userAgent).build();
    }

    /**
     * Builds a new client on every call, and every request it sends carries userAgent. Retrofit
     * requires baseUrl to end in '/' when it has a path.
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
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .build();
        return mRetrofit;
    }

    /**
     * Returns the data only when status is 1, else an empty list. Each request info inherits its
     * config's size, type and style. It also gets a uniqueKey, e.g. fineAdId "home", groupId 2,
     * adUnitId "u9" gives "home____2____u9".
     */
    private static List<AdGroupInfo> parseAdGroups(ApiResponse<List<AdGroupInfo>> response) {
        if (response.getStatus() == 1) {
            List<AdGroupInfo> fineAdInfos = response.getData();
            for (AdGroupInfo fineAdInfo : fineAdInfos) {
                if (fineAdInfo.adGroups != null) {
                    for (AdGroup adGroup : fineAdInfo.adGroups) {
                        if (adGroup.requestInfos != null) {
                            for (AdRequestInfo requestInfo : adGroup.requestInfos) {
                                requestInfo.adSize = fineAdInfo.adSize;
                                requestInfo.uniqueKey = fineAdInfo.fineAdId + "____" + adGroup.groupId + "____" + requestInfo.adUnitId;
                                requestInfo.adType = fineAdInfo.adType;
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
     * Returns null when there are no feed ids; requestAdInfos then uses the ad request alone. The
     * last step flattens the groups of all feeds into one list.
     */
    private static c_2<List<AdGroupInfo>> requestFeedAdInfos(final Context context, String headInfo, String[] feedAdIds, AdService adService) {
        if (feedAdIds == null) {
            return null;
        }
        return adService.getFeedAds(headInfo, joinIds(feedAdIds))
                .b(new n<ApiResponse<List<FeedAd>>, List<FeedAd>>() {
                    @Override
                    public List<FeedAd> call(ApiResponse<List<FeedAd>> listApiResponse) {
                        logDebug("requestFeedAdInfo response:" + listApiResponse.toString());
                        if (listApiResponse.getStatus() == 1) {
                            List<FeedAd> feedAds = new ArrayList<>();
                            for (FeedAd feedAd : listApiResponse.getData()) {
                                // Each feed's groups go through a status-1 response, so they get
                                // the same request info fields as regular ads.
                                ApiResponse<List<AdGroupInfo>> adsResponse = new ApiResponse<>();
                                adsResponse.setStatus(1);
                                adsResponse.setData(feedAd.getAdInfos());
                                List<AdGroupInfo> groupList = parseAdGroups(adsResponse);
                                feedAd.setAdInfos(groupList);
                                feedAds.add(feedAd);
                            }
                            // The feed-to-id map is saved here, apart from the group configs that
                            // are saved after merging.
                            saveFeedAdInfos(context, feedAds);
                            return feedAds;
                        }
                        return new ArrayList<>();
                    }
                }).b(f.q.a_2.b())
                .d(new n<List<FeedAd>, c_2<List<AdGroupInfo>>>() {
                    @Override
                    public c_2<List<AdGroupInfo>> call(List<FeedAd> feedAds) {
                        List<AdGroupInfo> allGroupInfos = new ArrayList<>();
                        for (FeedAd feedAd : feedAds) {
                            allGroupInfos.addAll(feedAd.getAdInfos());
                        }
                        return c_2.a(allGroupInfos);
                    }
                });
    }

    /**
     * Comma-joined without a trailing comma: {"a","b","c"} gives "a,b,c", and a single id is
     * returned unchanged.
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
     * Does nothing without ad ids or network. With feed ids, the feed groups are appended to the
     * ad groups and the merged list is saved. requestServerAdInfos has already saved the ad groups
     * alone, and this second save replaces that. Errors are only logged, and stored configs stay
     * as they were.
     */
    public static void requestAdInfos(final Context context, String baseUrl, String userAgent, String headInfo, String[] adIds, String[] feedAdIds) {
        if (adIds != null && adIds.length != 0 && isNetworkAvailable(context)) {
            Retrofit retrofit = createRetrofit(baseUrl, userAgent);
            AdService adService = retrofit.create(AdService.class);

            c_2<List<AdGroupInfo>> serverObservable = requestServerAdInfos(context, headInfo, adIds, adService);
            c_2<List<AdGroupInfo>> feedLoadObservable = requestFeedAdInfos(context, headInfo, feedAdIds, adService);

            if (feedLoadObservable == null) {
                serverObservable.a(f.k.b.a_2.a())
                        .a(new i<List<AdGroupInfo>>() {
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
                // Appends in place and returns the ad list object itself.
                c_2.a(serverObservable, feedLoadObservable, new o() {
                    @Override
                    public Object a(Object adGroupInfos, Object adGroupInfos2) {
                        List list = (List) adGroupInfos;
                        mergeAdGroups(list, (List) adGroupInfos2);
                        return list;
                    }

                    public List<AdGroupInfo> mergeAdGroups(List<AdGroupInfo> adGroupInfos, List<AdGroupInfo> adGroupInfos2) {
                        adGroupInfos.addAll(adGroupInfos2);
                        return adGroupInfos;
                    }
                }).a(f.k.b.a_2.a()).a(new i<List<AdGroupInfo>>() {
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
     * Saves inside the chain, so the ad configs are stored even before the caller's own save runs.
     */
    private static c_2<List<AdGroupInfo>> requestServerAdInfos(final Context context, String headInfo, String[] adIds, AdService adService) {
        return adService.getMoreAds(headInfo, joinIds(adIds))
                .b(new n<ApiResponse<List<AdGroupInfo>>, List<AdGroupInfo>>() {
                    @Override
                    public List<AdGroupInfo> call(ApiResponse<List<AdGroupInfo>> listApiResponse) {
                        return parseAdGroups(listApiResponse);
                    }
                })
                .b(f.q.a_2.b())
                .b(new n<List<AdGroupInfo>, List<AdGroupInfo>>() {
                    @Override
                    public List<AdGroupInfo> call(List<AdGroupInfo> fineAdGroupInfos) {
                        saveServerAdInfos(context, fineAdGroupInfos);
                        return fineAdGroupInfos;
                    }
                });
    }

    /**
     * Skipped without ids or network. Each offer gets its config's cosType and the uniqueKey that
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
                .b(new n<ApiResponse<List<CosAd>>, List<CosAd>>() {
                    @Override
                    public List<CosAd> call(ApiResponse<List<CosAd>> listApiResponse) {
                        logDebug("requestServerCOSInfo,  listServerResponse: " + listApiResponse.getStatus());
                        if (listApiResponse.getStatus() == 1) {
                            List<CosAd> fineAdInfos = listApiResponse.getData();
                            for (CosAd fineAdInfo : fineAdInfos) {
                                if (fineAdInfo.offers != null) {
                                    for (AdDataItem data : fineAdInfo.offers) {
                                        data.cosType = fineAdInfo.cosType;
                                        data.uniqueKey = fineAdInfo.cosId + "____" + data.offerId;
                                    }
                                }
                            }
                            return fineAdInfos;
                        }
                        return new ArrayList<>();
                    }
                })
                .b(f.q.a_2.b())
                .a(f.k.b.a_2.a())
                .a(new i<List<CosAd>>() {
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
                        saveCosInfos(context, fineAdInfos);
                    }
                });
    }

    /**
     * Posts one action and only logs the result; there is no network check. The header argument is
     * sent as cosId. offerId must be a decimal integer string, or Integer.valueOf throws
     * NumberFormatException before anything is sent.
     */
    public static void collectUserAction(Context context, String baseUrl, String userAgent, String header, String headInfo, AdDataItem adDataItem, int actionType, int currentMin) {
        Retrofit retrofit = createRetrofit(baseUrl, userAgent);
        AdService service = retrofit.create(AdService.class);
        UserAction userAction = new UserAction();
        userAction.currentMin = currentMin;
        userAction.offerId = Integer.valueOf(adDataItem.offerId);
        userAction.packageName = context.getPackageName();
        userAction.actionType = actionType;
        userAction.cosId = header;
        service.postUserAction(headInfo, userAction).b(f.q.a_2.b()).a(new i<ApiResponse>() {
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
