/*
 * Decides whether an update exists and drives it through one UpdateChecker/UpdateAction pair
 * chosen at construction: Play variants when the Play Store is installed, server variants
 * otherwise. autoUpdate compares supplied or saved UpgradeInfo with the running version. It then
 * either downloads in the background as type 2 or asks the listener. updatePackage starts a
 * user-driven type 1 download. A non-idle state blocks another run until onInstallFinished,
 * setListener(null) or release resets it.
 */
package com.alsatec.center.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import common.util.log.Logger;

/**
 * Desc update self
 */
public class PackageUpdate implements UpdateAction.ActionCallback {

    private static final String TAG = "Update.PackageUpdate";

    private static final int STATE_IDLE = 0;
    private static final int WAIT_AUTO_UPDATE_DOWNLOAD = 2;
    private static final int WAIT_NORMAL_UPDATE_DOWNLOAD = 2;

    private static final int MSG_NORMAL_UPDATE = 1000;
    private static final int MSG_AUTO_UPDATE = 1001;

    private Context context;
    private String versionName; //当前程序的版本名称
    private int versionCode;    //当前程序的版本号

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs PackageUpdate, which must have one.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NORMAL_UPDATE:
                    doNormalUpdate((UpgradeInfo) msg.obj, false);
                    break;

                case MSG_AUTO_UPDATE:
                    autoUpdate((UpgradeInfo) msg.obj);
                    break;

            }
        }
    };
    private UpdateChecker.CheckCallback checkCallback = new UpdateChecker.CheckCallback() {

    };

    private UpdateChecker.CheckCallback downloadCallback = new UpdateChecker.CheckCallback() {

    };
    private UpdateAction updateAction;
    private UpdateListener listener;
    private UpdateChecker primaryChecker;
    private int state;
    private UpdateChecker secondaryChecker;

    public PackageUpdate(Context context) {
        // Keeping the application context avoids holding on to an Activity passed in.
        this.context = context.getApplicationContext();

        if (!isPlayStoreInstalled(context)) {
            updateAction = new FineUpdateAction(this.context);
            primaryChecker = new ServerUpdateChecker(this.context, checkCallback);
            secondaryChecker = new ServerUpdateChecker(this.context, downloadCallback);
            Logger.warn(TAG, "PackageUpdate F");
        } else {
            updateAction = new PlayUpdateAction(this.context);
            primaryChecker = new PlayUpdateChecker(this.context, checkCallback);
            secondaryChecker = new PlayUpdateChecker(this.context, downloadCallback);
            Logger.warn(TAG, "PackageUpdate G");
        }

        // If the lookup fails, versionName stays null and versionCode 0, so isNewVersion treats
        // any positive remote version code as newer.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void autoUpdate(UpgradeInfo upgradeInfo) {
        Logger.info(TAG, "doAutoUpdate");
        // Queued update messages are dropped, since this run supersedes them.
        handler.removeMessages(MSG_AUTO_UPDATE);
        handler.removeMessages(MSG_NORMAL_UPDATE);

        if (state != STATE_IDLE) {
            Logger.warn(TAG, "doAutoUpdate, state error! mUpdateState:" + state);
            return;
        }

        // With no argument, the UpgradeInfo saved earlier is used. It is saved again below only
        // when it is newer.
        UpgradeInfo info = upgradeInfo != null ? upgradeInfo : UpgradeInfo.load(context);

        if (info == null) {
            Logger.debug(TAG, "autoCheck2 null info");
            return;
        }

        if (isNewVersion(info)) {
            // State is still idle here, so doNormalUpdate's idle check passes and the listener is
            // asked instead.
            if (!NetworkUtils.isBackgroundAllowed(context)) {
                doNormalUpdate(info, true);
            } else {
                updateAction.onCheckResult(info, 2, this);
                state = WAIT_AUTO_UPDATE_DOWNLOAD;
            }
            UpgradeInfo.save(context, info);
        } else {
            Logger.warn(TAG, "doAutoUpdate, not found new version");
        }
    }

    /**
     * Requires the same package name. A positive remote version code decides numerically: current
     * 12 against remote 13 is new, 13 against 13 is not. Without one, any non-empty name that
     * differs from the current name counts as new, such as "2.1" against "2.0".
     */
    private boolean isNewVersion(UpgradeInfo info) {
        Logger.info(TAG, "VersionCode[now:" + versionCode + ", new:" + info.getVersionCode() +
                "], VersionName[now:" + versionName + ", new:" + info.getVersionName() + "]");
        if (context.getPackageName().equals(info.getPackageName())) {
            if (info.getVersionCode() > 0) {
                return versionCode < info.getVersionCode();
            } else if (info.getVersionName() != null && !info.getVersionName().equals("")
                    && !info.getVersionName().equals(versionName)) {
                return true;
            }
        } else {
            Logger.warn(TAG, "diff package name, name:" + info.getPackageName()
                    + "--" + context.getPackageName());
        }

        return false;
    }

    public void setListener(UpdateListener l) {
        listener = l;
        if (l == null) {
            state = STATE_IDLE;
        }
    }

    public void updatePackage(UpgradeInfo info) {
        Logger.verbose(TAG, new Object[]{"update package, info:" + info});
        // State is set before starting because the action reports back through onInstallFinished,
        // which returns it to idle.
        state = WAIT_NORMAL_UPDATE_DOWNLOAD;
        updateAction.onCheckResult(info, 1, this);
    }

    @Override
    public void onInstallFinished() {
        state = STATE_IDLE;
    }

    @Override
    public void onApkReady(String apkPath) {
    }

    /**
     * fromAutoUpdate suppresses onNoNewVersion, so a background check never tells the user nothing
     * was found.
     */
    private void doNormalUpdate(UpgradeInfo upgradeInfo, boolean fromAutoUpdate) {
        Logger.info(TAG, "doNormalUpdate");
        handler.removeMessages(MSG_AUTO_UPDATE);
        handler.removeMessages(MSG_NORMAL_UPDATE);

        if (state != STATE_IDLE) {
            Logger.warn(TAG, "state error! mUpdateState:" + state);
            return;
        }

        if (!isNewVersion(upgradeInfo)) {
            if (!fromAutoUpdate && listener != null) {
                listener.onNoNewVersion();
            }
            Logger.warn(TAG, "not found new version! ");
            return;
        }

        if (listener != null) {
            listener.onApkUpdate(upgradeInfo, upgradeInfo.getVersionName());
            Logger.verbose(TAG, new Object[]{"mUpdateListener.onApkUpdate"});
        } else {
            Logger.warn(TAG, "UpdateListener null");
        }

    }

    /**
     * Nulls the context, so this must be the last call; later calls that touch the context would
     * fail.
     */
    public void release() {
        handler.removeMessages(MSG_NORMAL_UPDATE);
        handler.removeMessages(MSG_AUTO_UPDATE);
        primaryChecker.setCallback(null);
        secondaryChecker.setCallback(null);
        listener = null;
        state = STATE_IDLE;
        downloadCallback = null;
        context = null;
    }

    public interface UpdateListener {
        void onApkUpdate(UpgradeInfo info, String newVersion);

        void onNoNewVersion();
    }

    /**
     * The Play Store counts as present only when PackageManager knows its package; any lookup
     * failure counts as absent.
     */
    private boolean isPlayStoreInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("google play NameNotFoundException");
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        Logger.warn(TAG, "Not find google play");
        return false;
    }
}
