/*
 * Connects a SearchView to a SearchDataSource. Each action first checks that both are attached and
 * that the view is ready. It then starts an Rx request whose results arrive on the Android main
 * thread. reset detaches both and clears the model, and after that every action returns early
 * until register supplies a new view and model.
 */
package in.fenravo.ui.search;

import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.App;
import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.repository.DataRepository;
import in.fenravo.social.SocialManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchPresenterImpl<T> implements SearchPresenter {

    private SearchView view;

    private SearchDataSource model;

    /**
     * Delay in seconds added to each loaded page before delivery. At 0, results pass straight
     * through.
     */
    private int delaySeconds = 0;

    public SearchPresenterImpl(SearchView view, SearchDataSource model) {
        this.view = view;
        this.model = model;
    }


    @Override
    public void followLabel(int followedId, boolean addFollow) {

        if (view == null || model == null){
            return;
        }

        Logger.i("sendLabelAction followedId:" + followedId + " addFollow:" + addFollow);
        // A view that is not ready is released and the request is dropped. loadResults and
        // likeItem open with the same check.
        if (!view.isReady()) {
            view.release();
            return;
        }
        UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        // Without a cached user, nothing is sent and the view's follow state is set to false.
        if (userInfo == null) {
            view.setFollowState(false);
            return;
        }
        // The view changes only on failure: a status other than 1, or an error, resets the follow
        // state to false. The null checks cover a reset that happens while the request is in
        // flight.
        model.followUser(userInfo, followedId, addFollow)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (((ServerResponse) resp).getStatus() != 1) {
                        if (view != null) {
                            view.setFollowState(false);

                        }
                    }
                }, throwable -> {
                    if (view != null) {
                        view.setFollowState(false);

                    }
                });
    }

    @Override
    public void reset() {
        // prepare must run before the reference is dropped, because after this the view cannot be
        // reached.
        if (view != null) {
            view.prepare();
        }
        view = null;
        // The model is cleared, not only detached, so the items it holds are gone for whoever uses
        // it next.
        if (model != null) {
            model.clear();
        }
        model = null;
    }

    @Override
    public void register(Playable playable) {

        // Any Playable that is not a SearchView leaves the current view unchanged, just as
        // register(Refreshable) ignores non-SearchDataSource objects.
        if (playable instanceof SearchView) {
            view = (SearchView) playable;
        }
    }

    @Override
    public void loadResults(String keyword, final int pageNo) {

        if (view == null || model == null) {
            return;
        }

        if (!view.isReady()) {
            view.release();
            return;
        }

        // Loading is shown before the user check, so the early return below has to hide it again.
        view.showLoading();

        UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        if (userInfo == null) {
            Logger.e("bad userInfo !");
            view.hideLoading();
            view.showError();
            return;
        }
        // The page size comes from the view and pageNo passes through unchanged; search starts at
        // page 0.
        model.searchPage(keyword, userInfo, pageNo, view.getPageSize())
                .delay(delaySeconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<T>>() {
                    @Override
                    public void onNext(List<T> datas) {
                        Logger.i("request PullDown FenravoItem size = " + datas.size());
                        // A reset during the request leaves view and model null, so late results
                        // are thrown away.
                        if (view == null || model == null) {
                            return;
                        }
                        // Items are stored in the model before the view shows them. The size
                        // passed on is this page's count only, not the accumulated total.
                        model.appendItems(datas);

                        int size = datas.size();
                        view.showResults(datas, size);
                    }

                    @Override
                    public void onCompleted() {
                        Logger.i("PullDown");
                        if (view != null) {
                            view.hideLoading();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.i("PullDown error: " + e.getLocalizedMessage());
                        e.printStackTrace();
                        if (view != null) {
                            view.showError();
                        }
                        unsubscribe();
                    }
                });

    }


     @Override
    public void register(Refreshable refreshable) {
        if (refreshable instanceof SearchDataSource) {
            model = (SearchDataSource) refreshable;
        }
    }

    @Override
    public void search(String keyword) {
        Logger.i("searchInjosyItems");
        loadResults(keyword, 0);
    }

    @Override
    public void likeItem(final FenravoItem fenravoItem, final int likeState) {

        if (view == null || model == null) {
            return;
        }

        if (!view.isReady()) {
            view.release();
            return;
        }
        DataRepository repository = App.getInstance().getSettings();
        UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        // Likes go straight to the repository rather than through the model. A missing user is
        // sent as account 0, and the response is only logged.
        repository.sendUserAction(userInfo == null ? 0 : userInfo.getAccountId(), fenravoItem, likeState)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> common.util.log.Logger.info(resp.getStatus()),
                        throwable -> common.util.log.Logger.error(throwable));
    }

}
