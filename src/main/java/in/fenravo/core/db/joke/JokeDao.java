/*
 * Runs the app's queries on the jokes table through a StorIOSQLite instance that maps rows to Joke
 * objects. Saves, count updates, deletes and getOldestCreateTime block the calling thread.
 * getJokes returns an Observable that runs its query on the io scheduler when subscribed. The two
 * update methods read the matching rows, change fields on the returned objects and put them back,
 * so the put resolution for Joke decides which rows are rewritten.
 */
package in.fenravo.core.db.joke;

import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.operations.delete.PreparedDelete;
import com.pushtorefresh.storio.sqlite.operations.get.PreparedGetListOfObjects;
import com.pushtorefresh.storio.sqlite.operations.put.PutResults;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;

import rx.Subscriber;

import in.fenravo.data.network.entity.Joke;

import java.util.List;

public class JokeDao {
    /**
     * Shared by every method; the DAO holds no other state.
     */
    private final StorIOSQLite database;

    public JokeDao(StorIOSQLite database) {
        this.database = database;
    }

    public boolean saveJokes(List<Joke> jokes) {
        PutResults result = database.put().objects(jokes).prepare().executeAsBlocking();
        // Success means every object was inserted or every object was updated; 3 jokes with 2
        // inserts and 1 update give false although all three were written.
        if (result.numberOfInserts() == jokes.size() || result.numberOfUpdates() == jokes.size()) {
            return true;
        }
        return false;
    }

    /**
     * Updates every stored row with this fenravo_id, whatever its tab. Returns false when there is
     * none. Up and down counts are stored as text, and play count as an int.
     */
    public boolean updateCounts(int fenravoId, int upCount, int downCount, int playCount) {

        PreparedGetListOfObjects.Builder select = database.get().listOfObjects(Joke.class);
        Query.CompleteBuilder selectFrom = Query.builder().table("jokes");
        selectFrom.where(" fenravo_id = ? ");
        selectFrom.whereArgs(new Object[]{fenravoId});
        List<Joke> jokes = select.withQuery(selectFrom.build()).prepare().executeAsBlocking();

        if (jokes == null || jokes.isEmpty()) return false;

        for (Joke item : jokes) {
            item.setUpCount(String.valueOf(upCount));
            item.setDownCount(String.valueOf(downCount));
            item.setPlayCount(playCount);
        }

        PutResults result = database.put().objects(jokes).prepare().executeAsBlocking();
        // Same success rule as saveJokes: all inserts or all updates.
        if (result.numberOfInserts() == jokes.size() || result.numberOfUpdates() == jokes.size()) {
            return true;
        }

        return false;
    }

    /**
     * Same lookup as updateCounts. Returns false when no row has this fenravo_id.
     */
    public boolean updateCommentCount(int fenravoId, int commentCount) {

        PreparedGetListOfObjects.Builder select = database.get().listOfObjects(Joke.class);
        Query.CompleteBuilder selectFrom = Query.builder().table("jokes");
        selectFrom.where(" fenravo_id = ? ");
        selectFrom.whereArgs(new Object[]{fenravoId});
        List<Joke> jokes = select.withQuery(selectFrom.build()).prepare().executeAsBlocking();

        if (jokes == null || jokes.isEmpty()) return false;

        for (Joke item : jokes) {
            // The count is stored as text, so 7 becomes "7".
            item.setCommentCount(String.valueOf(commentCount));
        }

        PutResults result = database.put().objects(jokes).prepare().executeAsBlocking();
        if (result.numberOfInserts() == jokes.size() || result.numberOfUpdates() == jokes.size()) {
            return true;
        }

        return false;
    }

    public rx.Observable<List<Joke>> getJokes(final String tabId) {
        // Nothing runs until subscription; each subscriber triggers its own query and gets one
        // list, then completion.
        return rx.Observable.create(new rx.Observable.OnSubscribe<List<Joke>>() {
            @Override
            public void call(Subscriber<? super List<Joke>> subscriber) {
                String order = "_id desc";
                // Tab "-1" lists the newest publish_time first; every other tab lists the highest
                // _id first.
                if (tabId.equals(String.valueOf(-1))) {
                    order = "publish_time desc";
                }
                PreparedGetListOfObjects.Builder select = database.get().listOfObjects(Joke.class);
                Query.CompleteBuilder selectFrom = Query.builder().table("jokes");
                selectFrom.where("tab_id = ?");
                selectFrom.whereArgs(new Object[]{tabId});
                selectFrom.orderBy(order);
                List<Joke> jokes = select.withQuery(selectFrom.build()).prepare().executeAsBlocking();

                com.orhanobut.logger.Logger.d("tab " + tabId + " jokes : " + jokes.size());
                subscriber.onNext(jokes);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io());
    }

    // Deletes the tab's jokes created before the given time and returns the number of deleted rows.
    public int deleteBefore(long time, String tabId) {

        Object[] args = new Object[]{time, tabId};
        PreparedDelete.Builder select = database.delete();
        DeleteQuery.CompleteBuilder selectFrom = DeleteQuery.builder().table("jokes");
        // The comparison is strict, so a row whose create_time equals time is kept; time must use
        // the same unit as the stored create_time.
        selectFrom.where("create_time < ? AND tab_id = ?");
        selectFrom.whereArgs(args);

        return select.byQuery(selectFrom.build()).prepare().executeAsBlocking().numberOfRowsDeleted();
    }

    // Deletes each given fenravo id from the tab and returns the total number of deleted rows.
    public int deleteByIds(int tabId, int[] fenravoIds) {
        // Each value in fenravoIds binds to fenravo_id, and tabId binds to tab_id. An empty array
        // returns 0.
        int count = 0;
        for (int i = 0; i < fenravoIds.length; i++) {
            int current = fenravoIds[i];

            Object[] args = new Object[]{current, tabId};
            PreparedDelete.Builder select = database.delete();
            DeleteQuery.CompleteBuilder selectFrom = DeleteQuery.builder().table("jokes");
            selectFrom.where("fenravo_id = ? AND tab_id = ?");
            selectFrom.whereArgs(args);

            // Each id runs its own delete; an id with no row, or a repeated id after its first
            // delete, adds 0.
            count += select.byQuery(selectFrom.build()).prepare().executeAsBlocking().numberOfRowsDeleted();
        }
        return count;
    }

    public long getOldestCreateTime() {
        PreparedGetListOfObjects.Builder select = database.get().listOfObjects(Joke.class);
        Query.CompleteBuilder selectFrom = Query.builder().table("jokes");
        // Sorting by ascending create_time with limit 1 across all tabs gives the oldest row; an
        // empty table returns 0.
        selectFrom.orderBy("create_time");
        selectFrom.limit(1);
        List<Joke> jokes = select.withQuery(selectFrom.build()).prepare().executeAsBlocking();
        if (jokes.size() > 0) {
            return jokes.get(0).getCreateTime();
        } else {
            return 0;
        }
    }
}
