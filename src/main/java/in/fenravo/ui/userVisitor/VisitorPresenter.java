/*
 * Runs visitor loads for a view. It checks that the view is ready and asks the view to refresh its
 * empty state. It then subscribes to the repository's observable with callbacks on the Android
 * main thread, caches and shows each non-null list, and reports completion or error back to the
 * view. The view and the repository can be replaced through the register overloads.
 */
package in.fenravo.ui.userVisitor;

import rx.Subscriber;

import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.bean.Visitor;

import com.orhanobut.logger.Logger;

import rx.android.schedulers.AndroidSchedulers;

import java.util.List;

public class VisitorPresenter implements VisitorPresenterContract{

    /**
     * Both fields can be swapped through register; loadVisitors uses whatever is set when it runs.
     */
    private VisitorView view;
    private VisitorRepository repository;

    public VisitorPresenter(VisitorView view, VisitorRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    @Override
    public void reset() {

    }

    /**
     * isReady is checked first: when offline, the view is released and nothing is fetched.
     * refreshEmptyState runs before subscribing. observeOn puts every callback on the main thread,
     * where view methods may touch UI.
     */
    public void loadVisitors(String token) {
        if (!view.isReady()) {
            view.release();
            return;
        }
        view.refreshEmptyState();
        repository.fetchVisitors(token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Visitor>>() {
                    @Override
                    public void onNext(List<Visitor> visitors) {
                        Logger.d("onNext: " + (visitors != null ? visitors.size() : 0) + " -- "
                                + (visitors != null && !visitors.isEmpty() ? String.valueOf(visitors.get(0)) : null));
                        if(visitors != null) {
                            repository.cacheVisitors(visitors);
                            view.showVisitors(visitors);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (view != null) {
                            view.onLoadCompleted();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("onError: " + e);
                        if (view != null) {
                            view.showEmptyState();
                        }
                    }
                });
    }

    /**
     * Only a Playable that is also a VisitorView is accepted; anything else leaves the current
     * view in place.
     */
    @Override
    public void register(Playable playable) {
        if (playable instanceof VisitorView) {
            view = (VisitorView) playable;
        }
    }

    @Override
    public void register(Refreshable refreshable) {
        if (refreshable instanceof VisitorRepository) {
            repository = (VisitorRepository) refreshable;
        }
    }
}
