/*
 * Keeps one process-wide, in-memory store of feed items keyed by a type string, fetches pages of
 * jokes for the current account from the settings service and turns them into feed items, and
 * builds ad items from locally held ads. Callers take the shared instance from getInstance, grow
 * the store with appendCache or prependCache after a fetch, and read it with getCachedItems,
 * getFirstItem, getLastItem or observeCache. The two writers change the lists inside synchronized
 * (this), while the readers take no lock.
 */
package in.fenravo.ui.city;

import common.util.log.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import com.alsatec.fineadsdk.model.AdEntity;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//缓存 + 联网 + 过滤 + 合成广告
public class CityDataRepository implements CityDataSource {

    /**
     * Created lazily on the first getInstance call, which is synchronized so that concurrent first
     * calls still build only one repository.
     */
    private static CityDataRepository instance;
    //原始数据
    private HashMap<String, List<FenravoItem>> cache;


    private CityDataRepository() {
        cache = new HashMap<>();//缓存对象

        cache.clear();

    }


    public synchronized static CityDataRepository getInstance() {
        if (instance == null) {
            instance = new CityDataRepository();
        }

        return instance;
    }


    /**
     * Converts each joke with FenravoItem.fromEntity, drops those it returns null for, and keeps
     * the rest in input order, so 5 jokes with one that cannot be converted yield 4 items. A null
     * jokes list throws here because its size is read first.
     */
    private List<FenravoItem> toFenravoItems(List<Joke> jokes) {
        List<FenravoItem> fenravoItems = new ArrayList<>();
        Logger.debug("request jokes size = " + jokes.size());
        for (int i = 0; i < jokes.size(); i++) {//过滤 不能显示的
            FenravoItem item = FenravoItem.fromEntity(jokes.get(i));

            if (item == null) continue;

            if (AppConstants.isCategoryOne(item.fenravoType)) {
                fenravoItems.add(item);
            } else {
                fenravoItems.add(item);
            }
        }
        return fenravoItems;
    }

    /**
     * Returns the stored list itself, not a copy, and only when tab is -113. Any other tab, or a
     * type with nothing stored, gives null.
     */
    public List<FenravoItem> getCachedItems( int tab,String type) {

        if(tab == -113){
            return cache.get(type);
        }


        return null;
    }

    @Override
    public void appendCache(String type, int tabId, List<FenravoItem> items) {
        // Locking on the repository makes this method and prependCache run one at a time, so two
        // writers never create two lists for the same type or add to one list at once.
        synchronized (this){
            List<FenravoItem> cachedList = cache.get(type);
            if (cachedList == null) {
                cachedList = new ArrayList<>();
                cache.put(type,cachedList);
            }
            cachedList.addAll(items);
        }


    }
    @Override
    public void prependCache(String type, int tabId, List<FenravoItem> items) {
        synchronized (this){
            List<FenravoItem> cachedList = cache.get(type);
            if (cachedList == null) {
                cachedList = new ArrayList<>();
                cache.put(type,cachedList);
            }
            // Inserts the whole batch at the front in its own order, so prepending [a, b] to a
            // stored [c] gives [a, b, c].
            cachedList.addAll(0,items);
        }


    }

    @Override
    public FenravoItem getLastItem(String type, int cityId) {

        List<FenravoItem> cachedList = cache.get(type);
        if (cachedList != null && !cachedList.isEmpty()) {
            // Returns null for an uncached or empty city. cityId is ignored, as it is in
            // getFirstItem.
            return cachedList.get(cachedList.size() - 1);
        }

        return null;
    }

    @Override
    public FenravoItem getFirstItem(String type, int cityId) {
        List<FenravoItem> cachedList = cache.get(type);
        if (cachedList != null && !cachedList.isEmpty()) {
            return cachedList.get(0);
        }

        return null;

    }

    @Override
    public Observable<List<FenravoItem>> fetchPage(String type, int page, int pageSize) {
        // Always asks for 20 items. pageSize is ignored, and fetchPageAsync sends the same request.
        return App.getInstance().getSettings()
                .fetchJokesByAuthorCity(type, page, SocialManager.getInstance().getAccountId(), 20)
                .map(jokes -> toFenravoItems(jokes));
    }

    @Override
    public Observable<List<FenravoItem>> fetchPageAsync(String type, int page, int pageSize) {
        return App.getInstance().getSettings()
                .fetchJokesByAuthorCity(type, page, SocialManager.getInstance().getAccountId(), 20)
                .map(jokes -> toFenravoItems(jokes));
    }

    @Override
    public List<Integer> getAdPositions(String placementId) {
        // Hands back whatever list the app's ad manager gives for the placement id.
        return App.getInstance().getAdManager().getAdTypeList(placementId);
    }

    @Override
    public Observable<List<FenravoItem>> observeCache(String type) {
        // The lookup runs on the RxJava io scheduler at subscription time, not when observeCache
        // is called, so it sees writes made in between. It emits the stored list, or a new empty
        // list when the type has none, and then completes.
        return Observable.create(new Observable.OnSubscribe<List<FenravoItem>>() {
            @Override
            public void call(Subscriber<? super List<FenravoItem>> subscriber) {
                List<FenravoItem> cachedList = cache.get(type);
                subscriber.onNext(cachedList == null ? new ArrayList<FenravoItem>() : cachedList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());

    }


    @Override
    public List<FenravoItem> loadAdItems(int count) {
        // Asks the ad manager for count local ads under placement "0325", with the flag set to
        // true, and wraps each ad in a FenravoADItem.
        List<AdEntity> adEntities = App.getInstance().getAdManager().getLocalAds("0325", count,true);
        // A null result from the ad manager gives null here, while an empty result gives an empty
        // list.
        if (adEntities != null) {
            List<FenravoItem> adItems = new ArrayList<>();
            for (AdEntity adEntity : adEntities) {
                FenravoADItem adItem = new FenravoADItem();
                adItem.readFromFineAdEntity(adEntity);
                adItems.add(adItem);
            }
            // The source ad entities are handed back to the ad manager's cache only when at least
            // one item was built.
            if (adItems.size() > 0) {
                App.getInstance().getAdManager().addCacheAds("0325",adEntities);
            }
            return adItems;
        }

        return null;
    }


    @Override
    public void clearCache() {

    }
}
