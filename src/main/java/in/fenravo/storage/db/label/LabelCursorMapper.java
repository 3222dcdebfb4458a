/*
 * Rebuilds a Label from the current row of a cursor over the labels table. It reads each column by
 * the same name that LabelWriter stores it under. StorIO calls mapFromCursor once for each row
 * when it resolves a get for Label, as in the reads in LabelStore.
 */
package in.fenravo.storage.db.label;

import android.database.Cursor;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

import in.fenravo.data.network.entity.Label;

public class LabelCursorMapper extends DefaultGetResolver<Label> {
    @Override
    public Label mapFromCursor(Cursor cursor) {
        // A new Label is made for each call, so each row of a result becomes its own object.
        Label label = new Label();
        // getColumnIndex returns -1 for a column the query did not select, and reading index -1
        // fails, so every column named here must be in the result set.
        label.setLabelId(cursor.getInt(cursor.getColumnIndex("label_id")));
        label.setLabelName(cursor.getString(cursor.getColumnIndex("label_name")));
        label.setLabelPosition(cursor.getInt(cursor.getColumnIndex("label_position")));
        label.setWeight(cursor.getInt(cursor.getColumnIndex("label_weight")));
        label.setLabelImage(cursor.getString(cursor.getColumnIndex("label_image_url")));
        label.setLabelContent(cursor.getString(cursor.getColumnIndex("label_content")));
        label.setDetailCount(cursor.getInt(cursor.getColumnIndex("label_count")));
        label.setSubscriptionCount(cursor.getInt(cursor.getColumnIndex("subscription_count")));
        // Both times are read as long and kept as stored, with no unit conversion.
        label.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        label.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        label.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        label.setDetailCountNew(cursor.getInt(cursor.getColumnIndex("label_new_count")));
        label.setDeleted(cursor.getInt(cursor.getColumnIndex("is_deleted")));
        return label;
    }
}
