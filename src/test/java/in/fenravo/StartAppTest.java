/*
 * Drives the app's start under Robolectric with native graphics. The splash activity is set up and
 * Harness is given time, then the intent it started is read and replayed into a real
 * FenravoActivity. After more time runs, the texts of all visible views are gathered depth-first
 * and printed, and the decor view is drawn into a PNG file. The stub server is started once per
 * class, before any activity is built.
 */
package in.fenravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.splash.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the README's start command runs it: the launcher SplashActivity jumps to
 * FenravoActivity, whose texts are printed and whose screen is written to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Test
    public void splashGoesOnToHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The 2500 ms give the splash screen time to start its next activity; if it has not,
        // getNextStartedActivity returns null and the first assertion fails.
        Harness.run(2500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash screen started nothing", next);
        assertEquals(FenravoActivity.class.getName(), next.getComponent().getClassName());

        // Building the home screen from the captured intent hands it whatever extras the splash
        // screen put in.
        Activity home = Robolectric.buildActivity(FenravoActivity.class, next).setup().get();
        Harness.run(3000);
        View root = home.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + home.getClass().getSimpleName() + " shows:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        assertTrue(texts.size() > 0);
        screenshot(root, new File("target/start-screen.png"));
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped with its whole subtree, so texts inside an
        // invisible or gone parent are never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add nothing, which is why the list can be empty and the size check below
        // means something.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void screenshot(View root, File file) throws Exception {
        // A view that was never laid out has size 0, so 720 by 1280 is used instead; a zero width
        // or height would make createBitmap fail.
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs creates the target folder when missing, since FileOutputStream cannot create a
        // missing parent folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
