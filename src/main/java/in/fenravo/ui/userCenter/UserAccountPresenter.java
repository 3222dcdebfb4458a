package in.fenravo.ui.userCenter;

import in.fenravo.base.BasePresenter;

public interface UserAccountPresenter extends BasePresenter {


    void requestUserAccount();

    /**
     * Sends the WhatsApp and Paytm values for the signed-in account.
     */
    void postUserAccount(String whatsapp, String paytm);
}
