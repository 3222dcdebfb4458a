/*
 * Serves label data by forwarding each request to fetch methods on the app's settings object,
 * reached through App.getInstance(). One lazily created instance is shared through getInstance.
 */
package in.fenravo.ui.play;

import common.util.log.Logger;

import rx.Observable;

import in.fenravo.App;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

public class LabelRepositoryImpl implements LabelRepository {
  private static LabelRepositoryImpl instance;

  /**
   * Synchronized so concurrent first calls create only one instance.
   */
  public static synchronized LabelRepositoryImpl getInstance() {
    if (instance == null) {
      instance = new LabelRepositoryImpl();
    }
    return instance;
  }

  @Override public Observable<List<Label>> getLabelList(int type, int accountId, int page,
                                                        int viewType, int sortType) {
    // Type 1 asks for the account's subscribed labels without a sort type; any other type fetches
    // the label list sorted by sortType.
    if (type == 1) {
      return App.getInstance().getSettings().fetchSubscribedLabels(accountId, page, viewType);
    } else  {
      return App.getInstance().getSettings().fetchLabelList(accountId, page, viewType, sortType);
    }
  }

  @Override public Observable<List<Label>> getAllLabelList(int accountId, int pageNum, int viewType,
                                                           int sortType) {
    // Passes accountId, pageNum and viewType on to the full-label fetch.
    return App.getInstance().getSettings().fetchAllLabels(accountId, pageNum, viewType);
  }

  @Override
  public Observable<ServerResponse> sendLabelAction(int type, int accountId, int labelId) {

    Logger.debug(String.format("sendLabelAction fenravoId %s , accountId %s , comment %s ",
        type, accountId, labelId));
    // Type 1 subscribes to the label and any other type unsubscribes, the same rule as the
    // presenter's actionType.
    if (type == 1) {
      return App.getInstance().getSettings().subscribeLabel(accountId, labelId);
    } else {
      return App.getInstance().getSettings().unsubscribeLabel(accountId, labelId);
    }
  }

  @Override
  public Observable<RecommendList> getRecommend(int accountId, int adPlace) {
    return App.getInstance().getSettings().fetchRecommendDetail(accountId, adPlace);
  }

  @Override
  public void refresh() {

  }

}
