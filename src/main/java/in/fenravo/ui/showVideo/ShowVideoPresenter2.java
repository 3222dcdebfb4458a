/*
 * Drives a video list view from a data source and splices ads into it. Loading first reuses items
 * the repository already holds for an anchor item; otherwise it requests a page for the signed-in
 * account, appends it and stores it back in the repository. Ad insertion picks one slot from
 * cached per-key page positions and fills it from repository ads, then a batch network request,
 * then single requests, in that order. Results are observed on the Android main thread, and
 * callbacks re-check view because reset or register can swap or clear it mid-request.
 */
package in.fenravo.ui.showVideo;

import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;
import common.util.log.Logger;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.bean.FenravoItem;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShowVideoPresenter2 implements ShowVideoSharePresenter {
    private ShowVideoListView view;
    private ShowVideoDataSource repository;
    /**
     * Ad slot positions, as offsets within a page, kept per ad key; loadPositions fills it lazily
     * and nothing removes entries.
     */
    private HashMap<String, List<Integer>> positionCache = new HashMap<>();

    public ShowVideoPresenter2(ShowVideoListView view, ShowVideoDataSource repositopry) {
        this.view = view;
        this.repository = repositopry;
    }

    private List<Integer> loadPositions(String key) {
        List<Integer> positions = positionCache.get(key);
        if (positions != null) {
            return positions;
        }

        positions = repository.getAdIds(key);
        // A null answer falls back to AppConstants.defaultAdPositions, and that fallback is cached
        // too, so the repository is asked at most once per key.
        if (positions == null) positions = AppConstants.defaultAdPositions;
        positionCache.put(key, positions);
        return positions;
    }

    @Override
    public void initItems(FenravoItem item, String labelIds, int tabId) {
        Logger.debug("initFenravoItems");
        loadItems(item, labelIds, tabId);
    }

    /**
     * Items the repository already holds for this anchor id are shown without a request; a null or
     * empty list falls through to loadMoreItems, which applies the readiness and account checks.
     */
    public void loadItems(FenravoItem item, String labelIds, int tabId) {
        if (view == null || repository == null) return;
        List<FenravoItem> items = repository.getFenravoItems(item.fenravoId);
        if (items != null && items.size() > 0) {
            view.setItems(items);
            return;
        }

        loadMoreItems(item, labelIds, tabId);
    }

    @Override
    public void loadItemById(int accountId, final int fenravoId) {
        Logger.debug("loadFenravoItemById :" + accountId + "," + fenravoId + "," + view + " ," + repository);
        if (view == null || repository == null) return;

        // A view that is not ready is told to release, no request is made, and non-positive
        // account ids stop at the next check.
        if (!view.isReady()) {
            view.release();
            return;
        }
        if (accountId <= 0) return;
        repository.requestItemById(accountId, fenravoId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FenravoItem>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Logger.error("onError " + e.getLocalizedMessage());
                        unsubscribe();
                    }

                    @Override
                    public void onNext(FenravoItem item) {
                        // Each emitted item is appended on its own; view is re-checked because
                        // reset may null it before the response arrives.
                        if (item != null && view != null)
                            view.addItem(item);
                    }
                });
    }

    @Override
    public void register(Playable view) {
        // Only a ShowVideoListView replaces the current view; any other Playable is ignored and
        // the old view stays.
        if (view instanceof ShowVideoListView)
            this.view = (ShowVideoListView) view;
    }

    @Override
    public void register(Refreshable dataSource) {
        // The same rule holds for the data source: only a ShowVideoDataSource is taken.
        if (dataSource instanceof ShowVideoDataSource)
            this.repository = (ShowVideoDataSource) dataSource;
    }

    @Override
    public void loadMoreItems(FenravoItem fenravoItem, String labelIds, int tabId) {
        if (view == null || repository == null) return;

        if (!view.isReady()) {
            view.release();
            return;
        }
        // The request uses the signed-in account, not the anchor item's owner; no account (id 0 or
        // less) means nothing is loaded.
        final int userId = SocialManager.getInstance().getAccountId();
        if (userId <= 0) return;

        // The loading flag set here is cleared in both onCompleted and onError, so a failed page
        // does not leave the view stuck loading.
        view.setLoading(true);
        final int pullUpCount = view.getPageSize();
        repository.requestItemsById(userId, fenravoItem.fenravoId, pullUpCount, labelIds, tabId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FenravoItem>>() {
                    @Override
                    public void onNext(List<FenravoItem> items) {
                        if (view != null && items != null) {
                            view.appendItems(items);
                            // Storing the page under the anchor id lets the next loadItems for the
                            // same item skip the network.
                            repository.addFooterItems(fenravoItem.fenravoId, items);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        Logger.debug("PullUp");
                        if (view != null) {
                            view.setLoading(false);
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.debug("PullUp error: " + e.getLocalizedMessage());
                        if (view != null) {
                            view.setLoading(false);
                        }
                        unsubscribe();
                    }
                });
    }

    @Override
    public void reset() {
        // With both references cleared, the item load methods return early until register supplies
        // new ones.
        view = null;
        repository = null;
    }

    @Override
    public void insertAdAfter(int position, int itemCount, boolean showCachedAd) {
        List<Integer> adPositions = loadPositions("0362");
        int pageStartPosition = 0;
        int positionInPage = 0;
        int pageSize = view.getPageSize();
        // Worked example: page size 10 and position 13 give page start 10 and in-page index 3. A
        // configured slot 5 matches because 3 == 5 - 2. With itemCount 15, max is 5, so 5 < 6
        // passes and the absolute ad position is 15.
        pageStartPosition = (position / pageSize) * pageSize;
        positionInPage = position % pageSize;

        // max counts the loaded items from the page start onward; a slot is accepted only if it
        // does not exceed max.
        int max = itemCount - pageStartPosition;

        // look for an ad slot two places after the item that is still within the loaded range
        int adPosition = -1;
        for (int index = 0; index < adPositions.size(); index++)
            if (positionInPage == adPositions.get(index) - 2
                    && adPositions.get(index) < max + 1) {
                adPosition = adPositions.get(index) + pageStartPosition;
                break;
            }

        // No matching slot, including an empty position list, means no ad for this position.
        if (adPosition < 0) {
            Logger.warn("not find ads position");
            return;
        }

        int n = 1;
        int[] positions = new int[n];
        positions[0] = adPosition;
        List<FenravoItem> items = repository.loadAds("0362", n, showCachedAd);
        // Ads the repository already holds are used first; otherwise a batch request is made when
        // the ad manager enables this type, else one single request per slot.
        if (items != null && items.size() > 0)
            view.updateItems(items, positions, true);
        else if (App.getInstance().getAdManager().isAdTypeEnabled("0362")) {
            loadAdBatch("0362", positions);
        } else {
            for (int i = 0; i < n; i++) {
                loadAd("0362", positions[i]);
            }
        }

    }

    public void loadAd(final String adId, final int index) {
        // Same readiness rule as item loading; after it, nothing is requested unless the ad
        // manager has config for this id.
        if (!view.isReady()) {
            view.release();
            return;
        }
        if (!App.getInstance().getAdManager().hasAdConfig(adId)) return;

        App.getInstance().getAdManager().loadNetAd(adId, new AdEventListener() {
            @Override
            public void onAdLoaded(AdEntity adEntity) {
                Logger.debug("onFineAdLoadSuccess, adId:" + adId);
                if (view == null || adEntity == null) return;
                // The loaded entity is wrapped as a FenravoADItem and placed at the precomputed
                // index, then cached so a later failure for this id can reuse it.
                List<FenravoItem> items = new ArrayList<>();
                FenravoADItem adItem = new FenravoADItem();
                adItem.readFromFineAdEntity(adEntity);
                items.add(adItem);

                view.updateItems(items, new int[]{index}, true);

                App.getInstance().getAdManager().addCacheAd(adId, adEntity);
            }

            @Override
            public void onAdLoadError(AdEntity adEntity, FineAdError adError) {
                Logger.error("onFineAdLoadError:" + adError + ", adId:" + adId);
                // On failure, the last cached entity for this id, if there is one, is shown at the
                // same index instead.
                AdEntity cachedAd = App.getInstance().getAdManager().getCacheAdInfo(adId);
                if (view == null || cachedAd == null) return;
                List<FenravoItem> items = new ArrayList<>();
                FenravoADItem adItem = new FenravoADItem();
                adItem.readFromFineAdEntity(cachedAd);
                items.add(adItem);

                view.updateItems(items, new int[]{index}, true);
            }

            @Override
            public void onAdClicked(AdEntity adEntity) {

            }

            @Override
            public void onAdsLoaded(List<AdEntity> adEntities) {

            }
        });
    }

    public void loadAdBatch(String adId, final int[] positions) {
        if (!view.isReady()) {
            view.release();
            return;
        }
        if (!App.getInstance().getAdManager().hasAdConfig(adId)) return;

        // Batch variant of loadAd: asks for as many ads as there are slots and hands the resulting
        // list to updateItems with the slot array; the single-ad onAdLoaded callback does nothing
        // here.
        App.getInstance().getAdManager().loadNetAds(adId, positions.length, new AdEventListener() {
            @Override
            public void onAdLoaded(AdEntity adEntity) {

            }

            @Override
            public void onAdLoadError(AdEntity adEntity, FineAdError adError) {
                Logger.error("onFineAdLoadError:" + adError + ", adId:" + adId);
                // Failure falls back to up to positions.length cached entities; if none are cached
                // the slots are left as they were.
                List<AdEntity> adEntityList = App.getInstance().getAdManager().getCacheAdInfos(adId, positions.length);
                if (view == null || adEntityList == null || adEntityList.size() <= 0) return;
                List<FenravoItem> items = new ArrayList<>();
                for (AdEntity adEntity2 : adEntityList) {
                    FenravoADItem adItem = new FenravoADItem();
                    adItem.readFromFineAdEntity(adEntity2);
                    items.add(adItem);
                }

                view.updateItems(items, positions, true);
            }

            @Override
            public void onAdClicked(AdEntity adEntity) {

            }

            @Override
            public void onAdsLoaded(List<AdEntity> adEntities) {
                Logger.debug("onFineAdLoadSuccess, adEntities adId:" + adId);
                if (view == null || adEntities == null || adEntities.size() <= 0) return;
                List<FenravoItem> items = new ArrayList<>();
                for (AdEntity adEntity2 : adEntities) {
                    FenravoADItem adItem = new FenravoADItem();
                    adItem.readFromFineAdEntity(adEntity2);
                    items.add(adItem);
                }

                view.updateItems(items, positions, true);
                // Fresh entities are cached only after they have been displayed.
                App.getInstance().getAdManager().addCacheAds(adId, adEntities);
            }
        });
    }
}
