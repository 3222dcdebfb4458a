/*
 * Load requests whose results the implementation hands to a FakebookView; reset comes from
 * Resettable.
 */
package in.fenravo.ui.fakebook;

import in.fenravo.base.Resettable;

public interface FakebookPresenter extends Resettable {
    void loadBanner(int configId, int place);
    void loadFeedItem(int labelId, int isCustom);
    void loadFeedDetail(int templetId);
    void loadFeeds();
    void loadFonts();
}
