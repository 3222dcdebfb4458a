package in.fenravo.core.db.joke;

import in.fenravo.data.network.entity.Joke;

/**
 * Matches rows by create_time alone, whatever their tab or fenravo_id.
 */
public class JokeWhereClause extends c.f.a.d.e.a.a_2<Joke> {
    @Override
    protected c.f.a.d.f.a_2 a(Joke item) {
        c.f.a.d.f.a_2.c_2 whereClause = c.f.a.d.f.a_2.d().a("jokes");
        whereClause.a("create_time = ?");
        whereClause.a(item.getCreateTime());
        return whereClause.a();
    }
}
