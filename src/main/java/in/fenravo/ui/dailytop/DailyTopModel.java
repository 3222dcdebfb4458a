/*
 * Contract for the daily top data: Observable fetches for the item list and a recommend list, plus
 * a cached item list that callers read and replace.
 */
package in.fenravo.ui.dailytop;

import rx.Observable;

import in.fenravo.base.Refreshable;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.RecommendList;

import java.util.List;

public interface DailyTopModel extends Refreshable {

    Observable<List<FenravoItem>> fetchItems(int accountId);

    Observable<RecommendList> fetchRecommend(int userId, int actId);

    List<FenravoItem> getItems();

    void setItems(List<FenravoItem> items);
}
