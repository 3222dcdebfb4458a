/*
 * Feeds a view pager one search fragment per tab. setTabs converts the incoming tab entities,
 * rebuilds the fragment list and notifies the pager. getCount and getItem read the fragment list,
 * while getPageTitle reads the tab at the same index.
 */
package in.fenravo.ui.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.TabInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchPagerAdapter extends FragmentPagerAdapter {

    private List<FenravoHomeTab> tabs = new ArrayList<>();

    private List<BaseFenravoSearchFragment> fragments = new ArrayList<>();


    public SearchPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        Logger.d("create, this:" + this + ", getFragments" + fragmentManager.getFragments());
    }

    public void setTabs(List<TabInfo> tabs) {
        // The lock is held across clear, refill and rebuild so that two concurrent setTabs calls
        // cannot mix their tabs.
        synchronized (this) {
            this.tabs.clear();
            int size = tabs.size();
            for (int i = 0; i < size; i++) {
                this.tabs.add(FenravoHomeTab.fromEntity(tabs.get(i)));
            }
            buildFragments();
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Positions past the tab list get a null title instead of an exception.
        if (tabs.size() > position) {
            FenravoHomeTab tab = tabs.get(position);
            return tab.tabName;
        }
        return null;
    }

    private void buildFragments() {

        // With no tabs, the previous fragments stay in place and the pager is not notified.
        if (tabs == null || tabs.isEmpty()) {
            return;
        }

        List<BaseFenravoSearchFragment> fragments = new ArrayList<>();
        for (int i = 0; i < tabs.size(); i++) {
            FenravoHomeTab tab = tabs.get(i);
            BaseFenravoSearchFragment fragment = null;
            Logger.d("create FenravoHomeTab:" + tab);
            // Only tab ids -104, -103 and -108 map to a fragment type. Any other id throws, which
            // aborts the whole rebuild before the fragment list is replaced.
            switch (tab.tabId) {
                case -104:
                    fragment = FenravoUserSearchFragment.newInstance(tab);
                    break;
                case -103:
                    fragment = FenravoLabelSearchFragment.newInstance(tab);
                    break;
                case -108:
                    fragment = FenravoSummarySearchFragment.newInstance(tab);
                    break;
                default:
                    throw new IllegalArgumentException("Search page illegal tab, " + tab);
            }

            fragments.add(fragment);
        }
        // The list is swapped as a whole rather than edited in place, and then the pager is told
        // to reread the count and items.
        this.fragments = fragments;
        notifyDataSetChanged();
    }

}
