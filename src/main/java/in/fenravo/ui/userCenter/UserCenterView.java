package in.fenravo.ui.userCenter;

import in.fenravo.base.BasePresenter;

/**
 * Presenter contract of the user center lists: the view and the model are handed in through
 * setView and setModel, and reset drops what was loaded.
 */
public interface UserCenterView extends BasePresenter {
}
