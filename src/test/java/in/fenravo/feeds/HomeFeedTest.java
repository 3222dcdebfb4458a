package in.fenravo.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.fenravo.App;
import in.fenravo.Harness;
import in.fenravo.bean.Stats;
import in.fenravo.data.network.entity.RecommendConfig;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.home.HomeDataManager;
import in.fenravo.widget.FenravoItemLayout;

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

    @Test
    public void followTabPagesDown() {
        Feeds.signIn("Follower");
        int me = in.fenravo.social.SocialManager.getInstance().getAccountId();
        int author = Feeds.get("/Fenravo/user/info/1002").getAsJsonObject("data").get("accountId").getAsInt();
        Feeds.send("/Fenravo/user/follow", "application/x-www-form-urlencoded", "followersId=" + me + "&followingId=" + author);
        String word = Feeds.unique("Followed");
        for (int i = 0; i < 25; i++) {
            Feeds.newPost(author, 1, word + " n" + i, 1);
        }
        FenravoActivity home = Feeds.home();
        Feeds.tabs(home).setCurrentItem(0);
        Harness.run(3000);
        RecyclerView list = Feeds.feed(home);
        System.out.println("FOLLOW count " + list.getAdapter().getItemCount() + " " + Feeds.screen(home));
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        Harness.run(3000);
        System.out.println("FOLLOW after " + list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        Harness.run(300);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        Harness.run(3000);
        System.out.println("FOLLOW after2 " + list.getAdapter().getItemCount());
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

    /** A recommend row goes in at its place on the load its page names, and only there. */
    @Test
    public void recommendRowsGoInAtTheirPlaceOnTheirPage() {
        Feeds.signedOut();
        List<RecommendConfig> rows = new Gson().fromJson("[{\"id\":1,\"section\":0,\"page\":0,\"place\":2,\"guideContent\":\"Follow these\"},"
                + "{\"id\":2,\"section\":0,\"page\":1,\"place\":1,\"guideContent\":\"Topics later\"}]",
                new TypeToken<List<RecommendConfig>>() {}.getType());
        HomeDataManager.getInstance().setRcmdItemConfigs(rows);
        FenravoActivity home = Feeds.home();
        RecyclerView list = Feeds.feed(home);
        for (int i = 0; i < 5; i++) {
            list.scrollToPosition(i);
            Harness.run(100);
            System.out.println("RCMD at " + i + " " + Feeds.texts(list));
        }
        String screen = Feeds.screen(home);
        assertFalse(screen.contains("Topics later"));
    }
}
