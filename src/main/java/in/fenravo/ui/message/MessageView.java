package in.fenravo.ui.message;

import in.fenravo.base.Resettable;

/**
 * Callbacks that update loading, refreshing and per-item state on the message screen.
 */
public interface MessageView extends Resettable {

    void updateMessageItem(int position, int itemId, boolean isReadChanged);

    void setLoadingState(int currentItem, boolean isLoading);

    void setRefreshing(int currentItem, boolean isRefreshing);
}
