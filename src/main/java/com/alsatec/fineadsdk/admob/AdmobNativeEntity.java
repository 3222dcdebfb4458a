package com.alsatec.fineadsdk.admob;

import com.alsatec.fineadsdk.model.AdEntity;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Wraps an AdMob native or interstitial object. T is never used.
 */
public class AdmobNativeEntity<T> extends AdEntity {

    public AdmobNativeEntity(Object oriEntity) {
        super(oriEntity);
    }
    @Override
    protected void release() {

    }

    /**
     * loadState becomes 1 even when the entity is rejected. The first object stored sticks, and a
     * different object passed later is ignored. Passing the same object again refills the fields.
     */
    @Override
    public void setEntity(Object entity) {
        // mark the entity as ready
        loadState = 1;
        if (rawEntity == null) {
            rawEntity = entity;
        } else if (rawEntity != entity) {
            return ;
        }

        if(rawEntity instanceof NativeAppInstallAd){
            fillInstallAd((NativeAppInstallAd) rawEntity);
        }else if(rawEntity instanceof NativeContentAd){
            fillContentAd((NativeContentAd) rawEntity);
        }
    }

    @Override
    protected String getErrorMessage() {
        if (rawEntity == null){
            return "null ad entity";
        }
        return "unknow error";
    }

    private void fillInstallAd(NativeAppInstallAd nativeAppInstallAd) {
        // Not wrapped in try, so a null field throws to the caller. The content-ad path below
        // swallows such errors and keeps the fields set before the failure.
        headline = nativeAppInstallAd.getHeadline().toString();
        body = nativeAppInstallAd.getBody().toString();
        iconUrl = nativeAppInstallAd.getIcon().getUri().toString();
        // Only the first image is used.
        if (!nativeAppInstallAd.getImages().isEmpty()) {
            imageUrl = nativeAppInstallAd.getImages().get(0).getUri().toString();
        }
        callToAction = nativeAppInstallAd.getCallToAction().toString();
        starRating = String.valueOf(nativeAppInstallAd.getStarRating());
    }

    private void fillContentAd(NativeContentAd nativeContentAd){

        try {
            headline = nativeContentAd.getHeadline().toString();
            body = nativeContentAd.getBody().toString();
            iconUrl = nativeContentAd.getLogo().getUri().toString();
            if (!nativeContentAd.getImages().isEmpty()) {
                imageUrl = nativeContentAd.getImages().get(0).getUri().toString();
            }
            callToAction = nativeContentAd.getCallToAction().toString();
        }catch (Exception e){

        }
    }
    @Override
    public void clearEntity() {
        if (rawEntity != null) {
            rawEntity = null;
        }
    }

    /**
     * Always true, whatever timeout is given.
     */
    @Override
    public boolean isValid(long timeOutSeconds) {
        return true ;
    }
}
