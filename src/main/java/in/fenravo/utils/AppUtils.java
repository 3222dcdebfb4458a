package in.fenravo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.orhanobut.logger.Logger;
import com.zhy.changeskin.SkinManager;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.setting.AutoPlaySettingActivity;
import in.fenravo.ui.setting.NavSettingsActivity;
import in.fenravo.ui.web.FenravoWebViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings-screen actions: caches, store page, feedback, sharing the app, logout and the settings
 * pages.
 */
public class AppUtils {
    /**
     * Files in the media cache folders that were not modified for this long are removed by
     * clearExpiredCache: 7 days.
     */
    private static final long CACHE_EXPIRE_MILLIS = 7L * 24 * 60 * 60 * 1000;
    private static final String FACEBOOK_PAGE_URL = "https://www.facebook.com/fenravo";

    /**
     * Creates the media cache folders of StoragePaths that do not exist yet.
     */
    public static void createCacheDirs() {
        for (String dir : StoragePaths.mediaDirs) {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    private static List<File> getCacheDirs(Context context) {
        List<File> dirs = new ArrayList<>();
        for (String dir : StoragePaths.mediaDirs) {
            dirs.add(new File(dir));
        }
        dirs.add(context.getCacheDir());
        if (context.getExternalCacheDir() != null) {
            dirs.add(context.getExternalCacheDir());
        }
        return dirs;
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Bytes held by the media cache folders and the app's internal and external cache dirs.
     */
    public static long getCacheSize(Context context) {
        long size = 0;
        for (File dir : getCacheDirs(context)) {
            size += sizeOf(dir);
        }
        return size;
    }

    /**
     * Deletes everything inside the cache dirs that getCacheSize counts; the dirs themselves are
     * removed too, so callers recreate them with createCacheDirs. Returns true when nothing is left.
     */
    public static boolean clearAppCache(Context context) {
        for (File dir : getCacheDirs(context)) {
            CommonUtils.deleteRecursively(dir);
        }
        return getCacheSize(context) == 0;
    }

    /**
     * Deletes files in the media cache folders that were last modified more than 7 days ago.
     */
    public static void clearExpiredCache() {
        long now = System.currentTimeMillis();
        for (String dir : StoragePaths.mediaDirs) {
            File[] files = new File(dir).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (file.isFile() && now - file.lastModified() > CACHE_EXPIRE_MILLIS) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Opens the app's page in the Play Store app, or in a browser when the store is missing.
     */
    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setPackage("com.android.vending");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("rateApp, no store app: " + e);
            FenravoWebViewActivity.openExternalUrl(context,
                    "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void openFeedback(Context context) {
        FenravoWebViewActivity.start(context, AppConstants.feedbackUrl, context.getString(R.string.app_name));
    }

    /**
     * Shares the store link of the app, with the account id as referrer, through the chooser.
     */
    public static void shareApp(Activity activity) {
        String text = activity.getString(R.string.share_title) + "\n"
                + "https://play.google.com/store/apps/details?id=" + activity.getPackageName()
                + "&referrer=utm_source%3Duid" + SocialManager.getInstance().getAccountId();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.setting_share_title)));
    }

    public static void openFacebookPage(Activity activity) {
        FenravoWebViewActivity.openExternalUrl(activity, FACEBOOK_PAGE_URL);
    }

    /**
     * Opens the "about us" page (NavSettingsActivity mode 1003).
     */
    public static void openNavSettings(Context context) {
        Intent intent = new Intent(context, NavSettingsActivity.class);
        intent.putExtra("nav_settings_enter_mode", 1003);
        context.startActivity(intent);
    }

    public static void openAutoPlaySettings(Activity activity, int currentMode, int requestCode) {
        AutoPlaySettingActivity.start(activity, currentMode, requestCode);
    }

    /**
     * Unlinks the third-party account; the result reaches the SocialManager callbacks.
     */
    public static void logout(Activity activity) {
        SocialManager.getInstance().unbindAccount(activity);
    }

    /**
     * Switches every registered screen to the night skin when enabled, back to the day skin
     * otherwise.
     */
    public static void setSkinMode(BaseActivity activity, boolean enabled) {
        SkinManager.getInstance().changeSkin(enabled);
    }
}
