/*
 * Turns Google Mobile Ads callbacks into AdEventListener calls for one load. A loader creates it
 * with the caller's listener, sets an AdEntity and registers it as the ad's listener. Banner and
 * interstitial results arrive through onAdLoaded and onAdFailedToLoad, and native content and
 * app-install ads through their own callbacks. Native results pass through writeEntity, which
 * decides which entity the ad belongs to, and then bindEntity, which copies the ad's text and
 * image URLs into that entity.
 */
package com.alsatec.fineadsdk.admob;

import android.view.View;

import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdmobListener extends AdListener implements NativeContentAd.OnContentAdLoadedListener,
        NativeAppInstallAd.OnAppInstallAdLoadedListener {
    /**
     * Caller's listener; every callback checks it for null before use.
     */
    AdEventListener listener;
    /**
     * Entity reported with each callback; writeEntity may replace it.
     */
    AdEntity entity;
    public AdmobListener(AdEventListener listener){
        this.listener = listener;
    }

    public void setEntity(AdEntity entity) {
        this.entity = entity;
    }

    @Override
    public void onAdClosed() {
        AdUtils.logDebug("admob onAdClosed ");
    }

    /**
     * The library's no-fill, internal, invalid-request and network codes are flagged handled. Any
     * other code, including the -1 and -2 raised by the native callbacks below, is not.
     */
    @Override
    public void onAdFailedToLoad(int i) {
        FineAdError err = new FineAdError(i);
        err.setHandled(isNoFill(i));
        AdUtils.logDebug("admob onAdFailedToLoad "+err);
        if (listener!= null){
            listener.onAdLoadError(entity, err);
        }

    }

    @Override
    public void onAdLeftApplication() {
        AdUtils.logDebug("admob onAdLeftApplication ");
    }

    /**
     * An interstitial is shown as soon as it loads, provided oriEntity is already set. Success is
     * reported here only when the entity holds an AdView.
     */
    @Override
    public void onAdLoaded() {
        AdUtils.logDebug("admob onAdLoaded");
        if (entity!= null&&entity.oriEntity!=null){
            if (entity.oriEntity instanceof InterstitialAd){
                if (((InterstitialAd) entity.oriEntity).isLoaded()) {
                    ((InterstitialAd) entity.oriEntity).show();
                }
            }
        }
        if(listener!= null ){
            if ((entity != null) && (entity.view != null) && entity.view instanceof AdView) {
                listener.onAdLoaded(entity);
            }
        }
    }

    @Override
    public void onAdOpened() {
        AdUtils.logDebug("admob onAdOpened ");
    }


    /**
     * writeEntity returns true on every path, so the else branch runs only when no listener is
     * set, and then onAdFailedToLoad just logs.
     */
    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
        AdUtils.logDebug("admob onAppInstallAdLoaded ");
        if(writeEntity(nativeAppInstallAd) && listener!= null){
            entity.bindEntity(nativeAppInstallAd);
            AdUtils.logDebug("after admob onAppInstallAdLoaded " + entity);
            listener.onAdLoaded(entity);
        }else {
            onAdFailedToLoad(-1);
        }
    }

    /**
     * Same flow as onAppInstallAdLoaded, using -2 as the failure code.
     */
    @Override
    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
        AdUtils.logDebug("admob onContentAdLoaded ");

        if(writeEntity(nativeContentAd) && listener!= null){
            entity.bindEntity(nativeContentAd);
            AdUtils.logDebug("after admob onContentAdLoaded " + entity);
            listener.onAdLoaded(entity);
        }else {
            onAdFailedToLoad(-2);
        }
    }
    /**
     * Picks the entity for a newly loaded native ad. With none, a new one wraps the ad; a
     * placeholder with no ad adopts it; one already holding another ad is replaced by a fresh
     * entity. Example: when loadAds asks for three ads, the first fills the loader's placeholder,
     * and the second and third each get their own entity, leaving only the first in the loader's
     * map.
     */
    public boolean writeEntity(Object nativeAd) {
        if (entity == null) {
            entity = new AdmobNativeEntity(nativeAd);
            return true;
        } else if (entity.oriEntity == null) {
            entity.oriEntity = nativeAd;
        }
        if (entity.oriEntity != nativeAd) {
            AdUtils.logWarn("writeFineAdEntity, fineAdEntity.oriEntity:" + entity.oriEntity + ", ad:" + nativeAd);
            entity = new AdmobNativeEntity(nativeAd);
            entity.oriEntity = nativeAd;
        }
        return true;
    }

    boolean isNoFill(int error){
        AdUtils.logDebug("isNoFill onError " +error);
        return (error == AdRequest.ERROR_CODE_NO_FILL) || (error == AdRequest.ERROR_CODE_INTERNAL_ERROR) ||
                (error == AdRequest.ERROR_CODE_INVALID_REQUEST) || (error == AdRequest.ERROR_CODE_NETWORK_ERROR);
    }
}
