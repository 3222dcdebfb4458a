/*
 * Drives a city feed screen. It shows the cached items for a city, fetches older items on loadMore
 * and newer ones on refresh through CityDataSource, and hands each batch to CityView after mixing
 * ad items into it. The view and repository fields are shared by every method and by the Rx and ad
 * callbacks; reset nulls both, so each callback checks for null before touching them. loadInitial
 * should run first, because loadLocalItems and refresh read this.cityName rather than their
 * parameter. For ads, insertAdsForPlacement picks the positions that fit a batch, then either
 * inserts pooled ads directly or starts network loads that later patch the view at those positions
 * shifted by startPosition.
 */
package in.fenravo.ui.city;

import com.orhanobut.logger.Logger;

import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;

import rx.Observable;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.repository.DataRepository;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CityPresenter2 implements CityPresenter {
    /**
     * Set by the constructor or by register, and cleared by reset, so every use after reset has to
     * expect null.
     */
    private CityView view;
    private CityDataSource repository;
    private String cityName;
    /**
     * Ad positions per placement id, filled by getAdPositions. reset does not clear it, so a
     * placement's positions stay fixed for the life of the presenter.
     */
    private HashMap<String, List<Integer>> adPositionsCache = new HashMap<>();

    public CityPresenter2(CityView view, CityDataSource repository) {
        this.view = view;
        this.repository = repository;
    }

    /**
     * 记录cityName并读取本地缓存
     */
    @Override
    public void loadInitial(String cityName, int cityId) {
        // Store the name first, because loadLocalItems queries the cache with this.cityName rather
        // than its own parameter.
        this.cityName = cityName;
        loadLocalItems(cityName, cityId);
    }

    /**
     * ADFenravoItem订阅
     */
    public void subscribeADFenravoItem(final String placementId, final int position) {
        // Loads one network ad for the placement and shows it at the absolute view position given.
        // If the view is not ready it is released and nothing is loaded, and a placement without
        // ad config is skipped silently.
        Logger.d("subscribeADFenravoItem "+" position: " + position);
        if (!view.isReady()) {
            view.release();
            return;
        }
        if (!App.getInstance().getAdManager().hasAdConfig(placementId)){
            return;
        }
        App.getInstance().getAdManager().loadNetAd(placementId, new AdEventListener() {

            @Override
            public void onAdLoaded(AdEntity entity) {
                Logger.d("onFineAdLoadSuccess");
                // The callback can arrive after reset has nulled the view, and in that case the
                // update is dropped.
                if(view != null && entity != null) {
                    List<FenravoItem> itemList = new ArrayList<>();
                    FenravoADItem fenravoADItem = new FenravoADItem();
                    fenravoADItem.readFromFineAdEntity(entity);
                    itemList.add(fenravoADItem);
                    view.applyItemUpdates(itemList, new int[] {position}, true);

                    //onFineAdLoadSuccess 缓存fineAd
                    App.getInstance().getAdManager().addCacheAd(placementId, entity);
                }
            }

            @Override
            public void onAdClicked(AdEntity entity) {

            }

            @Override
            public void onAdLoadError(AdEntity entity, FineAdError error) {

                Logger.e("onFineAdLoadError:" + error);
                // On failure, the ad cached by an earlier successful load of the same placement is
                // shown instead; with no cached ad the view is left as it is.
                AdEntity fineAd = App.getInstance().getAdManager().getCacheAdInfo(placementId);
                if(view != null && fineAd!=null) {
                    List<FenravoItem> itemList = new ArrayList<>();
                    FenravoADItem fenravoADItem = new FenravoADItem();
                    fenravoADItem.readFromFineAdEntity(fineAd);
                    itemList.add(fenravoADItem);
                    view.applyItemUpdates(itemList, new int[] {position}, true);
                }
            }

            @Override
            public void onAdsLoaded(List<AdEntity> list) {

            }
        });
    }

    /**
     * 读取本地缓存
     */
    public void loadLocalItems(final String cityName, final int cityId) {
        // Returns quietly after reset, since both references are then null.
        if (view == null || repository == null) {
            return;
        }
        // The requesting flag is turned off again in onCompleted or onError.
        view.setRequesting(true);
        // A zero delay still routes each emission through RxJava's computation scheduler, and
        // observeOn then delivers it on the Android main thread.
        Observable<List<FenravoItem>> localObservable = repository.observeCache(this.cityName)
                .delay(0L, TimeUnit.SECONDS);
        localObservable.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<List<FenravoItem>>() {
            @Override
            public void onNext(List<FenravoItem> fenravoItems) {
                Logger.d("request Local FenravoItem size = " + fenravoItems.size());
                if(fenravoItems !=null && view != null && repository!=null) {
                    // Uses start position 0 because cached items fill the list from the top, so ad
                    // positions need no offset.
                    insertAdsIntoList(fenravoItems, 0);
                    view.showCachedItems(fenravoItems);
                }
            }

            @Override
            public void onCompleted() {
                Logger.d("Local");
                if(view != null) {
                    view.setRequesting(false);
                }
                // The subscriber unsubscribes itself after either terminal event.
                unsubscribe();
            }

            @Override
            public void onError(Throwable e) {
                Logger.d("Local error: " + e.getLocalizedMessage());
                if(view != null) {
                    view.setRequesting(false);
                    view.showLoadError();
                }
                unsubscribe();
            }
        });
    }

    /**
     * CityPresenter销毁时: 解开view | repository 对应presenter的引用, 避免内存泄漏
     */
    @Override
    public void reset() {
        // The view is told to prepare before the reference is dropped, and the repository's cache
        // is cleared. Afterwards loadLocalItems, loadMore, refresh and updateItemState return at
        // their null checks until register supplies new objects.
        if (view != null) {
            view.prepare();
        }
        view = null;
        if (repository != null) {
            repository.clearCache();
        }
        repository = null;
    }

    /**
     * 上拉取更多
     */
    @Override
    public void loadMore(final String cityName, int cityId) {
        if (view == null || repository == null) {
            return;
        }
        // When the view is not ready, it is released and the load stops before the loading flag is
        // set.
        if(!view.isReady()) {
            view.release();
            return;
        }
        view.setLoading(true);

        view.hideLoading();

        // The last cached item anchors the page request: its fenravoId and the view's page size go
        // to fetchPage. Unlike refresh, this uses the cityName parameter.
        FenravoItem lastItem = repository.getLastItem(cityName, cityId);
        // With no cached item, a blank item is used, so the request gets a fresh item's default
        // fenravoId.
        if (lastItem == null) {
            lastItem = new FenravoItem();
        }
        Observable<List<FenravoItem>> remoteObservable = repository.fetchPage(cityName, lastItem.fenravoId, view.getPageSize());
        remoteObservable.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<List<FenravoItem>>() {
            @Override
            public void onNext(List<FenravoItem> fenravoItems) {
                Logger.d("request PullUp FenravoItem size = " + fenravoItems.size());
                if(view != null && repository!=null) {
                    // The cache receives the fetched items before any ads are inserted, so it
                    // holds feed items only.
                    repository.appendCache(cityName, cityId, fenravoItems);
                    // Counted before ad insertion, so appendItems gets the number of feed items
                    // alone. For example, 10 fetched items plus 2 inserted ads give a list of 12
                    // with a count of 10.
                    int addedItemCount = fenravoItems.size();
                    // The view's current row count becomes the offset for any ad loaded later.
                    // With 40 rows shown, a placement position of 3 is patched at view position
                    // 43.
                    insertAdsIntoList(fenravoItems, view.getItemCount());
                    view.appendItems(fenravoItems, addedItemCount);
                }
            }

            @Override
            public void onCompleted() {
                if(view != null) {
                    view.setLoading(false);
                    view.showContent();
                }
                unsubscribe();
            }

            @Override
            public void onError(Throwable e) {
                Logger.d("PullUp error: " + e.getLocalizedMessage());
                if(view != null) {
                    view.setLoading(false);
                    view.showLoadError();
                }
                unsubscribe();
            }
        });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void refresh(final String cityName, final int cityId) {
        if (view == null || repository == null) {
            return;
        }
        if(!view.isReady()) {
            view.release();
            return;
        }
        view.setLoading(true);

        view.hideLoading();

        // The first cached item anchors the request for newer items; a blank item stands in when
        // the city's cache is empty.
        FenravoItem firstItem = repository.getFirstItem(this.cityName, cityId);
        if (firstItem == null) {
            firstItem = new FenravoItem();
        }
        Observable<List<FenravoItem>> remoteObservable = repository.fetchPageAsync(this.cityName, firstItem.fenravoId,
                view.getPageSize());
        remoteObservable.delay(0L, TimeUnit.SECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<List<FenravoItem>>() {
            @Override
            public void onNext(List<FenravoItem> fenravoItems) {
                Logger.d("request PullDown = " + fenravoItems.size()+"--type:"+(fenravoItems.isEmpty() ? "" : fenravoItems.get(0).fenravoType));
                if(view != null && repository!=null) {
                    // Newer items go to the front of the cache under the stored city name, again
                    // before any ads are added.
                    repository.prependCache(CityPresenter2.this.cityName, cityId, fenravoItems);
                    int addedItemCount = fenravoItems.size();
                    // Uses offset 0 because prepended items start at the top of the list.
                    insertAdsIntoList(fenravoItems, 0);
                    view.prependItems(fenravoItems, addedItemCount);
                }
            }

            @Override
            public void onCompleted() {
                Logger.d("PullDown");
                if(view != null) {
                    view.setLoading(false);
                    view.showContent();
                }
                unsubscribe();
            }

            @Override
            public void onError(Throwable e) {
                Logger.d("PullDown error: " + e.getLocalizedMessage());
                if(view != null) {
                    view.setLoading(false);
                    view.showLoadError();
                }
                unsubscribe();
            }
        });
    }

    @Override
    public void register(Playable playable) {
        // Only a CityView replaces the view; any other Playable leaves the field unchanged.
        if (playable instanceof CityView) {
            this.view = (CityView) playable;
        }
    }

    @Override
    public void register(Refreshable refreshable) {
        // Likewise, only a CityDataSource replaces the repository.
        if (refreshable instanceof CityDataSource) {
            this.repository = (CityDataSource) refreshable;
        }
    }

    @Override
    public void updateItemState(final FenravoItem fenravoItem, final int state) {
        if (view == null || repository == null) {
            return;
        }
        // With the view not ready, the item's like is turned back in the view and no action is
        // sent.
        if (!view.isReady()) {
            view.release();
            view.refreshItemLike(fenravoItem,false);
            return;
        }
        DataRepository dataRepository = App.getInstance().getSettings();
        UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        // Sends account id 0 when no user info is cached.
        dataRepository.sendUserAction(userInfo != null ? userInfo.getAccountId() : 0, fenravoItem, state).observeOn(rx.android.schedulers.AndroidSchedulers
                .mainThread()).subscribe(response -> {
            Logger.d(response.getStatus());
            // Any status other than 1, like any error, turns the item's like back off in the view.
            if (response.getStatus() != 1) {
                if (view != null) {
                    view.refreshItemLike(fenravoItem, false);
                }
            }

        }, error -> {
            if (view != null) {
                view.refreshItemLike(fenravoItem, false);
            }
        });
    }

    private void insertAdsIntoList(List<FenravoItem> itemList, int startPosition) {
        // An empty batch gets no ads.
        int size = itemList.size();
        if (size == 0) {
            Logger.d("not fenravo item!");
            return;
        }
        List<String> placementIds = App.getInstance().getAdManager().getAdConfigList(String.valueOf(-113));
        Logger.e("CityAdIdList :" + placementIds);
        if (placementIds == null || placementIds.isEmpty()) return;
        // Each placement inserts into the same list in turn, so a later placement's indexes count
        // the ads that earlier ones already added.
        for (String placementId : placementIds) {
            insertAdsForPlacement(itemList, startPosition, size, placementId);
        }
    }

    private void insertAdsForPlacement(List itemList, int startPosition, int size, String placementId) {
        List<Integer> adPositions = getAdPositions(placementId);
        List<Integer> filteredAdPositions = new ArrayList<>();
        // Keeps positions from the front while each still fits the list as it grows: i is the
        // number of ads already accepted, and each adds a row. With a batch of 10 and positions
        // [3, 8, 15], 3 fits (10 >= 3), 8 fits (11 >= 8) and 15 does not (12 < 15), so the loop
        // stops with [3, 8].
        for (int i = 0; i < adPositions.size(); i++) {
            if (size + i < adPositions.get(i)) break;
            filteredAdPositions.add(adPositions.get(i));
        }
        if (filteredAdPositions.size() < 1) {
            Logger.d("not find ads position");
            return;
        }
        // The repository's ad pool is asked for one ad per accepted position, and the i-th pooled
        // ad is inserted at the i-th position. If the pool returns nothing, a placement passing
        // isAdTypeEnabled loads all its ads in one batch request.
        List adFenravoItems = repository.loadAdItems(filteredAdPositions.size());
        if (adFenravoItems!=null && adFenravoItems.size()>0) {
            //广告池有该缓存
            for (int i = 0; i < adFenravoItems.size(); i++) {
                itemList.add(filteredAdPositions.get(i), adFenravoItems.get(i));
            }
        } else if (App.getInstance().getAdManager().isAdTypeEnabled(placementId)) {
            //无缓存订阅到广告
            subscribeADFenravoItems(placementId, filteredAdPositions, startPosition);
        } else {
            // Otherwise each position gets its own network request. Positions are relative to the
            // batch, so startPosition is added: 3 with startPosition 20 gives 23.
            for (int i = 0; i < filteredAdPositions.size(); i++) {
                subscribeADFenravoItem(placementId, filteredAdPositions.get(i) + startPosition);
            }
        }
    }

    /**
     * Lookup order is presenter cache, then repository, then AppConstants.defaultAdPositions. The result
     * is stored even when it comes from the defaults, so the repository is asked once per
     * placement.
     */
    private List<Integer> getAdPositions(String placementId) {
        List<Integer> adPositions = adPositionsCache.get(placementId);
        if (adPositions == null) {
            adPositions = repository.getAdPositions(placementId);
        }
        if (adPositions == null) {
            adPositions = AppConstants.defaultAdPositions;
        }
        adPositionsCache.put(placementId, adPositions);
        return adPositions;
    }

    /**
     * Batch form of subscribeADFenravoItem. Example: positions [3, 8] with startPosition 20 target
     * view positions [23, 28].
     */
    public void subscribeADFenravoItems(final String placementId, final List<Integer> positions, int startPosition) {
        Logger.d("subscribeADFenravoItems position size: " + positions.size()+" startPosition:"+startPosition);
        if (!view.isReady()) {
            view.release();
            return;
        }
        if (!App.getInstance().getAdManager().hasAdConfig(placementId)) return;

        // Absolute positions are computed once and captured by both callbacks, so the view gets
        // the same targets whether ads come from the network or from the cache.
        final int[] positionArray = new int[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            positionArray[i] = positions.get(i) + startPosition;
        }
        // Success arrives here only through onAdsLoaded; onAdLoaded is left empty.
        App.getInstance().getAdManager().loadNetAds(placementId, positions.size(), new AdEventListener() {
            @Override
            public void onAdLoaded(AdEntity adEntity) {
            }

            @Override
            public void onAdsLoaded(List<AdEntity> entities) {
                Logger.d("onFineAdLoadSuccess");
                if (view != null && entities != null && entities.size()>0) {
                    List<FenravoItem> itemList = new ArrayList<>();
                    for (AdEntity entity : entities) {
                        FenravoADItem fenravoADItem = new FenravoADItem();
                        fenravoADItem.readFromFineAdEntity(entity);
                        itemList.add(fenravoADItem);
                    }
                    view.applyItemUpdates(itemList, positionArray, true);

                    //onFineAdLoadSuccess 缓存fineAd
                    App.getInstance().getAdManager().addCacheAds(placementId, entities);
                }
            }

            @Override
            public void onAdClicked(AdEntity entity) {

            }

            @Override
            public void onAdLoadError(AdEntity entity, FineAdError error) {

                Logger.e("onFineAdLoadError:" + error);
                // On failure, the cache is asked for as many ads of the placement as there are
                // positions.
                List<AdEntity> fineAdList = App.getInstance().getAdManager().getCacheAdInfos(placementId, positionArray.length);
                if (view != null && fineAdList != null && fineAdList.size() > 0) {
                    List<FenravoItem> itemList = new ArrayList<>();
                    for (AdEntity fineAd : fineAdList) {
                        FenravoADItem fenravoADItem = new FenravoADItem();
                        fenravoADItem.readFromFineAdEntity(fineAd);
                        itemList.add(fenravoADItem);
                    }
                    view.applyItemUpdates(itemList, positionArray, true);
                }
            }

        });
    }
}
