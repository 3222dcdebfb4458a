/*
 * Screen that the presenter drives on the main thread to show labels and recommend banners,
 * loading and refresh state, load failures and action availability.
 */
package in.fenravo.ui.play;

import in.fenravo.base.Playable;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.RecommendList;

import java.util.List;

public interface LabelView extends Playable {
  void showLabels(int type, List<Label> list);
  void hideLoading();
  void setRefreshing(boolean isRefresh);
  void onLoadFailed();
  void showLoading();
  void setActionEnabled(boolean enable);
  void showRecommend(RecommendList recommend);
}
