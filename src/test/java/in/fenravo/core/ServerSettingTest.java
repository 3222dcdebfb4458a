/*
 * Checks where the repository sends requests. While the server property is set, the base URL, the
 * privacy page and requests tagged with a Domain-Name header all reach the stub server whose
 * address Harness.server returns. With the property cleared, rewriteRequest maps each Domain-Name
 * value to its fixed host, leaves untagged requests on the base URL and adds a User-Agent. The
 * repository is released around each test so each one builds it afresh from the current setting.
 */
package in.fenravo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import in.fenravo.App;
import in.fenravo.Harness;
import in.fenravo.bean.LuckyNumberResult;
import in.fenravo.data.network.entity.EventRecord;
import in.fenravo.repository.DataRepository;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.ServerSetting;

import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The fixed hosts the app names reach the stub server while fenravo.server is set, and stay the
 * app's own while it is unset.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {
    /**
     * The stub server's address, kept to compare against and to put the property back after a test
     * clears it.
     */
    private static String server;

    @BeforeClass
    public static void startServer() {
        server = Harness.server();
    }

    @Before
    @After
    public void freshRepository() {
        // Before and after each test, so a repository built while the property was cleared is not
        // reused by another test.
        DataRepository.release();
    }

    @Test
    public void baseAndDomainNameHostsReachTheServer() {
        // The base constant has no trailing slash and the repository's base URL has one; the
        // privacy page also lives under the server.
        assertEquals(server, AppConstants.baseUrl);
        assertEquals(server + "/", DataRepository.baseUrl);
        assertTrue(AppConstants.privacyUrl.startsWith(server + "/"));

        DataRepository settings = App.getInstance().getSettings();
        // Domain-Name fenravo_events (user/data/collect), as EventTracker sends it.
        EventRecord event = new EventRecord();
        event.setEvent("view-detail");
        event.setEntityId("7");
        event.setTargetEntityId("9");
        // A status of 1 shows the tagged request was routed to the stub server and accepted there.
        assertEquals(1, settings.sendEvent(event).toBlocking().single().getStatus());
        // Domain-Name fenravo_calender, as LuckyNumberResultFragment asks: 1+9+9+0+0+1+2+3 = 25 -> 7.
        LuckyNumberResult lucky = settings.fetchLuckyNumber("en", "1990-01-23").toBlocking().single();
        assertEquals(7, lucky.getNumber());
    }

    @Test
    public void withoutTheSettingTheAppsOwnHostsStay() {
        // The repository is built before the property is cleared; rewriteRequest is then called
        // with the property gone.
        DataRepository settings = App.getInstance().getSettings();
        String base = "http://www.appsite.example/";
        // Cleared inside the try so the finally puts it back even when an assertion fails; the
        // other test needs it set.
        System.clearProperty(ServerSetting.PROPERTY);
        try {
            // Each Domain-Name swaps scheme and host for its own and keeps the path and query,
            // e.g. user/data/collect moves to the stats host over https.
            assertEquals("https://stats.app.example/user/data/collect",
                    settings.rewriteRequest(request(base + "user/data/collect", "fenravo_events")).url().toString());
            assertEquals("https://files.app.example/filesystem/oss/photo/upload",
                    settings.rewriteRequest(request(base + "filesystem/oss/photo/upload", "fenravo_files")).url().toString());
            assertEquals("https://web.app.example/fine-tools/calendar/luckynum?lang=en",
                    settings.rewriteRequest(request(base + "fine-tools/calendar/luckynum?lang=en", "fenravo_calender")).url().toString());
            // fenravo_https keeps the host and path but switches the scheme from http to https.
            assertEquals("https://www.appsite.example/Fenravo/user/payment/info",
                    settings.rewriteRequest(request(base + "Fenravo/user/payment/info", "fenravo_https")).url().toString());
            // Without a Domain-Name header the URL is left exactly as given, but the request still
            // gets a User-Agent header.
            Request plain = settings.rewriteRequest(request(base + "Fenravo/tab/list/1", null));
            assertEquals(base + "Fenravo/tab/list/1", plain.url().toString());
            assertTrue(plain.header("User-Agent") != null);
        } finally {
            System.setProperty(ServerSetting.PROPERTY, server);
        }
        // Built after the finally, with the property set again: two Domain-Name headers on one
        // request are rejected with IllegalArgumentException.
        Request twice = new Request.Builder().url(base + "x").addHeader("Domain-Name", "fenravo_events")
                .addHeader("Domain-Name", "fenravo_files").build();
        try {
            settings.rewriteRequest(twice);
            fail("two Domain-Name headers were accepted");
        } catch (IllegalArgumentException expected) {
            // The interceptor refuses the request before it is sent.
        }
    }

    /**
     * A null name builds the request with no Domain-Name header, the untagged case.
     */
    private static Request request(String url, String domainName) {
        Request.Builder builder = new Request.Builder().url(url);
        if (domainName != null) {
            builder.addHeader("Domain-Name", domainName);
        }
        return builder.build();
    }
}
