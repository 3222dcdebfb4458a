/*
 * Drives posting from intent to feed. Share intents built here start ContributeActivity, tapPost
 * presses the toolbar's post item, agreeToPolicy accepts the policy dialog that the first tap
 * brings up, and homeAfterPosting waits for the screen to finish and builds the home activity it
 * starts. Before each test Ui.freshApp resets the app and storage permissions are granted, so
 * pictures can be read and compressed copies written. Test pictures are PNGs written into the
 * shared DCIM folder by picture; upload reads back the bytes the server stored by fetching the
 * current item's original media URL.
 */
package in.fenravo.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import in.fenravo.Harness;
import in.fenravo.gp.R;
import in.fenravo.ui.contribute.ContributeActivity;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.label.FenravoLabelListActivity;
import in.fenravo.ui.mediapicker.MediaPickerActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.FenravoHelper;
import in.fenravo.utils.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Posting: ContributeActivity -> ContributeFragment -> UploadApi -> Fenravo/detail/create. */
@RunWith(RobolectricTestRunner.class)
public class ContributeActivityTest {
    /**
     * Started once for the class; every post below goes to this server.
     */
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    /**
     * Runs before every test so each test starts from a fresh app with storage access already
     * granted.
     */
    @Before
    public void grantStorage() {
        Ui.freshApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.storagePermissions);
    }

    /**
     * A text shared from another app is posted (after agreeing to the policy), then a picture with a
     * topic from the home screen's + button; each new post shows in the home feed.
     */
    @Test
    public void postTextThenImageWithTopicAndSeeThemInTheFeed() throws Exception {
        // The name used to sign in picks the server account; the ban test relies on its own
        // account being banned.
        Ui.signIn("fb-create-poster");
        String text = "Chai at four is not a habit, it is a whole personality";
        Activity contribute = Robolectric.buildActivity(ContributeActivity.class, shareText(text)).setup().get();
        // The first tap shows the policy dialog instead of posting; after agreeing, a second tap
        // posts.
        tapPost(contribute);
        agreeToPolicy();
        tapPost(contribute);
        Activity home = homeAfterPosting(contribute);
        // Scrolls the home feed for up to 30 s until the new post's text shows.
        Ui.scrollTo(home, text, 30000);

        // The + button opens a dialog; its rm button starts ContributeActivity for a new post,
        // checked next.
        home.findViewById(R.id.add_tab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rm).performClick();
        Intent start = shadowOf(home).getNextStartedActivity();
        assertEquals(ContributeActivity.class.getName(), start.getComponent().getClassName());
        Activity picture = Robolectric.buildActivity(ContributeActivity.class, start).setup().get();
        // Building the screen at once starts the media picker for a result, so the picked file is
        // fed back with receiveResult.
        Intent pick = shadowOf(picture).getNextStartedActivityForResult().intent;
        assertEquals(MediaPickerActivity.class.getName(), pick.getComponent().getClassName());
        File photo = picture(800, 600, "street-food.png");
        // The picker's answer (MediaPickerActivityTest runs the picker itself).
        shadowOf(picture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The topic button shows only once the picked picture has been taken in, so this waits for
        // it.
        Ui.waitFor(picture, "the topic list", () -> Ui.find(picture, picture.getString(R.string.select_label)) != null, 30000);
        RecyclerView media = picture.findViewById(R.id.zb);
        assertTrue("the picked picture shows", media.isShown() && media.getAdapter().getItemCount() == 1);
        // Waits until the single tile is laid out and its image is loaded before measuring it.
        Ui.waitFor(picture, "the picked tile's picture", () -> media.getChildCount() == 1 && !media.isLayoutRequested()
                && ((android.widget.ImageView) media.getChildAt(0).findViewById(R.id.vo)).getDrawable() != null, 30000);
        View tile = media.getChildAt(0);
        // Guards against the picture stretching the tile: height at most twice the width, e.g. at
        // most 800 for a 400-wide tile.
        assertTrue("the tile's picture keeps a bounded height", tile.findViewById(R.id.vo).getHeight() <= tile.getWidth() * 2);
        Ui.tap(picture, picture.getString(R.string.select_label));
        Intent topics = shadowOf(picture).getNextStartedActivityForResult().intent;
        assertEquals(FenravoLabelListActivity.class.getName(), topics.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(FenravoLabelListActivity.class, topics).setup().get();
        Ui.scrollTo(picker, "Food", 30000);
        Ui.tap(picker, "Food");
        assertTrue(picker.isFinishing());
        // The topic picker's result code and intent are handed back to the post screen, as the
        // system would after it finishes.
        shadowOf(picture).receiveResult(topics, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String caption = "Pani puri stall near the station";
        ((EditText) picture.findViewById(R.id.qb)).setText(caption);
        tapPost(picture);
        Activity home2 = homeAfterPosting(picture);
        Ui.scrollTo(home2, caption, 30000);
        View card = Ui.find(home2, caption);
        // Walks up from the caption to the direct child of the feed's RecyclerView, so the topic
        // is looked for only inside this post's card.
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        assertNotNull("the post's topic", Ui.find(card, "Food >"));
    }

    /** The server's post ban (-201 "days&until") stops the post, and the stored ban stops the next try at once. */
    @Test
    public void postBanSetByTheServerStopsPosting() {
        Ui.signIn("fb-1004");
        Activity contribute = Robolectric.buildActivity(ContributeActivity.class,
                shareText("Kabir wants to share his thoughts with the world today")).setup().get();
        tapPost(contribute);
        agreeToPolicy();
        tapPost(contribute);
        // The ban comes back from the server asynchronously, so this waits up to 30 s for the
        // toast.
        Ui.waitFor("the ban toast", () -> ShadowToast.getTextOfLatestToast() != null, 30000);
        String banned = ShadowToast.getTextOfLatestToast();
        assertTrue(banned, banned.matches("You cannot post for \\d+ days"));
        // A refused post leaves the screen open and starts nothing, unlike a successful one.
        assertFalse(contribute.isFinishing());
        assertNull(shadowOf(contribute).getNextStartedActivity());

        // Reset so the next check reads only a toast from the second try.
        ShadowToast.reset();
        Activity again = Robolectric.buildActivity(ContributeActivity.class,
                shareText("Second try at sharing his thoughts with the world")).setup().get();
        // One tap, no policy step and no wait: the same toast appears at once because the ban is
        // kept on the device.
        tapPost(again);
        assertEquals(banned, ShadowToast.getTextOfLatestToast());
    }

    /**
     * A picture under 200 px on both sides is refused; a big file goes up as the compressed JPEG copy,
     * which is deleted afterwards and whose size the post carries; a file small enough already goes up
     * unchanged and is kept.
     */
    @Test
    public void picturesAreCheckedAndCompressedBeforeUpload() throws Exception {
        Ui.signIn("fb-create-compress");
        // 150 by 190 is under 200 px on both sides, so the check refuses it before any upload.
        Activity tiny = Robolectric.buildActivity(ContributeActivity.class, sharePicture(picture(150, 190, "tiny.png"))).setup().get();
        tapPost(tiny);
        agreeToPolicy();
        tapPost(tiny);
        assertEquals(tiny.getString(R.string.upload_size_too_small), ShadowToast.getTextOfLatestToast());
        assertFalse(tiny.isFinishing());

        // The 10 by 10 file is written only to get the folder; big.png is then overwritten with
        // the noise image.
        File big = new File(picture(10, 10, "big.png").getParentFile(), "big.png");
        Bitmap noise = Bitmap.createBitmap(2600, 400, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same opaque random pixels every run; noise compresses badly as
        // PNG, so the file is large enough to be compressed.
        java.util.Random random = new java.util.Random(3);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 2600; x++) {
                noise.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        try (FileOutputStream out = new FileOutputStream(big)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Counts the JPEG copies in the cache folder before the upload, so the count after shows
        // the temporary copy was deleted.
        int copies = compressedCopies();
        byte[] sentBig = upload(big);
        // A JPEG starts with the bytes FF D8, unlike the PNG on disk.
        assertTrue("a JPEG", (sentBig[0] & 0xff) == 0xff && (sentBig[1] & 0xff) == 0xd8);
        assertTrue(sentBig.length + " < " + big.length(), sentBig.length < big.length());
        // The post carries the picture's size: 2600 / 400 = 6.5, within 0.1.
        assertEquals(6.5, (double) FenravoHelper.getCurrentItem().width / FenravoHelper.getCurrentItem().height, 0.1);
        assertEquals("compressed copies left", copies, compressedCopies());

        // 200 by 100 reaches 200 px on one side, so it passes the size check and is sent byte for
        // byte.
        File small = picture(200, 100, "small.png");
        byte[] sentSmall = upload(small);
        assertEquals(small.length(), sentSmall.length);
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(small.toPath()), sentSmall));
        assertTrue(small.exists());
    }

    private static int compressedCopies() {
        // listFiles returns null when the folder is missing; that counts as zero copies.
        File[] copies = new File(StoragePaths.cacheDir).listFiles((dir, name) -> name.endsWith(".jpg"));
        return copies == null ? 0 : copies.length;
    }

    /** Posts a shared picture (as the DIY screen shares it: no editor) and returns the bytes the server got. */
    private static byte[] upload(File picture) throws Exception {
        Activity contribute = Robolectric.buildActivity(ContributeActivity.class, sharePicture(picture)).setup().get();
        // No policy step: in its only use the policy was agreed earlier in the same test.
        tapPost(contribute);
        homeAfterPosting(contribute);
        // The media URL of the item just posted points at the server's stored file, whose bytes
        // are returned.
        String url = FenravoHelper.getCurrentItem().mediaUrlOriginal;
        try (okhttp3.Response answer = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            return answer.body().bytes();
        }
    }

    static Intent sharePicture(File picture) {
        // enter_mode 8 marks a share without the editor, so the picture goes straight to posting.
        return new Intent(RuntimeEnvironment.getApplication(), ContributeActivity.class).setAction(Intent.ACTION_SEND)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)).putExtra("enter_mode", 8);
    }

    static Intent shareText(String text) {
        return new Intent(RuntimeEnvironment.getApplication(), ContributeActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /** Taps the toolbar's post item. */
    static void tapPost(Activity activity) {
        // Lets the main looper run 100 ms so the toolbar menu is in place before the item is
        // triggered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Toolbar toolbar = activity.findViewById(R.id.p0);
        // Triggers the vu menu item as a tap on it would.
        toolbar.getMenu().performIdentifierAction(R.id.vu, 0);
    }

    /** The policy dialog's agree button works once its highlights have run (about 6.4 s). */
    static void agreeToPolicy() {
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        // Seven seconds covers the roughly 6.4 s of highlights after which the agree button works.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        policy.findViewById(R.id.z7).performClick();
        assertFalse(policy.isShowing());
    }

    /** Waits for the post to reach the server; the app then opens home with enter_mode 4. */
    static Activity homeAfterPosting(Activity contribute) {
        // A post that reached the server finishes the screen; up to 30 s is allowed.
        Ui.waitFor("the post", contribute::isFinishing, 30000);
        Intent next = shadowOf(contribute).getNextStartedActivity();
        assertEquals(FenravoActivity.class.getName(), next.getComponent().getClassName());
        // enter_mode 4 is the value the app puts on the home intent after a post.
        assertEquals(4, next.getIntExtra("enter_mode", 0));
        return Robolectric.buildActivity(FenravoActivity.class, next).setup().get();
    }

    /** A w x h picture in the shared pictures folder. */
    static File picture(int w, int h, String name) throws Exception {
        // mkdirs makes sure the shared DCIM folder exists before the file is written.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A single flat colour, so the PNG stays small; picture size is set only by w and h.
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
