/*
 * Robolectric tests that drive SplashActivity from two inputs: a splash ad row that storeAd writes
 * into the "fenravo_splash_table" preferences, and the extras on the intent that starts the
 * splash. Each test writes that state first, builds the splash through open, advances time with
 * Harness.run and then reads the next started activity from the activity's shadow. storeAd must
 * run before open, since the ad's visibility is asserted straight after setup. A later storeAd
 * overwrites the same keys, so tests can reopen the splash under a changed row.
 */
package in.fenravo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import in.fenravo.Harness;
import in.fenravo.gp.R;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.splash.SplashActivity;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.SharedPrefsUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SplashActivity: the scheduled splash ad of fenravo_splash_table with its
 * countdown, skip and tap, and a push start (enter_mode 1) that opens the push's content_url.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The ad's landing page is stored as ad_url, and tapping the ad must hand it back as the
     * content_url extra of the web view intent.
     */
    private static final String AD_URL = "http://www.appsite.example/inapp/ad.html";

    /**
     * Runs once for the class so that Harness.server() is up before any test; its address also
     * builds the stored media_url.
     */
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    /** Stores a splash ad the way FenravoActivity.saveRecommendSplash does. */
    private static void storeAd(long startDate, long endDate, boolean withFile) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "splash_ad.png");
        file.delete();
        if (withFile) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            }
        }
        // The path is stored even when no file was written, which lets the no-file case test the
        // file check apart from the date check.
        SharedPrefsUtils.putString3(context, "fenravo_splash_table", "splash_pic_path", file.getAbsolutePath());
        SharedPrefsUtils.putString3(context, "fenravo_splash_table", "media_url", Harness.server() + "/files/picture.png");
        // A wait_time of 3 is why a fresh splash shows "Skip 3".
        SharedPrefsUtils.putInt3(context, "fenravo_splash_table", "wait_time", 3);
        SharedPrefsUtils.putString3(context, "fenravo_splash_table", "ad_url", AD_URL);
        SharedPrefsUtils.putLong3(context, "fenravo_splash_table", "start_date", startDate);
        SharedPrefsUtils.putLong3(context, "fenravo_splash_table", "end_date", endDate);
    }

    private static SplashActivity open(Intent intent) {
        // setup() runs create, start and resume, so the views and the start-time choices are in
        // place when the caller gets the activity.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static String skipText(SplashActivity splash) {
        return ((TextView) splash.findViewById(R.id.splash_skip)).getText().toString();
    }

    @Test
    public void splashAdCountsDownBeforeHomeAndSkipGoesAtOnce() throws Exception {
        long now = System.currentTimeMillis();
        // The window runs from an hour ago to an hour ahead, so the ad is in date.
        storeAd(now - 3600_000L, now + 3600_000L, true);
        SplashActivity splash = open(null);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_ad_image).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_image).getVisibility());
        assertEquals("Skip 3", skipText(splash));

        // Without the ad the jump comes after 1.6 s; with it the wait_time countdown runs first.
        Harness.run(2200);
        assertNull("home opened during the countdown", shadowOf(splash).getNextStartedActivity());
        assertTrue(skipText(splash), skipText(splash).equals("Skip 2") || skipText(splash).equals("Skip 1"));
        // A total of 4.4 s lies past the 3 s countdown, so home must have been started by now.
        Harness.run(2200);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the countdown never ended", home);
        assertEquals(FenravoActivity.class.getName(), home.getComponent().getClassName());

        // A second open reuses the stored row; the skip click must start home with no time
        // advanced and finish the splash.
        SplashActivity skipped = open(null);
        skipped.findViewById(R.id.splash_skip).performClick();
        Intent next = shadowOf(skipped).getNextStartedActivity();
        assertEquals(FenravoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(skipped.isFinishing());
    }

    /** Home keeps the server's splash row (show type 5) and its picture; the next start shows it. */
    @Test
    public void serversSplashAdShowsOnTheNextStart() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.storagePermissions);
        Robolectric.buildActivity(FenravoActivity.class).setup();
        // Waits up to 10 s for a non-empty splash_pic_path, the sign that home saved the row; the
        // "" default makes a missing key count as not yet saved.
        Harness.runUntil(() -> !SharedPrefsUtils.getString3(context, "fenravo_splash_table", "splash_pic_path", "").isEmpty(), 10000);
        SplashActivity splash = open(null);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_ad_image).getVisibility());
        assertEquals("Skip 3", skipText(splash));
    }

    @Test
    public void tappingTheAdOpensItsPageInsteadOfHome() throws Exception {
        long now = System.currentTimeMillis();
        storeAd(now - 3600_000L, now + 3600_000L, true);
        SplashActivity splash = open(null);
        splash.findViewById(R.id.splash_ad_image).performClick();
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(FenravoWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AD_URL, page.getStringExtra("content_url"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adShowsOnlyBetweenItsDatesAndWhenItsFileIsThere() throws Exception {
        long now = System.currentTimeMillis();
        // Both windows exclude the present: one starts an hour ahead, the other ended an hour ago.
        long[][] outside = {{now + 3600_000L, now + 7200_000L}, {now - 7200_000L, now - 3600_000L}};
        for (long[] dates : outside) {
            storeAd(dates[0], dates[1], true);
            SplashActivity splash = open(null);
            assertEquals(View.GONE, splash.findViewById(R.id.splash_ad_image).getVisibility());
            assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_image).getVisibility());
        }
        // The dates include now but no file exists, so the ad stays hidden and home follows the
        // plain 1.6 s delay, checked at 2 s.
        storeAd(now - 3600_000L, now + 3600_000L, false);
        SplashActivity noFile = open(null);
        assertEquals(View.GONE, noFile.findViewById(R.id.splash_ad_image).getVisibility());
        Harness.run(2000);
        assertNotNull("without the ad home comes after 1.6 s", shadowOf(noFile).getNextStartedActivity());
    }

    @Test
    public void pushStartOpensTheContentUrlOrFallsBackToHome() {
        Context context = RuntimeEnvironment.getApplication();
        // a push message names a screen that other apps may open: it opens
        Intent push = new Intent(context, SplashActivity.class).putExtra("enter_mode", 1)
                .putExtra("content_url", "#Intent;action=android.intent.action.FENRAVO_MESSAGE;end");
        SplashActivity splash = open(push);
        Harness.run(2000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("android.intent.action.FENRAVO_MESSAGE", next.getAction());

        // a screen only the app itself may open, or no parsable url: home instead
        String[] refused = {"#Intent;component=in.fenravo.gp/in.fenravo.ui.detail.FenravoDetailActivity;end", null};
        for (String url : refused) {
            splash = open(new Intent(context, SplashActivity.class).putExtra("enter_mode", 1).putExtra("content_url", url));
            Harness.run(2000);
            next = shadowOf(splash).getNextStartedActivity();
            assertEquals(String.valueOf(url), FenravoActivity.class.getName(), next.getComponent().getClassName());
        }

        // any other start passes its tab on to home
        splash = open(new Intent(context, SplashActivity.class).putExtra("enter_mode", 3).putExtra("tab_id", 7));
        Harness.run(2000);
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FenravoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("tab_id", 0));
        assertEquals(3, next.getIntExtra("enter_mode", 0));
        assertFalse(next.hasExtra("sub_tab_id"));
    }
}
