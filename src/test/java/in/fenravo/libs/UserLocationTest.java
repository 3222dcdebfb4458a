/*
 * Opens the user settings screen, taps through to the location search and types queries. It checks
 * which city names the result list shows, that unmatched and blank queries show the empty view,
 * and that clearing the field brings back the state list. CityDatabase copies its file into a
 * device-style data directory, so each test first creates the directories the host lacks.
 * Afterwards it deletes the copied database and only the directories it made.
 */
package in.fenravo.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import in.fenravo.Harness;
import in.fenravo.core.db.city.CityDatabase;
import in.fenravo.gp.R;
import in.fenravo.ui.userCenter.UserSettingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The city search of the location screen, on the city database the app ships in res/raw. */
@RunWith(RobolectricTestRunner.class)
public class UserLocationTest {
    /**
     * appDataDir receives the database copy; existing is its nearest ancestor that was there
     * before the test, the limit for cleanup.
     */
    private File appDataDir;
    private File existing;

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Before
    public void deviceDataDir() {
        // CityDatabase copies its file to the device path /data/data/<package>/, which a host
        // machine lacks: make it for the test and remove it afterwards.
        appDataDir = new File(CityDatabase.DATA_ROOT_PATH + RuntimeEnvironment.getApplication().getPackageName());
        existing = appDataDir;
        // Walks up until an ancestor exists; everything below it is what mkdirs will create.
        while (!existing.exists()) {
            existing = existing.getParentFile();
        }
        // mkdirs returns false for a directory that already exists, so isDirectory is checked
        // first.
        assertTrue("cannot create " + appDataDir, appDataDir.isDirectory() || appDataDir.mkdirs());
    }

    @After
    public void removeDataDir() {
        // Removes the copy so the next test copies a fresh database; a failed delete is ignored.
        new File(appDataDir, "citys.db").delete();
        // Deletes from the deepest directory upward and stops at the ancestor that existed or at
        // the first failed delete, such as a non-empty directory. For example, if only /data
        // existed, it removes the package directory, then /data/data, then stops at /data.
        for (File dir = appDataDir; !dir.equals(existing) && dir.delete(); ) {
            dir = dir.getParentFile();
        }
    }

    @Test
    public void searchFindsCitiesByPartOfTheirName() {
        UserSettingActivity activity = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        activity.findViewById(R.id.ac8).performClick();
        Harness.run(300);
        EditText search = activity.findViewById(R.id.er);
        RecyclerView results = activity.findViewById(R.id.a1m);
        TextView empty = activity.findViewById(R.id.k1);

        // Matching is by substring: "bad" finds the two names ending in "abad", in the list's own
        // order.
        search.setText("bad");
        assertEquals(listOf("Hyderabad", "Ahmedabad"), shown(results));
        assertEquals(View.VISIBLE, results.getVisibility());

        // Upper-case "PUR" still finds names containing "pur", so the match ignores case.
        search.setText("PUR");
        assertEquals(listOf("Jaipur", "Kanpur", "Nagpur"), shown(results));

        // With no match, the empty view replaces the list.
        search.setText("xyz");
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        // Blank input finds nothing in the database; an empty field shows the state list again.
        search.setText("  ");
        assertEquals(View.VISIBLE, empty.getVisibility());
        search.setText("");
        // Only the first entry of the restored state list is checked.
        assertEquals("Andra Pradesh", shown(results).get(0));
    }

    /**
     * List.equals compares element by element in order, so the expected names must follow the
     * display order.
     */
    private static List<String> listOf(String... values) {
        List<String> list = new ArrayList<>();
        for (String value : values) {
            list.add(value);
        }
        return list;
    }

    private static List<String> shown(RecyclerView list) {
        // Idling first lets the filtered results reach the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        // A RecyclerView creates its item views only during layout, so a 720×1280 layout is
        // forced; only the items that fit in it are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.es)).getText().toString());
        }
        return texts;
    }
}
