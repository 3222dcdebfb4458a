package in.fenravo.storage.db.label;

import android.content.ContentValues;

import c.f.a.d.f.e_2;

import in.fenravo.data.network.entity.Label;

/**
 * Writes a Label to the labels table; the column keys in a() are the ones LabelCursorMapper reads
 * back, so renaming one means renaming both.
 */
public class LabelWriter extends c.f.a.d.e.c.a_2<Label> {

    @Override
    protected c.f.a.d.f.b_2 b(Label label) {
        return c.f.a.d.f.b_2.c().a("labels").a();
    }

    @Override
    protected ContentValues a(Label label) {
        ContentValues values = new ContentValues();
        values.put("label_id", label.getLabelId());
        values.put("label_name", label.getLabelName());
        values.put("label_position", label.getLabelPosition());
        values.put("label_weight", label.getWeight());
        values.put("label_image_url", label.getLabelImage());
        values.put("label_content", label.getLabelContent());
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
    protected e_2 c(Label label) {
        e_2.c_2 query = e_2.d().a("labels");
        query.a("label_id = ?");
        query.a(Integer.valueOf(label.getLabelId()));
        return query.a();
    }

}
