/*
 * Static helpers for an Android app: cached screen and bar sizes, network checks, file copying,
 * sizing and deleting, bitmap blur, scaling and watermarking, saving shared media with a Snackbar
 * result, lookups in JSON stored in shared preferences, analytics events, and routing of incoming
 * links to activities. initDeviceInfo fills the static screen fields that the getters,
 * dpToPx(float), getNavigationBarHeight and addWatermark read, so until it runs they return the
 * defaults declared here. cacheFileSize and updateLocalMediaUrls share downloadedFileCache, and
 * both measure files through getFileSize. The save methods start MediaLoader observables and
 * report back through showSaveResult on the main thread.
 */
package in.fenravo.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSInvalidStateException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sdk.core.collect.device.DeviceUtils;
import com.orhanobut.logger.Logger;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.changeskin.SkinManager;

import rx.functions.Action1;

import in.fenravo.App;
import in.fenravo.bean.FenravoEmojiConfig;
import in.fenravo.bean.Emoji;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.KeywordTemplate;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialUtil;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.facefortune.FaceFortuneActivity;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.lovetest.LoveTestActivity;
import in.fenravo.ui.luckynumber.LuckyNumberActivity;
import in.fenravo.ui.patron.PatronActivity;
import in.fenravo.ui.quiz.QuizDetailActivity;
import in.fenravo.ui.showVideo.ShowVideoActivity;
import in.fenravo.ui.userCenter.UserDetailActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import pub.devrel.easypermissions.EasyPermissions;

public class CommonUtils {

    /**
     * The default of 1 makes dpToPx(float) return the dp value rounded until initDeviceInfo stores
     * the real density; for example dpToPx(10) gives 10 before and 30 after on a density-3 screen.
     */
    private static float density = 1.0F;
    /**
     * Both heights come from framework dimen resources in initDeviceInfo and stay 0 when a
     * resource is not found; navigationBarHeight is only exposed through getNavigationBarHeight,
     * which also checks hasNavigationBar.
     */
    private static int statusBarHeight, navigationBarHeight;
    private static boolean hasNavigationBar;
    /**
     * These defaults are only used until initDeviceInfo replaces them with the current display
     * metrics.
     */
    private static int screenWidth = 720, screenHeight = 1280;
    /**
     * Set from isYoutubeInstalled inside initDeviceInfo, so it reads false before that call.
     */
    public static boolean isYoutubeInstalled;
    /**
     * The static initializer gives 1280 / 2 = 640 from the defaults; initDeviceInfo then resets it
     * to three fifths of the real screen height.
     */
    private static int sheetHeight = screenHeight / 2;
    /**
     * A copy of screenWidth taken in initDeviceInfo; it stays 0 until then, unlike screenWidth,
     * which starts at 720.
     */
    private static int lastScreenWidth = 0;

    /**
     * Position in the three-color cycle of nextCommentColor; the value is shared by every caller.
     */
    private static int colorIndex = 0;

    public static boolean fontsRequested = false;
    public static long lastAppOpenReportSeconds = 0, lastCommentTime = 0;
    /**
     * Keyed by media URL; each value is the local path and its byte size joined by five hash
     * signs. cacheFileSize writes it and updateLocalMediaUrls splits it, so both must keep that
     * format.
     */
    public static HashMap<String, String> downloadedFileCache = new HashMap<>();

