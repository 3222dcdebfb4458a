package in.fenravo.core.db.joke;

import android.content.ContentValues;

import c.f.a.d.e.c.g;

import f.i;

import in.fenravo.data.network.entity.Joke;

import java.util.List;

/**
 * Reads and writes the jokes table through the given database handle.
 */
public class JokeDao {
    private final c.f.a.d.c_2 database;

    public JokeDao(c.f.a.d.c_2 database) {
        this.database = database;
    }

    public boolean saveJokes(List<Joke> jokes) {
        g result = database.d().a(jokes).a().a();
        // Succeeds only when either count reported by the result equals the number of jokes passed
        // in.
        if (result.a() == jokes.size() || result.b() == jokes.size()) {
            return true;
        }
        return false;
    }

    /**
     * Updates every stored row with this fenravo_id, whatever its tab. Returns false when there is
     * none. Up and down counts are stored as text, and play count as an int.
     */
    public boolean updateCounts(int fenravoId, int upCount, int downCount, int playCount) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("fenravo_id", fenravoId);
        contentValues.put("up_count", upCount);
        contentValues.put("down_count", downCount);
        contentValues.put("play_count", playCount);

        c.f.a.d.e.b.d_2.a_2 select = database.b().a(Joke.class);
        c.f.a.d.f.c_2.c_3 selectFrom = c.f.a.d.f.c_2.j().a("jokes");
        selectFrom.b(" fenravo_id = ? ");
        selectFrom.a(new Object[]{fenravoId});
        List<Joke> jokes = select.a(selectFrom.a()).a().a();

        if (jokes == null || jokes.isEmpty()) return false;

        for (Joke item : jokes) {
            item.setUpCount(String.valueOf(upCount));
            item.setDownCount(String.valueOf(downCount));
            item.setPlayCount(playCount);
        }

        g result = database.d().a(jokes).a().a();
        if (result.a() == jokes.size() || result.b() == jokes.size()) {
            return true;
        }

        return false;
    }

    /**
     * Same lookup as updateCounts. Returns false when no row has this fenravo_id.
     */
    public boolean updateCommentCount(int fenravoId, int commentCount) {

        c.f.a.d.e.b.d_2.a_2 select = database.b().a(Joke.class);
        c.f.a.d.f.c_2.c_3 selectFrom = c.f.a.d.f.c_2.j().a("jokes");
        selectFrom.b(" fenravo_id = ? ");
        selectFrom.a(new Object[]{fenravoId});
        List<Joke> jokes = select.a(selectFrom.a()).a().a();

        if (jokes == null || jokes.isEmpty()) return false;

        for (Joke item : jokes) {
            item.setCommentCount(String.valueOf(commentCount));
        }

        g result = database.d().a(jokes).a().a();
        if (result.a() == jokes.size() || result.b() == jokes.size()) {
            return true;
        }

        return false;
    }

    /**
     * Tab "-1" is ordered by newest publish_time first, and other tabs by descending _id. Emits
     * one list, then completes. A null tabId throws in equals.
     */
    public f.c_2<List<Joke>> loadJokesByTab(final String tabId) {
        return f.c_2.a(new f.c_2.a_2<List<Joke>>() {
            @Override
            public void call(i<? super List<Joke>> subscriber) {
                String order = "_id desc";
                if (tabId.equals(String.valueOf(-1))) {
                    order = "publish_time desc";
                }
                c.f.a.d.e.b.d_2.a_2 select = database.b().a(Joke.class);
                c.f.a.d.f.c_2.c_3 selectFrom = c.f.a.d.f.c_2.j().a("jokes");
                selectFrom.b("tab_id = ?");
                selectFrom.a(new Object[]{tabId});
                selectFrom.a(order);
                List<Joke> jokes = select.a(selectFrom.a()).a().a();

                c.g.a.a_2.b("tab " + tabId + " jokes : " + jokes.size());
                subscriber.onNext(jokes);
                subscriber.onCompleted();
            }
        }).b(f.q.a_2.b());
    }

    // Deletes the tab's jokes created before the given time and returns the number of deleted rows.
    public int countOlderJokes(long time, String tabId) {

        // The argument order must follow the placeholders: time, then tabId.
        Object[] args = new Object[]{time, tabId};
        c.f.a.d.e.a.d_2.a_2 select = database.a();
        c.f.a.d.f.a_2.c_2 selectFrom = c.f.a.d.f.a_2.d().a("jokes");
        selectFrom.a("create_time < ? AND tab_id = ?");
        selectFrom.a(args);

        return select.a(selectFrom.a()).a().a().b();
    }

    // Deletes each given fenravo id from the tab and returns the total number of deleted rows.
    public int countJokesInTab(int category, int[] tabs) {
        // Each value in tabs binds to fenravo_id, and category binds to tab_id. An empty array
        // returns 0.
        int count = 0;
        for (int i = 0; i < tabs.length; i++) {
            int current = tabs[i];

            Object[] args = new Object[]{current, category};
            c.f.a.d.e.a.d_2.a_2 select = database.a();
            c.f.a.d.f.a_2.c_2 selectFrom = c.f.a.d.f.a_2.d().a("jokes");
            selectFrom.a("fenravo_id = ? AND tab_id = ?");
            selectFrom.a(args);

            count += select.a(selectFrom.a()).a().a().b();
        }
        return count;
    }

    public long latestCreateTime() {
        c.f.a.d.e.b.d_2.a_2 select = database.b().a(Joke.class);
        c.f.a.d.f.c_2.c_3 selectFrom = c.f.a.d.f.c_2.j().a("jokes");
        selectFrom.a("create_time");
        selectFrom.a(1);
        List<Joke> jokes = select.a(selectFrom.a()).a().a();
        // Returns the create time of the first row fetched, or 0 when none is returned.
        if (jokes.size() > 0) {
            return jokes.get(0).getCreateTime();
        } else {
            return 0;
        }
    }
}
