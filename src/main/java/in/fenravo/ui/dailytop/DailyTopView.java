/*
 * Screen operations the presenter drives: show items or the empty state, reset an item after a
 * failed action, and show recommendations.
 */
package in.fenravo.ui.dailytop;

import in.fenravo.base.Playable;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.RecommendList;

import java.util.List;

public interface DailyTopView extends Playable {

    void showItems(List<FenravoItem> items);
    void showEmpty();
    void refreshItemState(FenravoItem item, int action, boolean handled);
    void showRecommend(RecommendList recommend);
}
