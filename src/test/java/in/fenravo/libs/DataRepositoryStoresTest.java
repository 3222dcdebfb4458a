/*
 * Runs DataRepository against a real fenravo.db under Robolectric, with the stub server started
 * once per class through Harness. Before each test the repository is released and rebuilt, and
 * each test then saves or fetches through it and reads the stores back with its own fetch methods,
 * comparing ids, counts and fields. Server-backed tests first create users and follows through
 * call, which fails the test unless the reply's status is 1. Inside a test the order matters:
 * later assertions count on rows saved or deleted by earlier steps.
 */
package in.fenravo.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;

import in.fenravo.Harness;
import in.fenravo.bean.Stats;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.Message2;
import in.fenravo.repository.DataRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The fenravo.db stores as DataRepository wires them (real SQLite): what its callers save, read
 * back, filter and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRepositoryStoresTest {
    private static String server;
    private DataRepository repository;

    @BeforeClass
    public static void startServer() {
        server = Harness.server();
    }

    @Before
    public void openRepository() {
        // A fresh repository on this test's database, as the app builds it at start.
        DataRepository.release();
        // Releasing first makes getInstance build a new repository instead of handing back the one
        // the previous test used.
        repository = DataRepository.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Only id, type and title are set; the type is a string code, and the test below shows type
     * "9" being left out of the cache.
     */
    private static Joke joke(int id, String type) {
        Joke joke = new Joke();
        joke.setFenravoId(id);
        joke.setFenravoType(type);
        joke.setTitle("post " + id);
        return joke;
    }

    /**
     * Takes the first emission of the tab's cached jokes, blocking, and keeps their ids in the
     * order the repository returns them.
     */
    private List<Integer> cachedIds(String tab) {
        List<Integer> ids = new ArrayList<>();
        for (Joke joke : repository.fetchJokesByTag(tab).toBlocking().first()) {
            ids.add(joke.getFenravoId());
        }
        return ids;
    }

    @Test
    public void jokeCacheKeepsEachTabInServerOrderAndDropsStaleOrUsedRows() {
        // Type 9 (YouTube) is not cached without the YouTube app.
        repository.saveJokes(Arrays.asList(joke(11, "1"), joke(12, "2"), joke(13, "9"), joke(14, "3")), "7");
        repository.saveJokes(Arrays.asList(joke(21, "1")), "8");
        assertEquals(Arrays.asList(11, 12, 14), cachedIds("7"));
        assertEquals(Arrays.asList(21), cachedIds("8"));

        // The comment count is updated on every cached row of the post; an unknown post is not.
        assertTrue(repository.updateCommentCount(12, 42));
        assertFalse(repository.updateCommentCount(99, 42));
        // Index 1 of tab 7 is post 12 once 13 is dropped, and the count comes back as the string
        // "42".
        assertEquals("42", repository.fetchJokesByTag("7").toBlocking().first().get(1).getCommentCount());

        // Used posts go from their tab only.
        assertEquals(1, repository.countCachedIds(7, new int[] {11, 21, 99}));
        assertEquals(Arrays.asList(12, 14), cachedIds("7"));
        assertEquals(Arrays.asList(21), cachedIds("8"));

        // A new batch within the hour adds to the tab: newest first.
        long oldest = repository.getCacheSize();
        assertTrue(oldest > 0);
        repository.saveJokes(Arrays.asList(joke(15, "1")), "7");
        assertEquals(Arrays.asList(15, 12, 14), cachedIds("7"));
        assertEquals(oldest, repository.getCacheSize());

        // A tab refresh purges the tabs' caches up to now.
        repository.saveJokes(Arrays.asList(joke(31, "1")), "0");
        // After the refresh tab 0 is empty while tab 7 still reads [15, 12, 14].
        Harness.run(20);
        repository.updateTabsAndCache(0, false);
        assertEquals(0, cachedIds("0").size());
        assertEquals(Arrays.asList(15, 12, 14), cachedIds("7"));
    }

    /**
     * Ids of the stored recommend rows for one tab and kind, in the order the repository gives
     * them.
     */
    private List<Integer> storedRecommends(int tab, int type) {
        List<Integer> ids = new ArrayList<>();
        for (Stats stats : repository.fetchRecommendJokes(tab, type).toBlocking().first()) {
            ids.add(stats.getFenravoId());
        }
        return ids;
    }

    @Test
    public void recommendIdsAreStoredPerTabAndKindAndDroppedOnceUsed() {
        // Page 0 is stored as kind 1 in reverse server order, for example server ids [5, 8, 3]
        // read back as [3, 8, 5]; kind 2 and tab 1 stay empty.
        List<Integer> hot = repository.fetchRecommendIds(0, 0).toBlocking().first();
        assertTrue("the server gave no recommend ids", hot.size() >= 2);
        List<Integer> reversed = new ArrayList<>(hot);
        java.util.Collections.reverse(reversed);
        assertEquals(reversed, storedRecommends(0, 1));
        assertEquals(0, storedRecommends(0, 2).size());
        assertEquals(0, storedRecommends(1, 1).size());

        // The count is 1 because only the server's first id is stored; 987654 is taken to be an id
        // the server did not give.
        assertEquals(1, repository.deleteUsedRecommendIds(0, 1, Arrays.asList(hot.get(0), 987654)));
        assertFalse(storedRecommends(0, 1).contains(hot.get(0)));
        assertEquals(hot.size() - 1, storedRecommends(0, 1).size());

        // A later page replaces the earlier later-page rows and leaves the first page's rows.
        List<Integer> net = repository.fetchRecommendIds(0, 1).toBlocking().first();
        // The second fetch of page 1 leaves exactly one page of kind 2 rows, so it replaces the
        // earlier ones instead of adding to them.
        repository.fetchRecommendIds(0, 1).toBlocking().first();
        assertEquals(net.size(), storedRecommends(0, 2).size());
        assertEquals(hot.size() - 1, storedRecommends(0, 1).size());

        // Deleting history clears kind 1 only; the tab refresh after it is what clears kind 2.
        repository.deleteHistoryRecommends(0, 1);
        assertEquals(0, storedRecommends(0, 1).size());
        assertEquals(net.size(), storedRecommends(0, 2).size());
        repository.updateTabsAndCache(0, false);
        assertEquals(0, storedRecommends(0, 2).size());
    }

    @Test
    public void labelsAreSavedOnceAndFollowTheSubscription() throws Exception {
        // Label 1 is absent until fetched; fetching it twice still yields one stored label equal
        // to the fetched one, with status 0, while label 2 stays absent.
        int account = register("libs-labels");
        assertNull(repository.getLabelById(1));
        Label fetched = repository.fetchLabelDetail(account, 1).toBlocking().first();
        repository.fetchLabelDetail(account, 1).toBlocking().first();
        Label stored = repository.getLabelById(1);
        assertEquals(fetched.getLabelName(), stored.getLabelName());
        assertEquals(fetched.getLabelContent(), stored.getLabelContent());
        assertEquals(0, stored.getStatus());
        assertNull(repository.getLabelById(2));

        // Subscribing sets the stored status to 1 and unsubscribing sets it back to 0; the tab
        // refresh then removes the label.
        repository.subscribeLabel(account, 1).toBlocking().first();
        assertEquals(1, repository.getLabelById(1).getStatus());
        repository.unsubscribeLabel(account, 1).toBlocking().first();
        assertEquals(0, repository.getLabelById(1).getStatus());

        repository.updateTabsAndCache(0, false);
        assertNull(repository.getLabelById(1));
    }

    @Test
    public void messagesAreReadNewestFirstAndDeletedByIdOrKind() throws Exception {
        // The two follows give this new user two messages; the cached read lists the higher id
        // first, and that newest one has type 2.
        int me = register("libs-msg-me");
        follow(register("libs-msg-a"), me);
        follow(register("libs-msg-b"), me);

        List<Message2> fetched = repository.fetchMessages(me, 0).toBlocking().first();
        assertEquals(2, fetched.size());
        List<Message2> cached = repository.fetchCachedMessages(me).toBlocking().first();
        assertEquals(2, cached.size());
        int newer = cached.get(0).getId();
        int older = cached.get(1).getId();
        assertTrue(newer > older);
        assertEquals(2, cached.get(0).getMessageType());

        // Only gift messages (type 11) go with the first kind; none here.
        assertEquals(0, repository.deleteMessagesFromDB(me, true));
        // The age bound includes the id itself.
        assertEquals(1, repository.deleteOldMessages(older));
        assertEquals(newer, repository.fetchCachedMessages(me).toBlocking().first().get(0).getId());
        assertEquals(1, repository.deleteMessagesFromDB(me, false));
        assertEquals(0, repository.fetchCachedMessages(me).toBlocking().first().size());
    }

    @Test
    public void aVersionChangeDropsEveryCachedRow() {
        Context app = RuntimeEnvironment.getApplication();
        repository.saveJokes(Arrays.asList(joke(41, "1")), "7");
        assertEquals(Arrays.asList(41), cachedIds("7"));

        // For each version the repository is released, the file's version is set directly, and a
        // new repository then finds the cache empty and takes saves again.
        for (int version : new int[] {20, 22}) {
            DataRepository.release();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("fenravo.db"), null);
            db.setVersion(version);
            db.close();
            repository = DataRepository.getInstance(app);
            assertEquals("version " + version, 0, cachedIds("7").size());
            repository.saveJokes(Arrays.asList(joke(41, "1")), "7");
            assertEquals(Arrays.asList(41), cachedIds("7"));
        }
    }

    /**
     * Fails with the whole reply as the message unless its status is 1.
     */
    private static JsonObject call(String path, String type, String text) {
        JsonObject body = Harness.send(path, type, text);
        assertEquals(body.toString(), 1, body.get("status").getAsInt());
        return body;
    }

    /** A new device user on the server; its account id. */
    private static int register(String device) {
        // The nanoTime suffix gives a new device id on every call, so each call registers a new
        // user on the shared server.
        String json = "{\"deviceId\":\"" + device + "-" + System.nanoTime() + "\"}";
        return call("/Fenravo/user/register", "application/json", json).getAsJsonObject("data").get("accountId").getAsInt();
    }

    private static void follow(int follower, int followed) {
        call("/Fenravo/user/follow", "application/x-www-form-urlencoded", "followersId=" + follower + "&followingId=" + followed);
    }
}
