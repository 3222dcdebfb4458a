/*
 * Coordinates the detail page's comments, user actions, ads, follow state and rewards between a
 * registered DetailPageView and a registered DetailModel. Both must be registered first through
 * the two register overloads. Most actions first check that both are present, and call
 * view.release instead of making a request when the view is not ready. Requests are RxJava
 * observables observed on the main thread, and every callback re-checks the view because reset can
 * detach it before a response arrives. Only comment uploads and comment loads are tracked for
 * cancellation by reset, which also lets the view and model prepare and refresh before both are
 * dropped.
 */
package in.fenravo.ui.detail;

import android.widget.Toast;

import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.RewardInfo2;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.StatusResult;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.contribute.CommitBanException;
import in.fenravo.utils.SharedPrefsUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Detail view presenter
 */
public class DetailPresenterImpl implements DetailView {

    /**
     * Set only by register(Playable) when given a DetailPageView, and set back to null by reset;
     * callbacks test it again because it can change while a request is in flight.
     */
    private DetailPageView view;
    /**
     * Supplies every request observable; set only by register(Refreshable) when given a
     * DetailModel, and cleared by reset.
     */
    private DetailModel dataService;

    /**
     * Holds the subscriptions made by uploadComment and loadComments so that reset can unsubscribe
     * them.
     */
    private List<Subscription> subscriptions = new ArrayList<>();

    /**
     * Sends the comment text for the view's current item and shows the result. A ban reported by
     * the model becomes a toast and saved ban data, and any other failure reaches the view as a
     * null result.
     */
    @Override
    public void uploadComment(String comment) {
        // With no view or model registered the call does nothing at all.
        if (view != null && dataService != null) {
            // A view that is not ready is only told to release, and no request is sent.
            if (!view.isReady()) {
                view.release();
            } else {
                Subscription subscription = dataService.uploadComment(view.getFenravoItem(), comment)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(commentResult -> {
                            if (view != null) {
                                view.showCommentResult(commentResult);
                            }
                        }, throwable -> {
                            // Counts as a ban only when both the ban days and the timestamp are
                            // positive. For example, a CommitBanException with 3 days and a set
                            // timestamp takes the toast branch, while one with 0 days falls
                            // through to showCommentResult(null).
                            boolean isBan = (throwable instanceof CommitBanException)
                                    && ((CommitBanException) throwable).getBanDays() > 0 && ((CommitBanException) throwable).getBanTimeStamp() > 0;
                            if (isBan) {
                                // The toast uses the application context, not the view, so it
                                // still appears after reset has cleared the view; the day count is
                                // formatted into the post_baned string.
                                Toast.makeText(App.getInstance().getApplicationContext(), String.format(App.getInstance().getString(R.string.post_baned), ((CommitBanException) throwable).getBanDays()), Toast.LENGTH_SHORT).show();
                                long timeStamp = ((CommitBanException) throwable).getBanTimeStamp();
                                // The ban timestamp and day count are written to "fenravo_prefs" so
                                // they outlive this presenter.
                                SharedPrefsUtils.putLong3(App.getInstance().getApplicationContext(), "fenravo_prefs", "fenravo_user_ban_time_stamp", timeStamp);
                                SharedPrefsUtils.putInt3(App.getInstance().getApplicationContext(), "fenravo_prefs", "fenravo_user_ban_day", ((CommitBanException) throwable).getBanDays());
                            } else {
                                if (view != null) {
                                    view.showCommentResult(null);
                                }
                            }
                        });
                // Tracked so that reset can cancel the upload and stop a late result from reaching
                // a new view.
                subscriptions.add(subscription);
            }
        }
    }

    /**
     * Reloads through loadComments, so the page and last comment still come from the view.
     */
    @Override
    public void refreshComments() {
        loadComments();
    }

