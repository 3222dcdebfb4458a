/*
 * Connects a UserCollectView to a UserCollectDataSource: it loads pages of an author's collected
 * items, deletes chosen items, sends item actions and follows or unfollows an author. Each request
 * returns an Rx observable that is observed on the Android main thread. Callbacks touch the view
 * and model only while they are non-null, because reset() clears both. The two register methods do
 * nothing, so the collaborators come only from the constructor.
 */
package in.fenravo.ui.userCollect;

import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.App;
import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.SocialManager;

import java.util.List;

public class CollectPresenter implements UserCollectPresenter {

    private UserCollectDataSource model;
    private UserCollectView view;

    public CollectPresenter(UserCollectView view, UserCollectDataSource model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void register(Refreshable dataSource) {
    }

    @Override
    public void register(Playable view) {
    }

    /**
     * Tells the view to prepare and the model to refresh before dropping both references, so later
     * subscriber callbacks find null and skip their UI and cache updates.
     */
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
    public void loadCollections(final int authorId, int page, int pageSize) {
        // When the view reports it is not ready, it is told to release and no request is made.
        if (!view.isReady()) {
            view.release();
            return;
        }
        // Page 1 is a fresh load, so the author's cached items are cleared first and later pages
        // are cached after it rather than after stale items.
        if (page == 1) {
            model.clearCache(authorId);
        }
        view.hideContent();

        Logger.d("subscribeCollectItems authorId:" + authorId + " page:" + page);
        model.requestCollectItems(authorId, page, pageSize)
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
                            view.showEmptyView();
                        }
                    }

                    @Override
                    public void onNext(List<FenravoItem> items) {
                        Logger.d("onNext: " + items.size());
                        // The model is checked as well because reset() may run between the request
                        // and the response; the page is cached first and then handed to the view
                        // with its size.
                        if (view != null && model != null) {
                            model.cacheItems(authorId, items);
                            view.putPullUpFenravoItems(items, items.size());
                        }
                    }
                });
    }

    @Override
    public void deleteItems(final List<FenravoItem> items, final int authorId) {
        // Only each item's fenravoId is sent. The full items are kept so the same ones can be
        // removed from the cache and the view on success.
        int[] itemIds = new int[items.size()];
        // Only each item's fenravoId goes into the array, in the same order as the list.
        for (int i = 0; i < items.size(); i++) {
            itemIds[i] = items.get(i).fenravoId;
        }
        model.requestDeleteItems(itemIds, authorId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServerResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("onError: " + e);
                        if (view != null) {
                            view.onDeleteResult(false);
                        }
                    }

                    @Override
                    public void onNext(ServerResponse response) {
                        Logger.d("onNext getStatus: " + response.getStatus());
                        if (view != null && model != null) {
                            // The cache and view lose the items only on a successful response; a
                            // failed response or an error both report false. onCompleted is empty
                            // because onNext or onError always reports the result.
                            if (response.getSuccess()) {
                                model.removeCachedItems(authorId, items);
                                view.removeLocalFenravoItems(items);
                                view.onDeleteResult(true);
                            } else {
                                view.onDeleteResult(false);
                            }
                        }
                    }
                });
    }

    @Override
    public void handleItemAction(final FenravoItem item, final int action) {
        if (!view.isReady()) {
            view.release();
            return;
        }
        // The account id comes from the cached user info; the response is only logged and errors
        // are ignored, so the view is never told the outcome.
        UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        App.getInstance().getSettings()
                .sendUserAction(userInfo.getAccountId(), item, action)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    Logger.d(response.getStatus());
                }, e -> {

                });
    }

    @Override
    public void followAuthor(final int authorId, final boolean follow) {
        int myId = SocialManager.getInstance().getCachedUserInfo().getAccountId();
        model.requestFollowAuthor(authorId, myId, follow)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        // Status 1 is the only value reported as success; any other status, such
                        // as 0, reports false, and so does an error.
                        if (response.getStatus() == 1) {
                            view.showFollowResult(true);
                        } else {
                            view.showFollowResult(false);
                        }
                    }
                }, e -> {
                    if (view != null) {
                        view.showFollowResult(false);
                    }
                });
    }

}
