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

    private static UserFollowModelImpl mResource;

    /**
     * Created lazily; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized UserFollowModelImpl getInstance() {
        if (mResource == null) {
            mResource = new UserFollowModelImpl();
        }
        return mResource;
    }

    @Override
    public Observable<ServerResponse> updateFollow(int followerId, int followingId, boolean add) {
        if (add) {
            // The settings calls take followingId before followerId, the reverse of this method's
            // parameter order.
            return App.getInstance().getSettings().sendLabelAction(followingId, followerId);
        } else {
            return App.getInstance().getSettings().fetchRelations(followingId, followerId);
        }
    }

    @Override
    public Observable<List<UserProfile>> getFollowingList(int id, int pageSize, int referId, int followType) {
        return App.getInstance().getSettings().fetchLabelEvents(id, pageSize, referId, followType);
    }

    @Override
    public Observable<List<UserProfile>> getFollowerList(int id, int pageSize, int referId, int followType) {
        return App.getInstance().getSettings().fetchEventLabels(id, pageSize, referId, followType);
    }

    /**
     * Holds nothing, so there is nothing to release.
     */
    @Override
    public void refresh() {
    }
}
