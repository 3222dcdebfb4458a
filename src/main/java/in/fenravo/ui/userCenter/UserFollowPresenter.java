package in.fenravo.ui.userCenter;

import in.fenravo.base.Resettable;

/**
 * Presenter for the follow lists; it adds nothing beyond Resettable.
 */
public interface UserFollowPresenter extends Resettable {

}
