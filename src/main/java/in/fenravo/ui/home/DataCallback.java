package in.fenravo.ui.home;

import in.fenravo.data.network.entity.RecommendData;

public interface DataCallback {

  /**
   * Binds the recommend data at position, with the card's view type and the number of entries in
   * the list.
   */
  void onDataLoaded(int position, int viewType, RecommendData data, int totalCount);

  void setActionListener(CardActionListener listener);

}
