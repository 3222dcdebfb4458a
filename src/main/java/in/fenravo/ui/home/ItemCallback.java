package in.fenravo.ui.home;

import in.fenravo.bean.FenravoItem;

/**
 * Implemented by list rows. The host binds an item to the row, hands it the item listener and
 * reports when the row is attached to or detached from the list.
 */
public interface ItemCallback {

  void bind(int position, FenravoItem item, boolean visibleLoad, boolean hideTopics, int mode);

  void bind(int position, FenravoItem item, boolean visibleLoad, boolean hideTopics, int mode, boolean hideCity);

  void setItemListener(HomeItemListener listener);

  void onAttachedToList();

  void onDetachedFromList(boolean visible);

}
