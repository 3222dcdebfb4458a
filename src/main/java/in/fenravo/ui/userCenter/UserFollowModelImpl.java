package in.fenravo.ui.userCenter;

import f.c_2;

import in.fenravo.App;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.UserProfile;

import java.util.List;

/**
 * 个人主页model
 */
public class UserFollowModelImpl implements UserFollowModel {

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
    public c_2<ServerResponse> updateFollow(int followerId, int followingId, boolean add) {
        if (add) {
            // The settings calls take followingId before followerId, the reverse of this method's
            // parameter order.
            return App.getInstance().getSettings().addFollow(followingId, followerId);
        } else {
            return App.getInstance().getSettings().removeFollow(followingId, followerId);
        }
    }

    @Override
    public c_2<List<UserProfile>> getFollowingList(int id, int pageSize, int referId, int followType) {
        return App.getInstance().getSettings().getFollowingList(id, pageSize, referId, followType);
    }

    @Override
    public c_2<List<UserProfile>> getFollowerList(int id, int pageSize, int referId, int followType) {
        return App.getInstance().getSettings().getFollowerList(id, pageSize, referId, followType);
    }

    /**
     * Holds nothing, so there is nothing to release.
     */
    @Override
    public void release() {
    }
}
