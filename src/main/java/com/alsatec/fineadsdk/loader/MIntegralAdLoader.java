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
     * without touching adCache or calling onFindListener.
     */
    public static void loadAd(Context context, WeakHashMap<String, AdEntity> adCache, View imageView, AdRequestInfo requestInfo, AdEventListener onFindListener) {
        if (requestInfo.showType == 1) {
            loadMIntegralAd(context, adCache, requestInfo, onFindListener);
        }

    }

    private static void loadMIntegralAd(Context context, WeakHashMap<String, AdEntity> adCache, AdRequestInfo requestInfo, AdEventListener onFindListener) {
        loadMIntegralNativeAd(context, adCache, requestInfo, onFindListener, 1);
    }

    public static void loadMIntegralNativeAd(Context context, WeakHashMap<String, AdEntity> adCache, AdRequestInfo requestInfo, AdEventListener onFindListener, int i) {
        AdUtils.logDebug("loadMIntegralNativeAd");
    }
}
