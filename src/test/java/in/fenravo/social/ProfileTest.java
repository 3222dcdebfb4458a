package in.fenravo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.zhy.changeskin.SkinManager;

import in.fenravo.Harness;
import in.fenravo.bean.UserInfo;
import in.fenravo.gp.R;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.ui.userCenter.UserFollowActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Profiles (jobs.md Q): userCenter/UserCenterActivity with UserHomeFragment. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    /** A new account on the server that nobody follows yet; answers its id. */
    private static int newAccount() {
        return newAccount("");
    }

    private static int newAccount(String nickName) {
        String body = Accounts.post("/Fenravo/user/register", "{\"deviceId\":\"dev-" + System.nanoTime()
                + "\",\"nickName\":\"" + nickName + "\"}");
        return new com.google.gson.JsonParser().parse(body).getAsJsonObject()
                .getAsJsonObject("data").get("accountId").getAsInt();
    }

    /** Opened as a message or a feed card opens someone's profile. */
    private static UserCenterActivity openProfile(int accountId) {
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
        Accounts.signIn("Fan");
        UserCenterActivity profile = openProfile(star);
        assertEquals("0", fans(profile));
        profile.findViewById(R.id.a9r).performClick();
        Harness.run(1000);
        profile.finish();
        assertEquals("1", fans(openProfile(star)));
    }

    @Test
    public void followButtonFollowsTheServersState() {
        int star = newAccount();
        Accounts.signIn("Fickle");
        UserCenterActivity profile = openProfile(star);
        TextView button = profile.findViewById(R.id.a9r);
        assertEquals(profile.getString(R.string.follow), button.getText().toString());
        button.performClick();
        assertEquals(profile.getString(R.string.following), button.getText().toString());
        Harness.run(1000);
        profile.finish();

        profile = openProfile(star);
        button = profile.findViewById(R.id.a9r);
        assertEquals(profile.getString(R.string.following), button.getText().toString());
        button.performClick();
        assertEquals(profile.getString(R.string.follow), button.getText().toString());
        Harness.run(1000);
        profile.finish();

        profile = openProfile(star);
        assertEquals(profile.getString(R.string.follow), ((TextView) profile.findViewById(R.id.a9r)).getText().toString());
        assertEquals("0", fans(profile));
    }

    @Test
    public void someonesProfileTabsShowTheirPostsAndComments() {
        int author = newAccount("Writer");
        String title = "Tabbed post " + System.nanoTime();
        int post = Accounts.newPost(author, title, 1);
        String comment = "Tabbed-comment-" + System.nanoTime();
        Accounts.form("/Fenravo/comment/create", "accountId=" + author + "&fenravoId=" + post + "&content=" + comment);
        Accounts.signIn("Reader");
        UserCenterActivity profile = openProfile(author);
        android.support.v4.view.ViewPager tabs = profile.findViewById(R.id.aaw);
        assertEquals(3, tabs.getAdapter().getCount());
        tabs.setCurrentItem(1);
        Harness.run(1000);
        List<String> shown = Accounts.texts(profile.getWindow().getDecorView());
        assertTrue("the profile shows " + shown, shown.contains(title) && shown.contains(comment));
    }

    @Test
    public void myVisitorsListShowsWhoOpenedMyProfile() {
        UserInfo me = Accounts.signIn("Visited");
        int guest = newAccount("Peeker");
        // the guest opens my profile, which asks the follow state (the server counts it as a visit)
        Accounts.get("/Fenravo/user/isfollow?followersId=" + guest + "&followingId=" + me.getAccountId());
        UserCenterActivity profile = openProfile(me.getAccountId());
        profile.findViewById(R.id.adz).performClick();
        Intent list = shadowOf(profile).getNextStartedActivity();
        UserFollowActivity visitors = Robolectric.buildActivity(UserFollowActivity.class, list).setup().get();
        Harness.run(1500);
        List<String> shown = Accounts.texts(visitors.getWindow().getDecorView());
        assertTrue("the visitors tab shows " + shown, shown.contains("Peeker"));
    }

    @Test
    public void nightSkinSwitchIsKeptForTheNextScreens() {
        UserInfo me = Accounts.signIn("Owl");
        UserCenterActivity profile = openProfile(me.getAccountId());
        SwitchCompat night = profile.findViewById(R.id.a9d);
        assertFalse(night.isChecked());
        night.performClick();
        assertTrue(SkinManager.getInstance().needChangeSkin());
        profile.finish();

        UserCenterActivity again = openProfile(me.getAccountId());
        SwitchCompat nightAgain = again.findViewById(R.id.a9d);
        assertTrue(nightAgain.isChecked());
        nightAgain.performClick();
        assertFalse(SkinManager.getInstance().needChangeSkin());
    }
}
