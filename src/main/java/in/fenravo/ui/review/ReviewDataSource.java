/*
 * A process-wide singleton that wraps the review server calls. getReviewItems turns a review list
 * response into FenravoItems and drops any id it has already returned since the last reset, so a
 * later batch does not repeat items. It also stores whether the server status marks the user as a
 * reviewer. The other methods pass straight through to the settings service.
 */
package in.fenravo.ui.review;

import com.orhanobut.logger.Logger;

import rx.Observable;

import in.fenravo.App;
import in.fenravo.bean.AuditorStatus;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.FenravoContentResponse;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.ReviewResult;
import in.fenravo.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class ReviewDataSource implements ReviewDataSource2 {
    private static ReviewDataSource instance;
    /**
     * Grows with every id returned until reset clears it. contains is a linear scan of this list.
     */
    private List<Integer> reviewedIds = new ArrayList<>();

    private ReviewDataSource() {
    }

    /**
     * synchronized so that two threads calling at the same time cannot create two instances.
     */
    public synchronized static ReviewDataSource getInstance() {
        if (instance == null) {
            instance = new ReviewDataSource();
        }
        return instance;
    }

    @Override
    public void reset() {
        reviewedIds.clear();
    }

    /**
     * Tips are matched to content by position. A missing tip leaves an empty title. For example,
     * with 5 items and 3 tips, items 3 and 4 get "".
     */
    private void fillItemReason(List<FenravoContentResponse.ReviewTip> tips, FenravoItem item, int index) {
        if (tips.size() > index) {
            item.title = tips.get(index).getContent();
        } else {
            item.title = "";
        }
    }

    @Override
    public Observable<List<FenravoItem>> getReviewItems(int accountId, int reviewType) {
        return App.getInstance().getSettings().fetchReviewList(accountId, reviewType)
                .map(response -> {
                    List<FenravoItem> items = new ArrayList<>();
                    if (response != null) {
                        List<Joke> jokes = response.getFenravoContentList();
                        List<FenravoContentResponse.ReviewTip> tips = response.getReviewTipList();
                        Logger.d("requestReviewItems size = " + jokes.size() + ", status:" + response.getStatus());

                        int count = jokes.size();
                        // All items in a batch share one time, now plus the expiry. The 1000L
                        // makes the multiplication use long, so large second counts do not
                        // overflow int.
                        long publishTime = System.currentTimeMillis() + response.getExpireInSeconds()*1000L;
                        for (int i = 0; i < count; i++) {
                            Joke fenravoEntity = jokes.get(i);

                            if (!reviewedIds.contains(fenravoEntity.getFenravoId())) {
                                FenravoItem item = FenravoItem.fromEntity(fenravoEntity);
                                if (item != null) {
                                    item.publishTime = publishTime;
                                    // Uses the response index i, not the size of the filtered
                                    // list, so each tip stays with its own content even after
                                    // duplicates are skipped.
                                    fillItemReason(tips, item, i);
                                    items.add(item);
                                }

                                // The id is recorded even when fromEntity returns null, so an
                                // entry that cannot be converted is not offered again.
                                reviewedIds.add(fenravoEntity.getFenravoId());
                            } else {
                                Logger.i("duplicate fenravo:" + fenravoEntity);
                            }
                        }

                        // Status 2 stores false, and any other status stores true.
                        boolean isReviewer = response.getStatus() != 2;
                        SharedPrefsUtils.putBoolean3(App.getInstance().getApplicationContext(), "fenravo_prefs",
                                "fenravo_reviewer", isReviewer);
                    }
                    return items;
                });
    }

    @Override
    public Observable<ReviewResult> postReview(int accountId, int fenravoId, int op, int reason, String comment) {
        return App.getInstance().getSettings().postReview(accountId, fenravoId, op, reason, comment);
    }

    @Override
    public Observable<AuditorStatus> getAuditorStatus(int accountId) {
        return App.getInstance().getSettings().fetchAuditorStatus(accountId);
    }

    @Override
    public Observable<ReviewResult> postLanguageReview(int accountId, int fenravoId, int op, String comment) {
        return App.getInstance().getSettings().postReviewLanguage(accountId, fenravoId, op, comment);
    }
}