    static {
        Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
                    Pattern.CASE_INSENSITIVE);
    }

    /**
     * Compares the real display size, which includes system decorations, with the size the app may
     * draw in; any gap in width or height counts as a navigation bar. initDeviceInfo uses it only
     * when the framework config resource is missing.
     */
    public static boolean hasNavigationBarByMetrics(Context context) {
        boolean hasNavigationBar = false;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // Example: real 1080x2340 against usable 1080x2214 leaves a 126-pixel height gap, so the
        // result is true; equal sizes give false.
        hasNavigationBar = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;

        return hasNavigationBar;
    }

    /**
     * Returns 640 before initDeviceInfo and three fifths of the screen height after it.
     */
    public static int getSheetHeight() {
        return sheetHeight;
    }

    public static String getAddress(Context context) {
        String address = "";
        Logger.d("getAddress " + address);
        return address;
    }

    /**
     * Returns 0 when initDeviceInfo decided there is no bar, so callers can add the result to
     * padding without a separate check.
     */
    public static int getNavigationBarHeight() {
        return hasNavigationBar ? navigationBarHeight : 0;
    }

    public static int getLastScreenWidth() {
        return lastScreenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Must run before the screen getters and dpToPx(float) return device values; each call
     * overwrites every cached screen field. The bar flag is decided in layers: the framework
     * config value, then a system property read by reflection, and last two global settings that
     * can only turn it off.
     */
    public static void initDeviceInfo(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        // Example: a screen height of 2000 gives a sheet height of 1200.
        sheetHeight = (int) (screenHeight * 3.0f / 5);
        lastScreenWidth = screenWidth;
        Logger.e("initDeviceInfo screenWidth:" + screenWidth);

        Resources res = context.getResources();
        // getIdentifier returns 0 for a missing resource, in which case the height keeps its
        // previous value, 0 on the first call.
        int status_res_id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (status_res_id > 0) {
            statusBarHeight = res.getDimensionPixelSize(status_res_id);
        }

        int navigation_res_id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (navigation_res_id > 0) {
            navigationBarHeight = res.getDimensionPixelSize(navigation_res_id);
        }

        int[] actionbarAttr = new int[]{android.R.attr.actionBarSize};
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(actionbarAttr);
        float res_actionbar = typedArray.getDimension(0, 48.0f * density);
        typedArray.recycle();

        // When the framework config boolean exists it is the first answer; the qemu.hw.mainkeys
        // property then overrides it, with "0" forcing a bar and "1" forcing none, while any other
        // value leaves the config answer.
        int id = res.getIdentifier("config_showNavigationBar", "boolean", "android");
        if (id > 0) {
            hasNavigationBar = res.getBoolean(id);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    // SystemProperties is a hidden class, so its get method is reached by
                    // reflection; any failure is caught below and the config value stays in place.
                    Class c = Class.forName("android.os.SystemProperties");
                    Method m = c.getDeclaredMethod("get", String.class);
                    m.setAccessible(true);
                    String navBarOverride = (String) m.invoke(null,
                            "qemu.hw.mainkeys");
                    if ("0".equals(navBarOverride)) {
                        hasNavigationBar = true;
                    } else if ("1".equals(navBarOverride)) {
                        hasNavigationBar = false;
                    }
                } catch (Throwable t) {
                }
            }
        } else {
            // Without the config resource, the display-size comparison decides.
            hasNavigationBar = hasNavigationBarByMetrics(context);
        }

        // Both global settings default to 0; a nonzero value in either turns the bar off. They are
        // checked last, so they win over the config resource, the property and the size
        // comparison.
        int gestureNavigation = Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0);
        if (gestureNavigation != 0)
            hasNavigationBar = false;

        int minNavigation = Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0);
        if (minNavigation != 0)
            hasNavigationBar = false;

      // Cached in the public field so later readers avoid a PackageManager lookup.
      isYoutubeInstalled = isYoutubeInstalled(context);

        Logger.d(String.format("info : statusbar %s navigationbar %s hasNav %s ", statusBarHeight, navigationBarHeight, hasNavigationBar));
    }

    /**
     * Returns 0 until initDeviceInfo finds the framework status bar height.
     */
    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * Gives local midnight of today in the default time zone. logUserEvent compares a stored value
     * against it with ==, so the stored value must be produced the same way.
     */
    public static long getTodayStartMillis() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // The set calls leave the millisecond field alone; dividing and multiplying by 1000 drops
        // it, so a time ending in 5678 becomes one ending in 5000.
        return (c.getTimeInMillis() / 1000) * 1000;
    }

    /**
     * Clears the InputMethodManager's hidden view fields that point at views of the given context,
     * so the manager drops its reference to them; fields holding null or a non-View value are
     * skipped, and a failure on one field is printed before the next is tried.
     */
    public static void clearInputMethodViews(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // The fields are visited in this order, which matters because of the break below.
        String[] fieldNames = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field field;
        Object value;
        for (String fieldName : fieldNames) {
            try {
                field = imm.getClass().getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                value = field.get(imm);
                if (value instanceof View) {
                    View view = (View) value;
                    if (view.getContext() == context) {
                        field.set(imm, null);
                    } else {
                        // Once a field holds a view from another context, the remaining fields are
                        // left untouched.
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Returns a color resource id. In night skin mode it always returns the night color and leaves
     * the cycle index where it is.
     */
    public static int nextCommentColor() {
        if (SkinManager.getInstance().needChangeSkin()) {
            return R.color.hot_comment_bg_night;
        }
        // The index starts at 0, so successive calls give eb, ec, ed, then eb again.
        colorIndex = (colorIndex + 1) % 3;
        if (colorIndex == 1) {
            return R.color.eb;
        } else if (colorIndex == 2) {
            return R.color.ec;
        } else {
            return R.color.ed;
        }
    }

    /**
     * Returns the text after the last slash, or null for null input. String.split drops trailing
     * empty parts, so "a/b/" gives "b", while "/" splits into nothing and comes back unchanged.
     */
    public static String getFileName(String filePath) {
        if (filePath != null) {
            // A path with no slash yields one segment, the whole string.
            String[] segments = filePath.split("/");
            if (segments.length >= 1) {
                return segments[segments.length - 1];
            }
            else {
                return filePath;
            }
        }
        return null;
    }

    /**
     * Returns NETWORK_NONE when there is no active network, when the network is neither connected
     * nor connecting, or when the lookup throws.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // App.NETWORK_NONE marks "no active network or lookup failed". Any other value is the
            // active network's ConnectivityManager type.
            int result = App.NETWORK_NONE;
            // A null ConnectivityManager throws NullPointerException here and ends as
            // NETWORK_NONE; the outer catch covers throwables that are not Exceptions.
            try {
                NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                if (ni != null && ni.isConnectedOrConnecting()) {
                    result = ni.getType();
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return App.NETWORK_NONE;
            }
        } catch (Throwable tr) {
        }
        return App.NETWORK_NONE;
    }

    /**
     * Any caught lookup failure, including NameNotFoundException when the package is absent,
     * leaves applicationInfo null, and the result is false.
     */
    public static boolean isYoutubeInstalled(Context context) {
        boolean isInstalled = false;
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo("com.google.android.youtube", PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (applicationInfo != null) {
            isInstalled = true;
        }
        return isInstalled;
    }

    /**
     * A null context, a missing network or a SecurityException (the lookup needs
     * ACCESS_NETWORK_STATE) all give false. A network that is only connecting counts as connected.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // isConnectedOrConnecting lets a network that is still setting up count as
                // available.
                if (info != null && info.isConnectedOrConnecting()) {
                    return true;
                }
            } catch (SecurityException se) {
                Logger.e("SecurityException.  requires ACCESS_NETWORK_STATE permission.");
            }
        }
        return false;
    }

    /**
     * Records the size of a finished download for updateLocalMediaUrls. Example: a file of 2048
     * bytes at /x/a.mp4 is stored as /x/a.mp4#####2048 under its URL.
     */
    public static void cacheFileSize(String url, String path) {
        long fileSize = 0;
        try {
            File file = new File(path);
            fileSize = getFileSize(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Missing or empty files and read errors give size 0, so nothing is stored and any earlier
        // entry for the URL stays as it was.
        if (fileSize > 0) {
            downloadedFileCache.put(url, path + "#####" + String.valueOf(fileSize));
        }
    }

    /**
     * Callers need shared storage available, since the path is built straight from
     * getExternalCacheDir.
     */
    public static String getApkDir(Context context) {
        return context.getExternalCacheDir().getAbsolutePath() + "/apk";
    }

    /**
     * Parses the stored keyword list on every call and requires an exact, case-sensitive match
     * with the whole comment.
     */
    public static boolean isCommentKeyword(String curComment) {
        Gson gson = new Gson();
        List<String> words = gson.fromJson(SharedPrefsUtils.getString3(App.getInstance()
                        .getApplicationContext(),
                "fenravo_prefs",
                "fenravo_comment_keyword", ""), new TypeToken<List<String>>(){}.getType());

        Logger.d(" matchCommentKeyword :" + words);

        // When nothing is stored, Gson yields null for the empty default, and the result is false.
        return words != null && words.contains(curComment);
    }

    /**
     * Returns the first emoji whose text equals the name, ignoring case, or null for a blank name
     * or no match. Both levels of JSON are read and parsed again on every call; nothing is cached.
     */
    public static Emoji findEmojiByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // This entry holds the list of emoji configs; each config names the key of its own emoji
        // list.
        String emoji_config = SharedPrefsUtils.getString3(App.getInstance()
                .getApplicationContext(), "fenravo_emoji_prefs", "fenravo_emoji", "");
        if (!TextUtils.isEmpty(emoji_config)) {
            List<FenravoEmojiConfig> configs = new Gson().fromJson(emoji_config,
                    new TypeToken<List<FenravoEmojiConfig>>() {
                    }.getType());
            // Each config's emoji list is stored under "fenravo_emoji_" plus the config name.
            // Configs are searched in order, and the first case-insensitive match on text wins.
            for (FenravoEmojiConfig config : configs) {
                String emojiJson = SharedPrefsUtils.getString3(App.getInstance()
                        .getApplicationContext(), "fenravo_emoji_prefs", "fenravo_emoji_" + config.getName(), "");

                List<Emoji> emojiList = new Gson().fromJson(emojiJson,
                        new TypeToken<List<Emoji>>() {
                        }.getType());
                for(Emoji item : emojiList) {
                    if (name.equalsIgnoreCase(item.text)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when the directory is missing, cannot be listed or is
     * empty.
     */
    public static List<File> listFiles(String path) {
        final File directory = new File(path);
        List<File> files = null;
        if (directory.exists()) {
            File[] children = directory.listFiles();
            if (children != null && children.length > 0) {
                // Arrays.asList gives a fixed-size list backed by the array, so add or remove
                // throws UnsupportedOperationException.
                files = Arrays.asList(children);
            }
        }
        return files;
    }

    /**
     * Looks the comment up as a key in a stored map of keyword templates and returns up to four of
     * them in random order, or null when nothing is stored or the key is absent.
     */
    public static List<String> getRecommendComments(String curComment) {
        String templateJson = SharedPrefsUtils.getString3(App.getInstance()
                        .getApplicationContext(),
                "fenravo_prefs",
                "fenravo_comment_templates", "");
        Logger.d(" getRecommendComment :" + templateJson);
        if (TextUtils.isEmpty(templateJson)) {
            return null;
        }

        Gson gson = new Gson();
        Map<String, KeywordTemplate> templateMap = gson.fromJson(templateJson,
                new TypeToken<Map<String, KeywordTemplate>>(){}.getType());

        // The lookup is an exact match on the whole comment string.
        KeywordTemplate keywordTemplate = templateMap.get(curComment);
        if (keywordTemplate != null) {
            List<String> comments = keywordTemplate.getTemplates();

            Collections.shuffle(comments);//add random

            // The template list is parsed fresh on every call, so the in-place shuffle does not
            // touch stored data. At most four templates are returned.
            return comments.subList(0, Math.min(4, comments.size()));
        }

        return null;
    }

    /**
     * Uses the density cached by initDeviceInfo; adding 0.5 before the int cast rounds positive
     * values to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }

    /**
     * Reads the density from the context on each call, so it can be used before initDeviceInfo has
     * run.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * SRC_IN paints every non-transparent pixel in the given color int (not a resource id) and
     * keeps the drawable's alpha; the left, top, right and bottom slots are each tinted, and empty
     * slots are skipped.
     */
    public static void tintCompoundDrawables(TextView view, int color) {
        Drawable[] drawables = view.getCompoundDrawables();

        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                drawables[i].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Starts an asynchronous image save into the pictures directory and shows the downloading
     * message at once; the result Snackbar appears on the main thread after the save. The error
     * handler is empty, so a failed save shows no result.
     */
    public static void savePhoto(Context context, View toast, String mediaUrl, int fenravoId) {
        final String photoName = getFileName(mediaUrl);
        if (photoName == null) {
            Logger.e("saveFenravoPhoto error, photoName null, url:" + mediaUrl);
            return;
        }
        // Names ending in .bpg are saved with a jpg extension: a.bpg becomes a.jpg, other names
        // are kept.
        final String savedFileName = photoName.endsWith(".bpg") ?
                photoName.substring(0, photoName.length() - 3) + "jpg" : photoName;
        MediaLoader.saveImageFromUrl(App.getInstance().getApplicationContext(), mediaUrl, StoragePaths.fenravoPicturesDir,
                savedFileName)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> showSaveResult(toast, result.exists(), savedFileName), err -> {});
        // The message, tracking and action code 32 fire immediately, before the save finishes.
        App.getInstance().showMessage(context, R.string.image_downloading);
        EventTracker.trackDownloadImage(fenravoId);
        EventReporter.sendUserActionToServer(fenravoId, 32);
    }

    /**
     * Starts each animated vector drawable among the compound drawables; this only runs on API 22
     * or later, and other drawables are ignored.
     */
    public static void startCompoundAnimations(TextView view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            final Drawable[] drawables = view.getCompoundDrawables();
            for (int i = 0; i < drawables.length; i++) {
                if (drawables[i] != null && drawables[i] instanceof AnimatedVectorDrawable) {
                    ((AnimatedVectorDrawable) drawables[i]).start();
                }
            }
        }
    }

    /**
     * Starts each animated vector drawable among the compound drawables and reports start and end
     * through the optional actions; either action may be null.
     */
    public static void startAnimatedDrawables(TextView view, final Action1<Drawable> startAction,
                                              final Action1<Drawable> endAction) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            final Drawable[] drawables = view.getCompoundDrawables();
            for (int i = 0; i < drawables.length; i++) {
                if (drawables[i] != null && drawables[i] instanceof AnimatedVectorDrawable) {
                    AnimatedVectorDrawable avd = (AnimatedVectorDrawable) drawables[i];
                    // Animatable2 callbacks exist only from API 23, so on API 22 the animations
                    // still start but neither action is ever called.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        avd.registerAnimationCallback(new Animatable2.AnimationCallback() {
                            @Override
                            public void onAnimationStart(Drawable drawable) {
                                if (startAction != null) {
                                    startAction.call(drawable);
                                }
                            }
                            @Override
                            public void onAnimationEnd(Drawable drawable) {
                                if (endAction != null) {
                                    endAction.call(drawable);
                                }
                            }
                        });
                    }
                    avd.start();
                }
            }
        }
    }

    /**
     * Counts below 10000 are shown in full; larger ones are shown in thousands or millions with
     * one decimal, cut off rather than rounded. Negative counts take the first branch.
     */
    public static String formatCount(final int count) {
        String countStr = "";
        if (count < 10000) {
            countStr = String.valueOf(count);
        }
        else if (count < 1000000) {
            // Example: 15678 / 1000.0 is 15.678, which RoundingMode.DOWN cuts to 15.6, giving
            // "15.6K"; 12000 gives "12.0K" and 2500000 gives "2.5M".
            countStr = new BigDecimal(count / 1000.0).setScale(1, RoundingMode.DOWN).toString() + "K";
        }
        else {
            countStr = new BigDecimal(count / 1000000.0).setScale(1, RoundingMode.DOWN).toString() + "M";
        }
        return countStr;
    }

    /**
     * Returns the stream's available() count for an existing file and 0 when the file does not
     * exist; open failures reach the caller. cacheFileSize and updateLocalMediaUrls both measure
     * through here, so their sizes are comparable.
     */
    public static long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        }
        return size;
    }

    /**
     * Uses 1024-based units. The "0.0#" pattern prints one or two decimals under the default
     * locale's rounding and separator: 1000 gives "1000.0B", 1536 gives "1.5K", 1500 gives "1.46K"
     * and 1048576 gives "1.0M".
     */
    public static String formatFileSize(final long size) {
        double fileTotalSize = size;
        String fileUnit = "B";
        if (fileTotalSize < 1024) {
            fileUnit = "B";
        } else if (fileTotalSize < 1024 * 1024) {
            fileTotalSize = fileTotalSize * 1.0 / 1024;
            fileUnit = "K";
        } else if (fileTotalSize < 1024 * 1024 * 1024) {
            fileTotalSize = fileTotalSize * 1.0 / (1024 * 1024);
            fileUnit = "M";
        } else {
            fileTotalSize = fileTotalSize * 1.0 / (1024 * 1024 * 1024);
            fileUnit = "G";
        }
        // DecimalFormat uses the default locale, so the decimal separator can be a comma on some
        // devices.
        return new DecimalFormat("0.0#").format(fileTotalSize) + fileUnit;
    }

    /**
     * Nothing runs until subscription; each subscription lists the directory on a new thread, then
     * emits one list and completes, or emits an error when the directory does not exist.
     */
    public static rx.Observable<List<File>> listFilesAsync(final String dirPath) {
        return rx.Observable.create(new rx.Observable.OnSubscribe<List<File>>() {
            @Override
            public void call(final rx.Subscriber<? super List<File>> subscriber) {
                File statusDir = new File(dirPath);
                if (!statusDir.exists()) {
                    subscriber.onError(new Throwable("directory did not exists"));
                } else {
                    // The list is fixed-size and backed by the listing array.
                    List<File> chatFileList = Arrays.asList(statusDir.listFiles());
                    Logger.d("status directory :" + chatFileList.size());
                    subscriber.onNext(chatFileList);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.newThread());
    }

    /**
     * Rewrites an image URL to the format chosen by the flag string, whose first character is the
     * android flag and second the ios flag, each a single digit. A blank URL or flag string
     * returns the URL unchanged.
     */
    public static String getImageUrlByFormat(String url, String mediaFormatPrefs) {
        if (!TextUtils.isEmpty(mediaFormatPrefs) && !TextUtils.isEmpty(url)) {
            int idx = url.lastIndexOf(".");
            // A URL with no dot, or a dot only at index 0, is returned as it is.
            if (idx < 1) {
                return url;
            }

            String orig_url = new String(url);
            String name = url.substring(0,idx);
            // Needs at least two characters, each a digit; otherwise charAt or parseInt throws.
            int android = Integer.parseInt(String.valueOf(mediaFormatPrefs.charAt(0)));
            int ios = Integer.parseInt(String.valueOf(mediaFormatPrefs.charAt(1)));

            Logger.d("getImageUrlByFormat  " + name + " " + android + " " + ios);

            // The android flag wins: with "10", a path like .../image/a.jpg becomes
            // .../image_bpg/a.bpg; with "01" it becomes .../image/a.webp; with "00" the original
            // URL is returned.
            if (android == 1) {
                return name.replace("/user_pic/", "/user_pic_bpg/")
                        .replace("/image/", "/image_bpg/")
                        .replace("/video/", "/video_bpg/")
                        .replace("/gif/","/gif_bpg/") + ".bpg";
            } else if (ios == 1) {
                return name + ".webp";
            } else {
                return orig_url;
            }
        }
        return url;
    }

    /**
     * Copies the file and returns the target path, except when both paths resolve to the same
     * file, which returns the source path without touching it.
     */
    public static String copyFile(String oldPath, String newPath) {
        try {
            File old = new File(oldPath);
            File newF = new File(newPath);
            // Copying a file onto itself would truncate it when the output stream opens, so
            // identical paths return early.
            if (TextUtils.equals(old.getAbsolutePath(), newF.getAbsolutePath())) {
                return oldPath;
            }
            // In the same directory the file is renamed, which moves it rather than copying, so
            // the source path no longer exists afterwards.
            if (TextUtils.equals(old.getParent(), newF.getParent())) {
                old.renameTo(newF);
                return newPath;
            }

            // For other directories the bytes are copied in 1 KB chunks; a missing source copies
            // nothing, but newPath is still returned.
            int byteread = 0;
            if (old.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];
                while ( (byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                fs.flush();
                fs.close();
                inStream.close();
            }
        }
        catch (Exception e) {
            Logger.e("copy file error");
            e.printStackTrace();
        }
        return newPath;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }
    /**
     * Matches by upper-cased suffix only, with no dot required, so "clipmp4" also counts; null
     * input throws.
     */
    public static boolean isVideoFile(final String file_name) {
        final String upper_name = file_name.toUpperCase();
        return upper_name.endsWith("MP4") || upper_name.endsWith("3GP")
                || upper_name.endsWith("3GPP") || upper_name.endsWith("3G2")
                || upper_name.endsWith("WMV") || upper_name.endsWith("3GPP2");
    }

    /**
     * Copies until end of stream and flushes, but closes neither stream; the caller owns both. An
     * error is logged and leaves whatever was already written.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) {
        try {
            int byteread = 0;
            byte[] buffer = new byte[1024];
            while ( (byteread = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, byteread);
            }
            outputStream.flush();
        }
        catch (Exception e) {
            Logger.e("copy error");
            e.printStackTrace();
        }
    }

    /**
     * Always copies bytes, with no same-path or rename shortcut, and returns the target's absolute
     * path even when the source is missing or the copy fails. saveVideo uses this overload.
     */
    public static String copyFile(File oldFile, File newFile) {
        try {
            int byteread = 0;
            if (oldFile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldFile); //读入原文件
                FileOutputStream fs = new FileOutputStream(newFile);
                byte[] buffer = new byte[1024];
                while ( (byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                fs.flush();
                fs.close();
                inStream.close();
            }
        }
        catch (Exception e) {
            Logger.e("copy file error");
            e.printStackTrace();
        }
        return newFile.getAbsolutePath();
    }

    /**
     * Writes the bitmap into the directory, creating it if needed, and returns the file, or null
     * on an I/O error.
     */
    public static File saveBitmapToSdcard(String dir, String imageName, Bitmap image) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File imageFile = new File(dir, imageName);
        Logger.d("saveImageToSdcard imageName: " + imageName);
        FileOutputStream fos = null;
        // An existing file of the same name is returned without writing, so the name acts as a
        // cache key and a newer bitmap with that name is not saved.
        if (imageFile.exists()) {
            return imageFile;
        }
        try {
            fos = new FileOutputStream(imageFile);
            // PNG is chosen only when the name ends in lowercase "png"; any other name gets JPEG
            // at quality 100.
            image.compress(imageName.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            }
        }
        return imageFile;
    }

    /**
     * Returns the target file without copying when it already exists, and otherwise returns it
     * after the copy attempt, whether or not the copy succeeded.
     */
    public static File copyFileToSdcard(String dir, String imageName, File oldFile) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File imageFile = new File(dir, imageName);
        Logger.d("saveImageToSdcard imageName: " + imageName);
        if (imageFile.exists()) {
            return imageFile;
        }
        // The string overload of copyFile renames instead of copying when oldFile already sits in
        // the same directory, so the original disappears in that case.
        copyFile(oldFile.getPath(), imageFile.getPath());
        return imageFile;
    }

    /**
     * Sends the media scanner broadcast for one file so it shows up in gallery apps.
     */
    public static void notifyMediaScanner(Context context, File mediaFile) {
        Logger.d("notifyUpdateMediaFile mediaFile:" + mediaFile);
        final Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(mediaFile);
        scanIntent.setData(contentUri);
        context.sendBroadcast(scanIntent);
    }

    /**
     * On API 17 and later, replaces the container's background with a blurred copy of the cover; a
     * null cover or container does nothing.
     */
    public static void setBlurBackground(View container, Bitmap cover) {
        if (cover != null && container != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Example: a 1000x600 cover is scaled by 0.2 to 200x120 and blurred with radius
                // 14; the BitmapDrawable then stretches it over the container.
                Bitmap outBitmap = blurBitmap(container.getContext(), cover, 14, 0.2f);
                if (outBitmap != null) {
                    final Drawable d = new BitmapDrawable(container.getResources(), outBitmap);
                    container.setBackground(d);
                }
            }
        }
    }

    /**
     * Scales the bitmap by the factor first and blurs at that size, so the result keeps the scaled
     * size: scale 0.2 shrinks, scale 8 enlarges.
     */
    public static Bitmap blurBitmap(Context context, Bitmap mBitmap, int blurRadius, float scale) {
        Bitmap inBitmap = Bitmap.createScaledBitmap(mBitmap, Math.round(mBitmap.getWidth() * scale),
                Math.round(mBitmap.getHeight() * scale), false);

        Bitmap outBitmap = Bitmap.createBitmap(inBitmap);
        final RenderScript rs = RenderScript.create(context);
        rs.setMessageHandler(new RenderScript.RSMessageHandler());
        final ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25 and throws for other values.
        blurScript.setRadius(blurRadius);
        blurScript.setInput(tmpIn);
        blurScript.forEach(tmpOut);
        tmpOut.copyTo(outBitmap);
        inBitmap.recycle();
        rs.destroy(); // release native memory of RenderScript
        // The allocations are destroyed after their context, which can raise
        // RSInvalidStateException. That exception is caught and only passed to Logger.e.
        try {
            tmpIn.destroy();
            tmpOut.destroy();
        }
        catch (RSInvalidStateException e) {
            Logger.e("RSInvalidStateException" + e.getLocalizedMessage());
        }
        return outBitmap;
    }

    /**
     * Takes the part of noBlurBitmap that lies under the container, at one eighth size, blurs it
     * back up to full size and sets it on bgView. noBlurBitmap must share the coordinate space of
     * the container's parent, and the container must be measured at 8 pixels or more each way, or
     * the bitmap gets a zero size and createBitmap throws.
     */
    public static void applyBlurBackground(Context context, Bitmap noBlurBitmap, TextView container, ImageView bgView) {
        int imgBgWidth = (int) (container.getMeasuredWidth() / 8.0f);
        int imgBgHeight = (int) (container.getMeasuredHeight() / 8.0f);
        Bitmap bmp = Bitmap.createBitmap(imgBgWidth, imgBgHeight, AppConstants.imageConfig);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        // The translate and scale map a source pixel at the container's left/top to (0,0): for a
        // container at (40, 800), source (40, 800) becomes (40/8 - 5, 800/8 - 100).
        canvas.translate(-container.getLeft() / 8.0f, -container.getTop() / 8.0f);
        canvas.scale(1.0f / 8, 1.0f / 8);
        canvas.drawBitmap(noBlurBitmap, 0, 0, paint);

        // Radius 1 blurs the small bitmap, and scale 8 brings it back up: a 400x160 container
        // gives 50x20 and then 400x160 again.
        Bitmap outBitmap = blurBitmap(context, bmp, 1, 8);
        // The measured width divided by 8 is truncated, so the enlarged bitmap can be a few pixels
        // short; rescaling to the measured size makes it match.
        outBitmap = scaleBitmap(outBitmap, container.getMeasuredWidth(), container.getMeasuredHeight());
        final Drawable bgDrawable = new BitmapDrawable(context.getResources(), outBitmap);

        bgView.setBackground(bgDrawable);
    }

    /**
     * Scales width and height by separate factors, so the aspect ratio is not kept: 200x100 to
     * 400x400 uses factors 2 and 4, with filtering on.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Same flow as savePhoto for GIFs: the name is taken from the URL, the result Snackbar comes
     * on the main thread, failures show nothing, and the message and action code 33 fire at once.
     */
    public static void saveGif(Context context, View toast, String mediaUrl, int fenravoId) {
        final String gifName = getFileName(mediaUrl);

        MediaLoader.saveGifFromUrl(App.getInstance().getApplicationContext(),
                mediaUrl, gifName)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> showSaveResult(toast, result.exists(), gifName), err -> {});


        App.getInstance().showMessage(context, R.string.gif_downloading);
        EventTracker.trackDownloadGif(fenravoId);
        EventReporter.sendUserActionToServer(fenravoId, 33);
    }

    /**
     * When the proxy URL points at a local file under storage, copies it into the pictures
     * directory and reports at once; otherwise downloads through MediaLoader.
     */
    public static void saveVideo(Context context, View toast, String mediaUrl, int fenravoId, boolean needTip) {
        String fileName = getFileName(mediaUrl);

        final String proxy_url = App.getProxyUrl(context, mediaUrl);
        Logger.d("saveVideo mediaUrl:" + mediaUrl + ", proxy_url: "+ proxy_url);
        // The local branch returns early, so it skips the downloading message, the tracking call
        // and action code 34.
        if (proxy_url.startsWith("file" +
                ":///storage")) {
            // local file
            final String localFile = proxy_url.substring(proxy_url.indexOf("storage"));
            // If the local proxy file is missing, mediaUrl keeps its original value, since only
            // the other branch replaces it with the proxy URL.
            final File localVideoFile = new File(localFile);
            if (localVideoFile.exists()) {
                final File picFile = new File(StoragePaths.fenravoPicturesDir, fileName);
                CommonUtils.copyFile(localVideoFile, picFile);
                Logger.i("copyFile" + picFile.exists());
                if (picFile.exists()) {
                    notifyMediaScanner(context, picFile);
                    // show save video result
                    if (needTip) {
                        showSaveResult(toast, true, fileName);
                    }
                } else {
                    if (needTip) {
                        showSaveResult(toast, false, fileName);
                    }
                }
                return;
            } else {
                Logger.e("saveVideo, not find proxy local file");
            }
        } else {
            // A remote proxy URL replaces the original, so the download goes through the proxy.
            mediaUrl = proxy_url;
        }

        // A failure always shows the failure Snackbar, even when needTip is false; success only
        // shows one when needTip is true.
        MediaLoader.saveVideo(context, mediaUrl, fileName)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<File>() {
                    @Override
                    public void onError(Throwable ex) {
                        Logger.e("onError: " + ex);
                        showSaveResult(toast, false, fileName);
                    }

                    @Override
                    public void onNext(File localFile) {
                        Logger.d("saveFenravoVideo onNext:" + localFile);
                        // show save video result
                        if (needTip) {
                            showSaveResult(toast, true, fileName);
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
        // The message and tracking run right after the download starts, not when it finishes.
        if (needTip) {
            App.getInstance().showMessage(context, R.string.video_downloading);
        }
        EventTracker.trackDownloadVideo(fenravoId);
        EventReporter.sendUserActionToServer(fenravoId, 34);
    }

    /**
     * Dismisses any current app Snackbar first so results do not pile up, then builds a long
     * Snackbar with the custom layout appended. Only a success adds the view-it button and the
     * share action.
     */
    public static void showSaveResult(final View container, boolean success, final String fileName) {
        App.getInstance().dismissSnackbar();

        // Snackbar.make needs the container in a view hierarchy, so a detached container shows
        // nothing.
        if(!container.isAttachedToWindow()){
            return;
        }

        final Snackbar snackbar = Snackbar.make(container, success ? R.string.saved_success : R.string.saved_fail,
                Snackbar.LENGTH_LONG);
        addLayoutToSnackbar(snackbar, R.layout.im, 1);
        Resources resources = container.getResources();
        if (success) {
            setSnackbarAction(snackbar, R.id.adk, resources.getString(R.string.see_it),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a cached user the tap does nothing.
                            if (SocialManager.getInstance().getCachedUserInfo() != null) {
                                UserDetailActivity.start(container.getContext(), SocialManager.getInstance().getAccountId(), SocialManager.getInstance().getUserInfo(container.getContext()).getNickName(), 124, null);
                            }
                        }
                    });

            // The share action rebuilds the saved path from the directory and name instead of
            // receiving the file itself.
            snackbar.setAction(R.string.share_content, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share path assumes the file was saved directly under fenravoPicturesDir
                    // with this name.
                    String savedFile = StoragePaths.fenravoPicturesDir + "/" + fileName;
                    SocialUtil.shareImage(v.getContext(), savedFile, null, 4);
                }
            });

            snackbar.setActionTextColor(ContextCompat.getColor(container.getContext(), R.color.bn));
        }

        snackbar.show();
    }

    /**
     * Inflates the layout with no parent, then adds it to the Snackbar's own layout at
     * wrap-content size, centered vertically. The cast expects the Snackbar view to be a
     * SnackbarLayout.
     */
    public static void addLayoutToSnackbar(Snackbar snackbar, int layoutId, int gravity) {
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        View customView = LayoutInflater.from(snackbarLayout.getContext()).inflate(layoutId, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        snackbarLayout.addView(customView, params);
    }

    /**
     * viewId must name a Button inside the Snackbar view, such as one from a layout added through
     * addLayoutToSnackbar; otherwise the cast fails or findViewById returns null.
     */
    public static void setSnackbarAction(Snackbar snackbar, int viewId, String message, View.OnClickListener clickListener) {
        View snackbarView = snackbar.getView();
        if (snackbarView != null) {
            ((Button) snackbarView.findViewById(viewId)).setText(message);
            ((Button) snackbarView.findViewById(viewId)).setTextColor(ContextCompat.getColor(snackbarView.getContext(), R.color.bn));
            snackbarView.findViewById(viewId).setOnClickListener(clickListener);
        }
    }

    /**
     * Returns true only when the download was started, not when it finished. The checks run in
     * order: storage permission, directory present or created, network available. The callback
     * gets the path on the main thread and only after a successful write; failures are logged and
     * nothing else is reported.
     */
    public static boolean downloadFileToSdcard(Context context, final String url, String dirPath, String fileName,
                                            final DownloadCallback callback) {
        if (!EasyPermissions.hasPermissions(context, AppConstants.storagePermissions)) {
            Logger.e("downloadFileToSdcard no storage permission.");
            return false;
        }

        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            boolean hasDir = dirFile.mkdirs();
            if (!hasDir) {
                Logger.e("downloadFileToSdcard create file dir failed");
                return false;
            }
        }

        if (!isNetworkConnected(App.getInstance().getApplicationContext())) {
            return false;
        }

        // An existing file with this name is deleted before the download starts.
        final File downFile = new File(dirPath + "/" + fileName);
        if (downFile.exists()) {
            Logger.d("downloadFileToSdcard delete downFile");
            downFile.delete();
        }

        Logger.d("downloadFileToSdcard downFile:" + downFile);
        // The copy runs on the io scheduler in 1 KB chunks over a connection wrapped by Firebase
        // Performance monitoring; results come back on the main thread.
        rx.Observable.create(new rx.Observable.OnSubscribe<String>() {
            @Override
            public void call(final rx.Subscriber<? super String> subscriber) {
                try {
                    URL myURL = new URL(url);
                    URLConnection ucon = (URLConnection) FirebasePerfUrlConnection.instrument(myURL.openConnection());
                    InputStream is = ucon.getInputStream();
                    int byteread = 0; // 读取的字节数
                    byte[] buffer = new byte[1024];
                    OutputStream os = new FileOutputStream(downFile);
                    while ( (byteread = is.read(buffer)) != -1) {
                        os.write(buffer, 0, byteread);
                    }
                    os.close();
                    is.close();
                    subscriber.onNext(downFile.getPath());
                }
                catch (Exception e) {
                    common.util.log.Logger.error(e);
                    subscriber.onError(e.getCause());
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String filePath) {
                // The callback may be null, in which case the download just completes.
                if (callback != null) {
                    callback.onDownloaded(filePath);
                }
            }
        });
        return true;
    }

    /**
     * If the http.agent property is unset, StringBuilder appends the text "null".
     */
    public static String getUserAgent()
    {
        StringBuilder stringBuilder = new StringBuilder();
        // The result has the form "FenravoApp/329 " followed by the system http.agent property.
        stringBuilder.append("FenravoApp").append("/").append(String.valueOf(329))
                .append(" ")
        .append(System.getProperty("http.agent"));
        return stringBuilder.toString();
    }

    /**
     * Receives the saved file path on the main thread once the whole body has been written.
     */
    public interface DownloadCallback {
        void onDownloaded(String filePath);
    }

    /**
     * Deletes depth-first, so each directory is emptied before its own delete; a path that does
     * not exist is ignored. Delete results are not checked, so a child that cannot be deleted
     * leaves its parents in place.
     */
    public static void deleteRecursively(final File f) {
        if (f.isFile()) {
            f.delete();
        }
        else if (f.isDirectory()) {
            final File[] files = f.listFiles();
            if (files == null || files.length == 0) {
                f.delete();
            } else {
                // Each child goes through the same method, so nested directories are emptied
                // before their own delete.
                for (final File child : files) {
                    deleteRecursively(child);
                }
                f.delete();
            }
        }
    }

    /**
     * Unlike formatCount, this switches to thousands at 1000 and rounds half up instead of cutting
     * off: 1550 gives "1.6K", 15678 gives "15.7K", and 999999 rounds to "1000.0K".
     */
    public static String formatNumber(final int count) {
        String countStr = "";
        if (count < 1000) {
            countStr = String.valueOf(count);
        } else if (count < 1000000) {
            // Locale.ENGLISH fixes the decimal separator as a dot whatever the device locale.
            countStr = String.format(Locale.ENGLISH, "%.1fK", count / 1000.0);
        } else {
            countStr = String.format(Locale.ENGLISH, "%.1fM", count / 1000000.0);
        }
        return countStr;
    }

    /**
     * Returns whether the package is installed; any lookup exception is logged and counts as not
     * installed.
     */
    public static boolean isPackageInstalled(Context context, final String packageName) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);

        } catch (Exception e) {
            common.util.log.Logger.error(e);
        }
        if (applicationInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * Parses an intent URI, or a plain URI used as intent data, with no flags; a syntax error
     * gives null.
     */
    public static Intent parseIntent(String uriString) {
        try {
            Intent intent = Intent.parseUri(uriString, 0);
            // A URI with no action is treated as a view request; a launcher main intent gets
            // RESET_TASK_IF_NEEDED so an existing task is brought to its root state.
            if (intent.getAction() == null) {
                intent.setAction(Intent.ACTION_VIEW);
            } else if (intent.getAction().equals(Intent.ACTION_MAIN)
                    && intent.getCategories() != null
                    && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            }
            return intent;
        }
        catch (final URISyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the score rounded down to a multiple of five for scores of five or more, and 0
     * otherwise: 23 gives 20, 5 gives 5, 4 and negative scores give 0.
     */
    public static int getRewardCount(final Context context, final int score) {
        // first reward
        boolean firstReward = SharedPrefsUtils.getBoolean3(context,
                "fenravo_prefs", "first_reward", true);
        int reward_count = 0;
        // score % 5 is the remainder over the last full multiple of five, so subtracting it rounds
        // down.
        if (score >= 5) {
            reward_count = score - (score % 5);
        }
        else {
            if (firstReward && score >= 5) {
                reward_count = score - (score % 5);
                SharedPrefsUtils.putBoolean3(context,
                        "fenravo_prefs", "first_reward", false);
            }
        }
        return reward_count;
    }

    /**
     * Points each item at its downloaded local copy when the cache holds one of the expected size;
     * items are changed in place and the same list is returned.
     */
    public static List<FenravoItem> updateLocalMediaUrls(final List<FenravoItem> injoys) {
        for (FenravoItem fenravoItem : injoys) {
            final String mediaUrl = fenravoItem.mediaUrl;

            // get data from cache first
            if (downloadedFileCache.containsKey(mediaUrl)) {
                // Cache values have the form "<path>#####<size>", as written by cacheFileSize, so
                // parts[0] is the local path and parts[1] the byte size recorded at caching time.
                final String[] parts = downloadedFileCache.get(mediaUrl).split("#####");
                String cacheFile = parts[0];
                long cacheFileSize = Long.valueOf(parts[1]);
                long fileSize = 0;
                try {
                    final File file = new File(cacheFile);
                    fileSize = getFileSize(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.e("updateMediaUrl, size:" + fileSize + ", " + cacheFile);
                // Example: cached size 2048 and a file that now measures 2048 switches the item to
                // the local path. A missing file measures 0, which never matches because
                // cacheFileSize only stores sizes above 0, so the remote URL stays.
                if (fileSize == cacheFileSize) {
                    fenravoItem.mediaUrl = cacheFile;
                    // For these fenravoType values the preview URL is also pointed at the local
                    // file. Other types keep their remote preview.
                    if (fenravoItem.fenravoType == 2
                            || fenravoItem.fenravoType == 4
                            || fenravoItem.fenravoType == 12
                            || fenravoItem.fenravoType == 13) {
                        fenravoItem.mediaPreviewUrl = cacheFile;
                    }
                }
            }
        }
        return injoys;
    }

    /**
     * Scales src to the cached screen width, keeping its aspect ratio, then draws the watermark at
     * 40% size near the top-left corner onto a new ARGB_8888 bitmap. The width is 720 until
     * initDeviceInfo runs.
     */
    public static Bitmap addWatermark(Bitmap src, Bitmap watermark) {
        int width = src.getWidth();
        int height = src.getHeight();
        Logger.d("WaterMask :" + width);
        Logger.d("WaterMask :" + height);

        // Example: a 540x960 source on a 1080-pixel-wide screen gives scaleW 2, so the scaled
        // source is 1080x1920.
        float scaleW = getScreenWidth() / (float)width;
        float newHeight = scaleW * height;

        // newHeight / height equals scaleW, so both axes scale by the same factor.
        float scaleHeight = newHeight / (float)height ;
        Matrix matrixSize = new Matrix();
        matrixSize.postScale( scaleW, scaleHeight);

        src = Bitmap.createBitmap(src, 0, 0, width, height, matrixSize, true);

        //缩放水印的宽和高
        float scaleW_W = 0.4f;
        float scaleH_W = 0.4f;
        int watermark_width = watermark.getWidth();
        int watermark_height = watermark.getHeight();
        Matrix matrix_w = new Matrix();
        matrix_w.postScale(scaleW_W, scaleH_W);
        // Example: a 300x100 watermark becomes 120x40.
        watermark = Bitmap.createBitmap(watermark, 0, 0, watermark_width, watermark_height, matrix_w, true);
        watermark_width = watermark.getWidth();
        watermark_height = watermark.getHeight();

        Bitmap icon = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);

        canvas.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src

        // The watermark's top-left corner sits 20 pixels in from each edge of the scaled source.
        canvas.drawBitmap(watermark, 20, 20, null);

        canvas.save();

        canvas.restore();

        return icon;
    }

    /**
     * Logs the event with one parameter, the account id and device id joined by two underscores; a
     * null context logs nothing.
     */
    public static void logEvent(final String eventName, Context context) {
        if (context == null) {
            return;
        }
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        final int uid = SocialManager.getInstance().getAccountId();
        final String deviceId = DeviceUtils.getDeviceId(context);
        Bundle bundle = new Bundle();
        // Example: account 42 on device d1 gives the item id 42__d1.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, uid + "__" + deviceId);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Copies the caller's bundle first, then sets the combined id, so a caller value under the
     * same key is replaced.
     */
    public static void logEventWithBundle(final String eventName, Context context, Bundle eventBundle) {
        if (context == null) {
            return;
        }
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        if (eventBundle != null) {
            // A null bundle just leaves only the id parameter.
            bundle.putAll(eventBundle);
        }
        final int uid = SocialManager.getInstance().getAccountId();
        final String deviceId = DeviceUtils.getDeviceId(context);

        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, uid + "__" + deviceId);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /** Opens the post's detail; an id that is not a number opens nothing. */
    private static boolean startDetail(Context context, String fenravoId) {
        try {
            FenravoDetailActivity.start(context, 10, Integer.valueOf(fenravoId));
            return true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only when an activity was started. Web links must use an http or https scheme
     * on the site host; custom-scheme links use the share and video hosts. Branches are tested top
     * to bottom and the first matching condition decides.
     */
    public static boolean handleAppLink(Context context, Uri data) {
        if (data != null) {
            final String scheme = data.getScheme();
            final String host = data.getHost();
            final String path = data.getPath();
            final String query = data.getQuery();
            final String fenravo_id = data.getQueryParameter("fenravo_id");
            Logger.e("scheme:" + scheme + ", host:" + host + ", path:" + path + ", query:" + query);
            if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(host)) {
                // This branch is tested first and matches any path once fenravo_id is present. A
                // link such as "/quiz.html?fenravo_id=5" therefore never reaches the quiz or invite
                // branches and returns false unless its path is one of the three share pages.
                if (scheme.startsWith("http") && TextUtils.equals(host, "www.app-site.example")
                        && !TextUtils.isEmpty(fenravo_id)) {
                    Logger.i("app link, path:" + path);
                    if (TextUtils.equals(path, "/share.html")
                            || TextUtils.equals(path, "/h5/FenravoDetail.html")
                            || TextUtils.equals(path, "/h5/share.html")) {
                        Logger.i("startFenravoDetailActivity");
                        return startDetail(context, fenravo_id);
                    }
                } else if (scheme.startsWith("http") && TextUtils.equals(host, "www.app-site.example")
                        && TextUtils.equals(path, "/quiz.html")) {
                    // A missing quiz_id gives false, and a non-numeric one fails in
                    // Integer.valueOf and also gives false.
                    final String quizIdStr = data.getQueryParameter("quiz_id");
                    if (TextUtils.isEmpty(quizIdStr)) {
                        return false;
                    }
                    try {
                        QuizDetailActivity.startWithEnterMode(context, Integer.valueOf(quizIdStr));
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                } else if (scheme.startsWith("http") && TextUtils.equals(host, "www.app-site.example") && !TextUtils.isEmpty
                        (path) && path.startsWith("/gp/numberinvite")) {
                    // The three invite branches match by path prefix and open their screens with
                    // no extras apart from LoveTestActivity's enter_mode.
                    final Intent intent = new Intent(context, LuckyNumberActivity.class);
                    context.startActivity(intent);
                    return true;
                } else if (scheme.startsWith("http") && TextUtils.equals(host, "www.app-site.example") && !TextUtils.isEmpty
                        (path) && path.startsWith("/gp/godinvite")) {
                    final Intent intent = new Intent(context, PatronActivity.class);
                    context.startActivity(intent);
                    return true;
                } else if (scheme.startsWith("http") && TextUtils.equals(host, "www.app-site.example") && !TextUtils.isEmpty
                        (path) && path.startsWith("/gp/loveinvite")) {
                    final Intent intent = new Intent(context, LoveTestActivity.class);
                    intent.putExtra("enter_mode", 10);
                    context.startActivity(intent);
                    return true;
                } else if (scheme.startsWith("http") && TextUtils.equals(host, "www.app-site.example") && !TextUtils.isEmpty
                        (path) && path.startsWith("/co/earnjoy/facefortune/")) {
                    // This prefix has to be tested before the general co branch below, which would
                    // also match it. Example: /co/earnjoy/facefortune/abc passes facefortune/abc
                    // as co_link.
                    final Intent intent = new Intent();
                    intent.setClass(context, FaceFortuneActivity.class);
                    intent.putExtra("enter_mode", 12);
                    intent.putExtra("co_link", path.replace("/co/earnjoy/", ""));
                    context.startActivity(intent);
                    return true;
                } else if (scheme.startsWith("http") && TextUtils.equals(host, "www.app-site.example") && !TextUtils.isEmpty
                        (path) && path.startsWith("/co/")) {
                    // Example: the path /co/xyz passes xyz as co_link to the home activity.
                    final Intent intent = new Intent();
                    intent.setClass(context, FenravoActivity.class);
                    intent.putExtra("enter_mode", 12);
                    intent.putExtra("co_link", path.replace("/co/", ""));
                    context.startActivity(intent);
                    return true;
                } else if (TextUtils.equals(scheme, "app-site.example") && TextUtils.equals(host, "share") && !TextUtils.isEmpty(fenravo_id)) {
                    // Custom-scheme share links need fenravo_id; startDetail returns false when it
                    // is not a number.
                    Logger.i("deep link, host:" + host);
                    return startDetail(context, fenravo_id);
                } else if (TextUtils.equals(scheme, "app-site.example") && TextUtils.equals(host, "video")) {
                    // Without an id, the home activity opens on tab 0, child tab 2; a non-numeric
                    // id makes Integer.valueOf throw, which is caught and returns false.
                    if (TextUtils.isEmpty(fenravo_id)) {
                        // hot tab, 0 ; video child tab, 2
                        final Intent intent = new Intent(context, FenravoActivity.class);
                        intent.putExtra("tab_id", 0);
                        intent.putExtra("sub_tab_id", 2);
                        context.startActivity(intent);
                        return true;
                    }

                    try {
                        final Intent intent = new Intent(context, ShowVideoActivity.class);
                        intent.putExtra("fenravo_id", Integer.valueOf(fenravo_id));
                        intent.putExtra("enter_mode", 10);
                        context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        Logger.d("Exception " + e.getLocalizedMessage());
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Saves the bitmap as WEBP at quality 90 under the app's private files directory in images and
     * returns the absolute path, or null on an I/O error.
     */
    public static String saveBitmapAsWebp(final Context context, Bitmap bitmap, String fileName) {
        File dir = new File(context.getFilesDir().getAbsolutePath(), "images");
        Logger.d("saveBitmap " + dir.getAbsolutePath());
        if (!dir.exists()) {
            dir.mkdir();
        }
        File imageFile = new File(dir, fileName);
        // An existing file is returned without rewriting, so a later bitmap with the same name is
        // not saved.
        if (imageFile.exists()) {
            return imageFile.getAbsolutePath();
        }
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            // The stream is flushed and closed only when compress reports success.
            if (bitmap.compress(Bitmap.CompressFormat.WEBP, 90, fos)) {
                fos.flush();
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return imageFile.getAbsolutePath();
    }

    /**
     * Logs only on the day the user registered: the stored register day must equal today's
     * midnight from getTodayStartMillis exactly, and the default of 0 never does. Extra bundles go
     * through logEventWithBundle, otherwise logEvent is used.
     */
    public static void logUserEvent(final String eventName, final Context context, final Bundle... bundles) {
        if (context == null) {
            return;
        }
        // Firebase
        if (SharedPrefsUtils.getLong3(context,
                "fenravo_prefs", "user_register_day", 0L) ==
                CommonUtils.getTodayStartMillis()) {
            // Bundles are merged in order, so a later bundle's key replaces an earlier one's.
            if (bundles != null && bundles.length > 0) {
                final Bundle firebaseBundle = new Bundle();
                for (final Bundle bundle : bundles) {
                    firebaseBundle.putAll(bundle);
                }
                logEventWithBundle(eventName, context, firebaseBundle);
            } else {
                logEvent(eventName, context);
            }
        }
    }

    /**
     * Shows a dialog with title, content and two buttons and returns it, or returns null for a
     * null activity. The buttons do not dismiss the dialog themselves; each callback receives it
     * and must dismiss it, and with a null callback the tap leaves the dialog open.
     */
    public static Dialog showConfirmDialog(final Activity context, String title, String content
            , final Action1<DialogInterface> onPositiveClickListener, final Action1<DialogInterface> onNegativeClickListener) {
        if (context == null) {
            return null;
        }
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.cm);
        // The view lookups below need the layout set by setContentView, which happens before this
        // line.
        dialog.show();

        ((TextView)dialog.findViewById(R.id.ts)).setText(title);

        ((TextView)dialog.findViewById(R.id.tg)).setText(content);

        // The listener runs on every tap, so a callback that does not dismiss the dialog can be
        // called again.
        dialog.findViewById(R.id.tn).setOnClickListener(view -> {
            if (onPositiveClickListener != null) {
                onPositiveClickListener.call(dialog);
            }
        });

        dialog.findViewById(R.id.tm).setOnClickListener(view -> {
            if (onNegativeClickListener != null) {
                onNegativeClickListener.call(dialog);
            }
        });

        return dialog;
    }
}
