package in.fenravo.ui.review;

import in.fenravo.base.Resettable;

/**
 * Review screen actions. reset comes from Resettable. The int after accountId in the load methods
 * is the review type (2 for language review, 1 otherwise).
 */
public interface ReviewPresenter extends Resettable {
    void loadAuditorStatus(int accountId);

    void refreshReviewItems(int accountId, int reviewType);

    void loadMoreReviewItems(int accountId, int reviewType);

    void sendReviewAction(int position, int accountId, int fenravoId, int action,
                          int reportReason, String otherReason, boolean isPerformTask);

    void sendLanguageReviewAction(int accountId, int fenravoId, int action, String reportTags, int position,
                                  boolean isPerformTask);
}
