package in.fenravo.storage.db.recommend;

import android.content.ContentValues;

import c.f.a.d.f.e_2;

import in.fenravo.bean.Stats;

public class RecommendWriter extends c.f.a.d.e.c.a_2<Stats> {

    @Override
    protected c.f.a.d.f.b_2 b(Stats recommend) {
        return c.f.a.d.f.b_2.c().a("recommends").a();
    }

    @Override
    protected ContentValues a(Stats recommend) {
        ContentValues values = new ContentValues();
        values.put("recommend_type", recommend.getLeft());
        values.put("fenravo_id", recommend.getTop());
        values.put("tab_id", recommend.getRight());
        values.put("valid_time", recommend.getBottom());
        return values;
    }

    /**
     * A row is identified by fenravo_id, tab_id and recommend_type together, so one id can sit in
     * several tabs. The arguments follow the placeholders: top, right, left.
     */
    @Override
    protected e_2 c(Stats recommend) {
        e_2.c_2 query = e_2.d().a("recommends");
        query.a("fenravo_id = ? AND tab_id = ? AND recommend_type = ?");
        query.a(Integer.valueOf(recommend.getTop()), Integer.valueOf(recommend.getRight()), Integer.valueOf(recommend.getLeft()));
        return query.a();
    }
}
