/*
 * Drives the gallery screen by reading and extending a data source's per-item cache, loading pages
 * from the server and mixing ad items into them before handing the lists to the view.
 * resolveNextItems serves a cached copy first and falls back to loadDetailItems, which caches the
 * raw server page and then places ads after the cached count. Ads come from local ads when any are
 * available. Otherwise they come from network loads that later drop items into the view at
 * absolute positions through putItemsAtPositions. Ad slot positions are memoized per slot key, and
 * the view and model can be swapped through register.
 */
package in.fenravo.ui.imgaegallery;

import com.orhanobut.logger.Logger;

import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;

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

public class GalleryPresenterImpl implements GalleryPresenter {

    private GalleryView view;
    private GalleryDataSource model;
    /**
     * Memoizes slot positions per key. A null answer from the model is not stored, so the model is
     * asked again on the next call.
     */
    private HashMap<String, List<Integer>> adPositionCache = new HashMap<>();

    public GalleryPresenterImpl(GalleryView view, GalleryDataSource model) {
        this.view = view;
        this.model = model;
    }

    private List<Integer> getAdPositions(String from) {
        List<Integer> positions = adPositionCache.get(from);
        if (positions == null) {
            positions = model.getAdPositions(from);
            // With no positions from the model, AppConstants.defaultAdPositions is used for this
            // call only and is never put into adPositionCache.
            if (positions == null) {
                positions = AppConstants.defaultAdPositions;
            } else {
                adPositionCache.put(from, positions);
            }
        }
        return positions;
    }

    public void resolveNextItems(final FenravoItem currentItem, String from, int labelId) {
        if (view == null || model == null) {
            return;
        }

        // Cache key is the current item's fenravoId, the same key loadDetailItems appends under.
        List<FenravoItem> cachedItems = model.getCachedItems(currentItem.fenravoId);
        // The copy matters because getCachedItems returns the cache's own list; inserting ads into
        // that list would store ads in the cache and shift later cached positions.
        List<FenravoItem> fenravoItems = cachedItems == null ? null : new ArrayList<>(cachedItems);


        if (fenravoItems != null && fenravoItems.size() > 0) {
            // Ads are added into a copy of the cached list, at page-relative positions, before the
            // view receives it.
            insertAds(fenravoItems, 0);
            view.putLocalItems(fenravoItems);
            // With exactly one cached item the list is shown and a server page is still requested;
            // with two or more, only the cache is used.
            if (fenravoItems.size() == 1) {
                // 只刷新到第一条数据
                loadDetailItems(currentItem, from, labelId);
            }
        } else {
            loadDetailItems(currentItem, from, labelId);
        }
    }

    /**
     * Loads one network ad for the slot key and places it at an absolute list position. It is used
     * when the slot type is not enabled for batch loading. Without network readiness it calls
     * view.release and stops, and without ad config for the key it does nothing.
     */
    public void subscribeAdItem(final String from, final int position) {
        Logger.d("subscribeADFenravoItem  position: " + position + " " + from);
        if (!view.isReady()) {
            view.release();
            return;
        }
        if (!App.getInstance().getAdManager().hasAdConfig(from)) return;
        App.getInstance().getAdManager().loadNetAd(from, new AdEventListener() {
            @Override
            public void onAdLoadError(AdEntity adEntity, FineAdError error) {
                Logger.e("onFineAdLoadError:" + error);

                //拿到网络错误或下载错误的缓存
                AdEntity cacheAdEntity = App.getInstance().getAdManager().getCacheAdInfo(from);
                if (view != null && cacheAdEntity != null) {
                    List<FenravoItem> itemList = new ArrayList<>();
                    FenravoADItem fenravoADItem = new FenravoADItem();
                    fenravoADItem.readFromFineAdEntity(cacheAdEntity);
                    itemList.add(fenravoADItem);
                    view.putItemsAtPositions(itemList, new int[]{position}, true);
                }
            }

            @Override
            public void onAdClicked(AdEntity adEntity) {

            }

            @Override
            public void onAdsLoaded(List<AdEntity> adList) {

            }

            @Override
            public void onAdLoaded(AdEntity adEntity) {
                Logger.d("onFineAdLoadSuccess");
                if (view != null && adEntity != null) {
                    List<FenravoItem> itemList = new ArrayList<>();
                    FenravoADItem fenravoADItem = new FenravoADItem();
                    fenravoADItem.readFromFineAdEntity(adEntity);
                    itemList.add(fenravoADItem);
                    view.putItemsAtPositions(itemList, new int[]{position}, true);
                    // The loaded ad is cached so that a later load error for this key can fall
                    // back to it.
                    App.getInstance().getAdManager().addCacheAd(from, adEntity);
                }
            }
        });
    }

