/*
 * Singleton that keeps label feed lists in memory and forwards feed requests to the app settings
 * layer. Three SparseArrays keyed by labelId hold the lists. Every list operation picks one with
 * the same three-way test: isSpecialTab selects header, showcaseTag -109 selects footer, and
 * anything else selects main. Request methods turn server Joke lists into FenravoItems through
 * convertItems. The hot and new requests remember the ids from their last non-empty response and
 * send them with the next request, until clearLabel empties both. When useMockData is true, the
 * item requests return ten generated video items instead of calling the server.
 */
package in.fenravo.ui.label;

import android.util.SparseArray;

import com.orhanobut.logger.Logger;

import com.alsatec.fineadsdk.model.AdEntity;

import rx.Observable;
import rx.Subscriber;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.RcmdItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.FenravoTypeUtils;

import java.util.ArrayList;
import java.util.List;

public class LabelItemCache implements LabelDataSource {

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static LabelItemCache instance;

    /**
     * Each array maps labelId to a list that is created on the first append or prepend.
     */
    private SparseArray<List<FenravoItem>> mainItems = new SparseArray<>();
    private SparseArray<List<FenravoItem>> footerItems = new SparseArray<>();
    private SparseArray<List<FenravoItem>> headerItems = new SparseArray<>();

    /**
     * One list each for all labels, not keyed by labelId. Ids from one label's response are
     * therefore sent with the next request for any label until the next non-empty response or
     * clearLabel.
     */
    private List<Integer> hotIds = new ArrayList<>();
    private List<Integer> newIds = new ArrayList<>();

    /**
     * When true, requestItemsDown, requestItemsUp and requestCachedItems return createMockItems
     * instead of a server call.
     */
    private boolean useMockData = false;

    private LabelItemCache() {
        mainItems.clear();
        footerItems.clear();
        headerItems.clear();
    }

    /**
     * Synchronized, so concurrent first calls still create one instance.
     */
    public static synchronized LabelItemCache getInstance() {
        if (instance == null) {
            instance = new LabelItemCache();
        }
        return instance;
    }

    @Override
    public void appendItems(int labelId, int showcaseTag, List<FenravoItem> fenravoItems) {
        // fenravoItems must not be null. The list is put back after adding because a new one is
        // created when none exists.
        synchronized (this) {
            Logger.d("tab : " + showcaseTag + " footer fenravoItem : " + fenravoItems.size());
            List<FenravoItem> items;
            // Examples of the selection: label 18001 with tag 1 goes to header; any label with tag
            // -109 goes to footer; label 18001 with tag 6 goes to main.
            if (isSpecialTab(labelId, showcaseTag)) {
                items = headerItems.get(labelId);
            } else if (showcaseTag == -109) {
                items = footerItems.get(labelId);
            } else {
                items = mainItems.get(labelId);
            }
            if (items == null) {
                items = new ArrayList<>();
            }
            items.addAll(fenravoItems);
            if (isSpecialTab(labelId, showcaseTag)) {
                headerItems.put(labelId, items);
            } else if (showcaseTag == -109) {
                footerItems.put(labelId, items);
            } else {
                mainItems.put(labelId, items);
            }
        }
    }

    /**
     * Returns null when the selected list is missing or empty.
     */
    @Override
    public FenravoItem getFirstItem(int labelId, int showcaseTag) {
        List<FenravoItem> fenravoItems;
        if (isSpecialTab(labelId, showcaseTag)) {
            fenravoItems = headerItems.get(labelId);
        } else if (showcaseTag == -109) {
            fenravoItems = footerItems.get(labelId);
        } else {
            fenravoItems = mainItems.get(labelId);
        }
        FenravoItem fenravoItem = null;
        if (fenravoItems != null && !fenravoItems.isEmpty()) {
            fenravoItem = fenravoItems.get(0);
        }
        Logger.d("labelId : " + labelId + " fenravoItem : " + fenravoItem);
        return fenravoItem;
    }

    /**
     * Returns the stored list itself, or null, so changes made by the caller change the cache.
     */
    public List<FenravoItem> getItems(int labelId, int showcaseTag) {
        if (isSpecialTab(labelId, showcaseTag)) {
            return headerItems.get(labelId);
        } else if (showcaseTag == -109) {
            return footerItems.get(labelId);
        } else {
            return mainItems.get(labelId);
        }
    }

