/*
 * Checks the love test, whose score is worked out locally from two names. The first test follows
 * an invite link through LinksActivity into LoveTestActivity, plays a round, then clicks a view
 * that starts a fresh LoveTestActivity and plays again with other names. The second test plays a
 * table of name pairs in one activity, clicking between rounds, and then submits an empty second
 * name to check that it is refused with a toast. Time moves only through the main looper's
 * idleFor, with no real sleeps, and play waits 7000 ms of looper time after submitting before it
 * reads the score.
 */
package in.fenravo.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import in.fenravo.Harness;
import in.fenravo.create.Ui;
import in.fenravo.gp.R;
import in.fenravo.ui.link.LinksActivity;
import in.fenravo.ui.lovetest.LoveTestActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Love test: two names give a local score; the invite link opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoveTestActivityTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Before
    public void freshApp() {
        Ui.freshApp();
    }

    /** The love-invite link opens the test; two rounds with other names give their own scores. */
    @Test
    public void twoLoveTestsWithDifferentNames() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/gp/loveinvite/u1001"));
        Activity links = Robolectric.buildActivity(LinksActivity.class, link).setup().get();
        Intent start = shadowOf(links).getNextStartedActivity();
        assertEquals(LoveTestActivity.class.getName(), start.getComponent().getClassName());

        // Built from the intent LinksActivity recorded, so the link's extras reach the activity.
        Activity first = Robolectric.buildActivity(LoveTestActivity.class, start).setup().get();
        // "Ana" + "Raj": 6 bytes, remainder 6.
        assertEquals("93", play(first, "Ana", "Raj"));
        assertEquals("A 93% match", text(first, R.id.un));
        assertEquals("Ana", text(first, R.id.uj));

        first.findViewById(R.id.ur).performClick();
        // The second round runs in a new instance built from the recorded intent, not in the first
        // activity.
        Intent again = shadowOf(first).getNextStartedActivity();
        assertEquals(LoveTestActivity.class.getName(), again.getComponent().getClassName());
        Activity second = Robolectric.buildActivity(LoveTestActivity.class, again).setup().get();
        // "Priya" + "Arjun": 10 bytes, remainder 0.
        assertEquals("100", play(second, "Priya", "Arjun"));
        assertEquals("A perfect match", text(second, R.id.un));
    }

    /** Score = (bytes of both trimmed names) % 10 mapped to a fixed table; an empty name is refused. */
    @Test
    public void scoreFollowsTheNamesByteLength() {
        Activity activity = Robolectric.buildActivity(LoveTestActivity.class).setup().get();
        // Byte totals 2, 3, 4, 5, 7, 8, 9 and 11 give remainders 2 to 9 and 1; with 6 and 10 from
        // the other test, every remainder 0 to 9 is covered. In the last row each é is 2 UTF-8
        // bytes, so the total is 4 and the expected score is 90, as for " Abc "+"D"; counting
        // characters would give 2 and the first row's 88.
        String[][] cases = {
                {"A", "B", "88"},            // 2
                {"Ab", "C", "83"},           // 3
                {" Abc ", "D", "90"},        // 4: trimmed
                {"Abcd", "E", "98"},         // 5
                {"Abcdef", "G", "86"},       // 7
                {"Abcdefg", "H", "80"},      // 8
                {"Abcdefgh", "I", "81"},     // 9
                {"Abcdefghij", "K", "96"},   // 11
                {"\u00e9", "\u00e9", "90"},  // 2 + 2 bytes in UTF-8
        };
        // All rounds reuse one activity; between rounds a view is clicked and the looper idles 100
        // ms before the names are set again.
        for (String[] c : cases) {
            assertEquals(c[0] + "+" + c[1], c[2], play(activity, c[0], c[1]));
            activity.findViewById(R.id.us).performClick();
            idle(100);
        }
        ((EditText) activity.findViewById(R.id.x1)).setText("Ana");
        ((EditText) activity.findViewById(R.id.x2)).setText("");
        activity.findViewById(R.id.x0).performClick();
        idle(100);
        assertEquals("Please fill the blank.", ShadowToast.getTextOfLatestToast());
        // The view that play reads the score from is absent, so no result was produced for the
        // empty name.
        assertNull(activity.findViewById(R.id.ul));
    }

    /**
     * Sets both EditTexts, submits, and advances 7000 ms of looper time so delayed steps finish
     * before the score text is read.
     */
    private static String play(Activity activity, String name1, String name2) {
        ((EditText) activity.findViewById(R.id.x1)).setText(name1);
        ((EditText) activity.findViewById(R.id.x2)).setText(name2);
        activity.findViewById(R.id.x0).performClick();
        idle(7000);
        return text(activity, R.id.ul);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * idleFor runs every main-looper task due within the given span of virtual time, without real
     * waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
