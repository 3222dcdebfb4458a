package in.fenravo.ui.review;

import in.fenravo.base.Resettable;

/**
 * Review screen actions. reset comes from Resettable. ReviewPresenterImpl treats the int after
 * accountId in the load methods as a page number.
 */
public interface ReviewPresenter extends Resettable {
    void loadAuditorStatus(int accountId);

    void refreshReviewItems(int accountId, int limit);

    void loadMoreReviewItems(int accountId, int limit);

    void sendReviewAction(int position, int accountId, int fenravoId, int action,
                          int reportReason, String otherReason, boolean isPerformTask);

    void sendLanguageReviewAction(int accountId, int fenravoId, int action, String reportTags, int reportReason,
                                  boolean isPerformTask);
}
