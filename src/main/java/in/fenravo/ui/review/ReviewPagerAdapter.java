package in.fenravo.ui.review;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches every fragment it creates, in creation order, and exposes them through getFragments.
 */
public class ReviewPagerAdapter extends FragmentStatePagerAdapter {

    private List<FenravoItem> items;
    private List<Fragment> fragments = new ArrayList<>();

    //language
    private final boolean languageMode;


    public ReviewPagerAdapter(FragmentManager fragmentManager, boolean languageMode) {
        super(fragmentManager);
        this.languageMode = languageMode;
    }

    /**
     * Clearing the cache makes fragments be rebuilt for the new list.
     */
    public void setItems(List<FenravoItem> items) {
        this.items = items;
        fragments.clear();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        Logger.d("getItem position:" + position + " mFragments size:" + fragments.size());
        // The cache is indexed by creation order. A hit returns the right fragment only if
        // positions were first requested as 0, 1, 2, and so on.
        if (fragments.size() > position) {
            return fragments.get(position);
        }

        Fragment fragment;
        if (languageMode) {
            fragment = FenravoLanguageReviewFragment.newInstance(items.get(position), position);
        } else {
            fragment = FenravoReviewFragment.newInstance(items.get(position), position);
        }
        fragments.add(fragment);


        return fragment;
    }

    public List<Fragment> getFragments() {
        return fragments;
    }
}
