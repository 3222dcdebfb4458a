package in.fenravo.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import in.fenravo.Harness;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.patron.PatronActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The patron fortune: name input, the server's patron for that name, and back again. */
@RunWith(RobolectricTestRunner.class)
public class PatronActivityTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Test
    public void nameLeadsToItsPatronAndBackReturnsToTheInput() {
        SocialManager.destroy(); // signed out: the name field starts empty
        PatronActivity activity = Robolectric.buildActivity(PatronActivity.class).setup().get();
        Harness.run(300);
        EditText name = activity.findViewById(R.id.yf);

        // No name: a hint, and the input stays.
        activity.findViewById(R.id.yb).performClick();
        Harness.run(100);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.name_no_input), ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.yj));

        name.setText("Asha");
        activity.findViewById(R.id.yb).performClick();
        Harness.run(1500);
        TextView title = activity.findViewById(R.id.yj);
        TextView message = activity.findViewById(R.id.yi);
        assertTrue("no patron title", title != null && title.getText().length() > 0);
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("Asha, "));
        assertTrue(activity.findViewById(R.id.yf) == null || !activity.findViewById(R.id.yf).isShown());

        // The result's back button returns to the input, which keeps the name.
        activity.findViewById(R.id.yg).performClick();
        Harness.run(300);
        assertNull(activity.findViewById(R.id.yj));
        EditText again = activity.findViewById(R.id.yf);
        assertEquals("Asha", again.getText().toString());

        // Back on the first step leaves the fortune, opening nothing else.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
