/*
 * Wraps one Google Mobile Ads object (a native ad, an interstitial, or nothing yet) in the SDK's
 * AdEntity. For native content and app-install ads, bindEntity copies the headline, body, icon or
 * logo URL, first image URL, call-to-action and, for install ads, the star rating into the
 * inherited fields that callers display. destroy only drops the reference and isValid accepts any
 * age, so no expiry applies to these entities.
 */
package com.alsatec.fineadsdk.admob;

import com.alsatec.fineadsdk.model.AdEntity;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdmobNativeEntity<T> extends AdEntity {

    /**
     * 1 once an ad object has been offered to bindEntity.
     */
    public int loadState = 0;

    public AdmobNativeEntity(Object oriEntity) {
        super(oriEntity);
    }
    @Override
    protected void ensureOriEntity() {

    }

    @Override
    public void bindEntity(Object entity) {
        // mark the entity as ready
        loadState = 1;
        // Adopts the ad when the entity is empty. An entity already holding a different ad changes
        // only loadState, so binding ad B to an entity holding A copies nothing.
        if (oriEntity == null) {
            oriEntity = entity;
        } else if (oriEntity != entity) {
            return ;
        }

        if(oriEntity instanceof NativeAppInstallAd){
            fillInstallAd((NativeAppInstallAd) oriEntity);
        }else if(oriEntity instanceof NativeContentAd){
            fillContentAd((NativeContentAd) oriEntity);
        }
    }

    @Override
    protected String describeEntity() {
        if (oriEntity == null){
            return "null ad entity";
        }
        return "unknow error";
    }

    private void fillInstallAd(NativeAppInstallAd nativeAppInstallAd) {
        title = nativeAppInstallAd.getHeadline().toString();
        describe = nativeAppInstallAd.getBody().toString();
        logoUrl = nativeAppInstallAd.getIcon().getUri().toString();
        if (!nativeAppInstallAd.getImages().isEmpty()) {
            posterUrl = nativeAppInstallAd.getImages().get(0).getUri().toString();
        }
        action = nativeAppInstallAd.getCallToAction().toString();
        rating = String.valueOf(nativeAppInstallAd.getStarRating());
    }

    /**
     * Content ads expose a logo instead of an icon, and no rating. An exception stops filling,
     * keeping whatever fields were set before it.
     */
    private void fillContentAd(NativeContentAd nativeContentAd){

        try {
            title = nativeContentAd.getHeadline().toString();
            describe = nativeContentAd.getBody().toString();
            logoUrl = nativeContentAd.getLogo().getUri().toString();
            if (!nativeContentAd.getImages().isEmpty()) {
                posterUrl = nativeContentAd.getImages().get(0).getUri().toString();
            }
            action = nativeContentAd.getCallToAction().toString();
        }catch (Exception e){

        }
    }
    /**
     * Only clears the reference; the library object itself is not destroyed here.
     */
    @Override
    public void destroy() {
        if (oriEntity != null) {
            oriEntity = null;
        }
    }

    /**
     * Ignores timeOutSeconds, so the entity never reports itself expired.
     */
    @Override
    public boolean isValid(long timeOutSeconds) {
        return true ;
    }
}
