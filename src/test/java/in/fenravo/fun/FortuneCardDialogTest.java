package in.fenravo.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import in.fenravo.Harness;
import in.fenravo.bean.UserInfo;
import in.fenravo.create.Ui;
import in.fenravo.gp.R;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.ui.web.FenravoWebViewFragment;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.StoragePaths;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Daily fortune card: the web page's showDailyShareDialog(point) -> FortuneCardDialog -> fakebook/template/detail. */
@RunWith(RobolectricTestRunner.class)
public class FortuneCardDialogTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Before
    public void freshApp() {
        Ui.freshApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.storagePermissions);
    }

    /**
     * The page's call with template 1 shows the card with the user's nickname, which Save saves; a
     * template the server doesn't have falls back to the built-in card.
     */
    @Test
    public void fortuneCardFromTheWebPage() {
        UserInfo me = Ui.signIn("fb-fortune-card");
        Dialog card = showCard(1);
        // The user has no picture, so the card isn't saved by itself: Save stays for the user.
        View save = card.findViewById(R.id.a38);
        Ui.waitFor("the card's Save", () -> save.isShown() && card.findViewById(R.id.zh).getHeight() > 0, 30000);
        save.performClick();
        waitForText(card, "Your fortune card is saved to your gallery.");
        assertNotNull("the nickname on the card", Ui.find(card.findViewById(R.id.zh), me.getNickName()));
        card.findViewById(R.id.iu).performClick();
        // The card is in the gallery under today's name; without it the next card is asked for.
        File[] saved = new File(StoragePaths.fenravoPicturesDir).listFiles((dir, name) -> name.startsWith("DailyForTune_"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].delete());

        waitForText(showCard(999999), "Oops! Something wrong with your network.");
    }

    private static Dialog showCard(int point) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FenravoWebViewActivity.start(home, AppConstants.diyUrl, "DIY");
        Activity web = Robolectric.buildActivity(FenravoWebViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WebView page = web.findViewById(R.id.aeg);
        ((FenravoWebViewFragment) shadowOf(page).getJavascriptInterface("android")).showDailyShareDialog(point);
        Ui.waitFor(web, "the fortune card", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.iy) != null, 30000);
        return ShadowDialog.getLatestDialog();
    }

    private static void waitForText(Dialog card, String text) {
        Ui.waitFor("\"" + text + "\" on the card", () -> Ui.find(card.getWindow().getDecorView(), text) != null, 30000);
    }
}
