/*
 * Supplies a view pager with one review fragment per item. A flag fixed at construction picks the
 * language-review fragment or the normal one. setItems replaces the list and empties the fragment
 * cache, so the pager has no pages until it is called. getItem reuses a cached fragment when one
 * was already built for that position.
 */
package in.fenravo.ui.review;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoItem;

import java.util.ArrayList;
import java.util.List;

public class ReviewPagerAdapter extends FragmentStatePagerAdapter {

    private List<FenravoItem> items;
    private List<Fragment> fragments = new ArrayList<>();
    private List<Integer> fragmentPositions = new ArrayList<>();

    //language
    private final boolean languageMode;


    public ReviewPagerAdapter(FragmentManager fragmentManager, boolean languageMode) {
        super(fragmentManager);
        this.languageMode = languageMode;
    }

    public void setItems(List<FenravoItem> items) {
        this.items = items;
        fragments.clear();
        fragmentPositions.clear();
    }

    @Override
    public int getCount() {
        // With no items set yet, the pager reports zero pages, so getItem is not reached with a
        // null list.
        return items != null ? items.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        Logger.d("getItem position:" + position + " mFragments size:" + fragments.size());
        // The cache is kept in creation order, with the position each fragment was built for.
        int cachedIndex = fragmentPositions.indexOf(position);
        if (cachedIndex >= 0) {
            return fragments.get(cachedIndex);
        }

        Fragment fragment;
        if (languageMode) {
            fragment = FenravoLanguageReviewFragment.newInstance(items.get(position), position);
        } else {
            fragment = FenravoReviewFragment.newInstance(items.get(position), position);
        }
        fragments.add(fragment);
        fragmentPositions.add(position);


        return fragment;
    }

    /**
     * Callers get the cache list itself, in creation order, so the next setItems empties what they
     * hold.
     */
    public List<Fragment> getFragments() {
        return fragments;
    }
}
