package in.fenravo.ui.fakebook;

import rx.Observable;

import in.fenravo.base.Refreshable;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.data.network.entity.FakeLabel;
import in.fenravo.data.network.entity.FontInfo;
import in.fenravo.data.network.entity.ImageTemplate;

import java.util.List;

/**
 * Source of banner, feed and topic data as observables. refresh comes from Refreshable.
 */
public interface FakebookDataSource extends Refreshable {
    Observable<RecommendList> fetchBanners(int accountId, int refreshType);
    Observable<FakeLabel> fetchFeedItem(int accountId, int itemId);
    Observable<ImageTemplate> fetchFeedDetail(int preId);
    Observable<List<FakeLabel>> fetchFeeds(int categoryId);
    Observable<List<FontInfo>> fetchTopics();
}
