package in.fenravo.ui.fakebook;

import in.fenravo.base.Resettable;

/**
 * Loads data for a FakebookView, which gets the results through its show methods.
 */
public interface FakebookPresenter extends Resettable {
    void loadBanner(int accountId, int refreshType);
    void loadFeedItem(int accountId, int itemId);
    void loadFeedDetail(int preId);
    void loadFeeds();
    void loadTopics();
}
