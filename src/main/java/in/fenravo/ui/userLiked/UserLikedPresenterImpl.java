/*
 * Connects a UserLikedView to a UserLikedRepository. Each operation checks the network through
 * view.isReady where it applies, subscribes to the repository or App settings, and delivers
 * results on the Android main thread. A load clears the cache for page 1, then caches and hands
 * each received list to putItems, and finishes with showLoadResult or showError. reset nulls view
 * and model, after which the load and follow callbacks see null and do nothing.
 */
package in.fenravo.ui.userLiked;

import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.App;
import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.bean.FenravoItem;
import in.fenravo.social.SocialManager;

import java.util.List;

public class UserLikedPresenterImpl implements UserLikedPresenter {

    private UserLikedView view;
    private UserLikedRepository model;

    public UserLikedPresenterImpl(UserLikedView view, UserLikedRepository model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void loadLikedItems(int authorId, int pageId, int limit) {
        // When offline, the view is told through release and no request is sent.
        if (!view.isReady()) {
            view.release();
            return;
        }
        // Page 1 starts over, so the account's cache is emptied before new pages are appended.
        if (pageId == 1) {
            model.clearCache(authorId);
        }
        view.showLoading();
        Logger.d("subscribeCollectItems authorId:" + authorId + " page:" + pageId);
        model.requestLikedItems(authorId, pageId, limit)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FenravoItem>>() {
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
                            view.showError();
                        }
                    }

                    @Override
                    public void onNext(List<FenravoItem> items) {
                        Logger.d("onNext: " + items.size());
                        // Becomes true after reset, so a late result is dropped instead of
                        // reaching a detached fragment.
                        if (view == null || model == null) {
                            return;
                        }
                        model.cacheItems(authorId, items);
                        view.putItems(items, items.size());
                    }
                });
    }


    @Override
    public void reset() {
        if (view != null) {
            view.prepare();
        }
        view = null;

        if (model != null) {
            model.refresh();
        }
        model = null;
    }

    @Override
    public void likeItem(FenravoItem item, int action) {
        if (!view.isReady()) {
            view.release();
            return;
        }
        // The action is sent as the logged-in account. Its result is only logged, and errors are
        // ignored.
        int uid = SocialManager.getInstance().getAccountId();
        App.getInstance().getSettings().sendUserAction(uid, item, action)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpResult -> {
                    Logger.d(httpResult.getStatus());
                    httpResult.getStatus();
                }, throwable -> {

                });
    }

    @Override
    public void setFollow(int authorId, boolean isFollow) {
        // The follower is the account from the cached user info. A status of 1 counts as success,
        // and any other status or any error reports onFollowResult(false).
        final int account = SocialManager.getInstance().getCachedUserInfo().getAccountId();
        model.requestFollowState(authorId, account, isFollow)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(serverResponse -> {

                    if (view != null) {
                        if (serverResponse.getStatus() == 1) {
                            view.onFollowResult(true);
                        } else {
                            view.onFollowResult(false);
                        }
                    }

                }, e -> {
                    if (view != null) {
                        view.onFollowResult(false);
                    }
                });

    }

    @Override
    public void register(Refreshable refreshable) {

    }

    @Override
    public void register(Playable playable) {

    }
}
