/*
 * Drives a label's item feed. It loads cached, pulled-down, pulled-up and paged items from a
 * LabelDataSource, observes them on the main thread, stores each batch back into the repository
 * and hands it to a LabelPageView. Each batch then gets ad slots for three fixed ad ids, filled
 * from repository ad items or from network ads that are placed into the view by position. Label,
 * follow and praise actions go to the server, and the view's state is reverted when an action
 * fails. view and repository come from the constructor or register and are cleared by reset, so
 * most entry points check both for null first.
 */
package in.fenravo.ui.label;

import common.util.log.Logger;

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
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Label;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LabelPresenterImpl implements LabelListView {

    private LabelPageView view;
    private LabelDataSource repository;

    /**
     * Seconds of delay before cached, pull-down and pull-up results are delivered; at 0 they
     * arrive without waiting.
     */
    private int delaySeconds = 0;
    /**
     * Ad slot positions keyed by ad id. getPositions fills it lazily, so the repository is asked
     * for each id's positions once per presenter.
     */
    private HashMap<String, List<Integer>> positionCache = new HashMap<>();
    /**
     * Label set by initItems. Every onNext handler stores items under this value rather than under
     * the labelValue argument of its request, and reset clears the repository entry for it.
     */
    private int labelValue = 0;


    /**
     * Fetches one recommended item for the cached account and places it in the view as a single
     * item with the false flag; errors are only logged.
     */
    @Override
    public void loadRecommendDetail(int recommendId, int place, int startPosition) {
        int accountId = SocialManager.getInstance().getCachedUserInfo().getAccountId();
        Logger.info("subscribeRcmdItemDetail place:" + place + " recommendId:" + recommendId);
        repository.requestRecommendItem(accountId, recommendId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FenravoItem>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.error("onError:" + e);
            }

            @Override
            public void onNext(FenravoItem item) {
                Logger.info("request recommend item:" + item);
                if (view != null && item != null) {
                    List<FenravoItem> items = new ArrayList<>();
                    items.add(item);
                    // The item goes in at startPosition + place. For example, start position 2 and
                    // place 5 give position 7.
                    view.putItemsAtPositions(items,
                            new int[]{startPosition + place}, false);
                }
            }
        });
    }

    /**
     * Returns the cached list when present, otherwise the repository's, otherwise
     * AppConstants.defaultAdPositions. The fallback is cached too. The returned list is shared, so
     * callers must not modify it.
     */
    private List<Integer> getPositions(String slodtId) {
        List<Integer> list = positionCache.get(slodtId);
        if (list == null) {
            list = repository.getAdPositions(slodtId);

            if (list == null) {
                list = AppConstants.defaultAdPositions;
            }
            positionCache.put(slodtId, list);
        }
        return list;
    }

    /**
     * Either collaborator can later be replaced through the register overloads.
     */
    public LabelPresenterImpl(LabelPageView _view, LabelDataSource _repository) {
        view = _view;
        repository = _repository;
    }

    /**
     * Turns on the loading-more indicator and requests the cached items for the tab. The indicator
     * is turned off only when the stream completes or fails, not when a batch arrives.
     */
    public void loadLocalItems(int labelValue, boolean noAds, int tabIndex) {
        if (view == null || repository == null) {
            return;
        }

        view.setLoadingMore(true);
        repository.requestCachedItems(labelValue, noAds, tabIndex)
                .delay(delaySeconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FenravoItem>>() {
                    @Override
                    public void onCompleted() {
                        Logger.info("Local");
                        if (view != null) {
                            view.setLoadingMore(false);
                            view.updateView();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.info("Local error: " + e.getLocalizedMessage());
                        if (view != null) {
                            view.setLoadingMore(false);
                            view.onLoadError();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onNext(List<FenravoItem> fenravoItems) {
                        Logger.info("request Local FenravoItem size = " + fenravoItems.size());
                        // view and repository are checked again because reset can clear them while
                        // the request is in flight.
                        if (fenravoItems == null || view == null || repository == null)
                            return;
                            // The batch goes to the repository before appendAds adds ads to the
                            // same list, and the view receives the list after the ads are added.
                            repository.appendItems(LabelPresenterImpl.this.labelValue, tabIndex, fenravoItems);
                            if (!noAds) {
                                appendAds(fenravoItems, 0, tabIndex);
                            }
                            view.onLabelItems(fenravoItems);
                    }
                });

    }

    /**
     * For a non-empty batch, runs insertAds once for each of the three fixed ad ids in turn. size
     * is the batch size before any ad is added, and every insertAds call receives that same value.
     * An empty batch gets no ads.
     */
    private void appendAds(List<FenravoItem> fenravoItems, int labelAdIndex, int tabIndex) {
        int size = fenravoItems.size();
        if (size == 0) {
            Logger.info("not fenravo item!");
            return;
        }
        Logger.info("lableAdIds : " + tabIndex + "," + App.getInstance().getAdManager().getAdConfigList(String.valueOf(tabIndex)));
        List<String> lableAdIds = new ArrayList<>();
        lableAdIds.add("0335");
        lableAdIds.add("0336");
        lableAdIds.add("0337");
        Logger.info("lableAdIds : " + tabIndex + "," + lableAdIds);

        if (!lableAdIds.isEmpty()) {
            for (String id : lableAdIds) {
                insertAds(fenravoItems, labelAdIndex, size, id);
            }
        }
    }

    /**
     * Keeps the leading ad positions that fit: the position at index i is kept while it is at most
     * size + i, because i earlier ads have already lengthened the list by i. Example: size 5 and
     * positions [2, 6, 9] give 2 ≤ 5 and 6 ≤ 6, then 9 > 7 stops the loop, so [2, 6] are used.
     */
    private void insertAds(List<FenravoItem> fenravoItems, int labelAdIndex, int size, String id) {
        List<Integer> ids = getPositions(id);
        List<Integer> adPos = new ArrayList<>();
        for (int i = 0, apSize = ids.size(); i < apSize; i++) {
            if (size + i >= ids.get(i))
                adPos.add(ids.get(i));
            else
                break;
        }
        // When no position fits, nothing is fetched for this id.
        if (adPos.size() < 1) {
            Logger.info("not find ads position");
            return;
        }

        // Ad items already held by the repository go straight into the batch at the chosen
        // positions, in order. The loop runs over the returned items, so fewer items than
        // positions fill only the first positions.
        List<FenravoItem> items = repository.getAdItems(adPos.size());
        if (items != null
                && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                fenravoItems.add(adPos.get(i), items.get(i));
            }
        } else {
            // Otherwise the ads are loaded from the network. One batched request is made when the
            // ad manager reports the type enabled, and one request per position otherwise. Either
            // way the positions are offset by labelAdIndex, and the results are later placed into
            // the view, not into this list.
            if (App.getInstance().getAdManager().isAdTypeEnabled(id)) {
                subscribeAdItems(id, adPos, labelAdIndex);
            } else {
                for (int i = 0; i < adPos.size(); i++) {
                    subscribeAdItem(id, adPos.get(i) + labelAdIndex);
                }
            }
        }
    }

    /**
     * Requests adPos.size() ads for adId. On success, each AdEntity becomes an ad item; the items
     * are placed at the precomputed positions and the entities are cached under adId. On failure,
     * cached entities for the same id are used instead. A view that is not ready is released and
     * nothing is requested; nothing is requested either when the id has no ad config.
     */
    public void subscribeAdItems(final String adId, List<Integer> adPos, int labelAdIndex) {
        Logger.info("subscribeADFenravoItems position size: " + adPos.size() + " startPosition:" + labelAdIndex);
        if (!view.isReady()) {
            view.release();
            return;
        }
        if (!App.getInstance().getAdManager().hasAdConfig(adId))
            return;

        // Positions are shifted by labelAdIndex now, so the callbacks use fixed values. For
        // example, positions [2, 6] with index 10 become [12, 16].
        final int[] adPositions = new int[adPos.size()];
        for (int i = 0; i < adPos.size(); i++) {
            adPositions[i] = adPos.get(i) + labelAdIndex;
        }

        App.getInstance().getAdManager().loadNetAds(adId, adPos.size(), new AdEventListener() {
            @Override
            public void onAdLoaded(AdEntity adEntity) {

            }

            @Override
            public void onAdsLoaded(List<AdEntity> adEntities) {
                Logger.info("onFineAdLoadSuccess");
                if (view != null && adEntities != null && adEntities.size() > 0) {
                    List<FenravoItem> items = new ArrayList<>();
                    for (AdEntity entity : adEntities) {
                        FenravoADItem item = new FenravoADItem();
                        item.readFromFineAdEntity(entity);
                        items.add(item);
                    }
                    // The view pairs items with adPositions by index. The flag is true here, as on
                    // every ad path, and false for the recommended item.
                    view.putItemsAtPositions(items, adPositions, true);
                    App.getInstance().getAdManager().addCacheAds(adId, adEntities);
                }
            }

            @Override
            public void onAdLoadError(AdEntity adEntity, FineAdError adError) {
                Logger.error("onFineAdLoadError:" + adError);
                // On error, cached entities are requested for as many positions as were wanted;
                // nothing is placed when none come back.
                List<AdEntity> adEntities = App.getInstance().getAdManager().getCacheAdInfos(adId, adPositions.length);
                if (view != null && adEntities != null && adEntities.size() > 0) {
                    List<FenravoItem> items = new ArrayList<>();
                    for (AdEntity entity : adEntities) {
                        FenravoADItem item = new FenravoADItem();
                        item.readFromFineAdEntity(entity);
                        items.add(item);
                    }
                    view.putItemsAtPositions(items, adPositions, true);
                }
            }

            @Override
            public void onAdClicked(AdEntity adEntity) {

            }
        });

    }

    /**
     * Single-position form of subscribeAdItems: it loads one network ad for adId, places it at
     * position and caches it. On error it places the one cached entity for the id, if there is
     * one.
     */
    public void subscribeAdItem(final String adId, final int position) {
        Logger.info("subscribeADFenravoItem  position: " + position);
        if (!view.isReady()) {
            view.release();
            return;
        }
        if (!App.getInstance().getAdManager().hasAdConfig(adId))
            return;
        App.getInstance().getAdManager().loadNetAd(adId, new AdEventListener() {
            @Override
            public void onAdLoaded(AdEntity adEntity) {
                Logger.info("onFineAdLoadSuccess");
                if (view != null && adEntity != null) {
                    List<FenravoItem> items = new ArrayList<>();
                    FenravoADItem item = new FenravoADItem();
                    item.readFromFineAdEntity(adEntity);
                    items.add(item);
                    view.putItemsAtPositions(items, new int[]{position}, true);
                    App.getInstance().getAdManager().addCacheAd(adId, adEntity);
                }
            }

            @Override
            public void onAdsLoaded(List<AdEntity> adEntities) {

            }

            @Override
            public void onAdLoadError(AdEntity adEntity, FineAdError adError) {
                Logger.error("onFineAdLoadError:" + adError);
                AdEntity entity = App.getInstance().getAdManager().getCacheAdInfo(adId);
                if (view != null && entity != null) {
                    List<FenravoItem> items = new ArrayList<>();
                    FenravoADItem item = new FenravoADItem();
                    item.readFromFineAdEntity(entity);
                    items.add(item);
                    view.putItemsAtPositions(items, new int[]{position}, true);
                }
            }

            @Override
            public void onAdClicked(AdEntity adEntity) {

            }
        });

    }

    /**
     * Requests the label from the server for the cached user and passes each emitted label to
     * onLabelChanged; errors are only logged. Unlike fetchLabel, it needs a ready view and
     * releases the view otherwise.
     */
    @Override
    public void subscribeLabel(int labelId) {
        if (view == null || repository == null) {
            return;
        }
        if (!view.isReady()) {
            view.release();
            return;
        }
        UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        repository.requestLabel(labelId, userInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Label>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.info("subscribeLabel error: " + e.getLocalizedMessage());
                        unsubscribe();
                    }

                    @Override
                    public void onNext(Label label) {
                        Logger.info("request server label = " + label);
                        if (view != null && repository != null) {
                            view.onLabelChanged(label);
                        }
                    }
                });
    }

    /**
     * Delegates to fetchLabel, the synchronous repository lookup.
     */
    @Override
    public void loadLabel(int labelId) {
        fetchLabel(labelId);
    }

    /**
     * Reads the label synchronously from the repository, with no readiness check, and passes the
     * result to onLabelUpdated.
     */
    public void fetchLabel(int labelId) {
        if (view == null || repository == null) {
            return;
        }
        UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        Label label = repository.getLabel(labelId, userInfo);
        if (view != null && repository != null) {
            view.onLabelUpdated(label);
        }
    }

    /**
     * Calls prepare on the view before dropping it, then clears the repository's data for the
     * label set by initItems and drops the repository. After this, the null-guarded methods return
     * early until register supplies new collaborators.
     */
    @Override
    public void reset() {
        if (view != null) {
            view.prepare();
        }
        view = null;
        if (repository != null) {
            repository.clearLabel(labelValue);
        }
        repository = null;
    }

    /**
     * Sends the follow action for the current account. The view's follow state is set to false
     * when the status is not 1 or the request fails; status 1 leaves it as it is.
     */
    @Override
    public void followLabel(int followed, final int labelId) {
        if (view == null || repository == null) {
            return;
        }
        if (!view.isReady()) {
            view.release();
            return;
        }

        SocialManager.getInstance().getCachedUserInfo();

        repository.sendLabelAction(followed,
                SocialManager.getInstance().getAccountId(), labelId)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            if (result.getStatus() == 1) {
            } else {
                if (view != null)
                    view.setFollowState(false);
            }
        }, throwable -> {
            if (view != null)
                view.setFollowState(false);
        });
    }

    /**
     * Sends the user action for the item, using account id 0 when no user is cached.
     * updateItemState(item, false) runs when the view is not ready, when the status is not 1, or
     * when the request fails; status 1 leaves the item's state as it is.
     */
    @Override
    public void praiseItem(final FenravoItem item, int action) {
        if (view == null || repository == null) {
            return;
        }
        if (!view.isReady()) {
            view.release();
            view.updateItemState(item, false);
            return;
        }

        UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        App.getInstance().getSettings().sendUserAction(
                userInfo != null ?
                        userInfo.getAccountId() : 0, item, action)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            Logger.info(result.getStatus());
            if (result.getStatus() == 1) {
            } else {
                if (view != null)
                    view.updateItemState(item, false);
            }
        }, throwable -> {
            if (view != null)
                view.updateItemState(item, false);
        });
    }

    /**
     * Reports true to onFollowResult only on status 1, and false on any other status or on an
     * error.
     */
    @Override
    public void updateFollow(int authorId, boolean follow) {
        int accountId = SocialManager.getInstance().getCachedUserInfo().getAccountId();
        repository.sendFollowAction(authorId, accountId, follow)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            if (view != null) {
                if (result.getStatus() == 1) {
                    view.onFollowResult(true);
                } else {
                    view.onFollowResult(false);
                }
            }
        }, throwable -> {
            if (view != null)
                view.onFollowResult(false);
        });
    }

    /**
     * Removes the item from the repository's list for the label and tab; the view is not updated
     * here.
     */
    @Override
    public void removeItem(int labelId, int tabIndex, FenravoItem item) {
        repository.removeItem(labelId, tabIndex, item);
    }

    /**
     * Requests items relative to the last stored item of the tab, using the page size that the
     * view reports. When the tab has no stored item, the fenravoId of a new blank FenravoItem is
     * sent instead. onNext prepends the batch to the repository and passes the list, after ads are
     * added, together with its earlier size to onRefreshSuccess.
     */
    @Override
    public void pullDownItems(int labelValue, boolean noAds, int tabIndex, int page) {
        if (view == null || repository == null) {
            return;
        }

        if (!view.isReady()) {
            view.release();
            return;
        }

        view.setRefreshing(true);
        view.showLoading();
        FenravoItem lastItem = repository.getLastItem(labelValue, tabIndex);
        if (lastItem == null) {
            lastItem = new FenravoItem();
        }
        Logger.info("subscribePullDownFenravoItems tab:" + tabIndex + " fenravoId:" + lastItem.fenravoId);
        repository.requestItemsDown(labelValue, lastItem.fenravoId,
                view.getPageSize(), noAds, tabIndex, page)
                .delay(delaySeconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FenravoItem>>() {
                    @Override
                    public void onCompleted() {
                        Logger.info("PullDown");
                        if (view != null) {
                            view.setRefreshing(false);
                            view.updateView();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.info("PullDown error: " + e.getLocalizedMessage());
                        if (view != null) {
                            view.setRefreshing(false);
                            view.onLoadError();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onNext(List<FenravoItem> items) {
                        Logger.info("request PullDown = ");
                        if (view == null || repository == null)
                            return;
                        repository.prependItems(LabelPresenterImpl.this.labelValue, tabIndex, items);
                        // The size is taken before appendAds grows the list. When the repository
                        // supplies ads, 10 fetched items with two ad slots filled reach the view
                        // as 12 items with oldSize 10.
                        int oldSize = items.size();
                        if (!noAds) {
                            appendAds(items, 0, tabIndex);
                        }
                        view.onRefreshSuccess(items, oldSize);
                    }
                });
    }


    /**
     * Counterpart of pullDownItems: it starts from the first stored item of the tab, appends the
     * batch to the repository and reports it through onLoadMoreSuccess.
     */
    @Override
    public void pullUpItems(int labelValue, boolean noAds, int tabIndex, int page) {
        if (view == null || repository == null) {
            return;
        }
        if (!view.isReady()) {
            view.release();
            return;
        }
        view.setRefreshing(true);
        view.showLoading();
        FenravoItem topItem = repository.getFirstItem(labelValue, tabIndex);
        if (topItem == null) {
            topItem = new FenravoItem();
        }
        Logger.info("subscribeHotComments labelValue:" + labelValue);
        repository.requestItemsUp(labelValue, topItem.fenravoId,
                view.getPageSize(), noAds, tabIndex, page)
                .delay(delaySeconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FenravoItem>>() {
                    @Override
                    public void onCompleted() {
                        if (view != null) {
                            view.setRefreshing(false);
                            view.updateView();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.info("PullUp error: " + e.getLocalizedMessage());
                        if (view != null) {
                            view.setRefreshing(false);
                            view.onLoadError();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onNext(List<FenravoItem> items) {
                        Logger.info("request PullUp FenravoItem size = " + items.size());
                        if (view == null || repository == null) {
                            return;
                        }
                        repository.appendItems(LabelPresenterImpl.this.labelValue, tabIndex, items);
                        int oldSize = items.size();
                        if (!noAds) {
                            appendAds(items, 0, tabIndex);
                        }
                        view.onLoadMoreSuccess(items, oldSize);
                    }
                });
    }

    /**
     * Loads one page by index, with no delay. The batch is prepended to the repository under the
     * view's current tab index, and the tabIndex argument is passed only to appendAds. The result
     * goes to onLoadMoreSuccess along with its size before ads.
     */
    @Override
    public void loadPageItems(int labelValue, int pageIndex, boolean noAds, int tabIndex) {
        if (view == null || repository == null) {
            return;
        }
        if (!view.isReady()) {
            view.release();
            return;
        }
        view.setRefreshing(true);
        view.showLoading();
        repository.requestLabelItems(labelValue, pageIndex,
                view.getPageSize(), noAds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FenravoItem>>() {
                    @Override
                    public void onCompleted() {
                        if (view != null) {
                            view.setRefreshing(false);
                            view.updateView();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.setRefreshing(false);
                            view.onLoadError();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onNext(List<FenravoItem> items) {
                        if (view == null || repository == null) {
                            return;
                        }
                        Logger.info("request by page tab = " + view.getTabIndex());
                        repository.prependItems(LabelPresenterImpl.this.labelValue, view.getTabIndex(), items);
                        int oldSize = items.size();
                        if (!noAds) {
                            appendAds(items, 0, tabIndex);
                        }
                        view.onLoadMoreSuccess(items, oldSize);
                    }
                });
    }

    /**
     * Replaces the view only when the argument is a LabelPageView; any other Playable is ignored
     * and the current view is kept.
     */
    @Override
    public void register(Playable pageview) {
        if (pageview instanceof LabelPageView)
            view = (LabelPageView) pageview;
    }

    /**
     * Replaces the repository only when the argument is a LabelDataSource; any other Refreshable
     * leaves the current one in place.
     */
    @Override
    public void register(Refreshable refreshable) {
        if (refreshable instanceof LabelDataSource)
            repository = (LabelDataSource) refreshable;
    }

    /**
     * Records labelValue before loading, because every onNext handler stores items under this
     * field and reset clears it. It then starts the cached load.
     */
    @Override
    public void initItems(int labelValue, boolean noAds, int tabIndex) {
        Logger.info("initFenravoItems");
        this.labelValue = labelValue;
        loadLocalItems(labelValue, noAds, tabIndex);
    }

}
