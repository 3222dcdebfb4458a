/*
 * Receives the Facebook callbacks for one request and turns them into AdEventListener calls that
 * carry the SDK's AdEntity. The loader sets the entity before loading, and matchesAd compares each
 * callback's ad with the wrapped object by identity. A callback for a different ad is therefore
 * reported as an error rather than a result. Load errors are wrapped in FineAdError, and isNoFill
 * marks the expected failures as handled.
 */
package com.alsatec.fineadsdk.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;
import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;

import java.util.ArrayList;
import java.util.List;

/**
 * One class serves banners, interstitials, native ads and the multi-ad manager, so a single
 * instance can be attached to any of them.
 */
public class FacebookAdListener implements AdListener, InterstitialAdListener, NativeAdListener, NativeAdsManager.Listener {
    AdEventListener callback;
    AdEntity entity;

    public FacebookAdListener(AdEventListener callback) {
        this.callback = callback;
    }

    public void setEntity(AdEntity entity) {
        this.entity = entity;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Destroying the interstitial and clearing oriEntity lets a later callback's matchesAd
        // adopt whatever ad it receives.
        if (entity.oriEntity instanceof InterstitialAd) {
            ((InterstitialAd) entity.oriEntity).destroy();

            entity.oriEntity = null;
        }

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    /**
     * Returns true when no entity exists yet, creating one around the ad. An entity with no
     * wrapped object adopts this ad and also returns true; otherwise only the very same object
     * matches.
     */
    public boolean matchesAd(Object ad) {
        if (null == entity) {
            entity = new FacebookAdEntity(ad);

            return true;

        }

        if (null == entity.oriEntity) {
            entity.oriEntity = ad;
        }

        return entity.oriEntity == ad;
    }

    @Override
    public void onAdClicked(Ad ad) {
        AdUtils.logDebug("facebook onAdClicked ");
        if (matchesAd(ad)) {
            if (null != callback) {
                callback.onAdClicked(entity);
                return;
            }
        }
        // A mismatch, or a match with no callback, goes through onError with code 0 and a message
        // naming the other placement or the missing listener.
        onError(ad, null != callback ? new AdError(0, "another ad " + ad.getPlacementId()) : new AdError(0, "null listener"));
    }

    @Override
    public void onAdError(AdError error) {
        // No ad comes with this callback, so no matching is done and the current entity is
        // reported as it stands.
        FineAdError<AdError> fineadError = new FineAdError<>(error);
        fineadError.setHandled(isNoFill(error));

        AdUtils.logDebug("facebook onError " + fineadError);
        if (null != callback) {
            callback.onAdLoadError(entity, fineadError);
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        FineAdError<AdError> fineadError = new FineAdError<>(error);
        fineadError.setHandled(isNoFill(error));

        AdUtils.logWarn("facebook onError " + fineadError);
        // Called only for its side effect of creating or filling the entity, so the error still
        // carries an entity; the result is ignored.
        matchesAd(ad);
        if (null != callback) {
            callback.onAdLoadError(entity, fineadError);
        }
    }

    /**
     * Treats no fill, loading too often, server and internal errors as handled. Any other code,
     * including the code 0 built in this class, leaves handled false.
     */
    boolean isNoFill(AdError error) {
        int code = error.getErrorCode();
        AdUtils.logDebug("isNoFill onError " + code);
        if (code == AdError.NO_FILL_ERROR_CODE ||
                code == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE ||
                code == AdError.SERVER_ERROR_CODE ||
                code == AdError.INTERNAL_ERROR_CODE
        ) {
            return true;
        }
        return false;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        AdUtils.logDebug("facebook onAdLoaded ");
        if (matchesAd(ad)) {
            // Binding fills the display fields from a native ad and sets the timestamp that
            // isValid checks.
            entity.bindEntity(ad);
            AdUtils.logDebug("after facebook onAdLoaded " + entity);
            if (entity.oriEntity instanceof InterstitialAd) {
                AdUtils.logDebug("show facebook fullscreen ads");

            }

            if (null != callback) {
                callback.onAdLoaded(entity);
            }
        } else {
            onError(ad, null != callback ? new AdError(0, "another ad " + ad.getPlacementId()) : new AdError(0, "null listener"));

        }
    }

    @Override
    public void onAdsLoaded() {
        AdUtils.logDebug("facebook onAdsLoaded ");

        // Only the multi-ad manager path continues here. Each unique native ad gets its own
        // freshly bound entity, and a count of 0 gives the callback an empty list.
        if (null != entity.oriEntity && entity.oriEntity instanceof NativeAdsManager) {
            NativeAdsManager manager = (NativeAdsManager) entity.oriEntity;
            List<AdEntity> fineAdEntityList = new ArrayList<>();


            int count = manager.getUniqueNativeAdCount();
            for (int i = 0; i < count; ++i) {
                NativeAd ad = manager.nextNativeAd();
                FacebookAdEntity entity = new FacebookAdEntity(ad);
                entity.bindEntity(ad);
                fineAdEntityList.add(entity);
            }

            AdUtils.logDebug("after facebook onAdLoaded, count:" + count);

            if (null != callback) {
                callback.onAdsLoaded(fineAdEntityList);
            }
        } else {
            // Any other wrapped object is reported as a load error with code 0.
            onAdError(null != callback ? new AdError(0, "unknown error") : new AdError(0, "null listener"));

        }
    }
}
