/*
 * A lazily created singleton that sends ranking and follow requests to the settings service
 * reached through App. It keeps no state besides the instance.
 */
package in.fenravo.ui.rank;

import rx.Observable;

import in.fenravo.App;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.UserInfo3;

import java.util.List;

public class RankModelImpl implements RankModel {
    private static RankModelImpl instance;

    /**
     * Synchronized, so calls racing on first use still create a single instance.
     */
    public synchronized static RankModelImpl getInstance() {
        if (instance == null) {
            instance = new RankModelImpl();
        }
        return instance;
    }

    @Override
    public Observable<ServerResponse> followAction(int followId, int accountId, boolean follow) {
        // true calls followUser and false calls unfollowUser. Both take accountId first and
        // followId second, the reverse of this method's parameters.
        if (follow) {
            return App.getInstance().getSettings().followUser(accountId, followId);
        }

        return App.getInstance().getSettings().unfollowUser(accountId, followId);
    }

    @Override
    public void refresh() {

    }

    @Override
    public Observable<List<UserInfo3>> getRankList(int type, int accountId) {
        return App.getInstance().getSettings().fetchPostRank(type, accountId);
    }

}
