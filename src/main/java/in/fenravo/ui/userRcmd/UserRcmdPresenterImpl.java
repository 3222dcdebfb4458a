/*
 * Connects a UserRcmdView to a UserDataSource: every load subscribes to the source, moves to the
 * Android main thread and reports back through the view callbacks. loadCached slices the account's
 * cached list and falls back to loadRemote when the slice would be empty. loadRemote writes each
 * page into the cache at its offset, then hands it to the view. Both loads end with
 * setLoading(false), followed by onLoadComplete or onLoadFailed.
 */
package in.fenravo.ui.userRcmd;

import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.data.network.entity.RecommendData;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class UserRcmdPresenterImpl implements UserRcmdPresenter {
    private UserRcmdView view;
    private UserDataSource repository;

    public UserRcmdPresenterImpl(UserRcmdView view, UserDataSource repository) {
        this.view = view;
        this.repository = repository;
    }

    /**
     * Each register call swaps the view or the source only when the argument has the expected
     * type; other types are ignored.
     */
    @Override
    public void register(Playable view) {
        if (view instanceof UserRcmdView) {
            this.view = (UserRcmdView) view;
        }
    }

    @Override
    public void register(Refreshable repository) {
        if (repository instanceof UserDataSource) {
            this.repository = (UserDataSource) repository;
        }
    }
    @Override
    public void reset() {
    }

    @Override
    public void loadCached(int accountId, int offset, int pageSize) {
        // With no view or no source, the call does nothing and no callback reaches the fragment.
        if(view != null && repository != null) {
            repository.loadCached(accountId, offset, pageSize).delay(0L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<RecommendData>>() {
                @Override
                public void onCompleted() {

                    // The loading flag is cleared before onLoadComplete because the fragment's
                    // onLoadComplete returns early while it is set. This completion follows
                    // onNext, so when onNext has passed to loadRemote it fires before the remote
                    // page arrives.
                    if (view != null) {
                        view.setLoading(false);
                        view.onLoadComplete();
                    }
                    unsubscribe();
                }

                @Override
                public void onError(Throwable e) {
                    if (view != null) {
                        view.setLoading(false);
                        view.onLoadFailed();
                    }
                    unsubscribe();

                }

                @Override
                public void onNext(List<RecommendData> recommendData) {
                    // An empty, missing or too short cache, or a dropped view, falls through to the network
                    // with the same offset and size.
                    if(recommendData == null || recommendData.size()<=offset || view==null || repository == null){
                        loadRemote(accountId,offset, pageSize);
                    }
                    else {
                        // With 45 cached items and a size of 20, offset 0 gives items 0 to 19, and
                        // offset 40 gives the last 5.
                        view.onDataLoaded(recommendData.subList(offset, Math.min(offset + pageSize, recommendData.size())), pageSize);
                    }
                }
            });
        }
    }

    @Override
    public void loadRemote(int accountId, int offset, int pageSize) {
        if(view != null && repository != null) {
            repository.loadRemote(accountId, offset, pageSize).delay(0L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<RecommendData>>() {
                @Override
                public void onCompleted() {

                    if (view != null) {
                        view.setLoading(false);
                        view.onLoadComplete();
                    }
                    unsubscribe();
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    if (view != null) {
                        view.setLoading(false);
                        view.onLoadFailed();
                    }
                    unsubscribe();
                }

                @Override
                public void onNext(List<RecommendData> recommendData) {
                    Logger.d("jdoe_rcmd:"+recommendData.size());
                    if (recommendData != null && view !=null && repository != null) {
                        // The page is cached before the view call, so a later loadCached at this
                        // offset finds it.
                        repository.cacheResults(accountId,offset, recommendData);
                        view.onDataLoaded(recommendData, pageSize);
                    }

                }
            });
        }
    }

}
