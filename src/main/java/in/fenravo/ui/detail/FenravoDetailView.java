/*
 * Callbacks the presenter uses to update the detail screen: the item, the comment detail, pages of
 * replies, a newly posted reply, and loading and send results.
 */
package in.fenravo.ui.detail;

import in.fenravo.base.Playable;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.CommentReply;

import java.util.List;

public interface FenravoDetailView extends Playable {
    void showItem(FenravoItem fenravoItem);

    void showReplies(List<CommentReply> replies);

    void onLoadComplete();

    void onLoadError();

    void showLoading();

    void onReplySent(boolean success);

    void addReply(CommentReply reply);

    void showCommentDetail(Comment comment);
}
