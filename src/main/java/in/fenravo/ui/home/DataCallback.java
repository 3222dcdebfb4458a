package in.fenravo.ui.home;

import in.fenravo.data.network.entity.RecommendData;

public interface DataCallback {

  /**
   * Delivers loaded recommend data together with its type, error code and refresh mode.
   */
  void onDataLoaded(int type, int errCode, RecommendData data, int refreshMode);

  void onResponse(CardActionListener iListener);

}
