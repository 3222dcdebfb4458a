package in.fenravo.ui.showVideo;

import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.entity.AdEntity;
import com.alsatec.fineadsdk.entity.AdError;
import com.logger.android.Logger;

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

        positions = repository.getAdPositions(key);
        if (positions == null) positions = AppConstants.DEFAULT_AD_POSITIONS;
        positionCache.put(key, positions);
        return positions;
    }

    @Override
    public void reportItem(FenravoItem item, String type, int position) {
        Logger.debug("initFenravoItems");
        loadItems(item, type, position);
    }

    public void loadItems(FenravoItem item, String type, int position) {
        if (view == null || repository == null) return;
        List<FenravoItem> items = repository.getCachedItems(item.id);
        if (items != null && items.size() > 0) {
            view.showItems(items);
            return;
        }

        shareItem(item, type, position);
    }

    @Override
    public void updateCommentCount(int itemId, final int position) {
        Logger.debug("loadFenravoItemById :" + itemId + "," + position + "," + view + " ," + repository);
        if (view == null || repository == null) return;

        if (!view.isAvailable()) {
            view.showUnavailable();
            return;
        }
        if (itemId <= 0) return;
        repository.loadItemById(itemId, position)
                .a(AndroidSchedulers.a())
                .a(new Subscriber<FenravoItem>() {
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
                        if (item != null && view != null)
                            view.updateItem(item);
                    }
                });
    }

    @Override
    public void register(Playable view) {
        if (view instanceof ShowVideoListView)
            this.view = (ShowVideoListView) view;
    }

    @Override
    public void register(Refreshable dataSource) {
        if (dataSource instanceof ShowVideoDataSource)
            this.repository = (ShowVideoDataSource) dataSource;
    }

    @Override
    public void shareItem(FenravoItem fenravoItem, String type, int position) {
        if (view == null || repository == null) return;

        if (!view.isAvailable()) {
            view.showUnavailable();
            return;
        }
        final int userId = SocialManager.getInstance().getUserId();
        if (userId <= 0) return;

        view.setLoading(true);
        final int pullUpCount = view.getPageSize();
        repository.loadRelatedItems(userId, fenravoItem.id, pullUpCount, type, position)
                .a(AndroidSchedulers.a())
                .a(new Subscriber<List<FenravoItem>>() {
                    @Override
                    public void onNext(List<FenravoItem> items) {
                        if (view != null && items != null) {
                            view.appendItems(items);
                            repository.cacheItems(fenravoItem.id, items);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        Logger.debug("PullUp");
                        if (view != null) {
                            view.setLoading(false);
                            view.onLoadFinished();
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
        view = null;
        repository = null;
    }

    @Override
    public void updateLikeState(int itemId, int position, boolean onlineUrl) {
        List<Integer> positions_036w = loadPositions("0362");
        int pageStartPosition = 0;
        int positionInPage = 0;
        int pageSize = view.getPageSize();
        pageStartPosition = (itemId / pageSize) * pageSize;
        positionInPage = itemId % pageSize;

        int max = position - pageStartPosition;

        // look for an ad slot two places after the item that is still within the loaded range
        int adPosition = -1;
        for (int index = 0; index < positions_036w.size(); index++)
            if (positionInPage == positions_036w.get(index) - 2
                    && positions_036w.get(index) < max + 1) {
                adPosition = positions_036w.get(index) + pageStartPosition;
                break;
            }

        if (adPosition < 0) {
            Logger.warn("not find ads position");
            return;
        }

        int n = 1;
        int[] positions = new int[n];
        positions[0] = adPosition;
        List<FenravoItem> items = repository.getCachedAdItems("0362", n, onlineUrl);
        if (items != null && items.size() > 0)
            view.insertAds(items, positions, true);
        else if (App.getInstance().getAdManager().supportsBatchLoad("0362")) {
            loadAdBatch("0362", positions);
        } else {
            for (int i = 0; i < n; i++) {
                loadAd("0362", positions[i]);
            }
        }

    }

    public void loadAd(final String adId, final int index) {
        if (!view.isAvailable()) {
            view.showUnavailable();
            return;
        }
        if (!App.getInstance().getAdManager().isAdEnabled(adId)) return;

        App.getInstance().getAdManager().requestAd(adId, new AdEventListener() {
            @Override
            public void onAdLoaded(AdEntity adEntity) {
                Logger.debug("onFineAdLoadSuccess, adId:" + adId);
                if (view == null || adEntity == null) return;
                List<FenravoItem> items = new ArrayList<>();
                FenravoADItem lockerADItem = new FenravoADItem();
                lockerADItem.setAdEntity(adEntity);
                items.add(lockerADItem);

                view.insertAds(items, new int[]{index}, true);

                App.getInstance().getAdManager().cacheAd(adId, adEntity);
            }

            @Override
            public void onAdLoadError(AdEntity adEntity, AdError adError) {
                Logger.error("onFineAdLoadError:" + adError + ", adId:" + adId);
                AdEntity adEntity1 = App.getInstance().getAdManager().getCachedAd(adId);
                if (view == null || adEntity1 == null) return;
                List<FenravoItem> items = new ArrayList<>();
                FenravoADItem lockerADItem = new FenravoADItem();
                lockerADItem.setAdEntity(adEntity1);
                items.add(lockerADItem);

                view.insertAds(items, new int[]{index}, true);
            }

            @Override
            public void onAdEvent(AdEntity adEntity) {

            }

            @Override
            public void onAdsLoaded(List<AdEntity> adEntities) {

            }
        });
    }

    public void loadAdBatch(String adId, final int[] positions) {
        if (!view.isAvailable()) {
            view.showUnavailable();
            return;
        }
        if (!App.getInstance().getAdManager().isAdEnabled(adId)) return;

        App.getInstance().getAdManager().requestAds(adId, positions.length, new AdEventListener() {
            @Override
            public void onAdLoaded(AdEntity adEntity) {

            }

            @Override
            public void onAdLoadError(AdEntity adEntity, AdError adError) {
                Logger.error("onFineAdLoadError:" + adError + ", adId:" + adId);
                List<AdEntity> adEntityList = App.getInstance().getAdManager().getCachedAds(adId, positions.length);
                if (view == null || adEntityList == null || adEntityList.size() <= 0) return;
                List<FenravoItem> items = new ArrayList<>();
                for (AdEntity adEntity2 : adEntityList) {
                    FenravoADItem lockerADItem = new FenravoADItem();
                    lockerADItem.setAdEntity(adEntity2);
                    items.add(lockerADItem);
                }

                view.insertAds(items, positions, true);
            }

            @Override
            public void onAdEvent(AdEntity adEntity) {

            }

            @Override
            public void onAdsLoaded(List<AdEntity> adEntities) {
                Logger.debug("onFineAdLoadSuccess, adEntities adId:" + adId);
                if (view == null || adEntities == null || adEntities.size() <= 0) return;
                List<FenravoItem> items = new ArrayList<>();
                for (AdEntity adEntity2 : adEntities) {
                    FenravoADItem lockerADItem = new FenravoADItem();
                    lockerADItem.setAdEntity(adEntity2);
                    items.add(lockerADItem);
                }

                view.insertAds(items, positions, true);
                App.getInstance().getAdManager().cacheAds(adId, adEntities);
            }
        });
    }
}
