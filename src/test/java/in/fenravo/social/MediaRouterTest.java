/*
 * Checks how the app rewrites media URLs under the two domain strategies of its common config.
 * routerFor builds a Config from JSON with three domains weighted 3, 5 and 1, the middle one
 * empty, installs it through setConfig and returns the router App then answers. Strategy 1 must
 * map each URL to one fixed host, and strategy 0 must pick hosts at random in proportion to
 * weight, both skipping the empty domain.
 */
package in.fenravo.social;

import org.junit.BeforeClass;
import in.fenravo.Harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import in.fenravo.App;
import in.fenravo.data.network.entity.Config;
import in.fenravo.router.UrlRouter;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Media host choice (router/*) as the app builds it from the common config's domain list. */
@RunWith(RobolectricTestRunner.class)
public class MediaRouterTest {
    /** The app reads the server's address once per sandbox: every test class points it at the stub server first. */
    @BeforeClass
    public static void server() {
        Harness.server();
    }

    private static UrlRouter routerFor(int strategy) {
        Config config = new Gson().fromJson("{\"domainStrategy\":" + strategy + ",\"domainList\":["
                + "{\"domain\":\"https://a.example\",\"weight\":3},{\"domain\":\"\",\"weight\":5},"
                + "{\"domain\":\"https://b.example\",\"weight\":1}]}", Config.class);
        App.getInstance().setConfig(config);
        return App.getInstance().getMediaRouter();
    }

    @Test
    public void consistentHashingKeepsEachUrlOnItsHost() {
        UrlRouter router = routerFor(1);
        Map<String, Integer> hosts = new HashMap<>();
        for (int i = 0; i < 200; i++) {
            String url = "http://static.media.example/img/" + i + ".jpg";
            // The same URL is routed twice on one router and once on a router rebuilt from the
            // same config; all three must agree, so the host depends only on the URL.
            String first = router.route(url);
            assertEquals(first, router.route(url));
            assertEquals(first, routerFor(1).route(url));
            assertTrue(first, first.endsWith("/img/" + i + ".jpg"));
            // Tallies results by the part before "/img/", which is the chosen host.
            hosts.merge(first.substring(0, first.indexOf("/img/")), 1, Integer::sum);
        }
        // Across 200 URLs both named domains must be used and the empty one never, giving exactly
        // 2 hosts.
        assertEquals(hosts.keySet().toString(), 2, hosts.size());
        // A URL outside the media host keeps its host and path under this strategy but comes back
        // with https.
        assertEquals("https://other.example/p.jpg", router.route("http://other.example/p.jpg"));
    }

    @Test
    public void weightedRandomPicksHostsByWeight() {
        UrlRouter router = routerFor(0);
        int onA = 0;
        int picks = 4000;
        for (int i = 0; i < picks; i++) {
            String routed = router.route("/img/1.jpg");
            assertTrue(routed, routed.equals("https://a.example/img/1.jpg") || routed.equals("https://b.example/img/1.jpg"));
            if (routed.startsWith("https://a.example")) {
                onA++;
            }
        }
        // weights 3 and 1 (the empty domain is left out): about three picks in four go to a
        assertTrue("a got " + onA, onA > picks * 0.70 && onA < picks * 0.80);
        // Under strategy 0 a URL outside the media host comes back unchanged, scheme included,
        // unlike the https result under strategy 1.
        assertEquals("http://other.example/p.jpg", router.route("http://other.example/p.jpg"));
    }
}