    /**
     * Locks the same monitor as appendItems. The inserted block keeps its order at the front: for
     * example, [c, d] with [a, b] prepended becomes [a, b, c, d]. fenravoItems must not be null,
     * since its size is logged first.
     */
    @Override
    public void prependItems(int labelId, int showcaseTag, List<FenravoItem> fenravoItems) {
        synchronized (this) {
            Logger.d("labelId : " + labelId + " tab:" + showcaseTag + " header fenravoItem : " + fenravoItems.size());
            List<FenravoItem> items;
            if (isSpecialTab(labelId, showcaseTag)) {
                items = headerItems.get(labelId);
            } else if (showcaseTag == -109) {
                items = footerItems.get(labelId);
            } else {
                items = mainItems.get(labelId);
            }
            if (items == null) {
                items = new ArrayList<>();
            }
            items.addAll(0, fenravoItems);
            if (isSpecialTab(labelId, showcaseTag)) {
                headerItems.put(labelId, items);
            } else if (showcaseTag == -109) {
                footerItems.put(labelId, items);
            } else {
                mainItems.put(labelId, items);
            }
        }
    }

    /**
     * Removes all three lists for this label, but empties hotIds and newIds for every label. This
     * method does not take the lock used by append and prepend.
     */
    @Override
    public void clearLabel(int labelId) {
        mainItems.remove(labelId);
        footerItems.remove(labelId);
        headerItems.remove(labelId);
        hotIds.clear();
        newIds.clear();
    }

    /**
     * Returns the last element, or null when the selected list is missing or empty.
     */
    @Override
    public FenravoItem getLastItem(int labelId, int showcaseTag) {
        List<FenravoItem> fenravoItems;
        if (isSpecialTab(labelId, showcaseTag)) {
            fenravoItems = headerItems.get(labelId);
        } else if (showcaseTag == -109) {
            fenravoItems = footerItems.get(labelId);
        } else {
            fenravoItems = mainItems.get(labelId);
        }
        FenravoItem fenravoItem = null;
        if (fenravoItems != null && !fenravoItems.isEmpty()) {
            fenravoItem = fenravoItems.get(fenravoItems.size() - 1);
        }
        Logger.d("labelId : " + labelId + " fenravoItem : " + fenravoItem);
        return fenravoItem;
    }

    /**
     * The item is removed using equals, if the list exists. countCachedIds is called with the
     * single id whether or not anything was removed.
     */
    @Override
    public void removeItem(int labelId, int showcaseTag, FenravoItem joke) {
        List<FenravoItem> fenravoItems;
        if (isSpecialTab(labelId, showcaseTag)) {
            fenravoItems = headerItems.get(labelId);
        } else if (showcaseTag == -109) {
            fenravoItems = footerItems.get(labelId);
        } else {
            fenravoItems = mainItems.get(labelId);
        }
        if (fenravoItems != null) {
            fenravoItems.remove(joke);
        }
        int[] fenravoIds = new int[]{joke.fenravoId};
        App.getInstance().getSettings().countCachedIds(labelId, fenravoIds);
    }

    @Override
    public List<FenravoItem> getAdItems(int labelId) {
        // Reads the local ads for placement "0306". A null result returns null, and a non-null
        // result returns a list that may be empty. Only a non-empty result is passed back to
        // addCacheAds.
        List<AdEntity> ads = App.getInstance().getAdManager().getLocalAds("0306", labelId, true);
        if (ads != null) {
            List<FenravoItem> result = new ArrayList<>();
            for (AdEntity ad : ads) {
                FenravoADItem adItem = new FenravoADItem();
                adItem.readFromFineAdEntity(ad);
                result.add(adItem);
            }
            if (result.size() > 0) {
                App.getInstance().getAdManager().addCacheAds("0306", ads);
            }
            return result;
        }
        return null;
    }

    @Override
    public List<Integer> getAdPositions(String placementId) {
        return App.getInstance().getAdManager().getAdTypeList(placementId);
    }

    /**
     * jokes must not be null. Entries for which fromEntity returns null are skipped, and the rest
     * keep their server order.
     */
    private List<FenravoItem> convertItems(List<Joke> jokes, boolean isUserPage) {
        List<FenravoItem> fenravoItems = new ArrayList<>();
        Logger.d("request jokes size = " + jokes.size());
        for (int index = 0; index < jokes.size(); index++) {
            FenravoItem item = FenravoItem.fromEntity(jokes.get(index));
            if (item != null) {
                if (isUserPage && FenravoTypeUtils.isSupported(item.fenravoType)) {
                    fenravoItems.add(item);
                } else {
                    fenravoItems.add(item);
                }
            }
        }
        return fenravoItems;
    }

