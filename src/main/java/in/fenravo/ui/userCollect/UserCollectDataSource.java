/*
 * Declares what the collection screen needs from its data layer: paged loading, delete and follow
 * requests returned as Observables, and a per-account in-memory item cache that callers fill, trim
 * and clear themselves.
 */
package in.fenravo.ui.userCollect;

import rx.Observable;

import in.fenravo.base.Refreshable;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

public interface UserCollectDataSource extends Refreshable {
    Observable<List<FenravoItem>> requestCollectItems(int accountId, int page, int pageSize);
    void removeCachedItems(int accountId, List<FenravoItem> removedItems);
    void cacheItems(int accountId, List<FenravoItem> fenravoItems);

    void clearCache(int accountId);

    /**
     * 删除收藏内容
     */
    Observable<ServerResponse> requestDeleteItems(int[] selectedIds, int accountId);

    Observable<ServerResponse> requestFollowAuthor(int authorId, int accountId, boolean follow);
}
