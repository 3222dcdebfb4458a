package in.fenravo.ui.home;

import in.fenravo.bean.FenravoItem;

/**
 * Callbacks from home list items to their host for item actions, reloads and toggles.
 */
public interface ItemCallback {

  void onItemAction(int position, FenravoItem data, boolean open, boolean flag, int action);

  void onItemActionFlagged(int position, FenravoItem data, boolean open, boolean requestFocus, int action, boolean fromPopup);

  void onResult(HomeItemListener iListener);

  void onReload();

  void onToggle(boolean toggle);

}
