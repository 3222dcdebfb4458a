/*
 * Supplies one ranking fragment per tab to a ViewPager. The constructor collects the
 * FenravoRankFragment instances the FragmentManager already holds. setTabs turns TabInfo entries
 * into FenravoHomeTab and rebuilds the fragment list in tab order, reusing a collected fragment
 * whose tab is equal. The page count follows the fragment list and the titles follow the tab list.
 */
package in.fenravo.ui.rank;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.TabInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one FenravoRankFragment per tab. Fragments the manager restored are reused when their tab
 * equals a new one.
 */
public class RankPagerAdapter extends FragmentPagerAdapter {

    private List<FenravoHomeTab> tabs = new ArrayList<>();
    private List<FenravoRankFragment> fragments = new ArrayList<>();

    public RankPagerAdapter(FragmentManager fm) {
        super(fm);
        // reuse fragments the manager restored
        List<Fragment> fragments = fm.getFragments();
        // Covers a manager that returns no fragment list.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof FenravoRankFragment) {
                    this.fragments.add((FenravoRankFragment) fragment);
                }
            }
            Logger.i("size in:" + fragments.size() + ", fenravo:" + this.fragments.size());
        }
    }

    public void setTabs(List<TabInfo> tabInfos) {
        synchronized (this) {
            // Clearing first means a repeated call replaces the tabs rather than adding to them.
            tabs.clear();

            for (int pos = 0, size = tabInfos.size(); pos < size; pos++) {
                tabs.add(FenravoHomeTab.fromEntity(tabInfos.get(pos)));
            }
            updateFragments();
        }
    }

    @Override
    public int getCount() {
        // Before setTabs has run, this counts only the restored fragments.
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position with no tab gets a null title.
        if (tabs.size() > position) {
            return tabs.get(position).tabName;
        }
        return null;
    }

    private void updateFragments() {
        // With no tabs, the current fragment list is left as it was.
        if (null == tabs || tabs.isEmpty()) {
            return;
        }
        // Built fresh in tab order. For example, with tabs 113 and 114 and only a restored
        // fragment for 114, the list becomes a new 113 fragment followed by the reused 114 one.
        List<FenravoRankFragment> fragments = new ArrayList<>();
        for (FenravoHomeTab tab : tabs) {
            FenravoRankFragment fenravoFragment = null;
            if (this.fragments.size() > 0) {
                for (FenravoRankFragment fr : this.fragments) {
                    // Matching uses FenravoHomeTab.equals. A restored fragment that matches no tab
                    // is left out of the new list.
                    if (fr.getTab().equals(tab)) {
                        Logger.i("use same FenravoHomeTab:" + tab);
                        fenravoFragment = fr;
                        break;
                    }
                }
            }
            if (null == fenravoFragment) {
                Logger.i("create FenravoRankFragment:" + tab);
                fenravoFragment = FenravoRankFragment.newInstance(tab);
            }
            fragments.add(fenravoFragment);
        }
        this.fragments = fragments;
        Logger.i("setFragments, fenravoTypes:" + tabs + ", fenravoFragments:" + this.fragments);
        // The ViewPager re-reads the count and pages after the list is swapped.
        notifyDataSetChanged();
    }
}
