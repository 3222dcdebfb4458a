/*
 * Switches which of two launcher activity components is enabled, using the has_magic_app boolean
 * in the fp_config prefs as a record of the current state. enableYellowIcon disables the Default
 * component, enables the Yellow one and sets the flag, while checkDefaultIcon does the reverse and
 * clears it. Because of the flag guard, a call is a no-op when the state already matches, so
 * repeated calls don't touch PackageManager.
 */
package app.magic;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import common.util.log.Logger;

public class MagicIconHelper {
    public static void setHasMagicApp(Context context, boolean hasMagic) {
        SharedPrefsUtil.putBoolean(context, "fp_config", "has_magic_app", hasMagic);
    }

    public static void enableYellowIcon(Context context) {
        boolean hasMagic = SharedPrefsUtil.getBoolean(context, "fp_config", "has_magic_app", false);
        Logger.log("magicToYellowIcon hasMagicApp:" + hasMagic);
        if(!hasMagic) {
            try {
                PackageManager pm = context.getPackageManager();
                // DONT_KILL_APP keeps the running process alive while the component state changes.
                pm.setComponentEnabledSetting(new ComponentName(context, "in.fenravo.ui.splash.MagicActivityDefault"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(new ComponentName(context, "in.fenravo.ui.splash.MagicActivityYellow"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Runs whether or not the switch above threw, since the catch only logs, so the flag
            // records the switch as done in both cases.
            setHasMagicApp(context, true);
        }
    }

    public static void checkDefaultIcon(Context context) {
        boolean hasMagic = SharedPrefsUtil.getBoolean(context, "fp_config", "has_magic_app", false);
        Logger.log("checkMagicDefaultIcon hasMagicApp:" + hasMagic);
        if(hasMagic) {
            try {
                PackageManager pm = context.getPackageManager();
                pm.setComponentEnabledSetting(new ComponentName(context, "in.fenravo.ui.splash.MagicActivityDefault"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(new ComponentName(context, "in.fenravo.ui.splash.MagicActivityYellow"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                Logger.logException(e);
            }
            setHasMagicApp(context, false);
        }
    }
}
