/*
 * Checks account flows against the Harness server. SocialManager.destroy followed by init or a
 * splash stands for a new app start. The tests cover several flows: a first start registers a
 * guest device account that outlives the next start, and a sign-in without network shows toasts
 * and closes the options. Each sign-in option launches its SDK's screen, and a Facebook login
 * becomes a registered user through a shadowed Graph request. Install-referrer broadcasts report
 * the inviter once, only with content, and only after an account exists. Each test resets the
 * singleton itself instead of relying on test order.
 */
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

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import in.fenravo.Harness;
import in.fenravo.bean.UserInfo;
import in.fenravo.gp.R;
import in.fenravo.ui.search.FBFriendsSearchActivity;
import in.fenravo.ui.splash.SplashActivity;
import in.fenravo.ui.userCenter.UserSettingActivity;
import in.fenravo.utils.SharedPrefsUtils;

import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.util.HashSet;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account: the device account on first start, sign-in, and the install referrer. */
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
        // Dropping the singleton first makes the splash start with no account, as on a first
        // install.
        SocialManager.destroy();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Harness.run(2500);
        UserInfo device = SocialManager.getInstance().getCachedUserInfo();
        assertTrue(device.getAccountId() > 0);
        assertFalse(TextUtils.isEmpty(device.getUserToken()));
        assertTrue("a device account is a guest", SocialManager.getInstance().isGuestLoggedIn());
        // The default is true, so reading false proves the app wrote the flag.
        assertFalse(SharedPrefsUtils.getBoolean(context(), "common_config", "first_open", true));

        SocialManager.destroy(); // the next start of the app
        SocialManager.getInstance().init(context());
        Harness.run(1000);
        // After a simulated restart, the same account id must come back instead of a new
        // registration.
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
        // The network is removed only after the dialog is up, so only the sign-in click sees it
        // missing.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        options.findViewById(R.id.u9).performClick(); // Facebook
        Harness.run(700);
        // Two toasts are expected: network_unable among those shown, then user_login_failed as the
        // latest.
        assertTrue(ShadowToast.showedToast(host.getString(R.string.network_unable)));
        assertEquals(host.getString(R.string.user_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(options.isShowing());
        assertFalse(SocialManager.getInstance().isLoggedIn());
    }

    /** Each sign-in option starts its SDK's screen, and Find Facebook friends asks the SDK. */
    @Test
    public void signInOptionsStartTheSdkScreensAndFriendsOpen() throws Exception {
        Accounts.startDeclaredProviders();
        SocialManager.destroy();
        SocialManager.getInstance().init(context());
        Harness.run(1500);
        UserSettingActivity host = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        // With checks on, starting an activity missing from the manifest throws, so the loop also
        // proves both SDK screens are declared.
        shadowOf(host.getApplication()).checkActivities(true); // as a device, refuse undeclared screens
        int[] options = {R.id.u9, R.id.u_};
        String[] screens = {FacebookActivity.class.getName(), SignInHubActivity.class.getName()};
        for (int i = 0; i < options.length; i++) {
            // A new dialog each round, since a click may dismiss the previous one.
            new SocialOptionsDialog(host, false).show();
            Harness.run(100);
            ShadowDialog.getLatestDialog().findViewById(options[i]).performClick();
            Harness.run(700);
            // getNextStartedActivity removes what it returns, so each round reads only its own
            // start.
            assertEquals(screens[i], shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }

        // The friend search runs for a signed-in account.
        Harness.signIn("Friendly");
        FBFriendsSearchActivity friends = Robolectric.buildActivity(FBFriendsSearchActivity.class).setup().get();
        Harness.run(1500);
        // A screen that is not finishing stayed open after its request.
        assertFalse(friends.isFinishing());
    }

    /** After Facebook's login, the Graph profile of the account becomes a registered user. */
    @Test
    @Config(shadows = AccountTest.OfflineGraph.class, instrumentedPackages = "com.facebook.GraphRequest")
    public void facebookProfileBecomesARegisteredUser() throws Exception {
        Accounts.startDeclaredProviders();
        SocialManager.destroy();
        SocialManager.getInstance().init(context());
        Harness.run(1500);
        // nanoTime makes the Facebook id new on each run, so the server registers a new user.
        String facebookId = "fb-" + System.nanoTime();
        AccessToken token = new AccessToken("token", "app", facebookId, null, null, null, null, null, null);
        // Calls the login callback directly with the token, as if the SDK had finished its login.
        new SocialLoginManager(context()).onSuccess(new LoginResult(token, new HashSet<>(), new HashSet<>()));
        Harness.runUntil(() -> SocialManager.getInstance().isLoggedIn(), 4000);
        UserInfo user = SocialManager.getInstance().getCachedUserInfo();
        assertEquals(facebookId, user.getThirdAccountId());
        assertEquals("Priya", user.getNickName());
        // The assert expects account type 1 for this login.
        assertEquals(1, user.getAccountType().intValue());
        assertTrue(user.getAccountId() > 0);
        assertEquals("http://graph.example/priya.jpg", user.getBaseUserImage());
    }

    /** The Graph API, which is out of reach offline, answering with the profile of the asked user. */
    @Implements(GraphRequest.class)
    public static class OfflineGraph {
        /**
         * The GraphRequest this shadow stands in for, read for its path and callback.
         */
        @RealObject
        private GraphRequest request;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() throws Exception {
            // The profile id echoes the graph path, so whichever user the request names is the one
            // answered.
            String json = "{\"id\":\"" + request.getGraphPath() + "\",\"name\":\"Priya\",\"picture\":{\"data\":{\"url\":\"http://graph.example/priya.jpg\"}}}";
            Constructor<GraphResponse> response = GraphResponse.class.getDeclaredConstructor(
                    GraphRequest.class, HttpURLConnection.class, String.class, JSONObject.class);
            response.setAccessible(true);
            request.getCallback().onCompleted(response.newInstance(request, null, json, new JSONObject(json)));
            return null;
        }
    }

    /**
     * Sends the INSTALL_REFERRER broadcast to the app's own package, then gives it 1.5 s.
     */
    private static void referrerArrives(String referrer) {
        Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context().getPackageName());
        // A null referrer leaves the extra out, unlike an empty string, so the test can send a
        // missing and an empty referrer as separate cases.
        if (referrer != null) {
            broadcast.putExtra("referrer", referrer);
        }
        context().sendBroadcast(broadcast);
        Harness.run(1500);
    }

    private static String inviterShown() {
        // The empty default means no inviter has been stored.
        return SharedPrefsUtils.getString3(context(), "fenravo_prefs", "fenravo_inviter_info", "");
    }

    @Test
    public void installReferrerNamesTheInviterToTheServer() {
        UserInfo inviter = Harness.signIn("Inviter");
        Harness.signIn("Newcomer");
        referrerArrives("https://www.appsite.example/gp/followinvite/" + inviter.getLinkId());
        assertTrue(inviterShown(), inviterShown().contains("\"accountId\":" + inviter.getAccountId()));
        // The assert expects this flag to be set once the referrer has been handled.
        assertTrue(SharedPrefsUtils.getBoolean3(context(), "fenravo_prefs", "fenravo_id2", false));
    }

    @Test
    public void referrerIsSentOnceOnlyWithContentAndWaitsForTheAccount() {
        UserInfo first = Harness.signIn("FirstInviter");
        UserInfo second = Harness.signIn("SecondInviter");
        SocialManager.destroy(); // no account yet: the referrer waits for the registration
        // Neither a missing nor an empty referrer may store an inviter.
        referrerArrives(null);
        referrerArrives("");
        assertEquals("", inviterShown());
        // A valid referrer with no account yet is kept rather than reported.
        referrerArrives("https://www.appsite.example/gp/followinvite/" + first.getLinkId());
        assertEquals("", inviterShown());

        Harness.signIn("Invitee"); // registering reports the referrer kept from the broadcast
        Harness.run(1500);
        assertTrue(inviterShown(), inviterShown().contains("\"accountId\":" + first.getAccountId()));
        // A later referrer must not replace the inviter already reported.
        referrerArrives("https://www.appsite.example/gp/followinvite/" + second.getLinkId());
        assertTrue("reported once per install", inviterShown().contains("\"accountId\":" + first.getAccountId()));
        assertNotNull(second);
    }
}
