package in.fenravo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import in.fenravo.Harness;
import in.fenravo.bean.UserInfo;
import in.fenravo.gp.R;
import in.fenravo.ui.splash.SplashActivity;
import in.fenravo.ui.userCenter.UserSettingActivity;
import in.fenravo.utils.SharedPrefsUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account (jobs.md R): the device account on first start, sign-in, and the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    private static Context context() {
        return Accounts.context();
    }

    @Test
    public void firstStartRegistersTheDeviceOnceAndTheNextStartKeepsIt() {
        SocialManager.destroy();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Harness.run(2500);
        UserInfo device = SocialManager.getInstance().getCachedUserInfo();
        assertTrue(device.getAccountId() > 0);
        assertFalse(TextUtils.isEmpty(device.getUserToken()));
        assertTrue("a device account is a guest", SocialManager.getInstance().isGuestLoggedIn());
        assertFalse(SharedPrefsUtils.getBoolean(context(), "common_config", "first_open", true));

        SocialManager.destroy(); // the next start of the app
        SocialManager.getInstance().init(context());
        Harness.run(1000);
        assertEquals(device.getAccountId().intValue(), SocialManager.getInstance().getAccountId());
    }

    @Test
    public void signInWithoutNetworkFailsAndClosesTheOptions() {
        SocialManager.destroy();
        SocialManager.getInstance().init(context());
        Harness.run(1500);
        UserSettingActivity host = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        SocialOptionsDialog options = new SocialOptionsDialog(host, false);
        options.show();
        Harness.run(100);
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        options.findViewById(R.id.u9).performClick(); // Facebook
        Harness.run(700);
        assertTrue(ShadowToast.showedToast(host.getString(R.string.network_unable)));
        assertEquals(host.getString(R.string.user_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(options.isShowing());
        assertFalse(SocialManager.getInstance().isLoggedIn());
    }

    private static void referrerArrives(String referrer) {
        Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context().getPackageName());
        if (referrer != null) {
            broadcast.putExtra("referrer", referrer);
        }
        context().sendBroadcast(broadcast);
        Harness.run(1500);
    }

    private static String inviterShown() {
        return SharedPrefsUtils.getString3(context(), "fenravo_prefs", "fenravo_inviter_info", "");
    }

    @Test
    public void installReferrerNamesTheInviterToTheServer() {
        UserInfo inviter = Accounts.signIn("Inviter");
        Accounts.signIn("Newcomer");
        referrerArrives("https://www.appsite.example/gp/followinvite/" + inviter.getLinkId());
        assertTrue(inviterShown(), inviterShown().contains("\"accountId\":" + inviter.getAccountId()));
        assertTrue(SharedPrefsUtils.getBoolean3(context(), "fenravo_prefs", "fenravo_id2", false));
    }

    @Test
    public void referrerIsSentOnceOnlyWithContentAndWaitsForTheAccount() {
        UserInfo first = Accounts.signIn("FirstInviter");
        UserInfo second = Accounts.signIn("SecondInviter");
        SocialManager.destroy(); // no account yet: the referrer waits for the registration
        referrerArrives(null);
        referrerArrives("");
        assertEquals("", inviterShown());
        referrerArrives("https://www.appsite.example/gp/followinvite/" + first.getLinkId());
        assertEquals("", inviterShown());

        Accounts.signIn("Invitee"); // registering reports the referrer kept from the broadcast
        Harness.run(1500);
        assertTrue(inviterShown(), inviterShown().contains("\"accountId\":" + first.getAccountId()));
        referrerArrives("https://www.appsite.example/gp/followinvite/" + second.getLinkId());
        assertTrue("reported once per install", inviterShown().contains("\"accountId\":" + first.getAccountId()));
        assertNotNull(second);
    }
}
