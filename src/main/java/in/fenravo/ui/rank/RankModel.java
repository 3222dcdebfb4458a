package in.fenravo.ui.rank;

import rx.Observable;

import in.fenravo.base.Refreshable;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.UserInfo3;

import java.util.List;

public interface RankModel extends Refreshable {
    /**
     * type is 2 or 1, picked from the tab id in FenravoRankFragment.
     */
    Observable<List<UserInfo3>> getRankList(int type, int accountId);

    Observable<ServerResponse> followAction(int followId, int accountId, boolean follow);

}
