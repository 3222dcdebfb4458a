package in.fenravo.storage.db.recommend;

import in.fenravo.bean.Stats;

public class RecommendKeyFilter extends c.f.a.d.e.a.a_2<Stats> {

    /**
     * Matches on fenravo_id only, across every tab and type, unlike RecommendWriter.c().
     */
    @Override
    protected c.f.a.d.f.a_2 a(Stats stats) {
        c.f.a.d.f.a_2.c_2 query = c.f.a.d.f.a_2.d().a("recommends");
        query.a("fenravo_id = ?");
        query.a(Integer.valueOf(stats.getTop()));
        return query.a();
    }
}
