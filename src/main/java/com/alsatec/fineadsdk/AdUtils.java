/*
 * Static helpers for the SDK: logging under one tag, a connectivity check, the rule deciding
 * whether a request may load again, and recording an ad show. recordAdShow updates the cached
 * booth config and writes it back to "fine_ad_new_configs", the file AdManager reads at startup,
 * so show counts and times survive a restart.
 */
package com.alsatec.fineadsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alsatec.fineadsdk.model.AdGroupInfo;
import com.alsatec.fineadsdk.model.AdRequestInfo;
import com.google.gson.Gson;

public class AdUtils {
    private static final String TAG = "FineFAds";

    /**
     * False when offline. A maxCount of 0 means no cap and an expireTime (minutes) of 0 means no
     * wait. Times are epoch seconds: with lastLoadTime 1000 and expireTime 5, loading is
     * allowed from 1300 on. adInfo must be non-null.
     */
    public static boolean shouldLoadAd(Context context, AdRequestInfo adInfo) {

        // Being offline blocks loading before the count and time limits are even checked.
        if (!isNetworkAvailable(context))
            return false;


        boolean res = true;
        //为0表示无限制
        if(adInfo.maxCount != 0){
            // With loadCount 3 and maxCount 3 this gives false; loadCount 2 would still allow a
            // load.
            res = adInfo.loadCount < adInfo.maxCount;
        }
        //为0表示不做时间限制
        if (res && adInfo.expireTime != 0){
            res = (adInfo.lastLoadTime + adInfo.expireTime * 60) <= System.currentTimeMillis() / 1000L;
        }
        return res;
    }

    /**
     * Counts a network that is still connecting as available. context must be non-null.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager cm
                = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static void logInfo(String txt) {
        Log.i(TAG, txt);
    }

    public static void logWarn(String txt) {
        Log.w(TAG, txt);
    }

    /**
     * Unknown ad ids are ignored. The config is saved under its boothId, the key AdManager reads
     * it back by, overwriting the previous record.
     */
    public static void recordAdShow(Context context, String adId) {
        AdManager adManager = AdManager.getInstance(context);
        AdGroupInfo adGroupInfo = adManager.getAdInfo(adId);

        if (adGroupInfo == null)
            return;
        //update ad show record
        adGroupInfo.curFrequency++;
        adGroupInfo.lastTime = System.currentTimeMillis() / 1000L;

        Gson gson = new Gson();
        SharedPreferences sPref = context.getSharedPreferences("fine_ad_new_configs", Context.MODE_PRIVATE);
        // apply writes asynchronously, so the in-memory update below does not wait for the disk.
        sPref.edit().putString(adGroupInfo.boothId, gson.toJson(adGroupInfo)).apply();

        adManager.updateAdInfo(adGroupInfo);
    }

    public static void logError(String txt) {
        Log.e(TAG, txt);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void logDebug(String txt) {
        Log.d(TAG, txt);
    }
}
