package in.fenravo.storage.db.recommend;

import c.f.a.d.e.c.g;

import f.i;

import in.fenravo.bean.Stats;

import java.util.List;

public class RecommendStore {
    private final c.f.a.d.c_2 database;

    public RecommendStore(c.f.a.d.c_2 database) {
        this.database = database;
    }

    /**
     * The log runs when the observable is built; the query runs on each subscription and returns
     * rows of one tab and type, highest _id first.
     */
    public f.c_2<List<Stats>> observeRecommends(final int tabId, final int type) {
        c.g.a.a_2.b("getAllRecommendsObservable tabId:" + tabId + " type:" + type);
        return f.c_2.a(new f.c_2.a_2<List<Stats>>() {
            @Override
            public void call(i<? super List<Stats>> subscriber) {
                c.f.a.d.e.b.d_2.a_2 getBuilder = database.b().a(Stats.class);
                c.f.a.d.f.c_2.c_3 query = c.f.a.d.f.c_2.j().a("recommends");
                query.b("tab_id = ? AND recommend_type = ?");
                query.a(Integer.valueOf(tabId), Integer.valueOf(type));
                query.a("_id desc");
                List<Stats> recommends = getBuilder.a(query.a()).a().a();
                c.g.a.a_2.b("getAllRecommendsObservable recommends:" + recommends.size() + " tabId:" + tabId);
                subscriber.onNext(recommends);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * True only when one of the two counts on the save result equals list.size().
     */
    public boolean saveRecommends(List<Stats> list) {
        g result = database.d().a(list).a().a();
        if (result.a() == list.size() || result.b() == list.size()) {
            return true;
        } else {
            return false;
        }
    }

    // Deletes the recommends of the given tab and type and returns the number of deleted rows.
    public int countRecommends(int tabId, int type) {
        c.f.a.d.e.a.d_2.a_2 deleteBuilder = database.a();
        c.f.a.d.f.a_2.c_2 query = c.f.a.d.f.a_2.d().a("recommends");
        query.a("tab_id = ? AND recommend_type = ?");
        query.a(Integer.valueOf(tabId), Integer.valueOf(type));
        return deleteBuilder.a(query.a()).a().a().b();
    }

    /**
     * Ids are written into the IN list as numbers, while tabId and type fill the two placeholders
     * in that order. Ids [5, 7] give "fenravo_id in (5,7)". An empty list gives "in ()", which
     * SQLite evaluates as false, so nothing is deleted.
     */
    public int deleteOldRecommends(int tabId, int type, List<Integer> fenravoIds) {
        StringBuilder sb = new StringBuilder();
        sb.append("tab_id = ? AND recommend_type = ? AND fenravo_id in (");
        for (int i = 0; i < fenravoIds.size(); ++i) {
            if (i > 0) sb.append(",");
            sb.append(String.valueOf(fenravoIds.get(i)));
        }
        sb.append(")");
        c.g.a.a_2.b("deleteOldRecommends:" + sb);
        c.f.a.d.e.a.d_2.a_2 deleteBuilder = database.a();
        c.f.a.d.f.a_2.c_2 query = c.f.a.d.f.a_2.d().a("recommends");
        query.a(sb.toString());
        query.a(Integer.valueOf(tabId), Integer.valueOf(type));
        return deleteBuilder.a(query.a()).a().a().b();
    }

    // Deletes all recommends and returns the number of deleted rows.
    public int countAllRecommends() {
        return database.a().a(c.f.a.d.f.a_2.d().a("recommends").a()).a().a().b();
    }
}
