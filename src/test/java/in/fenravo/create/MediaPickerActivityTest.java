package in.fenravo.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import in.fenravo.Harness;
import in.fenravo.gp.R;
import in.fenravo.ui.contribute.ContributeActivity;
import in.fenravo.ui.mediapicker.MediaItem;
import in.fenravo.ui.mediapicker.MediaPickerActivity;
import in.fenravo.utils.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picking local media: MediaPickerActivity -> MediaPickerFragment -> FilesLoader over MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerActivityTest {
    /**
     * Set again before each test; older is stored with DATE_ADDED 1000 and newer with 3000, so
     * each test knows the expected order.
     */
    private File older;
    private File newer;

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Before
    public void mediaOnTheDevice() throws Exception {
        Ui.freshApp();
        Robolectric.buildContentProvider(MediaStoreRows.class).create(MediaStore.AUTHORITY);
        // rows is static and shared by every test in the run, so it is emptied before this test's
        // cursors go in.
        MediaStoreRows.rows.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.storagePermissions);
        older = ContributeActivityTest.picture(640, 480, "older.png");
        newer = ContributeActivityTest.picture(480, 640, "newer.png");
        // The dates 1000 and 3000 put the video's 2000 between the pictures, so newest first must
        // give newer, clip, older rather than all pictures and then all videos.
        mediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                Arrays.asList(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED),
                new Object[]{older.getPath(), 1000}, new Object[]{newer.getPath(), 3000});
        // The duration is 65000 ms, which picturesAndVideosAreListedNewestFirst expects to see
        // shown as "1:05"; no file exists at the video's path.
        mediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                Arrays.asList(MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION),
                new Object[]{"/sdcard/DCIM/clip.mp4", 2000, 65000L});
    }

    /** The post screen opened from the + button starts in the picker; the tapped picture comes back to it. */
    @Test
    public void pickAnImage() {
        Ui.signIn("fb-create-picker");
        Activity contribute = Robolectric.buildActivity(ContributeActivity.class, fromPlusButton()).setup().get();
        // Opened this way, the post screen starts the picker for a result as soon as it is set up.
        Intent pick = shadowOf(contribute).getNextStartedActivityForResult().intent;
        assertEquals(MediaPickerActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(View.INVISIBLE, contribute.findViewById(R.id.os).getVisibility());

        Activity picker = Robolectric.buildActivity(MediaPickerActivity.class, pick).setup().get();
        // Three counts the two pictures and the video; the camera tiles carry no MediaItem tag, so
        // thumbnails skips them.
        Ui.waitFor(picker, "the pictures", () -> thumbnails(picker).size() == 3, 30000);
        // Index 2 is the last medium in newest-first order, so the tap picks older.png.
        thumbnails(picker).get(2).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("file://" + older.getPath(), shadowOf(picker).getResultIntent().getDataString());

        // Passes the picker's result back as the system would; Harness.run then gives the post
        // screen time to load the picture into its list.
        shadowOf(contribute).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Harness.run(300);
        assertEquals(View.VISIBLE, contribute.findViewById(R.id.os).getVisibility());
        assertEquals(View.VISIBLE, contribute.findViewById(R.id.zb).getVisibility());
        assertEquals(1, ((RecyclerView) contribute.findViewById(R.id.zb)).getAdapter().getItemCount());
    }

    /** Pictures and videos are merged newest first behind the two camera tiles; a video carries its length. */
    @Test
    public void picturesAndVideosAreListedNewestFirst() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPickerActivity.class).putExtra("fenravo_item_type", 2);
        Activity picker = Robolectric.buildActivity(MediaPickerActivity.class, intent).setup().get();
        Ui.waitFor(picker, "the pictures", () -> thumbnails(picker).size() == 3, 30000);
        List<String> order = new ArrayList<>();
        for (View cell : thumbnails(picker)) {
            // The tag of each cell is its MediaItem, whose URL is the file path from the DATA
            // column.
            order.add(((MediaItem) cell.getTag()).getUrl());
        }
        assertEquals(Arrays.asList(newer.getPath(), "/sdcard/DCIM/clip.mp4", older.getPath()), order);
        assertTrue(Ui.find(picker, "1:05") != null);
    }

    static Intent fromPlusButton() {
        return new Intent(RuntimeEnvironment.getApplication(), ContributeActivity.class)
                .putExtra("enter_mode", 7).putExtra("fenravo_item_type", 0);
    }

    /** The picker's cells that hold a medium, in grid order. */
    static List<View> thumbnails(Activity picker) {
        RecyclerView grid = picker.findViewById(R.id.a1m);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only children the RecyclerView has laid out are visited, so a cell scrolled off
            // screen would not be counted.
            View cell = grid.getChildAt(i).findViewById(R.id.vn);
            if (cell.getTag() instanceof MediaItem) {
                cells.add(cell);
            }
        }
        return cells;
    }

    /** Rows the device's media store answers for uri. */
    private static void mediaStore(Uri uri, List<String> columns, Object[]... rows) {
        // Each row array must give its values in the same order and number as the column list.
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        // A later call for the same URI replaces the earlier cursor.
        MediaStoreRows.rows.put(uri, cursor);
    }

    /** Stands in for the system's media store (authority "media"): the rows put in for a content URI. */
    public static class MediaStoreRows extends Harness.QueryProvider {
        static final Map<Uri, Cursor> rows = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and sort order are ignored, so rows come back in the order
            // they were added and any newest-first order must come from the app; a URI with no
            // stored rows gets null.
            return rows.get(uri);
        }
    }
}
