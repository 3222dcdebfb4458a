/*
 * Shared, lazily created data source for the daily top screen. fetchItems maps the settings
 * service's daily top jokes to FenravoItem objects and drops any that fromEntity returns as null.
 * fetchRecommend passes straight through to the settings service. The cache is one ArrayList that
 * setItems and refresh clear and refill in place, so a list obtained from getItems reflects later
 * changes.
 */
package in.fenravo.ui.dailytop;

import common.util.log.Logger;

import rx.Observable;

import in.fenravo.App;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class DailyTopModelImpl implements DailyTopModel {

    /**
     * Assigned only in the constructor, so getItems returns the same list object for the
     * singleton's whole lifetime.
     */
    private List<FenravoItem> items;

    private static DailyTopModel instance;

    private DailyTopModelImpl() {
        items = new ArrayList<>();
    }

    /**
     * Created on the first call, and every later call returns that same object, so each fragment
     * built with it shares one item cache.
     */
    public static DailyTopModel getInstance() {
        if (instance == null) {
            instance = new DailyTopModelImpl();
        }
        return instance;
    }

    private List<FenravoItem> convertItems(List<Joke> jokes) {
        List<FenravoItem> results = new ArrayList<>();
        Logger.debug("request jokes size = " + jokes.size());
        FenravoItem item;
        // Keeps the order of the server list and skips entries that fromEntity cannot convert.
        for (int i = 0; i < jokes.size(); i++) {
            item = FenravoItem.fromEntity(jokes.get(i));
            if (item != null) {
                if (AppConstants.isCategoryOne(item.fenravoType)) {
                    results.add(item);
                } else {
                    results.add(item);
                }
            }
        }
        return results;
    }

    @Override
    public Observable<RecommendList> fetchRecommend(int userId, int actId) {
        return App.getInstance().getSettings().fetchRecommendDetail(userId, actId);
    }

    @Override
    public Observable<List<FenravoItem>> fetchItems(int accountId) {
        return App.getInstance().getSettings()
                .fetchDailyTop(accountId)
                .map(this::convertItems);
    }

    @Override
    public List<FenravoItem> getItems() {
        return items;
    }

    @Override
    public void setItems(List<FenravoItem> items) {
        // A null argument leaves the cache untouched rather than emptying it.
        if (items != null) {
            getItems().clear();
            getItems().addAll(items);
        }
    }

    @Override
    public void refresh() {
        getItems().clear();
    }
}
