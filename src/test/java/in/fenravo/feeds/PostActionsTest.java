package in.fenravo.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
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
import in.fenravo.ui.userCenter.UserDetailActivity;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.widget.FenravoDetailCommentBar;
import in.fenravo.widget.FenravoItemLayout;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Acting on a post and commenting (jobs.md E, F). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PostActionsTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    private static String upCount(int post) {
        return Feeds.post(post, 0).get("upCount").getAsString();
    }

    private static String toast(int text) {
        return Feeds.context().getString(text);
    }

    /** The detail screen as a feed card's comment button opens it. */
    private static FenravoDetailActivity openDetail(FenravoActivity home, String title) {
        Feeds.click(Feeds.card(home, title).findViewById(R.id.pg));
        return Feeds.open(FenravoDetailActivity.class, Feeds.next(home), 3000);
    }

    private static void write(FenravoDetailCommentBar bar, String text) {
        ((EditText) bar.findViewById(R.id.fr)).setText(text);
        bar.findViewById(R.id.g6).performClick();
    }

    @Test
    public void likeRaisesTheCountOnTheServer() {
        Feeds.signIn("Liker");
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
        for (String name : new String[]{"First fan", "Second fan"}) {
            Feeds.signIn(name);
            FenravoActivity home = Feeds.home();
            FenravoItemLayout card = Feeds.card(home, title);
            Feeds.click(card.findViewById(R.id.qg));
            Feeds.click(card.findViewById(R.id.qg));
            Feeds.click(card.findViewById(R.id.po));
            Harness.run(1000);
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
        Feeds.click(Feeds.card(home, title).findViewById(R.id.q6));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ItemActionDialog);
        sheet.findViewById(R.id.rk).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SocialOptionsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        int me = in.fenravo.social.SocialManager.getInstance().getAccountId();
        assertEquals(0, Feeds.get("/Fenravo/user/collect/list?accountId=" + me).getAsJsonArray("data").size());
    }

    @Test
    public void reportChecksForAReasonThenHidesThePost() {
        int me = Feeds.signIn("Reporter").getAccountId();
        String title = Feeds.unique("Offending");
        int post = Feeds.newPost(1003, 1, title, 1);
        FenravoActivity home = Feeds.home();
        Feeds.click(Feeds.card(home, title).findViewById(R.id.q6));
        ShadowDialog.getLatestDialog().findViewById(R.id.rn).performClick();
        Intent intent = Feeds.next(home);
        assertEquals(post, intent.getIntExtra("fenravo_id", 0));
        FenravoReportActivity report = Feeds.open(FenravoReportActivity.class, intent, 500);

        report.findViewById(R.id.vx).performClick();
        assertEquals(toast(R.string.report_check_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        report.findViewById(R.id.a1q).performClick();
        report.findViewById(R.id.vx).performClick();
        Harness.run(1000);
        assertEquals(toast(R.string.report_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Feeds.get("/Fenravo/detail/byIds/" + me + "?fenravoIds=" + post).getAsJsonArray("data").size());
    }

    @Test
    public void commentAndReplyAreListed() {
        Feeds.signIn("Talker");
        String title = Feeds.unique("Discuss");
        Feeds.newPost(1003, 1, title, 1);
        FenravoDetailActivity detail = openDetail(Feeds.home(), title);
        String comment = Feeds.unique("My view");
        write(detail.findViewById(R.id.ns), comment);
        Harness.run(1500);
        View list = Feeds.all(detail.getWindow().getDecorView(), com.jcodecraeer.xrecyclerview.XRecyclerView.class).get(0);
        List<String> shown = Feeds.listTexts((android.support.v7.widget.RecyclerView) list);
        assertTrue(shown.toString(), shown.contains(comment));

        View row = Feeds.text(list, comment);
        while (!(row instanceof in.fenravo.widget.FenravoCommentItemLayout) && !(row instanceof in.fenravo.widget.FenravoSelfCommentItemLayout)) {
            row = (View) row.getParent();
        }
        Harness.run(1100);
        row.performClick();
        Intent intent = Feeds.next(detail);
        assertEquals(CommentDetailActivity.class.getName(), intent.getComponent().getClassName());
        CommentDetailActivity thread = Feeds.open(CommentDetailActivity.class, intent, 2000);
        String reply = Feeds.unique("My reply");
        Harness.run(3100);
        write(thread.findViewById(R.id.fp), reply);
        Harness.run(1500);
        List<String> replies = Feeds.listTexts(thread.findViewById(R.id.fn));
        assertTrue(replies.toString(), replies.contains(reply));
    }

    @Test
    public void deletingMyCommentRemovesIt() {
        int me = Feeds.signIn("Regretful").getAccountId();
        int post = Feeds.newPost(1003, 1, Feeds.unique("Heated"), 1);
        String mine = Feeds.unique("Hasty words");
        Feeds.newComment(me, post, mine);
        Intent intent = new Intent(Feeds.context(), UserDetailActivity.class)
                .putExtra("account_id", me).putExtra("user_name", "Regretful").putExtra("tab_id", 122);
        UserDetailActivity comments = Feeds.open(UserDetailActivity.class, intent, 2000);
        View row = Feeds.text(comments.getWindow().getDecorView(), mine);
        Feeds.text(comments.getWindow().getDecorView(), mine);
        Feeds.all(comments.getWindow().getDecorView(), View.class).stream()
                .filter(v -> v.getId() == R.id.jl && v.isShown()).findFirst().get().performClick();
        while (row.getTag(R.id.adq) == null) {
            row = (View) row.getParent();
        }
        row.performClick();
        comments.findViewById(R.id.jn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.run(1000);
        assertFalse(Feeds.texts(comments.getWindow().getDecorView()).contains(mine));
        assertEquals(0, Feeds.get("/Fenravo/comment/listbyuser/" + me + "/1/20").getAsJsonArray("data").size());
    }

    /**
     * The comment bar refuses a blank comment, offers the templates of a keyword instead of
     * sending it, sends at most one comment in 3 s, never the same one twice, and shows the
     * length counter from 180 characters.
     */
    @Test
    public void commentBarRules() {
        int me = Feeds.signIn("Rulebound").getAccountId();
        String title = Feeds.unique("Rules");
        int post = Feeds.newPost(1003, 1, title, 1);
        SharedPrefsUtils.putString3(Feeds.context(), "fenravo_prefs", "fenravo_comment_keyword", "[\"lol\"]");
        SharedPrefsUtils.putString3(Feeds.context(), "fenravo_prefs", "fenravo_comment_templates",
                "{\"lol\":{\"keyword\":\"lol\",\"template\":[\"Haha\",\"Too good\",\"Dying\",\"Best one\"]}}");
        FenravoDetailActivity detail = openDetail(Feeds.home(), title);
        FenravoDetailCommentBar bar = detail.findViewById(R.id.ns);

        write(bar, "   ");
        assertEquals(toast(R.string.comment_empty), ShadowToast.getTextOfLatestToast());

        write(bar, "lol");
        assertTrue(bar.findViewById(R.id.ga).isShown());
        List<String> offered = Feeds.texts(bar.findViewById(R.id.ga));
        assertTrue(offered.toString(), offered.containsAll(java.util.Arrays.asList("Haha", "Too good", "Dying", "Best one")));
        TextView first = bar.findViewById(R.id.g7);
        first.performClick();
        String chosen = first.getText().toString();
        assertEquals(chosen, ((EditText) bar.findViewById(R.id.fr)).getText().toString());
        bar.findViewById(R.id.g6).performClick();
        Harness.run(1000);

        write(bar, "Second thought");
        assertEquals(toast(R.string.comment_to_frequently), ShadowToast.getTextOfLatestToast());
        Harness.run(3100);
        write(bar, chosen);
        assertEquals(toast(R.string.same_comment), ShadowToast.getTextOfLatestToast());

        JsonArray sent = Feeds.get("/Fenravo/comment/list/" + post + "/" + me + "/1/20").getAsJsonArray("data");
        assertEquals(1, sent.size());
        assertEquals(chosen, sent.get(0).getAsJsonObject().get("content").getAsString());

        TextInputLayout counter = bar.findViewById(R.id.ge);
        ((EditText) bar.findViewById(R.id.fr)).setText(new String(new char[179]).replace('\0', 'a'));
        assertFalse(counter.isCounterEnabled());
        ((EditText) bar.findViewById(R.id.fr)).append("a");
        assertTrue(counter.isCounterEnabled());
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
        Feeds.click(card.findViewById(R.id.aei));
        Intent chooser = Feeds.next(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        List<String> targets = new java.util.ArrayList<>();
        targets.add(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        for (android.os.Parcelable other : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            targets.add(((Intent) other).getPackage());
        }
        assertTrue(targets.toString(), targets.contains("com.example.chat"));
        assertFalse(targets.toString(), targets.contains("com.whatsapp"));

        Feeds.click(card.findViewById(R.id.q6));
        ShadowDialog.getLatestDialog().findViewById(R.id.a4y).performClick();
        Harness.run(1000);
        Intent whatsapp = Feeds.next(home);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).startsWith(title));
    }
}
