/*
 * Checks how links enter the app. follow resolves a VIEW+BROWSABLE intent through the manifest,
 * asserts that LinksActivity takes it, builds that activity and returns the intent it starts.
 * assertOpens then compares that intent's target and one extra. openFbLink sends intents to
 * FbLinksActivity instead, either carrying Facebook app-link data or a plain VIEW URI. The results
 * are checked on the screen, through the clipboard round trip, or through the started intent.
 */
package in.fenravo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import in.fenravo.Harness;
import in.fenravo.gp.R;
import in.fenravo.repository.DataRepository;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.contribute.ContributeActivity;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.facefortune.FaceFortuneActivity;
import in.fenravo.ui.fakebook.FakeTempletActivity;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.link.FbLinksActivity;
import in.fenravo.ui.link.LinksActivity;
import in.fenravo.ui.lovetest.LoveTestActivity;
import in.fenravo.ui.luckynumber.LuckyNumberActivity;
import in.fenravo.ui.patron.PatronActivity;
import in.fenravo.ui.quiz.QuizDetailActivity;
import in.fenravo.ui.showVideo.ShowVideoActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Links into the app: link/LinksActivity routes each URL form of
 * CommonUtils.handleAppLink, and link/FbLinksActivity shows a Facebook app link's post or hands a
 * plain link to FenravoHelper.launchFenravoUri.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLinksTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Before
    public void freshProcess() {
        // Clears the SocialManager state before each test, so no test starts with an earlier
        // test's user.
        SocialManager.destroy();
        // the repository holds the previous test's context and stores
        DataRepository.release();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens a link as the system does: a VIEW intent resolved through the manifest's filters. */
    private static Intent follow(String link) {
        // BROWSABLE is added, so only activities whose manifest filters accept browser links can
        // match.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity finds the activity against the manifest's intent filters. A URL form
        // that no filter accepts gives null.
        ResolveInfo info = context().getPackageManager().resolveActivity(view, 0);
        assertNotNull("no screen takes " + link, info);
        assertEquals(LinksActivity.class.getName(), info.activityInfo.name);
        // Sets the resolved activity as the explicit target, as the system does before it starts
        // the activity.
        view.setClassName(context(), info.activityInfo.name);
        Activity links = Robolectric.buildActivity(LinksActivity.class, view).setup().get();
        // LinksActivity finishes itself after routing, for every form tested.
        assertTrue(link, links.isFinishing());
        // The routed intent is only recorded, never launched. Callers check it.
        Intent next = shadowOf(links).getNextStartedActivity();
        assertNotNull(link + " opened nothing", next);
        return next;
    }

    /**
     * A null extra skips the extras check. value is compared with equals, so its type matters: 5
     * expects an int extra, not the string "5".
     */
    private static void assertOpens(String link, Class<?> screen, String extra, Object value) {
        Intent next = follow(link);
        assertEquals(link, screen.getName(), next.getComponent().getClassName());
        if (extra != null) {
            assertEquals(link, value, next.getExtras().get(extra));
        }
    }

    @Test
    public void webLinksOfTheSiteOpenTheirScreens() {
        String site = "https://www.app-site.example";
        assertOpens(site + "/share.html?fenravo_id=5", FenravoDetailActivity.class, "fenravo_id", 5);
        assertOpens("http://www.app-site.example/h5/FenravoDetail.html?fenravo_id=6", FenravoDetailActivity.class, "fenravo_id", 6);
        // The h5/share.html form carries enter_mode 10. Only that extra is checked here.
        assertOpens(site + "/h5/share.html?fenravo_id=2", FenravoDetailActivity.class, "enter_mode", 10);
        assertOpens(site + "/quiz.html?quiz_id=3", QuizDetailActivity.class, "quiz_id", 3);
        assertOpens(site + "/gp/numberinvite/abc", LuckyNumberActivity.class, null, null);
        assertOpens(site + "/gp/godinvite/abc", PatronActivity.class, null, null);
        assertOpens(site + "/gp/loveinvite/abc", LoveTestActivity.class, "enter_mode", 10);
        // co_link holds the path after /co/earnjoy/, for example facefortune/77.
        assertOpens(site + "/co/earnjoy/facefortune/77", FaceFortuneActivity.class, "co_link", "facefortune/77");
        assertOpens(site + "/co/earnjoy/88", FenravoActivity.class, "co_link", "earnjoy/88");
        // The earnjoy link is followed a second time, because assertOpens checks only one extra.
        assertEquals(12, follow(site + "/co/earnjoy/88").getIntExtra("enter_mode", 0));
        // a fenravo_id wins over the path, and pages without their id fall back to home
        String[] home = {site + "/quiz.html?fenravo_id=5", site + "/quiz.html", site + "/share.html",
                site + "/share.html?fenravo_id=x5", site + "/about.html"};
        for (String link : home) {
            Intent next = follow(link);
            assertEquals(link, FenravoActivity.class.getName(), next.getComponent().getClassName());
            // The fallback to home carries no extras at all, for example none for the non-numeric
            // id x5.
            assertTrue(link, next.getExtras() == null || next.getExtras().isEmpty());
        }
    }

    @Test
    public void appSchemeLinksOpenDetailVideoOrTheVideoTab() {
        assertOpens("app-site.example://share?fenravo_id=4", FenravoDetailActivity.class, "fenravo_id", 4);
        assertOpens("app-site.example://video?fenravo_id=9", ShowVideoActivity.class, "fenravo_id", 9);
        Intent videoTab = follow("app-site.example://video");
        assertEquals(FenravoActivity.class.getName(), videoTab.getComponent().getClassName());
        // A video link without an id opens home with sub_tab_id 2 and tab_id 0. The -1 default
        // proves that tab_id was really set.
        assertEquals(2, videoTab.getIntExtra("sub_tab_id", 0));
        assertEquals(0, videoTab.getIntExtra("tab_id", -1));
        assertOpens("app-site.example://share", FenravoActivity.class, null, null);
        // A fenravo_id that is not a number, or an unknown host, falls back to home.
        assertOpens("app-site.example://video?fenravo_id=abc", FenravoActivity.class, null, null);
        assertOpens("app-site.example://other?fenravo_id=4", FenravoActivity.class, null, null);
    }

    private static Activity openFbLink(Intent intent) {
        // setClass makes the intent explicit, so it reaches FbLinksActivity whatever action or
        // data it has.
        intent.setClass(context(), FbLinksActivity.class);
        return Robolectric.buildActivity(FbLinksActivity.class, intent).setup().get();
    }

    @Test
    public void facebookAppLinkShowsItsPostOrAnErrorText() {
        // The target_url inside the al_applink_data bundle is what FbLinksActivity reads for a
        // Facebook app link.
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://www.app-site.example/share.html?fenravo_id=2");
        Activity shown = openFbLink(new Intent().putExtra("al_applink_data", appLink));
        // Gives the post time to load from the stub server before the views are checked.
        Harness.run(3000);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.fj).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.a_0).getVisibility());
        // When the post loads, the status text l2 stays hidden.
        assertEquals(View.GONE, shown.findViewById(R.id.l2).getVisibility());

        // No post has this id on the server, so loading fails and the error text shows instead of
        // the post.
        appLink.putString("target_url", "https://www.app-site.example/share.html?fenravo_id=999999");
        Activity missing = openFbLink(new Intent().putExtra("al_applink_data", appLink));
        Harness.run(3000);
        TextView status = missing.findViewById(R.id.l2);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(missing.getString(R.string.fenravo_tab_loading_error), status.getText().toString());
        assertEquals(View.GONE, missing.findViewById(R.id.a_0).getVisibility());
    }

    /** "Copy link" in a post's sheet copies a link that opens the post again. */
    @Test
    public void copiedLinkOpensThePost() {
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://www.app-site.example/share.html?fenravo_id=1");
        Activity shown = openFbLink(new Intent().putExtra("al_applink_data", appLink));
        Harness.run(3000);
        // a_0 opens the post's sheet, and hk in it copies the link.
        shown.findViewById(R.id.a_0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.hk).performClick();
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is followed like a system link. It must resolve back to the detail of
        // post 1.
        assertOpens(clipboard.getPrimaryClip().getItemAt(0).getText().toString(), FenravoDetailActivity.class, "fenravo_id", 1);
    }

    @Test
    public void plainLinkGoesThroughLaunchFenravoUri() {
        // Each row holds a link and the class it must open. accountId 0 and a non-numeric
        // fenravo_id fall back to home. A templet_id together with fenravo_id goes to
        // FakeTempletActivity rather than to the detail screen.
        String[][] cases = {
                {"app-site.example://toContributePage?labelId=3&labelName=Food", ContributeActivity.class.getName()},
                {"app-site.example://toUserHomePage?accountId=1001", UserCenterActivity.class.getName()},
                {"app-site.example://toUserHomePage?accountId=0", FenravoActivity.class.getName()},
                {"app-site.example://any?templet_id=12&fenravo_id=3", FakeTempletActivity.class.getName()},
                {"app-site.example://any?fenravo_id=3", FenravoDetailActivity.class.getName()},
                {"app-site.example://any?fenravo_id=three", FenravoActivity.class.getName()},
        };
        for (String[] c : cases) {
            Activity link = openFbLink(new Intent(Intent.ACTION_VIEW, Uri.parse(c[0])));
            // Like LinksActivity, FbLinksActivity finishes after handing the link on.
            assertTrue(c[0], link.isFinishing());
            Intent next = shadowOf(link).getNextStartedActivity();
            assertEquals(c[0], c[1], next.getComponent().getClassName());
        }
        // Each link is opened again, because the loop already took the earlier started intents.
        Intent contribute = shadowOf(openFbLink(new Intent(Intent.ACTION_VIEW,
                Uri.parse(cases[0][0])))).getNextStartedActivity();
        // labelId and labelName from the query are carried as one parcelable Label.
        in.fenravo.data.network.entity.Label label = contribute.getParcelableExtra("fenravo_label");
        assertEquals(3, label.getLabelId());
        assertEquals("Food", label.getLabelName());
        Intent user = shadowOf(openFbLink(new Intent(Intent.ACTION_VIEW, Uri.parse(cases[1][0])))).getNextStartedActivity();
        // The accountId query value arrives as an int extra.
        assertEquals(1001, user.getIntExtra("account_id", 0));
    }
}
