/*
 * Tests the App class under Robolectric: its instance, the values it keeps in preferences across a
 * simulated restart, the media router chosen from the config, how the country is found, the flags
 * driven by the network, and the active-item count. restart builds a second App, attaches it by
 * reflection to the running application's base context and calls onCreate, so it reads the same
 * files and becomes what App.getInstance returns. The DataRepository and SocialManager instances
 * are released before and after each test, so state such as a signed-in user does not carry over
 * to the next test.
 */
package in.fenravo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.gson.Gson;

import in.fenravo.App;
import in.fenravo.Harness;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Config;
import in.fenravo.repository.DataRepository;
import in.fenravo.router.ConsistentHashRouter;
import in.fenravo.router.WeightedRandomRouter;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.StoragePaths;
import in.fenravo.widget.FenravoItemADLayout;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The application the manifest names, and the state it keeps for the screens: user type and
 * state, country, network type (with what hangs on it) and the active-item count.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Before
    public void freshSingletons() {
        DataRepository.release();
        SocialManager.destroy();
    }

    @After
    public void dropSingletons() {
        DataRepository.release();
        SocialManager.destroy();
    }

    /** A second start of the app on the same files, as after the process was killed. */
    private static App restart() {
        App app = new App();
        // attach is hidden, so it is called by reflection. It must come before onCreate, which
        // reaches preferences and system services through this context.
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        app.onCreate();
        return app;
    }

    @Test
    public void manifestAppStartsAndKeepsUserTypeStateAndConfigOverRestart() {
        Application started = RuntimeEnvironment.getApplication();
        assertTrue(started instanceof App);
        App app = App.getInstance();
        assertSame(started, app);
        assertNotNull(app.getSettings());
        // A first start: no reward type known, no state, no config, no media router.
        assertEquals(-1, app.getUserType());
        assertEquals(0, app.getUserState());
        assertNull(app.getConfig());
        assertNull(app.getMediaRouter());

        // What FenravoHotFragment and FenravoActivity write when the server / remote config answer.
        SharedPrefsUtils.putInt(app, "fenravo_prefs", "fenravo_user_type", 4);
        app.setUserType(4);
        SharedPrefsUtils.putInt3(app, "fenravo_prefs", "user_state", 2);
        app.setUserState(2);
        // What FenravoActivity does with a fetched config: domain strategy 1 hashes consistently.
        app.setConfig(new Gson().fromJson("{\"domainStrategy\":1,\"domainList\":[{\"domain\":\"http://a.example\",\"weight\":1}]}", Config.class));
        assertTrue(app.getMediaRouter() instanceof ConsistentHashRouter);

        App again = restart();
        // The restarted App replaces the earlier one as the instance App.getInstance returns.
        assertSame(again, App.getInstance());
        assertEquals(4, again.getUserType());
        assertEquals(2, again.getUserState());
        assertNotNull(again.getConfig());
        assertTrue(again.getMediaRouter() instanceof ConsistentHashRouter);

        // Any other strategy picks by weight; a config without domains gives no router.
        again.setConfig(new Gson().fromJson("{\"domainStrategy\":2,\"domainList\":[{\"domain\":\"http://a.example\",\"weight\":1}]}", Config.class));
        assertTrue(again.getMediaRouter() instanceof WeightedRandomRouter);
        // Without a domainList the router is null even for strategy 1.
        again.setConfig(new Gson().fromJson("{\"domainStrategy\":1}", Config.class));
        assertNull(again.getMediaRouter());
    }

    /** A start on a fresh install makes the media folders that camera photos and invite cards are saved to. */
    @Test
    public void startMakesTheMediaFolders() {
        // Deleting the folders first makes the isDirectory check prove that onCreate created them.
        for (String dir : StoragePaths.mediaDirs) CommonUtils.deleteRecursively(new File(dir));
        restart();
        for (String dir : StoragePaths.mediaDirs) assertTrue(dir, new File(dir).isDirectory());
    }

    @Test
    public void countryComesFromSimThenNetworkThenLocaleAndUserCountryWins() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country is given upper-case and read back lower-case. getCountryRegion gives 1
        // for in and 0 for bd, so the region follows the country that was found.
        shadowOf(telephony).setSimCountryIso("IN");
        shadowOf(telephony).setNetworkCountryIso("bd");
        App app = restart();
        assertEquals("in", app.getUserCountry());
        assertEquals(1, app.getCountryRegion());
        assertEquals("in", app.getCountryCode());

        // An empty SIM country falls through to the network country, and an empty network country
        // to the default locale's country.
        shadowOf(telephony).setSimCountryIso("");
        app = restart();
        assertEquals("bd", app.getUserCountry());
        assertEquals(0, app.getCountryRegion());

        shadowOf(telephony).setNetworkCountryIso("");
        app = restart();
        assertEquals(Locale.getDefault().getCountry().toLowerCase(Locale.US), app.getUserCountry());

        // The signed-in user's country decides the country code, lower-cased.
        UserInfo user = new UserInfo();
        user.setCountry("PK");
        // updateUserInfo stores the signed-in user's country. getCountryCode takes it, while
        // getUserCountry keeps the value found from the device.
        SocialManager.getInstance().updateUserInfo(app, user);
        assertEquals("pk", app.getCountryCode());
        assertEquals(Locale.getDefault().getCountry().toLowerCase(Locale.US), app.getUserCountry());
    }

    /**
     * Sets the active network and sends the connectivity broadcast. The main looper is then idled
     * so the app's receiver runs before the asserts; a null network means offline.
     */
    private static void connect(App app, NetworkInfo network) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NetworkInfo network(int type) {
        // A connected network of the given type, with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void networkChangesDriveWifiAdsAndAutoplay() {
        App app = App.getInstance();
        // No stored config: videos never start by themselves.
        connect(app, network(ConnectivityManager.TYPE_WIFI));
        assertEquals(ConnectivityManager.TYPE_WIFI, app.getNetworkType());
        assertTrue(app.isWifiNetwork());
        assertTrue(app.isAdsAvailable());
        assertFalse(app.shouldAutoplayNewUser());

        // Mode 1: on Wi-Fi only.
        app.setConfig(new Gson().fromJson("{\"autoPlayVideo\":1}", Config.class));
        assertTrue(app.shouldAutoplayNewUser());
        connect(app, network(ConnectivityManager.TYPE_MOBILE));
        assertFalse(app.isWifiNetwork());
        assertTrue(app.isAdsAvailable());
        assertFalse(app.shouldAutoplayNewUser());

        // Mode 2: on any connection, not without one.
        app.setConfig(new Gson().fromJson("{\"autoPlayVideo\":2}", Config.class));
        assertTrue(app.shouldAutoplayNewUser());
        connect(app, null);
        // With no active network, getNetworkType gives -100 and ads count as unavailable.
        assertEquals(-100, app.getNetworkType());
        assertFalse(app.isWifiNetwork());
        assertFalse(app.isAdsAvailable());
        assertFalse(app.shouldAutoplayNewUser());

        // Mode 0: never.
        connect(app, network(ConnectivityManager.TYPE_WIFI));
        app.setConfig(new Gson().fromJson("{\"autoPlayVideo\":0}", Config.class));
        assertFalse(app.shouldAutoplayNewUser());
    }

    @Test
    public void anAdItemCountsOnceWhenItFirstShows() {
        App app = App.getInstance();
        assertEquals(0, app.getActiveCount());
        FenravoItemADLayout ad = new FenravoItemADLayout(app);
        // Visibility changes are dispatched directly: the layout counts once even after going GONE
        // and VISIBLE again, while a second layout adds its own count.
        ad.dispatchWindowVisibilityChanged(View.VISIBLE);
        ad.dispatchWindowVisibilityChanged(View.GONE);
        ad.dispatchWindowVisibilityChanged(View.VISIBLE);
        assertEquals(1, app.getActiveCount());
        new FenravoItemADLayout(app).dispatchWindowVisibilityChanged(View.VISIBLE);
        assertEquals(2, app.getActiveCount());
    }
}