    /**
     * uid is the current account from SocialManager, not a parameter. noAds is passed on as
     * convertItems' isUserPage flag.
     */
    @Override
    public Observable<List<FenravoItem>> requestItemsDown(int labelId, int lastFenravoId, final int pageSize,
                                                 final boolean noAds, final int tabIndex,
                                                 final int page) {
        if (useMockData) {
            return createMockItems();
        }
        int uid = SocialManager.getInstance().getAccountId();
        // Tab 1 requests the label feed with "down", 6 the beauty feed by uid, -101 new items, and
        // anything else hot items.
        if (tabIndex == 1) {
            return App.getInstance().getSettings().fetchJokesByLabelFeed(labelId, uid, lastFenravoId, pageSize, "down")
                    .map(jokes -> LabelItemCache.this.convertItems(jokes, noAds));
        } else if (tabIndex == 6) {
            return App.getInstance().getSettings().fetchBeautyJokes(uid, pageSize)
                    .map(jokes -> LabelItemCache.this.convertItems(jokes, noAds));
        } else if (tabIndex == -101) {
            return requestNewItems(labelId, uid, pageSize, noAds, page);
        } else {
            return requestHotItems(labelId, uid, pageSize, noAds, page);
        }
    }

    /**
     * Builds the cache key. A special tab gives "show_" plus the tag, for example "show_1". Tag
     * -101 gives "new_" plus the labelId, for example "new_42". Any other tag gives just the
     * labelId, for example "42".
     */
    @Override
    public Observable<List<FenravoItem>> requestCachedItems(int labelId, boolean isUserPage, int showCaseTag) {
        if (useMockData) {
            return createMockItems();
        }
        String labelTag = String.valueOf(labelId);
        if (isSpecialTab(labelId, showCaseTag)) {
            labelTag = "show_" + String.valueOf(showCaseTag);
        } else if (showCaseTag == -101) {
            labelTag = "new_" + String.valueOf(labelId);
        }
        return App.getInstance().getSettings().fetchJokesByTag(labelTag)
                .map(jokes -> LabelItemCache.this.convertItems(jokes, isUserPage));
    }

    /**
     * Mirrors requestItemsDown. Only tab 1 differs, by asking for "up" instead of "down"; tabs 6,
     * -101 and every other tab make the same calls as the down direction.
     */
    @Override
    public Observable<List<FenravoItem>> requestItemsUp(int labelId, int lastFenravoId, final int pageSize,
                                               final boolean noAds, final int tabIndex,
                                               final int page) {
        if (useMockData) {
            return createMockItems();
        }
        int uid = SocialManager.getInstance().getAccountId();
        if (tabIndex == 1) {
            return App.getInstance().getSettings().fetchJokesByLabelFeed(labelId, uid, lastFenravoId, pageSize, "up")
                    .map(jokes -> LabelItemCache.this.convertItems(jokes, noAds));
        } else if (tabIndex == 6) {
            return App.getInstance().getSettings().fetchBeautyJokes(uid, pageSize)
                    .map(jokes -> LabelItemCache.this.convertItems(jokes, noAds));
        } else if (tabIndex == -101) {
            return requestNewItems(labelId, uid, pageSize, noAds, page);
        } else {
            return requestHotItems(labelId, uid, pageSize, noAds, page);
        }
    }

    /**
     * Joins the remembered ids with commas: for example, [7, 9, 12] becomes "7,9,12". An empty
     * list sends "0". The ids are replaced only after a non-empty response, so an empty response
     * keeps the previous ones for the next call.
     */
    private Observable<List<FenravoItem>> requestNewItems(int labelId, int accountId, final int pageSize,
                                                 final boolean isUserPage, final int page) {
        StringBuilder newIdsBuilder = null;
        if (newIds.size() > 0) {
            newIdsBuilder = null;
            for (Integer newId : newIds) {
                if (newIdsBuilder == null) {
                    newIdsBuilder = new StringBuilder();
                } else {
                    newIdsBuilder.append(",");
                }
                newIdsBuilder.append(String.valueOf(newId));
            }
        }
        Logger.d("requestLabelNewItems newIds:" + newIdsBuilder + " labelId" + labelId);
        if (newIdsBuilder == null) {
            newIdsBuilder = new StringBuilder("0");
        }
        return App.getInstance().getSettings().fetchNewLabelJokes(labelId, accountId,
                newIdsBuilder != null ? newIdsBuilder.toString() : null, pageSize, page).map(jokes -> {
            if (jokes != null && jokes.size() > 0) {
                newIds.clear();
                for (Joke item : jokes) {
                    newIds.add(item.getFenravoId());
                }
            }
            return convertItems(jokes, isUserPage);
        });
    }

    /**
     * Page-based request with no mock check and no remembered ids.
     */
    @Override
    public Observable<List<FenravoItem>> requestLabelItems(int labelId, int page, final int pageSize,
                                                  final boolean noAds) {
        int uid = SocialManager.getInstance().getAccountId();
        return App.getInstance().getSettings().fetchShowJokes(labelId, uid, page, pageSize)
                .map(jokes -> LabelItemCache.this.convertItems(jokes, noAds));
    }

