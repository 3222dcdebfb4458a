/*
 * Lazily created shared instance that forwards comment fetches and deletes to the app's settings
 * object and returns its observables as they are. refresh does nothing here.
 */
package in.fenravo.ui.userComment;

import rx.Observable;

import in.fenravo.App;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

public class CommentApiImpl implements CommentApi {

    private static CommentApiImpl instance;

    /**
     * The instance is created on the first call and the same one is returned afterwards.
     */
    public static CommentApiImpl getInstance() {
        if (instance == null) {
            instance = new CommentApiImpl();
        }
        return instance;
    }


    @Override
    public Observable<ServerResponse> deleteComments(List<Integer> commentIds) {
        return App.getInstance().getSettings().deleteComments(commentIds);
    }

    @Override
    public void refresh() {

    }

    @Override
    public Observable<List<Comment>> getComments(final int accountId, final int page, final int pageSize) {
        return App.getInstance().getSettings().fetchUserComments(accountId, page, pageSize);
    }
}
