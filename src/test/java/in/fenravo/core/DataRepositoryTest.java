/*
 * Drives the repository the screens use, App.getInstance().getSettings(), against the stub server
 * that Harness.server starts once for the class, and blocks on each Rx result with
 * toBlocking().single(). The base URL is reset and both the repository and the social singleton
 * are released before and after every test, so each test builds a fresh repository and starts with
 * no account. Most tests first register the device user through registerDeviceUser, then post with
 * textPost and read the post back through the feed, cache, detail, vote or payment calls. The last
 * test points the base URL at a port that was opened and shut, checks the failure, then restores
 * the URL and registers again.
 */
package in.fenravo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import in.fenravo.App;
import in.fenravo.Harness;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.FenravoItemVo;
import in.fenravo.bean.ResultStatus;
import in.fenravo.bean.UpdateResult;
import in.fenravo.bean.UserPaymentAccount;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.JokeWithPoint;
import in.fenravo.repository.DataRepository;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.userCenter.UserAccountRepository;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.SharedPrefsUtils;

import java.net.InetAddress;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * App.getInstance().getSettings() as the screens call it, against the stub server: posts, feeds,
 * details, votes, the payment account's error answers, and a server that is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {
    /**
     * The server is started once per class, not per test, so posts made by one test can still be
     * on the server in the next; the texts carry System.nanoTime() to keep them apart.
     */
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    /**
     * Runs on both sides of every test so no test inherits a repository built for another base URL
     * or an account id from an earlier registration; baseUrl is set before release, the same order
     * the closed-server test uses when it swaps the URL.
     */
    @Before
    @After
    public void freshSingletons() {
        DataRepository.baseUrl = AppConstants.baseUrl + "/";
        DataRepository.release();
        SocialManager.destroy();
    }

    /** The device user SocialManager.init registers on a first start; its account id. */
    private static int registerDeviceUser() {
        // Registration finishes asynchronously, so the id is read only after polling: at most 100
        // rounds of Harness.run(100) while the id is still 0.
        SocialManager.getInstance().init(App.getInstance());
        for (int i = 0; i < 100 && SocialManager.getInstance().getAccountId() == 0; i++) {
            Harness.run(100);
        }
        int accountId = SocialManager.getInstance().getAccountId();
        // Fails here with a clear message rather than letting a later call run with account 0.
        assertTrue("no account id from the server", accountId > 0);
        return accountId;
    }

    /** A text post as ContributeFragment builds it. */
    private static FenravoItemVo textPost(int authorId, String text) {
        // Type 1 and isAnonymous 0 give a named text post; a caller changes the type afterwards
        // for other kinds, as the video test does with 5.
        FenravoItemVo post = new FenravoItemVo();
        post.setSummary(text);
        post.setAuthorId(authorId);
        post.setFenravoType(1);
        post.setIsAnonymous(0);
        return post;
    }

    /**
     * Linear search by post id; returns null when the post is absent, so callers either assert
     * not-null or dereference the result directly and fail with an exception.
     */
    private static Joke find(List<Joke> jokes, int fenravoId) {
        for (Joke joke : jokes) {
            if (joke.getFenravoId() == fenravoId) {
                return joke;
            }
        }
        return null;
    }

    @Test
    public void createdPostShowsInTheHomeFeedItsCacheAndItsDetail() {
        int me = registerDeviceUser();
        DataRepository settings = App.getInstance().getSettings();
        String text = "Core test post " + System.nanoTime() + ": a cricket ball walks into a bar";

        // The server answers the author id as a string, hence the String.valueOf comparisons here
        // and on the detail.
        JokeWithPoint created = settings.uploadJoke(textPost(me, text)).toBlocking().single();
        assertTrue(created.getFenravoId() > 0);
        assertEquals(text, created.getSummary());
        assertEquals(String.valueOf(me), created.getAuthorId());

        // HomeDataManager.fetchMoreTabItems: tab 0, newest first from no current item.
        Joke inFeed = find(settings.getJokesFromServer(0, me, 0, 20, "down").toBlocking().single(), created.getFenravoId());
        // Feed arguments are tab 0, user, current item 0, page size 20 and direction "down"; a
        // post missing from the first 20 would fail this check.
        assertNotNull("the new post is not in the For You feed", inFeed);
        assertEquals(text, inFeed.getSummary());
        // The feed is cached under its tab for the next start.
        assertNotNull(find(settings.fetchJokesByTag("0").toBlocking().single(), created.getFenravoId()));

        // HomeDataManager.requestFenravoItem: (user, post).
        Joke detail = settings.fetchJokeDetail(me, created.getFenravoId()).toBlocking().single();
        assertEquals(created.getFenravoId(), detail.getFenravoId());
        assertEquals(text, detail.getSummary());
        assertEquals(String.valueOf(me), detail.getAuthorId());
    }

    /** A video whose duration has whole seconds, read back as the feed reads it. */
    @Test
    public void aVideoDurationWithoutFractionIsKeptWhole() {
        // The param JSON carries the duration as hours:minutes:seconds; fromEntity turns
        // "00:00:15" into "00:15", which is what the feed shows.
        int me = registerDeviceUser();
        FenravoItemVo video = textPost(me, "Core video post " + System.nanoTime());
        video.setFenravoType(5);
        video.setParam("{\"duration\":\"00:00:15\"}");
        DataRepository settings = App.getInstance().getSettings();
        int id = settings.uploadJoke(video).toBlocking().single().getFenravoId();
        assertEquals("00:15", FenravoItem.fromEntity(settings.fetchJokeDetail(me, id).toBlocking().single()).param);
    }

    @Test
    public void votesChangeCountsAndTheFirstOpenFeedAsksAsNobody() {
        int me = registerDeviceUser();
        DataRepository settings = App.getInstance().getSettings();
        JokeWithPoint created = settings.uploadJoke(textPost(me, "Core vote post " + System.nanoTime())).toBlocking().single();
        FenravoItem item = FenravoItem.fromEntity(created);
        int id = created.getFenravoId();
        // The local vote table is keyed by the post id as a string, so the same key is used for
        // both reads below.
        String key = String.valueOf(id);

        // Up (0), then down (1): the server moves the vote, the app remembers the last one.
        assertEquals(1, settings.sendUserAction(me, item, 0).toBlocking().single().getStatus());
        Joke after = settings.fetchJokeDetail(me, id).toBlocking().single();
        assertEquals("1", after.getUpCount());
        assertEquals("0", after.getUserAction());
        // Default -1 stands for no stored entry, so reading 0 shows the app stored the up vote
        // locally, not only on the server.
        assertEquals(0, SharedPrefsUtils.getInt3(App.getInstance(), "joke_user_action_table", key, -1));
        // The down vote moves the user's vote: up goes 1 to 0, down 0 to 1, and the stored action
        // becomes 1.
        settings.sendUserAction(me, item, 1).toBlocking().single();
        after = settings.fetchJokeDetail(me, id).toBlocking().single();
        assertEquals("0", after.getUpCount());
        assertEquals("1", after.getDownCount());
        assertEquals("1", after.getUserAction());
        // A play (13) is counted but not remembered as a vote.
        settings.sendUserAction(me, item, 13).toBlocking().single();
        assertEquals(1, settings.fetchJokeDetail(me, id).toBlocking().single().getPlayCount());
        // After the play the stored value is still 1, the last vote, not 13.
        assertEquals(1, SharedPrefsUtils.getInt3(App.getInstance(), "joke_user_action_table", key, -1));

        // On a first open each home tab is asked once as account -1, so no own vote shows yet.
        assertEquals("-1", find(settings.getJokesFromServer(0, me, 0, 20, "down").toBlocking().single(), id).getUserAction());
        assertEquals("1", find(settings.getJokesFromServer(0, me, 0, 20, "down").toBlocking().single(), id).getUserAction());
    }

    @Test
    public void paymentAccountAnswersMapToResults() {
        // The user token from registration is what the payment calls need; a made-up token is used
        // for the error cases.
        int me = registerDeviceUser();
        String ut = SocialManager.getInstance().getUserToken();
        UserAccountRepository accounts = UserAccountRepository.getInstance();

        // A token the server doesn't know (-2), an empty edit refused with a message (-201).
        assertEquals(ResultStatus.BUSINESS_ERROR, accounts.postUserAccount(me, "bad-token", "", "pay@core").toBlocking().single().status);
        // An empty account and empty second field are refused with a message the screen can show,
        // as opposed to the silent business error for the bad token.
        UpdateResult refused = accounts.postUserAccount(me, ut, "", "").toBlocking().single();
        assertEquals(ResultStatus.BUSINESS_SHOW_MSG_ERROR, refused.status);
        assertEquals("Enter an account", refused.message);
        // Nothing was stored by the refused calls, so reading the account gives null.
        assertNull(accounts.getUserAccount(ut).toBlocking().single());

        // The server keeps text it can't decrypt as sent, and answers it Base64-encoded for the read side to decode.
        assertEquals(ResultStatus.SUCCESS, accounts.postUserAccount(me, ut, "9876543210", "pay@core").toBlocking().single().status);
        // Both fields come back as they were sent, paytm first argument's pair: the second
        // argument reads back as getWhatsapp and the third as getPaytm.
        UserPaymentAccount stored = accounts.getUserAccount(ut).toBlocking().single();
        assertEquals("pay@core", stored.getPaytm());
        assertEquals("9876543210", stored.getWhatsapp());
        // An unknown token reads as null, the same as no stored account.
        assertNull(accounts.getUserAccount("bad-token").toBlocking().single());
    }

    @Test
    public void registrationAgainstAClosedServerFailsAndIsRetriedLater() throws Exception {
        // Port 0 lets the system pick a free loopback port; shutting the server down right after
        // taking its URL leaves an address that refuses connections.
        MockWebServer gone = new MockWebServer();
        gone.start(InetAddress.getByName("127.0.0.1"), 0);
        String closed = gone.url("/").toString();
        gone.shutdown();
        DataRepository.baseUrl = closed;
        // Released after the URL change so the next getSettings is not served by a repository
        // built against the working server.
        DataRepository.release();

        SocialManager.getInstance().init(App.getInstance());
        // Polls while the login is in progress, at most 50 rounds; the loop ending early means the
        // failed attempt cleared the in-progress flag.
        for (int i = 0; i < 50 && SocialManager.getInstance().isLoggingIn(); i++) {
            Harness.run(100);
        }
        assertFalse("the failed registration still blocks a new one", SocialManager.getInstance().isLoggingIn());
        assertEquals(0, SocialManager.getInstance().getAccountId());
        // toBlocking().single() rethrows the network failure wrapped in a RuntimeException, so the
        // check is on the cause being an IOException.
        try {
            App.getInstance().getSettings().getJokesFromServer(0, 0, 0, 20, "down").toBlocking().single();
            fail("a closed server gave a feed");
        } catch (RuntimeException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof java.io.IOException);
        }

        // The server is back: the next start registers.
        DataRepository.baseUrl = AppConstants.baseUrl + "/";
        // Release again so the restored URL is used; a successful registerDeviceUser then shows
        // the failed attempt left nothing that blocks a new one.
        DataRepository.release();
        assertTrue(registerDeviceUser() > 0);
    }
}
