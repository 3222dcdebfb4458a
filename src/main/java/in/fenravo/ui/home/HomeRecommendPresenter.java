/*
 * Drives one home feed tab: it fetches items through the data model, splices ads into each fetched
 * list and hands the result to the tab view, and posts user, reward and follow actions. Its Rx
 * requests are observed on the Android main thread, and callbacks that touch the view check it
 * again because reset can null view and dataModel while a request is in flight. Ads go at
 * per-ad-id positions, filled from cached ad items or else requested from the ad manager and
 * inserted into the view on arrival. Recommendation ids fetched per tab are later loaded as items
 * by id.
 */
package in.fenravo.ui.home;

import com.orhanobut.logger.Logger;

import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;

import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.repository.DataRepository;
import in.fenravo.base.Refreshable;
import in.fenravo.base.Playable;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.bean.FileItem;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.StoragePaths;
import in.fenravo.utils.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class HomeRecommendPresenter implements HomeView {

    /**
     * The tab view, set by the constructor or register(Playable) and set to null by reset, so
     * callbacks that run later check it for null before use.
     */
    private HomeTabView view;
    /**
     * Source of feed items, recommendation ids, cached ads and actions; reset sets it to null
     * together with view.
     */
    private HomeDataSource dataModel;
    /**
     * Seconds each feed request (initial, pull-down, pull-up) is held back by delay before its
     * result is observed; at 0 there is no wait.
     */
    private int timeout = 0;

    /**
     * Ad positions per ad id, filled lazily by getAdPositions. Values are insertion indexes
     * relative to the start of a fetched list, walked from the front by addAdsForAdId.
     */
    private HashMap<String, List<Integer>> adPositionCache = new HashMap<>();
    /**
     * Start offset remembered by subscribeAdItems while the ad manager reports shouldSkipAd for
     * the id being requested.
     */
    private int adStartPosition = 0;

    /**
     * Tab ids with an id request in flight from requestNetRecommendIds. They are stored as strings so
     * remove(Object) removes by value; an int would bind to ArrayList.remove(int index) instead.
     */
    private ArrayList<String> pendingTabIds = new ArrayList<>();
    /**
     * When false, addAdsToItems returns without placing any ads.
     */
    private boolean autoAddAds = true;

    public HomeRecommendPresenter(HomeTabView view, HomeDataSource model) {
        this.view = view;
        this.dataModel = model;
    }

    /**
     * Loads the local tab feed, then the file list under StoragePaths.whatsappStatusDir.
     */
    @Override
    public void initItems() {
        Logger.d("initFenravoItems");
        loadLocalItems();
        loadStatusFiles(StoragePaths.whatsappStatusDir);
    }

    /**
     * Shows the cached feed of the current tab. Swipe is enabled while the read runs and disabled
     * again on completion or error, and an error also shows the empty state. Each emitted list is
     * saved under the tab id, gets ads spliced in from index 0 unless the tab id is 2, and is then
     * shown.
     */
    public void loadLocalItems() {
        if (view != null && dataModel != null) {
            view.setSwipeEnabled(true);
            dataModel.fetchTabItems(view.getHomeTab())
                    .delay(timeout, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<FenravoItem>>() {
                        @Override
                        public void onCompleted() {
                            Logger.d("Local");
                            if (view != null) {
                                view.setSwipeEnabled(false);
                            }
                            unsubscribe();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.d("Local error: " + e.getLocalizedMessage());
                            if (view != null) {
                                view.setSwipeEnabled(false);
                                view.showEmptyState();
                            }
                            unsubscribe();
                        }

                        @Override
                        public void onNext(List<FenravoItem> items) {
                            // saveItems is called while the list still holds only the fetched
                            // items; ads are spliced into the same list afterwards.
                            if (items != null && view != null && dataModel != null) {
                                Logger.d("onNext request Local FenravoItem:" + items.size());
                                dataModel.saveItems(view.getHomeTab().tabId, items);
                                if (view.getHomeTab().tabId != 2) {
                                    addAdsToItems(items, view.getHomeTab().tabId, 0, true);
                                }
                                view.showItems(items);
                            }
                        }
                    });
        }
    }

    /**
     * Refreshes from the top. The cursor item, page size and cached user go to fetchPullDownItems,
     * and the result is prepended to the tab cache and shown with showMoreItems. When the view is
     * not ready it is released and no request is made.
     */
    @Override
    public void pullDown() {
        if (view != null && dataModel != null) {
            if (!view.isReady()) {
                view.release();
                return;
            }

            view.setRefreshing(true);

            final FenravoHomeTab tab = view.getHomeTab();
            // Cursor item for the request: the tab's cached item, or a new FenravoItem when there is
            // none.
            FenravoItem item = dataModel.getFirstItem(tab.tabId);
            if (item == null) item = new FenravoItem();
            // May be null when no user is cached; it is passed on as is.
            final UserInfo info = SocialManager.getInstance().getCachedUserInfo();
            dataModel.fetchPullDownItems(tab, info, item, view.getPageSize())
                    .delay(timeout, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<FenravoItem>>() {
                        @Override
                        public void onCompleted() {
                            Logger.d("PullDown");
                            if (view != null) {
                                view.setRefreshing(false);
                                view.onRequestCompleted();
                            }
                            unsubscribe();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.d("PullDown error: " + e.getLocalizedMessage());

                            if (view != null) {
                                view.setRefreshing(false);
                                view.showEmptyState();
                            }
                            unsubscribe();
                        }

                        @Override
                        public void onNext(List<FenravoItem> items) {
                            Logger.d("request PullDown FenravoItem size = " + items.size());
                            if (view != null && dataModel != null) {
                                dataModel.prependItems(view.getHomeTab().tabId, items);
                                // loadedItems is the fetched count, taken before the placeholder
                                // and ads are added, so showMoreItems gets 10 for 10 fetched items
                                // even if the list it receives has grown to 13 entries.
                                int loadedItems = items.size();
                                // The placeholder goes after the fetched items unless nothing came
                                // back or the tab id is -1. It counts toward the length used to
                                // match ad positions: 10 items plus the placeholder give length
                                // 11.
                                if (loadedItems > 0 && view.getHomeTab().tabId != -1) {
                                    items.add(items.size(), FenravoItem.createPlaceholder(true));
                                }
                                if (view.getHomeTab().tabId != 2) {
                                    addAdsToItems(items, view.getHomeTab().tabId, 0, true);
                                }
                                if (loadedItems > 0) {
                                    view.showLoadError();
                                }

                                view.showMoreItems(items, loadedItems);
                            }
                        }
                    });
        }
    }

    /**
     * Loads the next page after the tab's last cached item. Unlike pull-down it calls
     * view.showList first, adds no placeholder and shows the result with showItemsAt.
     */
    @Override
    public void pullUp() {
        if (view != null && dataModel != null) {
            if (!view.isReady()) {
                view.release();
                return;
            }

            view.setRefreshing(true);

            FenravoHomeTab tab = view.getHomeTab();

            // On pull-up the cursor comes from getLastItem, or a new FenravoItem when there is none.
            FenravoItem item = dataModel.getLastItem(tab.tabId);
            if (item == null) item = new FenravoItem();

            final UserInfo info = SocialManager.getInstance().getCachedUserInfo();
            dataModel.fetchMoreTabItems(tab, info, item, view.getPageSize())
                    .delay(timeout, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<FenravoItem>>() {
                        @Override
                        public void onCompleted() {
                            Logger.d("PullUp");

                            if (view != null) {
                                view.setRefreshing(false);
                                view.onRequestCompleted();
                            }
                            unsubscribe();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.d("PullUp error: " + e.getLocalizedMessage());

                            if (view != null) {
                                view.setRefreshing(false);
                                view.showEmptyState();
                            }
                            unsubscribe();
                        }

                        @Override
                        public void onNext(List<FenravoItem> items) {
                            Logger.d("request PullUp FenravoItem size = " + items.size());
                            if (view != null && dataModel != null) {
                                view.showList();
                                // Taken before ads are spliced in, so showItemsAt receives the
                                // number of fetched items rather than the grown list size.
                                int loadedItems = items.size();
                                // Pull-up items go through saveItems, not prependItems as on
                                // pull-down.
                                dataModel.saveItems(view.getHomeTab().tabId, items);
                                if (view.getHomeTab().tabId != 2) {
                                    addAdsToItems(items, view.getHomeTab().tabId, 0, true);
                                }
                                view.showItemsAt(items, loadedItems);
                            }
                        }
                    });
        }
    }

    /**
     * Positions for an ad id are looked up in the memory cache first, then in saved ids, then in
     * AppConstants.defaultAdPositions. Whichever is found is cached, so later changes to saved ids are
     * not seen by this presenter.
     */
    private List<Integer> getAdPositions(String sid) {
        List<Integer> adPositions = adPositionCache.get(sid);
        if (adPositions == null) {
            adPositions = dataModel.loadAdPositions(sid);
            if (adPositions == null) {
                adPositions = AppConstants.defaultAdPositions;
            }

            adPositionCache.put(sid, adPositions);
        }
        return adPositions;
    }

    /**
     * Requests one network ad for adId and inserts it into the view at the absolute index
     * positions. Nothing is requested when the view is not ready (it is released instead) or the
     * ad manager has no config for the id. A loaded ad is inserted and then cached under adId; on
     * a load error the cached ad for the id, if there is one, is inserted at the same index, so an
     * earlier success serves as the fallback.
     */
    public void subscribeAdItem(final String adId, final int positions) {
        Logger.e("subscribeADFenravoItem position: " + positions + ", adId:" + adId);

        if (!view.isReady()) {
            view.release();
            return;
        }

        if (!App.getInstance().getAdManager().hasAdConfig(adId)) {
            return;
        }

        App.getInstance().getAdManager().loadNetAd(adId, new AdEventListener() {

            @Override
            public void onAdLoaded(AdEntity entity) {
                Logger.e("onFineAdLoadSuccess, adId:" + adId);
                if (view != null && entity != null) {
                    List<FenravoItem> fenravoItemList = new ArrayList<>();
                    FenravoADItem item = new FenravoADItem();
                    item.readFromFineAdEntity(entity);
                    fenravoItemList.add(item);
                    view.insertItems(fenravoItemList, new int[]{positions}, true);
                    App.getInstance().getAdManager().addCacheAd(adId, entity);
                }
            }

            @Override
            public void onAdClicked(AdEntity adEntity) {

            }

            @Override
            public void onAdLoadError(AdEntity entity, FineAdError errorCode) {
                Logger.e("onFineAdLoadError:" + errorCode + ", adId:" + adId);
                AdEntity adCache = App.getInstance().getAdManager().getCacheAdInfo(adId);
                if (view != null && adCache != null) {
                    List<FenravoItem> fenravoItemList = new ArrayList<>();
                    FenravoADItem item = new FenravoADItem();
                    item.readFromFineAdEntity(adCache);
                    fenravoItemList.add(item);
                    view.insertItems(fenravoItemList, new int[]{positions}, true);
                }
            }

            @Override
            public void onAdsLoaded(List<AdEntity> entityList) {
            }
        });

    }

    /**
     * Places ads for one ad id into itemList, whose size before any ads is length. Reachable
     * positions are collected first; cached ad items from the data model go straight into
     * itemList, otherwise ads are requested and inserted into the view later, offset by
     * fromPosition.
     */
    private void addAdsForAdId(List<FenravoItem> itemList, int fromPosition, boolean insertAd, int length, String adId) {
        List<Integer> adPosition = getAdPositions(adId);
        List<Integer> adListFound = new ArrayList<>();
        int i = 0;
        // Position i is reachable when length + i >= position, since each earlier ad in this pass
        // adds one item. With positions [3, 8, 15] and length 11: 11 >= 3, 12 >= 8, then 13 >= 15
        // fails, so [3, 8] are used. The loop stops at the first miss, so later entries are not
        // checked.
        while (i < adPosition.size() && length + i >= adPosition.get(i)) {
            adListFound.add(adPosition.get(i));
            i++;
        }

        // When even the first position lies past the list, no ads are read from the cache or
        // requested for this id.
        if (adListFound.size() < 1) {
            Logger.d("not find ads position");
            return;
        }

        Logger.e("addAdsToFenravoItemList adId:" + adId + " positions len:" + adListFound);

        // 首先尝试获取缓存的广告列表
        List<FenravoItem> adList = dataModel.loadLocalAdItems(adId, adListFound.size(), insertAd);

        // Cached ads go in ascending order, each position an index into the list already grown by
        // the earlier inserts. A cached list longer than adListFound would run past it, so
        // loadLocalAdItems must return no more than the count asked for.
        if (adList != null && adList.size() > 0) {
            // Cached ads are inserted at the matched positions without adding fromPosition,
            // because they go into itemList itself rather than into the view.
            for (int j = 0; j < adList.size(); j++) {
                itemList.add(adListFound.get(j), adList.get(j));
            }
        } else {

            // With the ad type enabled all positions go to one batch request; otherwise each
            // position gets its own single-ad request at position + fromPosition, so [3, 8] with
            // fromPosition 30 asks for ads at 33 and 38.
            if (App.getInstance().getAdManager().isAdTypeEnabled(adId)) {
                subscribeAdItems(adId, adListFound, fromPosition);

            } else {
                for (int j = 0; j < adListFound.size(); j++) {
                    subscribeAdItem(adId, adListFound.get(j) + fromPosition);
                }
            }
        }
    }

    /**
     * Batch form of subscribeAdItem: asks the ad manager for as many ads as there are positions
     * and inserts what comes back into the view at once. Positions are turned into absolute
     * indexes before the request, so the array captured by both callbacks holds the offset in
     * effect when the request was made.
     */
    public void subscribeAdItems(final String adId, final List<Integer> positionList, final int startPosition) {

        if (!view.isReady()) {
            view.release();
            return;
        }

        if (!App.getInstance().getAdManager().hasAdConfig(adId)) {
            return;
        }
        // shouldSkipAd is called twice. When both calls return true, adStartPosition was just set
        // to startPosition, so pos equals startPosition either way; a different remembered start
        // is used only when the second call alone returns true.
        if (App.getInstance().getAdManager().shouldSkipAd(adId)) {
            adStartPosition = startPosition;
        }

        // 广告插入位置 = 相对位置 + 起始位置
        final int[] positions = new int[positionList.size()];
        int pos = App.getInstance().getAdManager().shouldSkipAd(adId) ? adStartPosition : startPosition;
        // Each relative position is shifted by pos, e.g. [3, 8] with pos 20 gives [23, 28].
        for (int i = 0; i < positionList.size(); i ++) {
            positions[i] = positionList.get(i) + pos;
        }
        Logger.d("subscribeADFenravoItems adId:" + adId + " startPos:" + startPosition + ", pos:" + positions);

        App.getInstance().getAdManager().loadNetAds(adId, positionList.size(), new AdEventListener() {
            @Override
            public void onAdLoaded(AdEntity adEntity) {

            }

            @Override
            public void onAdClicked(AdEntity adEntity) {

            }

            @Override
            public void onAdsLoaded(List<AdEntity> entityList) {
                Logger.d("onFineAdLoadSuccess, adEntities adId:" + adId);

                // Ads are inserted only when at least one entity came back; the whole list goes in
                // against positions and is then cached under adId for the error path below.
                if (view != null && entityList != null && entityList.size() > 0) {
                    List<FenravoItem> fenravoItemList = new ArrayList<>();
                    for (AdEntity entity: entityList) {
                        FenravoADItem item = new FenravoADItem();
                        item.readFromFineAdEntity(entity);
                        fenravoItemList.add(item);
                    }

                    view.insertItems(fenravoItemList, positions, true);
                    App.getInstance().getAdManager().addCacheAds(adId, entityList);
                }
            }

            @Override
            public void onAdLoadError(AdEntity adEntity, FineAdError errorCode)
            {
                Logger.e("onFineAdLoadError:" + errorCode + ", adId:" + adId);
                // On failure up to positions.length cached entities for the id are fetched and, if
                // any exist, inserted at the same positions.
                List<AdEntity> entities = App.getInstance().getAdManager().getCacheAdInfos(adId, positions.length);

                if (view != null && entities != null && entities.size() > 0) {

                    List<FenravoItem> fenravoItemList = new ArrayList<>();
                    for (AdEntity entity: entities) {
                        FenravoADItem item = new FenravoADItem();
                        item.readFromFineAdEntity(entity);
                        fenravoItemList.add(item);
                    }

                    view.insertItems(fenravoItemList, positions, true);
                }
            }
        });
    }

    /**
     * Splices ads into itemList for each ad id configured for tab sid, looked up with the tab id
     * as a string. An empty list, autoAddAds set to false or no configured ad ids leave itemList
     * unchanged.
     */
    public void addAdsToItems(List<FenravoItem> itemList, int sid, int fromPosition, boolean insertAd) {
        // length is read once, so each ad id is matched against the count before any ads were
        // added, while later ad ids insert into a list already grown by earlier ones.
        int length = itemList.size();
        if (length == 0) {
            Logger.d("not fenravo item!");
            return;
        }

        if (!autoAddAds) {
            Logger.d("not auto add ads!");
            return;
        }

        // 封装获取的广告 IDList
        List<String> adIdList = App.getInstance().getAdManager().getAdConfigList(String.valueOf(sid));
        Logger.e("adIdList :" + adIdList);
        if (adIdList == null || adIdList.isEmpty()) {
            return;
        }

        for (String adId : adIdList) {
            addAdsForAdId(itemList, fromPosition, insertAd, length, adId);
        }
    }

    /**
     * Posts an action on info at position with the cached account id, or 0 when no user is cached.
     * Only failures reach the view: a status other than 1 or a stream error both call
     * showActionResult with false, and status 1 shows nothing.
     */
    @Override
    public void sendUserAction(final FenravoItem info, final int position) {
        if (view != null && dataModel != null) {
            if (!view.isReady()) {
                view.release();
                return;
            }

            final DataRepository settings = App.getInstance().getSettings();
            final UserInfo user = SocialManager.getInstance().getCachedUserInfo();
            settings.sendUserAction(user == null ? 0 : user.getAccountId(), info, position)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        Logger.d(result.getStatus());
                        if (result.getStatus() != 1) {
                            if (view != null) {
                                view.showActionResult(info, position, false);
                            }
                        }
                    }, error -> {
                        common.util.log.Logger.error(error);
                        if (view != null) {
                            view.showActionResult(info, position, false);
                        }
                    });
        }
    }

    /**
     * Posts a reward action for the current account id. A non-null result with a reward value
     * above 0 is shown with its action type and value; anything else, including a stream error,
     * shows (0, false, 0).
     */
    @Override
    public void postRewardAction(int infoId, final int action, final int type) {
        if (view != null && dataModel != null) {
            if (!view.isReady()) {
                view.release();
                return;
            }

            int accountId = SocialManager.getInstance().getAccountId();
            dataModel.postRewardAction(accountId, infoId, action, type)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        Logger.d("postUserRewardAction result:" + result);
                        if (view != null) {
                            if (result != null && result.getRewardValue() > 0) {
                                view.showRewardResult(result.getActionType(), true, result.getRewardValue());
                            } else {
                                view.showRewardResult(0, false, 0);
                            }
                        }
                    }, error -> {
                        if (view != null) {
                            view.showRewardResult(0, false, 0);
                        }
                    });
        }
    }

    @Override
    public void clearAllCache() {
        if (dataModel != null) {
            dataModel.clearAllCache();
        }
    }

    /**
     * Returns the first getPageSize() saved ids for the tab, copied into a CopyOnWriteArrayList
     * so the result does not depend on the source list. With no ids or too few, it requests a new
     * list and returns null. Requires view and dataModel to be set.
     */
    @Override
    public List<Integer> getUnReadItems(final int tabId, int type) {
        List<Integer> ulist = dataModel.getCacheRecommendIdList(tabId, type);
        Logger.d("getCacheRecommendIdList: tabId " + tabId + " mm " + (ulist != null ? ulist.size() : 0));
        // With page size 10: 8 ids request a refill and return null; 25 ids return the first 10
        // and still request a refill since 25 <= 30; 40 ids return 10 with no request. The refill
        // always asks with type 2, whatever type was passed.
        if (ulist == null || ulist.size() < view.getPageSize()) {
            requestNetRecommendIds(tabId, 2);
            return null;
        } else {
            List<Integer> rlist = (new CopyOnWriteArrayList<>(ulist.subList(0, view.getPageSize())));
            if (ulist.size() <= view.getPageSize() * 3) {
                requestNetRecommendIds(tabId, 2);
            }
            return rlist;
        }
    }

    /**
     * Reads the local id list for tabId and type. The result is only logged, nothing is passed to
     * the view or kept here, and errors are only logged too.
     */
    @Override
    public void loadLocalRecommendIds(final int tabId, final int type) {
        if (view != null && dataModel != null) {
            Logger.d("subscribeLocalRecommendIdList tabId:" + tabId + " type:" + type);
            dataModel.fetchLocalRecommendIds(tabId, type)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<Integer>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e("onError:" + e);
                        }

                        @Override
                        public void onNext(List<Integer> integers) {
                            Logger.d("subscribeLocalRecommendIdList onNext:" + integers.size());
                        }
                    });
        }
    }

    /**
     * Fetches one item and shows it at place + offset. The item's fenravoId is overwritten with
     * recommendId. On the tab with id -1 the item is also deleted from the data model.
     */
    @Override
    public void loadRecommendItem(final int recommendId, final int place, final int offset) {
        UserInfo cachedUserInfo = SocialManager.getInstance().getCachedUserInfo();
        // Falls back to 0 when no user is cached.
        final int uid = cachedUserInfo == null ? 0 : cachedUserInfo.getAccountId();

        Logger.d("subscribeRcmdItemDetail place:" + place + " recommendId:" + recommendId);
        dataModel.fetchRecommendItem(uid, recommendId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FenravoItem>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed fetch is only logged; the view is left as it was.
                        Logger.e("onError:" + e);
                    }

                    @Override
                    public void onNext(FenravoItem item) {
                        Logger.d("request recommend item:" + item + " place:" + place);
                        if (view == null) return;
                        if (item != null) {
                            item.fenravoId = recommendId;
                            if (view.getHomeTab().tabId == -1) {
                                dataModel.addPendingItem(item);
                            }
                            // The target index is the sum, so place 4 with offset 2 shows the item
                            // at index 6.
                            view.showItem(item, place + offset);
                        }
                    }
                });
    }

    /**
     * Loads items for ilist joined with commas, so [4, 7, 9] becomes "4,7,9". With restore, items
     * are appended to the cache and ads are placed from 0. Otherwise items are saved and ads are
     * offset by the count that view.getListItemCount() returns.
     */
    @Override
    public void loadItemsByIds(final List<Integer> ilist, final int type, final boolean restore) {
        if (view != null && dataModel != null) {
            if (!view.isReady()) {
                view.release();
                return;
            }

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ilist.size(); i++) {
                if (i > 0) sb.append(",");
                sb.append(String.valueOf(ilist.get(i)));
            }
            Logger.e("subscribeFenravoItemsByIds: " + sb);
            dataModel.fetchItemsByIds(view.getHomeTab().tabId, type, sb.toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<FenravoItem>>() {
                        @Override
                        public void onCompleted() {
                            if (view != null) {
                                view.setRefreshing(false);
                                view.onRequestCompleted();
                            }
                            unsubscribe();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e("onError:" + e);
                            e.printStackTrace();
                            if (view != null) {
                                view.showEmptyState();
                            }
                            unsubscribe();
                        }

                        @Override
                        public void onNext(List<FenravoItem> items) {
                            Logger.d("subscribeFenravoItemsByIds onNext size:" + items.size() + ", refresh:" + restore);
                            if (view == null || dataModel == null) return;
                            int loadedItems = items.size();
                            // itemCount is read before either branch. On restore it gates the
                            // placeholder; otherwise it shifts the ad positions.
                            int itemCount = view.getListItemCount();
                            // Used ids are removed only once a result arrives, so after an error
                            // they stay in the cached id list.
                            dataModel.removeUsedIds(view.getHomeTab().tabId, type, ilist);
                            if (restore) {
                                dataModel.prependItems(view.getHomeTab().tabId, items);
                                // The placeholder is added only when the view already had items
                                // and something was loaded; a first load with itemCount 0 adds
                                // none.
                                if (itemCount > 0 && loadedItems > 0) {
                                    items.add(items.size(), FenravoItem.createPlaceholder(true));
                                }

                                if (view.getHomeTab().tabId != 2) {
                                    addAdsToItems(items, view.getHomeTab().tabId, 0, true);
                                }

                                view.showMoreItems(items, loadedItems);
                            } else {
                                dataModel.saveItems(view.getHomeTab().tabId, items);
                                if (view.getHomeTab().tabId != 2) {
                                    // Ads requested from the network are offset by itemCount, so
                                    // with 30 items on screen a position of 3 becomes index 33;
                                    // ads taken from the cache are still placed inside items.
                                    addAdsToItems(items, view.getHomeTab().tabId, itemCount, true);
                                }
                                view.showItemsAt(items, loadedItems);
                            }
                        }
                    });
        }
    }

    @Override
    public void removeItem(int position, FenravoItem item) {
        dataModel.removeItem(position, item);
    }

    /**
     * Detaches the presenter: the view is prepared, both references are cleared and the tab's
     * cached data is removed from the data model. The tab is read before view is nulled because
     * removeCachedTab needs its id; afterwards the null checks in pending callbacks skip their
     * view work.
     */
    @Override
    public void reset() {
        FenravoHomeTab tab = null;
        if (view != null) {
            tab = view.getHomeTab();
            view.prepare();
        }
        view = null;
        if (dataModel != null && tab != null) {
            dataModel.removeCachedTab(tab.tabId);
        }
        dataModel = null;
    }

    /**
     * Sends a follow or unfollow for authorId with the cached account id, or 0 when no user is
     * cached. Status 1 shows success; any other status or a stream error shows failure.
     */
    @Override
    public void followAuthor(int authorId, boolean followed) {
        final UserInfo user = SocialManager.getInstance().getCachedUserInfo();
        int accountId = user == null ? 0 : user.getAccountId();
        Logger.d("followAuthor authorId:" + authorId + " follow:" + followed);
        dataModel.sendFollowAction(authorId, accountId, followed)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Logger.d("sendFollowAction result.getStatus:" + result.getStatus());
                    if (view != null) {
                        if (result.getStatus() == 1) {
                            view.showFollowResult(true);
                        } else {
                            view.showFollowResult(false);
                        }
                    }
                }, error -> {
                    if (view != null) {
                        view.showFollowResult(false);
                    }
                });
    }

    /**
     * Lists files under path and passes them to showTopics. On error an empty list is shown
     * instead, so a failed listing still clears the topic area rather than leaving it untouched.
     */
    @Override
    public void loadStatusFiles(String path) {
        Logger.d("loadLocalStatusInfo :" + path);
        if (dataModel == null || view == null) return;
        dataModel.listFiles(path)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FileItem>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("onError :" + e.getLocalizedMessage());
                        if (view != null) {
                            view.showTopics(new ArrayList<>());
                        }
                    }

                    @Override
                    public void onNext(List<FileItem> list) {
                        Logger.d("onNext :" + list.size());
                        if (view != null && list != null) {
                            view.showTopics(list);
                        }
                    }
                });
    }

    /**
     * Replaces the view only when the argument is a HomeTabView; any other Playable leaves the
     * current view in place. The parameter shadows the field, hence this.view.
     */
    @Override
    public void register(Playable view) {
        if (view instanceof HomeTabView) {
            this.view = (HomeTabView) view;
        }
    }

    /**
     * Replaces the data model only when the argument is a HomeDataSource; any other Refreshable is
     * ignored.
     */
    @Override
    public void register(Refreshable model) {
        if (model instanceof HomeDataSource) {
            this.dataModel = (HomeDataSource) model;
        }
    }

    /**
     * Requests the id list for tab sid, allowing at most one pending request per tab. The data
     * model queues the ids as type 2 when the account id is above 0 and as type 1 otherwise, and
     * that type is passed on to onRecommendIdsLoaded, so later reads and removals use the same queue.
     */
    @Override
    public void requestNetRecommendIds(int sid, int type) {
        if (view == null || dataModel == null) return;
        if (!view.isReady()) {
            view.release();
            return;
        }

        if (pendingTabIds.contains(String.valueOf(sid))) {
            Logger.e("subscribeNetRecommendIdList, wait previous end!");
            return;
        }

        // Read once here and reused in onNext, so the queue type reflects the account at request
        // time.
        int accountId = SocialManager.getInstance().getAccountId();

        pendingTabIds.add(String.valueOf(sid));

        Logger.d("requestNetRecommendIdList tabId:" + sid + " type:" + type + ", accountId:" + accountId);

        dataModel.fetchNetRecommendIds(sid, accountId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Integer>>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onNext(List<Integer> idList) {
                        Logger.d("onNext subscribeNetRecommendIdList: " + pendingTabIds);
                        // The tab leaves the pending list as soon as a list arrives, before it is
                        // checked, so an empty result still lets the next request through.
                        pendingTabIds.remove(String.valueOf(sid));
                        // A null or empty list shows the empty state and skips
                        // onRecommendIdsLoaded.
                        if (idList == null || idList.size() == 0) {
                            Logger.w("fail to request RecommendIdList");

                            if (view != null) {
                                view.showEmptyState();
                            }
                            return;
                        }

                        Logger.d("requestNetRecommendIdList, size: " + idList.size());

                        if (view != null) {
                            view.onRecommendIdsLoaded(idList, accountId > 0 ? 2 : 1);
                        }

                        // Logs the ids as, e.g., "RecommendIds tab 5 ,4,7,9", with a comma before
                        // every id.
                        StringBuffer sb = new StringBuffer();
                        sb.append("RecommendIds tab ").append(sid).append(' ');
                        for (Integer lid : idList) {
                            sb.append(',');
                            sb.append(lid);
                        }
                        Logger.w(sb.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("onError:" + e);
                        // Clearing the pending entry on error lets the next call for this tab send
                        // a new request.
                        pendingTabIds.remove(String.valueOf(sid));
                        if (view != null) {
                            view.showEmptyState();
                        }
                        unsubscribe();
                    }
                });
    }

}
