/*
 * Drives the review screen. It asks the data source for items, review posts and auditor status,
 * moves each result onto the Android main thread and passes it to the view. The view and data
 * source come from the constructor and can be swapped through the two register overloads, which
 * ignore objects of the wrong interface. Refresh shows the loading state and then loads, while
 * load-more goes straight to the same private loader. Posting a normal review can also move the
 * view to the next item half a second later, without waiting for the post to finish.
 */
package in.fenravo.ui.review;

import com.orhanobut.logger.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.bean.AuditorStatus;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.ReviewResult;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ReviewPresenterImpl implements ReviewPresenter {

    private ReviewView reviewView;

    /**
     * Advanced once per review-item load that completes. It is only logged; the request sends the caller's
     * review type, not a page.
     */
    private int pageIndex = 0;
    private ReviewDataSource2 dataSource;

    public ReviewPresenterImpl(ReviewView reviewView,
                               ReviewDataSource2 reviewDataSource) {
        this.reviewView = reviewView;
        this.dataSource = reviewDataSource;
    }


    @Override
    public void reset() {
        dataSource.reset();
    }

    /**
     * Shared by refresh and load-more. A non-empty list hides the loading state and shows the
     * items, and an empty list shows the no-items state. An error also shows the no-items state,
     * so hideLoading is called here only when items arrive.
     */
    private void loadReviewItems(int accountId, int reviewType) {
        Logger.d("requestReviewItems accountId:" + accountId);
        dataSource.getReviewItems(accountId, reviewType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FenravoItem>>() {
                    @Override
                    public void onNext(List<FenravoItem> fenravoItems) {
                        Logger.d("onNext fenravoItems size:" + fenravoItems.size());
                        if (fenravoItems.size() > 0) {
                            reviewView.hideLoading();
                            reviewView.showItems(fenravoItems);
                        } else {
                            reviewView.showNoItems();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        Logger.d("onCompleted mPage" + pageIndex);
                        // pageIndex grows only when a load completes, not on error. Unsubscribing
                        // in both end callbacks releases the subscriber once the stream ends.
                        pageIndex++;
                        this.unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("onError:" + e);
                        e.printStackTrace();
                        reviewView.showNoItems();
                        this.unsubscribe();
                    }
                });
    }


    @Override
    public void register(Playable playable) {
        if (playable instanceof ReviewView) {
            this.reviewView = (ReviewView) playable;
        }
    }

    @Override
    public void register(Refreshable refreshable) {
        if (refreshable instanceof ReviewDataSource2) {
            this.dataSource = (ReviewDataSource2) refreshable;
        }
    }

    /**
     * A reward is added only when the result reports more than zero coins, and failures are only
     * logged, so the view gets no error call. Separately, if timeout is true and action is 2 or 3,
     * the view is moved on: from position 4 it advances to 5.
     */
    @Override
    public void sendReviewAction(int currentPosition, int accountId, int fenravoId, int action, int reportReason, String otherReason, boolean timeout) {
        dataSource.postReview(accountId, fenravoId, action, reportReason, otherReason)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ReviewResult>() {
                    @Override
                    public void onNext(ReviewResult reviewResult) {
                        Logger.d("onNext, result:" + reviewResult);
                        if (reviewResult != null && reviewResult.getRewardCoinsCount() > 0) {
                            reviewView.addReviewReward(reviewResult.getRewardCoinsCount());
                        }
                    }

                    @Override
                    public void onCompleted() {
                        Logger.d("onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("onError e:" + e);
                    }
                });
        if (timeout && (action == 3 || action == 2)) {
            // just emits one value and then completes after the 500 ms delay. The advance runs in
            // onCompleted, on the main thread.
            Observable.just("")
                    .delay(500L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            Logger.d("onCompleted");
                            reviewView.advanceToItem(currentPosition + 1);
                        }

                        @Override
                        public void onNext(String s) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    /**
     * Handles the reward the same way as the normal post, but it schedules no advance to the next
     * item.
     */
    @Override
    public void sendLanguageReviewAction(int accountId, int fenravoId, int action, String optionTags, int position, boolean reviewDelay) {
        Logger.d("sendLanguageReviewAction:" + fenravoId + " " + action + " " + optionTags + " " + position);
        dataSource.postLanguageReview(accountId, fenravoId, action, optionTags)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ReviewResult>() {
                    @Override
                    public void onNext(ReviewResult reviewResult) {
                        Logger.d("onNext, result:" + reviewResult);
                        if (reviewResult != null && reviewResult.getRewardCoinsCount() > 0) {
                            reviewView.addReviewReward(reviewResult.getRewardCoinsCount());
                        }
                    }

                    @Override
                    public void onCompleted() {
                        Logger.d("onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("onError e:" + e);
                    }
                });
    }

    @Override
    public void refreshReviewItems(int accountId, int reviewType) {
        // Loading is shown first. loadReviewItems hides it only when a non-empty list arrives.
        reviewView.showLoading();
        loadReviewItems(accountId, reviewType);
    }

    @Override
    public void loadMoreReviewItems(int accountId, int reviewType) {
        loadReviewItems(accountId, reviewType);
    }

    /**
     * Returns early if the view or the data source is missing. If the view is not ready, release
     * is called on it and no request is made. Errors are only logged, so the view gets no call on
     * failure.
     */
    @Override
    public void loadAuditorStatus(int accountId) {
        if (reviewView == null || dataSource == null) {
            return;
        }
        if (!reviewView.isReady()) {
            reviewView.release();
            return;
        }
        dataSource.getAuditorStatus(accountId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AuditorStatus>() {
                    @Override
                    public void onNext(AuditorStatus auditorStatus) {
                        Logger.d("onNext AuditorStatus :" + auditorStatus);
                        reviewView.showAuditorStatus(auditorStatus);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("onError:" + e);
                        e.printStackTrace();
                    }
                });
    }

}
