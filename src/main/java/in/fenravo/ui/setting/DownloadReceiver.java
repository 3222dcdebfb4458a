/*
 * Handles download-complete broadcasts. When the finished download's id equals
 * StoragePaths.timestamp, it locates the APK in the public Downloads directory and launches the
 * system installer on it.
 */
package in.fenravo.ui.setting;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.orhanobut.logger.Logger;

import in.fenravo.utils.StoragePaths;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {
    public DownloadReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Install the downloaded APK once our own download has completed
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        Logger.v("DownloadReceiver", "ACTION_DOWNLOAD_COMPLETE: downloadId:" + downloadId
                + ", action:" + intent.getAction());

        // Broadcasts for any other download are ignored.
        if (StoragePaths.timestamp!=downloadId) {
            return;
        }

        String fileName = "Fenravo.apk";

        // The path is built from the Downloads directory and a fixed file name, not read from the
        // download manager.
        Uri notifyContentUri = Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        notifyContentUri = Uri.withAppendedPath(notifyContentUri, fileName);

        File file = new File(notifyContentUri.getPath());
        // A missing file, or one that fails the size check, is logged and skipped without
        // launching the installer.
        if (!file.exists() || file.getTotalSpace() <= 100) {
            Logger.v("DownloadReceiver", "file error!");
            return;
        }

        Intent install = new Intent();
        // NEW_TASK is required because startActivity is called from a receiver's Context, which is
        // not an Activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setAction(Intent.ACTION_VIEW);

        install.setDataAndType(notifyContentUri, "application/vnd.android.package-archive");
        context.startActivity(install);
    }
}
