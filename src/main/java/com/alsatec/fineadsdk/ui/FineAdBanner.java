/*
 * A LinearLayout that holds one banner view, either a Google Mobile Ads AdView or a Facebook
 * AdView, handed in through setAdView. Setting an ad id starts a single-ad network load with this
 * view as the listener. A successful load only records a show for the id; the other callbacks do
 * nothing. destroy and setAdView release the current banner through its network's destroy call.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.NativeAdLoader;
import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class FineAdBanner extends LinearLayout implements AdEventListener {

    private String fineAdId;
    private View adView;

    protected FineAdBanner(Context context) {
        super(context);
    }

    /**
     * Calls destroy only for the two known banner classes; other views are left alone, and the
     * field keeps its reference afterwards.
     */
    private void destroyAdView() {
        if (adView != null) {
            if (adView instanceof AdView) {
                ((AdView) adView).destroy();
            } else if (adView instanceof com.facebook.ads.AdView) {
                ((com.facebook.ads.AdView) adView).destroy();
            }
        }
    }

    /**
     * Destroys and detaches the previous banner before adding the new one, so the layout holds at
     * most one banner added here.
     */
    public void setAdView(View adView) {
        if (this.adView != null) {
            destroyAdView();
            removeView(this.adView);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.adView = adView;
        addView(adView, params);
    }

    public void loadAd() {
        if (TextUtils.isEmpty(fineAdId)) {
            return;
        }
        AdUtils.logError("initFineAdData, fineAdId:" + fineAdId);
        if (AdUtils.isNetworkAvailable(getContext())) {
            new NativeAdLoader(getContext(), fineAdId, 0, this, 1).loadNetAd();
        } else {
            AdUtils.logWarn("not show ad");
        }
    }

    public void setFineAdId(String fineAdId) {
        this.fineAdId = fineAdId;
        loadAd();
    }

    /**
     * Releases the banner's resources but leaves it attached; setAdView replaces it.
     */
    public void destroy() {
        destroyAdView();
    }

    @Override
    public void onAdLoaded(AdEntity entity) {
        AdUtils.recordAdShow(getContext(), fineAdId);
    }

    @Override
    public void onAdLoadError(AdEntity entity, FineAdError error) {
    }

    @Override
    public void onAdsLoaded(List<AdEntity> entities) {

    }

    @Override
    public void onAdClicked(AdEntity entity) {

    }
}
