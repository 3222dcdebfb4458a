/*
 * Holds explore items in a lazily created singleton, as a flat list and as lists grouped by
 * integer type, both created empty. The getters return the stored objects themselves, and
 * getItemsByType returns null for a type with no list. refresh does nothing.
 */
package in.fenravo.ui.explore;

import android.util.SparseArray;

import in.fenravo.bean.FenravoItem;

import java.util.ArrayList;
import java.util.List;

public class ExploreModelImpl implements ExploreModel {
    private static ExploreModelImpl instance = null;
    private List<FenravoItem> items;
    private SparseArray<List<FenravoItem>> itemsByType;

    private ExploreModelImpl() {
        items = new ArrayList<>();
        itemsByType = new SparseArray<>();
    }

    public static ExploreModelImpl getInstance() {
        if (instance == null) {
            instance = new ExploreModelImpl();
        }
        return instance;
    }

    public List<FenravoItem> getItems() {
        return items;
    }

    public List<FenravoItem> getItemsByType(int type) {
        return itemsByType.get(type);
    }

    @Override
    public void refresh() {

    }
}
