package in.fenravo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import c.g.a.a_2;

/**
 * Passes only the broadcast's action string to a_2.b and does nothing else.
 */
public class ShortcutsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        a_2.b("ShortcutsReceiver onReceive : " + intent.getAction());
    }
}
