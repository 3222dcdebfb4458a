package in.fenravo.storage.db.label;

import android.content.ContentValues;

import c.f.a.d.e.c.g;

import in.fenravo.data.network.entity.Label;

import java.util.List;

public class LabelStore {
    private final c.f.a.d.c_2 database;

    public LabelStore(c.f.a.d.c_2 database) {
        this.database = database;
    }

    /**
     * True only when one of the two counts on the save result equals labels.size(); any other
     * outcome returns false.
     */
    public boolean saveLabels(List<Label> labels) {
        g result = database.d().a(labels).a().a();
        if (result.a() == labels.size() || result.b() == labels.size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first row with this label_id, bound as an argument, or null when no row has it.
     */
    public Label findLabel(int labelId) {
        c.f.a.d.e.b.d_2.a_2 getBuilder = database.b().a(Label.class);
        c.f.a.d.f.c_2.c_3 query = c.f.a.d.f.c_2.j().a("labels");
        query.b(" label_id = ? ");
        query.a(new Object[]{Integer.valueOf(labelId)});
        query.a("_id");
        List<Label> labelList = getBuilder.a(query.a()).a().a();
        if (labelList.size() > 0) {
            return labelList.get(0);
        }
        return null;
    }

    // Deletes all labels and returns the number of deleted rows.
    public int countLabels() {
        return database.a().a(c.f.a.d.f.a_2.d().a("labels").a()).a().a().b();
    }

    // Deletes the labels with the given status and returns the number of deleted rows.
    public int countLabelsByStatus(int status) {
        c.f.a.d.e.a.d_2.a_2 deleteBuilder = database.a();
        c.f.a.d.f.a_2.c_2 query = c.f.a.d.f.a_2.d().a("labels");
        query.a(" status = ? ");
        query.a(Integer.valueOf(status));
        return deleteBuilder.a(query.a()).a().a().b();
    }

    /**
     * Inserts the label when no row has its label_id. Otherwise it copies only name, content,
     * image, both detail counts and status onto every matching row and saves them. Position,
     * weight, subscription count, times and the deleted flag keep their stored values.
     */
    public boolean saveLabel(Label label) {
        ContentValues values = new ContentValues();
        values.put("label_id", label.getLabelId());
        c.f.a.d.e.b.d_2.a_2 getBuilder = database.b().a(Label.class);
        c.f.a.d.f.c_2.c_3 query = c.f.a.d.f.c_2.j().a("labels");
        query.b(" label_id = ? ");
        query.a(new Object[]{Integer.valueOf(label.getLabelId())});
        List<Label> labels = getBuilder.a(query.a()).a().a();
        if (labels == null || labels.isEmpty()) {
            return database.d().a(label).a().a().c();
        } else {
            for (Label item : labels) {
                item.setLabelName(label.getLabelName());
                item.setLabelContent(label.getLabelContent());
                item.setLabelImage(label.getLabelImage());
                item.setDetailCount(label.getDetailCount());
                item.setDetailCountNew(label.getDetailCountNew());
                item.setStatus(label.getStatus());
            }
            g result = database.d().a(labels).a().a();
            if (result.a() == labels.size() || result.b() == labels.size()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Never inserts a row: returns false when no row has labelId. Only status changes on the
     * matching rows, and success follows the same count rule as saveLabels.
     */
    public boolean updateLabelStatus(int labelId, int status) {
        ContentValues values = new ContentValues();
        values.put("label_id", labelId);
        values.put("status", status);
        c.f.a.d.e.b.d_2.a_2 getBuilder = database.b().a(Label.class);
        c.f.a.d.f.c_2.c_3 query = c.f.a.d.f.c_2.j().a("labels");
        query.b(" label_id = ? ");
        query.a(new Object[]{Integer.valueOf(labelId)});
        List<Label> labels = getBuilder.a(query.a()).a().a();
        if (labels == null || labels.isEmpty()) return false;
        for (Label item : labels) {
            item.setStatus(status);
        }
        g result = database.d().a(labels).a().a();
        if (result.a() == labels.size() || result.b() == labels.size()) {
            return true;
        }
        return false;
    }
}