    /**
     * Posts a user action code for the current item. Any status other than 1, or an error, makes
     * the view reset its user action state. This subscription is not added to subscriptions, so
     * the null checks on view are what guard its callbacks after reset.
     */
    @Override
    public void postUserAction(int action) {
        if (view != null && dataService != null) {
            if (!view.isReady()) {
                view.release();
            } else {
                dataService.postUserAction(view.getFenravoItem(), action)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            // Status 1 is the only success; on success the view is left as it is.
                            if (result.getStatus() != 1) {
                                if (view != null) {
                                    view.resetUserAction(false);
                                }
                            }
                        }, throwable -> {
                            if (view != null) {
                                view.resetUserAction(false);
                            }
                        });
            }
        }

    }

    /**
     * Hands the current item to the model. There is no readiness check and nothing is sent back to
     * the view here.
     */
    @Override
    public void updateCommentCount() {
        if (view != null && dataService != null) {
            dataService.updateCommentCount(view.getFenravoItem());
        }
    }

    /**
     * Loads the next page of comments into the view. If the view is not ready, it is released and
     * given an empty list, so no stale comments stay on screen.
     */
    @Override
    public void loadComments() {
        if (view != null && dataService != null) {
            if (!view.isReady()) {
                view.release();
                view.setComments(new ArrayList<FenravoComment>());
            } else {
                // The next page is chosen from the last comment shown, the page number and the
                // page size.
                Subscription subscription = dataService.getComments(view.getFenravoItem(), view.getLastComment(), view.getPage(), view.getPageSize())
                        .delay(0L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<List<FenravoComment>>() {
                            @Override
                            public void onNext(List<FenravoComment> comments) {
                                if (view != null) {
                                    view.setComments(comments);
                                }
                            }

                            @Override
                            public void onCompleted() {
                                // Unsubscribes itself once the stream finishes, so the
                                // isUnsubscribed check in reset skips it.
                                unsubscribe();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // An error is only logged; the view is not called, so it keeps
                                // whatever comments it already shows.
                                Logger.e("onError" + e.getLocalizedMessage());
                                unsubscribe();
                            }
                        });
                subscriptions.add(subscription);
            }
        }

    }

    /**
     * Cancels tracked requests, lets the view prepare and the model refresh, then detaches both.
     * Afterwards, actions that check for a registered view and model return early until register
     * is called again.
     */
    @Override
    public void reset() {
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (Subscription subscription : subscriptions) {
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
            subscriptions.clear();
            // The list is replaced with an empty one so requests can be tracked again.
            subscriptions = new ArrayList<>();
        }
        // prepare must run before view is nulled, because it is called on the view being detached.
        if (view != null) {
            view.prepare();
        }
        view = null;
        if (dataService != null) {
            dataService.refresh();
        }
        dataService = null;
    }

    /**
     * Up-votes a comment. On success the comment id is marked true in the "comment_up_table" prefs
     * so the up state outlives this screen. A failure is only logged.
     */
    @Override
    public void likeComment(final FenravoComment comment, int position) {
        if (view != null && dataService != null) {
            if (!view.isReady()) {
                view.release();
            } else {
                dataService.upComment(comment, position)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            Logger.d("postCommentAction onNext getSuccess:" + result.getSuccess());
                            if (result.getSuccess()) {
                                SharedPrefsUtils.markTrue(App.getInstance().getApplicationContext(), "comment_up_table", String.valueOf(comment.commentId));
                            }
                        }, throwable -> Logger.e("onError:" + throwable));
            }
        }
    }

    /**
     * Fills the ad slot "0357" in this order: return if the ad manager has no config for the slot,
     * use an ad the model already holds, or else request one network ad. This method dereferences
     * view and dataService without checks, so both must be registered when it is called.
     */
    @Override
    public void loadAd() {
        if (!App.getInstance().getAdManager().hasAdConfig("0357")) {
            return;
        }
        FenravoADItem adItem = dataService.getLocalAd("0357");
        Logger.d("loadAD adItem:"+adItem);
        if (adItem != null) {
            view.setAdItem(adItem);
        } else {
            // When the view is not ready, no network request is made and no ad is shown.
            if (view.isReady()) {
                App.getInstance().getAdManager().loadNetAds("0357", 1, new AdEventListener() {
                    @Override
                    public void onAdsLoaded(List<AdEntity> list) {
                        // A null or empty list leaves both the view and the ad cache unchanged;
                        // otherwise only the first entity is used.
                        if (list != null && list.size() > 0) {
                            Logger.d("onFineAdLoadSuccess, size:"+list.size());
                            AdEntity adItem = list.get(0);
                            if (view != null && adItem != null) {
                                FenravoADItem ad = new FenravoADItem();
                                ad.readFromFineAdEntity(adItem);
                                view.setAdItem(ad);
                            }
                            // The ad is cached even when the view is gone, so a later load error
                            // for this slot can fall back to it.
                            App.getInstance().getAdManager().addCacheAd("0357", adItem);
                        }
                    }

                    @Override
                    public void onAdLoadError(AdEntity ad, FineAdError error) {
                        Logger.e("onFineAdLoadError:" + error);
                        // On error, the last ad cached for this slot is shown if there is one.
                        AdEntity adItem = App.getInstance().getAdManager().getCacheAdInfo("0357");
                        if (view != null && adItem != null) {
                            FenravoADItem fenravoADItem = new FenravoADItem();
                            fenravoADItem.readFromFineAdEntity(adItem);
                            view.setAdItem(fenravoADItem);
                        }
                    }

                    @Override
                    public void onAdLoaded(AdEntity ad) {
                        Logger.d("onFineAdLoadSuccess");
                        if (view != null && ad != null) {
                            FenravoADItem adItem = new FenravoADItem();
                            adItem.readFromFineAdEntity(ad);
                            view.setAdItem(adItem);
                        }
                        App.getInstance().getAdManager().addCacheAd("0357", ad);
                    }

                    @Override
                    public void onAdClicked(AdEntity ad) {

                    }
                });
            }
        }
    }

    /**
     * Any Playable that is not a DetailPageView is ignored, and the current view stays as it is.
     */
    @Override
    public void register(Playable playable) {
        if (playable instanceof DetailPageView) {
            view = (DetailPageView) playable;
        }
    }

    /**
     * Any Refreshable that is not a DetailModel is ignored, and the current model stays as it is.
     */
    @Override
    public void register(Refreshable refreshable) {
        if (refreshable instanceof DetailModel) {
            dataService = (DetailModel) refreshable;
        }
    }

    /**
     * Follows or unfollows the author for the cached user, sending user id 0 when none is cached.
     * Status 1 shows success; any other status, or an error, shows failure.
     */
    @Override
    public void updateFollow(int authorId, boolean follow) {
        UserInfo cachedUserInfo = SocialManager.getInstance().getCachedUserInfo();

        int userId = cachedUserInfo == null ? 0 : cachedUserInfo.getAccountId();

        dataService.updateFollow(authorId, userId, follow)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (view != null) {
                        if (result.getStatus() == 1) {
                            view.showFollowResult(true);
                        } else {
                            view.showFollowResult(false);
                        }
                    }
                }, throwable -> {
                    if (view != null) {
                        view.showFollowResult(false);
                    }
                });
    }

    /**
     * Asks whether the cached user follows the author and passes the StatusResult straight to the
     * view. For example, with user 42 and author 42 no request is made.
     */
    @Override
    public void loadFollowStatus(int authorId) {
        UserInfo cachedUserInfo = SocialManager.getInstance().getCachedUserInfo();

        // Nothing is requested without a cached user, or when the user and the given author are
        // the same.
        if (cachedUserInfo == null) {
            return;
        }
        int userId = cachedUserInfo == null ? 0 : cachedUserInfo.getAccountId();
        Logger.d("getIsFollow loginId:" + userId + " authorId:" + authorId);
        if (userId == authorId) {
            return;
        }
        dataService.getFollowStatus(userId, authorId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    // An error is only logged; showFollowStatus is not called.
                    @Override
                    public void onError(Throwable e) {
                        Logger.d("getIsFollow onError:" + e);
                    }

                    @Override
                    public void onNext(StatusResult result) {
                        Logger.d("getIsFollow onNext:" + result.getStatus());
                        if (view != null) {
                            view.showFollowStatus(result);
                        }
                    }
                });
    }

    /**
     * Posts a reward action for the signed-in account. A positive reward value shows success with
     * the action type and value. A null result, a value of 0 or less, or an error all show (0,
     * false, 0).
     */
    @Override
    public void postRewardAction(int action, int seconds, int fenravoId) {
        if (view != null && view != null) {
            if (!view.isReady()) {
                view.release();
            } else {
                int userId = SocialManager.getInstance().getAccountId();
                dataService.postRewardAction(userId, action, seconds, fenravoId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            Logger.d("postUserRewardAction result:" + result);
                            if (view != null) {
                                // Example: a result with reward value 5 calls
                                // showRewardResult(type, true, 5), while a value of 0 takes the
                                // failure branch.
                                if (result != null && result.getRewardValue() > 0) {
                                    view.showRewardResult(result.getActionType(), true, result.getRewardValue());
                                } else {
                                    view.showRewardResult(0, false, 0);
                                }
                            }
                        }, throwable -> {
                            if (view != null) {
                                view.showRewardResult(0, false, 0);
                            }
                        });
            }
        }
    }

    /**
     * Loads reward info for the token and item id. A non-null result is set on the view, a null
     * result is ignored, and an error sets null so the view can clear its reward info.
     */
    @Override
    public void loadRewardInfo(String token, int fenravoId) {
        if (view != null && view != null) {
            if (!view.isReady()) {
                view.release();
            } else {
                dataService.getRewardInfo(token, fenravoId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<RewardInfo2>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.d("getContentRewardInfo onError " + e.getMessage());
                                e.printStackTrace();
                                if (view != null) {
                                    view.setRewardInfo(null);
                                }
                            }

                            @Override
                            public void onNext(RewardInfo2 result) {
                                Logger.d("getContentRewardInfo onNext " + result);
                                if (result != null) {
                                    if (view != null) {
                                        view.setRewardInfo(result);
                                    }
                                }
                            }
                        });


            }
        }
    }
}
