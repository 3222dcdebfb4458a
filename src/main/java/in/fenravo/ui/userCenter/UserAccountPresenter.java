package in.fenravo.ui.userCenter;

import in.fenravo.base.BasePresenter;

public interface UserAccountPresenter extends BasePresenter {


    void requestUserAccount();

    /**
     * Sends one key/value change for the signed-in account.
     */
    void postUserAccount(String key, String value);
}
