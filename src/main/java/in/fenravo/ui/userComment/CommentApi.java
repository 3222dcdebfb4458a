/*
 * Data source contract for a user's comments: fetch one page of comments for an account, and
 * delete comments by id.
 */
package in.fenravo.ui.userComment;

import rx.Observable;

import in.fenravo.base.Refreshable;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

public interface CommentApi extends Refreshable {

    Observable<ServerResponse> deleteComments(List<Integer> commentIds);

    Observable<List<Comment>> getComments(final int accountId, final int page, final int pageSize);

}
