/*
 * Wraps one Facebook ad object in the SDK's common AdEntity shape. bindEntity copies a native ad's
 * text into the display fields and stamps the bind time. isValid uses that time to expire the
 * entity after fifty minutes, and destroy releases a native ad and clears the wrapped object.
 */
package com.alsatec.fineadsdk.facebook;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeBannerAd;
import com.alsatec.fineadsdk.model.AdEntity;

public class FacebookAdEntity<T> extends AdEntity {

    public FacebookAdEntity(Object orientity) {
        super(orientity);
    }

    @Override
    public void bindEntity(Object oriEntity) {
        // adType is set on every call, even one that returns early below.
        adType = 2;
        if (this.oriEntity == null) {
            this.oriEntity = oriEntity;
        } else {
            // A different object from the one already wrapped is ignored, and the fields and
            // timestamp stay as they were.
            if (this.oriEntity != oriEntity) {
                return;
            }
        }

        // Other wrapped types, such as an interstitial, banner view or ads manager, get only the
        // timestamp.
        if (this.oriEntity instanceof NativeAd || this.oriEntity instanceof NativeBannerAd) {

            fillFrom((NativeAdBase) this.oriEntity);
        }

        timestamp = System.currentTimeMillis();
    }

    @Override
    public void ensureOriEntity() {
        if (null == oriEntity) {
            throw new IllegalStateException("oriAdEntity is null");
        }
    }

    @Override
    public String describeEntity() {
        if (null == oriEntity) {
            return "null ad entity";
        } else if (oriEntity instanceof NativeAd) {
            return ((NativeAd) oriEntity).getAdBodyText();
        }

        return "unknow error";
    }

    private void fillFrom(NativeAdBase nativeAd) {
        try {
            title = nativeAd.getAdvertiserName();
            subTitle = nativeAd.getSponsoredTranslation();
            describe = nativeAd.getAdBodyText();
            action = nativeAd.getAdCallToAction();
            rating = String.valueOf(nativeAd.getAdStarRating());
            // Size is fixed at 796 by 416 whatever the ad delivers.
            width = 796;
            height = 416;
        } catch (NullPointerException error) {
            error.printStackTrace();
        }
    }

    @Override
    public boolean isValid(long now) {
        // 50*60*1000 is 3,000,000 ms. An entity never bound keeps timestamp 0 and so fails for any
        // current clock time.
        return (now - timestamp) < 50 * 60 * 1000;
    }

    @Override
    public void destroy() {
        if (null != oriEntity) {
            if (oriEntity instanceof NativeAd) {
                ((NativeAd) oriEntity).destroy();
            }

            oriEntity = null;
        }
    }
}
