/*
 * Drives the video detail screen. Most public actions first check that a view and data source are
 * set and that the view is ready. They then start an RxJava request through the data source and
 * deliver the result to the view on the Android main thread. Comments come from zipping
 * cached-or-fetched hot comments with reward comments, and the reward comments are inserted at
 * random positions. Ads come from the app's ad manager, and each shown ad is cached there for
 * reuse after a failed load. reset clears the view and data source, and the register methods can
 * set them again.
 */
package in.fenravo.ui.showVideo;

import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.RewardInfo2;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.data.network.entity.StatusResult;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShowVideoPresenterImpl implements ShowVideoPresenter {
    /**
     * Read only by fetchCommentsAndRewards. Nothing in this class assigns it, so removeLocalItem
     * receives the int default 0.
     */
    private int tabId;

    /**
     * view and dataStore are set by the constructor, cleared by reset and replaced by the register
     * methods. Callbacks recheck view because a request can finish after reset.
     */
    private ShowVideoView view;
    private ShowVideoDataSource dataStore;

    public ShowVideoPresenterImpl(ShowVideoView view,ShowVideoDataSource dataStore) {
        this.view = view;
        this.dataStore = dataStore;
    }

    /**
     * Uses the cache copy when it holds at least one comment. Otherwise it fetches, and on the
     * main thread stores a non-empty result with addHotComments before passing it on. An empty
     * result is not cached, so the next call fetches again.
     */
    private Observable<List<FenravoComment>> getHotComments(int accountId, final FenravoItem fenravoItem) {
        List<FenravoComment> commentList = dataStore.getCachedHotComments(accountId, fenravoItem.fenravoId);
        if (commentList != null && commentList.size() > 0) {
            return Observable.just(commentList);
        } else {
            return dataStore.requestHotComments(accountId, fenravoItem.fenravoId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<List<FenravoComment>, List<FenravoComment>>() {
                        @Override
                        public List<FenravoComment> call(List<FenravoComment> comments) {
                            if (comments.size() > 0) {
                                dataStore.addHotComments(fenravoItem.fenravoId, comments);
                            }
                            return comments;
                        }
                    });
        }
    }

    @Override
    public void loadFollowStatus(int accountId, int authorId) {
        if (view == null || dataStore == null) {
            return;
        }

        // A view that is not ready is released and no request is made; the same guard opens the
        // other actions.
        if (!view.isReady()) {
            view.release();
            return;
        }

        // A non-positive author id counts as no author, so there is no request and no view
        // callback.
        if (authorId <= 0) {
            return;
        }

        dataStore.requestFollowStatus(accountId, authorId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request is only logged and the view is not told.
                        Logger.d("onError :" + e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(StatusResult statusResult) {
                        if (statusResult != null && view != null) {
                            view.showFollowStatus(statusResult);
                        }
                    }
                });
    }

    @Override
    public void refreshCommentsAndRewards() {
        if (view == null || dataStore == null) {
            return;
        }

        fetchCommentsAndRewards();
    }

    public void fetchCommentsAndRewards() {
        Logger.d("getCommentsAndRewardInfo ");
        if (view == null || dataStore == null) {
            return;
        }
        if (!view.isReady()) {
            view.release();
            return;
        }
        // Needs a logged-in account id above 0, a current item and a positive fenravoId. Otherwise
        // nothing is requested and hideLoading is not called.
        int accountId = SocialManager.getInstance().getAccountId();
        final FenravoItem fenravoItem = view.getCurrentItem();
        if (accountId > 0 && fenravoItem != null && fenravoItem.fenravoId > 0) {

            // The current item is taken out of the tab's cached list before its comments load.
            dataStore.removeLocalItem(tabId, fenravoItem);

            dataStore.requestHotComments(accountId, fenravoItem.fenravoId);

            // merges the reward comments into the hot comments at random positions
            Observable.zip(getHotComments(accountId, fenravoItem),
                    getRewardComments(fenravoItem),
                    new rx.functions.Func2<List<FenravoComment>, List<FenravoComment>, List<FenravoComment>>() {
                        @Override
                        public List<FenravoComment> call(List<FenravoComment> comments, List<FenravoComment> commentsReward) {
                            Logger.d("getCommentsAndRewardInfo " + comments.size() + " " + commentsReward.size());

                            // With no hot comments, the reward comments are returned on their own,
                            // possibly empty.
                            if (comments == null ||
                                    comments.isEmpty()) return commentsReward;
                            for (FenravoComment comment : commentsReward) {
                                // Each reward comment gets a random index, and the size is read
                                // anew each time, so it grows as rewards go in. With one hot
                                // comment the index is 1, which places the reward after it. With n
                                // above 1, nextInt(n - 1) gives 0 to n - 2, so a reward is never
                                // inserted as the last or second-to-last entry. With 3 hot
                                // comments, for example, the reward becomes first or second of 4.
                                // The list being changed is the cache copy or a fetched list,
                                // never the cache itself.
                                int randomIndex = 0;
                                int commentSize = comments.size();
                                if (commentSize == 1) {
                                    randomIndex = 1;
                                } else {
                                    Random random = new Random();
                                    randomIndex = random.nextInt(commentSize - 1);
                                }
                                Logger.d("getCommentsAndRewardInfo randomIndex:" + randomIndex);
                                comments.add(randomIndex, comment);
                            }
                            return comments;
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<FenravoComment>>() {

                        @Override
                        public void onCompleted() {
                            // Loading is hidden on completion and on error alike, and the
                            // subscriber unsubscribes itself in both cases.
                            unsubscribe();
                            if (view != null) {
                                view.hideLoading();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.d("getCommentsAndRewardInfo OnError :" + e.getMessage());
                            e.printStackTrace();
                            unsubscribe();
                            if (view != null) {
                                view.hideLoading();
                            }
                        }

                        @Override
                        public void onNext(List<FenravoComment> comments) {
                            Logger.d("request subscribeHotComments size = " + comments.size());
                            if (view == null || dataStore == null) {
                                return;
                            }

                            // An empty merged list is not passed to the view; loading still ends
                            // in onCompleted.
                            if (comments.size() > 0) {
                                view.showHotComments(comments);
                            }
                        }
                    });
        }
    }

    /**
     * After this, most public methods return at once, and callbacks still pending see the null
     * view and skip their view calls.
     */
    @Override
    public void reset() {
        view = null;
        dataStore = null;
    }

    @Override
    public void register(Playable playable) {
        // Any other Playable leaves view unchanged.
        if (playable instanceof ShowVideoView) {
            this.view = (ShowVideoView) playable;
        }
    }

    @Override
    public void register(Refreshable refreshable) {
        // Any other Refreshable leaves dataStore unchanged.
        if (refreshable instanceof ShowVideoDataSource) {
            this.dataStore = (ShowVideoDataSource) refreshable;
        }
    }

    /**
     * Sends a user reward and reports the outcome to the view. A missing account or a non-positive
     * fenravoId returns without any view callback.
     */
    @Override
    public void postUserRewardAction(int actionType, int rewardValue, int fenravoId) {

        if (view == null || dataStore == null) {
            return;
        }

        if (!view.isReady()) {
            view.release();
            return;
        }

        final int accId = SocialManager.getInstance().getAccountId();

        if (accId <= 0 || fenravoId <= 0) return;

        dataStore.requestRewardResult(accId, actionType, rewardValue, fenravoId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            Logger.d("postUserRewardAction result:" + result);
                            if (view != null) {
                                // A positive reward value counts as success and passes the
                                // server's action type and value through. A null result, a value
                                // of 0 or less, or a failed request each report failure as (0,
                                // false, 0).
                                if (result != null && result.getRewardValue() > 0) {
                                    view.showRewardResult(result.getActionType(), true, result.getRewardValue());
                                } else {
                                    view.showRewardResult(0, false, 0);
                                }
                            }
                        },
                        throwable -> {
                            if (view != null) {
                                view.showRewardResult(0, false, 0);
                            }
                        });
    }

    @Override
    public void postItemAction(final FenravoItem currentItem, final int type) {

        if (view == null || dataStore == null) {
            return;
        }

        if (!view.isReady()) {
            view.release();
            return;
        }

        final int accountId = SocialManager.getInstance().getAccountId();
        // Without a logged-in account the call returns with no view callback.
        if (accountId <= 0) return;
        dataStore.requestRewardAction(accountId, currentItem, type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    Logger.d(response.getStatus());
                    // Only a status other than 1 reaches the view, as a failure, and status 1
                    // gives no callback. A failed request also reports failure.
                    if (response.getStatus() != 1) {
                        if (view != null) {
                            view.showActionResult(currentItem, type, false);
                        }
                    }
                }, throwable -> {
                    common.util.log.Logger.error(throwable);
                    if (view != null) {
                        view.showActionResult(currentItem, type, false);
                    }
                });
    }

    private Observable<List<FenravoComment>> getRewardComments(final FenravoItem currentItem) {

        // Relies on fetchCommentsAndRewards having checked view. When rewards are unavailable, an
        // empty list lets the zip go on with hot comments alone.
        if (!view.isRewardAvailable()) {
            return Observable.just(new ArrayList<>());
        }
        return dataStore.requestRewardComments(SocialManager.getInstance().getUserToken(), currentItem.fenravoId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<RewardInfo2, List<FenravoComment>>() {
                    @Override
                    public List<FenravoComment> call(RewardInfo2 rewardInfo2) {
                        // No info or no rewarding accounts yields an empty list rather than an
                        // error.
                        if (rewardInfo2 == null ||
                                rewardInfo2.getUserAccounts() == null ||
                                rewardInfo2.getUserAccounts().size() <= 0) {
                            return new ArrayList<FenravoComment>();
                        }

                        List<FenravoComment> comments = new ArrayList<FenravoComment>();

                        for (RecommendData recommendData : rewardInfo2.getUserAccounts()) {
                            Logger.d(" createRewardCommentsObserver " + recommendData.getAccountId() + " " + recommendData.getCoins()
                                    + " " + recommendData.getUserImage());

                            // Each rewarding account becomes a comment with the fixed reward text.
                            // accountId carries the account id, status carries the coins, and
                            // isAuthor is set to true.
                            FenravoComment fenravoComment = new FenravoComment();
                            fenravoComment.userImage = recommendData.getUserImage();
                            fenravoComment.comment = App.getInstance().getString(R.string.reward_comment);
                            fenravoComment.accountId = recommendData.getAccountId();
                            fenravoComment.isAuthor = true;
                            fenravoComment.status = recommendData.getCoins();
                            comments.add(fenravoComment);
                        }
                        return comments;
                    }
                });
    }

    @Override
    public void subscribeAdItem(final String adsId, int requestAdsCount) {

        if (view == null) {
            return;
        }

        if (!view.isReady()) {
            view.release();
            return;
        }

        Logger.i("subscribeADItem, adsId: " + adsId);

        // Nothing is requested for an ad id with no ad configuration.
        boolean isAvailable = App.getInstance().getAdManager().hasAdConfig(adsId);
        if (!isAvailable) {
            return;
        }

        // A count of exactly 10 loads through loadNetAd. Any other count goes to loadNetAds with a
        // count of 1, not requestAdsCount. The two listeners differ only in what they do when
        // loading fails.
        if (requestAdsCount == 10) {
            App.getInstance().getAdManager().loadNetAd(adsId, new AdEventListener() {
                @Override
                public void onAdLoadError(AdEntity adEntity, FineAdError adError) {
                    // In this branch a failure is only logged and nothing is shown.
                    Logger.e("onFineAdLoadError:" + adError + ", adsId:" + adsId);
                }

                @Override
                public void onAdLoaded(AdEntity adEntity) {
                    Logger.e("onFineAdLoadSuccess, adsId:" + adsId);
                    if (view != null && adEntity != null) {
                        FenravoADItem adItem = new FenravoADItem();
                        adItem.readFromFineAdEntity(adEntity);
                        view.showAd(adItem);

                        // The shown entity is stored under adsId with addCacheAd, the same id the
                        // other branch's error path reads with getCacheAdInfo.
                        App.getInstance().getAdManager().addCacheAd(adsId, adEntity);
                    }
                }

                @Override
                public void onAdClicked(AdEntity adEntity) {

                }

                @Override
                public void onAdsLoaded(List<AdEntity> adEntities) {
                    if (adEntities != null && adEntities.size() > 0) {
                        Logger.e("onFineAdLoadSuccess, ads size:" + adEntities.size());
                        // Only the first entity is shown and cached; any others are ignored.
                        AdEntity adEntity = adEntities.get(0);
                        if (view != null && adEntity != null) {
                            FenravoADItem adItem = new FenravoADItem();
                            adItem.readFromFineAdEntity(adEntity);

                            Logger.i("putFenravoAds");
                            view.showAd(adItem);

                            App.getInstance().getAdManager().addCacheAd(adsId, adEntity);
                        }
                    }
                }
            });
        } else {
            App.getInstance().getAdManager().loadNetAds(adsId, 1, new AdEventListener() {
                @Override
                public void onAdLoadError(AdEntity adEntity, FineAdError adError) {
                    Logger.e("onFineAdLoadError:" + adError + ", adsId:" + adsId);
                    // On failure, the ad last cached for adsId is shown instead, if there is one
                    // and the view is still set.
                    AdEntity lastShowAdEntity = App.getInstance().getAdManager().getCacheAdInfo(adsId);
                    if (view != null && lastShowAdEntity != null) {
                        FenravoADItem adItem = new FenravoADItem();
                        adItem.readFromFineAdEntity(lastShowAdEntity);

                        view.showAd(adItem);
                    }
                }

                @Override
                public void onAdLoaded(AdEntity adEntity) {
                    Logger.e("onFineAdLoadSuccess, adsId:" + adsId);
                    if (view != null && adEntity != null) {
                        FenravoADItem adItem = new FenravoADItem();
                        adItem.readFromFineAdEntity(adEntity);
                        view.showAd(adItem);

                        App.getInstance().getAdManager().addCacheAd(adsId, adEntity);
                    }
                }

                @Override
                public void onAdClicked(AdEntity adEntity) {

                }

                @Override
                public void onAdsLoaded(List<AdEntity> adEntities) {
                    if (adEntities != null && adEntities.size() > 0) {
                        Logger.e("onFineAdLoadSuccess, ads size:" + adEntities.size());
                        AdEntity adEntity = adEntities.get(0);
                        if (view != null && adEntity != null) {
                            FenravoADItem adItem = new FenravoADItem();
                            adItem.readFromFineAdEntity(adEntity);

                            Logger.i("putFenravoAds");
                            view.showAd(adItem);

                            App.getInstance().getAdManager().addCacheAd(adsId, adEntity);
                        }
                    }
                }
            });
        }
    }
}
