/*
 * Starts Facebook ad loads for a request described by AdRequestInfo. loadAd picks the format from
 * showType, and each format method builds the Facebook ad from the placement id and wraps it in a
 * FacebookAdEntity. It pairs that entity with a FacebookAdListener that already holds it, and only
 * then calls load, so the first callback matches by identity. The non-banner methods also keep the
 * entity in the caller's cache under fineAdId, first destroying and dropping any earlier entry for
 * the same id.
 */
package com.alsatec.fineadsdk.facebook;

import android.content.Context;
import android.view.View;

import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.facebook.ads.NativeBannerAd;
import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.AdRequestInfo;
import com.alsatec.fineadsdk.ui.FineAdBanner;

import java.util.WeakHashMap;

public class ThirdPartyLoader {

    /**
     * The cache is a WeakHashMap, so an entry can be dropped once its fineAdId string is no longer
     * strongly referenced elsewhere.
     */
    public static void loadAd(Context context, WeakHashMap<String, AdEntity> facebookCacheMap, View targetArea, AdRequestInfo adInfo, AdEventListener listener) {
        // 1 is native, 5 banner, 8 interstitial and 10 native banner. 2 goes to a method that does
        // nothing, and any other value starts no load and triggers no callback.
        switch (adInfo.showType) {
            case 1:
                loadNativeAd(context, facebookCacheMap, adInfo, listener);
                break;
            case 2:
                loadUnsupported(context, adInfo, listener);
                break;
            case 5:
                // A null targetArea passes through the cast; a view of any other type throws
                // ClassCastException.
                loadBanner(context, (FineAdBanner) targetArea, adInfo, listener);
                break;
            case 8:
                loadSplashAd(context, facebookCacheMap, adInfo, listener);
                break;
            case 10:
                loadNativeBannerAd(context, facebookCacheMap, adInfo, listener);
                break;
        }
    }

    private static void loadUnsupported(Context context, AdRequestInfo adInfo, AdEventListener listener) {
    }

    private static void loadBanner(Context context, FineAdBanner targetArea, AdRequestInfo adInfo, AdEventListener listener) {
        // The banner entity is never put into the cache map.
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, adInfo.placementId, AdSize.BANNER_HEIGHT_50);
        FacebookAdListener facebookAdListener = new FacebookAdListener(listener);
        AdEntity fineAdEntity = new FacebookAdEntity(adView);
        facebookAdListener.setEntity(fineAdEntity);
        adView.setAdListener(facebookAdListener);

        adView.loadAd();

