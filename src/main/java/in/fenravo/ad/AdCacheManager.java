/*
 * Keeps per-slot pools of ads for the feed on top of the fineadsdk AdManager. Ads loaded by
 * preloadAds go into a strong cache list per id. getLocalAd and getLocalAds take them from the
 * head of that list and record weak references in a used list, which getCacheAdInfo and
 * getCacheAdInfos later sample for still-valid entries. preloadAds does nothing for an id the SDK
 * has no group info for, and it re-runs initDataConfig once the refresh interval has passed. A
 * per-id counter passes a growing show index to every NativeAdLoader. releaseAd, resetData and
 * destroyInstance destroy views and empty the pools.
 */
package in.fenravo.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.orhanobut.logger.Logger;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.alsatec.fineadsdk.AdManager;
import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.FacebookAdBinder;
import com.alsatec.fineadsdk.NativeAdLoader;
import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.callback.AdInfoProvider;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.AdGroupInfo;
import com.alsatec.fineadsdk.model.AdInfoVo;
import com.alsatec.fineadsdk.model.AdRequestInfo;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;

import rx.Subscriber;

import in.fenravo.App;
import in.fenravo.bean.MediaFile;
import in.fenravo.bpg.BpgGlide;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.gp.R;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A single instance is held in a static field; getInstance and init create it lazily under the
 * class lock, and destroyInstance drops it.
 */
public class AdCacheManager {

    /**
     * The same path is sent as the base URL with every requestAdInfos and requestCosInfos call and
     * returned by getBaseUrl.
     */
    private static final String adDirPath = AppConstants.baseUrl + "/Ads/";

    // preload ads by ad id
    private HashMap<String, List<AdEntity>> cacheAdsById = new HashMap<>();

    // loaded ads by id
    private HashMap<String, List<WeakReference<AdEntity>>> usedAdRefsById = new HashMap<>();

    // cache fenravo item by id
    private HashMap<String, FenravoADItem> fenravoItemsById = new HashMap<>();

    /**
     * Number of loads started per id; getAndIncrementShowTimes reads and bumps it, and resetData
     * clears it so indices restart at 0.
     */
    private HashMap<String, Integer> showCountById = new HashMap<>();

    private static AdCacheManager instance;

    /**
     * Always the application context, so the long-lived singleton does not keep an activity alive.
     */
    private  Context context;

    private AdManager adSdk;

    private AdCacheManager(Context appContext) {
        this.context = appContext.getApplicationContext();

        adSdk = AdManager.getInstance(this.context);

        // The constructor preloads two ads for slot 0302 only when online, and preloadAds still
        // skips the id until the SDK has group info for it.
        if (CommonUtils.isNetworkConnected(appContext)) {
            preloadAds("0302", 2);
        }

        // Replaces the field default of 50 with a dimension resource in pixels; bindFacebookAd
        // reads it as the AdChoices width.
        adWidth = appContext.getResources().getDimensionPixelSize(R.dimen.bl);
    }

