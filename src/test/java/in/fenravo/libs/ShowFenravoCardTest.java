/*
 * Builds a post with two pictures from local files, a real GIF and generated single-colour PNGs.
 * It opens the viewer on the second picture and tells which file each page shows by the colour at
 * the picture's centre. The GIF page must show its thumbnail with a play button, and clicking play
 * must swap in an animated drawable and hide the button. Glide decodes off the main thread, so
 * every check drives the looper through Harness until a drawable arrives or 6 s pass.
 */
package in.fenravo.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import in.fenravo.Harness;
import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.ui.home.ShowFenravoCardActivty;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The picture viewer of a multi-picture post: through MediaLoader a GIF page shows its thumbnail
 * with a play button, a still page its full picture; play loads the full GIF.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowFenravoCardTest {
    /**
     * Three distinct opaque fill colours, one each for the GIF's thumbnail, the still's thumbnail
     * and the still's full picture, so a centre pixel tells them apart.
     */
    private static final int THUMB_GIF = 0xFFCC2222;
    private static final int THUMB_STILL = 0xFF22CC22;
    private static final int FULL_STILL = 0xFF2233CC;

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Test
    public void gifPageShowsItsThumbnailStillPageItsFullPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File gif = new File(app.getFilesDir(), "full0.gif");
        // Copies the seed GIF by a path relative to the working directory, so the test must run
        // from the module's root.
        Files.copy(Paths.get("stubs/server/seed/media/meme.gif"), gif.toPath());
        FenravoItem item = new FenravoItem();
        item.fenravoId = 77;
        item.fenravoType = 7;
        // Each field is a comma-separated list ordered by page index: index 0 is the GIF and index
        // 1 the still.
        item.mediaPreviewUrl = png("thumb0.png", THUMB_GIF) + "," + png("thumb1.png", THUMB_STILL);
        item.mediaUrl = gif.getAbsolutePath() + "," + png("full1.png", FULL_STILL);
        // The original list points the still at another file of the same colour, so the colour
        // check cannot tell that file from full1.png.
        item.mediaUrlOriginal = gif.getAbsolutePath() + "," + png("file1.png", FULL_STILL);

        // As a post's detail page opens its second picture.
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        ShowFenravoCardActivty.startAtIndex(detail, item, 1, -106);
        // Robolectric only records the started intent, so the viewer is built from that intent by
        // hand.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        ShowFenravoCardActivty viewer = Robolectric.buildActivity(ShowFenravoCardActivty.class, intent).setup().get();
        View root = viewer.getWindow().getDecorView();
        Harness.run(300);
        // For index 1 of two pictures the counter R.id.ww reads index plus one over the count:
        // "2/2".
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.ww)).getText().toString());

        // Each page carries its index as its tag, so tag 1 is the still page even though the pager
        // opened on it.
        View stillPage = root.findViewWithTag(1);
        assertEquals(FULL_STILL, centre(shown(stillPage)));
        View gifPage = root.findViewWithTag(0);
        // Until play is pressed, the GIF page shows its thumbnail's colour and not the GIF.
        assertEquals(THUMB_GIF, centre(shown(gifPage)));
        View play = gifPage.findViewById(R.id.wu);
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        ImageView photo = gifPage.findViewById(R.id.wr);
        // The full GIF replaces the thumbnail in the same ImageView R.id.wr and arrives as a
        // GifDrawable.
        Harness.runUntil(() -> photo.getDrawable() instanceof GifDrawable, 6000);
        assertTrue("play did not load the GIF: " + photo.getDrawable(), photo.getDrawable() instanceof GifDrawable);
        assertEquals(View.GONE, play.getVisibility());
    }

    /**
     * Writes a 40×30 bitmap filled with one colour as PNG, a lossless format, and returns the
     * absolute path for the URL lists.
     */
    private static String png(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Glide decodes on its own threads; the main looper delivers the picture to the page. */
    private static Drawable shown(View page) {
        // A null page means the pager never created the view with that tag.
        assertNotNull("the page was not created", page);
        ImageView photo = page.findViewById(R.id.wr);
        // A GIF thumbnail also decodes as a BitmapDrawable, so this wait serves both pages.
        Harness.runUntil(() -> photo.getDrawable() instanceof BitmapDrawable, 6000);
        assertTrue("no picture: " + photo.getDrawable(), photo.getDrawable() instanceof BitmapDrawable);
        return photo.getDrawable();
    }

    private static int centre(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // A uniform fill keeps its colour at the middle whatever size Glide decoded, so the centre
        // pixel equals the fill.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
