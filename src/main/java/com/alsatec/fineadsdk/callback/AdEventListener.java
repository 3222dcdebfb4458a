/*
 * Callback interface for ad load results: the batch of loaded ads, single loads, load errors with
 * their FineAdError, and clicks.
 */
package com.alsatec.fineadsdk.callback;

import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;

import java.util.List;

public interface AdEventListener {

    void onAdsLoaded(List<AdEntity> result);

    void onAdClicked(AdEntity adInfo);

    void onAdLoadError(AdEntity adInfo, FineAdError error);

    void onAdLoaded(AdEntity adInfo);
}
