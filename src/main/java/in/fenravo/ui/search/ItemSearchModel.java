/*
 * Keeps one shared, growing list of search result items and turns keyword search pages from the
 * settings repository into those items. A presenter calls searchPage for a page, then hands what
 * it receives to appendItems, and clear empties the list again. All callers share the one instance
 * returned by getInstance.
 */
package in.fenravo.ui.search;

import com.orhanobut.logger.Logger;

import rx.Observable;

import in.fenravo.App;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.ArrayList;
import java.util.List;

public class ItemSearchModel implements SearchDataSource<FenravoItem> {

    /**
     * Created lazily by getInstance. The private constructor keeps other code from making a second
     * copy.
     */
    private static ItemSearchModel instance;

     private List<FenravoItem> items = new ArrayList<>();

    private ItemSearchModel(){
        items.clear();
    }

    public static synchronized ItemSearchModel getInstance() {
        if (instance == null) {
            instance = new ItemSearchModel();
        }
        return instance;
    }

    @Override
    public void appendItems(List<FenravoItem> fenravoItems) {

        synchronized (this) {
            Logger.i("footer fenravoItem : " + fenravoItems.size());
            items.addAll(fenravoItems);
        }
    }

    /**
     * Returns the backing list itself, so callers see later appends and clears.
     */
    public List<FenravoItem> getItems() {
        return items;
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public Observable<List<FenravoItem>> searchPage(String keyword, UserInfo userInfo, int pageNo, int pageSize) {
        // A missing user is searched as account id 0 instead of failing.
        int accountId = userInfo == null ? 0 : userInfo.getAccountId();
        return App.getInstance().getSettings().fetchFilteredJokes(
                keyword, accountId, pageNo, pageSize)
                .map(jokeEntities -> {
                    Logger.i("request jokes size = " + jokeEntities.size());

                    List<FenravoItem> fenravoItems = new ArrayList<FenravoItem>();
                    int size = jokeEntities.size();
                    for (int i = 0; i < size; i++) {
                        Logger.i("request joke = " + jokeEntities.get(i));

                        // Entities for which fromEntity returns null are dropped, so the emitted
                        // list can be shorter than the fetched one. For example, 10 fetched
                        // entities with 2 null conversions emit 8 items.
                        FenravoItem item = FenravoItem.fromEntity(jokeEntities.get(i));
                        if (item != null) {
                            fenravoItems.add(item);
                        }
                    }
                    return fenravoItems;
                });
    }

    @Override
    public Observable<ServerResponse> followUser(UserInfo userInfo, final int followedId, boolean addFollow) {
        return null;

    }
}