    /**
     * Synchronized so concurrent first calls build one instance; the context passed on later calls
     * is ignored.
     */
    public static synchronized AdCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdCacheManager(context);
        }
        return instance;
    }

    /**
     * Same lazy creation as getInstance without returning the instance; the log shows whether one
     * already existed.
     */
    public static synchronized void init(Context context) {
        Logger.i("init appTwinborn:" + instance);
        if (instance == null) {
            instance = new AdCacheManager(context.getApplicationContext());
        }
    }

    /**
     * Static, so it outlives destroyInstance; refreshConfigIfExpired sets it back to false to
     * force a reload.
     */
    private static boolean configLoaded = false;

    /**
     * Issues the requestAdInfos and requestCosInfos calls and installs the image loader. It does nothing when the config
     * is already loaded or there is no network; a later call tries again. The anonymous loader
     * keeps this context for every later image load.
     */
    public static void initDataConfig(Context context) {
        Logger.d("FA initDataConfig:" + configLoaded);
        // Without network the flag stays false, so the next call tries again.
        if (!configLoaded && CommonUtils.isNetworkConnected(context)) {
            // A static method, so it fetches its own AdManager and can run before any
            // AdCacheManager exists.
            final AdManager adSdk = AdManager.getInstance(context);

            adSdk.requestAdInfos(context, adDirPath, CommonUtils.getUserAgent(), getDeviceInfoJson(context),
                    new String[]{"0301", "0305", "0303", "0205", "0306", "0357", "0307", "0302", "0211", "0212", "0304",
                            "0315", "0311", "0312", "0313", "0314", "0316", "0317", "0318", "0319", "0353", "0323", "0321",
                            "0359", "0362", "0325", "0326", "0327", "0328", "0329", "0330", "0331", "0332", "0354", "0334",
                            "0355", "0356", "0358", "0360", "0361", "0309", "0320", "0333", "0322", "0324", "0364", "0365",
                            "0366", "0367", "0368", "0369", "0370", "0371", "0372", "0373", "0374", "0375", "0376", "0377",
                            "0378", "0379", "0380", "0381", "0382", "0383", "0384", "0385"},
                    new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(-109),
                            String.valueOf(-101), String.valueOf(121),
                            String.valueOf(-1), String.valueOf(-113)});
            //1-4, 8, 9, 10-20, 1080-1099
            adSdk.requestCosInfos(context, adDirPath, CommonUtils.getUserAgent(), getDeviceInfoJson(context),
                    new String[]{"1001", "1002", "1003", "1004", "1008", "1009", "1010", "1011", "1012", "1013",
                            "1014", "1015", "1016", "1017", "1018", "1019", "1020", "1080", "1081", "1082", "1083", "1084",
                            "1085", "1086", "1087", "1088", "1089", "1090", "1091", "1092", "1093",
                            "1094", "1095", "1096", "1097", "1098", "1099"});

            AdManager.setImageLoader(new AdInfoProvider() {
                @Override
                public void loadImage(ImageView imageView, String url) {
                    Logger.d("loadImage " + url);

                    // When resolveMediaType reports 3 the URL is loaded as an animated GIF with
                    // every disk cache tier kept; any other URL is loaded as a still bitmap.
                    if (MediaFile.resolveMediaType(url, 0)
                            == 3) {

                        BpgGlide.with(context)
                                .asGif()
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy
                                        .ALL))
                                .load(url)
                                .into(imageView);
                    } else {

                        BpgGlide.with(context)
                                .asBitmap()
                                .load(url)
                                .into(imageView);
                    }
                }

                @Override
                public String getDeviceId(Context context) {
                    // Device id and header JSON come from the same DeviceUtils that
                    // getDeviceInfoJson serializes.
                    return app.sdk.core.collect.device.DeviceUtils.getDeviceId(context);
                }

                @Override
                public String getHeadInfo(Context context) {
                    return new Gson().toJson(app.sdk.core.collect.device.DeviceUtils.getDeviceInfo(context));
                }

                @Override
                public String getBaseUrl() {
                    return adDirPath;
                }

                @Override
                public String getUserAgent(Context context) {
                    // Returns an empty string here, while the two requests above pass
                    // CommonUtils.getUserAgent() directly.
                    return "";
                }
            });

            // Set only after both requests are issued and the loader is installed, so an offline
            // call leaves the flag false.
            configLoaded = true;
        }
    }

    /**
     * Never returns null: a missing id gets a new empty list registered under it, so later preload
     * callbacks append to that same list.
     */
    private List<AdEntity> getOrCreateCacheList(String adId) {
        List<AdEntity> adCacheList;

        if (cacheAdsById.containsKey(adId)) {
            adCacheList = cacheAdsById.get(adId);
        } else {
            adCacheList = new ArrayList<>();
            cacheAdsById.put(adId, adCacheList);
        }
        return adCacheList;
    }

    /**
     * Same as getOrCreateCacheList for the weak-reference used pool; a missing id adds an empty
     * entry to the map.
     */
    private List<WeakReference<AdEntity>> getOrCreateUsedList(String adId) {
        List<WeakReference<AdEntity>> usedAdList;

        if (usedAdRefsById.containsKey(adId)) {
            usedAdList = usedAdRefsById.get(adId);
        } else {
            usedAdList = new ArrayList<>();
            usedAdRefsById.put(adId, usedAdList);
        }
        return usedAdList;
    }

    /**
     * Destroys the views of still-cached ads and empties the list but keeps its map key, then asks
     * the SDK to destroy the slot's ads.
     */
    private void releaseCacheAd(String adId) {
        List<AdEntity> adCacheList = cacheAdsById.get(adId);

        if (adCacheList != null) {
            for (AdEntity ad : adCacheList) {
                if (ad.view != null) {
                    destroyAdView(ad.view);
                }
            }

            adCacheList.clear();
        }
        Logger.d("releaseCacheAd adId:" + adId);
        adSdk.destroyAd(adId);
    }

    /**
     * Only entries whose weak reference still resolves get their view destroyed; collected ones
     * are simply dropped by clear.
     */
    private void releaseUsedAd(String adId) {
        List<WeakReference<AdEntity>> usedAdList = getOrCreateUsedList(adId);

        if (usedAdList != null && usedAdList.size() > 0) {
            for (WeakReference<AdEntity> entityWr : usedAdList) {
                AdEntity adEntity = entityWr.get();
                if (adEntity != null && adEntity.view != null) {
                    destroyAdView(adEntity.view);
                }
            }

            usedAdList.clear();
        }
        Logger.d("releaseUsedAd adId:" + adId);
        adSdk.destroyAd(adId);
    }

    /**
     * Starts at a random index and keeps overwriting the result, so it returns the last valid
     * entry at or after that start, or null when the pool is empty or nothing scanned is valid.
     * With 4 used entries the start is (int)(r*3), so 0, 1 or 2, and index 3 is always scanned;
     * with 1 entry the start is 0.
     */
    public AdEntity getCacheAdInfo(String adId) {
        List<WeakReference<AdEntity>> usedAdList = getOrCreateUsedList(adId);

        AdEntity fineAdEntity = null;
        if (usedAdList.size() > 0) {

            long curr = System.currentTimeMillis();

            int randomIndex = (int) (Math.random() * (usedAdList.size() - 1));
            for (int i = randomIndex; i < usedAdList.size(); i++) {

                AdEntity ad = usedAdList.get(i).get();

                if (ad != null && ad.isValid(
                        curr)) {
                    fineAdEntity = ad;
                }
            }

            Logger.e("getCacheAdInfo, " + ", adList.size: " + usedAdList.size()
                    + ", fineAdEntity: " + fineAdEntity);
        }

        return fineAdEntity;
    }

    public List<String> getAdConfigList(String name) {
        return adSdk.getFeedAdIds().get(name);
    }

    /**
     * Null or empty ids return false before the SDK is asked.
     */
    public boolean hasAdConfig(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return false;
        }

        return adSdk.getAdInfo(adId) != null;
    }

    /**
     * Clears both pools for the id; each of the two releases also calls destroyAd on the SDK.
     */
    public void releaseAd(String feed) {
        releaseCacheAd(feed);
        releaseUsedAd(feed);
    }

    /**
     * True only when the first request info has multi 1 and channelId 1, 2 or 8.
     */
    public boolean isAdTypeEnabled(String adId) {
        AdRequestInfo info = NativeAdLoader.findFirstAdInfo(adSdk, adId);

        if (info != null && info.multi == 1) {
            int type = info.channelId;
            if (type == AdInfoVo.SOURCE_FACEBOOK
                    || type == 1
                    || type == 8) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null, not an empty list, when the SDK has no group for the id.
     */
    public List<Integer> getAdTypeList(String adId) {
        AdGroupInfo adGroupInfo = adSdk.getAdInfo(adId);
        if (adGroupInfo != null) {
            return adGroupInfo.getPlaceIds();
        }
        return null;
    }

    /**
     * Releases every pool before dropping the instance; the next getInstance builds a new one and
     * runs the constructor preload again.
     */
    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.resetData();
            instance = null;
        }
    }

    /**
     * Deadline in epoch milliseconds for the next config reload; -1 means not yet scheduled.
     */
    long nextUpdateTime = -1;

    private void refreshConfigIfExpired() {
        // The first call only schedules: the SDK interval is in minutes, so an interval of 30 sets
        // the deadline to now plus 1,800,000 ms.
        if (nextUpdateTime < 1) {
            nextUpdateTime = System.currentTimeMillis() + adSdk.getRefreshInterval() * 60 * 1000;
        } else {
            if (System.currentTimeMillis() > nextUpdateTime) {
                nextUpdateTime = System.currentTimeMillis() + adSdk.getRefreshInterval() * 60 * 1000;
                // Clearing the flag lets initDataConfig request again; if offline it stays false,
                // but the deadline has already moved, so this path retries only after the next
                // interval.
                configLoaded = false;
                initDataConfig(context);

                Logger.e("update ad config");
            } else {
                Logger.d("no need update");
            }
        }
    }

    /**
     * Takes the oldest cached ad for the feed, moves it into the used pool as a weak reference and
     * returns it, or null when the cache is empty or was never created.
     */
    public AdEntity getLocalAd(String feed, boolean needPreload) {
        List<AdEntity> adCacheList = cacheAdsById.get(feed);
        AdEntity fineAdEntity = null;

        Logger.d("getLocalAD adId:" + feed + " cache:" + needPreload);
        // The preload for one more ad is started before the cache is read.
        if (needPreload) {
            preloadAds(feed, 1);
        }

        if (adCacheList != null && adCacheList.size() > 0) {
            fineAdEntity = adCacheList.get(0);

            List<WeakReference<AdEntity>> usedAdList = getOrCreateUsedList(feed);
            usedAdList.add(new WeakReference<>(fineAdEntity));
            adCacheList.remove(fineAdEntity);
        }

        return fineAdEntity;
    }

    private static final int MAX_CACHE_COUNT = 80;

    /**
     * The group's showTimes is the cap only when it is 5 or more: showTimes 3 gives 80, 12 gives
     * 12, and an unknown id gives 80.
     */
    public int getMaxCacheCount(String feed) {
        AdGroupInfo adInfo = adSdk.getAdInfo(feed);
        if (adInfo != null) {
            int max = adInfo.showTimes;
            if (max < 5) {
                max = MAX_CACHE_COUNT;
            }
            return max;
        } else {
            return MAX_CACHE_COUNT;
        }
    }

    private void preloadNativeAds(final String adId, final int count) {
        // Each preload consumes one show index, so repeated preloads of one id pass 0, 1, 2 and so
        // on to the loader.
        int adShowTimes = getAndIncrementShowTimes(adId);
        Logger.d("preloadNativeAds adId:" + adId + " count:" + count
                + ", adShowTimes:" + adShowTimes);

        NativeAdLoader adLoader
                = new NativeAdLoader(context, adId, adShowTimes, new NativeAdLoader.BatchCallback() {
            @Override
            public void onBatchLoaded(List<AdEntity> adList) {
                // Loaded ads are appended to the tail, so getLocalAd keeps serving older ones
                // first; a null batch records no show.
                if (adList != null) {
                    Logger.d("preloadNativeAds onPreloadAdsSuccess size:" + adList.size() + " adId:" + adId);
                    List<AdEntity> adCacheList = getOrCreateCacheList(adId);
                    if (adCacheList != null) {
                        adCacheList.addAll(adList);
                    }

                    AdUtils.recordAdShow(context, adId);
                }
            }
        }, count);
        adLoader.preloadNativeAds();
    }

    /**
     * Moves up to count ads from the head of the cache into the used pool: with count 3 and 5
     * cached, 3 are returned and 2 stay. Always returns a list, empty when nothing is cached.
     */
    public List<AdEntity> getLocalAds(final String adId, final int count, boolean preloadIfNecessary) {
        List<AdEntity> retList = new ArrayList<>();

        List<AdEntity> adCacheList = cacheAdsById.get(adId);

        if (adCacheList != null && adCacheList.size() > 0) {
            int adSize = Math.min(count, adCacheList.size());
            List<WeakReference<AdEntity>> usedAdList = getOrCreateUsedList(adId);

            Logger.d("getLocalADs adCacheList size:" + adCacheList.size() + " adSize:" + adSize);
            for (int i = 0; i < adSize; i++) {
                if (adCacheList.size() <= 0) {
                    break;
                }

                AdEntity ad = adCacheList.get(0);
                retList.add(ad);

                usedAdList.add(new WeakReference<>(ad));
                adCacheList.remove(ad);
            }
        }

        // The refill asks for the full count whether or not the cache covered the request; a count
        // of 0 or less schedules nothing.
        if (preloadIfNecessary && count > 0) {
            // refill the cache after a short delay, on the main thread
            rx.Observable.just("")
                    .delay(3L, TimeUnit.SECONDS)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e("getLocalADs error ");
                        }

                        @Override
                        public void onNext(String o) {
                            // Runs three seconds later on the main thread, so the SDK calls in
                            // preloadAds happen there.
                            preloadAds(adId, count);
                        }
                    });
        }

        Logger.i("getLocalADs, get ads:" + retList.size() + ", desireSize:" + count
                + ", adId:" + adId);

        return retList;
    }

    /**
     * Only ids whose group has showType 1 are loaded. Ids with no group info do nothing at all,
     * including the config expiry check.
     */
    public void preloadAds(final String adId, int desiredSize) {
        Logger.e("preloadADs adId:" + adId + " count:" + desiredSize);

        AdGroupInfo adInfo = adSdk.getAdInfo(adId);

        if (adInfo != null) {
            Logger.e("preloadADs info:" + adInfo.showType);
            if (adInfo.showType == 1) {
                preloadNativeAds(adId, desiredSize);
            }

            // The expiry check runs only on preloads, so config reloads happen only while some
            // slot with group info keeps preloading.
            refreshConfigIfExpired();
        }
    }

    /**
     * Empties both ad pools and the show counter but leaves fenravoItemsById and adWidth as they
     * are.
     */
    private void resetData() {
        Logger.i("resetData:");

        if (cacheAdsById != null && cacheAdsById.size() > 0) {
            for (String feed : cacheAdsById.keySet()) {
                releaseCacheAd(feed);
            }

            cacheAdsById.clear();
        }

        if (usedAdRefsById != null && usedAdRefsById.size() > 0) {
            // Walks existing keys only, so getOrCreateUsedList inside releaseUsedAd finds each
            // entry and never adds to the map being iterated.
            for (String feed : usedAdRefsById.keySet()) {
                releaseUsedAd(feed);
            }

            usedAdRefsById.clear();
        }

        showCountById.clear();
    }

    /**
     * Returns the value before the bump: the first call for an id gives 0 and stores 1.
     */
    public int getAndIncrementShowTimes(String adId) {
        Integer showTimes = showCountById.get(adId);

        if (showTimes == null) {
            showTimes = 0;
        }

        showCountById.put(adId, showTimes + 1);

        return showTimes;
    }

    int adWidth = 50;

    /**
     * Starts a network load through a new loader that reports to netAdListener and consumes one
     * show index; the loader is returned so the caller can keep hold of it.
     */
    public NativeAdLoader loadNetAds(final String adId, final int count,
                                     final AdEventListener netAdListener) {
        int adShowTimes = getAndIncrementShowTimes(adId);
        Logger.d("loadNetADs adId:" + adId + ", adShowTimes:" + adShowTimes);

        NativeAdLoader adLoader
                = new NativeAdLoader(context, adId, adShowTimes, netAdListener, count);
        adLoader.loadNetAds();

        return adLoader;
    }

    /**
     * Single-ad variant that returns the loader's own result and keeps no reference to the loader.
     */
    public boolean loadNetAd(final String adId,
                             final AdEventListener netAdListener) {
        int adShowTimes = getAndIncrementShowTimes(adId);
        Logger.d("loadNetAD adId:" + adId + ", adShowTimes:" + adShowTimes);

        NativeAdLoader adLoader = new NativeAdLoader(context, adId, adShowTimes, netAdListener);
        return adLoader.loadNetAd();
    }

    /**
     * Answers false for every id.
     */
    public boolean shouldSkipAd(String adId) {
        return false;
    }

    /**
     * Seconds between two ad requests of a slot: the group's carouseTime, or 60 when the group is
     * unknown or sets none.
     */
    public int getRefreshInterval(String adId) {
        AdGroupInfo adInfo = adSdk.getAdInfo(adId);
        if (adInfo != null && adInfo.getCarouseTime() > 0) {
            return adInfo.getCarouseTime();
        }
        return 60;
    }

    /**
     * add local ad
     */
    public void addCacheAd(String adId, AdEntity fineAdEntity) {
        // Records one show and puts the entity only in the weak used pool, so getCacheAdInfo can
        // find it only while something else still holds it strongly.
        AdUtils.recordAdShow(context, adId);
        getOrCreateUsedList(adId).add(new WeakReference<>(fineAdEntity));
    }

    public void addCacheAds(String adId, List<AdEntity> fineAdEntityList) {
        // Records a single show for the whole batch, however many entities it has.
        AdUtils.recordAdShow(context, adId);
        List<WeakReference<AdEntity>> usedList = getOrCreateUsedList(adId);
        for (AdEntity entity : fineAdEntityList) {
            usedList.add(new WeakReference<>(entity));
        }
    }

    public void destroyAdView(View nativeAdView) {
        Logger.d("destroyAdView adView:" + nativeAdView);
        // Only the three listed ad view classes are destroyed; null and any other view are
        // ignored.
        if (nativeAdView instanceof com.google.android.gms.ads.AdView) {
            ((com.google.android.gms.ads.AdView) nativeAdView).destroy();
        } else if (nativeAdView instanceof com.facebook.ads.AdView) {
            ((com.facebook.ads.AdView) nativeAdView).destroy();
        } else if (nativeAdView instanceof NativeExpressAdView) {
            ((NativeExpressAdView) nativeAdView).destroy();
        }
    }

    public static void bindFacebookAd(final View nativeAdView, com.facebook.ads.MediaView nativeAdMedia, com.facebook.ads.AdIconView adIconView,
                                      List<View> clickableViews, final ViewGroup choicRoot, final NativeAd adRef) {
        Logger.d("bindAD adRef:" + adRef);
        // Does nothing when adRef is null; otherwise the width comes from adWidth of the manager
        // the App returns.
        if (adRef != null) {
            int adChoicesWidth = App.getInstance().getAdManager().adWidth;

            // Add the Ad choices icon
            RelativeLayout adChoicesView = new AdChoicesView(nativeAdView.getContext(), adRef, true);
            adChoicesView.setId(R.id.c2);

            // In a RelativeLayout the icon gets a fixed adWidth width pinned to the right edge;
            // other parents keep the default params.
            if (choicRoot instanceof RelativeLayout) {
                RelativeLayout.LayoutParams adChoicesParams =
                        new RelativeLayout.LayoutParams(adChoicesWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                adChoicesParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                adChoicesParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                choicRoot.addView(adChoicesView);
                adChoicesView.setLayoutParams(adChoicesParams);
            } else {
                choicRoot.addView(adChoicesView);
            }

            choicRoot.setVisibility(View.VISIBLE);

            // The overload taking clickable views is used only for a non-empty list; otherwise the
            // one without them.
            if (clickableViews != null && clickableViews.size() > 0) {
                adRef.registerViewForInteraction(nativeAdView, nativeAdMedia, adIconView, clickableViews);
            } else {
                adRef.registerViewForInteraction(nativeAdView, nativeAdMedia, adIconView);
            }
        }
    }

    public static String getDeviceInfoJson(Context context) {
        return toJson(app.sdk.core.collect.device.DeviceUtils.getDeviceInfo(context));
    }

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    public void cacheFenravoItem(String feed, FenravoADItem cell) {
        // Replaces any item stored earlier for the same feed.
        if (fenravoItemsById.containsKey(feed)) {
            fenravoItemsById.remove(feed);
        }
        fenravoItemsById.put(feed, cell);
    }

    /**
     * Returns null when the used pool is empty, otherwise up to size valid ads in pool order from
     * a random start. With 10 used and size 3 the start is 0 to 6, leaving at least three slots
     * after it, though fewer may be valid; when size is at least the pool size, the scan starts at
     * 0.
     */
    public List<AdEntity> getCacheAdInfos(final String feedId, final int size) {
        List<AdEntity> resultList = null;

        List<WeakReference<AdEntity>> usedAdList = getOrCreateUsedList(feedId);
        if (usedAdList.size() > 0) {
            resultList = new ArrayList<>();
            long curr = System.currentTimeMillis();

            int randomIndex = 0;
            if (size < usedAdList.size()) {
                randomIndex = (int) (Math.random() * (usedAdList.size() - size));
            }

            for (int i = randomIndex; i < usedAdList.size(); i++) {
                AdEntity ad = usedAdList.get(i).get();

                if (ad != null && ad.isValid(curr)) {
                    resultList.add(ad);

                    if (resultList.size() == size) {
                        break;
                    }
                }
            }

            Logger.e("getCacheAdInfos, " + "size: " + size + ", adList.size: " + usedAdList.size()
                    + ", usedAdList.size: " + resultList.size());
        }

        return resultList;
    }

    public void sendAdEvent(AdEntity entity, boolean click) {
        Logger.i("sendAdEvent, click:" + click + ", " + entity);

        AdInfoVo adInfoVo = null;
        // Only Facebook entities produce a report; every other type is logged and dropped.
        if (entity.adType == AdInfoVo.SOURCE_FACEBOOK) {
            adInfoVo = FacebookAdBinder.createAdInfo(null, click, entity);
        }

        if (adInfoVo != null) {
            Logger.e("sendAdEvent getADInfoVo info! " + adInfoVo);
            // The post runs on a new thread and its outcome is only logged on the main thread.
            App.getInstance().getSettings().postAdInfo(adInfoVo)
                    .subscribeOn(rx.schedulers.Schedulers.newThread())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ServerResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e("postADInfo, onError:" + e.getLocalizedMessage());
                        }

                        @Override
                        public void onNext(ServerResponse serverResponse) {
                            Logger.e("postADInfo onNext, serverResponse:" + serverResponse);
                        }
                    });
        } else {
            Logger.e("sendAdEvent getADInfoVo null! " + entity);
        }
    }
}
