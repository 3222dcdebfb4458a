package in.fenravo.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.fenravo.App;
import in.fenravo.Harness;
import in.fenravo.bean.Stats;
import in.fenravo.data.network.entity.RecommendConfig;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.home.HomeDataManager;
import in.fenravo.widget.FenravoItemLayout;
import in.fenravo.widget.FenravoItemRecommendListLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home feed (jobs.md C): FenravoHotFragment's tabs and the id lists of HomeDataManager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HomeFeedTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @After
    public void forgetRecommendRows() {
        HomeDataManager.getInstance().setRcmdItemConfigs(new ArrayList<>());
    }

    @Test
    public void forYouShowsTheServersPosts() {
        Feeds.signedOut();
        String title = Feeds.unique("Fresh joke");
        Feeds.newPost(1003, 1, title, 1);
        FenravoActivity home = Feeds.home();
        assertEquals("For You", Feeds.tabs(home).getAdapter().getPageTitle(Feeds.tabs(home).getCurrentItem()));
        FenravoItemLayout card = Feeds.card(home, title);
        assertTrue(Feeds.texts(card).contains("Meera"));
    }

    /**
     * The Follow tab (a generic FenravoFragment) loads the followed authors' posts a page of 20 at
     * a time; pulling the list asks the server for the page after its last post.
     */
    @Test
    public void followTabLoadsTheFollowedPostsPageByPage() {
        int me = Feeds.signIn("Follower").getAccountId();
        String author = Feeds.send("/Fenravo/user/register", "application/json", "{\"deviceId\":\"" + Feeds.unique("dev")
                + "\",\"nickName\":\"Prolific\"}").getAsJsonObject("data").get("accountId").getAsString();
        Feeds.send("/Fenravo/user/follow", "application/x-www-form-urlencoded", "followersId=" + me + "&followingId=" + author);
        String word = Feeds.unique("Followed");
        for (int i = 0; i < 25; i++) {
            Feeds.newPost(Integer.parseInt(author), 1, word + " n" + i, 1);
        }
        FenravoActivity home = Feeds.home();
        Feeds.tabs(home).setCurrentItem(0);
        Harness.run(1000);
        assertEquals("Follow", Feeds.tabs(home).getAdapter().getPageTitle(0));
        XRecyclerView list = (XRecyclerView) Feeds.feed(home);
        list.refresh();
        Harness.run(2000);
        List<String> first = Feeds.listTexts(list);
        assertTrue(first.contains(word + " n24"));
        assertTrue(first.contains(word + " n5"));
        assertFalse(first.contains(word + " n4"));

        list.scrollToPosition(0);
        list.refresh();
        Harness.run(2000);
        List<String> next = Feeds.listTexts(list);
        assertTrue(next.contains(word + " n0"));
        assertTrue(next.indexOf(word + " n0") > next.indexOf(word + " n5"));
    }

    /** Each id is handed out once; what the net list still holds comes back after a sign-in. */
    @Test
    public void idListsHandOutEachPostOnce() {
        int tab = 900 + (int) (System.nanoTime() % 1000);
        int first = Feeds.newPost(1002, 1, Feeds.unique("Tab post"), 1, tab);
        int second = Feeds.newPost(1002, 1, Feeds.unique("Tab post"), 1, tab);
        HomeDataManager ids = HomeDataManager.getInstance();
        assertEquals(Arrays.asList(second, first), ids.fetchIds(tab, 1001).toBlocking().first());

        int third = Feeds.newPost(1002, 1, Feeds.unique("Tab post"), 1, tab);
        assertEquals(Arrays.asList(third), ids.fetchIds(tab, 1001).toBlocking().first());
        assertEquals(Arrays.asList(third), ids.getCacheRecommendIdList(tab, 2));

        ids.deleteRecommendIdsAfterLogin();
        assertEquals(Arrays.asList(third), ids.fetchIds(tab, 1001).toBlocking().first());
        ids.saveIds(tab, 2, Arrays.asList(third));
        assertEquals(new ArrayList<Integer>(), ids.getCacheRecommendIdList(tab, 2));
    }

    /** Stored recommend ids stay valid for the expireInSeconds the server gives (600 s here). */
    @Test
    public void recommendIdsExpireWhenTheServerSays() {
        int tab = 900 + (int) (System.nanoTime() % 1000);
        int post = Feeds.newPost(1002, 1, Feeds.unique("Tab post"), 1, tab);
        HomeDataManager.getInstance().fetchIds(tab, 1001).toBlocking().first();
        long now = System.currentTimeMillis() / 1000;
        List<Stats> stored = App.getInstance().getSettings().fetchRecommendJokes(tab, 2).toBlocking().first();
        assertEquals(1, stored.size());
        assertEquals(post, stored.get(0).getTop());
        assertTrue("expires at " + stored.get(0).getBottom() + ", now " + now,
                stored.get(0).getBottom() > now + 590 && stored.get(0).getBottom() <= now + 601);
    }

    /** A recommend row goes in at its place on the load its page names, and only there. */
}
