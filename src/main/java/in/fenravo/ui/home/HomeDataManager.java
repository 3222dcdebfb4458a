/*
 * Keeps the home screen's in-memory state and wraps the server calls behind HomeDataSource as a
 * lazily created singleton. Feed items live in a per-tab list: saveItems appends to it,
 * prependItems pushes onto its head, and fetchTabItems drops it before refetching. The fetch
 * methods only map server entities to FenravoItem and leave storing to those calls. Recommendation
 * ids flow from fetchNetRecommendIds or fetchLocalRecommendIds through putRecommendIds, which
 * filters them against a per-tab history and queues the rest in a hot or net queue that
 * getCacheRecommendIdList reads and removeUsedIds consumes. Recommend configs are cached in shared
 * preferences by requestRcmdItemConfig, read back by loadLocalRcmdConfig and pushed to listeners
 * by setRcmdItemConfigs.
 */
package in.fenravo.ui.home;

import android.content.Context;
import android.util.SparseArray;

import com.orhanobut.logger.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import rx.Observable;
import rx.Subscriber;

import rx.schedulers.Schedulers;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.RcmdItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.bean.Stats;
import in.fenravo.bean.FileItem;
import in.fenravo.data.network.entity.Event;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.CommentResult;
import in.fenravo.data.network.entity.RecommendConfig;
import in.fenravo.data.network.entity.UserReward;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.CommonUtils;

