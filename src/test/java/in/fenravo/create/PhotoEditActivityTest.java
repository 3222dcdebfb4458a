/*
 * Drives the photo editor from a shared picture to a saved one and back to the post screen, and
 * checks save with an untouched photo, with an empty caption and with a caption's background. Each
 * test resets the app and grants storage, opens PhotoEditActivity with a photo_path extra, and
 * waits for the canvas and a shown template strip. Picking the strip's first template shows the
 * caption field, and tapping R.id.e3 saves and returns photo_edit_status and photo_path. findShown
 * walks the view tree for the shown strip, because the same id can be laid out on more than one
 * page.
 */
package in.fenravo.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import in.fenravo.Harness;
import in.fenravo.gp.R;
import in.fenravo.ui.contribute.ContributeActivity;
import in.fenravo.ui.photoedit.PhotoEditActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.StoragePaths;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Editing a photo: PhotoEditActivity -> PhotoEditFragment with the server's templates. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditActivityTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Before
    public void grantStorage() {
        Ui.freshApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.storagePermissions);
    }

    /**
     * A picture shared into the app opens the editor; a caption template with text is saved as a new
     * picture in the app's pictures folder, which the post screen then holds.
     */
    @Test
    public void editAndSaveAPhoto() throws Exception {
        File photo = ContributeActivityTest.picture(600, 400, "to-edit.png");
        // A send intent with the picture as a file URI in EXTRA_STREAM, as a share from another
        // app arrives; the post screen answers by starting the editor for a result.
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ContributeActivity.class)
                .setAction(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        Activity contribute = Robolectric.buildActivity(ContributeActivity.class, share).setup().get();
        Intent edit = shadowOf(contribute).getNextStartedActivityForResult().intent;
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.getPath(), edit.getStringExtra("photo_path"));

        Activity editor = Robolectric.buildActivity(PhotoEditActivity.class, edit).setup().get();
        waitForEditor(editor);
        // The first template is the one these tests use as a caption template; choosing it makes
        // the R.id.dk field visible.
        templates(editor).getChildAt(0).performClick();
        EditText caption = editor.findViewById(R.id.dk);
        assertEquals(View.VISIBLE, caption.getVisibility());
        caption.setText("Sunday special");
        editor.findViewById(R.id.e3).performClick();

        assertTrue(editor.isFinishing());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Status 1 marks a newly drawn picture, as opposed to the 0 that
        // saveNeedsAnEditAndTextForACaption gets for an untouched photo.
        assertEquals(1, result.getIntExtra("photo_edit_status", 0));
        File saved = new File(result.getStringExtra("photo_path"));
        // The edit is written into the app's own pictures folder rather than beside the source
        // file.
        assertEquals(new File(StoragePaths.fenravoPicturesDir), saved.getParentFile());
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull("the saved picture", picture);
        assertTrue(picture.getWidth() > 0 && picture.getHeight() > 0);

        // The post screen gets the editor's result as the system would deliver it; after the
        // looper runs it holds the one edited picture.
        shadowOf(contribute).receiveResult(edit, Activity.RESULT_OK, result);
        Harness.run(300);
        assertEquals(1, ((RecyclerView) contribute.findViewById(R.id.zb)).getAdapter().getItemCount());
    }

    /** Saving untouched hands back the original (status 0); a text template without text is refused. */
    @Test
    public void saveNeedsAnEditAndTextForACaption() throws Exception {
        File photo = ContributeActivityTest.picture(600, 400, "untouched.png");
        // The same intent builds both editors below; each build creates a separate activity.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class).putExtra("photo_path", photo.getPath());
        Activity untouched = Robolectric.buildActivity(PhotoEditActivity.class, edit).setup().get();
        waitForEditor(untouched);
        untouched.findViewById(R.id.e3).performClick();
        // The default of -1 makes a missing extra fail instead of passing as 0.
        assertEquals(0, shadowOf(untouched).getResultIntent().getIntExtra("photo_edit_status", -1));
        assertEquals(photo.getPath(), shadowOf(untouched).getResultIntent().getStringExtra("photo_path"));

        Activity empty = Robolectric.buildActivity(PhotoEditActivity.class, edit).setup().get();
        waitForEditor(empty);
        templates(empty).getChildAt(0).performClick();
        empty.findViewById(R.id.e3).performClick();
        // With the caption template chosen and no text, save keeps the editor open and only shows
        // the no_input_tips toast.
        assertFalse(empty.isFinishing());
        assertEquals(empty.getString(R.string.no_input_tips), ShadowToast.getTextOfLatestToast());
    }

    /** The saved picture shows the caption on the capture area's plain background, not on black. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savedCaptionIsOnAPlainBackground() throws Exception {
        File photo = ContributeActivityTest.picture(600, 400, "captioned.png");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class).putExtra("photo_path", photo.getPath());
        Activity editor = Robolectric.buildActivity(PhotoEditActivity.class, edit).setup().get();
        waitForEditor(editor);
        templates(editor).getChildAt(0).performClick();
        ((EditText) editor.findViewById(R.id.dk)).setText("Sunday special");
        editor.findViewById(R.id.e3).performClick();
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra("photo_path"));
        // Pixel (1, height - 2) lies at the bottom-left corner beside the caption; black has red
        // and blue of 0, so the check that both exceed 200 fails on a black background.
        int besideCaption = saved.getPixel(1, saved.getHeight() - 2);
        assertTrue(Integer.toHexString(besideCaption), Color.red(besideCaption) > 200 && Color.blue(besideCaption) > 200);
    }

    /** Waits until the photo is on the canvas and the template strip has its templates. */
    private static void waitForEditor(Activity editor) {
        // templates can return null until a strip is shown, so it is checked before its child
        // count.
        Ui.waitFor(editor, "the photo and templates", () -> ((android.view.ViewGroup) editor.findViewById(R.id.yy)).getChildCount() > 0
                && templates(editor) != null && templates(editor).getChildCount() > 0, 30000);
    }

    /** The template strip of the shown page. */
    private static RecyclerView templates(Activity editor) {
        // The cast leaves null as it is, so templates returns null while no strip with R.id.a7b is
        // shown.
        View found = findShown(editor.getWindow().getDecorView(), R.id.a7b);
        return (RecyclerView) found;
    }

    private static View findShown(View root, int id) {
        // A view counts only if it has the id and is shown; a hidden match is passed over, but its
        // children are still searched.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        // Depth-first order means the first shown match in child order wins, and null comes back
        // when none is shown.
        return null;
    }
}
