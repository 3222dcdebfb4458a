/*
 * Drives the follow and fans lists. It reads the account id once at construction and checks that
 * the view is set and ready before each request. Follow toggles and paged list fetches then go to
 * the UserListApi, with results observed on the Android main thread. Pages reach putFollowItems
 * with their page index, completion calls showLoadResult, errors call showEmptyView, and a failed
 * toggle calls onVisibilityChanged(false). setView and setModel swap a collaborator only when the
 * argument has the matching type.
 */
package in.fenravo.ui.userCenter;

import com.orhanobut.logger.Logger;

import rx.Subscriber;

import in.fenravo.base.BaseModel;
import in.fenravo.base.BaseView;
import in.fenravo.base.Resettable;
import in.fenravo.data.network.entity.UserProfile;
import in.fenravo.social.SocialManager;

import java.util.List;

/**
 * Presenter for the follow and fans lists. It ties one UserFollowView to one UserListApi, and either
 * one can be replaced later through setView or setModel.
 */
public class UserFollowPresenter implements UserCenterView, Resettable {
    private UserFollowView view;
    private UserListApi followModel;
    /**
     * Captured once in the constructor, so a later change of the cached user is not seen by
     * requests from this presenter.
     */
    private int accountId;


    public UserFollowPresenter(UserFollowView view, UserListApi followModel) {
        this.view = view;
        this.followModel = followModel;

        // getCachedUserInfo() must be non-null here, or construction throws NullPointerException.
        accountId = SocialManager.getInstance().getCachedUserInfo().getAccountId();

    }

    public void sendFollowAction(int followId, boolean addFollow) {
        // With no view or no model the call is a silent no-op.
        if (view == null || followModel == null) {
            return;
        }

        Logger.d("sendLabelAction followId:" + followId + " addFollow:" + addFollow);

        // When the view is not ready it is released and no request is sent.
        if (!view.isReady()) {
            view.release();
            return;
        }


        // The view field is read when the result arrives, so a view installed later through
        // setView receives the callback.
        followModel.updateFollow(followId, accountId, addFollow).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Any status other than 1 is treated like a network error; status 1 leaves the
                    // view untouched.
                    if (response.getStatus() != 1) {
                        if (view != null)
                            view.onVisibilityChanged(false);
                    }
                }, error -> {
                    if (view != null)
                        view.onVisibilityChanged(false);
                });

    }

    public void subscribeFansItems(int userId, final int pageIndex, final int pageSize) {
        if (view == null || followModel == null) {
            return;
        }

        Logger.d("subscribeFansItems followId:" + userId + " page:" + pageIndex);

        if (!view.isReady()) {
            view.release();
            return;
        }

        // This runs only after the network check passes, so an offline request gets
        // release alone. Each hideEmptyView is later matched by showLoadResult or
        // showEmptyView.
        view.hideEmptyView();

        // pageIndex is final so the subscriber can hand it to putFollowItems together with that
        // page's items.
        followModel.getFollowerList(userId, accountId, pageIndex, pageSize).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<UserProfile>>() {
            @Override
            public void onNext(List<UserProfile> list) {
                Logger.d("subscribeFansItems onNext List size = " + list.size());
                // Items are dropped if the view or model was cleared before the page arrived.
                if (list != null && view != null && followModel != null) {
                    view.putFollowItems(list, pageIndex);
                }
            }

            @Override
            public void onCompleted() {
                Logger.d("subscribeFansItems onCompleted");
                if (view != null)
                    view.showLoadResult();
                // Unsubscribing after a terminal event ends this subscriber's link to the source.
                unsubscribe();
            }

            @Override
            public void onError(Throwable error) {
                Logger.d("subscribeFansItems onError: " + error.getLocalizedMessage());
                if (view != null)
                    view.showEmptyView();
                unsubscribe();
            }

        });
    }

    /**
     * Follows the same steps as subscribeFansItems (checks, hideEmptyView, then load) but reads
     * from getFollowingList.
     */
    public void subscribeFollowingItems(int userId, final int pageIndex, final int pageSize) {
        if (view == null || followModel == null) {
            return;
        }

        Logger.d("subscribeFollowingItems followId:" + userId + " page:" + pageIndex);


        if (!view.isReady()) {
            view.release();
            return;
        }

        view.hideEmptyView();

        followModel.getFollowingList(userId, accountId, pageIndex, pageSize).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new
                Subscriber<List<UserProfile>>() {
                    @Override
                    public void onNext(List<UserProfile> list) {
                        Logger.d("subscribeFollowingItems List size = " + list.size());
                        if (list != null && view != null && followModel != null) {
                            view.putFollowItems(list, pageIndex);
                        }

                    }

                    @Override
                    public void onCompleted() {
                        Logger.d("subscribeFollowingItems onCompleted");
                        if (view != null)
                            view.showLoadResult();

                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable error) {
                        Logger.d("subscribeFollowingItems onError: " + error.getLocalizedMessage());

                        if (view != null)
                            view.showEmptyView();

                        unsubscribe();
                    }

                });
    }

    /**
     * This prepares the view but keeps both references, unlike UserAccountPresenterImpl.reset,
     * which sets them to null.
     */
    @Override
    public void reset() {
        if (view != null) {
            view.prepare();
        }
    }

    @Override
    public void setModel(BaseModel refreshable) {
        // Anything that is not a UserListApi, including null, is ignored and the current model
        // stays.
        if (refreshable instanceof UserListApi) {
            this.followModel = (UserListApi) refreshable;
        }
    }

    @Override
    public void setView(BaseView playable) {
        // Anything that is not a UserFollowView, including null, is ignored and the current view
        // stays.
        if (playable instanceof UserFollowView) {
            this.view = (UserFollowView) playable;
        }
    }


}
