package in.fenravo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alsatec.fineadsdk.AdManager;
import com.alsatec.fineadsdk.model.CosAd;
import com.alsatec.fineadsdk.network.AdRepository;

import in.fenravo.Harness;
import in.fenravo.ad.AdCacheManager;
import in.fenravo.gp.R;
import in.fenravo.ui.cosfeatures.FenravoCosFeaturesActivity;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.splash.SplashActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The cos icon of the home screen (FenravoHotFragment, booth "1008"): the app fetches the ad and
 * offer configs at start, the icon shows the offer the server sent, and a tap reports the click,
 * after which the offer counts as used.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HomeCosIconTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    /** A new process: Robolectric keeps the ad singletons of earlier tests, the app would not. */
    @Before
    public void freshProcess() throws Exception {
        reset(AdManager.class, "instance", null);
        reset(AdCacheManager.class, "instance", null);
        reset(AdCacheManager.class, "configLoaded", false);
    }

    @Test
    public void iconShowsServerOfferAndReportsTheTap() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Harness.run(2500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        FenravoActivity home = Robolectric.buildActivity(FenravoActivity.class, next).setup().get();
        Harness.run(1000);

        View icon = home.findViewById(R.id.nw);
        assertEquals(View.VISIBLE, icon.getVisibility());
        TextView title = (TextView) icon.findViewById(com.alsatec.fineadsdk.R.id.fine_icon_text);
        assertEquals("Spin and win", title.getText().toString());

        icon.performClick();
        Harness.run(1000);

        // The app's next offer fetch takes the click count from the server: the offer is used up.
        Application app = RuntimeEnvironment.getApplication();
        CosAd before = AdManager.getInstance(app).getCosInfo("1008");
        AdRepository.requestCosInfos(app, AppConstants.baseUrl + "/Ads/", CommonUtils.getUserAgent(),
                AdCacheManager.getDeviceInfoJson(app), new String[]{"1008"});
        Harness.runUntil(() -> AdManager.getInstance(app).getCosInfo("1008") != before, 5000);
        assertNotSame("the offers came again", before, AdManager.getInstance(app).getCosInfo("1008"));
        assertFalse(AdManager.getInstance(app).hasShowableAd("1008"));

        FenravoActivity again = Robolectric.buildActivity(FenravoActivity.class, next).setup().get();
        Harness.run(500);
        assertEquals("still a user of the cos icon", View.GONE, again.findViewById(R.id.ny).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.nw).getVisibility());
    }

    /** The cos-features screen, as a page opens it after the app's start, shows its card's offer. */
    @Test
    public void cosFeaturesCardShowsTheServerOffer() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Harness.run(2500);
        FenravoCosFeaturesActivity screen = Robolectric.buildActivity(FenravoCosFeaturesActivity.class).setup().get();
        Harness.run(500);
        TextView title = screen.findViewById(R.id.hq);
        assertTrue(title.isShown());
        assertEquals("Save friends' statuses", title.getText().toString());
        assertTrue("the title has room beside the image", title.getWidth() > 0);
    }

    static void reset(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
