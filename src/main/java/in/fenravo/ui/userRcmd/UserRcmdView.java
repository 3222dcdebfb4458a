/*
 * Callbacks the presenter makes on the main thread to report the loading state, a page of users,
 * completion or failure.
 */
package in.fenravo.ui.userRcmd;

import in.fenravo.base.Playable;
import in.fenravo.data.network.entity.RecommendData;

import java.util.List;

public interface UserRcmdView extends Playable{
    void onLoadComplete();
    void onLoadFailed();
    void onDataLoaded(List<RecommendData>list, int pageSize);
    void setLoading(boolean loading);
}
