/*
 * Robolectric tests that create posts and comments through the test server, open the home feed,
 * act on one post card, check which screen the started intent targets, then open that screen and
 * read its text. Each test begins signed out and makes its titles with Feeds.unique, so it can
 * pick out its own cards among posts other tests left on the one shared server. The very tall
 * screen qualifier gives lists room to lay out many rows at once.
 */
package in.fenravo.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import in.fenravo.Harness;
import in.fenravo.gp.R;
import in.fenravo.ui.city.FenravoCityActivity;
import in.fenravo.ui.dailytop.DailyTopActivity;
import in.fenravo.ui.detail.DetailPagerAdapter;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.home.ShowFenravoCardActivty;
import in.fenravo.ui.imgaegallery.ImageGalleryActivity;
import in.fenravo.ui.showVideo.ShowVideoActivity;
import in.fenravo.widget.FenravoItemDailyLayout;
import in.fenravo.widget.FenravoItemLayout;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Viewing posts: detail pager, video player, gallery, card viewer, city feed, daily top. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PostViewTest {
    @BeforeClass
    public static void startServer() {
        // BeforeClass runs this once before any test in the class, so every test here talks to the
        // same server and may see data earlier tests created.
        Harness.server();
    }

    @Test
    public void commentButtonOpensThePostWithItsCommentsAndSwipesToTheNext() {
        Feeds.signedOut();
        String next = Feeds.unique("Quiet one");
        // The swipe check relies on this order: next is created before the commented post, and the
        // test expects it on the page one step past that post in the detail pager.
        Feeds.newPost(1003, 1, next, 1);
        String title = Feeds.unique("Talked about");
        int post = Feeds.newPost(1002, 2, title, 2);
        Feeds.newComment(1001, post, "What a finish");
        FenravoActivity home = Feeds.home();
        // The click goes to the R.id.pg view inside the card found by its title; the test expects
        // it to start the detail screen.
        Feeds.click(Feeds.card(home, title).findViewById(R.id.pg));
        Intent intent = Feeds.next(home);
        assertEquals(FenravoDetailActivity.class.getName(), intent.getComponent().getClassName());

        // The screen is opened from the captured intent, allowing up to 3000 ms, and the current
        // page's a1m list must hold both the post title and its comment.
        FenravoDetailActivity detail = Feeds.open(FenravoDetailActivity.class, intent, 3000);
        List<String> page = Feeds.listTexts(current(detail).findViewById(R.id.a1m));
        assertTrue(page.toString(), page.contains(title));
        assertTrue(page.toString(), page.contains("What a finish"));
        ViewPager pager = detail.findViewById(R.id.gx);
        // Moving one page forward and then running for 2000 ms lets the pager swap in the next
        // fragment before current() reads it.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        Harness.run(2000);
        assertTrue(Harness.texts(current(detail)).contains(next));
    }

    /** The page of the detail pager on screen. */
    private static View current(FenravoDetailActivity detail) {
        ViewPager pager = detail.findViewById(R.id.gx);
        // Reads the page through the adapter's record of its current fragment, because the
        // ViewPager itself holds several page views at once.
        return ((DetailPagerAdapter) pager.getAdapter()).getCurrentFragment().getView();
    }

    @Test
    public void videoCardOpensThePlayer() {
        Feeds.signedOut();
        String title = Feeds.unique("Clip");
        Feeds.newPost(1001, 5, title, 1);
        FenravoActivity home = Feeds.home();
        Feeds.click(Feeds.card(home, title).findViewById(R.id.og));
        Intent intent = Feeds.next(home);
        assertEquals(ShowVideoActivity.class.getName(), intent.getComponent().getClassName());
        ShowVideoActivity player = Feeds.open(ShowVideoActivity.class, intent, 3000);
        assertTrue(Feeds.screen(player).contains(title));
    }

    @Test
    public void tappingAPictureOpensTheGalleryWithSimilarPictures() {
        Feeds.signedOut();
        String similar = Feeds.unique("Same topic");
        // Both posts are created with the same last argument, 3; the test expects the gallery to
        // list the other one next to the tapped picture.
        Feeds.newPost(1003, 2, similar, 3);
        String title = Feeds.unique("Picture");
        Feeds.newPost(1002, 2, title, 3);
        FenravoActivity home = Feeds.home();
        FenravoItemLayout card = Feeds.card(home, title);
        // The wait before tapping lets the card finish its pending work, and the tap goes through
        // Feeds.tap rather than a plain click.
        Harness.run(2000);
        Feeds.tap(card.findViewById(R.id.q8));
        Intent intent = Feeds.next(home);
        assertEquals(ImageGalleryActivity.class.getName(), intent.getComponent().getClassName());
        ImageGalleryActivity gallery = Feeds.open(ImageGalleryActivity.class, intent, 3000);
        List<String> pictures = Feeds.listTexts(gallery.findViewById(R.id.ni));
        assertTrue(pictures.toString(), pictures.contains(title));
        assertTrue(pictures.toString(), pictures.contains(similar));
    }

    @Test
    public void pictureOpensFullScreenAndClosesOnTap() {
        Feeds.signedOut();
        String title = Feeds.unique("Poster");
        Feeds.newPost(1002, 2, title, 2);
        FenravoActivity home = Feeds.home();
        Feeds.click(Feeds.card(home, title).findViewById(R.id.og));
        Intent intent = Feeds.next(home);
        assertEquals(ShowFenravoCardActivty.class.getName(), intent.getComponent().getClassName());
        ShowFenravoCardActivty card = Feeds.open(ShowFenravoCardActivty.class, intent, 2000);
        View photo = card.findViewById(R.id.ow);
        // The picture view must be on screen with a drawable already set, while R.id.ox stays
        // hidden.
        assertTrue(photo.isShown());
        assertNotNull(((ImageView) photo).getDrawable());
        assertFalse(card.findViewById(R.id.ox).isShown());
        // isFinishing turns true once the activity has called finish, so this confirms the click
        // closed the card viewer.
        card.findViewById(R.id.oi).performClick();
        assertTrue(card.isFinishing());
    }

    @Test
    public void cityTagOpensTheCitysFeed() {
        Feeds.signedOut();
        // Ravi's city as seeded (other tests sign in as Ravi, and the app reports its own location)
        Harness.send("/Fenravo/location/info", "application/x-www-form-urlencoded", "accountId=1002&cityName=Delhi");
        String other = Feeds.unique("Also from Delhi");
        Feeds.newPost(1002, 1, other, 4);
        String title = Feeds.unique("From Delhi");
        Feeds.newPost(1002, 1, title, 4);
        FenravoActivity home = Feeds.home();
        // A card shows its author's city as the city name followed by " >", the text clicked here.
        Feeds.click(Feeds.text(Feeds.card(home, title), "Delhi >"));
        Intent intent = Feeds.next(home);
        assertEquals(FenravoCityActivity.class.getName(), intent.getComponent().getClassName());
        FenravoCityActivity city = Feeds.open(FenravoCityActivity.class, intent, 3000);
        assertEquals("Delhi", ((Toolbar) city.findViewById(R.id.p0)).getTitle());
        List<String> posts = Feeds.listTexts(city.findViewById(R.id.o_));
        assertTrue(posts.toString(), posts.contains(other));
    }

    @Test
    public void dailyCardOpensTheDailyTop() {
        Feeds.signedOut();
        String title = Feeds.unique("Today's best");
        // The daily post is created with raw JSON because it needs the param field; the expected
        // DailyTopActivity text comes from the server's daily data, not from this test.
        Harness.send("/Fenravo/detail/create", "application/json", "{\"authorId\":1003,\"fenravoType\":6,\"title\":\"" + title
                + "\",\"summary\":\"" + title + "\",\"mediaUrl\":\"/files/picture.png\",\"param\":\"/daily?day=1\"}");
        FenravoActivity home = Feeds.home();
        RecyclerView list = Feeds.feed(home);
        FenravoItemDailyLayout daily = null;
        // Rows are only bound near the visible area, so the loop scrolls one position at a time,
        // runs 60 ms, and stops at the first shown daily layout whose texts include the title.
        for (int i = 0; i < list.getAdapter().getItemCount() && daily == null; i++) {
            list.scrollToPosition(i);
            Harness.run(60);
            for (FenravoItemDailyLayout item : Feeds.all(list, FenravoItemDailyLayout.class)) {
                if (item.isShown() && Harness.texts(item).contains(title)) {
                    daily = item;
                }
            }
        }
        assertNotNull(daily);
        daily.performClick();
        Intent intent = Feeds.next(home);
        // The intent is resolved through the package manager before opening, because the test
        // expects it to name its target through resolution rather than through a set component;
        // setClassName then makes it explicit for Feeds.open.
        ResolveInfo target = Feeds.context().getPackageManager().resolveActivity(intent, 0);
        assertEquals(DailyTopActivity.class.getName(), target.activityInfo.name);
        DailyTopActivity top = Feeds.open(DailyTopActivity.class, intent.setClassName(Feeds.context(), target.activityInfo.name), 3000);
        assertTrue(Feeds.screen(top).contains("Six needed off one ball"));
    }
}
