/*
 * Drives a user center list. It loads an author's items from the data source, either from the
 * local cache or page by page from the server, hands them to the view, and mixes ad items into
 * them at per-placement positions. Ready ad items go straight into the list; otherwise ads are
 * requested from the app's ad manager and inserted into the view when they arrive, with cached ads
 * as the fallback on errors. view and dataSource are shared by every callback and nulled by reset,
 * so each asynchronous callback checks them first.
 */
package in.fenravo.ui.userCenter;

import com.orhanobut.logger.Logger;

import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.repository.DataRepository;
import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Account;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.StatusResult;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UserInfoPresenter implements UserCenterPresenter {

    //维护一个userCenter页面对数据和视图的状态的引用。
    private UserCenterView2 view;
    /**
     * Holds each author's cached items and performs the fetches; replaced by register(Refreshable)
     * and set to null by reset.
     */
    private UserCenterDataSource dataSource;
    /**
     * Seconds that every item-load observable is delayed before delivery; 0 means no delay.
     */
    private int delaySeconds = 0;
    /**
     * Maps a placement id to its ad insert indexes and is filled lazily by getAdPositions.
     */
    private HashMap<String, List<Integer>> adPositionCache = new HashMap<>();

    private int cacheKey = 0;
    /**
     * When true, insertAds returns without adding ads, so the logged-in user's own list carries
     * none.
     */
    private boolean isCurrentUser = false;
    public UserInfoPresenter(UserCenterView2 view, UserCenterDataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
    }


    /**
     * Lookup order is memory cache, then dataSource cached ids, then AppConstants.defaultAdPositions.
     * Whatever is found is cached, so the data source is asked once per placement.
     */
    private List<Integer> getAdPositions(String placementId){
        List<Integer> positions = adPositionCache.get(placementId);
        if (positions == null) {
            positions = dataSource.getAdPositions(placementId);
            if (positions == null) {
                positions = AppConstants.defaultAdPositions;
            }
            adPositionCache.put(placementId, positions);
        }
        return  positions;
    }

    @Override
    public void initItems(int authorId, int userStatus, boolean useCache) {
        Logger.d("initFenravoItems authorId:" + authorId + " useCache:" + useCache);

        UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        // The author id is kept so reset can drop this author's cached items.
        cacheKey = authorId;
        if (userInfo != null && authorId == userInfo.getAccountId()) {
            isCurrentUser = true;
        }


        // With useCache the list is rebuilt from the items already stored for the author;
        // otherwise page 0 is fetched, which clears and refills that cache.
        if (useCache) {
            subscribeLocalFenravoItems(authorId);
        } else {
            loadPage(authorId, 0, userStatus);
        }
    }






    /**
     * Requests one ad for one list position. It returns early when the view is not ready
     * (releasing it) or when the ad manager's hasAdConfig check fails.
     */
    public void subscribeADFenravoItem(final String placementId, final int position){
        Logger.d("subscribeADFenravoItem  position: " + position);

        // When the view is not ready it is released and no ad is requested.
        if (!view.isReady()) {
            view.release();
            return;
        }

        // Placements without an ad config are skipped silently.
        if (!App.getInstance().getAdManager().hasAdConfig(placementId)) {
            return;
        }

        App.getInstance().getAdManager().loadNetAd(placementId, new AdEventListener() {

            @Override
            public void onAdsLoaded(List<AdEntity> data) {
            }

            @Override
            public void onAdLoaded(AdEntity ad) {
                Logger.d("onFineAdLoadSuccess");
                // The view may have been dropped by reset while the request was in flight.
                if (view == null || ad == null) {
                    return;
                }
                List<FenravoItem> items = new ArrayList<>();

                FenravoADItem item = new FenravoADItem();
                item.readFromFineAdEntity(ad);
                items.add(item);
                view.showInsertedItems(items, new int[]{position}, true);
                // The loaded ad is cached under its placement, so a later load error for the same
                // placement can show it instead.
                App.getInstance().getAdManager().addCacheAd(placementId, ad);
            }

            @Override
            public void onAdLoadError(AdEntity ad, FineAdError error) {
                Logger.e("onFineAdLoadError:" + error);
                // On failure the cached ad for the placement fills the same position; with none
                // cached nothing is inserted.
                AdEntity entity = App.getInstance().getAdManager().getCacheAdInfo(placementId);

                if (view == null ||  entity ==null) {
                    return;
                }

                List<FenravoItem> items = new ArrayList<>();
                FenravoADItem item = new FenravoADItem();
                item.readFromFineAdEntity(entity);
                items.add(item);
                view.showInsertedItems(items, new int[]{position}, true);


            }

            @Override
            public void onAdClicked(AdEntity ad) {

            }
        });



    }





    @Override
    public void loadPage(final int authorId, final int page, int userStatus) {
        if (view == null || dataSource == null) {
            return;
        }

        // Non-positive author ids are ignored, so nothing is loaded or shown for them.
        if (authorId <= 0) {
            return;
        }

        if (!view.isReady()) {
            view.release();
            return;
        }


        Logger.d("subscribePullDownFenravoItems authorId:" + authorId + " page:" + page);
        view.showLoading(true);
        // Paging is anchored on the first cached item, or on an empty FenravoItem when nothing is
        // cached.
        FenravoItem offset = dataSource.getFirstItem(authorId);
        if (offset == null)
            offset = new FenravoItem();
        UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        Observable<List<FenravoItem>> observable = dataSource.fetchFenravoItems(authorId,
                userInfo,
                offset,
               view.getItemCount(),
                page, userStatus);

        // Results are delivered on the main thread because the callbacks touch the view.
        observable.delay(delaySeconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FenravoItem>>() {
                    @Override
                    public void onCompleted() {
                        Logger.d("PullDown");
                        if (view != null) {
                            view.showLoading(false);
                            view.showEmpty();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("PullDown error: " + e.getLocalizedMessage());
                        e.printStackTrace();
                        if (view != null) {
                            view.showLoading(false);
                            view.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onNext(List<FenravoItem> items) {
                        Logger.d("request PullDown FenravoItem size = " + items.size());
                        if (view == null || dataSource == null) {
                            return;
                        }


                        // Page 0 replaces the author's cache, while later pages append to it.
                        if (page == 0) {
                            dataSource.clearAuthorItems(authorId);
                        }
                        dataSource.appendAuthorItems(authorId, items);

                        // Counted before insertAds, which may add ad items to this same list, so
                        // startIndex excludes those ads.
                        int startIndex = items.size();
                        // Network ad positions are shifted by page times the view's item count;
                        // for example, page 2 with 20 items in the view gives offset 40.
                        insertAds(items, page * view.getItemCount());
                        view.showItemsAt(items, startIndex, page == 0);
                    }
                });
    }


    public void subscribeLocalFenravoItems(final int authorId){

        if( view == null || dataSource == null){
            return;
        }

        // Edit mode is switched on for the local load and off again when it completes or fails.
        view.setEditMode(true);

        Observable<List<FenravoItem>> observable = dataSource.fetchAuthorItems(authorId);
        observable.delay(delaySeconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FenravoItem>>() {
                    @Override
                    public void onCompleted() {
                        Logger.d("Local");
                        if (view != null) {
                            view.setEditMode(false);
                            view.showEmpty();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("Local error: " + e.getLocalizedMessage());
                        if (view != null) {
                            view.setEditMode(false);
                            view.onRefreshComplete();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onNext(List<FenravoItem> items) {
                        Logger.d("request Local FenravoItem size = " + items.size());
                        if (items != null &&  view != null && dataSource != null) {
                            dataSource.appendAuthorItems(authorId, items);

                            // Local items always use ad offset 0, since they are shown as the
                            // whole list.
                            insertAds(items, 0);
                            view.showItems(items);
                        }
                    }
                });
    }

    @Override
    public void reset() {
        // prepare runs while the view is still referenced; after reset every in-flight callback
        // finds view and dataSource null and returns.
        if ( view != null) {
            view.prepare();
        }
        view = null;
        if ( dataSource != null) {
            // Drops the cached items of the author last passed to initItems.
            dataSource.clearAuthorItems(cacheKey);
        }
        dataSource = null;
    }

    /**
     * Submits the ids of the given items with authorId. Only a successful response removes them from
     * the cache and the view.
     */
    @Override
    public void deleteItems(final List<FenravoItem> items, final int authorId) {
        Observable<ServerResponse> observable;


        // Ids keep the order of the items list.
        int[] ids = new int[items.size()];
        for (int i = 0; i< items.size(); i++) {
            ids[i] = items.get(i).fenravoId;
        }

        observable = dataSource.submitItemIds(ids, authorId);

        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServerResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("onError: " + e);
                        if (view != null) {
                            view.showDeleteResult(false);
                        }
                    }

                    @Override
                    public void onNext(ServerResponse response) {
                        Logger.d("onNext getStatus: " + response.getStatus());
                        if (view == null || dataSource == null) {
                            return;
                        }

                        // The cache and the view keep the items unless the server reports success,
                        // and both failure paths report false through showDeleteResult.
                        if (response.getSuccess()) {
                            dataSource.removeAuthorItems(authorId, items);
                            view.removeItems(items);
                            view.showDeleteResult(true);
                        } else {
                            view.showDeleteResult(false);
                        }

                    }
                });
    }

    @Override
    public void register(Playable p) {
        // Only a UserCenterView2 replaces the view; any other Playable is ignored.
        if (p instanceof UserCenterView2) {
            view = (UserCenterView2) p;
        }
    }

    @Override
    public void register(Refreshable r) {
        // Only a UserCenterDataSource replaces the data source; any other Refreshable is ignored.
        if (r instanceof UserCenterDataSource) {
            dataSource = (UserCenterDataSource) r;
        }
    }

    @Override
    public void loadAccount(int accountId) {
        Logger.d("getAccountInfo accountId:" + accountId);

        Observable<Account> observable = dataSource.fetchAccount(accountId);
        observable .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Account>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, so the view keeps whatever account it already
                        // showed.
                        Logger.d("getAccountInfo onError:" + e);
                    }

                    @Override
                    public void onNext(Account account) {
                        Logger.d("getAccountInfo onNext account:" + account);
                        if (view != null) {
                            view.showAccount(account);
                        }
                    }
                });
    }


    /**
     * Indexes from getAdPositions are taken in order while size + i is at least the index, where i
     * counts the indexes already matched, since each earlier ad pushes the list one step further.
     * The first index that does not fit ends the scan. For example, positions 3, 8, 15 with 10
     * items give 10 ≥ 3, 11 ≥ 8, 12 < 15, so ads go at 3 and 8.
     */
    private void insertAdsForPlacement(List<FenravoItem> srcItems, int offset, int size,  String placementId){
        List<Integer> insertIndexes = getAdPositions(placementId);


        List<Integer> matchedIndex = new ArrayList<>();
        for (int i = 0; i< insertIndexes.size(); i++) {
            int insertAt = insertIndexes.get(i);
            if (size + i >= insertAt) {
                matchedIndex.add(insertIndexes.get(i));
            } else {
                break;
            }
        }

        if (matchedIndex.size() < 1) {
            Logger.d("not find ads position");
            return;
        }

        // Ready ad items from the data source are inserted into srcItems at the matched indexes,
        // in order, before the view receives the list.
        List<FenravoItem> fenravoADItems = dataSource.fetchAdItems(matchedIndex.size());

        if (fenravoADItems != null && fenravoADItems.size() > 0) {
            for (int i = 0 ; i< fenravoADItems.size(); i++) {
                //insert srcItems
                srcItems.add(matchedIndex.get(i), fenravoADItems.get(i));
            }
        } else  {
            // With none ready, ads are fetched from the network: in one batch when the placement's
            // ad type is enabled, otherwise one request per position, each shifted by offset into
            // a view position.
            if (App.getInstance().getAdManager().isAdTypeEnabled(placementId)) {
                subscribeADFenravoItems(placementId, matchedIndex, offset);
            } else {
                for (int i = 0; i< matchedIndex.size(); i++) {
                    subscribeADFenravoItem(placementId, matchedIndex.get(i) + offset);
                }
            }

        }

    }


    private void insertAds(List<FenravoItem> srcItems, int offset) {
        int size = srcItems.size();
        if (size == 0) {
            Logger.d("not fenravo item!");
            return;
        }

        // The logged-in user's own items never get ads.
        if (isCurrentUser) {
            Logger.d("current user!");
            return;
        }

        // Placement ids come from the ad manager's config for key "121". Every placement is
        // applied to the same list using the item count taken before any ads were inserted.
        List<String> placementIds = App.getInstance().getAdManager().getAdConfigList(String.valueOf(121));

        Logger.e("PostAdIdList :" + placementIds );

        if (placementIds == null || placementIds.isEmpty()) {
            return;
        }

        for (String placementId:placementIds) {
            insertAdsForPlacement(srcItems, offset, size, placementId);
        }
    }

    @Override
    public void removeCachedItem(final int authorId,final FenravoItem fenravoItem) {
        List<FenravoItem> items = new ArrayList<>();
        items.add(fenravoItem);
        dataSource.removeAuthorItems(authorId, items);
    }

    @Override
    public void sendUserAction(final FenravoItem item, int action) {
        if(view == null || dataSource == null){
            return;
        }
        // When the view is not ready, the item is restored at once with updateItem(item, false)
        // and no request is sent.
        if (!view.isReady()) {
            view.release();
            view.updateItem(item, false);
            return;
        }

        DataRepository repository = App.getInstance().getSettings();
        UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        // Account id 0 is sent when no user info is cached.
        repository.sendUserAction(userInfo != null ? userInfo.getAccountId() : 0, item, action)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response -> {
                    Logger.d(response.getStatus());
                    // Any status other than 1 counts as a failure.
                    if (response.getStatus() != 1) {
                        //失败的话恢复item显示
                        if (view != null) {
                            view.updateItem(item, false);
                        }
                    }
                }), (error) -> {
                    // A failed request restores the item in the same way as a non-1 status.
                    if (view != null) {
                        view.updateItem(item, false);
                    }
                });
    }



    public void subscribeADFenravoItems(final String placementId, final List<Integer> positions, int startPosition){
        Logger.d("subscribeADFenravoItems startPosition:" + startPosition);


        if (!view.isReady()) {
            view.release();
            return;
        }

        if (!App.getInstance().getAdManager().hasAdConfig(placementId)) {
            return;
        }

        // Positions become view positions by adding startPosition; for example, 3 and 8 with start
        // 40 give 43 and 48. The same array serves both the success and the error path.
        int[] viewPositions = new int[positions.size()];
        for (int i = 0; i< positions.size(); i++) {
            viewPositions[i] = positions.get(i) + startPosition;
        }

        App.getInstance().getAdManager().loadNetAds(placementId, positions.size(), new AdEventListener() {

            @Override
            public void onAdsLoaded(List<AdEntity> data) {


                Logger.d("onFineAdLoadSuccess");
                if (view == null || data == null || data.size() <= 0) {
                    return;
                }

                List<FenravoItem> fenravoADItems = new ArrayList<>();

                for (AdEntity entity:data) {
                    FenravoADItem item = new FenravoADItem();
                    item.readFromFineAdEntity(entity);
                    fenravoADItems.add(item);
                }

                view.showInsertedItems(fenravoADItems, viewPositions, true);
                // Loaded ads are cached so that a later error for this placement can fall back to
                // them.
                App.getInstance().getAdManager().addCacheAds(placementId, data);

            }

            @Override
            public void onAdLoaded(AdEntity ad) {

            }

            @Override
            public void onAdLoadError(AdEntity ad, FineAdError error) {
                Logger.e("onFineAdLoadError:" + error);

                // On failure, as many cached ads as there are positions are requested and shown at
                // the same view positions.
                List<AdEntity> entities = App.getInstance().getAdManager().getCacheAdInfos(placementId, viewPositions.length);

                if (view == null || entities ==null || entities.size() <= 0) {
                    return;
                }



                List<FenravoItem> fenravoADItems = new ArrayList<>();
                for (AdEntity entity:entities) {
                    FenravoADItem item = new FenravoADItem();
                    item.readFromFineAdEntity(entity);
                    fenravoADItems.add(item);
                }
                view.showInsertedItems(fenravoADItems, viewPositions, true);

            }

            @Override
            public void onAdClicked(AdEntity ad) {

            }
        });
    }

    @Override
    public void refreshAuthor(final int authorId) {
        // Follow stats are fetched only when a user is logged in and viewing another author; for
        // the user's own id nothing is requested.
        UserInfo loginUser = SocialManager.getInstance().getCachedUserInfo();
        if(loginUser != null){
            int loginId = 0;
            if (loginUser == null) {
            }else {
                loginId = loginUser.getAccountId();
            }

            Logger.d("getIsFollow loginId:" + loginId + " authorId:" + authorId);
            if (loginId != authorId){
                dataSource.fetchUserStats(loginId, authorId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<StatusResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Errors are only logged, and the view's stats stay unchanged.
                                Logger.d("getIsFollow onError:" + e);
                            }

                            @Override
                            public void onNext(StatusResult statusResult) {
                                Logger.d("getIsFollow onNext:" + statusResult.getStatus());
                                if(view != null){
                                    view.showUserStats(statusResult);
                                }
                            }
                        });
            }
        }

    }
}
