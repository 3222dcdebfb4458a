/*
 * View contract that the presenter drives: show a page of comments, the loading, result, empty and
 * delete states, and remove deleted rows.
 */
package in.fenravo.ui.userComment;

import in.fenravo.base.Playable;
import in.fenravo.data.network.entity.Comment;

import java.util.List;

public interface CommentView extends Playable {

    void showComments(List<Comment> items);

    void showLoadResult();

    void showLoading();

    void showDeleteResult(boolean success);

    void showEmpty();

    void removeEditedComments(List<Comment> comments);
}
