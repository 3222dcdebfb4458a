/*
 * Holds fixed folder paths on external storage, plus init, which passes the app's settings to
 * AppConfig. The paths are built once, when the class loads, from the external storage root and
 * the public Pictures folder. Most of them sit under a "Fenravo" folder, and the dot-prefixed
 * names make hidden folders. getCacheFile gives a clear path inside the cache folder.
 */
package in.fenravo.utils;

import android.content.Context;
import android.os.Environment;

import app.config.AppConfig;

import in.fenravo.ui.home.PushClickReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoragePaths {
    /**
     * Environment is read only once, at class load, so a later change of storage root is not
     * reflected in these paths.
     */
    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String fenravoDir = externalStoragePath + File.separatorChar + "Fenravo";
    public static final String cacheDir = fenravoDir + File.separatorChar + ".cache";
    public static final String pictureDir = fenravoDir + File.separatorChar + ".picture";
    public static final String videoDir = fenravoDir + File.separatorChar + ".video";
    public static final String iconDir = fenravoDir + File.separatorChar + ".icon";
    public static final String hiddenStickerDir = fenravoDir + File.separatorChar + ".sticker";
    public static final String whatsappStatusDir = externalStoragePath + File.separatorChar + "/WhatsApp/Media/.Statuses";
    /**
     * This path is written out as "Fenravo/Statuses", so it still lies under fenravoDir.
     */
    public static final String fenravoStatusDir = externalStoragePath + File.separatorChar + "Fenravo/Statuses";
    public static final String fenravoStickerDir = fenravoDir + File.separatorChar + "sticker";
    /**
     * Groups the cache, picture and video folders in that order, so they can be handled together.
     */
    public static final String[] mediaDirs = {cacheDir, pictureDir, videoDir};
    public static final String publicPicturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    public static final String fenravoPicturesDir = publicPicturesPath + File.separatorChar + "Fenravo";

    public static void init(Context context) {
        AppConfig.setDebugEnabled(false);
        AppConfig.setLogEnabled(false);
        AppConfig.setChannel("Fenravo_google");
        AppConfig.setBaseUrl(AppConstants.baseUrl + "/");
        AppConfig.setStorageDir(fenravoDir);
        // The receiver is passed as a class name string, so renaming PushClickReceiver changes the
        // value AppConfig gets.
        AppConfig.setBroadcastReceiver(PushClickReceiver.class.getName());
        AppConfig.setPermissions(new String[]{
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.READ_PHONE_STATE",
                "android.permission.INTERNET"});

        // Two plain words and four package names make up the list, which is rebuilt on every init
        // call.
        List<String> riskApp = new ArrayList<>();
        riskApp.add("root");
        riskApp.add("superuser");
        riskApp.add("com.noshufou.android.su");
        riskApp.add("eu.chainfire.supersu");
        riskApp.add("com.zachspong.temprootremovejb");
        riskApp.add("com.ramdroid.appquarantine");
        AppConfig.setRiskApps(riskApp);

    }

    public static void createCacheDirs() {
        AppUtils.createCacheDirs();
    }

    static {
        String baseUrlPath = AppConstants.baseUrl + "/";
    }

    /**
     * Public, mutable and starting at 0, so any class can read or change it.
     */
    public static long timestamp = 0;

    public static final String fontDir = StoragePaths.fenravoDir + File.separatorChar + "Font";

    /**
     * Returns cacheDir/fileName after deleting any file already there, without creating a new one.
     * For example, getCacheFile("a.jpg") removes an old a.jpg and returns its path for the caller
     * to write.
     */
    public static File getCacheFile(String fileName) {
        File tempFile = new File(cacheDir, fileName);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        return tempFile;
    }
}
