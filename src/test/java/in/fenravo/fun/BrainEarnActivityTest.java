package in.fenravo.fun;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import in.fenravo.App;
import in.fenravo.Harness;
import in.fenravo.bean.UserInfo;
import in.fenravo.create.Ui;
import in.fenravo.gp.R;
import in.fenravo.ui.brainearn.BrainEarnActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Brain-earn quiz: BrainEarnActivity (extras extra_brain_earn_id, extra_active_id; no
 * in-code starter) -> questions of Fenravo/brain/earn -> Fenravo/brain/earner/reward with the ut.
 */
@RunWith(RobolectricTestRunner.class)
public class BrainEarnActivityTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Before
    public void freshApp() {
        Ui.freshApp();
    }

    /**
     * Signed out, the server refuses the reward and the result shows the app's own estimate (5 a
     * right answer); signed in, the server credits the same 10 coins to the account.
     */
    @Test
    public void roundSignedOutAndSignedIn() {
        Ui.signOut();
        ActivityController<BrainEarnActivity> signedOut = round("active-out");
        assertEquals("2", Ui.text(signedOut.get(), R.id.hm));
        assertEquals("0", Ui.text(signedOut.get(), R.id.aes));
        assertEquals("10", Ui.text(signedOut.get(), R.id.dz));
        signedOut.get().findViewById(R.id.dy).performClick();
        signedOut.pause().stop().destroy();

        UserInfo me = Ui.signIn("fb-brain-earner");
        int before = coins(me);
        ActivityController<BrainEarnActivity> signedIn = round("active-in");
        assertEquals("10", Ui.text(signedIn.get(), R.id.dz));
        // 5 a right answer for the round, and 2 a right answer as each is given (quiz time).
        assertEquals(before + 10 + 2 * 2, coins(me));
    }

    /** Plays group 1 with its two right answers, then moves on to the result page. */
    private static ActivityController<BrainEarnActivity> round(String activeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrainEarnActivity.class)
                .putExtra("extra_brain_earn_id", 1).putExtra("extra_active_id", activeId);
        ActivityController<BrainEarnActivity> controller = Robolectric.buildActivity(BrainEarnActivity.class, intent).setup();
        Activity activity = controller.get();
        answer(activity, "2 + 2 = ?", "4");
        answer(activity, "Capital of India?", "New Delhi");
        Ui.waitFor(activity, "the result", () -> ((TextView) activity.findViewById(R.id.hm)).length() > 0 && ((TextView) activity.findViewById(R.id.dz)).length() > 0, 30000);
        return controller;
    }

    private static void answer(Activity activity, String question, String choice) {
        Ui.waitFor(activity, question, () -> Ui.find(activity, question) != null && Ui.find(activity, choice) != null, 30000);
        Ui.tap(activity, choice);
        View page = Ui.find(activity, question);
        while (page.findViewById(R.id.dm) == null) {
            page = (View) page.getParent();
        }
        View next = page.findViewById(R.id.dm);
        Ui.waitFor(activity, "Next", () -> "Next".contentEquals(((TextView) next).getText()), 30000);
        next.performClick();
    }

    private static int coins(UserInfo user) {
        return App.getInstance().getSettings().fetchAccount(user.getAccountId()).toBlocking().first().getIntegral();
    }
}
