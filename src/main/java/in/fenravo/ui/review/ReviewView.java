/*
 * Screen callbacks the review presenter makes: items or an empty state, loading, rewards, auditor
 * status, and moving to an item.
 */
package in.fenravo.ui.review;

import in.fenravo.base.Playable;
import in.fenravo.bean.AuditorStatus;
import in.fenravo.bean.FenravoItem;

import java.util.List;

public interface ReviewView extends Playable {

    void showItems(List<FenravoItem> items);

    void addReviewReward(int coins);

    void showNoItems();

    void hideLoading();

    void showLoading();

    void showAuditorStatus(AuditorStatus auditorStatus);

    void advanceToItem(int currentPosition);
}
