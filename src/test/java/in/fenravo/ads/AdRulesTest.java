/*
 * Exercises the ad SDK's rules and the app's feed placement under Robolectric with a lazily
 * created application. Before each test the AdManager and AdCacheManager instances are cleared
 * through HomeCosIconTest.reset, so state comes only from what was stored; the feed test sets
 * configLoaded back to false to run a real config fetch from the stub server. Helpers build
 * request infos and ad groups with chosen channels, a Recorder listener turns each callback into
 * text in a log the waterfall asserts compare, and a dynamic proxy wraps the real feed data source
 * to supply ready ad items.
 */
package in.fenravo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.alsatec.fineadsdk.AdManager;
import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.NativeAdLoader;
import com.alsatec.fineadsdk.admob.AdmobListener;
import com.alsatec.fineadsdk.admob.AdmobNativeEntity;
import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.AdGroup;
import com.alsatec.fineadsdk.model.AdGroupInfo;
import com.alsatec.fineadsdk.model.AdRequestInfo;
import com.alsatec.fineadsdk.model.FineAdError;
import com.alsatec.fineadsdk.network.AdRepository;
import com.google.android.gms.ads.AdRequest;

import in.fenravo.Harness;
import in.fenravo.ad.AdCacheManager;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.bean.FenravoItem;
import in.fenravo.ui.home.HomeDataManager;
import in.fenravo.ui.home.HomeDataSource;
import in.fenravo.ui.home.HomeRecommendPresenter;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The rules the ad placements rest on: load caps, show counts, the network waterfall, feed places. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AdRulesTest {
    /**
     * Set in freshProcess after the instances are cleared; with LazyApplication ON the application
     * is only created at that first getApplication call.
     */
    private Application app;

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    /** A new process whose ad configs count as loaded, so no fetch of the app's start runs in between. */
    @Before
    public void freshProcess() throws Exception {
        // With the static instances nulled, the next getInstance builds new ones from what was
        // stored, as after a restart.
        HomeCosIconTest.reset(AdManager.class, "instance", null);
        HomeCosIconTest.reset(AdCacheManager.class, "instance", null);
        HomeCosIconTest.reset(AdCacheManager.class, "configLoaded", true);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void loadsStopAtTheCountCapAndWaitTheInterval() {
        // Load times are in seconds. With an expiry of 5 minutes, now - 300 is exactly 300 s old
        // and may load, while now - 290 is 10 s short and is refused.
        long now = System.currentTimeMillis() / 1000L;
        assertTrue("maxCount 0 is no cap", AdUtils.shouldLoadAd(app, request(0, 99, 0, 0)));
        assertTrue(AdUtils.shouldLoadAd(app, request(3, 2, 0, 0)));
        // A loadCount of 3 against a maxCount of 3 is refused, so the cap counts as reached when
        // the count equals the max; 2 of 3 still loads.
        assertFalse(AdUtils.shouldLoadAd(app, request(3, 3, 0, 0)));
        assertTrue("5 minutes passed", AdUtils.shouldLoadAd(app, request(0, 0, 5, now - 300)));
        assertFalse(AdUtils.shouldLoadAd(app, request(0, 0, 5, now - 290)));
        assertFalse("the cap holds after the wait", AdUtils.shouldLoadAd(app, request(3, 3, 5, now - 3600)));
        // With no active network the device counts as offline, which refuses even a request that
        // has no cap and no wait.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse("offline", AdUtils.shouldLoadAd(app, request(0, 0, 0, 0)));
    }

    @Test
    public void showsOfAKnownSlotAreCountedAndKeptAcrossARestart() throws Exception {
        // Only the slot registered here is counted; the T0 show below is for a slot AdManager
        // never got.
        AdManager.getInstance(app).updateAdInfo(group("T1", 1));
        long before = System.currentTimeMillis() / 1000L;
        AdUtils.recordAdShow(app, "T1");
        AdUtils.recordAdShow(app, "T1");
        AdUtils.recordAdShow(app, "T0");
        AdGroupInfo counted = AdManager.getInstance(app).getAdInfo("T1");
        assertEquals(2, counted.curFrequency);
        // lastTime is in seconds, so it must lie between the second read before the shows and the
        // second read now.
        assertTrue(counted.lastTime >= before && counted.lastTime <= System.currentTimeMillis() / 1000L);

        // Dropping the AdManager instance forces a reload from storage, so the count of 2 must
        // have been stored and not only kept in memory.
        HomeCosIconTest.reset(AdManager.class, "instance", null);
        assertEquals(2, AdManager.getInstance(app).getAdInfo("T1").curFrequency);
        assertNull("an unknown slot records nothing", AdManager.getInstance(app).getAdInfo("T0"));
    }

    /** The app's next config fetch from the server keeps the count of today's shows. */
    @Test
    public void aConfigRefreshKeepsTodaysShowCount() {
        AdManager.getInstance(app).updateAdInfo(group("0301", 1));
        AdUtils.recordAdShow(app, "0301");
        AdUtils.recordAdShow(app, "0301");
        AdGroupInfo before = AdManager.getInstance(app).getAdInfo("0301");
        // Calls the same endpoint the app uses, with a null callback; the server's answer for 0301
        // carries the places 3,9 asserted below.
        AdRepository.requestAdInfos(app, AppConstants.baseUrl + "/Ads/", CommonUtils.getUserAgent(),
                AdCacheManager.getDeviceInfoJson(app), new String[]{"0301"}, null);
        // The refresh replaces the stored object, so the wait polls for a new reference and not
        // for a changed field; runUntil stops after 5000 ms.
        Harness.runUntil(() -> AdManager.getInstance(app).getAdInfo("0301") != before, 5000);
        AdGroupInfo refreshed = AdManager.getInstance(app).getAdInfo("0301");
        assertEquals("3,9", refreshed.place);
        assertEquals(2, refreshed.curFrequency);
    }

    @Test
    public void noFillMovesDownTheWaterfallOtherErrorsEndIt() {
        AdManager ads = AdManager.getInstance(app);
        // W1 tries the unknown channel 99 first and then 8, W2 has only unknown channels, and W3
        // has channel 8 twice, whose failures are fed in below through AdmobListener.
        ads.updateAdInfo(group("W1", 99, 8));
        ads.updateAdInfo(group("W2", 99, 99));
        ads.updateAdInfo(group("W3", 8, 8));

        Recorder unknownThenNext = new Recorder();
        // The unknown first network is passed over like a no fill and the second one is asked, so
        // no callback has come yet and loadNetAd returns true.
        assertTrue(new NativeAdLoader(app, "W1", 0, unknownThenNext).loadNetAd());
        assertEquals("an unknown network counts as no fill", "", unknownThenNext.log.toString());

        Recorder allUnknown = new Recorder();
        // With both networks unknown the waterfall runs out at once and the listener gets a
        // handled error, logged as no fill.
        new NativeAdLoader(app, "W2", 0, allUnknown).loadNetAd();
        assertEquals("no fill;", allUnknown.log.toString());

        Recorder noFill = new Recorder();
        NativeAdLoader loader = new NativeAdLoader(app, "W3", 0, noFill);
        loader.loadNetAd();
        // A NO_FILL from the first network moves on to the second without telling the listener;
        // only the second NO_FILL, with no network left, reaches it as a handled error.
        new AdmobListener(loader).onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        assertEquals("the second network is asked", "", noFill.log.toString());
        new AdmobListener(loader).onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        assertEquals("none left", "no fill;", noFill.log.toString());

        Recorder failed = new Recorder();
        NativeAdLoader other = new NativeAdLoader(app, "W3", 0, failed);
        other.loadNetAd();
        // An error that is not marked handled, such as this timeout, ends the waterfall at once
        // even though a second network remains, and it is logged as error.
        other.onAdLoadError(null, new FineAdError<>("timeout"));
        assertEquals("error;", failed.log.toString());
    }

    @Test
    public void feedAdsGoToTheServersPlacesThatFitTheList() throws Exception {
        AdGroupInfo places = new AdGroupInfo();
        places.place = "3,9";
        // getPlaceIds splits the comma list once and keeps the result, so a later change of place
        // has no effect; an empty place gives null.
        assertEquals(Arrays.asList(3, 9), places.getPlaceIds());
        places.place = "5";
        assertEquals("parsed once", Arrays.asList(3, 9), places.getPlaceIds());
        places = new AdGroupInfo();
        places.place = "";
        assertNull(places.getPlaceIds());

        // The server puts feed 0's only ad group (f0) at place 4.
        HomeCosIconTest.reset(AdCacheManager.class, "configLoaded", false);
        // With configLoaded false again, initDataConfig fetches the ad configs from the stub
        // server, and the wait lasts until group f0 is registered.
        AdCacheManager.initDataConfig(app);
        Harness.runUntil(() -> AdManager.getInstance(app).getAdInfo("f0") != null, 5000);
        // The presenter gets a null view and the proxied data source, so its ad items come from
        // the proxy and no ad network is asked.
        HomeRecommendPresenter presenter = new HomeRecommendPresenter(null, cachedAds());
        List<FenravoItem> items = posts(10);
        presenter.addAdsToItems(items, 0, 20, true);
        // Ten posts plus one ad at index 4 make 11 items.
        assertEquals(11, items.size());
        assertTrue(items.get(4) instanceof FenravoADItem);

        // A place equal to the list length still fits and the ad is appended at the end, while for
        // 3 posts place 4 lies past the end and nothing is added.
        items = posts(4);
        presenter.addAdsToItems(items, 0, 20, true);
        assertTrue("place 4 of a 4-post list is its end", items.get(4) instanceof FenravoADItem);
        items = posts(3);
        presenter.addAdsToItems(items, 0, 20, true);
        assertEquals("no place fits", 3, items.size());
    }

    /** The app's feed data, with ads ready in the cache (the networks fill none here). */
    private static HomeDataSource cachedAds() {
        // Every method except loadLocalAdItems goes on to the real singleton; that one returns
        // args[1] new ad items, each wrapping an AdmobNativeEntity built with null.
        final HomeDataSource real = HomeDataManager.getInstance();
        return (HomeDataSource) Proxy.newProxyInstance(HomeDataSource.class.getClassLoader(),
                new Class<?>[]{HomeDataSource.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("loadLocalAdItems")) {
                        return method.invoke(real, args);
                    }
                    List<FenravoItem> ads = new ArrayList<>();
                    for (int i = 0; i < (Integer) args[1]; i++) {
                        ads.add(new FenravoADItem().readFromFineAdEntity(new AdmobNativeEntity(null)));
                    }
                    return ads;
                });
    }

    private static List<FenravoItem> posts(int count) {
        List<FenravoItem> posts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            FenravoItem post = new FenravoItem();
            post.setFenravoId(100 + i);
            posts.add(post);
        }
        return posts;
    }

    /**
     * expireMinutes goes into expireTime as minutes, while lastLoad is in seconds and is compared
     * with the current time in seconds.
     */
    private static AdRequestInfo request(int maxCount, int loadCount, int expireMinutes, long lastLoad) {
        AdRequestInfo info = new AdRequestInfo();
        info.maxCount = maxCount;
        info.loadCount = loadCount;
        info.expireTime = expireMinutes;
        info.lastLoadTime = lastLoad;
        return info;
    }

    /** One group of the slot whose networks are tried in the given order. */
    private static AdGroupInfo group(String slot, int... channels) {
        AdGroup networks = new AdGroup();
        networks.adItems = new ArrayList<>();
        for (int channel : channels) {
            AdRequestInfo info = request(0, 0, 0, 0);
            info.channelId = channel;
            info.showType = 1;
            // fineAdId joins the slot with the network's index in the group, for example W30 and
            // W31 for W3, so every entry has its own id.
            info.fineAdId = slot + networks.adItems.size();
            networks.adItems.add(info);
        }
        AdGroupInfo group = new AdGroupInfo();
        group.boothId = slot;
        group.showType = 1;
        // All networks go into one AdGroup, in which they are tried in list order.
        group.boothAdItems = new ArrayList<>(Arrays.asList(networks));
        return group;
    }

    /**
     * Turns callbacks into text so a test can assert their exact order; a handled error is logged
     * as no fill and any other as error.
     */
    private static final class Recorder implements AdEventListener {
        final StringBuilder log = new StringBuilder();

        @Override
        public void onAdLoaded(AdEntity ad) {
            log.append("loaded;");
        }

        @Override
        public void onAdsLoaded(List<AdEntity> ads) {
            log.append("loaded ").append(ads.size()).append(';');
        }

        @Override
        public void onAdLoadError(AdEntity ad, FineAdError error) {
            log.append(error.isHandled() ? "no fill;" : "error;");
        }

        @Override
        public void onAdClicked(AdEntity ad) {
            log.append("clicked;");
        }
    }
}
