package in.fenravo.ui.userCenter;

import rx.Observable;

import in.fenravo.bean.UserPaymentAccount;
import in.fenravo.bean.UpdateResult;

public interface UserAccountModel {


    /**
     * UserAccountPresenterImpl passes the user token as name.
     */
    Observable<UpdateResult> postUserAccount(int id, String name, String key, String value);

    Observable<UserPaymentAccount> getUserAccount(String token);
}
