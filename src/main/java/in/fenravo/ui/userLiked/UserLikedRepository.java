/*
 * Data contract for liked items: fetching one page as an Observable, appending pages to a
 * per-account cache, clearing that cache, and changing follow state.
 */
package in.fenravo.ui.userLiked;

import rx.Observable;

import in.fenravo.base.Refreshable;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

public interface UserLikedRepository extends Refreshable {
    Observable<List<FenravoItem>> requestLikedItems(int authorId, int page, int limit);

    void cacheItems(int accountId, List<FenravoItem> data);

    Observable<ServerResponse> requestFollowState(int authorId, int accountId, boolean isFollow);

    void clearCache(int accountId);
}
