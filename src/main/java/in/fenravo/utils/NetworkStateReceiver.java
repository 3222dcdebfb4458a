/*
 * Records the current network type in App whenever connectivity changes. If the active network is
 * connected or connecting, its type is stored; otherwise App.NETWORK_NONE is stored.
 */
package in.fenravo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.orhanobut.logger.Logger;

import in.fenravo.App;

/**
 * 监听网络状态
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected here, so the type can be updated
        // before the link is usable.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        if (isConnected) {
            App.getInstance().updateNetworkType(activeNetwork.getType());
            // The Wi-Fi check only picks the log text; the stored type was already set above.
            boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            if (isWiFi) {
                Logger.v("NetworkStateReceiver", new Object[]{"Have Wifi Connection"});
            } else {
                Logger.v("NetworkStateReceiver", new Object[]{"Don't have Wifi Connection"});
            }
        } else {
            App.getInstance().updateNetworkType(App.NETWORK_NONE);
        }
    }
}
