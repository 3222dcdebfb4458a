/*
 * Presenter contract for the label screen: load one label list or all labels, load recommend
 * banners, and send join or leave actions.
 */
package in.fenravo.ui.play;

import in.fenravo.base.Resettable;

public interface LabelPresenter extends Resettable {
  void loadLabels(int accountId, int type, int page, int viewType, int sortType);

  void loadAllLabels(int pageNum, int viewType, int sortType);

  /**
   * actionType: 1 joins, anything else leaves.
   */
  void sendLabelAction(int actionType, int labelId);

  void loadRecommend(int adPlace, int adType);

}
