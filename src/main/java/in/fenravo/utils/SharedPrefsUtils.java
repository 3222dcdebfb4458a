/*
 * Every call opens the named file and touches one key, and nothing is kept here between calls, so
 * callers such as ActivityTracker pass the file name each time. Plain getters and setters go
 * through SharedPrefsUtil; contains, remove and clearPreferences edit the object returned by
 * getPrefs; the MultiProcess setters write through getMultiProcessPrefs while their getters go
 * through SharedPrefsUtil.
 */
package in.fenravo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.magic.SharedPrefsUtil;

/**
 * Reads and writes one key of a named preferences file per call; the caller names the file each
 * time. Hands on to app.magic.SharedPrefsUtil: setters commit, so the value is stored when they return. The "3" and "2" variants do the
 * same as the plain ones. The MultiProcess variants reopen the file so values written by another
 * process are seen.
 */
public class SharedPrefsUtils {

    /**
     * contains, remove and clearPreferences all work on the object returned here.
     */
    public static SharedPreferences getPrefs(Context context, String prefsName) {
        return SharedPrefsUtil.getPrefs(context, prefsName);
    }

    /**
     * MODE_MULTI_PROCESS makes getSharedPreferences reload the file when it changed on disk, which
     * is how writes from another process become visible; the flag is deprecated on newer Android
     * versions.
     */
    private static SharedPreferences getMultiProcessPrefs(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public static void putBoolean(Context context, String prefsName, String key, boolean value) {
        SharedPrefsUtil.putBoolean(context, prefsName, key, value);
    }

    public static boolean getBoolean(Context context, String prefsName, String key, boolean defValue) {
        return SharedPrefsUtil.getBoolean(context, prefsName, key, defValue);
    }

    public static void putInt(Context context, String prefsName, String key, int value) {
        SharedPrefsUtil.putInt(context, prefsName, key, value);
    }

    public static int getInt(Context context, String prefsName, String key, int defValue) {
        return SharedPrefsUtil.getInt(context, prefsName, key, defValue);
    }

    public static void putLong(Context context, String prefsName, String key, long value) {
        SharedPrefsUtil.putLong(context, prefsName, key, value);
    }

    /**
     * The default is returned when the key is absent; ActivityTracker passes 0L, so the first stop
     * of a new day starts that day's total at zero.
     */
    public static long getLong(Context context, String prefsName, String key, long defValue) {
        return SharedPrefsUtil.getLong(context, prefsName, key, defValue);
    }

    public static void putString(Context context, String prefsName, String key, String value) {
        SharedPrefsUtil.putString(context, prefsName, key, value);
    }

    public static String getString(Context context, String prefsName, String key, String defValue) {
        return SharedPrefsUtil.getString(context, prefsName, key, defValue);
    }

    public static void putBoolean3(Context context, String prefsName, String key, boolean value) {
        putBoolean(context, prefsName, key, value);
    }

    public static boolean getBoolean3(Context context, String prefsName, String key, boolean defValue) {
        return getBoolean(context, prefsName, key, defValue);
    }

    public static void putInt3(Context context, String prefsName, String key, int value) {
        putInt(context, prefsName, key, value);
    }

    public static int getInt3(Context context, String prefsName, String key, int defValue) {
        return getInt(context, prefsName, key, defValue);
    }

    public static void putLong3(Context context, String prefsName, String key, long value) {
        putLong(context, prefsName, key, value);
    }

    public static long getLong3(Context context, String prefsName, String key, long defValue) {
        return getLong(context, prefsName, key, defValue);
    }

    public static void putString3(Context context, String prefsName, String key, String value) {
        putString(context, prefsName, key, value);
    }

    public static String getString3(Context context, String prefsName, String key, String defValue) {
        return getString(context, prefsName, key, defValue);
    }

    /**
     * commit writes the file before returning, so another process that reads right after sees the
     * value; its boolean result is not passed on.
     */
    public static void putBooleanMultiProcess(Context context, String prefsName, String key, boolean value) {
        getMultiProcessPrefs(context, prefsName).edit().putBoolean(key, value).commit();
    }

    public static boolean getBooleanMultiProcess(Context context, String prefsName, String key, boolean defValue) {
        return SharedPrefsUtil.getBooleanMultiProcess(context, prefsName, key, defValue);
    }

    public static void putIntMultiProcess(Context context, String prefsName, String key, int value) {
        getMultiProcessPrefs(context, prefsName).edit().putInt(key, value).commit();
    }

    public static int getIntMultiProcess(Context context, String prefsName, String key, int defValue) {
        return SharedPrefsUtil.getIntMultiProcess(context, prefsName, key, defValue);
    }

    /**
     * Stores true under key, the flag that contains reads back.
     */
    public static void markTrue(Context context, String prefsName, String key) {
        putBoolean(context, prefsName, key, true);
    }

    /**
     * True when key holds any value in the file.
     */
    public static boolean contains(Context context, String prefsName, String key) {
        // Checks presence only, so a key stored as false, or of any other type, also counts; only
        // remove or clearPreferences make it false again.
        return getPrefs(context, prefsName).contains(key);
    }

    /**
     * Gives the same answer as contains for every input.
     */
    public static boolean contains2(Context context, String prefsName, String key) {
        return contains(context, prefsName, key);
    }

    public static void remove(Context context, String prefsName, String key) {
        // A key that is absent leaves the file unchanged.
        getPrefs(context, prefsName).edit().remove(key).commit();
    }

    /**
     * Removes every key of the file.
     */
    public static void clearPreferences(Context context, String prefsName) {
        // Afterwards every getter returns its default and contains returns false until a key is
        // written again.
        getPrefs(context, prefsName).edit().clear().commit();
    }
}
