/*
 * Static helpers that open a named private SharedPreferences file on each call and read or write a
 * single typed value. Writers use commit, which writes to disk synchronously on the calling thread
 * before returning. The two MultiProcess getters open the file with MODE_MULTI_PROCESS, which
 * makes the framework reload it if another process changed it.
 */
package app.magic;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtil {

	public static SharedPreferences getPrefs(Context context, String prefsName) {
		// Context.getSharedPreferences caches one instance per file name, so repeated calls here
		// reuse the same object rather than rereading the file.
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}
	
	public static void putString(Context c, String prefsName, String key, String value) {
		getPrefs(c, prefsName).edit().putString(key, value).commit();
	}
	
	public static void putInt(Context c, String prefsName, String key, int value) {
		getPrefs(c, prefsName).edit().putInt(key, value).commit();
	}
	
	public static String getString(Context c, String prefsName, String key, String defVal) {
		return getPrefs(c, prefsName).getString(key, defVal);
	}

	public static boolean getBooleanMultiProcess(Context c, String prefsName, String key, boolean defVal) {
		// Opens the file directly instead of through getPrefs, because the multi-process flag has
		// to be passed when the file is opened.
		SharedPreferences prefs = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
		return prefs.getBoolean(key, defVal);
	}
	
	public static void putBoolean(Context c, String prefsName, String key, boolean value) {
		getPrefs(c, prefsName).edit().putBoolean(key, value).commit();
	}
	
	public static int getInt(Context c, String prefsName, String key, int defVal) {
		return getPrefs(c, prefsName).getInt(key, defVal);
	}
	
	public static void putLong(Context c, String prefsName, String key, long value) {
		getPrefs(c, prefsName).edit().putLong(key, value).commit();
	}
	
	public static boolean getBoolean(Context c, String prefsName, String key, boolean defVal) {
		return getPrefs(c, prefsName).getBoolean(key, defVal);
	}
	
	public static int getIntMultiProcess(Context c, String prefsName, String key, int defVal) {
		SharedPreferences prefs = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
		return prefs.getInt(key, defVal);
	}
	
	public static long getLong(Context c, String prefsName, String key, long defVal) {
		return getPrefs(c, prefsName).getLong(key, defVal);
	}
	
}
