/*
 * Presenter contract for the daily top screen: load items, post user actions, load
 * recommendations.
 */
package in.fenravo.ui.dailytop;

import in.fenravo.base.Resettable;
import in.fenravo.bean.FenravoItem;

public interface DailyTopPresenter extends Resettable {

    void loadItems(int accountId);
    void postUserAction(FenravoItem item, int action);
    void loadRecommend(int actId, int place);
}
