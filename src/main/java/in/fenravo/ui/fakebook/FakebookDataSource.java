/*
 * Declares the fetches behind the presenter, each returning an RxJava Observable that the
 * presenter moves to the main thread. fetchBanners takes the account id from its caller, while the
 * remote implementation reads it itself for the others.
 */
package in.fenravo.ui.fakebook;

import rx.Observable;

import in.fenravo.base.Refreshable;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.data.network.entity.FakeLabel;
import in.fenravo.data.network.entity.FontInfo;
import in.fenravo.data.network.entity.ImageTemplate;

import java.util.List;

/**
 * Source of banner, feed and font data as observables. refresh comes from Refreshable.
 */
public interface FakebookDataSource extends Refreshable {
    Observable<RecommendList> fetchBanners(int accountId, int configId);
    Observable<FakeLabel> fetchFeedItem(int labelId, int isCustom);
    Observable<ImageTemplate> fetchFeedDetail(int templetId);
    Observable<List<FakeLabel>> fetchFeeds(int categoryId);
    Observable<List<FontInfo>> fetchFonts();
}
