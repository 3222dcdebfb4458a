/*
 * Supplies the delete query StorIO runs when a Label object is deleted. It removes the labels rows
 * whose label_id equals that object's id.
 */
package in.fenravo.storage.db.label;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

import in.fenravo.data.network.entity.Label;

public class LabelKeyFilter extends DefaultDeleteResolver<Label> {
    @Override
    protected DeleteQuery mapToDeleteQuery(Label label) {
        DeleteQuery.CompleteBuilder query = DeleteQuery.builder().table("labels");
        query.where("label_id = ?");
        query.whereArgs(Integer.valueOf(label.getLabelId()));
        return query.build();
    }
}
