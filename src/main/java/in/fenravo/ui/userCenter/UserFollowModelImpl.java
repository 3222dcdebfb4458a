/*
 * Supplies the follow and fans data for the user center as a lazily created singleton. Each call
 * goes straight to the settings service from App.getInstance(), and that service's Observable is
 * returned unchanged. updateFollow picks followUser or unfollowUser by the boolean. The two list
 * methods forward their paging arguments in the order they receive them. refresh does nothing.
 */
package in.fenravo.ui.userCenter;

import rx.Observable;

import in.fenravo.App;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.UserProfile;

import java.util.List;

/**
 * 个人主页model
 */
public class UserFollowModelImpl implements UserListApi {

    private static UserFollowModelImpl instance;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance; the first
     * call creates it and every later call returns that same object.
     */
    public static synchronized UserFollowModelImpl getInstance() {
        if (instance == null) {
            instance = new UserFollowModelImpl();
        }
        return instance;
    }

    @Override
    public Observable<ServerResponse> updateFollow(int followedId, int accountId, boolean follow) {
        if (follow) {
            // The settings calls take accountId before followedId, the reverse of this method's
            // parameter order.
            return App.getInstance().getSettings().followUser(accountId, followedId);
        } else {
            return App.getInstance().getSettings().unfollowUser(accountId, followedId);
        }
    }

    @Override
    public Observable<List<UserProfile>> getFollowingList(int userId, int accountId, int page, int pageSize) {
        return App.getInstance().getSettings().fetchFollowingList(userId, accountId, page, pageSize);
    }

    @Override
    public Observable<List<UserProfile>> getFollowerList(int userId, int accountId, int page, int pageSize) {
        return App.getInstance().getSettings().fetchFollowersList(userId, accountId, page, pageSize);
    }

    /**
     * Empty, so a caller that refreshes through UserListApi gets no effect from this model.
     */
    @Override
    public void refresh() {
    }
}
