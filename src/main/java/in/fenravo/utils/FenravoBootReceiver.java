package in.fenravo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.push.d_2;
import c.g.a.a_2;

public class FenravoBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        a_2.b("onReceive action = " + action);

        try {
            // Device boot and device unlock both lead to the same call with this context. Other
            // actions do nothing further.
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                d_2.a(context);
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                d_2.a(context);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