    /**
     * Joins hotIds the same way as requestNewItems, but with no "0" default, so an empty list
     * sends null. As there, a non-empty response replaces the remembered ids.
     */
    private Observable<List<FenravoItem>> requestHotItems(int labelId, int accountId, final int pageSize,
                                                 final boolean isUserPage, final int page) {
        StringBuilder hotIdsBuilder = null;
        if (hotIds.size() > 0) {
            hotIdsBuilder = null;
            for (Integer hotId : hotIds) {
                if (hotIdsBuilder == null) {
                    hotIdsBuilder = new StringBuilder();
                } else {
                    hotIdsBuilder.append(",");
                }
                hotIdsBuilder.append(String.valueOf(hotId));
            }
        }
        Logger.d("requestLabelHotItems hotIds:" + hotIdsBuilder + " labelId" + labelId);
        // Label 13022 uses the overload without page.
        if (labelId == 13022) {
            return App.getInstance().getSettings().fetchLabelStatusJokes(labelId, accountId,
                    hotIdsBuilder != null ? hotIdsBuilder.toString() : null, pageSize).map(jokes -> {
                Logger.d("request status :" + String.valueOf(jokes));
                if (jokes != null && jokes.size() > 0) {
                    hotIds.clear();
                    for (Joke item : jokes) {
                        hotIds.add(item.getFenravoId());
                    }
                }
                return convertItems(jokes, isUserPage);
            });
        } else {
            return App.getInstance().getSettings().fetchHotLabelJokes(labelId, accountId,
                    hotIdsBuilder != null ? hotIdsBuilder.toString() : null, pageSize, page)
                    .map(jokes -> {
                        if (jokes != null && jokes.size() > 0) {
                            hotIds.clear();
                            for (Joke item : jokes) {
                                hotIds.add(item.getFenravoId());
                            }
                        }
                        return convertItems(jokes, isUserPage);
                    });
        }
    }

    /**
     * Synchronous lookup of the stored label, by labelId only.
     */
    @Override
    public Label getLabel(int labelId, UserInfo uid) {
        int accountId = 0;
        if (uid != null) {
            accountId = uid.getAccountId();
        }
        return App.getInstance().getSettings().getLabelById(labelId);
    }

    /**
     * accountId stays 0 when uid is null.
     */
    @Override
    public Observable<Label> requestLabel(int labelId, UserInfo uid) {
        int accountId = 0;
        if (uid != null) {
            accountId = uid.getAccountId();
        }
        return App.getInstance().getSettings().fetchLabelDetail(accountId, labelId);
    }

    @Override
    public Observable<ServerResponse> sendLabelAction(int followed, int accountId, int labelId) {
        Logger.d(String.format("sendLabelAction fenravoId %s , accountId %s , comment %s ", followed, accountId, labelId));
        // followed 1 subscribes to the label; any other value unsubscribes.
        if (followed == 1) {
            return App.getInstance().getSettings().subscribeLabel(accountId, labelId);
        } else {
            return App.getInstance().getSettings().unsubscribeLabel(accountId, labelId);
        }
    }

    /**
     * The server entity becomes an RcmdItem. A null entity is emitted as null, so subscribers must
     * handle a null item.
     */
    @Override
    public Observable<FenravoItem> requestRecommendItem(int accountId, int recommendId) {
        return App.getInstance().getSettings().fetchRecommendDetail(accountId, recommendId)
                .map(recommend -> {
                    Logger.d("request recommend = " + String.valueOf(recommend));
                    if (recommend != null) {
                        return new RcmdItem().readFromEntity(recommend);
                    } else {
                        return null;
                    }
                });
    }

    /**
     * follow true calls subscribeLabel and false calls unsubscribeLabel, passing authorId in the
     * label id position.
     */
    @Override
    public Observable<ServerResponse> sendFollowAction(int authorId, int accountId, boolean follow) {
        if (follow) {
            return App.getInstance().getSettings().subscribeLabel(accountId, authorId);
        } else {
            return App.getInstance().getSettings().unsubscribeLabel(accountId, authorId);
        }
    }

    /**
     * Builds ten test video items with a 100 ms sleep after each, so emission comes about one
     * second after subscribing, on the subscribing thread. An interrupt is printed and the loop
     * continues.
     */
    private Observable<List<FenravoItem>> createMockItems() {
        return Observable.create(new Observable.OnSubscribe<List<FenravoItem>>() {
            @Override
            public void call(Subscriber<? super List<FenravoItem>> subscriber) {
                List<FenravoItem> fenravoItems = new ArrayList<>();
                for (int index = 0; index < 10; index++) {
                    fenravoItems.add(FenravoItem.createTestVideoItem());
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                subscriber.onNext(fenravoItems);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * True for exactly two pairs: label 18001 with tag 1, and label 11006 with tag 6. Every list
     * operation and requestCachedItems use this test.
     */
    public static boolean isSpecialTab(int labelId, int showCaseTag) {
        return (showCaseTag == 1 && labelId == 18001)
                || (showCaseTag == 6 && labelId == 11006);
    }
}
