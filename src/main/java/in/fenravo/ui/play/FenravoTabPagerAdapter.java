/*
 * Supplies one pager page per explore sub tab while keeping the tab and fragment lists the same
 * length and order. The constructor copies the fragments already held by the fragment manager.
 * setTabs converts TabInfo to FenravoHomeTab and calls createFragments, which pairs each tab with
 * a held fragment whose tab is equal, or else with a new fragment chosen by tab id. Tabs that get
 * no fragment are dropped. getCount follows the fragment list and getPageTitle reads the tab
 * names.
 */
package in.fenravo.ui.play;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.ui.fakebook.FakeBookFragment;
import in.fenravo.ui.web.FenravoGameFragment;
import in.fenravo.ui.web.FenravoWebViewContentFragment;
import in.fenravo.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the explore sub tabs, reusing fragments already held by the fragment manager.
 */
public class FenravoTabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Parallel lists: index i of each describes the same page.
     */
    private List<FenravoHomeTab> tabs = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    public FenravoTabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        Logger.i("create, this:" + this + ", getFragments" + fragmentManager.getFragments());
        // Fragments the manager already holds, such as those restored after recreation, become
        // candidates for reuse in createFragments.
        List<Fragment> oldFragments = fragmentManager.getFragments();
        if (oldFragments != null) {
            for (Fragment fragment : oldFragments) {
                fragments.add(fragment);
            }
            Logger.i("size in:" + oldFragments.size() + ", fenravo:" + fragments.size());
        }
    }

    /**
     * The whole rebuild is done under the adapter's lock.
     */
    public void setTabs(List<TabInfo> tabs) {
        synchronized (this) {
            this.tabs.clear();
            for (int i = 0; i < tabs.size(); i++) {
                this.tabs.add(FenravoHomeTab.fromEntity(tabs.get(i)));
            }
            createFragments();
        }
    }

    @Override
    public int getCount() {
        // The count comes from fragments, so a tab without a fragment adds no page.
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the tab list have a null title.
        if (tabs.size() > position) {
            return tabs.get(position).tabName;
        }
        return null;
    }

    private void createFragments() {
        // With no tabs this returns early, so the fragment list stays as it was.
        if (tabs == null || tabs.isEmpty()) {
            return;
        }
        List<Fragment> newFragments = new ArrayList<>();
        List<FenravoHomeTab> newTabs = new ArrayList<>();
        for (FenravoHomeTab tab : tabs) {
            Fragment find = null;
            // Only FenravoLabelListFragment and FakeBookFragment expose a tab, so game and web
            // pages are never matched and are created again on every call.
            if (fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    FenravoHomeTab itemTab = null;
                    if (fragment instanceof FenravoLabelListFragment) {
                        itemTab = ((FenravoLabelListFragment) fragment).getTab();
                    } else if (fragment instanceof FakeBookFragment) {
                        itemTab = ((FakeBookFragment) fragment).getTab();
                    }
                    Logger.i("find tab:" + tab + ", itemTab:" + itemTab);
                    // Matching relies on FenravoHomeTab.equals.
                    if (itemTab != null && tab.equals(itemTab)) {
                        Logger.i("use same FenravoHomeTab:" + tab);
                        find = fragment;
                        break;
                    }
                }
            }
            if (find == null) {
                Logger.i("create FenravoHomeTab:" + tab);
                // Tabs 115 and 116 get label lists, 118 and 119 get web pages, and 117 gets the
                // game page. Any other id gets nothing and is dropped. For example, tabs 117, 118
                // and 119 yield three pages in that order.
                switch (tab.tabId) {
                    case 115:
                    case 116:
                        find = FenravoLabelListFragment.newInstance(tab);
                        break;
                    case 118:
                        FenravoWebViewContentFragment quizFragment = FenravoWebViewContentFragment.newInstance(AppConstants.quizUrl, "0360");
                        // Only the quiz page has automatic ad closing turned off.
                        quizFragment.setAutoCloseAd(false);
                        find = quizFragment;
                        break;
                    case 119:
                        find = FenravoWebViewContentFragment.newInstance(AppConstants.diyUrl, "0361");
                        break;
                    case 117:
                        find = FenravoGameFragment.newInstance();
                        break;
                }
            }
            if (find == null) {
                Logger.i("no fragment for FenravoHomeTab:" + tab);
                continue;
            }
            newTabs.add(tab);
            newFragments.add(find);
        }
        // Held fragments that no tab matched are no longer paged by this adapter.
        tabs = newTabs;
        fragments = newFragments;
        Logger.i("setFragments, fenravoTypes:" + tabs + ", fenravoFragments:" + fragments);

        // This notify runs inside setTabs, before any notify by the caller.
        notifyDataSetChanged();
    }
}