import com.alsatec.fineadsdk.model.AdEntity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeDataManager implements HomeDataSource {

    private static HomeDataManager instance;

    /**
     * Feed items keyed by tab id. Only saveItems and prependItems create entries, so a stored
     * value is never null; removeCachedTab deletes the entry so the next save starts a fresh list.
     */
    private SparseArray<List<FenravoItem>> tabItems = new SparseArray<>();
    /**
     * Items queued by addPendingItem and handed out live by getPendingItems; nothing in this class
     * removes from it.
     */
    private List<FenravoItem> pendingItems = new ArrayList<>();
    /**
     * Per-tab queue filled by fetchNetRecommendIds when accountId > 0, and by
     * fetchLocalRecommendIds for any recommendType other than 1. CopyOnWriteArrayList lets callers
     * iterate the list returned by getCacheRecommendIdList while it is changed here.
     */
    private SparseArray<CopyOnWriteArrayList<Integer>> netRecommendIds = new SparseArray<>();
    /**
     * Per-tab queue for key 1, filled by fetchNetRecommendIds without an account and by
     * fetchLocalRecommendIds with recommendType 1.
     */
    private SparseArray<CopyOnWriteArrayList<Integer>> hotRecommendIds = new SparseArray<>();//热门
    /**
     * Every id putRecommendIds has accepted for a tab, in either queue.
     * deleteRecommendIdsAfterLogin takes net-queue ids back out, and clearHistoryRecommendIds
     * empties it all.
     */
    private SparseArray<CopyOnWriteArrayList<Integer>> historyRecommendIds = new SparseArray<>();//历史，防止重复，推荐过的都放这里
    /**
     * Filled by removeUsedIds for recommendType 1 and never cleared in this class.
     * fetchNetRecommendIds strips these ids from every later response for the tab.
     */
    private SparseArray<List<Integer>> shownHotIds = new SparseArray<>();//已经被使用过的hot id
    /**
     * In-memory configs set by setRcmdItemConfigs; loadLocalRcmdConfig returns them before looking
     * at preferences whenever the list is non-empty.
     */
    private List<RecommendConfig> rcmdItemConfigs = new ArrayList<>();
    /**
     * Called back by setRcmdItemConfigs in insertion order; a listener added twice is called
     * twice.
     */
    private List<RcmdConfigListener> rcmdConfigListeners = new ArrayList<>();


    /**
     * When true, fetchTabItems, fetchMoreTabItems and fetchPullDownItems return createMockItems
     * instead of calling the server.
     */
    private boolean useMockData=false;

    /**
     * Private so that getInstance is the only way to obtain the shared state.
     */
    private HomeDataManager() {
        tabItems.clear();
        pendingItems.clear();
    }

    /**
     * Writes one debug line of the tab's ids, e.g. tab 3 holding ids 5 and 9 logs "tab 3 ,5,9".
     */
    private void logTabItems(int tabId, List<FenravoItem> list) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("tab "+ tabId +" ");
        for (FenravoItem fenravoItem : list) {
            buffer.append("," + fenravoItem.fenravoId);
        }
        Logger.d(buffer.toString());
    }

    /**
     * Emits a single list of ten test video items and then completes. With the 100 ms pause per
     * item this takes about one second on whichever thread subscribes, since no scheduler is
     * applied here.
     */
    private Observable<List<FenravoItem>> createMockItems() {
        return Observable.create(new Observable.OnSubscribe<List<FenravoItem>>() {
            @Override
            public void call(Subscriber<? super List<FenravoItem>> subscriber) {
                List<FenravoItem> items = new ArrayList<>();
                for (int i=0; i<10; i++) {
                    FenravoItem item = FenravoItem.createTestVideoItem();
                    items.add(item);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop carries on and all ten items are
                        // still emitted.
                        e.printStackTrace();
                    }
                }
                subscriber.onNext(items);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public synchronized static HomeDataManager getInstance() {
        if (instance == null) {
            instance = new HomeDataManager();
        }
        return instance;
    }

    /**
     * Appends to the end of the tab's list, creating the list on first use. getFirstItem reads
     * the head and getLastItem reads the tail.
     */
    @Override
    public void saveItems(int tabId, List<FenravoItem> items) {
        // saveItems and prependItems lock the instance while they modify a list; the getters that
        // read these lists do not take this lock.
        synchronized (this) {
            Logger.d("tab : " + tabId + " footer fenravoItem : " + items.size());
            List<FenravoItem> originList = tabItems.get(tabId);
            if (originList == null) {
                originList = new ArrayList<>();
            }
            originList.addAll(items);
            // The put is needed when the list was just created; for an existing list it stores the
            // same object again.
            tabItems.put(tabId, originList);
            logTabItems(tabId, tabItems.get(tabId));
        }
    }

    @Override
    public Observable<List<FileItem>> listFiles(String folder) {
        // The listing runs on the io scheduler, and each File becomes a FileItem that carries only
        // its absolute path.
        return CommonUtils.listFilesAsync(folder).subscribeOn(Schedulers.io())
                .map(files -> {
                    List<FileItem> fileItems = new ArrayList<>();
                    for (File file : files) {
                        FileItem fileItem = new FileItem();
                        fileItem.setPath(file.getAbsolutePath());
                        fileItems.add(fileItem);
                    }
                    return fileItems;
                });
    }

    @Override
    public FenravoItem getFirstItem(int tabId) {
        // Returns null when the tab has no list or an empty one.
        List<FenravoItem> originList = tabItems.get(tabId);
        FenravoItem fenravoItem = null;
        if (originList != null && !originList.isEmpty()) fenravoItem = originList.get(0);
        Logger.d("tab : " + tabId + " fenravoItem : " + fenravoItem);
        return fenravoItem;
    }

    public List<FenravoItem> getItems(int tabId) {
        // Returns the live list, or null if the tab has never been saved or was removed.
        return tabItems.get(tabId);
    }

    /**
     * accountId > 0 selects the net queue and empties it first, so that queue holds only this
     * batch. Otherwise the ids go to the hot queue. Either way putRecommendIds filters the result
     * against history.
     */
    @Override
    public Observable<List<Integer>> fetchNetRecommendIds(int tabId, int accountId){
        Logger.d("requestNetRecommendIdList tabId:" + tabId);
        return App.getInstance().getSettings().fetchRecommendIds(tabId,accountId)
                .map(recommendIds -> {
                    // Only key 1 means hot in putRecommendIds; any other key, here 2, selects the
                    // net queue.
                    int hotKey = 1;
                    int netKey = 2;
                    int tabKey = accountId > 0 ? netKey : hotKey;
                    if (accountId > 0) {
                        List<Integer> cacheIds = netRecommendIds.get(tabId);
                        if (cacheIds != null && cacheIds.size() > 0) {
                            // clear keeps the same list object, so a list already returned by
                            // getCacheRecommendIdList is emptied as well, instead of pointing at
                            // stale ids.
                            cacheIds.clear();
                        }
                    }

                    // Hot ids already handed out through removeUsedIds are dropped before the history
                    // check.
                    List<Integer> shownIds = shownHotIds.get(tabId);
                    if(shownIds != null && shownIds.size()>0) {
                        Logger.d("requestNetRecommendIdList remove shown hot ids...");
                        for(Integer id : shownIds) {
                            if(recommendIds.contains(id)) {
                                recommendIds.remove(id);
                            }
                        }
                    }

                    Logger.d("requestNetRecommendIdList size:" + recommendIds.size());
                    // Emits only the ids accepted from this response, not the whole queue.
                    return putRecommendIds(tabId,tabKey,recommendIds);
                });
    }

    public Observable<List<Event>> requestEventList() {
        // The event list is requested for the account SocialManager currently reports.
        int accountId = SocialManager.getInstance().getAccountId();
        return App.getInstance().getSettings().fetchConfigEvents(accountId);
    }

    /**
     * Stores the list as JSON under "rcmd_config" plus the account id, e.g. "rcmd_config42". The
     * update time goes under one key shared by all accounts. A null or empty list writes nothing
     * and leaves the old time in place, and write errors are only printed.
     */
    private void saveRcmdConfig(int accountId, List<RecommendConfig> items) {
        if (items != null && items.size() != 0) {
            Context context = App.getInstance().getApplicationContext();
            String saveName = "rcmd_config" + String.valueOf(accountId);
            try {
                SharedPrefsUtils.putString3(context,"fenravo_prefs",saveName,new Gson().toJson(items));
                long time = System.currentTimeMillis();
                SharedPrefsUtils.putLong3(context,"fenravo_prefs","rcmd_config_update_time",time);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Observable<FenravoItem> requestFenravoItem(UserInfo userInfo, int fenravoId) {
        // A missing user is sent as id 0.
        int userId = userInfo == null ? 0 : Integer.valueOf(userInfo.getAccountId());
        Logger.d(String.format("params item userid = %s fenravoId = %s ",
                userId, +fenravoId));

        // Each emitted detail entity is converted to a FenravoItem through fromEntity.
        return App.getInstance().getSettings().fetchJokeDetail(userId, fenravoId)
                .map(joke -> FenravoItem.fromEntity(joke));
    }

    /**
     * Inserts the batch at the head in its own order: [5,6] with [3,4] prepended becomes
     * [3,4,5,6], so getFirstItem then returns 3.
     */
    @Override
    public void prependItems(int tabId, List<FenravoItem> items) {
        synchronized (this) {
            Logger.d("tab : " + tabId + " header fenravoItem : " + items.size());
            List<FenravoItem> originList = tabItems.get(tabId);
            if (originList == null) {
                originList = new ArrayList<>();
            }
            originList.addAll(0, items);
            tabItems.put(tabId, originList);
            logTabItems(tabId, tabItems.get(tabId));
        }
    }

    @Override
    public FenravoItem getLastItem(int tabId) {
        // Returns null when the tab has no list or an empty one.
        List<FenravoItem> originList = tabItems.get(tabId);
        FenravoItem fenravoItem = null;
        if (originList != null && !originList.isEmpty())
            fenravoItem = originList.get(originList.size() - 1);
        Logger.d("tab : " + tabId + " fenravoItem : " + fenravoItem);
        return fenravoItem;
    }

    /**
     * Saves each emitted list to preferences as a side effect and passes it on unchanged. It does
     * not touch rcmdItemConfigs or the listeners; setRcmdItemConfigs does that.
     */
    public Observable<List<RecommendConfig>> requestRcmdItemConfig(int accountId) {
        Logger.d("requestRcmdItemConfig accountId:" + accountId);
        return App.getInstance().getSettings().fetchRecommendConfigs(accountId)
                .map(configs -> {
                    saveRcmdConfig(accountId, configs);
                    return configs;
                });
    }

    /**
     * Live list; only addPendingItem adds to it.
     */
    public List<FenravoItem> getPendingItems() {
        return pendingItems;
    }

    @Override
    public void removeCachedTab(int tabId) {
        tabItems.remove(tabId);
    }

    /**
     * Never returns null: if no tab holds the id, a fresh test item comes back.
     */
    public FenravoItem findFenravoItemById(int fenravoId) {
        FenravoItem joke = FenravoItem.createTestItem();
        for (int i = 0; i < tabItems.size(); i++) {
            int key = tabItems.keyAt(i);
            List<FenravoItem> list = tabItems.get(key);
            // The break only leaves this inner loop and tabs are visited in ascending key order,
            // so when several tabs hold the id, the match in the highest tab id is returned.
            for (FenravoItem item : list) {
                if (item.fenravoId == fenravoId) {
                    joke = item;
                    break;
                }
            }
        }
        Logger.d("getFenravoItem id:" + fenravoId + " item:" + joke);
        return joke;
    }


    /**
     * The tab's cached list is dropped before the request, and the mapped results are not stored,
     * so the tab stays empty until saveItems is called. A null tab is requested as tag "-1" and
     * drops nothing.
     */
    @Override
    public Observable<List<FenravoItem>> fetchTabItems(FenravoHomeTab fenravoTab) {
        if(useMockData) {
            return createMockItems();
        }

        if(fenravoTab != null) {
            removeCachedTab(fenravoTab.tabId);
        }
        int tabId=fenravoTab==null ? -1 : fenravoTab.tabId;
        return App.getInstance().getSettings().fetchJokesByTag(String.valueOf(tabId))
                .map(noteItems -> {
                    Logger.d("request jokes size = " + noteItems.size());
                    List<FenravoItem> tempList = new ArrayList<>();
                    int size = noteItems.size();
                    for (int i = 0; i < size; i++) {
                        FenravoItem item = FenravoItem.fromEntity(noteItems.get(i));
                        // Entities that fromEntity turns into null are skipped, so the list can be
                        // shorter than the response.
                        if (item != null) tempList.add(item);

                    }
                    return tempList;
                });
    }


    /**
     * Runs under the instance lock and creates the tab's queue and history on first use. Example:
     * history [1,2] and input [2,3,4] return [3,4], append 3 and 4 to the queue and leave history
     * [1,2,3,4]. History grows only after the loop, so an id repeated within one batch is kept
     * each time.
     */
    List<Integer> putRecommendIds(int tabId, int tabKey, List<Integer> recommendIds) {
        CopyOnWriteArrayList<Integer> history, cacheIds = null;
        synchronized (this) {
            history = historyRecommendIds.get(tabId);
            if (tabKey == 1) {
                // 热门
                cacheIds = hotRecommendIds.get(tabId);
            } else {
                // 滚动
                cacheIds = netRecommendIds.get(tabId);
            }
            if (cacheIds == null) {
                cacheIds = new CopyOnWriteArrayList<>();
                if (tabKey == 1) {
                    hotRecommendIds.put(tabId, cacheIds);
                } else {
                    netRecommendIds.put(tabId, cacheIds);
                }
            }
            if (history == null) {
                history = new CopyOnWriteArrayList<>();
                historyRecommendIds.put(tabId, history);
            }
            StringBuffer buffer = new StringBuffer();
            buffer.append("Duplicate recommendIds: " + tabId + ' ');
            CopyOnWriteArrayList<Integer> newList = new CopyOnWriteArrayList<>();
            for (Integer id : recommendIds) {
                if (!history.contains(id)) {
                    newList.add(id);
                } else {
                    buffer.append("," + id);
                }
            }
            // Logged on every call, even when no id was dropped.
            Logger.w(buffer.toString());
            cacheIds.addAll(newList);
            // History gets its own copy of the accepted ids.
            history.addAll(new CopyOnWriteArrayList<>(newList));
            Logger.d("putRecommendIdList, in:" + tabId + " ," + recommendIds.size() + ", out:" + newList.size() + ",history:" + history.size());
            return newList;
        }
    }

    /**
     * Loads a page in the "up" direction, anchored on the given item's id. A null tab, user or
     * item is sent as -1, 0 and 0.
     */
    @Override
    public Observable<List<FenravoItem>> fetchMoreTabItems(FenravoHomeTab tab, UserInfo info, FenravoItem item, int pageCount) {
        if(useMockData) {
            return createMockItems();
        }
        int tabId = tab==null ? -1 : tab.tabId;
        int userId = info==null ? 0 : info.getAccountId();
        int id = item==null ? 0 : item.fenravoId;
        Logger.d(String.format("params tabid = %s userid = %s fenravoId = %s pageCount = %s action = %s",
                tabId,userId,id,pageCount,"up"));
        return App.getInstance().getSettings().getJokesFromServer(tabId,userId,id,pageCount,"up")
                .map(noteItems -> {
                    Logger.d("request jokes size = " + noteItems.size());
                    List<FenravoItem> tempList = new ArrayList<>();
                    int size = noteItems.size();
                    for (int i = 0; i < size; i++) {
                        FenravoItem fenravoItem = FenravoItem.fromEntity(noteItems.get(i));
                        if (fenravoItem != null) tempList.add(fenravoItem);

                    }
                    return tempList;
                });
    }




    @Override
    public void removeItem(int typeId, FenravoItem item) {
        // Removal from the tab list uses List.remove, so it depends on FenravoItem equality.
        List<FenravoItem> originList = tabItems.get(typeId);
        if (originList != null) {
            originList.remove(item);
        }

        // The id is always reported to countCachedIds, even if the tab had no list; item must be
        // non-null because its id is read here.
        App.getInstance().getSettings().countCachedIds(typeId, new int[]{item.fenravoId});
    }

    /**
     * Notified by setRcmdItemConfigs after the configs are replaced.
     */
    public interface RcmdConfigListener {
        public void onRcmdConfigUpdated();
    }

    /**
     * Each history list is emptied in place and then the map is cleared, so putRecommendIds later
     * creates fresh lists and every id can be queued again; the hot and net queues and shownHotIds
     * are left as they are.
     */
    public void clearHistoryRecommendIds() {
        synchronized (this) {
            for(int i=0; i<historyRecommendIds.size(); i++) {
                int key = historyRecommendIds.keyAt(i);
                historyRecommendIds.get(key).clear();
            }
            historyRecommendIds.clear();
        }
    }


    @Override
    public List<FenravoItem> loadLocalAdItems(String from, int adLimit, boolean showCachedAd) {
        List<AdEntity> adEntities = App.getInstance().getAdManager().getLocalAds(
                from, adLimit, showCachedAd);
        Logger.d("requestLocalADFenravoItems adEntities:" + adEntities);
        if (adEntities != null) {
            List<FenravoItem> ADItems = new ArrayList<>();
            for (AdEntity anAdEntitie : adEntities) {
                FenravoADItem fenravoItem = new FenravoADItem();
                fenravoItem.readFromFineAdEntity(anAdEntitie);
                ADItems.add(fenravoItem);
            }
            if (ADItems.size() > 0) {
                // Only a non-empty batch is handed back to addCacheAds for this source.
                App.getInstance().getAdManager().addCacheAds(from, adEntities);
            }
            return ADItems;
        }
        return null;
    }

    /**
     * recommendType 1 reads the hot queue and anything else reads the net queue. Returns the live
     * list, or null if the tab has none yet.
     */
    @Override
    public List<Integer> getCacheRecommendIdList(int tabId, int recommendType) {
        Logger.d("getCacheRecommendIdList tabId: " + tabId);
        int tabKey;
        synchronized (this) {
            if (recommendType == 1) {
                tabKey = tabId;
                return hotRecommendIds.get(tabKey);
            } else {
                tabKey = tabId;
                return netRecommendIds.get(tabKey);
            }
        }
    }

    @Override
    public List<Integer> loadAdPositions(String requestFrom) {
        // Passes the ad manager's ad type list for this source through unchanged.
        return App.getInstance().getAdManager().getAdTypeList(requestFrom);
    }

    @Override
    public Observable<List<FenravoItem>> fetchPullDownItems(FenravoHomeTab tab, UserInfo info, FenravoItem item, int pageCount) {
        if(useMockData) {
            return createMockItems();
        }
        int tabId = tab==null ? -1 : tab.tabId;
        int userId = info==null ? 0 : info.getAccountId();
        int id = item==null ? 0 : item.fenravoId;

        Logger.d(String.format("params tabid = %s userid = %s fenravoId = %s pageCount = %s action = %s",
                tabId,userId,id,pageCount,"down"));

        return App.getInstance().getSettings().getJokesFromServer(tabId,userId,id,pageCount,"down").map(noteItems -> {
            Logger.d("request jokes size = " + noteItems.size());
            List<FenravoItem> tempList = new ArrayList<>();
            int size = noteItems.size();
            for (int i = 0; i < size; i++) {
                FenravoItem fenravoItem = FenravoItem.fromEntity(noteItems.get(i));
                if (fenravoItem != null) tempList.add(fenravoItem);
            }
            return tempList;
        });
    }

    /**
     * Takes ids in the order the store returns them and stops once ten expired entries have been
     * taken; the entry that reaches the limit is kept. With 12 entries all expired, 10 ids come
     * back. Here recommendType itself is the queue key, so only recommendType 1 goes to the hot
     * queue.
     */
    @Override
    public Observable<List<Integer>> fetchLocalRecommendIds(int tabId, int recommendType) {
        return App.getInstance().getSettings().fetchRecommendJokes(tabId,recommendType)
                .map(statsList -> {
                    List<Integer> sortedIds = new ArrayList<>();
                    // Counts expired entries taken so far; only this count is checked against
                    // expiredUpperLimit.
                    int expiredNum = 0;
                    int expiredUpperLimit = 10;
                    // Seconds since the epoch, compared with getExpireTime().
                    int nowTime = (int) (System.currentTimeMillis()/1000);
                    Logger.d("requestLocalRecommendIdList: ");
                    if(statsList != null) {
                        for(Stats item : statsList) {
                            sortedIds.add(item.getFenravoId());
                            // stop once the limit of expired ids has been taken
                            if(item.getExpireTime() < nowTime && ++expiredNum >= expiredUpperLimit) {
                                break;
                            }
                        }
                    }
                    Logger.d("requestLocalRecommendIdList expiredNum: " + expiredNum);
                    // If at least one expired entry was seen, the stored history for this tab and
                    // type is deleted. The ids read here are still queued.
                    if(expiredNum > 0) {
                        App.getInstance().getSettings().deleteHistoryRecommends(tabId,recommendType);
                    }

                    // recommendType is passed as the queue key: 1 goes to the hot queue, and any
                    // other value goes to the net queue.
                    return putRecommendIds(tabId,recommendType,sortedIds);
                });
    }




    public List<RecommendConfig> getRcmdItemConfigs() {
        // Returns the live list that setRcmdItemConfigs last stored.
        return rcmdItemConfigs;
    }



    @Override
    public Observable<List<FenravoItem>> fetchItemsByIds(int tabId, int recommendType, String fenravoIds) {
        int accountId = SocialManager.getInstance().getAccountId();
        return App.getInstance().getSettings().fetchRecommendedJokes(tabId,recommendType,accountId,fenravoIds)
                .map(noteItems -> {

                    Logger.d("request jokes by Id, size = " + noteItems.size());
                    List<FenravoItem> tempList = new ArrayList<>();
                    int size = noteItems.size();
                    for (int i = 0; i < size; i++) {
                        FenravoItem item = FenravoItem.fromEntity(noteItems.get(i));
                        if (item != null) tempList.add(item);

                    }

                    return tempList;
                });


    }

    /**
     * For each tab, ids still in the net queue are taken out of history and the queue is emptied,
     * so those ids can be accepted again later. Example: net [7,8] with history [5,7,8] leaves
     * history [5] and an empty queue. Hot queues are untouched.
     */
    public void deleteRecommendIdsAfterLogin() {
        synchronized (this) {
            for(int i=0; i<netRecommendIds.size(); i++) {
                int key = netRecommendIds.keyAt(i);
                CopyOnWriteArrayList<Integer> list = netRecommendIds.get(key);
                Logger.i("deleteRecommendIdsAfterLogin, tabId:" + key + ", size:" + list.size());
                if(list.size() > 0) {
                    if(historyRecommendIds.get(key) != null) {
                        historyRecommendIds.get(key).removeAll(list);
                    }
                    list.clear();
                }
            }

        }
    }


    /**
     * Marks ids as consumed by removing them from the queue. For recommendType 1 they are also
     * remembered in shownHotIds, so fetchNetRecommendIds filters them out of later responses.
     * History is not touched.
     */
    @Override
    public void removeUsedIds(int tabId, int recommendType, List<Integer> ids) {
        synchronized (this) {
            CopyOnWriteArrayList<Integer> cacheIds = null;
            if(recommendType == 1) {
                cacheIds = hotRecommendIds.get(tabId);
                List<Integer> hotIds = shownHotIds.get(tabId);
                if(hotIds == null) {
                    hotIds = new ArrayList<Integer>();
                    shownHotIds.put(tabId,hotIds);
                }
                hotIds.addAll(ids);
            }
            else {
                cacheIds = netRecommendIds.get(tabId);
            }
            if (cacheIds != null) {
                cacheIds.removeAll(ids);
            }
            // Logs the remaining queue itself, or null when the tab has none.
            Logger.d("deleteUsedRecommendIds, tabId:" + tabId + ", size:" + cacheIds);
        }
    }

    /**
     * Removes one registration of the listener.
     */
    public void removeListener(RcmdConfigListener listener) {
        rcmdConfigListeners.remove(listener);
    }



    @Override
    public Observable<UserReward> postRewardAction(int accountId, int actionType, int rewardValue, int fenravoId) {
       // Passes the reward request straight to the settings call.
       return App.getInstance().getSettings().postRewardAction(accountId, actionType, rewardValue, fenravoId);
    }


    /**
     * Releases net-queue ids from history, then empties every hot queue in place while their ids
     * stay in history and shownHotIds. Finally it empties the item lists of tabs 0, 1 and 2 only;
     * lists of other tabs are kept.
     */
    @Override
    public void clearAllCache() {
        deleteRecommendIdsAfterLogin();
        Logger.d(" clearAllRecommendIdList :"+hotRecommendIds.size());
        for (int i = 0; i < hotRecommendIds.size(); i++) {
            CopyOnWriteArrayList<Integer> list = hotRecommendIds.get(hotRecommendIds.keyAt(i));
            Logger.d(" clearAllRecommendIdList :"+hotRecommendIds.keyAt(i)+"  "+list);
            if (list != null) {
                list.clear();
            }

        }

        // The lists are cleared rather than removed, so the tab keys stay and later saves append
        // to the emptied lists.
        if(tabItems.get(0) !=null){
            tabItems.get(0).clear();
        }
        if(tabItems.get(2) !=null){
            tabItems.get(2).clear();
        }
        if(tabItems.get(1)!=null){
            tabItems.get(1).clear();
        }
    }


    @Override
    public Observable<FenravoItem> fetchRecommendItem(final int accountId, int recommendId) {
        // Emits an RcmdItem built from the entity, or null when the entity is null.
        return App.getInstance().getSettings().fetchRecommendDetail(accountId,recommendId)
                .map(recommend -> {
                    if(recommend!=null) {
                        return new RcmdItem().readFromEntity(recommend);
                    }
                    return null;
                });

    }

    /**
     * Uses the in-memory configs first. Otherwise preferences are read only if the shared update
     * time is under 60000 ms old: saved 30 s ago gives 30000 < 60000 and is read, while 90 s ago
     * returns null. A missing time defaults to now and counts as fresh. Because the time key is
     * shared by all accounts, a save for one account also refreshes the window for another
     * account's key.
     */
    public List<RecommendConfig> loadLocalRcmdConfig(Context context, int accountId) {
        Logger.d("requestLocalRcmdItemConfig accountId:" + accountId);
        List<RecommendConfig> configs = getRcmdItemConfigs();
        if(configs!=null && configs.size()>0) {
            return getRcmdItemConfigs();
        }

        long cacheTime = 1000 * 60;
        long nowTime = System.currentTimeMillis();
        String filename ="rcmd_config" + String.valueOf(accountId);
        try {
            long lastTime = SharedPrefsUtils.getLong3(context, "fenravo_prefs", "rcmd_config_update_time", nowTime);
            if (nowTime - lastTime < cacheTime) {
                String str = SharedPrefsUtils.getString3(context, "fenravo_prefs", filename,"");
                Type factType = new TypeToken<List<RecommendConfig>>() {
                }.getType();
                return new Gson().fromJson(str, factType);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * items must be non-null, since its size is logged first. Listeners are called synchronously
     * on the calling thread after the reference is replaced.
     */
    public void setRcmdItemConfigs(List<RecommendConfig> items) {
        Logger.d("notifyRcmdItemConfigComplete:" + items.size());
        this.rcmdItemConfigs = items;
        if(rcmdConfigListeners.size()>0) {
            for(RcmdConfigListener listener : rcmdConfigListeners) {
                listener.onRcmdConfigUpdated();
            }
        }
    }

    /**
     * Registrations are not de-duplicated.
     */
    public void addListener(RcmdConfigListener listener) {
        rcmdConfigListeners.add(listener);
    }

    @Override
    public void addPendingItem(FenravoItem item) {
        pendingItems.add(item);
    }

    public Observable<CommentResult> fetchComments(int fenravoId, int pageIndex, String access_token,int accountId) {
        // Passes the id, page index, token and account straight to the settings' postComment call.
        return App.getInstance().getSettings().postComment(fenravoId, pageIndex, access_token,accountId);
    }



    @Override
    public Observable<ServerResponse> sendFollowAction(int authorId, int accountId, boolean follow) {

        // The follow flag picks followUser or unfollowUser; both take the account id first and the
        // author id second.
        if(follow) {
            return App.getInstance().getSettings().followUser(accountId, authorId);
        }
        else {
            return App.getInstance().getSettings().unfollowUser(accountId, authorId);
        }

    }
}
