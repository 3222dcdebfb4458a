/*
 * An UpdateAction that never installs anything itself: for a user-requested check it opens the
 * app's store listing, first in the store app and then as a web page. After handling the result it
 * reports the install as finished to the callback.
 */
package com.alsatec.center.update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import common.util.log.Logger;

public class PlayUpdateAction implements UpdateAction {

    private static final String TAG = "Update.PlayUpdateAction";
    private Context context;

    public PlayUpdateAction(Context context) {
        this.context = context;
    }

    /**
     * With the store installed the new version comes from the store: a check the user asked for
     * (type 1) opens the app's store page, automatic checks do nothing.
     */
    @Override
    public void onCheckResult(UpgradeInfo info, int updateType, ActionCallback callback) {
        Logger.info(TAG, "onCheckResult, type:" + updateType + ", info:" + info);
        if (updateType == 1) {
            // A null or empty package name in the info falls back to this app's own package.
            String packageName = info.getPackageName() != null && !info.getPackageName().equals("")
                    ? info.getPackageName() : context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // Pinning the store package keeps the market URI out of other apps; if the store is
            // absent, startActivity throws ActivityNotFoundException and the web page is tried
            // instead.
            intent.setPackage("com.android.vending");
            // Needed because context may be the application rather than an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent web = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(web);
                } catch (ActivityNotFoundException ignore) {
                    Logger.warn(TAG, "no store to open");
                }
            }
        }
        // Reached on every path, including automatic checks where nothing was opened, so the
        // caller's update flow can move on.
        if (callback != null) {
            callback.onInstallFinished();
        }
    }
}
