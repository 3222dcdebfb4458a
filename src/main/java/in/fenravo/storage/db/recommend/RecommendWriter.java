/*
 * Maps a Stats object onto the recommends table for StorIO puts. mapToUpdateQuery finds an
 * existing row, mapToInsertQuery names the table for a new row, and mapToContentValues supplies
 * four column values for either write. The column names are the ones RecommendCursorMapper reads.
 */
package in.fenravo.storage.db.recommend;

import android.content.ContentValues;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

import in.fenravo.bean.Stats;

public class RecommendWriter extends DefaultPutResolver<Stats> {

    @Override
    protected InsertQuery mapToInsertQuery(Stats recommend) {
        return InsertQuery.builder().table("recommends").build();
    }

    @Override
    protected ContentValues mapToContentValues(Stats recommend) {
        ContentValues values = new ContentValues();
        // Only these four fields are written, so other fields of Stats are not persisted by this
        // writer.
        values.put("recommend_type", recommend.getType());
        values.put("fenravo_id", recommend.getFenravoId());
        values.put("tab_id", recommend.getTabId());
        values.put("valid_time", recommend.getExpireTime());
        return values;
    }

    /**
     * A row is identified by fenravo_id, tab_id and recommend_type together, so one id can sit in
     * several tabs. The arguments follow the placeholders: fenravoId, tabId, type.
     */
    @Override
    protected UpdateQuery mapToUpdateQuery(Stats recommend) {
        UpdateQuery.CompleteBuilder query = UpdateQuery.builder().table("recommends");
        query.where("fenravo_id = ? AND tab_id = ? AND recommend_type = ?");
        query.whereArgs(Integer.valueOf(recommend.getFenravoId()), Integer.valueOf(recommend.getTabId()), Integer.valueOf(recommend.getType()));
        return query.build();
    }
}
