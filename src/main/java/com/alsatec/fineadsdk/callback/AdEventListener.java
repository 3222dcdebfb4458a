package com.alsatec.fineadsdk.callback;

import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.AdError;

import java.util.List;

/**
 * Receives ad load results, clicks, failures and shows for ads.
 */
public interface AdEventListener {

    void onAdsLoaded(List<AdEntity> result);

    void onAdClick(AdEntity adInfo);

    void onAdFailed(AdEntity adInfo, AdError error);

    void onAdShow(AdEntity adInfo);
}
