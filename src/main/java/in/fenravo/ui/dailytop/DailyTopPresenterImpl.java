/*
 * Connects a DailyTopView to a DailyTopModel and delivers every result on the Android main thread.
 * loadItems and postUserAction run only when both view and model are set. When the view reports it
 * is not ready, they call release() instead of making a request. loadRecommend goes straight to
 * the model. The register methods can swap the view or the model after construction.
 */
package in.fenravo.ui.dailytop;

import common.util.log.Logger;

import in.fenravo.App;
import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.social.SocialManager;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import java.util.List;

public class DailyTopPresenterImpl implements DailyTopPresenter {

    private DailyTopView view;

    private DailyTopModel model;

    public DailyTopPresenterImpl(DailyTopView view, DailyTopModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void loadItems(int accountId) {
        if (view != null && model != null) {
            // isReady reflects network connectivity. When it is false the view shows its offline
            // message and no fetch starts.
            if (!view.isReady()) {
                view.release();
                return;
            }

            // Results are observed on the main thread because every callback below updates views.
            model.fetchItems(accountId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<FenravoItem>>() {
                        @Override
                        public void onNext(List<FenravoItem> items) {
                            Logger.debug("onNext :" + items);

                            // A null or empty list shows the empty state and leaves the model's
                            // cache as it was. A non-empty list is shown first and then copied
                            // into the cache.
                            if (items == null || items.isEmpty()) {
                                if (view != null) {
                                    view.showEmpty();
                                }
                            } else {
                                if (view != null) {
                                    view.showItems(items);
                                }
                                model.setItems(items);
                            }
                        }

                        @Override
                        public void onCompleted() {}

                        @Override
                        public void onError(Throwable e) {
                            // Any fetch error ends in the same empty state as an empty result.
                            Logger.debug("onError :" + e);
                            if (view != null) {
                                view.showEmpty();
                            }
                        }
                    });
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void register(Playable playable) {
        // Only a Playable that is also a DailyTopView replaces the view. Anything else, including
        // null, is ignored.
        if (playable != null && playable instanceof DailyTopView) {
            view = (DailyTopView) playable;
        }
    }

    @Override
    public void register(Refreshable refreshable) {
        // The same rule applies to the model: only a DailyTopModel replaces it.
        if (refreshable != null && refreshable instanceof DailyTopModel) {
            model = (DailyTopModel) refreshable;
        }
    }

    @Override
    public void postUserAction(FenravoItem item, int action) {
        if (view != null && model != null) {
            if (!view.isReady()) {
                view.release();
                return;
            }

            // The account id is read from SocialManager at call time, not stored in the presenter.
            App.getInstance().getSettings().sendUserAction(SocialManager.getInstance().getAccountId(), item, action)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        Logger.debug("_postUserAction success_" + response.getStatus());
                        // Status 1 counts as handled. Only a response with any other status calls
                        // refreshItemState, always with handled false, so the view can clear the
                        // item's action state.
                        boolean handled = response.getStatus() == 1;
                        if (!handled) {
                            if (view != null) {
                                view.refreshItemState(item, action, handled);
                            }
                        }
                    }, e -> {
                        // A failed request is handled like an unhandled response.
                        Logger.error("_postUserAction error_" + e);
                        if (view != null) {
                            view.refreshItemState(item, action, false);
                        }
                    });
        }
    }

    @Override
    public void loadRecommend(int actId, int place) {
        // Errors are only logged, so a failed recommend load leaves the view unchanged. A null
        // result is never passed on.
        model.fetchRecommend(SocialManager.getInstance().getAccountId(), actId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RecommendList>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(e);
                    }

                    @Override
                    public void onNext(RecommendList data) {
                        Logger.debug("onNext recommend:" + data);
                        if (view != null && data != null) {
                            view.showRecommend(data);
                        }
                    }
                });
    }
}
