/*
 * Robolectric tests for topic pages, the search screen, rank lists and recommended users; each
 * drives a screen through its views and checks the result on screen or by querying the test
 * server. Signed-in tests take their account id from Harness.signIn and check topic membership
 * through myTopics, which starts the profile's topics screen, reads it and finishes it again. The
 * search helpers are used in a fixed order: openSearch, then search to submit a word, then results
 * or page to read a tab's list. One test calls LabelItemCache directly to check its paging without
 * any screen.
 */
package in.fenravo.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import in.fenravo.Harness;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Label;
import in.fenravo.gp.R;
import in.fenravo.ui.cosfeatures.FenravoCosFeaturesActivity;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.label.FenravoLabelDetailActivity;
import in.fenravo.ui.label.FenravoLabelListActivity;
import in.fenravo.ui.label.LabelItemCache;
import in.fenravo.ui.rank.FenravoRankActivity;
import in.fenravo.ui.search.FBFriendsSearchActivity;
import in.fenravo.ui.search.FenravoSearchActivity;
import in.fenravo.ui.search.SearchPagerAdapter;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.ui.userCenter.UserDetailActivity;
import in.fenravo.ui.userRcmd.RcmdMoreUserActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Topics, search and rankings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class TopicSearchRankTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    /** My topics as the profile's topics count opens them. */
    private static List<String> myTopics(int me) {
        // The extras match those the profile's topics count supplies; the screen is read from its
        // whole decor view and then finished, so each call reads a newly started screen.
        Intent intent = new Intent(Feeds.context(), UserDetailActivity.class)
                .putExtra("account_id", me).putExtra("user_name", "Me").putExtra("tab_id", 115);
        UserDetailActivity topics = Feeds.open(UserDetailActivity.class, intent, 2000);
        List<String> texts = Harness.texts(topics.getWindow().getDecorView());
        topics.finish();
        return texts;
    }

    private static FenravoLabelDetailActivity openTopicFromCard(String title, String topic) {
        FenravoActivity home = Feeds.home();
        // Topic links on a card show the topic name followed by " >", so that text is what gets
        // clicked.
        Feeds.click(Feeds.text(Feeds.card(home, title), topic + " >"));
        Intent intent = Feeds.next(home);
        assertEquals(FenravoLabelDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Feeds.open(FenravoLabelDetailActivity.class, intent, 3000);
    }

    @Test
    public void joiningATopicPutsItInMyTopics() {
        int me = Harness.signIn("Joiner").getAccountId();
        String title = Feeds.unique("About food");
        Feeds.newPost(1001, 1, title, 3);
        FenravoLabelDetailActivity topic = openTopicFromCard(title, "Food");
        // The topic page can hold more than one XRecyclerView, so the first one on screen is
        // taken; get() throws if none is shown.
        com.jcodecraeer.xrecyclerview.XRecyclerView posts = Feeds.all(topic.getWindow().getDecorView(),
                com.jcodecraeer.xrecyclerview.XRecyclerView.class).stream().filter(View::isShown).findFirst().get();
        // Refreshing and waiting makes the list load again from the server so the post just
        // created can appear.
        posts.refresh();
        Harness.run(1500);
        assertTrue(Feeds.listTexts(posts).contains(title));
        // Checking that Food is absent before joining shows the later membership comes from the
        // join click.
        assertFalse(myTopics(me).contains("Food"));

        TextView join = topic.findViewById(R.id.a9x);
        join.performClick();
        Harness.run(1000);
        assertEquals(topic.getString(R.string.label_following), join.getText().toString());
        assertTrue(myTopics(me).contains("Food"));
    }

    /** The topic page shows the joined state the server keeps, and leaving takes the topic out. */
    @Test
    public void topicFollowStateComesFromTheServer() {
        int me = Harness.signIn("Leaver").getAccountId();
        // The subscription is made through the server before the page opens, so the page can only
        // show the following state if it reads it from there.
        Harness.send("/Fenravo/label/subscribe", "application/x-www-form-urlencoded", "accountId=" + me + "&labelId=4");
        String title = Feeds.unique("About movies");
        Feeds.newPost(1001, 1, title, 4);
        FenravoLabelDetailActivity topic = openTopicFromCard(title, "Movies");
        TextView join = topic.findViewById(R.id.a9x);
        assertEquals(topic.getString(R.string.label_following), join.getText().toString());
        join.performClick();
        Harness.run(1000);
        // After the click the button must read label_follow again, and the topic must be gone from
        // the profile's list.
        assertEquals(topic.getString(R.string.label_follow), join.getText().toString());
        assertFalse(myTopics(me).contains("Movies"));
    }

    /** Each page of a topic's new posts leaves out the posts already shown, until the cache is cleared. */
    @Test
    public void topicPagesDoNotRepeatPosts() {
        Feeds.signedOut();
        // Twenty-five posts under label argument 2 give the cache more than one page to hand out.
        for (int i = 0; i < 25; i++) {
            Feeds.newPost(1002, 1, Feeds.unique("Cricket talk"), 2);
        }
        LabelItemCache cache = LabelItemCache.getInstance();
        // clearLabel resets what the cache has already handed out for label 2;
        // toBlocking().first() waits for the first list the observable emits.
        cache.clearLabel(2);
        List<Integer> first = ids(cache.requestItemsDown(2, 0, 0, false, -101, -101).toBlocking().first());
        List<Integer> second = ids(cache.requestItemsDown(2, 0, 0, false, -101, -101).toBlocking().first());
        assertFalse(first.isEmpty());
        assertFalse(second.isEmpty());
        // No id on the second page may appear on the first.
        for (int id : second) {
            assertFalse(first.contains(id));
        }
        cache.clearLabel(2);
        // After clearing, the very same request must return the first page again in the same
        // order.
        assertEquals(first, ids(cache.requestItemsDown(2, 0, 0, false, -101, -101).toBlocking().first()));
    }

    private static List<Integer> ids(List<FenravoItem> items) {
        List<Integer> out = new ArrayList<>();
        for (FenravoItem item : items) {
            out.add(item.fenravoId);
        }
        return out;
    }

    private static List<String> page(FenravoSearchActivity search) {
        // page reads the list of whichever tab is current, through the fragment the adapter holds
        // for that position.
        ViewPager pager = search.findViewById(R.id.gy);
        View page = ((SearchPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        return Feeds.listTexts(page.findViewById(R.id.o_));
    }

    private static void search(FenravoSearchActivity search, String word) {
        ((TextView) search.findViewById(R.id.a__)).setText(word);
        // The word goes into R.id.a__, the click on R.id.a_6 submits it, and the wait lets results
        // arrive.
        search.findViewById(R.id.a_6).performClick();
        Harness.run(1500);
    }

    /** The search screen as the Explore tab's search box opens it (all three tabs). */
    private static FenravoSearchActivity openSearch() {
        FenravoActivity home = Feeds.home();
        // The screen is started directly with an intent built from home, allowing up to 500 ms.
        return Feeds.open(FenravoSearchActivity.class, new Intent(home, FenravoSearchActivity.class), 500);
    }

    /** The results of one tab of the search screen, opening it first. */
    private static List<String> results(FenravoSearchActivity search, int tab) {
        ViewPager pager = search.findViewById(R.id.gy);
        pager.setCurrentItem(tab);
        Harness.run(1500);
        return page(search);
    }

    private static String newUser(String nick) {
        // A unique deviceId makes each call register a new account; the nick is returned unchanged
        // so callers can search for it.
        Harness.send("/Fenravo/user/register", "application/json", "{\"deviceId\":\"" + Feeds.unique("dev") + "\",\"nickName\":\"" + nick + "\"}");
        return nick;
    }

    @Test
    public void searchFindsAUserATopicAndAPost() {
        Feeds.signedOut();
        String nick = newUser(Feeds.unique("MoviesBuff"));
        String title = Feeds.unique("Movies tonight");
        Feeds.newPost(1001, 1, title, 1);
        FenravoSearchActivity search = openSearch();
        ViewPager pager = search.findViewById(R.id.gy);
        // The search screen must offer three tabs.
        assertEquals(3, pager.getAdapter().getCount());

        // An empty word must leave the first tab's list empty.
        search(search, "");
        assertEquals(new ArrayList<String>(), page(search));

        // The lowercase word must match the title, the topic name and the new user's nick, which
        // are checked on tabs 0, 1 and 2 in turn.
        search(search, "movies");
        assertTrue(page(search).contains(title));
        List<String> topics = results(search, 1);
        assertTrue(topics.toString(), topics.contains("Movies"));
        List<String> users = results(search, 2);
        assertTrue(users.toString(), users.contains(nick));
    }

    /** A topic found by search is joined from its row and is then among my topics. */
    @Test
    public void joinATopicFromSearch() {
        int me = Harness.signIn("Seeker").getAccountId();
        FenravoSearchActivity search = openSearch();
        search(search, "movies");
        results(search, 1);
        // The row holding the text "Movies" is found first, so R.id.s0 is looked up only inside
        // that row.
        View join = row(Feeds.text(search.getWindow().getDecorView(), "Movies")).findViewById(R.id.s0);
        assertTrue(join.isShown());
        join.performClick();
        Harness.run(1000);
        assertTrue(myTopics(me).contains("Movies"));
    }

    /** Authors come a page at a time: scrolling to the end of the list asks for the next page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void searchPagesThroughResults() {
        Feeds.signedOut();
        String word = Feeds.unique("Namesake");
        for (int i = 0; i < 25; i++) {
            // Names run from no0 to no24, all sharing the unique word, so one search finds only
            // these accounts.
            newUser(word + " no" + i);
        }
        FenravoSearchActivity search = openSearch();
        ViewPager pager = search.findViewById(R.id.gy);
        pager.setCurrentItem(2);
        Harness.run(1000);
        search(search, word);
        RecyclerView list = ((SearchPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.o_);
        List<String> first = page(search);
        // The first page is expected to end at no19, so no20 onward can only come from the next
        // page.
        assertTrue(first.contains(word + " no19"));
        assertFalse(first.contains(word + " no20"));
        // Going to the top and then smooth-scrolling to the last row should trigger the next
        // page's request; the 2000 ms wait lets it arrive before no24 is checked.
        list.scrollToPosition(0);
        Harness.run(300);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        Harness.run(2000);
        List<String> more = page(search);
        assertTrue(more.toString(), more.contains(word + " no24"));
    }

    @Test
    public void followFromTheRankList() {
        int me = Harness.signIn("Climber").getAccountId();
        // As a rank message in the message centre opens it (MessageAdapter.openRankTab).
        Intent intent = new Intent(Feeds.context(), FenravoRankActivity.class).putExtra("sub_tab_id", 0);
        FenravoRankActivity rank = Feeds.open(FenravoRankActivity.class, intent, 2000);
        // Starting from the user's name text, the loop climbs parents until a view containing
        // R.id.ab_ is reached, the view whose text is compared with the follow strings.
        View row = Feeds.text(rank.getWindow().getDecorView(), "Ravi");
        while (row.findViewById(R.id.ab_) == null) {
            row = (View) row.getParent();
        }
        TextView follow = row.findViewById(R.id.ab_);
        assertEquals(rank.getString(R.string.follow), follow.getText().toString());
        follow.performClick();
        Harness.run(1000);
        assertEquals(rank.getString(R.string.following), follow.getText().toString());
        // The server's following list for this account must now include account 1002.
        assertTrue(Harness.get("/Fenravo/user/following/list?followersId=" + me).toString().contains("\"accountId\":1002"));
    }

    /** The list row (a direct child of its list) holding this view. */
    private static View row(View view) {
        // The loop climbs until the parent is a RecyclerView, so the view passed in must sit
        // inside one.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The Explore tab shows the topics I joined on top; tapping one opens its page. */
    @Test
    public void exploreShowsMyTopicsAndOpensOne() {
        int me = Harness.signIn("Explorer").getAccountId();
        Harness.send("/Fenravo/label/subscribe", "application/x-www-form-urlencoded", "accountId=" + me + "&labelId=3");
        FenravoActivity home = Feeds.home();
        // Switching to the featured tab and waiting lets it load the joined topics into R.id.sd.
        home.findViewById(R.id.featured_tab).performClick();
        Harness.run(1500);
        Feeds.text(home.findViewById(R.id.sd), "Food").performClick();
        Intent intent = Feeds.next(home);
        assertEquals(FenravoLabelDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent must carry the tapped topic as a Label parcel under fenravo_label.
        assertEquals("Food", ((Label) intent.getParcelableExtra("fenravo_label")).getLabelName());
    }

    /** The topic picker, as the post screen opens it: the search box filters, a tap hands the topic back. */
    @Test
    public void topicPickerFiltersAndHandsBackTheTopic() {
        Harness.signIn("Picker");
        FenravoLabelListActivity picker = Feeds.open(FenravoLabelListActivity.class,
                new Intent(Feeds.context(), FenravoLabelListActivity.class), 2000);
        RecyclerView list = picker.findViewById(R.id.oe);
        assertTrue(String.join(",", Feeds.listTexts(list)).contains("Cricket"));
        ((EditText) picker.findViewById(R.id.a_7)).setText("MOV");
        Harness.run(300);
        String shown = String.join(",", Feeds.listTexts(list));
        assertTrue(shown, shown.contains("Movies"));
        assertFalse(shown, shown.contains("Cricket"));
        View movies = Feeds.all(list, TextView.class).stream()
                .filter(t -> t.isShown() && t.getText().toString().contains("Movies")).findFirst().get();
        // Parents are climbed until the view tagged with a Label, the view the test clicks to pick
        // the topic.
        while (!(movies.getTag() instanceof Label)) {
            movies = (View) movies.getParent();
        }
        movies.performClick();
        assertTrue(picker.isFinishing());
        // shadowOf exposes the result code and intent the picker set before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Movies", ((Label) shadowOf(picker).getResultIntent().getParcelableExtra("fenravo_label")).getLabelName());
    }

    private static View friendsEntry(FenravoSearchActivity search) {
        ViewPager pager = search.findViewById(R.id.gy);
        // The friends entry R.id.a3q lives in the third tab, so that tab is selected and given
        // time to lay out.
        pager.setCurrentItem(2);
        Harness.run(500);
        return ((SearchPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.a3q);
    }

    /** Finding Facebook friends is offered only to a signed-in account; without one the screen closes. */
    @Test
    public void facebookFriendsNeedASignedInAccount() {
        Feeds.signedOut();
        // Signed out, the entry must be hidden and a directly opened friends screen must finish at
        // once.
        assertFalse(friendsEntry(openSearch()).isShown());
        FBFriendsSearchActivity friends = Feeds.open(FBFriendsSearchActivity.class,
                new Intent(Feeds.context(), FBFriendsSearchActivity.class), 500);
        assertTrue(friends.isFinishing());

        Harness.signIn("Sociable");
        FenravoSearchActivity search = openSearch();
        View entry = friendsEntry(search);
        assertTrue(entry.isShown());
        entry.performClick();
        assertEquals(FBFriendsSearchActivity.class.getName(), Feeds.next(search).getComponent().getClassName());
    }

    @Test
    public void followARecommendedUser() {
        int me = Harness.signIn("Newcomer").getAccountId();
        // As the feed's "more users" card opens it (FenravoActivity.handleSpecialItemClick).
        RcmdMoreUserActivity more = Feeds.open(RcmdMoreUserActivity.class, new Intent(Feeds.context(), RcmdMoreUserActivity.class), 2000);
        TextView follow = more.findViewById(R.id.lj);
        // The name is read from R.id.lp in the same row as the first R.id.lj, so the follow check
        // below refers to that user.
        String name = ((TextView) row(follow).findViewById(R.id.lp)).getText().toString();
        follow.performClick();
        Harness.run(1000);
        assertEquals(more.getString(R.string.following), follow.getText().toString());
        // The server's following list for this account must hold that nickname.
        assertTrue(Harness.get("/Fenravo/user/following/list?followersId=" + me).toString().contains("\"nickName\":\"" + name + "\""));
    }

    /** A rank row opens the poster's profile with their posts. */
    @Test
    public void rankRowOpensThePostersPosts() {
        Harness.signIn("Reader");
        Intent intent = new Intent(Feeds.context(), FenravoRankActivity.class).putExtra("sub_tab_id", 0);
        FenravoRankActivity rank = Feeds.open(FenravoRankActivity.class, intent, 2000);
        // Clicking the row of the first R.id.ab_ must start the poster's profile.
        row(rank.findViewById(R.id.ab_)).performClick();
        Intent next = Feeds.next(rank);
        assertEquals(UserCenterActivity.class.getName(), next.getComponent().getClassName());
        String title = Feeds.unique("Latest of mine");
        // The post is created for the account id the intent carries, after the click but before
        // the profile opens, so the profile must load it from the server.
        Feeds.newPost(next.getIntExtra("account_id", 0), 1, title, 1);
        UserCenterActivity profile = Feeds.open(UserCenterActivity.class, next, 2000);
        // runUntil polls for up to 3000 ms so the assertion below only runs once the title has had
        // time to appear.
        Harness.runUntil(() -> Feeds.screen(profile).contains(title), 3000);
        assertTrue(Feeds.screen(profile), Feeds.screen(profile).contains(title));
    }

    /** The cross-promo screen opens and its back control closes it. */
    @Test
    public void cosFeaturesScreenClosesFromItsBackControl() {
        FenravoCosFeaturesActivity cos = Feeds.open(FenravoCosFeaturesActivity.class,
                new Intent(Feeds.context(), FenravoCosFeaturesActivity.class), 500);
        // Clicking R.id.ho must call finish on the screen.
        cos.findViewById(R.id.ho).performClick();
        assertTrue(cos.isFinishing());
    }
}
