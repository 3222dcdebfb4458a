/*
 * Turns a list of FenravoItems into pager pages. Items of type -1 that are FenravoADItem instances
 * become ShowADFragment; the rest become ShowVideoFragment, and the first page can be built once
 * in auto-play mode. instantiateItem records the position and item each page object was built for.
 * getItemPosition checks that record against the current list, so after notifyDataSetChanged a
 * page is kept only if the same item is still at its recorded position. setPrimaryItem tracks the
 * current and previous fragments, and saveState drops the saved fragment states.
 */
package in.fenravo.ui.showVideo;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import in.fenravo.ad.FenravoADItem;
import in.fenravo.bean.FenravoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class VideoPagerAdapter extends FragmentStatePagerAdapter {
    private List<FenravoItem> items = new ArrayList<>();
    private Fragment currentFragment;
    private Fragment previousFragment;
    /**
     * Weak keys let entries vanish once a page object is no longer referenced.
     */
    private final Map<Object, Integer> builtPositions = new WeakHashMap<>();
    private final Map<Object, FenravoItem> builtItems = new WeakHashMap<>();

    public VideoPagerAdapter(FragmentManager fm, int pageId) {
        super(fm);
        items.clear();
        this.pageId = pageId;
    }

    /**
     * A null item keeps the current list but still notifies.
     */
    public void setItem(FenravoItem item) {
        if (item != null) {
            items.clear();
            items.add(item);
        }
        notifyDataSetChanged();
    }

    public Fragment getPreviousFragment() {
        return previousFragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        // A page object keeps the first position and item recorded for it.
        if (!builtItems.containsKey(object)) {
            builtPositions.put(object, position);
            builtItems.put(object, items.get(position));
        }
        return object;
    }

    @Override
    public int getItemPosition(Object object) {
        Integer pos = builtPositions.get(object);
        // Identity, not equality, is compared. After an item is inserted at 0, the page built at 0
        // finds a different item there and gets POSITION_NONE, so the pager rebuilds it.
        if (pos != null && pos < items.size() && items.get(pos) == builtItems.get(object)) {
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }

    private int pageId = 0;
    private boolean autoPlayFirst = false;
    @Override
    public Fragment getItem(int position) {
        com.orhanobut.logger.Logger.i("getItem: " + position);

        FenravoItem item = items.get(position);
        if (item.fenravoType == -1 && (item instanceof FenravoADItem)) {
            return ShowADFragment.newInstance((FenravoADItem) item);
        }
        com.orhanobut.logger.Logger.d(" getItem :" + position + "-- " + autoPlayFirst);
        // The flag is used up by the first creation of position 0, so only that page starts in
        // auto-play mode.
        if (autoPlayFirst && position == 0) {
            autoPlayFirst = false;
            return  ShowVideoFragment.newInstance(item,pageId,true);

        } else {
            return ShowVideoFragment.newInstance(item,pageId);

        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).title;
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = (Bundle) super.saveState();
        // Discard the saved fragment states
        if (bundle != null) {
            // With the saved fragment states removed, restored pages are built anew through
            // getItem.
            bundle.putParcelableArray("states", null);
        }

        return bundle;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // If the same page is passed again, previous ends up equal to current.
        previousFragment = currentFragment;
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public FenravoItem getFenravoItem(int position) {
        com.orhanobut.logger.Logger.i("getFenravoItem, size:" + items.size() + ", position:" + position);
        if (items != null && items.size() > position && position >= 0) {
            return items.get(position);
        }
        return null;
    }

    public void setAutoPlayFirst(boolean autoPlayFirst) {
        this.autoPlayFirst = autoPlayFirst;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void addFooterItems(List<FenravoItem> infos) {
        com.orhanobut.logger.Logger.e("addFooterFenravoItems, size:" + infos.size());
        for (FenravoItem info : infos) {
            items.add(info);
        }

        notifyDataSetChanged();
    }
    /**
     * infos[i] goes to duplicatePos[i], for as many pairs as the shorter of the two has. An index
     * equal to size appends, and larger ones are skipped. Each insert shifts later items, so each
     * index refers to the list as already changed: with 5 items and positions {2, 4}, the second
     * lands at index 4 of the 6-item list. With filterDuplicate, an index already holding type -1
     * or -3 is skipped and logged. An empty list takes nothing.
     */
    public void insertItems(List<FenravoItem> infos, int[] duplicatePos, boolean filterDuplicate) {
        if (infos == null || duplicatePos == null || items.size() == 0) {
            return;
        }

        int insertItemCount = Math.min(infos.size(), duplicatePos.length);
        for (int i = 0; i < insertItemCount; i++) {
            int adIndex = duplicatePos[i];
            if (adIndex <= items.size()) {
                if (filterDuplicate && adIndex < items.size() && (items.get(adIndex).fenravoType == -1
                        || items.get(adIndex).fenravoType == -3)) {
                    com.orhanobut.logger.Logger.e("add adds error! duplicate positions:" + adIndex);
                } else {
                    items.add(adIndex, infos.get(i));
                    notifyDataSetChanged();
                }
            }
        }
    }

}
