/*
 * Actions the detail screen asks for. Each one starts a model request and reports back through
 * FenravoDetailView.
 */
package in.fenravo.ui.detail;

import in.fenravo.base.Resettable;
import in.fenravo.bean.FenravoComment;

public interface FenravoDetailPresenter extends Resettable {
    void loadItem(int accountId, int fenravoId);

    void loadCommentDetail(int commentId);


    void loadReplies(int commentId, int page, int pageSize);

    void sendReply(int commentId, String content);

    void upComment(FenravoComment fenravoComment);

    void likeReply(int replyId);
}
