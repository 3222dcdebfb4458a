package in.fenravo.storage.db.label;

import in.fenravo.data.network.entity.Label;

public class LabelKeyFilter extends c.f.a.d.e.a.a_2<Label> {
    @Override
    protected c.f.a.d.f.a_2 a(Label label) {
        c.f.a.d.f.a_2.c_2 query = c.f.a.d.f.a_2.d().a("labels");
        query.a("label_id = ?");
        query.a(Integer.valueOf(label.getLabelId()));
        return query.a();
    }
}
