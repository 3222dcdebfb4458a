/*
 * Builds the delete query StorIO runs when a Joke object is deleted.
 */
package in.fenravo.core.db.joke;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

import in.fenravo.data.network.entity.Joke;

/**
 * Matches rows by create_time alone, whatever their tab or fenravo_id.
 */
public class JokeWhereClause extends DefaultDeleteResolver<Joke> {
    @Override
    protected DeleteQuery mapToDeleteQuery(Joke item) {
        DeleteQuery.CompleteBuilder whereClause = DeleteQuery.builder().table("jokes");
        whereClause.where("create_time = ?");
        // Every row sharing that create_time is deleted, so two jokes created at the same time are
        // removed together.
        whereClause.whereArgs(item.getCreateTime());
        return whereClause.build();
    }
}
