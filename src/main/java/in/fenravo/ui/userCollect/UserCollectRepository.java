/*
 * Singleton data source for the collection screen. Network calls go through
 * App.getInstance().getSettings(): collected jokes are mapped to FenravoItem lists, deletes call
 * uncollectJokes, and following picks followUser or unfollowUser. It also keeps a SparseArray of
 * item lists keyed by account id. Callers fill the cache with cacheItems, trim it with
 * removeCachedItems and drop it with clearCache; only the first two lock on the instance.
 */
package in.fenravo.ui.userCollect;

import android.util.SparseArray;

import com.orhanobut.logger.Logger;

import rx.Observable;

import in.fenravo.App;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.ArrayList;
import java.util.List;

public class UserCollectRepository implements UserCollectDataSource {
    private static UserCollectRepository instance = null;
    private SparseArray<List<FenravoItem>> cache = new SparseArray<>();

    private UserCollectRepository() {
    }

    /**
     * Created on the first call, then the same instance is shared by every later caller.
     */
    public static UserCollectRepository getInstance() {
        if (instance == null) {
            instance = new UserCollectRepository();
        }
        return instance;
    }

    @Override
    public void refresh() {

    }

    @Override
    public Observable<List<FenravoItem>> requestCollectItems(int accountId, int page, int pageSize) {
        // A null response gives an empty list, and entries that FenravoItem.fromEntity turns into
        // null are dropped; for example, 10 jokes with 2 that cannot be converted give 8 items.
        return App.getInstance().getSettings().fetchCollectedJokes(accountId, page, pageSize)
                .map(follows -> {
                    List<FenravoItem> favorites = new ArrayList<>();
                    Logger.d("requestCollectItems jokes:" + follows);
                    if (follows != null) {
                        for (Joke followJoke : follows) {
                            FenravoItem favorite = FenravoItem.fromEntity(followJoke);
                            if (favorite != null) {
                                favorites.add(favorite);
                            }
                        }
                    }
                    return favorites;
                });
    }

    @Override
    public void removeCachedItems(int accountId, List<FenravoItem> removedItems) {
        synchronized (this) {
            Logger.d("removeFenravoItems size : " + removedItems.size());
            List<FenravoItem> list = cache.get(accountId);
            if (list == null) {
                return;
            }
            // Removal matches by FenravoItem equality. If the account has no cache, nothing happens.
            list.removeAll(removedItems);
        }
    }

    public List<FenravoItem> getCachedItems(int accountId) {
        // Returns the stored list itself, or null when the account has nothing cached.
        return cache.get(accountId);
    }

    @Override
    public void cacheItems(int accountId, List<FenravoItem> fenravoItems) {
        synchronized (this) {
            Logger.d("authorId : " + accountId + " footer fenravoItem : " + fenravoItems.size());
            List<FenravoItem> list = cache.get(accountId);
            // The first batch for an account creates its list and later batches append to it, so
            // pages pile up in order and duplicates are kept.
            if (list == null) {
                list = new ArrayList<>();
                cache.put(accountId, list);
            }
            list.addAll(fenravoItems);
        }
    }

    @Override
    public void clearCache(int accountId) {
        cache.remove(accountId);
    }

    @Override
    public Observable<ServerResponse> requestDeleteItems(int[] selectedIds, int accountId) {
        return App.getInstance().getSettings().uncollectJokes(selectedIds, accountId);
    }

    @Override
    public Observable<ServerResponse> requestFollowAuthor(int userId, int accountId, boolean isFollow) {
        // Both settings calls take accountId first and the author's id second, the reverse of this
        // method's parameter order.
        return isFollow ? App.getInstance().getSettings().followUser(accountId, userId) :
                App.getInstance().getSettings().unfollowUser(accountId, userId);
    }
}
