/*
 * Lazily created singleton that forwards each call to the network service held in App's settings
 * and returns that Observable. The one exception is fetchItem, which also maps the fetched Joke
 * entity to a FenravoItem.
 */
package in.fenravo.ui.detail;

import rx.Observable;
import rx.functions.Func1;

import in.fenravo.App;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.CommentReply;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

public class FenravoDetailModelImpl implements FenravoDetailModel {

    private static FenravoDetailModelImpl instance = null;

    private FenravoDetailModelImpl() {

    }

    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized FenravoDetailModelImpl getInstance() {
        if (instance == null) {
            instance = new FenravoDetailModelImpl();
        }
        return instance;
    }

    @Override
    public Observable<FenravoItem> fetchItem(int accountId, int fenravoId) {
        return App.getInstance().getSettings().fetchJokeDetail(accountId, fenravoId).map(new Func1<Joke, FenravoItem>() {
            @Override
            public FenravoItem call(Joke joke) {
                // A null Joke maps to null, and the presenter passes that value on to showItem.
                if (joke != null) {
                    return FenravoItem.fromEntity(joke);
                } else {
                    return null;
                }
            }
        });
    }

    @Override
    public Observable<List<CommentReply>> loadReplies(int commentId, int page, int pageSize) {
        return App.getInstance().getSettings().fetchCommentReplies(commentId, page, pageSize);
    }

    @Override
    public Observable<ServerResponse> postReply(int accountId, int commentId, String content) {
        return App.getInstance().getSettings().postCommentReply(accountId, commentId, content);
    }

    @Override
    public Observable<Comment> loadCommentDetail(int commentId) {
        return App.getInstance().getSettings().fetchCommentDetail(commentId);
    }

    /**
     * Nothing is cached here, so there is no state to clear.
     */
    @Override
    public void refresh() {

    }

    @Override
    public Observable<ServerResponse> likeReply(int accountId, int replyId) {
        // likeCommentReply takes replyId first and accountId second, the reverse of this method's
        // parameter order.
        return App.getInstance().getSettings().likeCommentReply(replyId, accountId);
    }

    @Override
    public Observable<ServerResponse> upComment(FenravoComment fenravoComment) {
        // Only commentId and accountId are sent; nothing else from the comment is used.
        return App.getInstance().getSettings().likeComment(fenravoComment.commentId, fenravoComment.accountId);
    }

}
