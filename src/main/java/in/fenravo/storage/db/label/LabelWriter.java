/*
 * Maps a Label onto the labels table for StorIO puts. mapToUpdateQuery selects an existing row by
 * label_id, mapToInsertQuery names the table for a new row, and mapToContentValues supplies the
 * same column values for either write. Because the update matches on label_id, putting a label
 * whose id is already stored changes that row instead of adding another.
 */
package in.fenravo.storage.db.label;

import android.content.ContentValues;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

import in.fenravo.data.network.entity.Label;

/**
 * Writes a Label to the labels table; the column keys in mapToContentValues() are the ones
 * LabelCursorMapper reads back, so renaming one means renaming both.
 */
public class LabelWriter extends DefaultPutResolver<Label> {

    @Override
    protected InsertQuery mapToInsertQuery(Label label) {
        return InsertQuery.builder().table("labels").build();
    }

    @Override
    protected ContentValues mapToContentValues(Label label) {
        ContentValues values = new ContentValues();
        // label_id is stored as an ordinary column and is the key used by the update, the delete
        // and all of LabelStore's lookups.
        values.put("label_id", label.getLabelId());
        values.put("label_name", label.getLabelName());
        values.put("label_position", label.getLabelPosition());
        values.put("label_weight", label.getWeight());
        values.put("label_image_url", label.getLabelImage());
        values.put("label_content", label.getLabelContent());
        // The getDetailCount value goes to label_count and getDetailCountNew goes to
        // label_new_count, matching the columns the cursor mapper reads back.
        values.put("label_count", label.getDetailCount());
        values.put("subscription_count", label.getSubscriptionCount());
        values.put("create_time", label.getCreateTime());
        values.put("update_time", label.getUpdateTime());
        values.put("status", label.getStatus());
        values.put("label_new_count", label.getDetailCountNew());
        values.put("is_deleted", label.isDeleted());
        return values;
    }

    @Override
    protected UpdateQuery mapToUpdateQuery(Label label) {
        UpdateQuery.CompleteBuilder query = UpdateQuery.builder().table("labels");
        // Every row sharing this label_id is updated by one put, so duplicate ids receive
        // identical values.
        query.where("label_id = ?");
        query.whereArgs(Integer.valueOf(label.getLabelId()));
        return query.build();
    }

}
