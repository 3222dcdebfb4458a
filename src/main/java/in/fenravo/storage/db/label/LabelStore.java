/*
 * Gives blocking reads, writes and deletes on the labels table through a StorIOSQLite handle, with
 * rows selected by label_id or status. saveLabel and updateFollowState are read-modify-write
 * steps: they fetch the rows for an id, change some fields on those objects and put them back.
 * Fields they do not copy keep their stored values. Every call that touches the database waits for
 * it with executeAsBlocking, so none of them should run on a thread that must not block.
 */
package in.fenravo.storage.db.label;

import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.operations.delete.PreparedDelete;
import com.pushtorefresh.storio.sqlite.operations.get.PreparedGetListOfObjects;
import com.pushtorefresh.storio.sqlite.operations.put.PutResults;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;

import in.fenravo.data.network.entity.Label;

import java.util.List;

public class LabelStore {
    private final StorIOSQLite database;

    public LabelStore(StorIOSQLite database) {
        this.database = database;
    }

    public boolean saveLabels(List<Label> labels) {
        PutResults result = database.put().objects(labels).prepare().executeAsBlocking();
        // Returns true only when every object was inserted or every object was updated. With 3
        // labels, 2 inserts plus 1 update gives false. An empty list compares 0 with 0 and returns
        // true.
        if (result.numberOfInserts() == labels.size() || result.numberOfUpdates() == labels.size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first matching row, or null when no row has this label_id.
     */
    public Label getLabel(int labelId) {
        PreparedGetListOfObjects.Builder getBuilder = database.get().listOfObjects(Label.class);
        Query.CompleteBuilder query = Query.builder().table("labels");
        query.where(" label_id = ? ");
        query.whereArgs(new Object[]{Integer.valueOf(labelId)});
        // Ordering by _id makes the returned row the one with the lowest _id if several rows share
        // a label_id.
        query.orderBy("_id");
        List<Label> labelList = getBuilder.withQuery(query.build()).prepare().executeAsBlocking();
        if (labelList.size() > 0) {
            return labelList.get(0);
        }
        return null;
    }

    // Deletes all labels and returns the number of deleted rows.
    public int clear() {
        // The query has no where clause, so every row in the table is removed.
        return database.delete().byQuery(DeleteQuery.builder().table("labels").build()).prepare().executeAsBlocking().numberOfRowsDeleted();
    }

    // Deletes the labels with the given status and returns the number of deleted rows.
    public int deleteLabels(int status) {
        PreparedDelete.Builder deleteBuilder = database.delete();
        DeleteQuery.CompleteBuilder query = DeleteQuery.builder().table("labels");
        query.where(" status = ? ");
        query.whereArgs(Integer.valueOf(status));
        return deleteBuilder.byQuery(query.build()).prepare().executeAsBlocking().numberOfRowsDeleted();
    }

    /**
     * Inserts the label when no row has its label_id. Otherwise it copies name, content, image,
     * both counts and status onto each stored row with that id and writes them back. Position,
     * weight, subscription count, times and the deleted flag keep their stored values.
     */
    public boolean saveLabel(Label label) {
        PreparedGetListOfObjects.Builder getBuilder = database.get().listOfObjects(Label.class);
        Query.CompleteBuilder query = Query.builder().table("labels");
        query.where(" label_id = ? ");
        query.whereArgs(new Object[]{Integer.valueOf(label.getLabelId())});
        List<Label> labels = getBuilder.withQuery(query.build()).prepare().executeAsBlocking();
        // An empty result means the id is new, so the whole object is put and wasInserted()
        // becomes the result.
        if (labels == null || labels.isEmpty()) {
            return database.put().object(label).prepare().executeAsBlocking().wasInserted();
        } else {
            for (Label item : labels) {
                item.setLabelName(label.getLabelName());
                item.setLabelContent(label.getLabelContent());
                item.setLabelImage(label.getLabelImage());
                item.setDetailCount(label.getDetailCount());
                item.setDetailCountNew(label.getDetailCountNew());
                item.setStatus(label.getStatus());
            }
            PutResults result = database.put().objects(labels).prepare().executeAsBlocking();
            // Uses the same rule as saveLabels: all rows inserted or all rows updated.
            if (result.numberOfInserts() == labels.size() || result.numberOfUpdates() == labels.size()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Sets status on every row with this label_id and returns false, without writing anything,
     * when no such row exists.
     */
    public boolean updateFollowState(int labelId, int status) {
        PreparedGetListOfObjects.Builder getBuilder = database.get().listOfObjects(Label.class);
        Query.CompleteBuilder query = Query.builder().table("labels");
        query.where(" label_id = ? ");
        query.whereArgs(new Object[]{Integer.valueOf(labelId)});
        List<Label> labels = getBuilder.withQuery(query.build()).prepare().executeAsBlocking();
        if (labels == null || labels.isEmpty()) return false;
        for (Label item : labels) {
            item.setStatus(status);
        }
        PutResults result = database.put().objects(labels).prepare().executeAsBlocking();
        // Returns true only when the put reports every fetched row as inserted, or every one as
        // updated.
        if (result.numberOfInserts() == labels.size() || result.numberOfUpdates() == labels.size()) {
            return true;
        }
        return false;
    }
}
