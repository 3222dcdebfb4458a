/*
 * Checks LuckyNumberActivity against the stub server, reached either through the number-invite
 * link or started directly. Each test goes through luckyNumber. It opens the date picker, sets and
 * confirms a date, taps d9 and then polls until the reading text in vb is filled. The server is
 * started once for the class, and Ui.freshApp resets the app before every test.
 */
package in.fenravo.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import in.fenravo.Harness;
import in.fenravo.create.Ui;
import in.fenravo.gp.R;
import in.fenravo.ui.link.LinksActivity;
import in.fenravo.ui.luckynumber.LuckyNumberActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Lucky number: a birthday picked in the dialog goes to fine-tools/calendar/luckynum. */
@RunWith(RobolectricTestRunner.class)
public class LuckyNumberActivityTest {
    @BeforeClass
    public static void startServer() {
        // Runs once per class, before any activity reads the server's address.
        Harness.server();
    }

    @Before
    public void freshApp() {
        // Resets the app before each test so no earlier pick or reading carries over into the next
        // one.
        Ui.freshApp();
    }

    /** The number-invite link opens the screen; 5 March 1990 (digit sum 27 -> 9) gives the 9 reading. */
    @Test
    public void luckyNumberForADate() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/gp/numberinvite/u1001"));
        // LinksActivity only routes the link. Robolectric records the intent it starts instead of
        // launching it, so the test takes that intent and builds the target screen from it.
        Activity links = Robolectric.buildActivity(LinksActivity.class, link).setup().get();
        Intent start = shadowOf(links).getNextStartedActivity();
        assertEquals(LuckyNumberActivity.class.getName(), start.getComponent().getClassName());

        // The activity is built from the routed intent, so it gets whatever extras LinksActivity
        // attached.
        Activity activity = Robolectric.buildActivity(LuckyNumberActivity.class, start).setup().get();
        assertEquals("9: the giver", luckyNumber(activity, 1990, 2, 5));
    }

    /** The picked month is zero-based and must be sent one higher; no date picked shows a hint and stays. */
    @Test
    public void numberFollowsTheWholeDate() {
        Activity activity = Robolectric.buildActivity(LuckyNumberActivity.class).setup().get();
        // Before any pick, the date field shows the hint string. The first check relies on this.
        assertEquals(activity.getString(R.string.birthday_input_hint), ((TextView) activity.findViewById(R.id.d_)).getText().toString());
        activity.findViewById(R.id.d9).performClick();
        assertEquals(activity.getString(R.string.birthday_no_input), ShadowToast.getTextOfLatestToast());
        // With no date, pressing d9 only toasts, and the reading view vb is never added.
        assertNull(activity.findViewById(R.id.vb));

        // Each row is year, zero-based month, day and expected digit. The digit is the repeated
        // digit sum of the date with the month one higher. For example, 1999-11-31 is sent as
        // 1999-12-31: 1+9+9+9+1+2+3+1 = 35, then 3+5 = 8. Had 2000-0-1 been sent unshifted, the
        // sum would be 3, not 4.
        int[][] dates = {{2000, 0, 1, 4}, {1999, 11, 31, 8}, {2004, 1, 29, 1}, {1985, 9, 10, 7}};
        for (int[] d : dates) {
            String reading = luckyNumber(activity, d[0], d[1], d[2]);
            // Only the first character of the reading is compared. The message names the date that
            // failed.
            assertEquals(d[0] + "-" + d[1] + "-" + d[2], String.valueOf(d[3]), reading.substring(0, 1));
            // v_ goes back from the reading so the next date can be picked on the same activity.
            activity.findViewById(R.id.v_).performClick();
            Harness.run(100);
        }
    }

    private static String luckyNumber(Activity activity, int year, int month, int day) {
        activity.findViewById(R.id.d_).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes the zero-based month, like the picker itself.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the posted work from the confirm click finish before compute is pressed.
        Harness.run(100);
        activity.findViewById(R.id.d9).performClick();
        // The reading comes from the server, so the test polls for up to 30 s until vb exists and
        // holds text.
        Ui.waitFor(activity, "the lucky number", () -> activity.findViewById(R.id.vb) != null
                && ((TextView) activity.findViewById(R.id.vb)).length() > 0, 30000);
        return ((TextView) activity.findViewById(R.id.vb)).getText().toString();
    }
}
