/*
 * Supplies the delete query StorIO runs when a single Stats object is deleted from the recommends
 * table. The key it uses is given below.
 */
package in.fenravo.storage.db.recommend;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

import in.fenravo.bean.Stats;

public class RecommendKeyFilter extends DefaultDeleteResolver<Stats> {

    /**
     * Matches on fenravo_id only, across every tab and type, unlike
     * RecommendWriter.mapToUpdateQuery().
     */
    @Override
    protected DeleteQuery mapToDeleteQuery(Stats stats) {
        DeleteQuery.CompleteBuilder query = DeleteQuery.builder().table("recommends");
        query.where("fenravo_id = ?");
        query.whereArgs(Integer.valueOf(stats.getFenravoId()));
        return query.build();
    }
}
