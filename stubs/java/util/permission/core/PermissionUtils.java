// Stand-in for a permission helper no registry serves (util.permission.core.PermissionUtils); it asks through EasyPermissions, as the rest of the app does.
package util.permission.core;

import android.app.Activity;
import android.content.Context;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionUtils {

    public static boolean hasPermissions(Context context, String... permissions) {
        return EasyPermissions.hasPermissions(context, permissions);
    }

    /** Asks from an activity context; the result comes to that activity. Other contexts cannot ask. */
    public static void requestPermissions(Context context, String rationale, int requestCode, String... permissions) {
        if (context instanceof Activity) {
            EasyPermissions.requestPermissions((Activity) context, rationale, requestCode, permissions);
        }
    }
}
