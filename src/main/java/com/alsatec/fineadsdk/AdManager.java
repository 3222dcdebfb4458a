/*
 * Keeps one process-wide manager that caches ad configuration and dispatches ad loads to
 * per-network loaders. On the first getInstance it fills three maps from JSON strings stored in
 * the SharedPreferences files "fine_ad_new_configs", "fine_feed_ad_configs" and "cos_configs".
 * After that the maps change only through the update, put and clear methods, while AdRepository
 * fetches fresh data. The loadAd overloads pick a loader by channelId and hand it the shared
 * entities map; each loader registers what it loads under the request's ad id so destroyAd can
 * find it later. A static AdInfoProvider serves image loading and the request values used by
 * trackAdShow.
 */
package com.alsatec.fineadsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.alsatec.fineadsdk.admob.AdmobLoader;
import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.callback.AdInfoProvider;
import com.alsatec.fineadsdk.network.AdRepository;
import com.alsatec.fineadsdk.facebook.ThirdPartyLoader;
import com.alsatec.fineadsdk.loader.MIntegralAdLoader;
import com.alsatec.fineadsdk.model.AdDataItem;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;
import com.alsatec.fineadsdk.model.AdGroupInfo;
import com.alsatec.fineadsdk.model.AdInfoVo;
import com.alsatec.fineadsdk.model.AdRequestInfo;
import com.alsatec.fineadsdk.model.CosAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static com.alsatec.fineadsdk.AdUtils.logDebug;

/**
 * Ad manager, responsible for loading ad data, caching ad data, etc.
 */
public class AdManager {

    /**
     * Set only inside getInstance; the static clear methods act on it only when it already exists.
     */
    private static AdManager instance;
    /**
     * Static, so every caller shares one value; it starts at 300 and changes only through
     * setRefreshInterval.
     */
    private static int refreshInterval = 300;
    private static AdInfoProvider imageLoader;

    /**
     * Booth configs keyed by the boothId inside each parsed JSON value, not by the preference key
     * they were stored under.
     */
    private HashMap<String, AdGroupInfo> adInfos = new HashMap<>();
    /**
     * COS configs, keyed like adInfos by each parsed boothId.
     */
    private HashMap<String, CosAd> cosInfos = new HashMap<>();
    /**
     * Loaded ad entities keyed by ad id. The keys are weak, so an entry can disappear once nothing
     * else holds its key string, and a lookup may miss even without destroyAd.
     */
    private WeakHashMap<String, AdEntity> entities = new WeakHashMap<>();
    /**
     * Lists of ad ids per feed, keyed by the preference key in the feed file or by the id given to
     * putFeedAdIds.
     */
    private HashMap<String, List<String>> feedAdIds = new HashMap<>();

    /**
     * The class lock covers both creation and initConfigs, so a concurrent caller waits until the
     * maps are filled rather than getting a half-loaded instance. Only the first caller's context
     * is used to read preferences.
     */
    public static AdManager getInstance(Context context) {
        synchronized (AdManager.class) {
            if (instance == null) {
                instance = new AdManager();
                instance.initConfigs(context);
            }
        }

        return instance;
    }

    private void initConfigs(Context context) {
        loadAdConfigs(context);
        loadFeedAdConfigs(context);
        loadCosConfigs(context);
    }

