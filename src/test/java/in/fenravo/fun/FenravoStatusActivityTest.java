/*
 * Tests the status saver against real files. Setup empties both the statuses folder and the app's
 * saved folder, then writes one JPEG into the statuses folder, so the grid should list exactly one
 * item. With storage granted, clicking that item must launch ShowMediaActivity, and its save click
 * must raise the save-success toast and leave a non-empty, decodable copy with the same file name
 * in the saved folder. Without the grant, the prompt view must show and the grid must be gone. The
 * helpers open the activity through its static start method and search the view tree for the grid
 * that is actually on screen.
 */
package in.fenravo.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import in.fenravo.Harness;
import in.fenravo.create.Ui;
import in.fenravo.gp.R;
import in.fenravo.ui.userSave.ShowMediaActivity;
import in.fenravo.ui.whatsappstatus.FenravoStatusActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WhatsApp status saver: FenravoStatusActivity -> SavedStatusFragment -> ShowMediaActivity. */
@RunWith(RobolectricTestRunner.class)
public class FenravoStatusActivityTest {
    /**
     * Set in setup and read by the save test, which uses its name to find the copy.
     */
    private File status;

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    /** One picture status in WhatsApp's statuses folder; the app's saved folder starts empty. */
    @Before
    public void statusOnTheDevice() throws Exception {
        Ui.freshApp();
        // Both folders are emptied so leftovers from earlier tests can neither raise the grid
        // count nor stand in for a save that did not happen.
        for (String path : new String[]{StoragePaths.whatsappStatusDir, StoragePaths.fenravoStatusDir}) {
            File dir = new File(path);
            dir.mkdirs();
            // mkdirs runs just before, so listFiles has a directory to read; only top-level
            // entries are deleted.
            for (File old : dir.listFiles()) {
                old.delete();
            }
        }
        status = new File(StoragePaths.whatsappStatusDir, "status-1.jpg");
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(status)) {
            // The saved copy is later checked only for a non-zero length and for decoding, not for
            // matching pixels.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** With storage granted, the status is listed, opened and saved (watermarked) into the app's status folder. */
    @Test
    public void statusSavedFromTheStatusesFolder() {
        // Only this test grants storage; the other test leaves it ungranted and expects the
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.storagePermissions);
        Activity statuses = open();
        RecyclerView grid = shownGrid(statuses);
        // Exactly one child matches the single file written in setup; any extra file keeps this
        // wait from succeeding.
        Ui.waitFor(statuses, "the status", () -> grid.getChildCount() == 1, 30000);
        grid.getChildAt(0).performClick();

        Intent show = shadowOf(statuses).getNextStartedActivity();
        assertEquals(ShowMediaActivity.class.getName(), show.getComponent().getClassName());
        Activity media = Robolectric.buildActivity(ShowMediaActivity.class, show).setup().get();
        assertEquals(View.VISIBLE, media.findViewById(R.id.a74).getVisibility());
        assertEquals(View.GONE, media.findViewById(R.id.vl).getVisibility());
        media.findViewById(R.id.a74).performClick();
        // The expected text comes from the app's own string resource, so it stays equal to the
        // toast text if the wording changes.
        String saved = media.getString(R.string.save_success);
        Ui.waitFor(media, "the save", () -> saved.equals(ShadowToast.getTextOfLatestToast()), 30000);

        // The copy is expected under the original file name, status-1.jpg.
        File copy = new File(StoragePaths.fenravoStatusDir, status.getName());
        assertTrue("the saved status", copy.length() > 0);
        assertNotNull(BitmapFactory.decodeFile(copy.getPath()));
    }

    /** Without storage permission the list is replaced by the permission prompt. */
    @Test
    public void withoutStoragePermissionAPromptShows() {
        Activity statuses = open();
        View prompt = statuses.findViewById(R.id.aci);
        assertTrue(prompt.isShown());
        assertEquals(View.GONE, statuses.findViewById(R.id.a72).getVisibility());
    }

    /**
     * A bare Activity hosts the static start call, so the intent that start builds is the one used
     * to create FenravoStatusActivity.
     */
    private static Activity open() {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        FenravoStatusActivity.start(feed);
        Intent start = shadowOf(feed).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(FenravoStatusActivity.class, start).setup().get();
        Harness.run(300);
        return activity;
    }

    /** The status grid of the tab in view. */
    private static RecyclerView shownGrid(Activity activity) {
        // A one-element array lets the lambda hand back the grid it found, since lambdas cannot
        // assign a local variable.
        RecyclerView[] found = new RecyclerView[1];
        Ui.waitFor(activity, "the status tab", () -> (found[0] = grid(activity.getWindow().getDecorView())) != null, 30000);
        return found[0];
    }

    /**
     * Depth-first search that returns the first match in child order; isShown is false when any
     * ancestor is hidden, so a72 grids on tabs that are not in view are skipped.
     */
    private static RecyclerView grid(View root) {
        if (root.getId() == R.id.a72 && root.isShown()) {
            return (RecyclerView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = grid(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no visible grid exists yet, which makes the waitFor above poll again.
        return null;
    }
}
