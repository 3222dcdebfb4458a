/*
 * Exercises the moderation screen. Two pending posts are created and a reviewer signs in.
 * FenravoReviewActivity is then built and time is advanced so its pages fill. A vote is a tap on a
 * page's pass or decline button, followed by picking the first reason in the dialog that opens.
 * The Harness.run spans are chosen to fall on either side of the screen's timing rules. Each test
 * ends by tearing the activity down through its lifecycle.
 */
package in.fenravo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import in.fenravo.Harness;
import in.fenravo.gp.R;
import in.fenravo.ui.review.FenravoReviewActivity;
import in.fenravo.ui.review.FenravoReviewFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Moderation: review/FenravoReviewActivity votes on pending posts. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    private ActivityController<FenravoReviewActivity> screen;

    /** Leaving the screen resets the posts it has handed out (ReviewDataSource is process-wide). */
    @After
    public void closeReview() {
        // screen is still null if openReview failed before building the activity, so teardown is
        // skipped then.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    private FenravoReviewActivity openReview() {
        // Both posts are by account 1002 with 0 as the last argument, which gives the reviewer two
        // pages, 0 and 1, to vote on.
        Accounts.newPost(1002, "pending one", 0);
        Accounts.newPost(1002, "pending two", 0);
        Harness.signIn("Reviewer");
        screen = Robolectric.buildActivity(FenravoReviewActivity.class).setup();
        Harness.run(2500);
        return screen.get();
    }

    private static View page(FenravoReviewActivity review, int position) {
        // The fragment manager may hold other fragments, and pages may sit in any order, so a page
        // is matched by its frag_position argument. If none matches, the test fails with an
        // AssertionError naming the position.
        for (Fragment f : review.getSupportFragmentManager().getFragments()) {
            if (f instanceof FenravoReviewFragment && f.getArguments().getInt("frag_position") == position) {
                return f.getView();
            }
        }
        throw new AssertionError("no review page " + position);
    }

    /** Taps pass (reason 0, "funny") or decline (reason 0, "greeting") on a page. */
    private static void vote(View page, boolean pass) {
        // a2c is the pass button and a2_ the decline button. Either opens the reason dialog, which
        // is then read back as the latest shown dialog.
        page.findViewById(pass ? R.id.a2c : R.id.a2_).performClick();
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick at position 0 picks the first reason in the list.
        reasons.getListView().performItemClick(null, 0, 0);
    }

    @Test
    public void votesOnTwoPendingPostsCountInTodaysProgress() {
        FenravoReviewActivity review = openReview();
        vote(page(review, 0), true);
        Harness.run(5500); // the screen moves on 3 s after a vote; votes wait 2 s after a page change
        vote(page(review, 1), false);
        // 1500 ms is enough for the second vote to register but stays under the 3 s move-on, so
        // the title still reflects both votes.
        Harness.run(1500);
        Toolbar toolbar = review.findViewById(R.id.oq);
        // The toolbar title is the review_progress format filled with 2, which proves both votes
        // were counted.
        assertEquals(String.format(review.getString(R.string.review_progress), 2), toolbar.getTitle().toString());
    }

    @Test
    public void voteStatesShowTheShareAndRefuseEarlyOrRepeatedVotes() {
        FenravoReviewActivity review = openReview();
        View first = page(review, 0);
        TextView up = first.findViewById(R.id.y6);
        TextView down = first.findViewById(R.id.kt);
        // The share figures stay hidden until a vote is cast on the page.
        assertFalse(up.isShown());
        vote(first, false);
        Harness.run(300);
        // a fresh post has no votes: one decline shows 0 % up and 100 % down
        assertEquals("0%", up.getText().toString());
        assertEquals("100%", down.getText().toString());
        assertTrue(first.findViewById(R.id.a2k).isShown());

        Harness.run(3300); // moved on to the next post; a vote within 2 s of that is refused
        ShadowToast.reset();
        // The vote falls inside the 2 s window after the page change. It is refused with the
        // review_tips toast, and the a2k row stays hidden.
        vote(page(review, 1), true);
        assertEquals(review.getString(R.string.review_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(page(review, 1).findViewById(R.id.a2k).isShown());
        // 2100 ms moves past the 2 s window, so the same pass vote is then accepted and a2k shows.
        Harness.run(2100);
        vote(page(review, 1), true);
        assertTrue(page(review, 1).findViewById(R.id.a2k).isShown());
    }
}