    @Override
    public void loadMoreItems(FenravoItem currentItem, String from, int labelId) {
        resolveNextItems(currentItem, from, labelId);
    }

    @Override
    public void loadDetailItems(final FenravoItem currentItem, final String from, final int labelId) {
        // Nothing is requested without a view and model, network readiness and a positive account
        // id. When the account id check fails, the view's loading flag is left unchanged.
        if (view == null || model == null) return;

        if (!view.isReady()) {
            view.release();
            return;
        }

        int selfAccountId = SocialManager.getInstance().getAccountId();
        if (selfAccountId <= 0) {
            return;
        }

        // The loading flag is cleared again in onCompleted or onError.
        view.setLoading(true);
        int pageSize = view.getPageSize();
        // The account id is passed as tag and the current item's fenravoId as start.
        model.loadFenravoItems(selfAccountId, currentItem.fenravoId, pageSize, from, labelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FenravoItem>>() {
                    @Override
                    public void onNext(List<FenravoItem> fenravoItems) {
                        Logger.d("subscribeDetailList onNext " + fenravoItems.size());
                        if (view != null && fenravoItems != null) {
                            List<FenravoItem> mergedItems = model.getCachedItems(currentItem.fenravoId);
                            // Network-loaded ads are offset by the number of items the cache held
                            // before this page. With 20 cached items, a slot at page index 5 lands
                            // at list position 25.
                            int position = mergedItems == null ? 0 : mergedItems.size();
                            // Cached before ads go in, so the cached copy holds only server items;
                            // items already cached under this key are skipped.
                            model.addFooterItems(currentItem.fenravoId, new ArrayList<>(fenravoItems));
                            // Local ads are inserted straight into this page list, so the view
                            // receives the page with ads while the cache keeps the page without
                            // them.
                            insertAds(fenravoItems, position);
                            view.showDetailItems(fenravoItems);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        Logger.d("subscribeDetailList PullUp");
                        if (view != null) {
                            view.setLoading(false);
                            view.refreshContent();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("subscribeDetailList PullUp error: " + e.getLocalizedMessage());
                        if (view != null) view.setLoading(false);
                        view.showDetailItems(new ArrayList<FenravoItem>());
                        unsubscribe();
                    }
                });
    }

    /**
     * Empty pages are skipped. count is the page size before any ads, and it bounds which slot
     * positions qualify.
     */
    private void insertAds(List<FenravoItem> fenravoItems, int startPosition) {
        int count = fenravoItems.size();
        if (count == 0) {
            Logger.d("not fenravo item!");
            return;
        }

        insertAdsAtPositions(fenravoItems, startPosition, count, "0380");
    }

    @Override
    public void followItem(final FenravoItem item, final int position) {
        if (view == null || model == null) return;

        if (!view.isReady()) {
            view.release();
            return;
        }

        int selfAccountId = SocialManager.getInstance().getAccountId();
        if (selfAccountId <= 0) return;
        model.followItem(selfAccountId, item, position)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(serverResponse -> {
                    Logger.d(serverResponse.getStatus());
                    // Any status other than 1 reverts the view's follow state, and so does an
                    // error; status 1 leaves the view as it is.
                    if (serverResponse.getStatus() != 1) {
                        if (view != null)
                            view.updateFollowState(item, position, false);
                    }
                }, throwable -> {
                    common.util.log.Logger.error(throwable);
                    if (view != null)
                        view.updateFollowState(item, position, false);
                });
    }

    /**
     * Picks the leading slot positions that fit in a page of count items. It then fills them with
     * local ads or, failing that, starts network loads.
     */
    private void insertAdsAtPositions(List<FenravoItem> fenravoItems, int startPosition, int count, String from) {
        List<Integer> allPositions = getAdPositions(from);
        List<Integer> insertPositions = new ArrayList<>();

        for (int i = 0; i < allPositions.size(); i++) {
            // 从开始位置开始测试哪些位置需要插入
            if (count + i >= allPositions.get(i)) {
                insertPositions.add(allPositions.get(i));
            } else {
                break;
            }
        }

        Logger.d(" loadAdById:" + allPositions.toString() + " " + insertPositions.toString() + " " + count);

        if (insertPositions.size() < 1) {
            Logger.d("not find ads position");
            return;
        }

        //先从缓存中拿
        List<FenravoItem> adList = model.loadAdItems(insertPositions.size());
        if (adList != null && adList.size() > 0) {
            for (int i = 0; i < adList.size(); i++) {
                fenravoItems.add(insertPositions.get(i), adList.get(i));
            }
            // When local ads were used, no network request is made.
            return;
        }

        // Enabled slot types load every slot in one batch request. Otherwise each slot gets its
        // own single-ad request, offset by startPosition.
        if (App.getInstance().getAdManager().isAdTypeEnabled(from)) {
            subscribeAdItems(from, insertPositions, startPosition);
        } else {
            for (int i = 0; i < insertPositions.size(); i++) {
                subscribeAdItem(from, insertPositions.get(i) + startPosition);
            }
        }

    }

    /**
     * Batch form of subscribeAdItem. Positions are converted once to absolute list indices, so [3,
     * 10] with startPosition 20 become [23, 30]. The same array is passed to putItemsAtPositions
     * on success and on error.
     */
    public void subscribeAdItems(final String from, final List<Integer> positionList, final int startPosition) {
        Logger.d("subscribeADFenravoItems position size: " + positionList.size() + " startPosition:" + startPosition);

        if (!view.isReady()) {
            view.release();
            return;
        }
        if (!App.getInstance().getAdManager().hasAdConfig(from)) return;

        final int[] positionArray = new int[positionList.size()];
        for (int i = 0; i < positionList.size(); i++) {
            positionArray[i] = positionList.get(i) + startPosition;
        }

        App.getInstance().getAdManager().loadNetAds(from, positionList.size(), new AdEventListener() {
            @Override
            public void onAdClicked(AdEntity adEntity) {

            }

            @Override
            public void onAdLoaded(AdEntity adEntity) {

            }

            @Override
            public void onAdLoadError(AdEntity adEntity, FineAdError error) {
                Logger.e("onFineAdLoadError:" + error);

                //拿到网络错误或下载错误的缓存
                List<AdEntity> cacheAdEntityList = App.getInstance().getAdManager().getCacheAdInfos(from, positionArray.length);
                if (view != null && cacheAdEntityList != null && cacheAdEntityList.size() > 0) {
                    List<FenravoItem> itemList = new ArrayList<>();
                    for (AdEntity cacheAdEntity : cacheAdEntityList) {
                        FenravoADItem fenravoADItem = new FenravoADItem();
                        fenravoADItem.readFromFineAdEntity(cacheAdEntity);
                        itemList.add(fenravoADItem);
                    }
                    view.putItemsAtPositions(itemList, positionArray, true);
                }
            }

            @Override
            public void onAdsLoaded(List<AdEntity> adList) {
                Logger.d("onFineAdLoadSuccess");
                if (view != null && adList != null && adList.size() > 0) {
                    List<FenravoItem> itemList = new ArrayList<>();
                    for (AdEntity adEntity : adList) {
                        FenravoADItem fenravoADItem = new FenravoADItem();
                        fenravoADItem.readFromFineAdEntity(adEntity);
                        itemList.add(fenravoADItem);
                    }
                    view.putItemsAtPositions(itemList, positionArray, true);
                    // Loaded ads are cached for the key so that a later failure can fall back to
                    // them through getCacheAdInfos.
                    App.getInstance().getAdManager().addCacheAds(from, adList);
                }
            }
        });
    }

    /**
     * The view is replaced only when the object is a GalleryView; other Playable types are
     * ignored.
     */
    @Override
    public void register(Playable playable) {
        if (playable instanceof GalleryView) {
            this.view = (GalleryView) playable;
        }
    }

    /**
     * The model is replaced only when the object is a GalleryDataSource; other Refreshable types
     * are ignored.
     */
    @Override
    public void register(Refreshable dataSource) {
        if (dataSource instanceof GalleryDataSource) {
            this.model = (GalleryDataSource) dataSource;
        }
    }

    /**
     * Nothing is cleared here, so the ad position memo, view and model all survive a reset.
     */
    @Override
    public void reset() {
    }
}
