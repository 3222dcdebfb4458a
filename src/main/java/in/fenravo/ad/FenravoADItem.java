/*
 * Wraps an ad entity as a feed item so it can sit in the same lists as FenravoItem content.
 * readFromFineAdEntity fills it either as a view-backed item or as a native item built from the
 * entity's text and image fields. The getters expose the kept entity, view and native object to
 * binders such as NativeAdViewBinder.
 */
package in.fenravo.ad;

import android.view.View;

import com.orhanobut.logger.Logger;

import com.alsatec.fineadsdk.model.AdEntity;

import in.fenravo.bean.FenravoItem;

public class FenravoADItem extends FenravoItem {
    int adType;

    AdEntity fineAdEntity;

    /**
     * View in ad item
     */
    View adView;

    /**
     * Set only in the non-view branch, from oriEntity; NativeAdViewBinder casts it to
     * NativeContentAd.
     */
    Object nativeAd;

    /**
     * extra data
     */
    Object payload;

    public FenravoADItem readFromFineAdEntity(AdEntity entity) {
        adType = entity.adType;

        if (entity.view != null) {
            Logger.i("readFromFineAdEntity, set view:" + entity.view);

            adView = entity.view;
            // Type -3 marks view-backed items; the size is read from the view now, so an
            // unlaid-out view gives 0 by 0.
            setFenravoType(-3);
            setWidth(adView.getWidth());
            setHeight(adView.getHeight());
        } else {
            // Random id from 0 to 9,999,999, with no check against other items.
            setFenravoId((int) (Math.random() * 10000000));
            setTitle(entity.title);
            setAuthorName(entity.title);
            setAuthorIcon(entity.logoUrl);
            setSummary(entity.describe);

            setMediaUrl(entity.posterUrl);
            // The preview URL is set from posterUrl too, so both fields hold the same value.
            setMediaPreviewUrl(entity.posterUrl);
            // Type -1 marks native items built from the entity's fields, with the entity's action
            // as param.
            setFenravoType(-1);
            setParam(entity.action);

            this.nativeAd = entity.oriEntity;
            setWidth(entity.width);
            setHeight(entity.height);
        }

        // The entity is kept in both branches.
        fineAdEntity = entity;

        return this;
    }

    public Object getPayload() {
        return payload;
    }

    public int getAdType() {
        return adType;
    }

    public AdEntity getFineAdEntity() {
        return fineAdEntity;
    }

    public Object getNativeAd() {
        return nativeAd;
    }

    public View getAdView() {
        return adView;
    }

    @Override
    public String toString() {
        return "FenravoADItem{" +
                "fenravoId=" + fenravoId +
                ", fenravoType=" + fenravoType +
                ", mediaPreviewUrl='" + mediaPreviewUrl + '\'' +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", authorName='" + authorName + '\'' +
                ", adType='" + adType + '\'' +
                ", param='" + param + '\'' +
                '}';
    }

    /**
     * Only logs; it does not forward the click anywhere.
     */
    public void performOnClick(View v) {
        Logger.i("performOnClick, view:" + v + ", nativeAdRef:" + nativeAd);
    }
}
