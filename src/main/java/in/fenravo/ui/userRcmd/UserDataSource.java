/*
 * Source of recommended-user pages: cached reads, remote reads, and cacheResults, which stores a
 * remote page at its offset; refresh comes from Refreshable.
 */
package in.fenravo.ui.userRcmd;

import rx.Observable;

import in.fenravo.base.Refreshable;
import in.fenravo.data.network.entity.RecommendData;

import java.util.List;

public interface UserDataSource extends Refreshable{
    void cacheResults(int accountId, int offset, List<RecommendData> list);
    Observable<List<RecommendData>> loadCached(int accountId, int offset, int pageSize);
    Observable<List<RecommendData>> loadRemote(int accountId, int offset, int pageSize);
}
