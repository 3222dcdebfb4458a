/*
 * Robolectric tests of what a user does to a post: like, collect, report, comment and reply,
 * delete, share, gift, save a picture and dismiss a post, each run against the server
 * Harness.server brings up once for the class. A test seeds its post with Feeds.newPost under a
 * Feeds.unique title, signs in or out, finds the card on home with Feeds.card and clicks through
 * Feeds.click, which waits past the cards' one-second click guard. Results are checked in the
 * views, in the latest toast or dialog Robolectric records, and on the server through Harness.get.
 * Screens the app starts are read from Feeds.next and built by hand, as openDetail does.
 */
package in.fenravo.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import in.fenravo.Harness;
import in.fenravo.gp.R;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.social.u.ItemActionDialog;
import in.fenravo.ui.detail.CommentDetailActivity;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.report.FenravoReportActivity;
import in.fenravo.ui.showVideo.ShowVideoActivity;
import in.fenravo.ui.showVideo.VideoPagerAdapter;
import in.fenravo.ui.userCenter.UserDetailActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.StoragePaths;
import in.fenravo.widget.FenravoCommentItemLayout;
import in.fenravo.widget.FenravoDetailCommentBar;
import in.fenravo.widget.FenravoItemLayout;
import in.fenravo.widget.GiftRewardDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Acting on a post and commenting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PostActionsTest {
    /**
     * Runs once before the first test, ahead of every seed call.
     */
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    private static String upCount(int post) {
        // upCount is read as a string, so the tests compare it with "1" and "2".
        return Feeds.post(post, 0).get("upCount").getAsString();
    }

    private static String toast(int text) {
        // Resolves a string resource so that expected toasts follow the app's own text.
        return Feeds.context().getString(text);
    }

    /** The detail screen as a feed card's comment button opens it. */
    private static FenravoDetailActivity openDetail(FenravoActivity home, String title) {
        // Clicking the card's pg view makes home start the detail; the intent is read back and the
        // activity built with 3000 ms for its requests.
        Feeds.click(Feeds.card(home, title).findViewById(R.id.pg));
        return Feeds.open(FenravoDetailActivity.class, Feeds.next(home), 3000);
    }

    private static void write(FenravoDetailCommentBar bar, String text) {
        ((EditText) bar.findViewById(R.id.fr)).setText(text);
        // Sets the fr field and clicks g6, so the bar's send rules are all met through the same
        // click; with an empty field the same click shows the GIF panel instead, as
        // aGifFromThePanelIsPostedAsAComment relies on.
        bar.findViewById(R.id.g6).performClick();
    }

    /**
     * A new post starts at 0 likes, so one click on qg by a signed-in account must show 1 in qf
     * and make upCount 1 on the server; any other value means the like was counted twice or not at
     * all.
     */
    @Test
    public void likeRaisesTheCountOnTheServer() {
        Harness.signIn("Liker");
        String title = Feeds.unique("Likeable");
        int post = Feeds.newPost(1003, 1, title, 1);
        FenravoActivity home = Feeds.home();
        FenravoItemLayout card = Feeds.card(home, title);
        Feeds.click(card.findViewById(R.id.qg));
        Harness.run(1000);
        assertEquals("1", ((TextView) card.findViewById(R.id.qf)).getText().toString());
        assertEquals("1", upCount(post));
    }

    /** A second like or a dislike of a liked post is refused; each account likes once. */
    @Test
    public void eachAccountLikesAPostOnce() {
        String title = Feeds.unique("Popular");
        int post = Feeds.newPost(1003, 1, title, 1);
        // For each of two accounts the test likes, likes again, then clicks po. The repeat and po
        // must change nothing, so upCount ends at 2 (one per account) and downCount stays 0.
        for (String name : new String[]{"First fan", "Second fan"}) {
            Harness.signIn(name);
            FenravoActivity home = Feeds.home();
            FenravoItemLayout card = Feeds.card(home, title);
            Feeds.click(card.findViewById(R.id.qg));
            Feeds.click(card.findViewById(R.id.qg));
            Feeds.click(card.findViewById(R.id.po));
            Harness.run(1000);
            // Finishing home makes the next round build a fresh home for the next account.
            home.finish();
        }
        assertEquals("2", upCount(post));
        assertEquals("0", Feeds.post(post, 0).get("downCount").getAsString());
    }

    @Test
    public void collectingWhileSignedOutAsksToSignIn() {
        Feeds.signedOut();
        String title = Feeds.unique("Keeper");
        int post = Feeds.newPost(1003, 1, title, 1);
        FenravoActivity home = Feeds.home();
        // q6 on the card opens the item's sheet, which must be an ItemActionDialog.
        Feeds.click(Feeds.card(home, title).findViewById(R.id.q6));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ItemActionDialog);
        // Clicking rk while signed out must show a SocialOptionsDialog instead of collecting the
        // post.
        sheet.findViewById(R.id.rk).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SocialOptionsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After signedOut the app registers a device user; that account's collect list must stay
        // empty.
        int me = in.fenravo.social.SocialManager.getInstance().getAccountId();
        assertEquals(0, Harness.get("/Fenravo/user/collect/list?accountId=" + me).getAsJsonArray("data").size());
    }

    @Test
    public void reportChecksForAReasonThenHidesThePost() {
        int me = Harness.signIn("Reporter").getAccountId();
        String title = Feeds.unique("Offending");
        int post = Feeds.newPost(1003, 1, title, 1);
        FenravoActivity home = Feeds.home();
        Feeds.click(Feeds.card(home, title).findViewById(R.id.q6));
        // rn in the sheet makes home start the report screen, with the post named by the
        // fenravo_id extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.rn).performClick();
        Intent intent = Feeds.next(home);
        assertEquals(post, intent.getIntExtra("fenravo_id", 0));
        FenravoReportActivity report = Feeds.open(FenravoReportActivity.class, intent, 500);

        // vx with no reason chosen toasts report_check_fail and leaves the screen open.
        report.findViewById(R.id.vx).performClick();
        assertEquals(toast(R.string.report_check_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        // a1q picks a reason; after vx again the server no longer returns the post to this account
        // from detail/byIds.
        report.findViewById(R.id.a1q).performClick();
        report.findViewById(R.id.vx).performClick();
        Harness.run(1000);
        assertEquals(toast(R.string.report_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Harness.get("/Fenravo/detail/byIds/" + me + "?fenravoIds=" + post).getAsJsonArray("data").size());
    }

    @Test
    public void commentAndReplyAreListed() {
        Harness.signIn("Talker");
        String title = Feeds.unique("Discuss");
        Feeds.newPost(1003, 1, title, 1);
        FenravoDetailActivity detail = openDetail(Feeds.home(), title);
        String comment = Feeds.unique("My view");
        write(detail.findViewById(R.id.ns), comment);
        Harness.run(1500);
        // The first XRecyclerView under the decor view is taken as the comment list.
        View list = Feeds.all(detail.getWindow().getDecorView(), com.jcodecraeer.xrecyclerview.XRecyclerView.class).get(0);
        List<String> shown = Feeds.listTexts((android.support.v7.widget.RecyclerView) list);
        assertTrue(shown.toString(), shown.contains(comment));

        View row = Feeds.text(list, comment);
        // Climbs from the text to its row, which is either a FenravoCommentItemLayout or, for
        // one's own comment, a FenravoSelfCommentItemLayout.
        while (!(row instanceof in.fenravo.widget.FenravoCommentItemLayout) && !(row instanceof in.fenravo.widget.FenravoSelfCommentItemLayout)) {
            row = (View) row.getParent();
        }
        // Waits the same 1100 ms that Feeds.click waits before the row is clicked.
        Harness.run(1100);
        row.performClick();
        Intent intent = Feeds.next(detail);
        assertEquals(CommentDetailActivity.class.getName(), intent.getComponent().getClassName());
        CommentDetailActivity thread = Feeds.open(CommentDetailActivity.class, intent, 2000);
        String reply = Feeds.unique("My reply");
        // The 3100 ms puts the reply past the 3-second comment limit that the first comment
        // started.
        Harness.run(3100);
        write(thread.findViewById(R.id.fp), reply);
        Harness.run(1500);
        List<String> replies = Feeds.listTexts(thread.findViewById(R.id.fn));
        assertTrue(replies.toString(), replies.contains(reply));
    }

    @Test
    public void deletingMyCommentRemovesIt() {
        int me = Harness.signIn("Regretful").getAccountId();
        int post = Feeds.newPost(1003, 1, Feeds.unique("Heated"), 1);
        String mine = Feeds.unique("Hasty words");
        Feeds.newComment(me, post, mine);
        // Opens the user page with tab_id 122 for this account; the seeded comment must be among
        // its texts.
        Intent intent = new Intent(Feeds.context(), UserDetailActivity.class)
                .putExtra("account_id", me).putExtra("user_name", "Regretful").putExtra("tab_id", 122);
        UserDetailActivity comments = Feeds.open(UserDetailActivity.class, intent, 2000);
        View row = Feeds.text(comments.getWindow().getDecorView(), mine);
        Feeds.text(comments.getWindow().getDecorView(), mine);
        // Clicks the first shown view with id jl.
        Feeds.all(comments.getWindow().getDecorView(), View.class).stream()
                .filter(v -> v.getId() == R.id.jl && v.isShown()).findFirst().get().performClick();
        // Climbs to the nearest ancestor that carries a tag under key adq, and treats it as the
        // comment's row.
        while (row.getTag(R.id.adq) == null) {
            row = (View) row.getParent();
        }
        row.performClick();
        // jn, then the positive button of the confirming AlertDialog, deletes the selected row.
        comments.findViewById(R.id.jn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.run(1000);
        assertFalse(Harness.texts(comments.getWindow().getDecorView()).contains(mine));
        // The server's list of this account's comments must be empty after the delete.
        assertEquals(0, Harness.get("/Fenravo/comment/listbyuser/" + me + "/1/20").getAsJsonArray("data").size());
    }

    /**
     * The comment bar refuses a blank comment, offers the templates of a keyword instead of
     * sending it, sends at most one comment in 3 s, never the same one twice, and shows the
     * length counter from 180 characters.
     */
    @Test
    public void commentBarRules() {
        int me = Harness.signIn("Rulebound").getAccountId();
        String title = Feeds.unique("Rules");
        int post = Feeds.newPost(1003, 1, title, 1);
        // Stores one keyword, lol, with four templates in the prefs, before the detail is opened.
        SharedPrefsUtils.putString3(Feeds.context(), "fenravo_prefs", "fenravo_comment_keyword", "[\"lol\"]");
        SharedPrefsUtils.putString3(Feeds.context(), "fenravo_prefs", "fenravo_comment_templates",
                "{\"lol\":{\"keyword\":\"lol\",\"template\":[\"Haha\",\"Too good\",\"Dying\",\"Best one\"]}}");
        FenravoDetailActivity detail = openDetail(Feeds.home(), title);
        FenravoDetailCommentBar bar = detail.findViewById(R.id.ns);
        // The g6 image must have a drawable.
        assertNotNull(((ImageView) bar.findViewById(R.id.g6)).getDrawable());

        // Three spaces count as blank, so comment_empty is toasted and nothing is sent.
        write(bar, "   ");
        assertEquals(toast(R.string.comment_empty), ShadowToast.getTextOfLatestToast());

        // Writing just the keyword shows the ga view holding its templates instead of sending.
        write(bar, "lol");
        assertTrue(bar.findViewById(R.id.ga).isShown());
        List<String> offered = Harness.texts(bar.findViewById(R.id.ga));
        assertTrue(offered.toString(), offered.containsAll(java.util.Arrays.asList("Haha", "Too good", "Dying", "Best one")));
        // Clicking the g7 template copies its text into the field; that text is what the next
        // click sends.
        TextView first = bar.findViewById(R.id.g7);
        first.performClick();
        String chosen = first.getText().toString();
        assertEquals(chosen, ((EditText) bar.findViewById(R.id.fr)).getText().toString());
        // This click sends the chosen template and starts the 3-second limit.
        bar.findViewById(R.id.g6).performClick();
        Harness.run(1000);

        // A different text inside the limit is refused with comment_to_frequently.
        write(bar, "Second thought");
        assertEquals(toast(R.string.comment_to_frequently), ShadowToast.getTextOfLatestToast());
        // After 3100 ms the limit has passed, so the same text is refused by the repeat rule
        // (same_comment), not by the rate rule.
        Harness.run(3100);
        write(bar, chosen);
        assertEquals(toast(R.string.same_comment), ShadowToast.getTextOfLatestToast());

        // Only the chosen template reached the server.
        JsonArray sent = Harness.get("/Fenravo/comment/list/" + post + "/" + me + "/1/20").getAsJsonArray("data");
        assertEquals(1, sent.size());
        assertEquals(chosen, sent.get(0).getAsJsonObject().get("content").getAsString());

        // 179 characters leave the counter off; appending one character makes 180, which turns it
        // on.
        TextInputLayout counter = bar.findViewById(R.id.ge);
        ((EditText) bar.findViewById(R.id.fr)).setText(new String(new char[179]).replace('\0', 'a'));
        assertFalse(counter.isCounterEnabled());
        ((EditText) bar.findViewById(R.id.fr)).append("a");
        assertTrue(counter.isCounterEnabled());
    }

    /** A keyword with fewer than four templates offers just those. */
    @Test
    public void aKeywordWithTwoTemplatesOffersTwo() {
        Harness.signIn("Brief");
        String title = Feeds.unique("Brief");
        Feeds.newPost(1003, 1, title, 1);
        SharedPrefsUtils.putString3(Feeds.context(), "fenravo_prefs", "fenravo_comment_keyword", "[\"meh\"]");
        SharedPrefsUtils.putString3(Feeds.context(), "fenravo_prefs", "fenravo_comment_templates",
                "{\"meh\":{\"keyword\":\"meh\",\"template\":[\"Fair\",\"Nah\"]}}");
        FenravoDetailCommentBar bar = openDetail(Feeds.home(), title).findViewById(R.id.ns);

        // Only two templates exist, so only two are offered; sorting makes the check independent
        // of the order they are shown in.
        write(bar, "meh");
        List<String> offered = Harness.texts(bar.findViewById(R.id.ga));
        java.util.Collections.sort(offered);
        assertEquals(java.util.Arrays.asList("Fair", "Nah"), offered);
    }

    /**
     * A text post shared from its card goes to a chooser without WhatsApp; the sheet's WhatsApp
     * entry goes to WhatsApp itself, or says it is missing.
     */
    @Test
    public void shareTargetChoice() throws Exception {
        Feeds.signedOut();
        String title = Feeds.unique("Shareable");
        Feeds.newPost(1003, 1, title, 1);
        FenravoActivity home = Feeds.home();
        FenravoItemLayout card = Feeds.card(home, title);

        // With no WhatsApp package present, the sheet's a4y entry only toasts whatsapp_no_install.
        Feeds.click(card.findViewById(R.id.q6));
        ShadowDialog.getLatestDialog().findViewById(R.id.a4y).performClick();
        assertEquals(toast(R.string.whatsapp_no_install), ShadowToast.getTextOfLatestToast());

        for (String app : new String[]{"com.whatsapp", "com.example.chat"}) {
            ComponentName target = new ComponentName(app, app + ".Share");
            shadowOf(Feeds.context().getPackageManager()).addActivityIfNotPresent(target);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("*/*");
            shadowOf(Feeds.context().getPackageManager()).addIntentFilterForActivity(target, filter);
        }
        // Clicking aei on the card starts a chooser, read back from home.
        Feeds.click(card.findViewById(R.id.aei));
        Intent chooser = Feeds.next(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Gathers the package of the chooser's main intent and of each initial intent; the other
        // chat package must be among them and com.whatsapp must not.
        List<String> targets = new java.util.ArrayList<>();
        targets.add(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        for (android.os.Parcelable other : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            targets.add(((Intent) other).getPackage());
        }
        assertTrue(targets.toString(), targets.contains("com.example.chat"));
        assertFalse(targets.toString(), targets.contains("com.whatsapp"));

        // Now that WhatsApp is registered, a4y starts an intent aimed at that package, whose text
        // begins with the post title.
        Feeds.click(card.findViewById(R.id.q6));
        ShadowDialog.getLatestDialog().findViewById(R.id.a4y).performClick();
        Harness.run(1000);
        Intent whatsapp = Feeds.next(home);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).startsWith(title));
    }

    /** The sheet's Messenger entry, with no Messenger, says so and shares nothing else. */
    @Test
    public void messengerShareWithoutMessengerSharesNothingElse() {
        Feeds.signedOut();
        String title = Feeds.unique("Messenger share");
        Feeds.newPost(1003, 1, title, 1);
        FenravoActivity home = Feeds.home();
        Feeds.click(Feeds.card(home, title).findViewById(R.id.q6));
        // Keeps the last permission asked for before the click; assertSame afterwards shows that
        // a4x asked for none and started no activity.
        Object asked = shadowOf(home).getLastRequestedPermission();
        ShadowDialog.getLatestDialog().findViewById(R.id.a4x).performClick();
        Harness.run(1000);
        assertEquals(toast(R.string.messenger_no_install), ShadowToast.getTextOfLatestToast());
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Sharing from a post's sheet raises the post's share count on the server. */
    @Test
    public void sharingRaisesTheShareCount() {
        Harness.signIn("Spreader");
        String title = Feeds.unique("Spread");
        int post = Feeds.newPost(1003, 1, title, 1);
        FenravoActivity home = Feeds.home();
        Feeds.click(Feeds.card(home, title).findViewById(R.id.q6));
        // No WhatsApp package is registered in this test, yet the a4y share must still raise
        // shareCount to 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.a4y).performClick();
        Harness.run(1000);
        assertEquals(1, Feeds.post(post, 0).get("shareCount").getAsInt());
    }

    /** The video player's comment box reports a saved comment as sent. */
    @Test
    public void videoCommentBoxReportsTheComment() {
        Harness.signIn("Watcher");
        String title = Feeds.unique("Clip");
        Feeds.newPost(1003, 5, title, 4);
        FenravoActivity home = Feeds.home();
        Feeds.click(Feeds.card(home, title).findViewById(R.id.og));
        ShowVideoActivity player = Feeds.open(ShowVideoActivity.class, Feeds.next(home), 3000);
        ViewPager pager = player.findViewById(R.id.gx);
        ((VideoPagerAdapter) pager.getAdapter()).getCurrentFragment().getView().findViewById(R.id.a5e).performClick();
        Harness.run(500);
        FenravoDetailCommentBar bar = Feeds.all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), FenravoDetailCommentBar.class).get(0);
        // lastCommentTime is static and may still hold an earlier send; zeroing it lifts the
        // 3-second limit for this write.
        CommonUtils.lastCommentTime = 0;
        write(bar, "What a clip");
        Harness.run(1500);
        assertEquals(toast(R.string.detail_comment_success), ShadowToast.getTextOfLatestToast());
    }

    /** Liking a comment on the post page, and a reply on the comment's page, counts on the server. */
    @Test
    public void likeAComment() {
        Harness.signIn("Applauder");
        String title = Feeds.unique("Witty");
        int post = Feeds.newPost(1003, 1, title, 1);
        String comment = Feeds.unique("Sharp remark");
        int commentId = Feeds.newComment(1001, post, comment);
        String reply = Feeds.unique("Agreed");
        // Account 1002 posts the reply directly; the content goes unencoded, and a Feeds.unique
        // text of one word has no spaces to encode.
        Harness.send("/Fenravo/commentreply/create", "application/x-www-form-urlencoded",
                "accountId=1002&commentId=" + commentId + "&content=" + reply);
        FenravoDetailActivity detail = openDetail(Feeds.home(), title);
        View list = Feeds.all(detail.getWindow().getDecorView(), com.jcodecraeer.xrecyclerview.XRecyclerView.class).get(0);
        // Scrolls the whole list only so the comment's row is bound before Feeds.text looks for
        // it.
        Feeds.listTexts((RecyclerView) list);
        View row = Feeds.text(list, comment);
        while (!(row instanceof FenravoCommentItemLayout)) {
            row = (View) row.getParent();
        }
        TextView like = row.findViewById(R.id.gg);
        like.performClick();
        Harness.run(1000);
        assertEquals("1", like.getText().toString());
        // Page 1 of 20 as viewer 0 sees it; the seeded comment is the post's only one.
        assertEquals(1, Harness.get("/Fenravo/comment/list/" + post + "/0/1/20").getAsJsonArray("data")
                .get(0).getAsJsonObject().get("likeCount").getAsInt());

        // Waits 1100 ms after the like before the row is clicked.
        Harness.run(1100);
        row.performClick();
        CommentDetailActivity thread = Feeds.open(CommentDetailActivity.class, Feeds.next(detail), 2000);
        View replyRow = Feeds.text(thread.findViewById(R.id.fn), reply);
        // Climbs until an ancestor holds a gg view, as the comment row did.
        while (replyRow.findViewById(R.id.gg) == null) {
            replyRow = (View) replyRow.getParent();
        }
        TextView likeReply = replyRow.findViewById(R.id.gg);
        likeReply.performClick();
        Harness.run(1000);
        assertEquals("1", likeReply.getText().toString());
        assertEquals(1, Harness.get("/Fenravo/commentreply/listall/" + commentId + "/1/20").getAsJsonArray("data")
                .get(0).getAsJsonObject().get("likeCount").getAsInt());
    }

    /** The texts of the windows the app added over an activity (popups). */
    private static List<String> popups(FenravoDetailActivity detail) {
        List<String> texts = new ArrayList<>();
        // Collects the texts of every view added through the detail's WindowManager, as the shadow
        // records them.
        ShadowWindowManagerImpl windows = Shadow.extract(detail.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            for (TextView text : Feeds.all(window, TextView.class)) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The points a comment earns pop up over the post page, for accounts of a reward type only. */
    @Test
    public void aCommentShowsTheEarnedPointsToRewardUsers() {
        Harness.signIn("Earner");
        String title = Feeds.unique("Worth a word");
        Feeds.newPost(1003, 1, title, 1);
        FenravoDetailActivity detail = openDetail(Feeds.home(), title);
        write(detail.findViewById(R.id.ns), Feeds.unique("Nice one"));
        Harness.run(1500);
        // With the default user type, a comment pops up no +2.
        assertFalse(popups(detail).contains("+2"));
        // A rewarded account, as the server's user property answer sets it.
        in.fenravo.App.getInstance().setUserType(1);
        // The 3100 ms clears the 3-second limit that the first comment started.
        Harness.run(3100);
        write(detail.findViewById(R.id.ns), Feeds.unique("Nicer one"));
        Harness.run(1500);
        assertTrue(popups(detail).toString(), popups(detail).contains("+2"));
    }

    /** The comment bar's GIF panel loads the packs; tapping a GIF posts it as a comment. */
    @Test
    public void aGifFromThePanelIsPostedAsAComment() {
        int me = Harness.signIn("Gifster").getAccountId();
        String title = Feeds.unique("Reaction");
        int post = Feeds.newPost(1003, 1, title, 1);
        FenravoDetailActivity detail = openDetail(Feeds.home(), title);
        FenravoDetailCommentBar bar = detail.findViewById(R.id.ns);
        // With the field empty, g6 shows the jv panel instead of sending.
        bar.findViewById(R.id.g6).performClick();
        Harness.run(1500);
        View panel = bar.findViewById(R.id.jv);
        assertTrue(panel.isShown());
        // Takes the first shown list in the panel that has rows; get() throws if no pack loaded.
        RecyclerView gifs = Feeds.all(panel, RecyclerView.class).stream()
                .filter(list -> list.isShown() && list.getChildCount() > 0).findFirst().get();
        gifs.getChildAt(0).performClick();
        Harness.run(1000);
        JsonArray sent = Harness.get("/Fenravo/comment/list/" + post + "/" + me + "/1/20").getAsJsonArray("data");
        assertEquals(1, sent.size());
        assertEquals("chai", sent.get(0).getAsJsonObject().get("content").getAsString());
    }

    /** Saving a picture from the item sheet puts it in the pictures folder. */
    @Test
    public void savingAPictureFromTheSheet() {
        Feeds.signedOut();
        // Grants storage permissions and removes any earlier picture.png, so only this save can
        // make it exist; type 2 gives the post the media url /files/picture.png.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.storagePermissions);
        File saved = new File(StoragePaths.fenravoPicturesDir, "picture.png");
        saved.delete();
        String title = Feeds.unique("Wallpaper");
        Feeds.newPost(1003, 2, title, 1);
        FenravoActivity home = Feeds.home();
        Feeds.click(Feeds.card(home, title).findViewById(R.id.q6));
        ShadowDialog.getLatestDialog().findViewById(R.id.rp).performClick();
        Harness.runUntil(saved::exists, 4000);
        assertTrue(saved.getPath(), saved.exists());
    }

    /** Coins go to a verified author until the balance runs short; then the gift is refused with the partner-plan prompt. */
    @Test
    @Config(qualifiers = "en-rIN-w360dp-h2400dp")
    public void giftingCoinsStopsAtTheBalance() {
        Harness.signIn("Giver");
        String title = Feeds.unique("Gift me");
        Feeds.newPost(1001, 1, title, 1);
        FenravoActivity home = Feeds.home();
        // The card's q_ view must be shown for this post by author 1001.
        View gift = Feeds.card(home, title).findViewById(R.id.q_);
        assertTrue(gift.isShown());
        Feeds.click(gift);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GiftRewardDialog);
        // Lets the dialog load for 800 ms before f2 is chosen and a2u confirms.
        Harness.run(800);
        dialog.findViewById(R.id.f2).performClick();
        dialog.findViewById(R.id.a2u).performClick();
        Harness.run(1000);
        assertEquals(toast(R.string.user_reward_success), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        Feeds.click(gift);
        Dialog again = ShadowDialog.getLatestDialog();
        Harness.run(1000);
        // On the second opening, acw shows the one_injoyer_gave_gifts text.
        assertEquals(toast(R.string.one_injoyer_gave_gifts), ((TextView) again.findViewById(R.id.acw)).getText().toString());
        // f1, then a2u, must raise an AlertDialog mentioning the partner plan while the gift
        // dialog stays open.
        again.findViewById(R.id.f1).performClick();
        again.findViewById(R.id.a2u).performClick();
        Harness.run(1000);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertTrue(shadowOf(prompt).getMessage().toString().contains("partner plan"));
        assertTrue(again.isShowing());
    }

    /** "Not interested" needs a choice; blocking the author hides the post from my feed. */
    @Test
    public void notInterestedBlocksTheAuthor() {
        int me = Harness.signIn("Picky").getAccountId();
        String title = Feeds.unique("Meh");
        int post = Feeds.newPost(1002, 1, title, 1);
        FenravoActivity home = Feeds.home();
        Feeds.click(Feeds.card(home, title).findViewById(R.id.q6));
        // j8 opens a choice dialog; e3 with nothing chosen toasts none_select and keeps it open.
        ShadowDialog.getLatestDialog().findViewById(R.id.j8).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.e3).performClick();
        assertEquals(toast(R.string.none_select), ShadowToast.getTextOfLatestToast());
        assertTrue(choice.isShowing());
        // cg makes a choice; e3 then succeeds, and the post drops out of this account's
        // detail/byIds answer.
        choice.findViewById(R.id.cg).performClick();
        choice.findViewById(R.id.e3).performClick();
        Harness.run(1000);
        assertEquals(toast(R.string.dislike_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Harness.get("/Fenravo/detail/byIds/" + me + "?fenravoIds=" + post).getAsJsonArray("data").size());
    }
}
