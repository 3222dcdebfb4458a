/*
 * Covers profile editing end to end. Each test fills fields on UserSettingActivity, or on the form
 * dialog a comment screen opens, then presses save. It checks the saved_success or input_invalid
 * toast, and then reads the profile back from the server: through the app's settings call, by raw
 * GET, or by opening the screen again. The intent extras login_enter and enter_fragment choose
 * which part of UserSettingActivity opens. Waits use either fixed Harness.run spans or
 * Harness.runUntil with a condition and a 5000 ms limit.
 */
package in.fenravo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import in.fenravo.App;
import in.fenravo.Harness;
import in.fenravo.bean.UserInfo;
import in.fenravo.gp.R;
import in.fenravo.ui.detail.CommentDetailActivity;
import in.fenravo.ui.userCenter.UserSettingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing my profile: userCenter/UserSettingActivity, UserEditFragment, UserLocationFragment, SocialModifyDialog. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    /** The profile the server holds, read back the way the app reads it. */
    private static UserInfo onServer(int accountId) {
        // toBlocking().first() waits for the first value the RxJava Observable emits, so the
        // caller gets the profile synchronously. It throws if the stream ends without a value.
        return App.getInstance().getSettings().fetchUserProfile(accountId).toBlocking().first();
    }

    @Test
    public void nicknameEditIsSavedOnTheServer() {
        UserInfo me = Harness.signIn("Oldname");
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class,
                new Intent(Accounts.context(), UserSettingActivity.class).putExtra("login_enter", false)).setup().get();
        Harness.run(300);
        // acg opens the nickname editor, jm is its text field, and a_5 saves it.
        settings.findViewById(R.id.acg).performClick();
        Harness.run(300);
        ((EditText) settings.findViewById(R.id.jm)).setText("Newname");
        settings.findViewById(R.id.a_5).performClick();
        Harness.run(1500);
        assertEquals(settings.getString(R.string.saved_success), ShadowToast.getTextOfLatestToast());
        // The new name must show both on the screen (acd) and on the server, so a save that only
        // updates the view fails.
        assertEquals("Newname", ((TextView) settings.findViewById(R.id.acd)).getText().toString());
        assertEquals("Newname", onServer(me.getAccountId()).getNickName());
    }

    @Test
    public void profileFormRefusesABlankNickname() {
        SocialManager.destroy();
        // Destroying and re-initialising SocialManager leaves only the device's guest account,
        // whose cached profile is the baseline compared at the end.
        SocialManager.getInstance().init(Accounts.context()); // the device account, not signed in
        Harness.run(1500);
        UserInfo guest = SocialManager.getInstance().getCachedUserInfo();
        // A comment is created by a form-encoded POST for account 1001 on item 1, and its id is
        // read from the response's data object to open that comment's screen.
        int commentId = Harness.send("/Fenravo/comment/create", "application/x-www-form-urlencoded", "accountId=1001&fenravoId=1&content=Nice")
                .getAsJsonObject("data").get("commentId").getAsInt();
        CommentDetailActivity comments = Robolectric.buildActivity(CommentDetailActivity.class,
                new Intent(Accounts.context(), CommentDetailActivity.class).putExtra("comment_id", commentId)).setup().get();
        Harness.run(1000);

        comments.findViewById(R.id.gi).performClick(); // the comment bar's avatar offers the profile form
        // ub in the avatar's dialog opens SocialModifyDialog. That dialog is found below by the
        // tag equal to its class name.
        ShadowDialog.getLatestDialog().findViewById(R.id.ub).performClick();
        Harness.run(300);
        DialogFragment form = (DialogFragment) comments.getSupportFragmentManager()
                .findFragmentByTag(SocialModifyDialog.class.getName());
        ((EditText) form.getView().findViewById(R.id.wm)).setText("   ");
        // wj submits the whitespace-only nickname. It is refused with input_invalid, the form
        // stays added, and the server still holds the guest's old nickname.
        form.getView().findViewById(R.id.wj).performClick();
        Harness.run(800);
        assertEquals(comments.getString(R.string.input_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isAdded());
        assertEquals(guest.getNickName(), onServer(guest.getAccountId()).getNickName());
    }

    /** The payout numbers go to the server RSA-encrypted; reopening the form reads them back. */
    @Test
    @Config(qualifiers = "en-rIN") // the payout row is offered in India only
    public void payoutNumbersAreSavedAndReadBack() {
        Harness.signIn("Earner");
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class,
                new Intent(Accounts.context(), UserSettingActivity.class).putExtra("login_enter", false)).setup().get();
        Harness.run(300);
        // Under the en-rIN qualifier the aaj row must be visible, not just present.
        assertTrue(settings.findViewById(R.id.aaj).isShown());
        settings.findViewById(R.id.aaj).performClick();
        Harness.run(1000);
        ((EditText) settings.findViewById(R.id.yn)).setText("9876543210");
        ((EditText) settings.findViewById(R.id.yo)).setText("9876543210");
        ((EditText) settings.findViewById(R.id.aeh)).setText("9123456780");
        // e5 submits the three numbers, and the confirmation dialog's positive button sends them.
        settings.findViewById(R.id.e5).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // runUntil stops early once the toast appears. The assertEquals after it reports a clear
        // failure if 5000 ms pass without it.
        Harness.runUntil(() -> settings.getString(R.string.saved_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(settings.getString(R.string.saved_success), ShadowToast.getTextOfLatestToast());
        settings.finish();

        // enter_fragment "account" opens the payout form directly. The wait below runs until yn is
        // filled, since the saved values arrive only after a server read.
        UserSettingActivity again = Robolectric.buildActivity(UserSettingActivity.class,
                new Intent(Accounts.context(), UserSettingActivity.class).putExtra("enter_fragment", "account")).setup().get();
        Harness.runUntil(() -> ((EditText) again.findViewById(R.id.yn)).length() > 0, 5000);
        assertEquals("9876543210", ((EditText) again.findViewById(R.id.yn)).getText().toString());
        assertEquals("9876543210", ((EditText) again.findViewById(R.id.yo)).getText().toString());
        assertEquals("9123456780", ((EditText) again.findViewById(R.id.aeh)).getText().toString());
    }

    /**
     * The city search reads citys.db, which CityDatabase copies to the fixed device path
     * /data/data/in.fenravo.gp; that path does not exist on a test host, so the search finds
     * nothing here (its failure path) and the city is picked from the built-in list.
     */
    @Test
    public void cityIsPickedAndSaved() {
        UserInfo me = Harness.signIn("Traveller");
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class,
                new Intent(Accounts.context(), UserSettingActivity.class).putExtra("enter_fragment", "location")).setup().get();
        Harness.run(300);
        RecyclerView cities = settings.findViewById(R.id.a1m);
        // Row 1's first text is the city name, taken before the click so the server's copy can be
        // compared with it.
        String city = Harness.texts(cities.getChildAt(1)).get(0);
        cities.getChildAt(1).performClick();
        ((EditText) settings.findViewById(R.id.er)).setText("pun");
        assertTrue(settings.findViewById(R.id.k1).isShown());
        settings.findViewById(R.id.a_5).performClick();
        Harness.run(1500);
        assertEquals(settings.getString(R.string.saved_success), ShadowToast.getTextOfLatestToast());
        // The raw server JSON for the account must contain the exact "city" field with the picked
        // name.
        assertTrue(Harness.get("/Fenravo/user/info/" + me.getAccountId()).toString().contains("\"city\":\"" + city + "\""));
        UserSettingActivity profile = Robolectric.buildActivity(UserSettingActivity.class,
                new Intent(Accounts.context(), UserSettingActivity.class).putExtra("login_enter", false)).setup().get();
        Harness.run(300);
        assertEquals(city, ((TextView) profile.findViewById(R.id.aan)).getText().toString());
        Toolbar bar = profile.findViewById(R.id.p0);
        assertNotNull("a back icon", bar.getNavigationIcon());
        // The toolbar must sit at the very top with a non-zero height, so a layout that hides or
        // shifts it fails.
        assertTrue("the toolbar at the top", bar.getTop() == 0 && bar.getHeight() > 0);
        bar.getChildAt(0).performClick(); // its navigation button
        assertTrue(profile.isFinishing());
    }
}
