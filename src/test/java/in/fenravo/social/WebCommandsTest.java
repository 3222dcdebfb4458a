/*
 * Drives the web container by handing command URLs directly to the WebViewClient the fragment
 * installs. Each test then reads the activities started, the dialogs shown, the result codes set
 * and the URLs loaded, as recorded by Robolectric's shadows. openPage builds
 * FenravoWebViewActivity the way its start method would. command clears the started-activity
 * queue, requires that the client claims the URL, advances time, and returns whatever activity the
 * URL started. Two tests call the fragment's bridge methods directly, and one checks which pages
 * get the "android" interface at all.
 */
package in.fenravo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alsatec.fineadsdk.AdManager;
import com.alsatec.fineadsdk.model.FineAdError;
import com.facebook.FacebookActivity;

import in.fenravo.Harness;
import in.fenravo.gp.R;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.social.u.ShareDialog;
import in.fenravo.ui.fakebook.FakeTempletActivity;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.splash.SplashActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.ui.userCenter.UserSettingActivity;
import in.fenravo.ui.web.FenravoAdDialog;
import in.fenravo.ui.web.FenravoFallbackAdDialog;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.ui.web.FenravoWebViewFragment;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.StoragePaths;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The web container: each web-to-app command goes through FenravoWebViewFragment's own
 * WebViewClient, and the "android" bridge is the fragment itself.
 */
@RunWith(RobolectricTestRunner.class)
public class WebCommandsTest {
    private static final String PAGE = "http://www.appsite.example/inapp/tasks.html";
    /**
     * activity and webView are set only by openPage, so every test must call it before command or
     * fragment.
     */
    private FenravoWebViewActivity activity;
    private WebView webView;

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    /** Opened as FenravoWebViewActivity.start opens a page. */
    private void openPage() {
        // content_url is the page to load and toolbar_title its heading. aeg is the WebView inside
        // the fragment.
        Intent intent = new Intent(Accounts.context(), FenravoWebViewActivity.class)
                .putExtra("content_url", PAGE).putExtra("toolbar_title", "Tasks");
        activity = Robolectric.buildActivity(FenravoWebViewActivity.class, intent).setup().get();
        Harness.run(300);
        webView = activity.findViewById(R.id.aeg);
    }

    private FenravoWebViewFragment fragment() {
        // The fragment lives in container lx. Tests use it to call bridge methods and to read
        // pendingStickerUrl.
        return (FenravoWebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.lx);
    }

