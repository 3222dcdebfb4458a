/*
 * Runs one Robolectric check from the install referrer to the home screen. It fakes an installed
 * Play Store whose referrer service answers with a follow-invite link, then starts the tracker the
 * way the app does. It polls the preference where the server's inviter answer is stored, then
 * opens the home screen and expects an inviter dialog that names the inviter. The Harness test
 * server must be up first. The two sign-ins create the inviter and then the newcomer who installs.
 */
package in.fenravo.libs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import in.fenravo.Harness;
import in.fenravo.bean.UserInfo;
import in.fenravo.gp.R;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.utils.ReferrerTracker;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.widget.InviterDialog;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The Play install referrer, read at the app's start through the installreferrer library
 * (ReferrerTracker), reaches the server, which names the inviter back to the app; the home
 * screen's Follow tab shows who invited the user.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTrackerTest {
    /**
     * Play Store package name, used both for the installed package and as the owner of the bound
     * referrer service.
     */
    private static final String PLAY = "com.android.vending";

    /**
     * Started once per class so the local test server answers the app's requests before any test
     * runs.
     */
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Test
    public void playReferrerNamesTheInviter() {
        Application app = RuntimeEnvironment.getApplication();
        UserInfo inviter = Harness.signIn("PlayInviter");
        Harness.signIn("PlayNewcomer");
        // The link ends in the inviter's link id, which the server must resolve back to that
        // account.
        playStoreGives("https://www.appsite.example/gp/followinvite/" + inviter.getLinkId());

        ReferrerTracker.connect(app); // as App.onCreate does
        // An empty string means no answer has been stored yet, which keeps the loop going.
        String shown = "";
        // Polls at most 40 rounds of 100 ms, about 4 s of driven time, and stops at the first
        // non-empty value; the assert message then shows whatever was stored.
        for (int i = 0; i < 40 && shown.isEmpty(); i++) {
            Harness.run(100);
            shown = SharedPrefsUtils.getString3(app, "fenravo_prefs", "fenravo_inviter_info", "");
        }
        // The stored value is JSON text, so matching the accountId field checks that the server
        // named this inviter and not just any account.
        assertTrue(shown, shown.contains("\"accountId\":" + inviter.getAccountId()));

        // The home screen's Follow tab then names the inviter.
        ActivityController<FenravoActivity> screen = Robolectric.buildActivity(FenravoActivity.class).setup();
        FenravoActivity home = screen.get();
        // Gives the home screen 1.5 s to load its data before a tab is selected.
        Harness.run(1500);
        ((TabLayout) home.findViewById(R.id.oz)).getTabAt(0).select();
        Harness.run(300);
        // ShadowDialog returns the latest dialog of the whole process, so the instanceof check
        // rules out an unrelated dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no inviter dialog: " + dialog, dialog instanceof InviterDialog && dialog.isShowing());
        // Harness.texts gathers the texts of the dialog's view tree, so the inviter's name must
        // appear in some view.
        List<String> texts = Harness.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("PlayInviter"));
        screen.pause().stop().destroy(); // the app leaves home; its tabs no longer hear the next test's events
    }

    /** A Play Store (8.3.73 or later) whose referrer service answers the given referrer. */
    private static void playStoreGives(final String referrer) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = PLAY;
        // The version code has to meet the threshold the Javadoc names, because the referrer
        // library checks the store's version before it binds.
        store.versionCode = 80837300;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = PLAY;
        // Registers the package, so lookups of the Play Store package succeed.
        packages.installPackage(store);
        ComponentName service = new ComponentName(PLAY, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        // The action and the explicit component make up the bind intent, and
        // addResolveInfoForIntent makes the package manager resolve it to this service.
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = PLAY;
        info.serviceInfo.name = service.getClassName();
        info.serviceInfo.applicationInfo = store.applicationInfo;
        packages.addResolveInfoForIntent(bind, info);
        // Binding with that intent hands back the given stub as the binder, so the library's calls
        // stay in-process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle a(Bundle request) {
                // Ignores the request and returns the same answer on every call.
                Bundle answer = new Bundle();
                answer.putString("install_referrer", referrer);
                // The two timestamps are fixed, non-zero values, and the test never checks them.
                answer.putLong("referrer_click_timestamp_seconds", 1L);
                answer.putLong("install_begin_timestamp_seconds", 2L);
                return answer;
            }
        });
    }
}
