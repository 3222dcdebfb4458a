/*
 * Drives the face-fortune flow under Robolectric: a view link handled by LinksActivity must
 * forward to FaceFortuneActivity, and a click there must launch MediaPickerActivity for a result.
 * The test writes a plain PNG into the DCIM folder and hands its file Uri back as that picker
 * result. It then waits for an AlertDialog, presses its negative button and checks that the
 * picture file still exists and that the first clicked view is shown again. The class shares one
 * Harness server, and each test starts from a fresh app with storage permissions granted.
 */
package in.fenravo.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import in.fenravo.Harness;
import in.fenravo.create.Ui;
import in.fenravo.gp.R;
import in.fenravo.ui.facefortune.FaceFortuneActivity;
import in.fenravo.ui.link.LinksActivity;
import in.fenravo.ui.mediapicker.MediaPickerActivity;
import in.fenravo.utils.AppConstants;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Face fortune: FaceFortuneIndexFragment (gallery) -> FaceFortuneScanFragment, which
 * looks for one face with android.media.FaceDetector. A picture without a face gets the retake
 * dialog; the result page needs a real face detector and can't be reached here.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceFortuneActivityTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Before
    public void freshApp() {
        Ui.freshApp();
        // Granted on the application shadow before any activity is built, so permission checks
        // made during the flow already see storage access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.storagePermissions);
    }

    /** The face-fortune link opens the index; a gallery picture without a face is refused and kept. */
    @Test
    public void pictureWithoutAFaceIsRefused() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/co/earnjoy/facefortune/u1001"));
        Activity links = Robolectric.buildActivity(LinksActivity.class, link).setup().get();
        // Robolectric only records the intent LinksActivity started; the test builds
        // FaceFortuneActivity from that same intent so its extras reach the activity.
        Intent start = shadowOf(links).getNextStartedActivity();
        assertEquals(FaceFortuneActivity.class.getName(), start.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(FaceFortuneActivity.class, start).setup().get();

        activity.findViewById(R.id.kg).performClick();
        // The recorded request intent is kept because receiveResult needs that exact object to
        // route the result back to the matching request.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaPickerActivity.class.getName(), pick.getComponent().getClassName());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The folder is created first so the FileOutputStream below has a directory to write into;
        // the return value is not checked.
        dir.mkdirs();
        File picture = new File(dir, "no-face.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        // One uniform colour over the whole 300x400 image leaves nothing face-like in it, which is
        // the input this test needs.
        bitmap.eraseColor(Color.rgb(90, 160, 60));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the written file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK with the picture's file Uri as the intent data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The instanceof check also rules out a null latest dialog; polling stops after 30000 ms.
        Ui.waitFor(activity, "the retake dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 30000);
        AlertDialog retake = (AlertDialog) ShadowDialog.getLatestDialog();
        retake.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Harness.run(300) is called between the click and the checks, so the checks see the state
        // after the dialog's click.
        Harness.run(300);
        assertTrue("the picked picture is kept", picture.exists());
        assertTrue("back on the index", activity.findViewById(R.id.kg) != null && activity.findViewById(R.id.kg).isShown());
    }
}
