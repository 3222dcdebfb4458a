/*
 * Sends broadcasts to the app's own receivers through Robolectric and checks what they leave
 * behind: the network type App reports, the services and activities recorded on the shadow
 * application, and which of two launcher aliases is enabled. The server is started once for the
 * class. Each broadcast is followed by Harness.run, so the assertions read shadow state only after
 * that step. The last test switches the icon with MagicIconHelper and switches it back by starting
 * FPushService with the enter-app action.
 */
package in.fenravo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import app.magic.MagicIconHelper;

import com.alsatec.center.push.service.FPushService;

import in.fenravo.App;
import in.fenravo.Harness;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Receivers as the manifest registers them, and the launcher icon switch. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    /**
     * The cast to Application lets shadowOf expose the queues of started services and started
     * activities that the tests read.
     */
    private static Application app() {
        return (Application) Accounts.context();
    }

    /**
     * setPackage limits delivery to this app's receivers, which are the ones the manifest
     * registers. Harness.run(100) is called before returning, so every caller asserts after it.
     */
    private static void broadcast(Intent intent) {
        app().sendBroadcast(intent.setPackage(app().getPackageName()));
        Harness.run(100);
    }

    @Test
    public void networkChangesReachTheApp() {
        // The shadow's active network is set to a connected Wi-Fi network, so when the receiver
        // reads it after CONNECTIVITY_ACTION it finds TYPE_WIFI.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(ConnectivityManager.TYPE_WIFI, App.getInstance().getNetworkType());
        // With no active network at all, the app's reported type becomes -100, the value this test
        // expects for that case.
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(-100, App.getInstance().getNetworkType());
    }

    @Test
    public void bootAndUnlockStartThePushService() {
        // Both actions must start the same service. The started-service list is cleared each
        // round, so getNextStartedService returns only what this action started. The action string
        // labels a failing assertNotNull.
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_USER_PRESENT}) {
            shadowOf(app()).clearStartedServices();
            broadcast(new Intent(action));
            Intent service = shadowOf(app()).getNextStartedService();
            assertNotNull(action, service);
            assertEquals(FPushService.class.getName(), service.getComponent().getClassName());
        }
    }

    @Test
    public void notificationTapOpensItsScreenAndShortcutCallbackOnlyLogs() {
        // The intent_nf extra is an intent URI naming UserCenterActivity with an int extra. The
        // tap must start that screen and carry account_id 1001 through to it.
        Intent tap = new Intent("android.intent.action.FP_ACTION_NOTIFICATION")
                .putExtra("id", 7).putExtra("intent_nf",
                        "#Intent;component=in.fenravo.gp/in.fenravo.ui.userCenter.UserCenterActivity;i.account_id=1001;end");
        broadcast(tap);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1001, opened.getIntExtra("account_id", 0));

        // A tap with id 0 and an intent URI that names nothing must start no activity.
        broadcast(new Intent("android.intent.action.FP_ACTION_NOTIFICATION").putExtra("id", 0).putExtra("intent_nf", "#Intent;end"));
        assertNull("a tap without an id opens nothing", shadowOf(app()).getNextStartedActivity());

        // Here the broadcast is addressed to ShortcutsReceiver by explicit component rather than
        // by package. The assertion below proves it starts nothing.
        app().sendBroadcast(new Intent().setComponent(new ComponentName(app(), in.fenravo.utils.ShortcutsReceiver.class)));
        Harness.run(100);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void finishedDownloadInstallsOnlyTheAppsOwnDownload() throws Exception {
        // The file is 4096 zero bytes at the Downloads path the install intent must point to, so
        // its presence, not its content, is what matters.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Fenravo.apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[4096]);
        }
        // Id 99 differs from StoragePaths.timestamp and must be ignored. The matching id must
        // start an intent with the package-archive MIME type whose data path is this file.
        broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L));
        assertNull("someone else's download", shadowOf(app()).getNextStartedActivity());
        broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, StoragePaths.timestamp));
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void launcherIconSwitchesToYellowAndBackWhenTheAppIsEntered() {
        PackageManager pm = app().getPackageManager();
        // These two aliases are exclusive: enabling one leaves the other disabled, as the four
        // assertions check in both directions.
        ComponentName yellow = new ComponentName(app(), "in.fenravo.ui.splash.MagicActivityYellow");
        ComponentName standard = new ComponentName(app(), "in.fenravo.ui.splash.MagicActivityDefault");
        MagicIconHelper.enableYellowIcon(app());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(yellow));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(standard));

        // entering the app (PushLauncher.enterApp) has the push service put the usual icon back
        Robolectric.buildService(FPushService.class, new Intent("android.intent.action.FP_ACTION_ENTER_APP"))
                .create().startCommand(0, 1);
        // startCommand(0, 1) runs the service's onStartCommand with the enter-app intent.
        // Afterwards the standard alias is enabled again and the yellow one is disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(standard));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(yellow));
    }
}
