/*
 * Presenter contract for the comment list: page loading, deleting selected comments and reset.
 */
package in.fenravo.ui.userComment;

import in.fenravo.base.Resettable;
import in.fenravo.data.network.entity.Comment;

import java.util.List;

public interface CommentPresenter extends Resettable {
    void loadComments(int authorId, int page, int pageSize);

    void deleteSelected(List<Comment> comments);
}
