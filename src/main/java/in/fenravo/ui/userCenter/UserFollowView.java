/*
 * Callbacks the follow presenter drives: pages of profiles with their index, load and empty
 * states, and a follow-failure signal.
 */
package in.fenravo.ui.userCenter;

import in.fenravo.base.Playable;
import in.fenravo.data.network.entity.UserProfile;

import java.util.List;

public interface UserFollowView extends Playable {

    void showLoadResult();

    void showEmptyView();

    void hideEmptyView();

    void putFollowItems(List<UserProfile> infos, int count);

    void onVisibilityChanged(boolean isVisible);
}
