/*
 * Builds a Stats object from one row of the recommends table. StorIO calls mapFromCursor once for
 * each row when RecommendStore reads recommends.
 */
package in.fenravo.storage.db.recommend;

import android.database.Cursor;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

import in.fenravo.bean.Stats;

/**
 * Stats fields carry the columns: type recommend_type, fenravoId fenravo_id, tabId tab_id,
 * expireTime valid_time.
 */
public class RecommendCursorMapper extends DefaultGetResolver<Stats> {
    @Override
    public Stats mapFromCursor(Cursor cursor) {
        // Only four columns are read, so any other fields of Stats keep their defaults.
        Stats stats = new Stats();
        stats.setType(cursor.getInt(cursor.getColumnIndex("recommend_type")));
        stats.setFenravoId(cursor.getInt(cursor.getColumnIndex("fenravo_id")));
        stats.setTabId(cursor.getInt(cursor.getColumnIndex("tab_id")));
        stats.setExpireTime(cursor.getInt(cursor.getColumnIndex("valid_time")));
        return stats;
    }
}
