/*
 * Starts the push service through PushLauncher.start when the device finishes booting or the user
 * unlocks the screen. Any other action is only logged.
 */
package in.fenravo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.push.PushLauncher;
import com.orhanobut.logger.Logger;

public class FenravoBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.d("onReceive action = " + action);

        try {
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                PushLauncher.start(context);
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                PushLauncher.start(context);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
