/*
 * Checks end to end that a video's hot comment shows in the player's barrage list and that the
 * list survives a like on it. The test seeds the stub server directly with Harness.send and
 * Harness.get: it creates a video post, adds one comment and likes it from two accounts, then
 * signs in. It opens the video as an app link would, builds the player from the intent that link
 * starts, and polls the barrage list until the comment's text appears. It then checks the row's
 * layout, taps the like icon and confirms the list is still attached after the effect has had time
 * to run.
 */
package in.fenravo.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import in.fenravo.Harness;
import in.fenravo.gp.R;
import in.fenravo.ui.showVideo.ShowVideoActivity;
import in.fenravo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A job that rests on an Rx zip the app builds: the video player zips a video's hot comments with
 * its reward comments (ShowVideoPresenterImpl) and runs the result as a barrage over the video.
 */
@RunWith(RobolectricTestRunner.class)
public class RxChainsTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Test
    public void videoRunsItsHotCommentsAsABarrage() {
        // Creates the video with a JSON body and reads the new id from data.fenravoId in the
        // server's answer.
        int video = Harness.send("/Fenravo/detail/create", "application/json", "{\"authorId\":1001,\"fenravoType\":5,"
                + "\"title\":\"Barrage clip " + System.nanoTime() + "\",\"mediaUrl\":\"/files/picture.png\"}")
                .getAsJsonObject("data").get("fenravoId").getAsInt();
        // The server counts a comment with two likes as hot.
        int hot = comment(video, 1002, "What a finish");
        // Two likes from two different accounts (1001 and 1003) make the comment hot, per the rule
        // stated above.
        Harness.get("/Fenravo/comment/like/" + hot + "/1001");
        Harness.get("/Fenravo/comment/like/" + hot + "/1003");
        // Signs in only after seeding, so the player opens for a signed-in viewer.
        Harness.signIn("Watcher");

        // As a link to the video opens it (link/LinksActivity).
        Activity link = Robolectric.buildActivity(Activity.class).setup().get();
        // handleAppLink only starts an activity; the started intent is taken from the plain host
        // activity and used to build the player.
        CommonUtils.handleAppLink(link, Uri.parse("app-site.example://video?fenravo_id=" + video));
        Intent open = shadowOf(link).getNextStartedActivity();
        ShowVideoActivity player = Robolectric.buildActivity(ShowVideoActivity.class, open).setup().get();
        List<String> barrage = new ArrayList<>();
        // At most 80 rounds; the list is cleared each round so only texts showing right now count,
        // and it is read only while visible.
        for (int i = 0; i < 80 && !barrage.contains("What a finish"); i++) {
            Harness.run(100);
            barrage.clear();
            View list = player.findViewById(R.id.a5d);
            if (list != null && list.getVisibility() == View.VISIBLE) {
                barrage.addAll(Harness.texts(list));
            }
        }
        assertTrue(barrage.toString(), barrage.contains("What a finish"));

        // A like on it plays the like effect (550 ms) and the barrage stays.
        ViewGroup list = player.findViewById(R.id.a5d);
        // Only the row that holds the hot comment is checked and tapped; other barrage rows are
        // skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Harness.texts(list.getChildAt(i)).contains("What a finish")) {
                View row = list.getChildAt(i);
                View like = row.findViewById(R.id.d2);
                assertTrue("the comment and its like icon show beside the avatar", row.findViewById(R.id.d1).getHeight() > 0
                        && like.getHeight() > 0 && like.getLeft() >= row.findViewById(R.id.d0).getRight());
                // Window coordinates are compared because the like icon and the button column sit
                // in different parents.
                int[] likeAt = new int[2], columnAt = new int[2];
                like.getLocationInWindow(likeAt);
                ((View) player.findViewById(R.id.a5o).getParent()).getLocationInWindow(columnAt);
                // The icon's right edge (left plus width) must not pass the left edge of the
                // column that holds the a5o view.
                assertTrue("the like icon is clear of the button column", likeAt[0] + like.getWidth() <= columnAt[0]);
                like.performClick();
            }
        }
        // One second covers the 550 ms like effect with room to spare before the attachment check.
        Harness.run(1000);
        assertTrue("the barrage stays after a like", list.isAttachedToWindow());
    }

    /**
     * Posts the comment form-encoded; only spaces are turned into +, so text with & or = would be
     * split by the server. Returns data.commentId.
     */
    private static int comment(int post, int account, String text) {
        return Harness.send("/Fenravo/comment/create", "application/x-www-form-urlencoded",
                "accountId=" + account + "&fenravoId=" + post + "&content=" + text.replace(" ", "+"))
                .getAsJsonObject("data").get("commentId").getAsInt();
    }
}
