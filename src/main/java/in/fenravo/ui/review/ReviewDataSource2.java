/*
 * Declares the reactive data calls the review screen needs: loading review items, posting a normal
 * or a language review, reading auditor status, and resetting. Each data call returns an rx
 * Observable.
 */
package in.fenravo.ui.review;

import rx.Observable;

import in.fenravo.bean.AuditorStatus;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.ReviewResult;

import java.util.List;

public interface ReviewDataSource2 {
    Observable<List<FenravoItem>> getReviewItems(int accountId, int reviewType);

    Observable<ReviewResult> postReview(int accountId, int fenravoId, int action,
                                        int reportReason, String otherReason);

    Observable<ReviewResult> postLanguageReview(int accountId, int fenravoId, int action, String reportTags);

    Observable<AuditorStatus> getAuditorStatus(int accountId);

    void reset();
}
