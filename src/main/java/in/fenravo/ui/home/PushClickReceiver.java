/*
 * Receives notification click broadcasts and passes them unchanged to the push library's
 * NotificationClickReceiver handling.
 */
package in.fenravo.ui.home;

import android.content.Context;
import android.content.Intent;

import com.alsatec.center.push.service.NotificationClickReceiver;

public class PushClickReceiver extends NotificationClickReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
