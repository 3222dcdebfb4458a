package in.fenravo.ui.userCenter;

import rx.Observable;

import in.fenravo.base.Refreshable;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.UserProfile;

import java.util.List;

/**
 * Paged following and follower lists from begin with length entries, plus the result of a follow
 * action.
 */
public interface UserListApi extends Refreshable {
    Observable<List<UserProfile>> getFollowingList(int accountId,int begin,int length,int type);
    Observable<List<UserProfile>> getFollowerList(int accountId,int begin,int length,int type);
    Observable<ServerResponse> updateFollow(int accountId,int resourceId, boolean isFollow);
}
