package in.fenravo.ui.userCenter;

import rx.Observable;

import in.fenravo.base.Refreshable;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.UserProfile;

import java.util.List;

/**
 * Paged following and follower lists, page by page with pageSize entries, plus the result of a
 * follow action.
 */
public interface UserListApi extends Refreshable {
    Observable<List<UserProfile>> getFollowingList(int userId,int accountId,int page,int pageSize);
    Observable<List<UserProfile>> getFollowerList(int userId,int accountId,int page,int pageSize);
    Observable<ServerResponse> updateFollow(int followedId,int accountId, boolean follow);
}
