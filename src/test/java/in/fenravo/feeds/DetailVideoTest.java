/*
 * Robolectric tests that drive the detail screen and the video player against the server that
 * Harness.server brings up once for the class. Every test first fixes the account with
 * Feeds.signedOut or Harness.signIn, then seeds posts and comments through Feeds. It opens a
 * screen with Feeds.open, which builds it and then runs the looper so the screen's requests can
 * come back. Navigation is checked through Feeds.next, which reads the intent the app last started
 * without launching it, so each following screen is built by hand from that intent.
 */
package in.fenravo.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import in.fenravo.Harness;
import in.fenravo.bean.FenravoComment;
import in.fenravo.gp.R;
import in.fenravo.ui.dailytop.DailyTopActivity;
import in.fenravo.ui.detail.DetailPagerAdapter;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.showVideo.ShowVideoActivity;
import in.fenravo.ui.showVideo.ShowVideoFragment;
import in.fenravo.ui.showVideo.VideoPagerAdapter;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.StoragePaths;
import in.fenravo.widget.FenravoItemLayout;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Viewing posts past their first screen: a daily-top post opened by
 * FenravoDetailActivity.start with its comments, the detail's first-run guide, and the video
 * player turning to the next video. (Opening each screen from the feed is PostViewTest's.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class DetailVideoTest {
    /**
     * Runs once before the first test, ahead of any seed call Feeds makes to the server.
     */
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    /** The page of the detail pager on screen. */
    private static View current(FenravoDetailActivity detail) {
        // The page comes from DetailPagerAdapter.getCurrentFragment, so it means something only
        // once the pager has an adapter and a current fragment; Fragment.getView is null if that
        // fragment has no view yet.
        ViewPager pager = detail.findViewById(R.id.gx);
        return ((DetailPagerAdapter) pager.getAdapter()).getCurrentFragment().getView();
    }

    /**
     * Walks from a daily-top list to a post's detail and checks that the detail shows the post and
     * a comment seeded just before it opened. Then it checks that backing out of the daily top
     * starts home on tab 5 and finishes the list.
     */
    @Test
    public void dailyTopPostOpensWithItsCommentsAndBackGoesHome() {
        Feeds.signedOut();
        // as the daily card (FenravoItemDailyLayout) sends it
        Intent daily = new Intent("android.intent.action.FENRAVO_DAILY_COLLECTION")
                .setClassName(Feeds.context(), DailyTopActivity.class.getName())
                .putExtra("fenravo_daily_url", "/daily?day=1&account_id=1001").putExtra("enter_mode", 0);
        // The 3000 ms lets the list's request for the daily url come back before the list is read.
        DailyTopActivity top = Feeds.open(DailyTopActivity.class, daily, 3000);
        RecyclerView list = top.findViewById(R.id.ia);
        FenravoItemLayout first = null;
        // RecyclerView binds only rows near the visible window, so the test scrolls one position
        // at a time; the loop stops at the first shown card, and an empty list leaves first null
        // for the assertion below.
        for (int i = 0; i < list.getAdapter().getItemCount() && first == null; i++) {
            list.scrollToPosition(i);
            // The 60 ms lets the scroll lay out and bind new rows before their children are
            // searched.
            Harness.run(60);
            for (FenravoItemLayout item : Feeds.all(list, FenravoItemLayout.class)) {
                // isShown skips recycled or hidden cards, which Feeds.all still returns because it
                // walks every child.
                if (first == null && item.isShown()) {
                    first = item;
                }
            }
        }
        assertNotNull("the daily top shows no post", first);
        // Feeds.click waits 1100 ms first, past the cards' one-second guard against a repeated
        // click.
        Feeds.click(first.findViewById(R.id.pg));
        // The detail is not started for real; its intent is taken so that its target can be
        // checked and its post id read before the screen is built.
        Intent intent = Feeds.next(top);
        assertEquals(FenravoDetailActivity.class.getName(), intent.getComponent().getClassName());
        int post = intent.getIntExtra("fenravo_id", 0);
        String said = Feeds.unique("Well played");
        // The comment is seeded after the click but before the detail is built, so the detail's
        // first load must include it; Feeds.unique keeps its text from matching comments left by
        // earlier tests.
        Feeds.newComment(1001, post, said);

        FenravoDetailActivity detail = Feeds.open(FenravoDetailActivity.class, intent, 3000);
        // listTexts scrolls through every position and collects the texts of bound rows, so a
        // comment below the first screen is found too.
        List<String> page = Feeds.listTexts(current(detail).findViewById(R.id.a1m));
        com.google.gson.JsonObject shown = Feeds.post(post, 0);
        // The post here comes from the daily data, not from Feeds.newPost, so its title and
        // summary may differ; either one on the page is accepted.
        assertTrue(page.toString(), page.contains(shown.get("title").getAsString()) || page.contains(shown.get("summary").getAsString()));
        assertTrue(page.toString(), page.contains(said));

        // Back is pressed on the daily top, not on the detail; the checks expect it to start home
        // with tab_id 5 and to finish itself.
        top.onBackPressed();
        Intent home = Feeds.next(top);
        assertEquals(FenravoActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(5, home.getIntExtra("tab_id", 0));
        assertTrue(top.isFinishing());
    }

    /** The detail's guide shows on the first visit until tapped, and never again. */
    @Test
    public void detailGuideShowsOnTheFirstVisitOnly() {
        Feeds.signedOut();
        int post = Feeds.newPost(1002, 1, Feeds.unique("Guided"), 1);
        // as a message or a shared link opens a post (FenravoDetailActivity.start)
        Intent intent = new Intent(Feeds.context(), FenravoDetailActivity.class).putExtra("enter_mode", 2).putExtra("fenravo_id", post);
        // The same intent is opened twice, each time as a new activity instance, so whatever
        // records the first visit has to outlast a single instance.
        Feeds.open(FenravoDetailActivity.class, intent, 2000);
        Dialog guide = guide();
        assertNotNull("no guide on the first visit", guide);
        // Clicking the guide's mo view dismisses it; the 300 ms lets posted callbacks run before
        // isShowing is read.
        guide.findViewById(R.id.mo).performClick();
        Harness.run(300);
        assertFalse(guide.isShowing());

        Feeds.open(FenravoDetailActivity.class, intent, 2000);
        // getShownDialogs still lists the first, dismissed guide, which is why guide() also checks
        // isShowing.
        assertEquals(null, guide());
    }

    /** The shown dialog holding the detail guide, or null. */
    private static Dialog guide() {
        // Dialogs are told apart by holding a view with id mo, not by their class; the first
        // showing match is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.mo) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Swiping on from a video shows the server's next video of the same topic. */
    @Test
    public void videoPlayerTurnsToTheNextVideoOfTheSameTopic() {
        Feeds.signedOut();
        String older = Feeds.unique("Movie clip");
        // Both posts are type 5 with label 4, and the older one is made first; the test expects
        // the page after the newer post to hold it.
        Feeds.newPost(1003, 5, older, 4);
        String title = Feeds.unique("Trailer");
        Feeds.newPost(1001, 5, title, 4);
        FenravoActivity home = Feeds.home();
        Feeds.click(Feeds.card(home, title).findViewById(R.id.og));
        // Clicking og on the card makes home start the player; the intent is read back and the
        // player is built from it.
        ShowVideoActivity player = Feeds.open(ShowVideoActivity.class, Feeds.next(home), 3000);
        ViewPager pager = player.findViewById(R.id.gx);
        assertTrue(Harness.texts(shown(pager)).contains(title));
        // At least two pages are required, because ViewPager clamps setCurrentItem(1) to the last
        // page and the test would just stay on the first one.
        assertTrue(pager.getAdapter().getCount() > 1);
        pager.setCurrentItem(1);
        // The 1500 ms lets the new page's fragment bind and load its post before its texts are
        // read.
        Harness.run(1500);
        List<String> next = Harness.texts(shown(pager));
        assertTrue(next.toString(), next.contains(older));
    }

    /** In the player, following the author and liking a comment reach the server; save writes the video. */
    @Test
    public void playerFollowAndCommentLikeReachTheServer() {
        // The account id is used again in the server queries at the end, which are made for this
        // account.
        int me = Harness.signIn("Watcher").getAccountId();
        String title = Feeds.unique("Dance clip");
        int post = Feeds.newPost(1002, 5, title, 4);
        FenravoComment comment = new FenravoComment();
        // The comment given to upvoteComment carries nothing but the seeded comment's id.
        comment.commentId = Feeds.newComment(1001, post, "Great moves");
        FenravoActivity home = Feeds.home();
        Feeds.click(Feeds.card(home, title).findViewById(R.id.og));
        ShowVideoActivity player = Feeds.open(ShowVideoActivity.class, Feeds.next(home), 3000);
        ViewPager pager = player.findViewById(R.id.gx);
        ShowVideoFragment video = (ShowVideoFragment) ((VideoPagerAdapter) pager.getAdapter()).getCurrentFragment();
        assertNotNull("the save button's picture", ((ImageView) video.getView().findViewById(R.id.a5k)).getDrawable());
        // Saved on a fresh install, before the pictures folder exists.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.storagePermissions);
        // The folder is emptied and removed so that the save has to create it. listFiles returns
        // null when the folder is absent, which the null check handles, and File.delete fails on a
        // folder that is not empty, so its files go first.
        File dir = new File(StoragePaths.fenravoPicturesDir);
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        dir.delete();
        // type 5 gives the seeded post the media url /files/picture.png, whose last path part is
        // the file name looked for here.
        File saved = new File(dir, "picture.png");
        video.getView().findViewById(R.id.a5k).performClick();
        // Polls for the file for up to 4000 ms instead of sleeping a fixed time.
        Harness.runUntil(saved::exists, 4000);
        assertTrue(saved.getPath(), saved.exists());
        // Clicks pc, then likes the comment directly; the one 1500 ms run that follows covers both
        // requests.
        video.getView().findViewById(R.id.pc).performClick();
        video.upvoteComment(comment); // as a tap on the comment rolling over the video does
        Harness.run(1500);
        // A status of 1 from isfollow, with this account as follower and 1002 (the post's author)
        // as followed, counts as following.
        assertEquals(1, Harness.get("/Fenravo/user/isfollow?followersId=" + me + "&followingId=1002")
                .getAsJsonObject("data").get("status").getAsInt());
        // Page 1 of 20 of the post's comments as this account sees them; the seeded comment is the
        // only one, so index 0 is that comment.
        assertEquals(1, Harness.get("/Fenravo/comment/list/" + post + "/" + me + "/1/20").getAsJsonArray("data")
                .get(0).getAsJsonObject().get("likeCount").getAsInt());
    }

    /**
     * The player's comment sheet opens even as the screen saves its state (a dialog coming over
     * it), and comes back with the video's comments when the screen is rebuilt, as on turning.
     */
    @Test
    public void commentSheetOpensAfterASaveAndComesBackRebuilt() {
        Feeds.signedOut();
        String title = Feeds.unique("Sheet clip");
        int post = Feeds.newPost(1003, 5, title, 4);
        Feeds.newComment(1001, post, "Nice steps");
        FenravoActivity home = Feeds.home();
        Feeds.click(Feeds.card(home, title).findViewById(R.id.og));
        // The activity is built with an ActivityController instead of Feeds.open so that the test
        // can step its lifecycle itself.
        ActivityController<ShowVideoActivity> player = Robolectric.buildActivity(ShowVideoActivity.class, Feeds.next(home)).setup();
        Harness.run(3000);
        // After pause and saveInstanceState, a plain FragmentTransaction.commit throws
        // IllegalStateException; the click below happens in that state.
        player.pause().saveInstanceState(new Bundle());
        // Clicks a5f on the current video page while the state is saved.
        shown(player.get().findViewById(R.id.gx)).findViewById(R.id.a5f).performClick();
        player.resume();
        Harness.run(1500);
        // recreate destroys and rebuilds the activity as a configuration change does; the sheet
        // read afterwards has to show the comments after the rebuild.
        player.recreate();
        Harness.run(1500);
        Dialog sheet = null;
        // getShownDialogs collects dialogs across the test, so the loop keeps the last
        // BottomSheetDialog; if none was shown, sheet stays null and the next line throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof BottomSheetDialog) {
                sheet = dialog;
            }
        }
        List<String> texts = Harness.texts(sheet.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Nice steps"));
    }

    /**
     * Does for the player's VideoPagerAdapter what current() does for the detail pager, and
     * answers the page view on screen.
     */
    private static View shown(ViewPager pager) {
        return ((VideoPagerAdapter) pager.getAdapter()).getCurrentFragment().getView();
    }
}
