package in.fenravo.core;

import org.junit.BeforeClass;
import in.fenravo.Harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import in.fenravo.utils.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Round trips on real SharedPreferences, in the pairs the app writes and reads: a value written
 * by one screen with one variant is read by another screen with another.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPrefsUtilsTest {
    /** The app reads the server's address once per sandbox: every test class points it at the stub server first. */
    @BeforeClass
    public static void server() {
        Harness.server();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesRoundTripAcrossVariantsAndFiles() {
        // Defaults while nothing is stored (SocialManager's first_open, App's user type).
        assertTrue(SharedPrefsUtils.getBoolean3(context, "common_config", "first_open", true));
        assertEquals(-1, SharedPrefsUtils.getInt(context, "fenravo_prefs", "fenravo_user_type", -1));
        assertEquals(0L, SharedPrefsUtils.getLong(context, "fenravo_prefs", "user_register_day", 0L));
        assertNull(SharedPrefsUtils.getString3(context, "fenravo_prefs", "fenravo_GAID", null));

        // Written with one variant, read with the other (SocialManager, FenravoActivity, App).
        SharedPrefsUtils.putBoolean(context, "common_config", "first_open", false);
        assertFalse(SharedPrefsUtils.getBoolean3(context, "common_config", "first_open", true));
        SharedPrefsUtils.putInt3(context, "fenravo_prefs", "user_state", 2);
        assertEquals(2, SharedPrefsUtils.getInt(context, "fenravo_prefs", "user_state", 0));
        long day = 1_700_000_000_000L;
        SharedPrefsUtils.putLong(context, "fenravo_prefs", "user_register_day", day);
        assertEquals(day, SharedPrefsUtils.getLong3(context, "fenravo_prefs", "user_register_day", 0L));
        SharedPrefsUtils.putString3(context, "social_prefs", "visitor_user_info", "{\"accountId\":7}");
        assertEquals("{\"accountId\":7}", SharedPrefsUtils.getString(context, "social_prefs", "visitor_user_info", ""));

        // The file is part of the key: the same key in another file is unset.
        assertEquals(0, SharedPrefsUtils.getInt3(context, "common_config", "user_state", 0));
        assertEquals("", SharedPrefsUtils.getString3(context, "fenravo_prefs", "visitor_user_info", ""));

        // Stored means stored: another reader of the file sees the committed values.
        assertEquals(2, context.getSharedPreferences("fenravo_prefs", Context.MODE_PRIVATE).getInt("user_state", 0));
    }

    @Test
    public void flagsMultiProcessValuesRemovalAndClearing() {
        // The comment "up" marks: written by markTrue, asked with contains / contains2.
        assertFalse(SharedPrefsUtils.contains2(context, "comment_up_table", "41"));
        SharedPrefsUtils.markTrue(context, "comment_up_table", "41");
        assertTrue(SharedPrefsUtils.contains2(context, "comment_up_table", "41"));
        assertTrue(SharedPrefsUtils.contains(context, "comment_up_table", "41"));
        assertFalse(SharedPrefsUtils.contains(context, "comment_reply_up_table", "41"));

        // Multi-process values are the same entries the plain getters read (social_prefs user_id).
        assertTrue(SharedPrefsUtils.getBooleanMultiProcess(context, "common_config", "notification", true));
        SharedPrefsUtils.putBooleanMultiProcess(context, "common_config", "notification", false);
        assertFalse(SharedPrefsUtils.getBooleanMultiProcess(context, "common_config", "notification", true));
        SharedPrefsUtils.putIntMultiProcess(context, "social_prefs", "user_id", 1234);
        assertEquals(1234, SharedPrefsUtils.getIntMultiProcess(context, "social_prefs", "user_id", 0));
        assertEquals(1234, SharedPrefsUtils.getInt3(context, "social_prefs", "user_id", 0));

        // remove drops one key (SocialUtil.clearUserInfo), the file keeps the others.
        SharedPrefsUtils.putString3(context, "social_prefs", "user_info", "{}");
        SharedPrefsUtils.remove(context, "social_prefs", "user_info");
        assertFalse(SharedPrefsUtils.contains(context, "social_prefs", "user_info"));
        assertTrue(SharedPrefsUtils.contains(context, "social_prefs", "user_id"));

        // clearPreferences empties one file only (tab_load_times_table on a refresh).
        SharedPrefsUtils.putLong3(context, "tab_load_times_table", "0", 5L);
        SharedPrefsUtils.clearPreferences(context, "tab_load_times_table");
        assertFalse(SharedPrefsUtils.contains(context, "tab_load_times_table", "0"));
        assertTrue(SharedPrefsUtils.contains2(context, "comment_up_table", "41"));
    }
}
