/*
 * Starts Google Mobile Ads loads for AdManager, chosen by the request's showType: 1 native, 2 and
 * 3 fullscreen interstitial, 5 banner, 8 interstitial, anything else nothing. Each loader first
 * drops any entity already stored under the request's fineAdId, without destroying it. Only when
 * there was none does it call MobileAds.initialize with the app id. It then builds the ad object,
 * an AdmobListener and an AdmobNativeEntity, starts the request and stores the entity under
 * fineAdId so AdManager.destroyAd can reach it. Results reach the caller only through the
 * AdmobListener.
 */
package com.alsatec.fineadsdk.admob;

import android.content.Context;
import android.view.View;

import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.AdRequestInfo;
import com.alsatec.fineadsdk.ui.FineAdBanner;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;

import java.util.WeakHashMap;

public class AdmobLoader {

    /**
     * For showType 5 the view must be a FineAdBanner or null. Any other view makes the cast throw,
     * which AdManager.loadAd catches.
     */
    public static void loadAd(Context context, WeakHashMap<String, AdEntity> entities, View fineAdBanner, AdRequestInfo adRequestInfo,
                              AdEventListener adEventListener){
        switch(adRequestInfo.showType){
            case 1:
                loadNativeAdvanced(context, entities, adRequestInfo, adEventListener );
                break;
            case 2:
            case 3:
                loadFullscreenAd(context, entities, adRequestInfo, adEventListener);
                break;
            case 5:
                loadBanner(context, entities, (FineAdBanner) fineAdBanner, adRequestInfo, adEventListener);
                break;
            case 8:
                loadInterstitial(context, entities, adRequestInfo, adEventListener);
                break;
            default:
                break;
        }
    }

    /**
     * Registers for content ads only, so app-install ads are not requested. The placeholder entity
     * holds no ad yet; writeEntity lets the first delivered ad fill it.
     */
    public static void loadNativeAdvanced(Context context, WeakHashMap<String, AdEntity> entities, AdRequestInfo adRequestInfo,
                                          final AdEventListener adEventListener){
        AdUtils.logWarn("loadAdNativeAdvanced");
        if (entities.containsKey(adRequestInfo.fineAdId)) {
            entities.remove(adRequestInfo.fineAdId);
        }else {
            // Initialization runs only when no entity was stored for this id; a repeated load
            // skips it.
            MobileAds.initialize(context, adRequestInfo.appId);
        }

        AdmobListener admobListener = new AdmobListener(adEventListener);
        AdLoader adloader = new AdLoader.Builder(context, adRequestInfo.placementId)
                .forContentAd(admobListener)
                .withAdListener(admobListener)
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        AdmobNativeEntity nativeEntity = new AdmobNativeEntity(null);
        entities.put(adRequestInfo.fineAdId, nativeEntity);
        // The entity is attached before the request starts, so every callback sees it.
        admobListener.setEntity(nativeEntity);
        adloader.loadAd(new AdRequest.Builder().build());
    }

    private static void loadInterstitial(Context context, WeakHashMap<String, AdEntity> entities, AdRequestInfo adRequestInfo, final AdEventListener adEventListener){
        if (entities.containsKey(adRequestInfo.fineAdId)) {
            entities.remove(adRequestInfo.fineAdId);
        }else {
            MobileAds.initialize(context, adRequestInfo.appId);
        }

        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adRequestInfo.placementId);
        AdmobListener admobListener = new AdmobListener(adEventListener);
        AdmobNativeEntity<Object> fineAdEntity = new AdmobNativeEntity<>(null);
        interstitialAd.setAdListener(admobListener);
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
        // Set after loadAd. onAdLoaded shows the interstitial only if oriEntity is set by then.
        fineAdEntity.oriEntity = interstitialAd;
        admobListener.setEntity(fineAdEntity);
        entities.put(adRequestInfo.fineAdId, fineAdEntity);
    }

    /**
     * Same setup as loadNativeAdvanced, but asks for desireSize ads at once. Only the first ad
     * lands in the stored placeholder; the rest get entities that writeEntity creates and that
     * reach the caller only through the listener.
     */
    public static void loadNativeAds(Context context, WeakHashMap<String, AdEntity> entities, AdRequestInfo adRequestInfo, AdEventListener adEventListener, int desireSize) {
        AdUtils.logDebug("loadNativeAds, desireSize:" + desireSize);
        if (entities.containsKey(adRequestInfo.fineAdId)) {
            entities.remove(adRequestInfo.fineAdId);
        }else {
            MobileAds.initialize(context, adRequestInfo.appId);
        }

        AdmobListener admobListener = new AdmobListener(adEventListener);
        AdLoader adloader = new AdLoader.Builder(context, adRequestInfo.placementId)
                .forContentAd(admobListener)
                .withAdListener(admobListener)
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        AdmobNativeEntity nativeEntity = new AdmobNativeEntity(null);
        entities.put(adRequestInfo.fineAdId, nativeEntity);
        admobListener.setEntity(nativeEntity);
        adloader.loadAds(new AdRequest.Builder().build(), desireSize);
    }

    /**
     * Unlike loadInterstitial, the entity wraps the InterstitialAd from the start, so onAdLoaded
     * shows the ad as soon as it is loaded.
     */
    public static void loadFullscreenAd(Context context, WeakHashMap<String, AdEntity> entities, AdRequestInfo adRequestInfo, final AdEventListener adEventListener) {
        if (entities.containsKey(adRequestInfo.fineAdId)) {
            entities.remove(adRequestInfo.fineAdId);
        } else {
            AdUtils.logDebug("loadAdmobFullscreenAd initialize");
            MobileAds.initialize(context, adRequestInfo.appId);
        }

        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adRequestInfo.placementId);
        AdmobNativeEntity<Object> fineAdEntity = new AdmobNativeEntity<>(interstitialAd);
        AdmobListener admobListener = new AdmobListener(adEventListener);
        admobListener.setEntity(fineAdEntity);
        interstitialAd.setAdListener(admobListener);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        AdUtils.logDebug("loadAdmobFullscreenAd ====== fineAdInfo:" + adRequestInfo);
        interstitialAd.loadAd(adRequest);
        entities.put(adRequestInfo.fineAdId, fineAdEntity);


    }

    /**
     * Builds a full-width banner 90 dp high. With no FineAdBanner, the AdView is kept on the
     * entity, and that is the case in which AdmobListener.onAdLoaded reports success. With a
     * banner, its previous content is destroyed and the AdView is handed to it, and the entity
     * keeps no view.
     */
    private static void loadBanner(Context context, WeakHashMap<String, AdEntity> entities, FineAdBanner fineAdBanner, AdRequestInfo adRequestInfo, AdEventListener adEventListener) {
        if (entities.containsKey(adRequestInfo.fineAdId)) {
            entities.remove(adRequestInfo.fineAdId);
        } else {
            MobileAds.initialize(context, adRequestInfo.appId);
        }
        AdView adView = new AdView(context);
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 90));
        adView.setAdUnitId(adRequestInfo.placementId);
        AdmobNativeEntity<Object> fineAdEntity = new AdmobNativeEntity<>(null);
        AdmobListener admobListener = new AdmobListener(adEventListener);
        admobListener.setEntity(fineAdEntity);
        adView.setAdListener(admobListener);
        adView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
        if (fineAdBanner == null) {
            fineAdEntity.view = adView;
        } else {
            fineAdBanner.destroy();
            fineAdBanner.setAdView(adView);
        }
        // Stored only after the request has started, replacing the entry removed at the top.
        entities.put(adRequestInfo.fineAdId, fineAdEntity);
    }
}
