/*
 * Keeps recommended-user lists per account in one process-wide in-memory map, and asks App's
 * settings object for further pages. The presenter reads an account's whole list with loadCached
 * and slices it itself. It writes each remote page back with cacheResults, and refresh empties the
 * lists of every account.
 */
package in.fenravo.ui.userRcmd;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import in.fenravo.App;
import in.fenravo.data.network.entity.RecommendData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CachedUserDataSource implements UserDataSource {
    public HashMap<Integer, List<RecommendData>> cache;
    private static CachedUserDataSource instance;

    private CachedUserDataSource(){
        cache = new HashMap<>();
        cache.clear();
    }
    public synchronized static CachedUserDataSource getInstance(){
        if(instance == null){
            instance = new CachedUserDataSource();
        }
        return instance;
    }
    @Override
    public void cacheResults(int accountId,int offset, List<RecommendData> list) {
        // Uses the same class lock as getInstance; an account's list is created on its first
        // write.
        synchronized (CachedUserDataSource.class){
            List<RecommendData> results = cache.get(accountId);
            if(results == null){
                results = new ArrayList<>();
                cache.put(accountId, results);
            }
            // Inserts the page at index offset and shifts later items along; an offset larger than
            // the list size throws IndexOutOfBoundsException.
            results.addAll(offset, list);
        }
    }



    @Override
    public Observable<List<RecommendData>> loadCached(final int accountId, final int offset, final int pageSize) {

        return Observable.create(new Observable.OnSubscribe<List<RecommendData>>() {
            @Override
            public void call(Subscriber<? super List<RecommendData>> subscriber) {
                // offset and pageSize are not used here: the whole list, or an empty one, is
                // emitted on the io scheduler.
                List<RecommendData> cached = cache.get(accountId);
                if(cached == null){
                    cached = new ArrayList<>();
                }
                subscriber.onNext(cached);
                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<List<RecommendData>> loadRemote(int accountId,int offset, int pageSize) {
        return App.getInstance().getSettings().fetchMoreRecommendedUsers(accountId, offset,pageSize);
    }

    @Override
    public void refresh() {
        cache.clear();
    }
}
