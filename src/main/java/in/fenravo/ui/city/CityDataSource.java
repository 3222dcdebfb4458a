/*
 * Declares the data layer for city lists: paged network fetches as RxJava Observables, a per-type
 * item store that grows at either end and is read whole or at its ends, and ad lookups.
 */
package in.fenravo.ui.city;

import rx.Observable;

import in.fenravo.bean.FenravoItem;

import java.util.List;

//处理地区的数据源网络数据 添加本地缓存
public interface CityDataSource {
    Observable<List<FenravoItem>> fetchPage(String type, int page, int pageSize);

    FenravoItem getLastItem(String type, int cityId);

    List<Integer> getAdPositions(String placementId);

    void clearCache();

    void appendCache(String type, int index, List<FenravoItem> items);

    Observable<List<FenravoItem>> observeCache(String type);

    Observable<List<FenravoItem>> fetchPageAsync(String type, int page, int pageSize);

    FenravoItem getFirstItem(String type, int cityId);

    List<FenravoItem> loadAdItems(int count);

    void prependCache(String type, int index, List<FenravoItem> items);
}
