/*
 * Connects a UserAccountView to a UserAccountModel. Each request reads the token, and for posts
 * the account id, from SocialManager, checks the network through the view, calls the model and
 * delivers the outcome on the Android main thread. Failures are turned into ordinary callbacks, a
 * null account for fetches and an ERROR UpdateResult for posts, so an attached view gets one
 * callback per request that passes the checks. reset releases the view and drops both references,
 * after which the null checks discard late results.
 */
package in.fenravo.ui.userCenter;

import com.orhanobut.logger.Logger;

import in.fenravo.base.BaseModel;
import in.fenravo.base.BaseView;
import in.fenravo.bean.ResultStatus;
import in.fenravo.bean.UpdateResult;
import in.fenravo.social.SocialManager;

public class UserAccountPresenterImpl implements UserAccountPresenter {

    private UserAccountView view;
    private UserAccountModel model;

    public UserAccountPresenterImpl(UserAccountView view, UserAccountModel
            model) {
        this.view = view;
        this.model = model;
    }

    /**
     * A view of another type is ignored and the current one is kept.
     */
    @Override
    public void setView(BaseView playable) {
        if (playable instanceof UserAccountView) {
            this.view = (UserAccountView) playable;
        }
    }

    @Override
    public void requestUserAccount() {
        subscribeUserAccount();
    }


    public void subscribeUserAccount() {
        String userToken = SocialManager.getInstance().getUserToken();
        Logger.e("subscribeUserAccount, hasToken:" + (userToken != null));
        // The view is used here without a null check, so it must be attached before a request,
        // that is, not after reset.
        if (!view.isNetworkAvailable()) {
            view.showNetworkError();
            return;
        }

        Logger.e("subscribeUserAccount");
        // observeOn moves view callbacks to the UI thread. No subscribeOn is set here, so the
        // model's Observable decides where the request runs.
        model.getUserAccount(userToken).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                account -> {
                    Logger.d("subscribeUserAccount account:" + account);
                    if (view != null)
                        view.showUserAccount(account);
                }, throwable -> {
                    Logger.d("subscribeUserAccount error:" + throwable.getLocalizedMessage());
                    if (view != null)
                        view.showUserAccount(null);
                }
        );
    }

    @Override
    public void reset() {
        // The view is released before the references are cleared, because release needs the view.
        if (view != null) {
            view.release();
        }

        view = null;
        model = null;
    }

    @Override
    public void setModel(BaseModel refreshable) {
        if (refreshable instanceof UserAccountModel) {
            this.model = (UserAccountModel) refreshable;
        }
    }

    @Override
    public void postUserAccount(String whatsapp, String paytm) {
        String userToken = SocialManager.getInstance().getUserToken();
        int userId = SocialManager.getInstance().getAccountId();
        Logger.e("postUserAccount, hasToken:" + (userToken != null));


        // The network check runs before the account id check, so a signed-out user with no network
        // still sees the network error.
        if (!view.isNetworkAvailable()) {
            view.showNetworkError();
            return;
        }


        // 0 is the default account id, i.e. no signed-in user
        if (userId == 0) {
            Logger.e("postUserAccount, DEFAULT_ACCOUNT_ID");
            // Returns without any view callback, so a screen waiting on onPostResult gets no
            // reply.
            return;
        }


        Logger.e("postUserAccount");
        model.postUserAccount(userId, userToken, whatsapp, paytm).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {
                            Logger.d("postUserAccount account:" + result);
                            if (view != null)
                                view.onPostResult(result);
                        }, throwable -> {
                            Logger.d("postUserAccount error:" + throwable.getLocalizedMessage());
                            if (view != null) {
                                // A failed post becomes an ERROR result so onPostResult handles
                                // success and failure alike.
                                UpdateResult recordHolder = new UpdateResult();
                                recordHolder.status = ResultStatus.ERROR;
                                view.onPostResult(recordHolder);
                            }
                        }
                );

    }


}