        // With no target, the view is handed back on the entity for the caller to attach.
        // Otherwise destroy tears down the banner's previous content before the new view goes in.
        if (targetArea == null) {
            fineAdEntity.view = adView;

        } else {
            targetArea.destroy();
            targetArea.setAdView(adView);
        }
    }

    private static void loadNativeBannerAd(Context context, WeakHashMap<String, AdEntity> facebookCacheMap, AdRequestInfo adInfo, AdEventListener listener) {
        AdUtils.logDebug("loadFacebookNativeBannerAd");
        String fineAdId = adInfo.fineAdId;
        // A cached entry for this id is removed before reuse, but destroy is called on it only
        // when it holds a NativeBannerAd.
        if (facebookCacheMap.containsKey(fineAdId)) {
            AdEntity fad = facebookCacheMap.get(fineAdId);
            if (fad.oriEntity instanceof NativeBannerAd) {
                ((NativeBannerAd) fad.oriEntity).destroy();
            }

            facebookCacheMap.remove(fineAdId);
        }

        NativeBannerAd nativeAd = new NativeBannerAd(context, adInfo.placementId);
        FacebookAdEntity fineAdEntity = new FacebookAdEntity(nativeAd);
        FacebookAdListener callback = new FacebookAdListener(listener);
        nativeAd.setAdListener(callback);
        callback.setEntity(fineAdEntity);
        // Cached before loadAd, so the map already holds the entity when loading starts.
        facebookCacheMap.put(fineAdId, fineAdEntity);
        nativeAd.loadAd();
    }

    private static void loadSplashAd(Context context, WeakHashMap<String, AdEntity> fbNativeCacheMap, AdRequestInfo adInfo, AdEventListener listener) {
        AdUtils.logDebug("loadSplashAd");
        String fineAdId = adInfo.fineAdId;
        if (fbNativeCacheMap.containsKey(fineAdId)) {
            AdEntity fad = fbNativeCacheMap.get(fineAdId);
            if (fad.oriEntity instanceof InterstitialAd) {
                ((InterstitialAd) fad.oriEntity).destroy();
            }

            fbNativeCacheMap.remove(fineAdId);
        }

        InterstitialAd ad = new InterstitialAd(context, adInfo.placementId);
        FacebookAdEntity fineAdEntity = new FacebookAdEntity(ad);
        FacebookAdListener facebookAdListener = new FacebookAdListener(listener);
        facebookAdListener.setEntity(fineAdEntity);
        ad.setAdListener(facebookAdListener);

        ad.loadAd();
        // Unlike the native paths, the entry is stored after loadAd is called.
        fbNativeCacheMap.put(fineAdId, fineAdEntity);

    }

    private static void loadNativeAd(Context context, WeakHashMap<String, AdEntity> fbNativeCacheMap, AdRequestInfo adInfo, AdEventListener listener) {
        AdUtils.logDebug("loadFacebookNativeAd");
        String fineAdId = adInfo.fineAdId;
        if (fbNativeCacheMap.containsKey(fineAdId)) {
            AdEntity fad = fbNativeCacheMap.get(fineAdId);
            if (fad.oriEntity instanceof NativeAd) {
                ((NativeAd) fad.oriEntity).destroy();
            }

            fbNativeCacheMap.remove(fineAdId);
        }

        NativeAd nativeAd = new NativeAd(context, adInfo.placementId);
        FacebookAdEntity fineAdEntity = new FacebookAdEntity(nativeAd);
        FacebookAdListener callback = new FacebookAdListener(listener);
        nativeAd.setAdListener(callback);
        callback.setEntity(fineAdEntity);
        fbNativeCacheMap.put(fineAdId, fineAdEntity);
        nativeAd.loadAd();
    }

    /**
     * Batch entry point: adCount goes to NativeAdsManager as the number of ads wanted, and the
     * results arrive through onAdsLoaded as a list.
     */
    public static void loadNativeAds(Context context, WeakHashMap<String, AdEntity> facebookCacheMap, AdRequestInfo adInfo, AdEventListener listener, int adCount) {
        AdUtils.logDebug("loadFacebookNativeAds, desireSize:" + adCount);
        String fineAdId = adInfo.fineAdId;
        if (facebookCacheMap.containsKey(fineAdId)) {
            AdEntity fad = facebookCacheMap.get(fineAdId);
            // A cached NativeAdsManager from an earlier batch is removed without a destroy call;
            // only a NativeAd is destroyed.
            if (fad.oriEntity instanceof NativeAd) {
                ((NativeAd) fad.oriEntity).destroy();
            }

            facebookCacheMap.remove(fineAdId);
        }

        NativeAdsManager nativeAdsManager = new NativeAdsManager(context, adInfo.placementId, adCount);
        FacebookAdEntity fineAdEntity = new FacebookAdEntity(nativeAdsManager);
        FacebookAdListener callback = new FacebookAdListener(listener);
        nativeAdsManager.setListener(callback);
        callback.setEntity(fineAdEntity);
        facebookCacheMap.put(fineAdId, fineAdEntity);
        // disableAutoRefresh is called before loadAds so that the setting is in place for this
        // load.
        nativeAdsManager.disableAutoRefresh();
        nativeAdsManager.loadAds();
    }
}
