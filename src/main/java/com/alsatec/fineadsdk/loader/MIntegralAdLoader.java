/*
 * Routes an ad request for the Mintegral network. loadAd forwards only showType 1 to the native
 * loader, always asking for one ad. The native loader writes a debug log and returns without
 * touching the cache, the view or the listener.
 */
package com.alsatec.fineadsdk.loader;

import android.content.Context;
import android.view.View;

import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.AdRequestInfo;

import java.util.WeakHashMap;

public class MIntegralAdLoader {

    /**
     * Dispatches on requestInfo.showType. Only format 1 is passed on; any other value returns
     * without touching adCache or calling listener.
     */
    public static void loadAd(Context context, WeakHashMap<String, AdEntity> adCache, View adView, AdRequestInfo requestInfo, AdEventListener listener) {
        if (requestInfo.showType == 1) {
            loadMIntegralAd(context, adCache, requestInfo, listener);
        }

    }

    /**
     * Fixes desireSize at 1, so every request that comes through loadAd asks for a single native
     * ad.
     */
    private static void loadMIntegralAd(Context context, WeakHashMap<String, AdEntity> adCache, AdRequestInfo requestInfo, AdEventListener listener) {
        loadMIntegralNativeAd(context, adCache, requestInfo, listener, 1);
    }

    public static void loadMIntegralNativeAd(Context context, WeakHashMap<String, AdEntity> adCache, AdRequestInfo requestInfo, AdEventListener listener, int desireSize) {
        AdUtils.logDebug("loadMIntegralNativeAd");
    }
}
