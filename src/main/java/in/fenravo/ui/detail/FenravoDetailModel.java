/*
 * Declares the detail screen's data calls: one item, a comment, pages of its replies, posting and
 * liking a reply, and liking a comment. Each returns an RxJava Observable for the presenter to
 * subscribe to.
 */
package in.fenravo.ui.detail;

import rx.Observable;

import in.fenravo.base.Refreshable;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.CommentReply;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

public interface FenravoDetailModel extends Refreshable {
    Observable<FenravoItem> fetchItem(int accountId, int fenravoId);

    Observable<Comment> loadCommentDetail(int commentId);

    Observable<List<CommentReply>> loadReplies(int commentId, int page, int pageSize);

    Observable<ServerResponse> postReply(int accountId, int commentId, String content);

    Observable<ServerResponse> likeReply(int accountId, int replyId);

    Observable<ServerResponse> upComment(FenravoComment fenravoComment);
}
