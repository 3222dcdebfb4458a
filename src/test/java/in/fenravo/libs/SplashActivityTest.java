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
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import in.fenravo.Harness;
import in.fenravo.gp.R;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.splash.SplashActivity;
import in.fenravo.ui.web.FenravoWebViewActivity;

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
 * The splash screen's Rx timers (the 1.6 s jump, the ad countdown) run on a test clock; the
 * splash ad is a local file that MediaLoader loads as a still or as a GIF.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {
    private TestScheduler clock;

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Before
    public void useTestClock() {
        clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        RxJavaHooks.setOnIOScheduler(s -> clock);
    }

    @After
    public void resetClock() {
        RxJavaHooks.reset();
    }

    private void advance(long ms) {
        clock.advanceTimeBy(ms, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SplashActivity open(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private Intent splashIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    @Test
    public void jumpsHomeAfterTheTimeoutAndNotBefore() {
        SplashActivity splash = open(splashIntent().putExtra("enter_mode", 3)
                .putExtra("tab_id", 2).putExtra("sub_tab_id", 5));
        advance(1599);
        assertNull("jumped before 1.6 s", shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        advance(1);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("no jump after 1.6 s", next);
        assertEquals(FenravoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("enter_mode", 0));
        assertEquals(2, next.getIntExtra("tab_id", 0));
        assertEquals(5, next.getIntExtra("sub_tab_id", 0));
        assertTrue(splash.isFinishing());

        advance(5000);
        assertNull("jumped twice", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void pushEntryOpensItsLinkOnlyWhenReachable() {
        // A web link from a push opens as it is.
        SplashActivity splash = open(splashIntent().putExtra("enter_mode", 1)
                .putExtra("content_url", "https://www.app-site.example/gp/numberinvite"));
        advance(1600);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://www.app-site.example/gp/numberinvite", next.getDataString());

        // An intent aimed at one of the app's own unexported screens falls back to home.
        splash = open(splashIntent().putExtra("enter_mode", 1).putExtra("content_url",
                "#Intent;component=in.fenravo.gp/in.fenravo.ui.detail.FenravoDetailActivity;end"));
        advance(1600);
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FenravoActivity.class.getName(), next.getComponent().getClassName());

        // No link at all also lands on home.
        splash = open(splashIntent().putExtra("enter_mode", 1));
        advance(1600);
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FenravoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void stillSplashAdFromLocalFileCountsDownBeforeTheJump() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File png = new File(app.getFilesDir(), "splash_ad.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        storeSplashAd(png, 2, "http://www.app-site.example/promo");

        SplashActivity splash = open(splashIntent());
        ImageView ad = splash.findViewById(R.id.splash_ad_image);
        TextView skip = splash.findViewById(R.id.splash_skip);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_image).getVisibility());
        assertEquals(app.getString(R.string.skip_time, 2), skip.getText().toString());
        Drawable shown = waitForDrawable(ad);
        assertTrue("a still ad must load as a bitmap: " + shown, shown instanceof BitmapDrawable);
        Bitmap loaded = ((BitmapDrawable) shown).getBitmap();
        assertEquals(0xFF3366CC, loaded.getPixel(loaded.getWidth() / 2, loaded.getHeight() / 2));

        // The regular jump time only starts the countdown of the ad's wait time.
        advance(1600);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(app.getString(R.string.skip_time, 1), skip.getText().toString());
        advance(999);
        assertNull(shadowOf(splash).getNextStartedActivity());
        advance(1);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FenravoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void gifSplashAdLoadsAnimatedAndTapsLeaveAtOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File gif = new File(app.getFilesDir(), "splash_ad.gif");
        Files.copy(Paths.get("stubs/server/seed/media/meme.gif"), gif.toPath());
        storeSplashAd(gif, 3, "http://www.app-site.example/promo");

        SplashActivity splash = open(splashIntent());
        ImageView ad = splash.findViewById(R.id.splash_ad_image);
        Drawable shown = waitForDrawable(ad);
        assertTrue("a .gif ad must load animated: " + shown, shown instanceof GifDrawable);

        // Skip jumps home at once.
        splash.findViewById(R.id.splash_skip).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FenravoActivity.class.getName(), next.getComponent().getClassName());

        // A tap on the ad opens its web page instead, and no countdown jumps afterwards.
        splash = open(splashIntent());
        splash.findViewById(R.id.splash_ad_image).performClick();
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FenravoWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        advance(6000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private static void storeSplashAd(File file, int waitSeconds, String adUrl) {
        long now = System.currentTimeMillis();
        RuntimeEnvironment.getApplication().getSharedPreferences("fenravo_splash_table", Context.MODE_PRIVATE)
                .edit()
                .putLong("start_date", now - 3600000L)
                .putLong("end_date", now + 3600000L)
                .putString("splash_pic_path", file.getAbsolutePath())
                .putInt("wait_time", waitSeconds)
                .putString("ad_url", adUrl)
                .commit();
    }

    /** Glide decodes on its own threads; the main looper delivers the result. */
    private static Drawable waitForDrawable(ImageView view) {
        for (int i = 0; i < 60 && view.getDrawable() == null; i++) {
            Harness.run(100);
        }
        return view.getDrawable();
    }
}
