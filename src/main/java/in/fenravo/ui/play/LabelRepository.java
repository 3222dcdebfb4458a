/*
 * Supplies label data as RxJava Observables, each keyed by an account id: paged label lists, the
 * full label list, join or leave actions and recommend lists.
 */
package in.fenravo.ui.play;

import rx.Observable;

import in.fenravo.base.Refreshable;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

public interface LabelRepository extends Refreshable {

  Observable<List<Label>> getLabelList(int type, int accountId, int page, int viewType,
                                       int sortType);

  Observable<List<Label>> getAllLabelList(int accountId, int pageNum, int viewType, int sortType);

  Observable<ServerResponse> sendLabelAction(int type, int accountId, int labelId);

  Observable<RecommendList> getRecommend(int accountId, int adPlace);

}