    /**
     * Rebuilds cosInfos from "cos_configs", one JSON CosAd per entry. Any exception, from a
     * non-String value or unparsable JSON, ends the loop: entries parsed before it stay and later
     * ones are skipped. Two entries with the same boothId leave whichever the iteration reaches
     * last.
     */
    private void loadCosConfigs(Context context) {
        // Cleared first so the map matches the file, even when the file turns out to be empty.
        cosInfos.clear();
        SharedPreferences sPref = context.getSharedPreferences("cos_configs", Context.MODE_PRIVATE);
        Map<String, ?> valueObj = sPref.getAll();
        if (valueObj == null || valueObj.isEmpty()) {
            return;
        }

        Gson gson = new Gson();
        String jsonValue;
        try {
            for (String key : valueObj.keySet()) {
                jsonValue = (String) valueObj.get(key);
                if (!TextUtils.isEmpty(jsonValue)) {
                    CosAd tmp;
                    tmp = gson.fromJson(jsonValue, CosAd.class);
                    cosInfos.put(tmp.boothId, tmp);
                }
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
            logDebug("bad local cos data");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scheme as loadCosConfigs, but for AdGroupInfo values. AdUtils.recordAdShow writes back
     * to this file, so show counts persist across restarts.
     */
    private void loadAdConfigs(Context context) {
        adInfos.clear();

        SharedPreferences sPref = context.getSharedPreferences("fine_ad_new_configs", Context.MODE_PRIVATE);
        Map<String, ?> dataMap = sPref.getAll();
        if (dataMap == null || dataMap.isEmpty()) {
            return;
        }
        AdGroupInfo tmp;
        String jsonValue;
        Gson gson = new Gson();
        try {
            for (String key : dataMap.keySet()) {
                jsonValue = (String) dataMap.get(key);
                if (!TextUtils.isEmpty(jsonValue)) {
                    tmp = gson.fromJson(jsonValue, AdGroupInfo.class);
                    adInfos.put(tmp.boothId, tmp);
                }
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
            logDebug("bad local ads data");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses each entry as a JSON array of strings and stores it under its preference key. As with
     * the other loaders, the first failing entry stops the loop.
     */
    private void loadFeedAdConfigs(Context context) {
        feedAdIds.clear();
        SharedPreferences sPref = context.getSharedPreferences("fine_feed_ad_configs", Context.MODE_PRIVATE);
        Map<String, ?> valueObj = sPref.getAll();
        if (valueObj == null || valueObj.isEmpty()) {
            return;
        }
        logDebug("loadFineFeedAdInfoMapFromLocal :" + valueObj);
        Gson gson = new Gson();
        try {

            for (String key : valueObj.keySet()) {
                String feedAdInfoListJson = (String) valueObj.get(key);
                if (!TextUtils.isEmpty(feedAdInfoListJson)) {
                    List<String> list = gson.fromJson(feedAdInfoListJson, new TypeToken<List<String>>() {
                    }.getType());
                    logDebug("loadFineFeedAdInfoMapFromLocal :" + key + ", " + list.toString());
                    feedAdIds.put(key, list);
                }
            }
        } catch (IllegalStateException e) {
            logDebug("loadFineFeedAdInfoMapFromLocal :" + e.getLocalizedMessage());
            e.printStackTrace();
            logDebug("bad local feedAdsInfoMap data");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Forwards unchanged to AdRepository; nothing here touches the cached maps.
     */
    public void requestAdInfos(Context context, String baseUrl, String userAgent,
                               String headInfo, String[] adIds, String[] feedAdIds) {
        AdRepository.requestAdInfos(context, baseUrl, userAgent, headInfo, adIds, feedAdIds);
    }

    /**
     * Counterpart of requestAdInfos for COS ad spaces.
     */
    public void requestCosInfos(Context context, String baseUrl, String userAgent,
                                String headInfo, String[] cosAdIds) {
        AdRepository.requestCosInfos(context, baseUrl, userAgent, headInfo, cosAdIds);
    }

    /**
     * Static provider. Besides loading images, trackAdShow takes the base URL, user agent, device
     * id and head info from it.
     */
    public static void setImageLoader(AdInfoProvider imageLoader) {
        AdManager.imageLoader = imageLoader;
    }

    /**
     * Does nothing until setImageLoader has supplied a provider.
     */
    public static void loadImage(ImageView imgView, String imgUrl) {
        if (imageLoader != null) {
            imageLoader.loadImage(imgView, imgUrl);
        }
    }

    /**
     * Returns null both for an unknown space and for a space mapped to null.
     */
    public CosAd getCosInfo(String adSpace) {
        logDebug("getFineCOSInfo :" + adSpace +","+ cosInfos.get(adSpace));
        if(cosInfos.containsKey(adSpace)) {
            return cosInfos.get(adSpace);
        }
        return null;
    }

    /**
     * Multi-ad variant: desireSize goes to the chosen loader as the number of ads wanted. Channel
     * 1 goes to AdmobLoader, the Facebook source to ThirdPartyLoader and 8 to MIntegralAdLoader.
     * An unknown channel is reported to the listener as an error flagged handled, with a null
     * entity; channel 3 returns without any callback.
     */
    public void loadAd(Context context, AdRequestInfo adRequestInfo, AdEventListener adEventListener, int desireSize) {
        if (adRequestInfo == null){
            return;
        }
        switch (adRequestInfo.channelId) {
            case 1:
                AdmobLoader.loadNativeAds(context, entities, adRequestInfo, adEventListener, desireSize);
                break;
            case AdInfoVo.SOURCE_FACEBOOK:
                ThirdPartyLoader.loadNativeAds(context, entities, adRequestInfo, adEventListener, desireSize);
                break;
            case 3:
                break;
            case 8:
                MIntegralAdLoader.loadMIntegralNativeAd(context, entities, adRequestInfo,adEventListener,desireSize);
                break;
            default:
                if (adEventListener != null) {
                    FineAdError err = new FineAdError("unsupported ad sdk! " + adRequestInfo.channelId);
                    err.setHandled(true);
                    adEventListener.onAdLoadError(null, err);
                }
                break;
        }
    }

    /**
     * Single-ad variant that passes adView to the loader; AdmobLoader uses it only for banners. It
     * returns silently for a null context or request, and exceptions raised while dispatching are
     * caught here without reaching the listener.
     */
    public void loadAd(Context context, View adView, AdRequestInfo adRequestInfo, AdEventListener adEventListener) {

        if (context == null || adRequestInfo == null) {
            return;
        }
        try {
            logDebug("load ad : " + adRequestInfo);
            switch (adRequestInfo.channelId) {
                case 1:
                    AdmobLoader.loadAd(context, entities, adView, adRequestInfo, adEventListener);
                    break;
                case AdInfoVo.SOURCE_FACEBOOK:
                    ThirdPartyLoader.loadAd(context, entities, adView, adRequestInfo, adEventListener);
                    break;
                case 3:
                    break;
                case 8:
                    MIntegralAdLoader.loadAd(context, entities, adView, adRequestInfo, adEventListener);
                    break;
                default:
                    if (adEventListener != null) {
                        FineAdError err = new FineAdError("unsupported ad sdk! " + adRequestInfo.channelId);
                        err.setHandled(true);
                        adEventListener.onAdLoadError(null, err);
                    }
                    break;
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Returns null for unknown booth ids.
     */
    public AdGroupInfo getAdInfo(String id) {
        logDebug("getFineAdInfo :" + id + ","+ adInfos.get(id));
        if(adInfos.containsKey(id)) {
            return adInfos.get(id);
        }
        return null;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public HashMap<String, List<String>> getFeedAdIds() {
        return feedAdIds;
    }

    public boolean hasCosInfo(String s) {
        return getCosInfo(s) != null;
    }

    /**
     * True when at least one item has showType 1 and no clicks yet, or has showType 999 regardless
     * of clicks. False for an unknown space or an empty item list. Example: items (showType 1,
     * clickCount 2) and (999, 5) give true at the second item.
     */
    public boolean hasShowableAd(String adSpace) {
        CosAd cospace = getCosInfo(adSpace);
        if (cospace == null) {
            return false;
        }
        boolean show = false;
        for (AdDataItem ad : cospace.adItems) {
            logDebug("loadAdData " + ad.showType + ", " + ad.clickCount + "," + ad.adId);
            if ((ad.showType == 1 && ad.clickCount == 0) || ad.showType == 999) {
                logDebug("loadAdData, show:" + ad);
                show = true;
                break;
            }
        }
        return show;
    }

    /**
     * Forgets loaded entities without destroying them and drops booth configs; COS and feed data
     * stay. getAdInfo then returns null until updateAdInfo refills it, and the preference files
     * are not touched.
     */
    public static void clearCaches() {
        if (instance != null) {
            instance.entities.clear();
            instance.adInfos.clear();
        }
    }

    /**
     * Memory only; "cos_configs" keeps its entries.
     */
    public static void clearCosConfigs() {
        if (instance != null) {
            instance.cosInfos.clear();
        }
    }

    /**
     * Values of 5 or less are ignored: 5 keeps the previous value and 6 is stored. The field is
     * static, so the change reaches every caller.
     */
    public void setRefreshInterval(int interval) {
        if (interval > 5)
            refreshInterval = interval;
    }

    /**
     * Updates memory only; AdUtils.recordAdShow saves to preferences before calling this.
     */
    public void updateAdInfo(AdGroupInfo adInfo) {
        if (adInfo == null){
            return;
        }
        logDebug("updateFineAdInfo :" + adInfo.boothId + " , "+ adInfo.name);
        adInfos.put(adInfo.boothId, adInfo);
    }

    /**
     * Memory only; it replaces any earlier COS config for the same boothId.
     */
    public void updateCosInfo(CosAd ad) {
        if (ad == null){
            return;
        }
        logDebug("updateFineAdInfo :" + ad.boothId + " , "+ ad.name);
        cosInfos.put(ad.boothId, ad);
    }

    public void clearFeedAdIds(){
        feedAdIds.clear();
    }

    /**
     * Memory only. The list is stored by reference, so later changes the caller makes to it show
     * through here.
     */
    public void putFeedAdIds(String id, List<String> adIds){
        feedAdIds.put(id, adIds);
    }
    public void checkAdInfos(Context context)  {

        if (adInfos != null){
            if (adInfos.isEmpty()){
            }
        }
    }

    /**
     * Shows the Facebook AdChoices view in ad_cover and registers the native ad's views for
     * clicks. It does nothing when nativeAd is null; otherwise ad_cover must be non-null.
     */
    public static void bindFacebookAd(View view, MediaView mediaView, AdIconView ad_icon_view, List<View> clickableViews, ViewGroup ad_cover ,NativeAd nativeAd){
        logDebug("bindAD adRef:" + nativeAd);

        if(nativeAd != null) {
            // Add choices view
            int desired_width = view.getResources().getDimensionPixelSize(R.dimen.adchoicesview_width);
            RelativeLayout adChoicesView = new AdChoicesView(view.getContext(),
                    nativeAd, true);
            adChoicesView.setId(R.id.ad_top_cover);

            // In a RelativeLayout the choices view gets the configured width and sits at the right
            // edge. Other containers add it with their default layout.
            if (ad_cover instanceof RelativeLayout){
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(desired_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ad_cover.addView(adChoicesView);
                adChoicesView.setLayoutParams(rlp);
            } else {
                ad_cover.addView(adChoicesView);
            }
            ad_cover.setVisibility(View.VISIBLE);

            // Register the views that listen for clicks.
            if (clickableViews !=null && clickableViews.size()>0){
                // A non-empty clickableViews limits clicks to those views; otherwise the overload
                // without a list is used.
                nativeAd.registerViewForInteraction(view, mediaView, ad_icon_view, clickableViews);
            }else {
                nativeAd.registerViewForInteraction(view, mediaView, ad_icon_view);
            }
        }
    }

    /**
     * Skipped silently unless a provider with a non-empty base URL and a context are present.
     */
    public static void trackAdShow(Context context, AdDataItem adData, int
            id, int position){

        if (imageLoader!= null && context!= null && !TextUtils.isEmpty(imageLoader.getBaseUrl())){
            // Provider values are read on every call, so a replaced provider takes effect on the
            // next tracked show.
            AdRepository.collectUserAction(context,imageLoader.getBaseUrl(), imageLoader.getUserAgent(context), imageLoader.getDeviceId(context)
                    , imageLoader.getHeadInfo(context), adData, id, position);
        }

    }

    /**
     * Calls destroy on the stored entity and then drops it. An unknown id, or an entry already
     * gone from the weak map, does nothing.
     */
    public void destroyAd(String adUnitId){
        logDebug("destroyAd adId : " + adUnitId);
        if (entities.containsKey(adUnitId)){
            AdEntity entity = entities.get(adUnitId);
            if (entity != null){
                entity.destroy();

                entities.remove(adUnitId);
            }
        }
    }


}
