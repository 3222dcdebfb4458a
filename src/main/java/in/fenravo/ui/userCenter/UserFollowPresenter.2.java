package in.fenravo.ui.userCenter;

import c.g.a.a_2;

import f.i;

import in.fenravo.base.BaseModel;
import in.fenravo.base.BaseView;
import in.fenravo.data.network.entity.FollowUser;
import in.fenravo.social.AccountManager;

import java.util.List;

/**
 * Presenter for the follow and fans lists. It ties one UserListView to one UserListApi, and either
 * one can be replaced later through setView or setModel.
 */
public class UserFollowPresenter implements UserCenterView {
    private UserListView view;
    private UserListApi followModel;
    private int accountId;


    public UserFollowPresenter(UserListView view, UserListApi followModel) {
        this.view = view;
        this.followModel = followModel;

        // Read once at construction, so every request below is sent for the account signed in at
        // that moment. A later sign-in is not picked up.
        accountId = AccountManager.getInstance().getUserInfo().getAccountId();

    }

    /**
     * Only failures reach the view. A response code of 1 triggers no callback, while any other
     * code or an error reports false.
     */
    public void sendLabelAction(int followId, boolean addFollow) {
        // With no view or model this returns quietly, without a network check or any callback.
        if (view == null || followModel == null) {
            return;
        }

        a_2.b("sendLabelAction followId:" + followId + " addFollow:" + addFollow);

        if (!view.isNetworkAvailable()) {
            view.showNetworkError();
            return;
        }


        followModel.updateFollow(followId, accountId, addFollow).a(f.k.b.a_2.a())
                .a(response -> {
                    if (response.getCode() != 1) {
                        if (view != null)
                            view.onFollowResult(false);
                    }
                }, error -> {
                    if (view != null)
                        view.onFollowResult(false);
                });

    }

    public void subscribeFansItems(int userId, final int pageIndex, final int pageSize) {
        if (view == null || followModel == null) {
            return;
        }

        a_2.b("subscribeFansItems followId:" + userId + " page:" + pageIndex);

        if (!view.isNetworkAvailable()) {
            view.showNetworkError();
            return;
        }

        // This runs only after the network check passes, so an offline request gets
        // showNetworkError alone. Each showLoading is later matched by onLoadComplete or
        // onLoadError.
        view.showLoading();

        followModel.getFans(userId, accountId, pageIndex, pageSize).a(f.k.b.a_2.a()).a(new i<List<FollowUser>>() {
            @Override
            public void onNext(List<FollowUser> list) {
                a_2.b("subscribeFansItems onNext List size = " + list.size());
                // pageIndex is the final value captured when the request was made, and it is
                // handed back with the list.
                if (list != null && view != null && followModel != null) {
                    view.showUsers(list, pageIndex);
                }
            }

            @Override
            public void onCompleted() {
                a_2.b("subscribeFansItems onCompleted");
                if (view != null)
                    view.onLoadComplete();
                // The subscriber is released after either terminal event; onError does the same.
                unsubscribe();
            }

            @Override
            public void onError(Throwable error) {
                a_2.b("subscribeFansItems onError: " + error.getLocalizedMessage());
                if (view != null)
                    view.onLoadError();
                unsubscribe();
            }

        });
    }

    public void subscribeFollowingItems(int userId, final int pageIndex, final int pageSize) {
        if (view == null || followModel == null) {
            return;
        }

        a_2.b("subscribeFollowingItems followId:" + userId + " page:" + pageIndex);


        if (!view.isNetworkAvailable()) {
            view.showNetworkError();
            return;
        }

        view.showLoading();

        followModel.getFollowing(userId, accountId, pageIndex, pageSize).a(f.k.b.a_2.a()).a(new
                i<List<FollowUser>>() {
                    @Override
                    public void onNext(List<FollowUser> list) {
                        a_2.b("subscribeFollowingItems List size = " + list.size());
                        if (list != null && view != null && followModel != null) {
                            view.showUsers(list, pageIndex);
                        }

                    }

                    @Override
                    public void onCompleted() {
                        a_2.b("subscribeFollowingItems onCompleted");
                        if (view != null)
                            view.onLoadComplete();

                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable error) {
                        a_2.b("subscribeFollowingItems onError: " + error.getLocalizedMessage());

                        if (view != null)
                            view.onLoadError();

                        unsubscribe();
                    }

                });
    }

    /**
     * This releases the view but keeps both references, unlike UserAccountPresenterImpl.reset,
     * which sets them to null.
     */
    @Override
    public void reset() {
        if (view != null) {
            view.release();
        }
    }

    /**
     * Values of any other type are ignored and the current model stays.
     */
    @Override
    public void setModel(BaseModel refreshable) {
        if (refreshable instanceof UserListApi) {
            this.followModel = (UserListApi) refreshable;
        }
    }

    @Override
    public void setView(BaseView playable) {
        if (playable instanceof UserListView) {
            this.view = (UserListView) playable;
        }
    }


}
