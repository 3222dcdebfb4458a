/*
 * Contract for fetching a user's payment account by token and posting WhatsApp and Paytm values,
 * both returned as Rx Observables.
 */
package in.fenravo.ui.userCenter;

import rx.Observable;

import in.fenravo.bean.UserPaymentAccount;
import in.fenravo.bean.UpdateResult;

public interface UserAccountModel {


    Observable<UpdateResult> postUserAccount(int id, String token, String whatsapp, String paytm);

    Observable<UserPaymentAccount> getUserAccount(String token);
}
