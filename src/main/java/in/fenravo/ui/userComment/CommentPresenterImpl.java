/*
 * Presenter that runs comment loading and deletion against a CommentApi and reports results to a
 * CommentView on the Android main thread. Both operations first ask the view whether it is ready
 * and, if not, call release and stop. Loading shows the loading state, passes each emitted page to
 * showComments, and then calls showLoadResult on completion or showEmpty on error. The register
 * methods swap in a new view or repository by casting, and reset does nothing.
 */
package in.fenravo.ui.userComment;

import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.ArrayList;
import java.util.List;

public class CommentPresenterImpl implements CommentPresenter {
    private CommentApi repository;
    private CommentView view;

    public CommentPresenterImpl(CommentView view, CommentApi repository) {
        this.view = view;
        this.repository = repository;
    }

    @Override
    public void loadComments(final int authorId, int page, int pageSize) {
        if (!view.isReady()) {
            view.release();
            return;
        }
        view.showLoading();
        Logger.d("subscribeCommentItems authorId:" + authorId + " page:" + page);
        repository.getComments(authorId, page, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Comment>>() {
                    @Override
                    public void onCompleted() {
                        if (view != null) {
                            view.showLoadResult();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("onError: " + e);
                        if (view != null) {
                            view.showEmpty();
                        }
                    }

                    @Override
                    public void onNext(List<Comment> items) {
                        Logger.d("onNext: " + items.size());
                        if (view != null) {
                            view.showComments(items);
                        }
                    }
                });
    }

    @Override
    public void deleteSelected(final List<Comment> comments) {
        if (!view.isReady()) {
            view.release();
            return;
        }
        // Only the ids go to the server, in list order; the original Comment objects are kept so
        // the same ones can be removed from the view.
        List<Integer> commentIdList = new ArrayList<>();
        for (int i = 0; i < comments.size(); i++) {
            commentIdList.add(comments.get(i).getCommentId());
        }
        repository.deleteComments(commentIdList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServerResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("onError: " + e);
                        if (view != null) {
                            view.showDeleteResult(false);
                        }
                    }

                    @Override
                    public void onNext(ServerResponse item) {
                        Logger.d("onNext getStatus: " + item.getStatus());
                        // On success the rows are removed before showDeleteResult(true) is called.
                        // This order matters because the fragment passes its own selection list,
                        // and showDeleteResult clears it.
                        if (view != null && repository != null) {
                            if (item.getSuccess()) {
                                view.removeEditedComments(comments);
                                view.showDeleteResult(true);
                            } else {
                                view.showDeleteResult(false);
                            }
                        }
                    }
                });
    }

    @Override
    public void reset() {
    }

    @Override
    public void register(final Playable view) {
        // The argument must be a CommentView; any other Playable makes the cast throw.
        this.view = (CommentView) view;
    }

    @Override
    public void register(final Refreshable dataSource) {
        this.repository = (CommentApi) dataSource;
    }
}
