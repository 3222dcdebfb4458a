package in.fenravo.ui.userCenter;

import c.g.a.a_2;

import in.fenravo.base.BaseModel;
import in.fenravo.base.BaseView;
import in.fenravo.bean.AccountInfo;
import in.fenravo.bean.ResultStatus;
import in.fenravo.bean.UpdateResult;
import in.fenravo.social.AccountManager;

public class UserAccountPresenterImpl implements UserAccountPresenter {

    private UserAccountView view;
    private UserAccountModel model;

    public UserAccountPresenterImpl(UserAccountView view, UserAccountModel
            model) {
        this.view = view;
        this.model = model;
    }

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
        String userToken = AccountManager.getInstance().getUserToken();
        a_2.c("subscribeUserAccount, userToken:" + userToken);
        // Must not be called after reset, which sets view and model to null.
        if (!view.isNetworkAvailable()) {
            view.showNetworkError();
            return;
        }

        a_2.c("subscribeUserAccount");
        model.getUserAccount(userToken).a(f.k.b.a_2.a()).a(
                account -> {
                    a_2.b("subscribeUserAccount account:" + account);
                    if (view != null)
                        view.showUserAccount(account);
                }, throwable -> {
                    a_2.b("subscribeUserAccount error:" + throwable.getLocalizedMessage());
                    // A failure is reported as a null account, so the view cannot tell it apart
                    // from a missing account.
                    if (view != null)
                        view.showUserAccount((AccountInfo) (null));
                }
        );
    }

    @Override
    public void reset() {
        if (view != null) {
            view.release();
        }

        // After this, requests need setView and setModel again first.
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
    public void postUserAccount(String key, String value) {
        String userToken = AccountManager.getInstance().getUserToken();
        int userId = AccountManager.getInstance().getAccountId();
        a_2.c("postUserAccount, userToken" + userToken);


        // The network check runs before the signed-in check. A signed-out user who is offline sees
        // the network error, while one who is online gets no callback at all.
        if (!view.isNetworkAvailable()) {
            view.showNetworkError();
            return;
        }


        // 0 is the default account id, i.e. no signed-in user
        if (userId == 0) {
            a_2.c("postUserAccount, DEFAULT_ACCOUNT_ID");
            return;
        }


        a_2.c("postUserAccount");
        // The token is passed in the name slot.
        model.postUserAccount(userId, userToken, key, value).a(f.k.b.a_2.a())
                .a(
                        account -> {
                            a_2.b("postUserAccount account:" + account);
                            if (view != null)
                                view.onPostResult(account);
                        }, throwable -> {
                            a_2.b("postUserAccount error:" + throwable.getLocalizedMessage());
                            if (view != null) {
                                // Errors become an ERROR result, so the view always receives an
                                // UpdateResult.
                                UpdateResult recordHolder = new UpdateResult();
                                recordHolder.status = ResultStatus.ERROR;
                                view.onPostResult(recordHolder);
                            }
                        }
                );

    }


}
