/*
 * Downloads an update APK with the system DownloadManager and hands it to the installer or to a
 * callback when the download finishes. onCheckResult gates automatic checks. downloadApk enqueues
 * the file into the public Downloads folder under a fixed name and registers DownloadReceiver. The
 * receiver matches the finished download id, checks size and signer, then calls installApk. The
 * download id is static and shared by all instances, while the per-instance updateType and
 * callback decide what installApk does.
 */
package com.alsatec.center.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import common.util.log.Logger;

import java.io.File;
import java.util.Arrays;

public class FineUpdateAction implements UpdateAction {

    private static final String TAG = "Update.FineUpdateAction";
    private static final String FILE_NAME = "PrivacySpace.apk";
    /**
     * Static, so a receiver on any instance compares against the most recently enqueued download.
     */
    private static long downloadId;
    private ActionCallback callback;
    private Context context;
    private IntentFilter filter;
    private int updateType;
    private DownloadReceiver receiver;

    public FineUpdateAction(Context context) {
        this.context = context;
        filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    }

    private static long getDownloadId() {
        return downloadId;
    }

    private void deleteOldApk() {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Uri fileUri = Uri.withAppendedPath(Uri.fromFile(downloadDir), FILE_NAME);
        File oldApk = new File(fileUri.getPath());
        if (oldApk.exists()) {
            oldApk.delete();
        }
    }

    private static void setDownloadId(long downloadId) {
        FineUpdateAction.downloadId = downloadId;
    }

    @Override
    public void onCheckResult(UpgradeInfo info, int checkType, ActionCallback callback) {
        // Type 0 needs Wi-Fi first; types 1 and 2 go straight to the download.
        if (checkType == 0) {
            if (!NetworkUtils.isWifiConnected(context)) {
                Logger.warn(TAG, "autoCheck error! not Wifi");
                return;
            }

            if (!canAutoInstall(context)) {
                Logger.debug(TAG, "doAutoUpdate, not allowed install");
                return;
            }
        }

        downloadApk(info, checkType);
        this.callback = callback;
    }

    /**
     * Type 2 is the background path: Wi-Fi only, with the system download notification hidden. Any
     * other type also allows mobile data, and roaming is refused for all types.
     */
    public void downloadApk(UpgradeInfo info, int type) {
        String url = info.getDownloadUrl();
        Uri uri = Uri.parse(url);
        Logger.info(TAG, "downloadApk, uri:" + uri + ", type:" + type);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setAllowedOverRoaming(false);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, FILE_NAME);
        if (type == 2) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        } else {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE);
        }

        // Deleting first keeps the download at exactly FILE_NAME. DownloadManager picks a
        // different name when the target already exists, and the receiver only looks at FILE_NAME.
        deleteOldApk();

        long downloadId = manager.enqueue(request);
        Logger.info(TAG, "downloadApk, downloadId:" + downloadId);
        setDownloadId(downloadId);
        if (receiver == null) {
            receiver = new DownloadReceiver();
        }

        // Completions whose id differs from the one just stored are ignored by the receiver.
        context.registerReceiver(receiver, filter);

        updateType = type;
    }

    /**
     * Type 1 opens the system installer for the user. Type 2 passes the file URI to onApkReady
     * when background work is allowed, and otherwise deletes the file. Afterwards the type returns
     * to 0, onInstallFinished fires, and the receiver is unregistered and dropped, so the next
     * downloadApk registers a fresh one.
     */
    private void installApk(Uri apkUri) {
        Logger.verbose(TAG, new Object[]{"installApk, mUpdateType" + updateType + ", uri:" + apkUri});
        if (updateType == 1) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri installUri = apkUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri contentUri = manager.getUriForDownloadedFile(getDownloadId());
                if (contentUri != null) {
                    installUri = contentUri;
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(installUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else if (updateType == 2){
            if (!NetworkUtils.isBackgroundAllowed(context) || !canAutoInstall(context)) {
                Logger.warn(TAG, "UPDATE_AUTO fail! user enter app");
                deleteOldApk();
            } else {
                Logger.verbose(TAG, new Object[]{"installApk background"});
                if (callback != null) {
                    callback.onApkReady(apkUri.toString());
                }
            }
        }
        updateType = 0;
        if (callback != null) {
            callback.onInstallFinished();
        }
        context.unregisterReceiver(receiver);
        receiver = null;
    }

    public static boolean canAutoInstall(Context context) {
        return true;
    }

    /**
     * True only when the archive parses, declares this app's package name and carries at least one
     * signature. Its signatures must also equal the installed app's, in the same order. Lookup or
     * parse failures give false.
     */
    private boolean hasSameSigner(File apkFile) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 stands for a missing extra.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Logger.verbose("DownloadReceiver", new Object[]{"ACTION_DOWNLOAD_COMPLETE: downloadId:" + downloadId +
                    ", action:" + intent.getAction()});
            if (getDownloadId() == downloadId) {

                File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                Uri fileUri = Uri.withAppendedPath(Uri.fromFile(downloadDir), FILE_NAME);
                File apkFile = new File(fileUri.getPath());
                Logger.verbose("DownloadReceiver", new Object[]{"ACTION_DOWNLOAD_COMPLETE: getTotalSpace:" + apkFile.getTotalSpace()});
                // skip installing an empty or truncated download, or one not signed like this app
                if (apkFile.exists() && (apkFile.length() > 100) && hasSameSigner(apkFile)) {
                    installApk(fileUri);
                } else {
                    Logger.verbose("DownloadReceiver", new Object[]{"file error!"});
                }
            }
        }
    }
}
