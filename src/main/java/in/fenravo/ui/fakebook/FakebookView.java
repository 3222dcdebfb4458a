/*
 * Receives what the presenter loads, on the main thread. The show methods take fetched data,
 * showLoading marks the start of feed, item and detail loads, and onLoadFinished reports whether
 * data arrived.
 */
package in.fenravo.ui.fakebook;

import in.fenravo.base.Playable;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.data.network.entity.FakeLabel;
import in.fenravo.data.network.entity.FontInfo;
import in.fenravo.data.network.entity.ImageTemplate;

import java.util.List;

public interface FakebookView extends Playable {
    void showBanner(RecommendList banner);
    void showFeedItem(FakeLabel item);
    void showFeedDetail(ImageTemplate detail);
    void showFeeds(List<FakeLabel> items);
    void showFonts(List<FontInfo> items);
    void showLoading();
    void onLoadFinished(boolean loaded);
}
