/*
 * Implements the gallery data source as a lazily created singleton that hands network and ad work
 * to the application's settings and ad manager objects. Fetched server entities are converted to
 * items, and those that convert to null are dropped. Callers append pages into an in-memory cache
 * keyed by an int, and lookups return the stored list itself rather than a copy. Local ads are
 * wrapped as ad items and, when any were found, returned to the ad manager's cache under the same
 * slot key.
 */
package in.fenravo.ui.imgaegallery;

import android.util.SparseArray;

import com.orhanobut.logger.Logger;

import com.alsatec.fineadsdk.model.AdEntity;

import rx.Observable;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.ArrayList;
import java.util.List;

public class GalleryDataSourceImpl implements GalleryDataSource {

    private static GalleryDataSourceImpl instance;
    /**
     * Maps a key to its accumulated item list. Only addFooterItems writes it, under a lock on this
     * instance, while getCachedItems reads it without locking.
     */
    private SparseArray<List<FenravoItem>> itemCache = new SparseArray<>();

    private GalleryDataSourceImpl() {
    }

    @Override
    public List<FenravoItem> loadAdItems(int adSize) {
        // Requests adSize local ads for a fixed slot key. The method returns null when the ad
        // manager gives null, and an empty list when it gives an empty one.
        List<AdEntity> adItems = App.getInstance().getAdManager().getLocalAds("0325", adSize, true);
        List<FenravoItem> adFenravoItems = null;
        if (adItems != null) {
            adFenravoItems = new ArrayList<>();
            for (AdEntity adEntity : adItems) {
                FenravoADItem fenravoADItem = new FenravoADItem();
                fenravoADItem.readFromFineAdEntity(adEntity);
                adFenravoItems.add(fenravoADItem);
            }
            // Because every entity is converted, this is true only when the ad manager returned a
            // non-empty list.
            if (adFenravoItems.size() > 0) {
                App.getInstance().getAdManager().addCacheAds("0325", adItems);
            }
        }
        return adFenravoItems;
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static GalleryDataSourceImpl getInstance() {
        if (instance == null) {
            instance = new GalleryDataSourceImpl();
        }
        return instance;
    }

    @Override
    public Observable<ServerResponse> followItem(int accountId, FenravoItem item, int pos) {
        return App.getInstance().getSettings().sendUserAction(accountId, item, pos);
    }

    @Override
    public Observable<List<FenravoItem>> loadFenravoItems(int tag, int start, int size, String from, int labelId) {
        return App.getInstance().getSettings()
                .fetchRecImages(tag, start, size, from, labelId)
                .map(labelInfoJsonEntities -> {
                    Logger.d("request jokes by Id, size = " + labelInfoJsonEntities.size());

                    List<FenravoItem> items = new ArrayList<>();
                    // Entities that FenravoItem.fromEntity maps to null are skipped, so the result
                    // can be shorter than the response: 20 entities with 2 unconvertible ones give
                    // 18 items.
                    for (int i = 0, len = labelInfoJsonEntities.size(); i < len; i++) {
                        FenravoItem item = FenravoItem.fromEntity(labelInfoJsonEntities.get(i));
                        if (item != null) {
                            items.add(item);
                        }
                    }

                    return items;
                });
    }

    @Override
    public List<FenravoItem> getCachedItems(int key) {
        Logger.d(" getFenravoItemList " + key);
        return this.itemCache.get(key);
    }

    @Override
    public void addFooterItems(int key, List<FenravoItem> items) {
        synchronized (this) {
            Logger.d("tab : " + key + " footer fenravoItem : " + items.size());
            List<FenravoItem> cachedItems = itemCache.get(key);
            if (cachedItems == null) cachedItems = new ArrayList<>();

            Logger.d(" addFooterFenravoItems " + key + " " + items.size());
            // Items already in the list, compared by equals, are skipped so a refetched page keeps
            // one copy; cached [a, b] plus [b, c] becomes [a, b, c].
            for (FenravoItem fenravoItem : items) {
                if (cachedItems.contains(fenravoItem)) {
                    continue;
                }
                cachedItems.add(fenravoItem);
            }
            // This is needed when the list is new; for an existing key it stores the same list
            // object again.
            itemCache.put(key, cachedItems);
        }
    }

    @Override
    public List<Integer> getAdPositions(String from) {
        return App.getInstance().getAdManager().getAdTypeList(from);
    }
}
