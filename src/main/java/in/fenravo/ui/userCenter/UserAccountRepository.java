/*
 * Implements UserAccountModel on top of the App settings service. Fetches call fetchPaymentInfo
 * and map the response, and posts call editAccountInfo and map its selected type code to a
 * ResultStatus. The instance is created lazily under a synchronized getInstance and holds no
 * state.
 */
package in.fenravo.ui.userCenter;

import android.text.TextUtils;

import rx.Observable;

import in.fenravo.App;
import in.fenravo.bean.UserPaymentAccount;
import in.fenravo.bean.ResultStatus;
import in.fenravo.bean.UpdateResult;

/**
 * Process-wide singleton that maps settings responses to UserPaymentAccount and UpdateResult.
 */
public class UserAccountRepository implements UserAccountModel {

    private static UserAccountRepository instance;

    private UserAccountRepository() {
    }

    public synchronized static UserAccountRepository getInstance() {
        if (instance == null) {
            instance = new UserAccountRepository();
        }
        return instance;
    }

    @Override
    public Observable<UserPaymentAccount> getUserAccount(String token) {
        return App.getInstance().getSettings().fetchPaymentInfo(token)
                .map(response -> {
                    // No response or an empty pay account emits null instead of an error, so
                    // subscribers see "no account" as a null value.
                    if (response == null || TextUtils.isEmpty(response.getPayAccount())) {
                        return null;
                    } else {
                        return UserPaymentAccount.fromEntity(response);
                    }

                });


    }

    @Override
    public Observable<UpdateResult> postUserAccount(int id, String token, String whatsapp, String
            paytm) {
        return App.getInstance().getSettings().editAccountInfo(id, token, whatsapp, paytm)
                .map(response -> {
                    UpdateResult recordHolder = new UpdateResult();
                    // A null response maps to ERROR. Code -2 maps to BUSINESS_ERROR, and -201 maps
                    // to BUSINESS_SHOW_MSG_ERROR with the message taken from getLinkedAccount. Any
                    // other code, for example 0, counts as SUCCESS.
                    if (response == null) {
                        recordHolder.status = ResultStatus.ERROR;
                    } else {
                        if (response.getSelectedType() == -2) {
                            recordHolder.status = ResultStatus.BUSINESS_ERROR;
                        }else if(response.getSelectedType() == -201){
                            recordHolder.status = ResultStatus.BUSINESS_SHOW_MSG_ERROR;
                            recordHolder.message = response.getLinkedAccount();
                        }
                        else {
                            recordHolder.status = ResultStatus.SUCCESS;
                        }
                    }
                    return recordHolder;
                });
    }
}
