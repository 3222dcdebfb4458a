package in.fenravo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orhanobut.logger.Logger;

/**
 * Passes only the broadcast's action string to Logger.d and does nothing else.
 */
public class ShortcutsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("ShortcutsReceiver onReceive : " + intent.getAction());
    }
}
