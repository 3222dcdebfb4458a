/*
 * Checks two behaviours of SplashActivity. Before each test, RxJava's computation and IO
 * schedulers are swapped for one TestScheduler, so the splash timer fires only when the test moves
 * the clock; the first test proves the jump to FenravoActivity comes at exactly 1600 ms and only
 * once. The second test stores a current splash-ad record pointing at a local PNG, then at a GIF.
 * It checks the ad view shows a bitmap of the right colour, then an animated drawable. The hooks
 * are reset after each test so later tests get the real schedulers.
 */
package in.fenravo.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import in.fenravo.Harness;
import in.fenravo.gp.R;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.splash.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * The splash screen's delayed jump, its Rx timer on a test clock; and its ad, a local file that
 * MediaLoader loads as a still or as a GIF.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {
    /**
     * A new clock per test, returned by both hooks, so one advance drives every timer on either
     * scheduler.
     */
    private TestScheduler clock;

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Before
    public void useTestClock() {
        clock = new TestScheduler();
        // The hooks ignore the default scheduler passed in; they must be set before an activity is
        // built, because the splash subscribes during setup.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        RxJavaHooks.setOnIOScheduler(s -> clock);
    }

    @After
    public void resetClock() {
        // Without the reset the hooks stay global for every later test in the same JVM.
        RxJavaHooks.reset();
    }

    /**
     * Advancing runs the timer actions that are due; idling the main looper then runs what they
     * posted to the main thread, such as the activity start.
     */
    private void advance(long ms) {
        clock.advanceTimeBy(ms, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void jumpsHomeAfterTheTimeoutAndNotBefore() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1599 ms is one millisecond short of the timeout, so nothing may have started yet.
        advance(1599);
        assertNull("jumped before 1.6 s", shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // This brings the total to exactly 1600 ms, the first moment the jump may happen.
        advance(1);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("no jump after 1.6 s", next);
        assertEquals(FenravoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A further 5 s would expose a repeating timer or a second emission.
        advance(5000);
        assertNull("jumped twice", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashAdLoadsItsLocalFileAsStillOrAnimated() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File png = new File(app.getFilesDir(), "splash_ad.png");
        // A solid 40×30 fill makes the centre pixel equal the fill colour whatever the decoded
        // size.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The ad must be stored before the activity is built, because the record is read while the
        // activity starts.
        storeSplashAd(png);
        Drawable shown = waitForDrawable(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue("a still ad must load as a bitmap: " + shown, shown instanceof BitmapDrawable);
        Bitmap loaded = ((BitmapDrawable) shown).getBitmap();
        assertEquals(0xFF3366CC, loaded.getPixel(loaded.getWidth() / 2, loaded.getHeight() / 2));

        File gif = new File(app.getFilesDir(), "splash_ad.gif");
        // Relative path: the seed GIF is found only from the module's root.
        Files.copy(Paths.get("stubs/server/seed/media/meme.gif"), gif.toPath());
        storeSplashAd(gif);
        // A second activity is built on the overwritten record; the first is left as it was.
        shown = waitForDrawable(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue("a .gif ad must load animated: " + shown, shown instanceof GifDrawable);
        // More than one frame proves an animated decode and not just the GIF's first frame.
        assertTrue(((GifDrawable) shown).getFrameCount() > 1);
    }

    private static void storeSplashAd(File file) {
        // The window runs from an hour ago to an hour ahead, so the ad counts as current; commit
        // writes synchronously, so the activity reads the values at once.
        long now = System.currentTimeMillis();
        RuntimeEnvironment.getApplication().getSharedPreferences("fenravo_splash_table", Context.MODE_PRIVATE)
                .edit()
                .putLong("start_date", now - 3600000L)
                .putLong("end_date", now + 3600000L)
                .putString("splash_pic_path", file.getAbsolutePath())
                .commit();
    }

    /** Glide decodes on its own threads; the main looper delivers the result. */
    private static Drawable waitForDrawable(SplashActivity splash) {
        ImageView view = splash.findViewById(R.id.splash_ad_image);
        // The ad view must already be visible after setup, before its picture has loaded.
        assertEquals(View.VISIBLE, view.getVisibility());
        // Up to 60 rounds of 100 ms; a null result then fails the caller's instanceof assert with
        // the drawable in its message.
        for (int i = 0; i < 60 && view.getDrawable() == null; i++) {
            Harness.run(100);
        }
        return view.getDrawable();
    }
}
