/*
 * Tests the home screen FenravoActivity against the stub server. openHome builds the screen from
 * an intent with optional extras, keeps its controller for teardown and then runs the looper for 3
 * s so the start-up calls can finish. Each test starts with no user and a released repository.
 * Tests set preferences, server data or Remote Config first, then drive tabs, back presses and
 * dialogs, and check screen texts, dialogs and stored preferences. closeScreens destroys every
 * opened screen after each test, so one screen's work cannot leak into the next test.
 */
package in.fenravo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.fenravo.App;
import in.fenravo.Harness;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.RecommendConfig;
import in.fenravo.gp.R;
import in.fenravo.repository.DataRepository;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.ui.contribute.ContributeActivity;
import in.fenravo.ui.contribute.ContributeDialog;
import in.fenravo.ui.home.ExitDialog;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.home.HomeDataManager;
import in.fenravo.ui.home.RemindDialog;
import in.fenravo.ui.preferLanguage.LanguageDialog;
import in.fenravo.ui.setting.RateDialog;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.widget.PeasRewardDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The home shell: FenravoActivity's bottom tabs, the + button's
 * ContributeDialog, the start-up calls, the exit prompts and the event icon, opened with the
 * intent SplashActivity sends.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {
    /**
     * Collects every controller openHome builds, so closeScreens can destroy them all.
     */
    private final List<ActivityController<FenravoActivity>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Before
    public void noUserYet() {
        // Clears the SocialManager state before each test, so no test starts with an earlier
        // test's user.
        SocialManager.destroy();
        // a fresh process: the repository holds the previous test's context and stores
        DataRepository.release();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Closes the screens a test opened, as leaving the app does, so the next test starts afresh. */
    @After
    public void closeScreens() {
        for (ActivityController<FenravoActivity> screen : opened) {
            // Runs the lifecycle in the order leaving the app would: pause, then stop, then
            // destroy.
            screen.pause().stop().destroy();
        }
        opened.clear();
    }

    /**
     * extras may be null. Otherwise its extras are copied onto the explicit intent for
     * FenravoActivity.
     */
    private FenravoActivity openHome(Intent extras) {
        Intent intent = new Intent(context(), FenravoActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        ActivityController<FenravoActivity> screen = Robolectric.buildActivity(FenravoActivity.class, intent).setup();
        opened.add(screen);
        // Gives the start-up network calls and the first fragment time to complete before the test
        // looks at the screen.
        Harness.run(3000);
        return screen.get();
    }

    /** Another account follows this one, which leaves it a message on the server. */
    private static void followedBy(int follower, int account) {
        // The server reports status 1 for a successful follow. The message it leaves is what the
        // badge later counts.
        assertEquals(1, Harness.send("/Fenravo/user/follow", "application/x-www-form-urlencoded",
                "followersId=" + follower + "&followingId=" + account).get("status").getAsInt());
    }

    private static void click(FenravoActivity home, int id) {
        home.findViewById(id).performClick();
        // A tab switch loads its fragment's data from the server, so each click waits 1.5 s.
        Harness.run(1500);
    }

    @Test
    public void firstStartRegistersTheDeviceAndBottomTabsSwitchScreens() {
        FenravoActivity home = openHome(null);
        int account = SocialManager.getInstance().getAccountId();
        // No sign-in happens in this test, so a positive id proves the first start registered an
        // account.
        assertTrue("no account registered on first start", account > 0);
        View content = home.findViewById(R.id.fragment_container);
        assertTrue(home.findViewById(R.id.home_tab).isSelected());

        click(home, R.id.featured_tab);
        assertTrue(home.findViewById(R.id.featured_tab).isSelected());
        assertFalse(home.findViewById(R.id.home_tab).isSelected());
        // Each tab is checked by a text that only its content shows. The me tab shows the
        // generated name User plus the account id.
        assertTrue(Harness.texts(content).toString(), Harness.texts(content).contains("#Funny"));

        click(home, R.id.message_tab);
        assertTrue(home.findViewById(R.id.message_tab).isSelected());
        assertTrue(Harness.texts(content).toString(), Harness.texts(content).contains("Notifications"));

        click(home, R.id.me_tab);
        assertTrue(home.findViewById(R.id.me_tab).isSelected());
        assertTrue(Harness.texts(content).toString(), Harness.texts(content).contains("User" + account));

        click(home, R.id.home_tab);
        assertTrue(home.findViewById(R.id.home_tab).isSelected());
        assertTrue(Harness.texts(content).toString(), Harness.texts(content).contains("For You"));
    }

    @Test
    public void delayedStartUpCallsReachTheServerAndUnreadMessagesGateTheExit() throws Exception {
        UserInfo me = Harness.signIn("Starter");
        // Account 1001 follows the signed-in user, which leaves one unread message.
        followedBy(1001, me.getAccountId());
        // Marking the app as rated keeps the rate prompt from taking the first back press, so the
        // reminder shows instead.
        SharedPrefsUtils.putBoolean3(context(), "common_config", "has_rated", true);
        FenravoActivity home = openHome(null);

        TextView badge = home.findViewById(R.id.message_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        // Reads values the start-up calls fetched and stored: the server's config interval of 30,
        // the config update time and the emoji list.
        assertEquals(30, (int) App.getInstance().getConfig().getInterval());
        assertTrue(SharedPrefsUtils.getLong3(context(), "fenravo_prefs", "common_config_update_time", 0L) > 0);
        assertTrue(SharedPrefsUtils.getString3(context(), "fenravo_emoji_prefs", "fenravo_emoji", "").contains("Fun"));

        // back on the home feed: the unread message is offered before leaving
        home.onBackPressed();
        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(remind), remind instanceof RemindDialog);
        // The reminder text must be the one-message string, which matches the single follow.
        assertEquals(home.getString(R.string.miss_1_message), ((TextView) remind.findViewById(R.id.iv)).getText().toString());
        // Leaving from the reminder dialog finishes the home screen.
        remind.findViewById(R.id.ip).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backPressShowsTheRatePromptOnceThenExitPromptAndDoubleBackLeaves() {
        // more than 100 fans qualify for the rate prompt at any time of day
        SharedPrefsUtils.putInt3(context(), "fenravo_prefs", "user_fans", 150);
        FenravoActivity home = openHome(null);
        // The first back shows the rate prompt and does not leave.
        home.onBackPressed();
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertFalse(home.isFinishing());
        // A second back within 2 s leaves, even with the rate prompt up.
        home.onBackPressed();
        assertTrue("a second back within 2 s did not leave", home.isFinishing());

        // rated already: the exit prompt, whose exit button leaves
        SharedPrefsUtils.putBoolean3(context(), "common_config", "has_rated", true);
        FenravoActivity again = openHome(null);
        again.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(exit), exit instanceof ExitDialog);
        assertFalse(again.isFinishing());
        // The exit dialog's button finishes the screen.
        exit.findViewById(R.id.is).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void plusButtonAsksForLoginThenForThePolicyThenContributes() {
        FenravoActivity home = openHome(null);
        click(home, R.id.add_tab);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(sheet), sheet instanceof ContributeDialog);
        // Without a user, rm in the sheet asks for login and leaves the sheet open.
        sheet.findViewById(R.id.rm).performClick();
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof SocialOptionsDialog);
        assertTrue(sheet.isShowing());

        Harness.signIn("Poster");
        click(home, R.id.add_tab);
        sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.rm).performClick();
        // Once signed in, rm shows a policy dialog and does not go straight to contributing.
        Dialog policy = ShadowDialog.getLatestDialog();
        assertFalse(policy instanceof ContributeDialog);
        // The agree button is locked at first: pressing it only toasts and keeps the dialog open.
        policy.findViewById(R.id.z7).performClick();
        assertEquals("Pls read this carefully.", ShadowToast.getTextOfLatestToast());
        assertTrue(policy.isShowing());
        // the agree button unlocks after the three highlights (about 6.4 s)
        ShadowLooper.idleMainLooper(7, java.util.concurrent.TimeUnit.SECONDS);
        policy.findViewById(R.id.z7).performClick();
        assertFalse(policy.isShowing());
        Intent contribute = shadowOf(home).getNextStartedActivity();
        assertEquals(ContributeActivity.class.getName(), contribute.getComponent().getClassName());
        // The contribute screen is started with enter_mode 7.
        assertEquals(7, contribute.getIntExtra("enter_mode", 0));

        // agreed once: the next + goes straight on
        click(home, R.id.add_tab);
        ShadowDialog.getLatestDialog().findViewById(R.id.rm).performClick();
        contribute = shadowOf(home).getNextStartedActivity();
        assertNotNull(contribute);
        assertEquals(ContributeActivity.class.getName(), contribute.getComponent().getClassName());
    }

    @Test
    public void eventIconShowsOnExploreAndOpensTheEventPage() {
        // tab_id 2 opens the tab on which the event icon is shown.
        Intent extras = new Intent().putExtra("tab_id", 2);
        FenravoActivity home = openHome(extras);
        View icon = home.findViewById(R.id.event_image);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(FenravoWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The event page's intent carries the stub server's picture URL.
        assertTrue(page.toUri(0), page.toUri(0).contains("picture.png"));

        // the me tab is no place for this event
        click(home, R.id.me_tab);
        // The icon is the same view as before, so this proves the tab switch hides it.
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void recommendConfigWithoutASplashClearsTheStoredSplashAd() {
        // The stored splash runs from one hour ago to one hour ahead, so it is current while the
        // test runs.
        long now = System.currentTimeMillis();
        SharedPrefsUtils.putLong3(context(), "fenravo_splash_table", "start_date", now - 3600_000L);
        SharedPrefsUtils.putLong3(context(), "fenravo_splash_table", "end_date", now + 3600_000L);
        SharedPrefsUtils.putString3(context(), "fenravo_splash_table", "splash_pic_path", "/sdcard/Fenravo/.icon/old.png");
        // the cached config, which the app prefers to the server's, has no splash row
        HomeDataManager.getInstance().setRcmdItemConfigs(
                Collections.singletonList(new RecommendConfig()));
        openHome(null);
        // Empties the cached config after the screen opens, so later tests get the server's
        // config.
        HomeDataManager.getInstance().setRcmdItemConfigs(new ArrayList<>());
        // Both the end date and the picture path are reset to the defaults read here.
        assertEquals(0L, SharedPrefsUtils.getLong3(context(), "fenravo_splash_table", "end_date", 0L));
        assertEquals("", SharedPrefsUtils.getString3(context(), "fenravo_splash_table", "splash_pic_path", ""));
    }

    @Test
    public void inviterWelcomeShowsOnceOnTheFollowTab() {
        // The inviter is stored as JSON in preferences, and its avatar points at the stub server.
        SharedPrefsUtils.putString(context(), "fenravo_prefs", "fenravo_inviter_info",
                "{\"accountId\":1001,\"nickName\":\"Asha\",\"userImage\":\"" + Harness.server() + "/files/avatar.png\"}");
        FenravoActivity home = openHome(null);
        android.support.design.widget.TabLayout tabs = findTabs(home.findViewById(R.id.fragment_container));
        assertNotNull("no feed tabs", tabs);
        // Selecting the first feed tab is what shows the welcome.
        tabs.getTabAt(0).select();
        Harness.run(500);
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(welcome), welcome instanceof in.fenravo.widget.InviterDialog);
        assertTrue(Harness.texts(welcome.getWindow().getDecorView()).toString(),
                Harness.texts(welcome.getWindow().getDecorView()).toString().contains("Asha"));
        welcome.dismiss();

        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        Harness.run(500);
        // After switching away and back, the latest dialog is still the same instance, so no
        // second welcome was shown.
        assertTrue(ShadowDialog.getLatestDialog() == welcome);
    }

    @Test
    @Config(qualifiers = "en-rIN")
    public void forYouAsksAUserInIndiaWithoutALanguageForOne() {
        Harness.signIn("Speaker");
        FenravoActivity home = openHome(null);
        // Finds the prompt only if it and all its parents are visible.
        View ask = shownWithId(home.findViewById(R.id.fragment_container), R.id.a7x);
        assertNotNull("no language prompt on For You", ask);
        ask.performClick();
        Harness.run(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof LanguageDialog);

        // nothing chosen: the confirm button only asks for a language
        dialog.findViewById(R.id.e3).performClick();
        assertEquals(home.getString(R.string.select_language), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // rq chooses a language. Confirming then closes the dialog, hides the prompt, stores the
        // choice and sets the user's language to English.
        dialog.findViewById(R.id.rq).performClick();
        dialog.findViewById(R.id.e3).performClick();
        Harness.run(2000);
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, ask.getVisibility());
        assertTrue(SharedPrefsUtils.getBoolean3(context(), "common_config", "has_selected_language", false));
        assertEquals("English", SocialManager.getInstance().getCachedUserInfo().getLanguage());
    }

    @Test
    public void aChurnedUserBackWithARewardClaimsItsPeas() throws Exception {
        // The seed's Ravi (Facebook fb-1002) has a returning-user reward waiting on the server.
        UserInfo ravi = new UserInfo();
        ravi.setAccountType(1);
        ravi.setThirdAccountId("fb-1002");
        SocialManager.getInstance().registerUser(context(), ravi);
        Harness.runUntil(() -> SocialManager.getInstance().isLoggedIn(), 4000);
        // Reads the account's integral before the claim, so the reward is checked as a difference.
        int coins = App.getInstance().getSettings().fetchAccount(1002).toBlocking().first().getIntegral();
        // The flag is published on the stub server. The finally block sets it back to false, so
        // later tests run without it.
        publishUserChurn("true");
        try {
            openHome(null);
            Harness.runUntil(() -> ShadowDialog.getLatestDialog() instanceof PeasRewardDialog, 3000);
            Dialog reward = ShadowDialog.getLatestDialog();
            assertTrue(String.valueOf(reward), reward instanceof PeasRewardDialog);
            // The stub grants 30 peas, and the balance below must rise by exactly that.
            assertEquals("You got 30 peas", ((TextView) reward.findViewById(R.id.a2t)).getText().toString());
            reward.findViewById(R.id.a2s).performClick();
            Harness.runUntil(() -> !reward.isShowing(), 3000);
            assertFalse(reward.isShowing());
            assertEquals("Get peas success", ShadowToast.getTextOfLatestToast());
            assertEquals(coins + 30, (int) App.getInstance().getSettings().fetchAccount(1002).toBlocking().first().getIntegral());

            // claimed: the next start asks no more
            openHome(null);
            // Counts every dialog shown so far, including those of the first open. One means the
            // second start did not offer the reward again.
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PeasRewardDialog).count());
        } finally {
            publishUserChurn("false");
        }
    }

    /** Publishes the Remote Config template (its REST API on the stub server) with user_churn set. */
    private static void publishUserChurn(String value) throws Exception {
        // The minimal template: one parameter, user_churn, with only a string default value.
        String template = "{\"parameters\":{\"user_churn\":{\"defaultValue\":{\"value\":\"" + value + "\"}}}}";
        Request request = new Request.Builder().url(Harness.server() + "/v1/projects/placeholder-project-00000/remoteConfig")
                .put(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), template)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Any status other than 200 means the template was not stored, and the test stops
            // here.
            assertEquals(200, response.code());
        }
    }

    /**
     * Depth-first search. It returns the first view with this id that is shown, meaning the view
     * and all its ancestors are visible, and null if there is none.
     */
    private static View shownWithId(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownWithId(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first TabLayout in depth-first order, or null.
     */
    private static android.support.design.widget.TabLayout findTabs(View view) {
        if (view instanceof android.support.design.widget.TabLayout) {
            return (android.support.design.widget.TabLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.support.design.widget.TabLayout found = findTabs(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
