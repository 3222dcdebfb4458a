package in.fenravo.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.fenravo.App;
import in.fenravo.Harness;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.FileGroup;
import in.fenravo.bean.Stats;
import in.fenravo.gp.R;
import in.fenravo.data.network.entity.RecommendConfig;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.home.HomeDataManager;
import in.fenravo.ui.home.HomeFeedAdapter;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.widget.FenravoItemLayout;
import in.fenravo.widget.FenravoItemRecommendListLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** The home feed: FenravoHotFragment's tabs and the id lists of HomeDataManager. */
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
        assertTrue(Harness.texts(card).contains("Meera"));
    }

    /**
     * The Follow tab (a generic FenravoFragment) loads the followed authors' posts a page of 20 at
     * a time; pulling the list asks the server for the page after its last post.
     */
    @Test
    public void followTabLoadsTheFollowedPostsPageByPage() {
        int me = Harness.signIn("Follower").getAccountId();
        String author = Harness.send("/Fenravo/user/register", "application/json", "{\"deviceId\":\"" + Feeds.unique("dev")
                + "\",\"nickName\":\"Prolific\"}").getAsJsonObject("data").get("accountId").getAsString();
        Harness.send("/Fenravo/user/follow", "application/x-www-form-urlencoded", "followersId=" + me + "&followingId=" + author);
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

    /** The Show tab (-110) of the server's tab list, kept from the first start, lists posts. */
    @Test
    public void showTabListsPosts() {
        ShadowStatFs.registerStats(Feeds.context().getFilesDir(), 100000, 100000, 100000);
        Feeds.home().finish();
        FenravoActivity home = Feeds.home();
        ViewPager tabs = Feeds.tabs(home);
        int show = 0;
        while (show < tabs.getAdapter().getCount() - 1 && !"Show".equals(tabs.getAdapter().getPageTitle(show))) {
            show++;
        }
        tabs.setCurrentItem(show);
        Harness.run(2000);
        assertEquals("Show", tabs.getAdapter().getPageTitle(show));
        assertFalse(Feeds.listTexts(Feeds.feed(home)).isEmpty());
    }

    /** Home asks the server for its tab list and shows that list from the next start on. */
    @Test
    public void theServersTabListShowsOnTheNextStart() {
        Feeds.signedOut();
        ShadowStatFs.registerStats(Feeds.context().getFilesDir(), 100000, 100000, 100000); // a phone with free space
        Feeds.home();
        ViewPager pager = Feeds.tabs(Feeds.home());
        PagerAdapter tabs = pager.getAdapter();
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getCount(); i++) {
            titles.add(tabs.getPageTitle(i));
        }
        assertEquals(Arrays.asList("Follow", "For You", "Video", "Meme", "Jokes", "Beauty", "Show", "Game", "Quiz"), titles);
        TabLayout strip = ((View) pager.getParent().getParent()).findViewById(R.id.oz);
        assertEquals("nine tabs scroll", TabLayout.MODE_SCROLLABLE, strip.getTabMode());
    }

    /** A push or link naming a sub-tab of the home tab opens home on that sub-tab. */
    @Test
    public void subTabOfAPushOpensThatTab() {
        Feeds.signedOut();
        Intent push = new Intent(Feeds.context(), FenravoActivity.class).putExtra("tab_id", 0).putExtra("sub_tab_id", 2);
        FenravoActivity home = Feeds.open(FenravoActivity.class, push, 3000);
        assertEquals(2, Feeds.tabs(home).getCurrentItem());
    }

    /** Each id is handed out once; what the net list still holds comes back after a sign-in. */
    @Test
    public void idListsHandOutEachPostOnce() {
        int tab = 900 + (int) (System.nanoTime() % 1000);
        int first = Feeds.newPost(1002, 1, Feeds.unique("Tab post"), 1, tab);
        int second = Feeds.newPost(1002, 1, Feeds.unique("Tab post"), 1, tab);
        HomeDataManager ids = HomeDataManager.getInstance();
        assertEquals(Arrays.asList(second, first), ids.fetchNetRecommendIds(tab, 1001).toBlocking().first());

        int third = Feeds.newPost(1002, 1, Feeds.unique("Tab post"), 1, tab);
        assertEquals(Arrays.asList(third), ids.fetchNetRecommendIds(tab, 1001).toBlocking().first());
        assertEquals(Arrays.asList(third), ids.getCacheRecommendIdList(tab, 2));

        ids.deleteRecommendIdsAfterLogin();
        assertEquals(Arrays.asList(third), ids.fetchNetRecommendIds(tab, 1001).toBlocking().first());
        ids.removeUsedIds(tab, 2, Arrays.asList(third));
        assertEquals(new ArrayList<Integer>(), ids.getCacheRecommendIdList(tab, 2));
    }

    /**
     * The For You tab's first load keeps the ids it didn't show where the tab's next read looks:
     * the type it is told and keeps names the queue that holds them.
     */
    @Test
    public void firstLoadKeepsItsOtherIdsWhereTheNextReadLooks() {
        Feeds.signedOut();
        List<Integer> posts = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            posts.add(Feeds.newPost(1002, 1, Feeds.unique("Batch post"), 1));
        }
        Feeds.home();
        int type = SharedPrefsUtils.getInt3(Feeds.context(), "fenravo_prefs", "recommend_type_for_tab0", 0);
        List<Integer> queued = HomeDataManager.getInstance().getCacheRecommendIdList(0, type);
        assertTrue(type + " " + queued, queued != null && !Collections.disjoint(queued, posts));
    }

    /**
     * The feed adapter tells its list of rows added at their adapter positions (after the topics
     * row), and a post inserted twice is there once.
     */
    @Test
    public void feedAdapterNoticesMatchItsRows() {
        HomeFeedAdapter adapter = new HomeFeedAdapter();
        adapter.setSection(new FileGroup(0, "Topics", new ArrayList<>()));
        adapter.appendItems(posts(1, 2));
        List<String> notices = Harness.notices(adapter);
        adapter.appendItems(posts(3, 4, 5));
        adapter.insertItemsAt(posts(6), new int[]{1}, false);
        assertEquals(Arrays.asList("inserted 3+3", "inserted 2+1"), notices);

        FenravoItem again = posts(7).get(0);
        adapter.insertItem(again, 0);
        adapter.insertItem(again, 0);
        assertEquals(8, adapter.getItemCount());
    }

    private static List<FenravoItem> posts(int... ids) {
        List<FenravoItem> out = new ArrayList<>();
        for (int id : ids) {
            FenravoItem item = new FenravoItem();
            item.fenravoId = id;
            item.authorId = 1002;
            item.fenravoType = 1;
            out.add(item);
        }
        return out;
    }

    /**
     * Stored recommend ids last the expireInSeconds the server gives (600 s): the For U tab's read
     * of them (fetchLocalRecommendIds) keeps them up to that second and drops them after it. The app's
     * clock (in the two classes that read it) is set to a present-day date, as on a phone.
     */
    @Test
    @Config(instrumentedPackages = {"in.fenravo.ui.home.HomeDataManager", "in.fenravo.repository.DataRepository"})
    public void storedRecommendIdsExpireWhenTheServerSays() {
        int tab = 900 + (int) (System.nanoTime() % 1000);
        int post = Feeds.newPost(1002, 1, Feeds.unique("Tab post"), 1, tab);
        long start = 1797292800000L;
        SystemClock.setCurrentTimeMillis(start);
        HomeDataManager ids = HomeDataManager.getInstance();
        ids.fetchNetRecommendIds(tab, 1001).toBlocking().first();
        assertEquals(Arrays.asList(post), stored(tab));

        SystemClock.setCurrentTimeMillis(start + 600 * 1000L);
        ids.fetchLocalRecommendIds(tab, 2).toBlocking().first();
        assertEquals("dropped before its time", Arrays.asList(post), stored(tab));

        SystemClock.setCurrentTimeMillis(start + 601 * 1000L);
        ids.fetchLocalRecommendIds(tab, 2).toBlocking().first();
        assertEquals("kept after its time", new ArrayList<Integer>(), stored(tab));
    }

    /** The recommend ids the app has stored for a tab (net list). */
    private static List<Integer> stored(int tab) {
        List<Integer> out = new ArrayList<>();
        for (Stats row : App.getInstance().getSettings().fetchRecommendJokes(tab, 2).toBlocking().first()) {
            out.add(row.getFenravoId());
        }
        return out;
    }

    /** A recommend row goes in at its place on the load its page names, and only there. */
    @Test
    public void recommendRowsGoInAtTheirPlaceOnTheirPage() {
        Feeds.signedOut();
        List<RecommendConfig> configs = new Gson().fromJson("[{\"id\":1,\"section\":0,\"page\":0,\"place\":2,\"guideContent\":\"Follow these\"},"
                + "{\"id\":2,\"section\":0,\"page\":1,\"place\":1,\"guideContent\":\"Topics later\"}]",
                new TypeToken<List<RecommendConfig>>() {}.getType());
        HomeDataManager.getInstance().setRcmdItemConfigs(configs);
        // posts the For U tab has not handed out in an earlier test
        for (int i = 0; i < 4; i++) {
            Feeds.newPost(1003, 1, Feeds.unique("Row"), 1);
        }
        FenravoActivity home = Feeds.home();
        RecyclerView list = Feeds.feed(home);
        Harness.runUntil(() -> list.getAdapter().getItemCount() > 5, 8000);
        List<Class<?>> rows = new ArrayList<>();
        int firstPost = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Harness.run(60);
            rows.add(list.findViewHolderForAdapterPosition(i).itemView.getClass());
            if (firstPost < 0 && FenravoItemLayout.class.isAssignableFrom(rows.get(i))) {
                firstPost = i;
            }
        }
        // place 2: after the first two rows of the feed
        assertEquals(rows.toString(), firstPost + 2, rows.indexOf(FenravoItemRecommendListLayout.class));
        assertEquals(1, java.util.Collections.frequency(rows, FenravoItemRecommendListLayout.class));
    }
}
