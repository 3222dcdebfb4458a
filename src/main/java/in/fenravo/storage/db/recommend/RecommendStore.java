/*
 * Gives access to the recommends table through a StorIOSQLite handle, with rows grouped by the
 * pair tab_id and recommend_type. Callers read a group with getRecommends and add rows with
 * saveRecommends. They remove a whole group, only the listed fenravo ids within a group, or, with
 * clear(), the entire table. Every call that touches the database uses executeAsBlocking.
 */
package in.fenravo.storage.db.recommend;

import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.operations.delete.PreparedDelete;
import com.pushtorefresh.storio.sqlite.operations.get.PreparedGetListOfObjects;
import com.pushtorefresh.storio.sqlite.operations.put.PutResults;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;

import rx.Subscriber;

import in.fenravo.bean.Stats;

import java.util.List;

public class RecommendStore {
    private final StorIOSQLite database;

    public RecommendStore(StorIOSQLite database) {
        this.database = database;
    }

    public rx.Observable<List<Stats>> getRecommends(final int tabId, final int type) {
        // This log line runs when the Observable is built. The query runs later, once for each
        // subscription.
        com.orhanobut.logger.Logger.d("getAllRecommendsObservable tabId:" + tabId + " type:" + type);
        return rx.Observable.create(new rx.Observable.OnSubscribe<List<Stats>>() {
            @Override
            public void call(Subscriber<? super List<Stats>> subscriber) {
                PreparedGetListOfObjects.Builder getBuilder = database.get().listOfObjects(Stats.class);
                Query.CompleteBuilder query = Query.builder().table("recommends");
                query.where("tab_id = ? AND recommend_type = ?");
                query.whereArgs(Integer.valueOf(tabId), Integer.valueOf(type));
                // Rows come newest _id first, and each subscriber gets one list followed by
                // completion.
                query.orderBy("_id desc");
                List<Stats> recommends = getBuilder.withQuery(query.build()).prepare().executeAsBlocking();
                com.orhanobut.logger.Logger.d("getAllRecommendsObservable recommends:" + recommends.size() + " tabId:" + tabId);
                subscriber.onNext(recommends);
                subscriber.onCompleted();
            }
        });
    }

    public boolean saveRecommends(List<Stats> list) {
        PutResults result = database.put().objects(list).prepare().executeAsBlocking();
        // Returns true only when every row was inserted or every row was updated. With 2 rows, 1
        // insert plus 1 update gives false. An empty list returns true.
        if (result.numberOfInserts() == list.size() || result.numberOfUpdates() == list.size()) {
            return true;
        } else {
            return false;
        }
    }

    // Deletes the recommends of the given tab and type and returns the number of deleted rows.
    public int deleteHistoryRecommends(int tabId, int type) {
        // This removes the whole group for the tab and type, whatever the fenravo_id.
        PreparedDelete.Builder deleteBuilder = database.delete();
        DeleteQuery.CompleteBuilder query = DeleteQuery.builder().table("recommends");
        query.where("tab_id = ? AND recommend_type = ?");
        query.whereArgs(Integer.valueOf(tabId), Integer.valueOf(type));
        return deleteBuilder.byQuery(query.build()).prepare().executeAsBlocking().numberOfRowsDeleted();
    }

    /**
     * Ids are written into the IN list as numbers, while tabId and type fill the two placeholders
     * in that order. Ids [5, 7] give "fenravo_id in (5,7)". An empty list gives "in ()", which
     * SQLite evaluates as false, so nothing is deleted.
     */
    public int deleteUsedRecommendIds(int tabId, int type, List<Integer> fenravoIds) {
        StringBuilder sb = new StringBuilder();
        sb.append("tab_id = ? AND recommend_type = ? AND fenravo_id in (");
        // Commas go only between ids, so a single id 5 gives "in (5)".
        for (int i = 0; i < fenravoIds.size(); ++i) {
            if (i > 0) sb.append(",");
            sb.append(String.valueOf(fenravoIds.get(i)));
        }
        sb.append(")");
        // The where clause is logged with its literal ids, while the placeholders stay as question
        // marks.
        com.orhanobut.logger.Logger.d("deleteOldRecommends:" + sb);
        PreparedDelete.Builder deleteBuilder = database.delete();
        DeleteQuery.CompleteBuilder query = DeleteQuery.builder().table("recommends");
        query.where(sb.toString());
        // Only two arguments are bound because the ids are inline. Adding a placeholder anywhere
        // in the clause means adding its argument here in the same position.
        query.whereArgs(Integer.valueOf(tabId), Integer.valueOf(type));
        return deleteBuilder.byQuery(query.build()).prepare().executeAsBlocking().numberOfRowsDeleted();
    }

    // Deletes all recommends and returns the number of deleted rows.
    public int clear() {
        // The query has no where clause, so every recommends row is removed.
        return database.delete().byQuery(DeleteQuery.builder().table("recommends").build()).prepare().executeAsBlocking().numberOfRowsDeleted();
    }
}
