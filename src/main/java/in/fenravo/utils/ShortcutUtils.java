package in.fenravo.utils;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

public class ShortcutUtils {
    /**
     * Asks the launcher to pin a shortcut that opens component with the extras enter_mode, tab_id
     * and sub_tab_id. The launcher's answer goes to ShortcutsReceiver. Returns false when the
     * launcher cannot pin shortcuts.
     */
    public static boolean addShortcut(Context context, String label, int iconRes, ComponentName component,
                                      int enterMode, int tabId, int subTabId) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(component);
        intent.putExtra("enter_mode", enterMode);
        intent.putExtra("tab_id", tabId);
        intent.putExtra("sub_tab_id", subTabId);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, label)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        PendingIntent callback = PendingIntent.getBroadcast(context, 0,
                new Intent(context, ShortcutsReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        return ShortcutManagerCompat.requestPinShortcut(context, shortcut, callback.getIntentSender());
    }
}
