/*
 * Tests the message centre against the harness server and in isolation. commentFromAsha signs in a
 * new author, creates a post and has account 1001 comment on it, which gives the author a message;
 * openCentre then builds the centre and waits 2500 for its list. Clearing and the unread count are
 * checked across reopened centres, so they must hold beyond a single activity. Routing is tested
 * without the server by binding one built Message2 at a time in a fresh MessageAdapter, clicking
 * its row and reading which activity was started.
 */
package in.fenravo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import in.fenravo.Harness;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Message2;
import in.fenravo.gp.R;
import in.fenravo.ui.detail.CommentDetailActivity;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.message.FenravoMessageActivity;
import in.fenravo.ui.message.MessageAdapter;
import in.fenravo.ui.message.MessageRepository;
import in.fenravo.ui.rank.FenravoRankActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.ui.userCenter.UserDetailActivity;
import in.fenravo.ui.userCenter.UserFollowActivity;
import in.fenravo.ui.web.FenravoWebViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Message centre: message/FenravoMessageActivity, its list, routing and clearing. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {
    @BeforeClass
    public static void startServer() {
        // Started before any test, since signIn, newPost, the comment requests and the centre's
        // own loading all go to it.
        Harness.server();
    }

    /** Signs in, has seed user 1001 comment on a new post of ours, and answers the comment text. */
    private static String commentFromAsha(String text) {
        // The exact totals in the unread-count test rely on this sign-in giving an account with no
        // earlier messages.
        UserInfo me = Harness.signIn("Author");
        int post = Accounts.newPost(me.getAccountId(), "my post", 1);
        // The content is sent form-encoded, so callers pass %20 for spaces and look for the
        // decoded text on screen: "Great%20one" shows as "Great one".
        Harness.send("/Fenravo/comment/create", "application/x-www-form-urlencoded", "accountId=1001&fenravoId=" + post + "&content=" + text);
        return text;
    }

    /** Opened as the home screen's message icon opens it. */
    private static FenravoMessageActivity openCentre() {
        FenravoMessageActivity centre = Robolectric.buildActivity(FenravoMessageActivity.class,
                new Intent(Accounts.context(), FenravoMessageActivity.class)).setup().get();
        // The wait of 2500 gives the centre time to fetch and lay out its rows before rowWith
        // reads them.
        Harness.run(2500);
        return centre;
    }

    /**
     * Looks only at the list's laid-out children, so the row must be on screen; when none holds
     * the text it fails listing every text the list shows.
     */
    private static View rowWith(Activity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.w8);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Harness.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no message row with " + text + " in " + Harness.texts(list));
    }

    @Test
    public void commentMessageOpensItsComment() {
        String text = commentFromAsha("Great%20one");
        FenravoMessageActivity centre = openCentre();
        rowWith(centre, "Great one").performClick();
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), next.getComponent().getClassName());
        // Built from the started intent so the comment extras the row put there are what the
        // detail screen loads.
        Activity comment = Robolectric.buildActivity(CommentDetailActivity.class, next).setup().get();
        Harness.run(2000);
        assertTrue(Harness.texts(comment.getWindow().getDecorView()).contains("Great one"));
    }

    @Test
    public void clearedMessagesStayGone() {
        commentFromAsha("Clear%20me");
        FenravoMessageActivity centre = openCentre();
        rowWith(centre, "Clear me");
        // Clear asks for confirmation; the positive button confirms it.
        centre.findViewById(R.id.a9t).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.run(300);
        assertTrue(centre.findViewById(R.id.w6).isShown());
        // The centre is finished and a new one opened, so the clear must outlast the activity
        // rather than only empty the list on screen.
        centre.finish();

        FenravoMessageActivity again = openCentre();
        assertTrue(again.findViewById(R.id.w6).isShown());
        assertFalse(Harness.texts(again.findViewById(R.id.w8)).contains("Clear me"));
    }

    @Test
    public void unreadCountCountsOnlyMessagesTheCentreHasNotShown() {
        commentFromAsha("First");
        Harness.send("/Fenravo/comment/create", "application/x-www-form-urlencoded", "accountId=1002&fenravoId="
                + Accounts.newPost(me(), "second post", 1) + "&content=Second");
        // Two comments, from 1001 and 1002, each on a different post of the signed-in user, give
        // 2.
        assertEquals(2, unreadCount());
        openCentre();
        // Opening the centre marks what it shows as seen, so the badge count drops to 0 without
        // any clearing.
        assertEquals(0, unreadCount());
        Harness.send("/Fenravo/comment/create", "application/x-www-form-urlencoded", "accountId=1001&fenravoId="
                + Accounts.newPost(me(), "third post", 1) + "&content=Third");
        // Only the comment made after the centre was opened is counted, giving 1.
        assertEquals(1, unreadCount());
    }

    private static int me() {
        // Reads the id of whoever signed in last, which is the author set up by commentFromAsha.
        return in.fenravo.social.SocialManager.getInstance().getAccountId();
    }

    /** The count the home screen's message badge shows. */
    private static int unreadCount() {
        List<Integer> count = Collections.synchronizedList(new ArrayList<>());
        // An error adds -1 so the poll below ends at once and the test fails on a wrong count
        // instead of waiting.
        MessageRepository.getInstance().requestNewMessageCount(me())
                .subscribe(c -> count.add(c.getMessageCount()), e -> count.add(-1));
        // Polls in steps of 100, at most 30 times, about 3000 in all; if nothing arrives, get(0)
        // throws.
        for (int i = 0; i < 30 && count.isEmpty(); i++) {
            Harness.run(100);
        }
        return count.get(0);
    }

    @Test
    public void eachMessageTypeOpensItsScreen() {
        Harness.signIn("Router");
        // Built without an intent, only as a host to start activities from and to create views
        // with.
        Activity host = Robolectric.buildActivity(FenravoMessageActivity.class).setup().get();
        // Each row holds message type, expected activity, extra key and expected value; 1001, 77
        // and 55 are the account, reference and post ids message() sets, so types 1 and 7 must
        // pass different ids under the same key. A null key checks the activity only.
        Object[][] cases = {
                {21, UserFollowActivity.class, "tab_id", 126},
                {2, UserCenterActivity.class, "account_id", 1001},
                {25, UserCenterActivity.class, "account_id", 1001},
                {1, CommentDetailActivity.class, "comment_id", 77},
                {7, CommentDetailActivity.class, "comment_id", 55},
                {4, UserDetailActivity.class, "tab_id", 121},
                {9, FenravoRankActivity.class, "sub_tab_id", 1},
                {10, FenravoRankActivity.class, "sub_tab_id", 0},
                {8, FenravoDetailActivity.class, null, 0},
        };
        for (Object[] c : cases) {
            Intent started = click(host, message((Integer) c[0], "http://x.example/a"));
            assertNotNull("type " + c[0] + " opened nothing", started);
            assertEquals("type " + c[0], ((Class<?>) c[1]).getName(), started.getComponent().getClassName());
            if (c[2] != null) {
                // The extra is compared as a boxed Integer, so a value stored as another number
                // type fails here.
                assertEquals("type " + c[0], c[3], started.getExtras().get((String) c[2]));
            }
        }
        // type 11 links: a web link opens the web screen, a plain one the post; -1 is a header
        assertEquals(FenravoWebViewActivity.class.getName(),
                click(host, message(11, "http://x.example/a")).getComponent().getClassName());
        assertEquals(FenravoDetailActivity.class.getName(),
                click(host, message(11, "none")).getComponent().getClassName());
        // A type -1 row is a header, so clicking it must start nothing and click answers null.
        assertEquals(null, click(host, message(-1, "")));
    }

    private static Message2 message(int type, String link) {
        Message2 m = new Message2();
        // The id is derived from the type, so messages built for different types have different
        // ids.
        m.setId(type + 1000);
        m.setMessageType(type);
        m.setAccountId(1001);
        m.setNickname("Asha");
        m.setFenravoId(55);
        m.setReferenceId(77);
        m.setLink(link);
        m.setContent("c");
        return m;
    }

    private static Intent click(Activity host, Message2 message) {
        // A fresh adapter per click holds only this message, placed at position 0 by
        // prependMessages, so that row is the one bound and clicked.
        MessageAdapter adapter = new MessageAdapter(host);
        adapter.prependMessages(Collections.singletonList(message));
        ViewGroup parent = new FrameLayout(host);
        MessageAdapter.MessageViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        // Clears earlier starts so the result is only what this click started, or null when it
        // starts nothing.
        shadowOf(host).clearNextStartedActivities();
        holder.itemView.performClick();
        return shadowOf(host).getNextStartedActivity();
    }
}
