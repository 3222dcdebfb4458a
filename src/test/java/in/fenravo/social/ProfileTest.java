/*
 * Tests profile screens against the harness server. newAccount registers an account from a fresh
 * device id, and openProfile builds the profile screen for an account id and waits 2000 for it to
 * load. Follow state and the night skin are checked by finishing the screen and opening a new one,
 * so they must outlast a single activity. The own-posts tests open UserDetailActivity with tab_id
 * 121. The last test uses the list adapters alone, recording their change notices through
 * Harness.notices.
 */
package in.fenravo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.zhy.changeskin.SkinManager;

import in.fenravo.Harness;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.gp.R;
import in.fenravo.ui.userCenter.FenravoItemAdapter;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.ui.userCenter.UserCenterPagerAdapter;
import in.fenravo.ui.userCenter.UserDetailActivity;
import in.fenravo.ui.userCenter.UserFollowActivity;
import in.fenravo.ui.userCollect.UserCollectAdapter;
import in.fenravo.utils.AppConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Profiles: userCenter/UserCenterActivity with UserHomeFragment. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    /** A new account on the server that nobody follows yet; answers its id. */
    private static int newAccount() {
        // An empty nickname, for tests that never look for the account's name on screen.
        return newAccount("");
    }

    private static int newAccount(String nickName) {
        // The device id carries System.nanoTime, so each call registers from a device the server
        // has not seen and answers a new account id.
        return Harness.send("/Fenravo/user/register", "application/json", "{\"deviceId\":\"dev-" + System.nanoTime()
                + "\",\"nickName\":\"" + nickName + "\"}").getAsJsonObject("data").get("accountId").getAsInt();
    }

    /** Opened as a message or a feed card opens someone's profile. */
    private static UserCenterActivity openProfile(int accountId) {
        // Puts the account_id and user_data extras on the intent, as a profile is opened from a
        // message or a feed card.
        Intent intent = new Intent(Accounts.context(), UserCenterActivity.class)
                .putExtra("account_id", accountId).putExtra("user_data", new String[]{"Someone", "1"});
        UserCenterActivity profile = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        Harness.run(2000);
        return profile;
    }

    private static String fans(UserCenterActivity profile) {
        return ((TextView) profile.findViewById(R.id.l1)).getText().toString();
    }

    @Test
    public void followingSomeoneRaisesTheirFansCount() {
        int star = newAccount();
        Harness.signIn("Fan");
        UserCenterActivity profile = openProfile(star);
        // The account is brand new, so nobody follows it and the count starts at "0".
        assertEquals("0", fans(profile));
        assertFalse("login buttons for a signed-in viewer", profile.findViewById(R.id.aca).isShown() || profile.findViewById(R.id.acb).isShown());
        assertFalse("a profile card on someone else's profile", profile.findViewById(R.id.qv).isShown());
        profile.findViewById(R.id.a9r).performClick();
        // Gives the follow request time to reach the server; the count is then read from a newly
        // opened profile, so it must come from the server and not from the old screen.
        Harness.run(1000);
        profile.finish();
        assertEquals("1", fans(openProfile(star)));
    }

    @Test
    public void followButtonFollowsTheServersState() {
        int star = newAccount();
        Harness.signIn("Fickle");
        UserCenterActivity profile = openProfile(star);
        TextView button = profile.findViewById(R.id.a9r);
        assertEquals(profile.getString(R.string.follow), button.getText().toString());
        button.performClick();
        // The label changes at once on click, before the wait that lets the request finish.
        assertEquals(profile.getString(R.string.following), button.getText().toString());
        Harness.run(1000);
        profile.finish();

        profile = openProfile(star);
        button = profile.findViewById(R.id.a9r);
        // A newly opened profile must read the followed state back from the server.
        assertEquals(profile.getString(R.string.following), button.getText().toString());
        button.performClick();
        assertEquals(profile.getString(R.string.follow), button.getText().toString());
        Harness.run(1000);
        profile.finish();

        profile = openProfile(star);
        assertEquals(profile.getString(R.string.follow), ((TextView) profile.findViewById(R.id.a9r)).getText().toString());
        // After unfollowing, both the label and the fans count are back where a never-followed
        // account starts.
        assertEquals("0", fans(profile));
    }

    @Test
    public void someonesProfileTabsShowTheirPostsAndComments() {
        int author = newAccount("Writer");
        String title = "Tabbed post " + System.nanoTime();
        int post = Accounts.newPost(author, title, 1);
        String comment = "Tabbed-comment-" + System.nanoTime();
        // The comment is posted as the author on the author's own post, so it belongs in the
        // author's comments.
        Harness.send("/Fenravo/comment/create", "application/x-www-form-urlencoded", "accountId=" + author + "&fenravoId=" + post + "&content=" + comment);
        Harness.signIn("Reader");
        UserCenterActivity profile = openProfile(author);
        android.support.v4.view.ViewPager tabs = profile.findViewById(R.id.aaw);
        // Someone else's profile has three tabs; index 1 is the one that must show the author's
        // post and comment.
        assertEquals(3, tabs.getAdapter().getCount());
        tabs.setCurrentItem(1);
        Harness.run(1000);
        // Reads every text in the window, so the match holds whichever page of the tabs holds
        // them.
        List<String> shown = Harness.texts(profile.getWindow().getDecorView());
        assertTrue("the profile shows " + shown, shown.contains(title) && shown.contains(comment));
    }

    /** My own posts tab (it asks for status 0) lists my published and my pending posts. */
    @Test
    public void myPostsTabListsAllMyPosts() {
        UserInfo me = Harness.signIn("Poster");
        Accounts.newPost(me.getAccountId(), "Out now", 1);
        // Status 0 is pending review, so the tab must show both the posted and the checking
        // labels.
        Accounts.newPost(me.getAccountId(), "In review", 0);
        Intent intent = new Intent(Accounts.context(), UserDetailActivity.class)
                .putExtra("account_id", me.getAccountId()).putExtra("tab_id", 121);
        UserDetailActivity posts = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        Harness.run(2000);
        ViewPager tabs = posts.findViewById(R.id.ab0);
        // The first fragment of the pager adapter is my posts tab; its view holds the list that
        // Accounts.rows binds row by row.
        View tab = ((UserCenterPagerAdapter) tabs.getAdapter()).getFragments().get(0).getView();
        List<String> shown = Accounts.rows(tab.findViewById(R.id.o_));
        assertTrue("my posts tab shows " + shown, shown.contains(posts.getString(R.string.status_posted))
                && shown.contains(posts.getString(R.string.status_checking)));
        // post_num formatted with 1: the pending post is listed but not counted among my published
        // posts.
        assertEquals("my published posts, as my account counts them", posts.getString(R.string.post_num, 1),
                ((TextView) tab.findViewById(R.id.za)).getText().toString());
    }

    /** My posts tab, as my profile's posts count opens it, offers multi-select delete. */
    @Test
    public void myPostsTabStartsMultiSelectDelete() {
        UserInfo me = Harness.signIn("Pruner");
        Accounts.newPost(me.getAccountId(), "Mine " + System.nanoTime(), 1);
        Intent intent = new Intent(Accounts.context(), UserDetailActivity.class)
                .putExtra("account_id", me.getAccountId()).putExtra("user_name", "Me").putExtra("tab_id", 121);
        UserDetailActivity posts = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        Harness.run(2000);
        View edit = posts.findViewById(R.id.jp);
        assertTrue(edit.isShown());
        edit.performClick();
        // After the edit click, the view checked here must be showing, which the test takes as
        // multi-select delete being on.
        assertTrue(posts.findViewById(R.id.ab7).isShown());
    }

    @Test
    public void myVisitorsListShowsWhoOpenedMyProfile() {
        UserInfo me = Harness.signIn("Visited");
        int guest = newAccount("Peeker");
        // the guest opens my profile, which asks the follow state (the server counts it as a visit)
        Harness.get("/Fenravo/user/isfollow?followersId=" + guest + "&followingId=" + me.getAccountId());
        UserCenterActivity profile = openProfile(me.getAccountId());
        profile.findViewById(R.id.adz).performClick();
        Intent list = shadowOf(profile).getNextStartedActivity();
        // Built from the intent the profile started, so its extras choose the visitors list.
        UserFollowActivity visitors = Robolectric.buildActivity(UserFollowActivity.class, list).setup().get();
        Harness.run(1500);
        List<String> shown = Harness.texts(visitors.getWindow().getDecorView());
        assertTrue("the visitors tab shows " + shown, shown.contains("Peeker"));
    }

    /** My Me tab's profile card holds my name in the part that is shared as its picture. */
    @Test
    public void profileCardSharesMyNameInItsPicture() {
        UserInfo me = Harness.signIn("Carded");
        // Storage permissions are granted before the click, so the card dialog opens without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.storagePermissions);
        View cardButton = openProfile(me.getAccountId()).findViewById(R.id.qv);
        assertTrue("the profile card on my Me tab", cardButton.isShown());
        // Marking the cached user verified before the click makes the card show the badge checked
        // at the end.
        SocialManager.getInstance().getCachedUserInfo().setIsVerified(1);
        cardButton.performClick();
        View card = ShadowDialog.getLatestDialog().findViewById(R.id.abp);
        assertTrue(Harness.texts(card).toString(), Harness.texts(card).contains("Carded"));
        android.widget.ImageView badge = card.findViewById(R.id.ad5);
        assertTrue("a verified user's badge", badge.isShown() && badge.getDrawable() != null);
    }

    @Test
    public void nightSkinSwitchIsKeptForTheNextScreens() {
        UserInfo me = Harness.signIn("Owl");
        UserCenterActivity profile = openProfile(me.getAccountId());
        // On one's own profile the follow control must not be visible.
        assertFalse("Follow on my own profile", profile.findViewById(R.id.a9r).getVisibility() == View.VISIBLE);
        SwitchCompat night = profile.findViewById(R.id.a9d);
        assertFalse(night.isChecked());
        // Switching on sets the skin manager's change flag; the reopened profile must then show
        // the switch checked.
        night.performClick();
        assertTrue(SkinManager.getInstance().needChangeSkin());
        profile.finish();

        UserCenterActivity again = openProfile(me.getAccountId());
        SwitchCompat nightAgain = again.findViewById(R.id.a9d);
        assertTrue(nightAgain.isChecked());
        // Switching back off clears the flag again, so the skin ends where the test found it.
        nightAgain.performClick();
        assertFalse(SkinManager.getInstance().needChangeSkin());
    }

    /** A further page of posts or of collections is told to its list as rows inserted at the old end. */
    @Test
    public void furtherPagesAreNoticedAsInsertedRows() {
        FenravoItemAdapter posts = new FenravoItemAdapter();
        UserCollectAdapter collections = new UserCollectAdapter();
        posts.addItems(items(2));
        collections.addItems(items(2));
        // Notices are recorded only from here, so the first page of 2 items does not appear in
        // them.
        List<String> notices = Harness.notices(posts, collections);
        posts.addItems(items(3));
        collections.addItems(items(3));
        // "inserted 2+3" for each adapter: 3 new rows inserted after the 2 already held, rather
        // than a change of the whole list.
        assertEquals(Arrays.asList("inserted 2+3", "inserted 2+3"), notices);
    }

    private static List<FenravoItem> items(int count) {
        List<FenravoItem> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Empty items are enough, since only the number of rows matters to the notices.
            out.add(new FenravoItem());
        }
        return out;
    }
}
