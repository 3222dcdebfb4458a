/*
 * Serves ShowVideoDataSource from one shared instance, delegating network calls to the App
 * settings and ad manager. Two in-memory caches keyed by int hold item lists per tab and hot
 * comments per item. Fetched entities are turned into FenravoItem or FenravoComment lists inside
 * the Observable chains. Storing them is left to callers through addFooterItems and
 * addHotComments. getCachedHotComments, addHotComments and addFooterItems lock on the instance;
 * the other cache methods do not.
 */
package in.fenravo.ui.showVideo;

import android.util.SparseArray;

import com.alsatec.fineadsdk.model.AdEntity;

import rx.Observable;

import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.RewardInfo2;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.StatusResult;
import in.fenravo.data.network.entity.UserReward;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShowVideoDataStore implements ShowVideoDataSource {

	/**
	 * Created on the first getInstance call and never reset here.
	 */
	private static ShowVideoDataStore instance;
	/**
	 * Items per tab id. A tab's list is created by the first addFooterItems for that tab; after
	 * that it grows by appending, shrinks through removeLocalItem and is emptied by clear.
	 */
	private SparseArray<List<FenravoItem>> itemsByTab;
    /**
     * Hot comments per item id. Once a list exists, addHotComments reuses it and only replaces its
     * contents.
     */
    private SparseArray<CopyOnWriteArrayList<FenravoComment>> hotCommentsByItem;

    private ShowVideoDataStore() {
        itemsByTab = new SparseArray<List<FenravoItem>>();
        hotCommentsByItem = new SparseArray<CopyOnWriteArrayList<FenravoComment>>();
	}

	/**
	 * Synchronized on the class, so concurrent first calls still create a single instance.
	 */
	public static synchronized ShowVideoDataStore getInstance() {
		if (instance == null) {
			instance = new ShowVideoDataStore();
		}
		return instance;
	}

    /**
     * After this, getFenravoItems and getCachedHotComments return null for every id until new data
     * is added.
     */
    public void clear() {
        hotCommentsByItem.clear();
        itemsByTab.clear();
    }

    /**
     * Only maps the response; nothing is cached here. The presenter stores non-empty results
     * through addHotComments.
     */
    @Override
    public Observable<List<FenravoComment>> requestHotComments(int accountId, int itemId) {
        return App.getInstance().getSettings()
                .fetchTopComments(accountId, itemId)
                .map(eTopEntities -> {
                    Logger.d("request jokes size = " + eTopEntities.size());
                    List<FenravoComment> comments = new ArrayList<FenravoComment>();
                    // Example: texts of 2, 3, 40 and 41 characters keep only the 3- and
                    // 40-character ones, so the list can be shorter than the response or empty.
                    for (int i = 0, size = eTopEntities.size(); i < size; i++) {
                        FenravoComment comment = new FenravoComment();
                        comment.bindEntity(eTopEntities.get(i));
                        // filter out the too long and too short comments
                        if (comment.comment.length() >= 3 && comment.comment.length() <= 40) {
                            comments.add(comment);
                        }
                    }
                    return comments;
                });
    }

    @Override
    public Observable<StatusResult> requestFollowStatus(int accountId, int authorId) {
        return App.getInstance().getSettings().fetchIsFollow(accountId, authorId);
    }

    /**
     * accountId plays no part in the lookup.
     */
    @Override
    public List<FenravoComment> getCachedHotComments(int accountId, int fenravoItemId) {
        synchronized (this) {
            CopyOnWriteArrayList<FenravoComment> comments = hotCommentsByItem.get(fenravoItemId);
            // A fresh copy goes out, so a caller inserting into it leaves the cache unchanged, as
            // the presenter's zip step does with reward comments. Null means nothing was stored
            // for the id.
            return (comments != null) ? new CopyOnWriteArrayList<>(comments) : null;
        }
    }

    @Override
    public void addHotComments(int fenravoId, List<FenravoComment> commentList) {
        synchronized (this) {
            CopyOnWriteArrayList<FenravoComment> comments = hotCommentsByItem.get(fenravoId);
            if (comments == null) {
                comments = new CopyOnWriteArrayList<FenravoComment>();
                hotCommentsByItem.put(fenravoId, comments);
            }
            // Clearing before addAll makes a repeat call replace the comments rather than
            // accumulate them. An empty commentList leaves an empty but non-null entry.
            comments.clear();
            comments.addAll(commentList);
            Logger.d("addHotCommentItems, fenravoId:" + fenravoId + ", comments:" + commentList.size());
        }
    }

    @Override
    public Observable<UserReward> requestRewardResult(int accountId, int actionType, int rewardValue, int fenravoId) {
        return App.getInstance().getSettings().postRewardAction(accountId, actionType, rewardValue, fenravoId);
    }

    @Override
    public Observable<ServerResponse> requestRewardAction(int accountId, FenravoItem fenravoItem, int type) {
        return App.getInstance().getSettings().sendUserAction(accountId, fenravoItem, type);
    }

    @Override
    public Observable<List<FenravoItem>> requestItemsById(int accountId, int fenravoId, int pageSize, String labelIds, int tabId) {
        return App.getInstance().getSettings()
                .getDetailListByLabels(accountId, fenravoId, pageSize, labelIds, tabId)
                .map(entities -> {
                            Logger.d("request jokes by Id, size = " + entities.size());
                            List<FenravoItem> itemList = new ArrayList<FenravoItem>();
                            for (int i = 0, size = entities.size(); i < size; i++) {
                                FenravoItem item = FenravoItem.fromEntity(entities.get(i));
                                // Entities that FenravoItem.fromEntity turns into null are left out,
                                // so the emitted list may be shorter than the response.
                                if (item != null) {
                                    itemList.add(item);
                                }
                            }
                            return itemList;
                        }
                );
    }

    /**
     * Unlike requestItemsById, the result of FenravoItem.fromEntity is emitted here without a null
     * check.
     */
    @Override
    public Observable<FenravoItem> requestItemById(int accountId, int itemId) {
        return App.getInstance().getSettings()
                .fetchJokeDetail(accountId, itemId)
                .map(FenravoItem::fromEntity);
    }

    @Override
    public List<FenravoItem> getFenravoItems(int tabId) {
        Logger.e("getFenravoItemList, tab:" + tabId);
        // Returns the stored list itself, not a copy, or null if the tab has none, so changes made
        // by the caller go straight into the cache.
        return itemsByTab.get(tabId);
    }

    @Override
    public void addFooterItems(int tabId, List<FenravoItem> footerItems) {
        synchronized (this) {
            Logger.d("tab : " + tabId + " footer fenravoItem : " + footerItems.size());

            List<FenravoItem> list = itemsByTab.get(tabId);
            if (list == null) {
                list = new ArrayList<FenravoItem>();
                itemsByTab.put(tabId, list);
            }
            // Appends after existing items with no duplicate check, so adding the same page twice
            // stores its items twice.
            list.addAll(footerItems);
        }
    }

    @Override
    public void removeLocalItem(int tabId, FenravoItem item) {
        Logger.i("removeLocalFenravoItem, tab:" + tabId);
        List<FenravoItem> list = itemsByTab.get(tabId);
        if (list != null) {
            // Removal uses FenravoItem equality; an item not in the list leaves it unchanged.
            list.remove(item);
        }
    }

    @Override
    public List<Integer> getAdIds(String adId) {
        return App.getInstance().getAdManager().getAdTypeList(adId);
    }

    /**
     * Converts each AdEntity into a FenravoADItem, keeping the order. A null from getLocalAds
     * returns null, while an empty list returns an empty list.
     */
    @Override
    public List<FenravoItem> loadAds(String adId, int requestAdsCount, boolean isRefresh) {
        List<AdEntity> adEntities = App.getInstance().getAdManager().getLocalAds(adId, requestAdsCount, isRefresh);
        if (adEntities != null) {
            List<FenravoItem> adItems = new ArrayList<FenravoItem>();
            for (AdEntity adEntity : adEntities) {
                FenravoADItem adItem = new FenravoADItem();
                adItem.readFromFineAdEntity(adEntity);
                adItems.add(adItem);
            }
			// The entities are handed to addCacheAds only when at least one was converted.
			if (adItems.size() > 0) {
				App.getInstance().getAdManager().addCacheAds(adId, adEntities);
			}
            return adItems;
        } else {
            return null;
        }
    }

    @Override
    public Observable<RewardInfo2> requestRewardComments(String userToken, int fenravoId) {
        return App.getInstance().getSettings().fetchRewardList(userToken, fenravoId);
    }
}
