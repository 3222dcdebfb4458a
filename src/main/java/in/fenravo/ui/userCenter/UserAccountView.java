/*
 * Callbacks for a payment-account screen: the fetched account, which is null when there is none or
 * the fetch failed, and the outcome of a post.
 */
package in.fenravo.ui.userCenter;

import in.fenravo.base.BaseView;
import in.fenravo.bean.UserPaymentAccount;
import in.fenravo.bean.UpdateResult;

public interface UserAccountView extends BaseView {

    void showUserAccount(UserPaymentAccount account);

    void onPostResult(UpdateResult result);
}
