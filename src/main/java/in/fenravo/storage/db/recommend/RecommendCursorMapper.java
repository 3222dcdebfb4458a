package in.fenravo.storage.db.recommend;

import android.database.Cursor;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

import in.fenravo.bean.Stats;

/**
 * Stats fields carry the columns: left recommend_type, top fenravo_id, right tab_id, bottom
 * valid_time.
 */
public class RecommendCursorMapper extends DefaultGetResolver<Stats> {
    @Override
    public Stats mapFromCursor(Cursor cursor) {
        Stats stats = new Stats();
        stats.setLeft(cursor.getInt(cursor.getColumnIndex("recommend_type")));
        stats.setTop(cursor.getInt(cursor.getColumnIndex("fenravo_id")));
        stats.setRight(cursor.getInt(cursor.getColumnIndex("tab_id")));
        stats.setBottom(cursor.getInt(cursor.getColumnIndex("valid_time")));
        return stats;
    }
}