    /** Hands a URL to the page's WebViewClient and answers the activity started by it, if any. */
    private Intent command(String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Clearing first means the returned intent, or null, belongs to this command alone. The
        // assertTrue fails the test if the client lets the WebView load the URL itself.
        shadowOf(activity).clearNextStartedActivities();
        assertTrue(url + " not handled", client.shouldOverrideUrlLoading(webView, url));
        Harness.run(100);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void pageUrlCarriesTheAppParametersAndOtherLinksAreLoaded() {
        openPage();
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // The loaded URL is PAGE with app parameters appended, such as appVersion and pkg. A plain
        // http link returns false, so the WebView loads it itself.
        assertTrue(loaded, loaded.startsWith(PAGE) && loaded.contains("appVersion=329") && loaded.contains("pkg="));
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.appsite.example/other.html"));
    }

    @Test
    public void openCommandsStartTheirScreens() {
        openPage();
        // The url query value is percent-decoded before it becomes content_url.
        Intent web = command("openweburl://?url=http%3A%2F%2Fa.example%2Fp&title=P");
        assertEquals("http://a.example/p", web.getStringExtra("content_url"));
        Intent tips = command("openweburltips://?url=http%3A%2F%2Fa.example%2Fq&title=Q");
        // Each ad-opening scheme sets its own show_ad_id and show_ad_type pair. For example,
        // openurlshowbanner yields "0323" and type 5 even though its URL carried id=9999.
        assertEquals("0327", tips.getStringExtra("show_ad_id"));
        assertEquals(1, tips.getIntExtra("show_ad_type", 0));
        Intent banner = command("openurlshowbanner://?url=http%3A%2F%2Fa.example%2Fr&id=9999");
        assertEquals("0323", banner.getStringExtra("show_ad_id"));
        assertEquals(5, banner.getIntExtra("show_ad_type", 0));
        Intent splash = command("openurlshowsplash://?url=http%3A%2F%2Fa.example%2Fs");
        assertEquals("0327", splash.getStringExtra("show_ad_id"));
        assertEquals(8, splash.getIntExtra("show_ad_type", 0));
        // openurlnewagent sets update_user_agent to true on the started intent.
        assertTrue(command("openurlnewagent://?url=http%3A%2F%2Fa.example%2Ft").getBooleanExtra("update_user_agent", false));

        // The query key sub_id is passed on as the extra sub_tab_id, while tab_id keeps its name.
        Intent home = command("lunchinjoy?tab_id=2&sub_id=5");
        assertEquals(FenravoActivity.class.getName(), target(home));
        assertEquals(2, home.getIntExtra("tab_id", 0));
        assertEquals(5, home.getIntExtra("sub_tab_id", 0));
        assertNull("lunchhot:// only acts inside the home screen", command("lunchhot://"));
        Intent account = command("account://");
        assertEquals(UserSettingActivity.class.getName(), target(account));
        assertEquals("account", account.getStringExtra("enter_fragment"));
        Intent template = command("faketemplate://?id=12&title=Card");
        assertEquals(FakeTempletActivity.class.getName(), target(template));
        Intent profile = command("fenravo://toUserHomePage?accountId=1001");
        assertEquals(UserCenterActivity.class.getName(), target(profile));
        assertEquals(1001, profile.getIntExtra("account_id", 0));
        // An unknown command under the app's own scheme is not claimed, so the WebView would try
        // to load it.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "fenravo://nothing"));
    }

    @Test
    public void lunchIntentStartsOnlyWhatAPageMayLaunch() {
        openPage();
        Intent outside = command("lunchintent://intent://x.example/p#Intent;scheme=https;action=android.intent.action.VIEW;end");
        assertNotNull("a browsable link should open", outside);
        assertEquals("https://x.example/p", outside.getDataString());
        assertTrue((outside.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // An explicit component for an app screen not meant for pages starts nothing. The launcher
        // MAIN intent for SplashActivity does start, with FLAG_ACTIVITY_RESET_TASK_IF_NEEDED set.
        assertNull("a private screen of the app must not open", command(
                "lunchintent://#Intent;component=in.fenravo.gp/in.fenravo.ui.userCenter.UserSettingActivity;end"));
        Intent exported = command("lunchintent://#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;"
                + "component=in.fenravo.gp/in.fenravo.ui.splash.SplashActivity;end");
        assertEquals(SplashActivity.class.getName(), target(exported));
        assertTrue((exported.getFlags() & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) != 0);
        // An intent URI that cannot be used starts nothing, and command then returns null.
        assertNull("a broken intent URI is dropped", command("lunchintent://#Intent;action=x"));
        // These five app screens are the ones a page may open by explicit component. Each must
        // produce a started intent.
        for (String screen : new String[]{"brainearn.BrainEarnActivity", "living.FenravoLivingActivity", "review.FenravoReviewActivity",
                "cosfeatures.FenravoCosFeaturesActivity", "preferLanguage.PreferLanguageActivity"}) {
            Intent opened = command("lunchintent://#Intent;component=in.fenravo.gp/in.fenravo.ui." + screen + ";end");
            assertNotNull(screen + " is for pages to open", opened);
        }
    }

    @Test
    public void pageAndResultCommands() {
        openPage();
        // withdraw sets RESULT_OK and refreshupperlayer sets -2 as the activity's result code.
        command("withdraw://");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        command("refreshupperlayer://");
        assertEquals(-2, shadowOf(activity).getResultCode());
        shadowOf(webView).getLastLoadedUrl();
        // appexecute wraps its body as a javascript: URL and loads it into the WebView.
        command("appexecute://showTasks()");
        assertEquals("javascript:showTasks()", shadowOf(webView).getLastLoadedUrl());
        // refresh reloads the page, so the last loaded URL again starts with PAGE.
        command("refresh://");
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(PAGE));
        command("checkin://point=15");
        // checkin shows a CheckInDialog. Its close view e2 is hidden while the ad for slot "0316"
        // is requested, and that slot must be present in the server's ad config.
        CheckInDialog checkIn = (CheckInDialog) ShadowDialog.getLatestDialog();
        android.view.View close = checkIn.findViewById(R.id.e2);
        Harness.runUntil(() -> !close.isShown(), 3000); // hidden while its ad is asked for
        assertNotNull("the server's ad config holds the dialog's slot", AdManager.getInstance(activity).getAdInfo("0316"));
        checkIn.onAdLoadError(null, new FineAdError("no fill")); // the ad network's answer
        assertTrue("the check-in dialog can be closed", close.isShown());
        android.view.View title = checkIn.findViewById(R.id.iv);
        // After the close view reappears, the title must have a width and end no further right
        // than the close view's left edge.
        assertTrue("the title keeps clear of the close image", title.getWidth() > 0 && title.getRight() <= close.getLeft());
        // updatepoint and tipspopup are only required to be claimed by the client. webexit must
        // finish the activity.
        command("updatepoint://");
        command("tipspopup://?point=5");
        command("webexit://");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adCommandsShowTheirAds() {
        openPage();
        // With id none, tips falls back to FenravoFallbackAdDialog. With title, summary and
        // bottom=true it shows a FenravoAdDialog instead and dismisses the fallback already shown.
        command("tips://?id=none");
        Dialog fallback = ShadowDialog.getLatestDialog();
        assertTrue(fallback instanceof FenravoFallbackAdDialog && fallback.isShowing());
        command("tips://?id=none&title=T&summary=S&bottom=true");
        Dialog bottom = ShadowDialog.getLatestDialog();
        assertTrue(bottom instanceof FenravoAdDialog && bottom.isShowing());
        assertFalse("a new ad replaces the shown one", fallback.isShowing());
        command("gametips://");
        assertTrue(ShadowDialog.getLatestDialog() instanceof FenravoFallbackAdDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // tipssplash and tipsbanner are only required to be claimed by the client.
        command("tipssplash://?id=none");
        command("tipsbanner://?id=none");
    }

    @Test
    public void loginGatedCommandsAskToSignInThenAct() {
        SocialManager.destroy(); // no one signed in, as on a fresh install
        openPage();
        // With no one signed in, both applogin and create show SocialOptionsDialog. Each dialog is
        // dismissed before the next command.
        command("applogin://");
        assertTrue(ShadowDialog.getLatestDialog() instanceof SocialOptionsDialog);
        ShadowDialog.getLatestDialog().dismiss();
        command("create://?resultId=r-1");
        assertTrue(ShadowDialog.getLatestDialog() instanceof SocialOptionsDialog);
        ShadowDialog.getLatestDialog().dismiss();

        Harness.signIn("Webber");
        // The token is kept so that after utexpire it can be compared with the one SocialManager
        // holds then.
        String ut = SocialManager.getInstance().getUserToken();
        command("create://?resultId=r-1");
        Harness.run(1500);
        assertEquals("Fenravo sent successfully.", ShadowToast.getTextOfLatestToast());
        // Repeating create with the same resultId does not post again. It shows the sticker_posted
        // toast instead.
        command("create://?resultId=r-1");
        assertEquals(activity.getString(R.string.sticker_posted), ShadowToast.getTextOfLatestToast());

        command("utexpire://");
        Harness.run(1500);
        assertEquals("the server signs the account in again", ut, SocialManager.getInstance().getUserToken());
    }

    @Test
    public void shareShortcutAndPermissionCommands() throws Exception {
        // Declared providers are started and INTERNET is granted before the page opens, so the
        // share and shortcut commands run with those in place.
        Accounts.startDeclaredProviders();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET); // as at install
        openPage();
        Intent share = command("share://whatsapp?url=http%3A%2F%2Fa.example%2Fquiz&title=Quiz");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent inner = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT).contains("http://a.example/quiz"));
        // The older form puts title and link in one string after the scheme, and must still start
        // an activity.
        Intent shareOld = command("sharewhatsapp://title=Hi http://a.example/old");
        assertNotNull(shareOld);
        Intent more = command("sharemore://http://a.example/page");
        assertEquals(Intent.ACTION_CHOOSER, more.getAction());
        assertTrue(((Intent) more.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("http://a.example/page"));
        // The facebook target starts the Facebook SDK's own FacebookActivity instead of a chooser.
        Intent facebook = command("share://facebook?url=http%3A%2F%2Fa.example%2Fquiz");
        assertEquals(FacebookActivity.class.getName(), target(facebook));

        // shortcut pins exactly one shortcut, and it launches SplashActivity.
        command("shortcut://games?ShortcutName=Games");
        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(SplashActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());

        command("appposition://");
        // appposition asks for permissions with request code 1. sticker asks with 112 and keeps
        // the decoded media URL in pendingStickerUrl until the answer comes.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        command("sticker://?mediaUrl=http%3A%2F%2Fa.example%2Fs.webp");
        assertEquals(112, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("http://a.example/s.webp", fragment().pendingStickerUrl);
    }

    /** Share type 6 downloads the picture and opens the in-app share dialog with the file. */
    @Test
    public void shareTypeSixOpensTheShareDialogWithTheDownloadedFile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.storagePermissions);
        // The target file is deleted first, so exists() below proves this share downloaded it.
        File saved = new File(StoragePaths.fenravoPicturesDir, "picture.png");
        saved.delete();
        openPage();
        ShareInfo info = new ShareInfo();
        info.setUrl(PAGE);
        // Harness.server() supplies the base address the server serves the picture from.
        info.setImageUrl(Harness.server() + "/files/picture.png");
        info.setSaveImageUrl(info.getImageUrl());
        // Type 6 works asynchronously. The loop waits up to 5000 ms for ShareDialog to become the
        // latest dialog.
        SocialManager.getInstance().share(activity, 6, info);
        Harness.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog, 5000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(saved.exists());
    }

    /** Only pages of the app's own site get the "android" bridge: not a page an openweburl link leads to. */
    @Test
    public void bridgeOnlyOnTheAppsOwnPages() {
        // The bridge is present exactly when the page's URL starts with AppConstants.baseUrl. The
        // URL itself is the assertion message.
        for (String url : new String[]{AppConstants.missionCenterUrl, "http://a.example/p"}) {
            Intent intent = new Intent(Accounts.context(), FenravoWebViewActivity.class).putExtra("content_url", url);
            WebView page = Robolectric.buildActivity(FenravoWebViewActivity.class, intent).setup().get().findViewById(R.id.aeg);
            Harness.run(300);
            assertEquals(url, url.startsWith(AppConstants.baseUrl), shadowOf(page).getJavascriptInterface("android") != null);
        }
        openPage();
        // Following a link to an outside page removes the bridge, and following faqUrl gives it
        // back.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://a.example/p");
        assertNull(shadowOf(webView).getJavascriptInterface("android"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, AppConstants.faqUrl);
        assertNotNull(shadowOf(webView).getJavascriptInterface("android"));
    }

    @Test
    public void javascriptBridgeAnswersThePage() throws Exception {
        openPage();
        FenravoWebViewFragment bridge = fragment();
        // checkInstall answers a JSON array with one object per package, in input order, each with
        // a boolean status: true for this app, false for the absent one.
        JSONArray installed = new JSONArray(bridge.checkInstall(new String[]{"in.fenravo.gp", "com.absent.app"}));
        assertTrue(installed.getJSONObject(0).getBoolean("status"));
        assertFalse(installed.getJSONObject(1).getBoolean("status"));
        // A fresh page reads zero today's use time, zero user state, no successful share and an
        // empty fortune path. traceEvent and showDailyShareDialog(0) must simply not throw.
        assertEquals(0, bridge.getTodayUseTime());
        assertTrue(bridge.getRealUseTime() >= 0);
        assertEquals(0, bridge.getUserState());
        assertFalse(bridge.isShareToWhatsAppSuccess());
        assertEquals("", bridge.getTodayFortunePath());
        bridge.traceEvent("task_open", "x");
        bridge.showDailyShareDialog(0);

        // openUrlByBroswer starts an ACTION_VIEW intent whose data is the given URL.
        bridge.openUrlByBroswer("http://a.example/out");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://a.example/out", browser.getDataString());

        // After canBack(false) the back press leaves the activity open. canBack(true) followed by
        // requestBack finishes it once 100 ms have run.
        bridge.canBack(false);
        activity.onBackPressed();
        assertFalse("the page decides about back", activity.isFinishing());
        bridge.canBack(true);
        bridge.requestBack();
        Harness.run(100);
        assertTrue(activity.isFinishing());
    }
}
