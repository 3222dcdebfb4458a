/*
 * Feeds a ViewPager with one fragment per tab, keeping a fragment list parallel to the tab list.
 * The constructor seeds the fragment list with any UserFollowFragment the FragmentManager still
 * holds. setTabs converts the TabInfo entities, and rebuildFragments then replaces the list,
 * reusing a held fragment that matches a tab and creating the rest. Page count comes from the
 * fragment list and titles from the tab list.
 */
package in.fenravo.ui.userCenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.ui.userVisitor.UserVisitorFragment;

import java.util.ArrayList;
import java.util.List;

public class UserFollowPagerAdapter extends FragmentPagerAdapter {

    private List<FenravoHomeTab> tabs;
    /**
     * Until the first setTabs this holds only the fragments found in the FragmentManager, so
     * getCount can be non-zero before any tab exists.
     */
    private List<Fragment> fragments;
    /**
     * Handed to every UserFollowFragment that rebuildFragments creates.
     */
    private int followId;

    /**
     * Collects the UserFollowFragments still held by the FragmentManager so they can be reused.
     */
    public UserFollowPagerAdapter(FragmentManager fm, int followId) {
        super(fm);
        List<Fragment> fragmentManagerFragments = fm.getFragments();
        fragments = new ArrayList<>();
        if (fragmentManagerFragments != null) {
            for (Fragment fragment: fragmentManagerFragments) {
                if (fragment instanceof UserFollowFragment) {
                    fragments.add(fragment);
                }
            }

            Logger.i("size in:" + fragmentManagerFragments.size() + ", fenravo:" + fragments.size());
        }

        tabs = new ArrayList<>();
        this.followId = followId;
    }

    public void setTabs(List<TabInfo> list) {
        // Locks on the adapter so two setTabs calls cannot interleave their clear, fill and
        // rebuild; a null list throws NullPointerException at size().
        synchronized (UserFollowPagerAdapter.this) {
            tabs.clear();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                tabs.add(FenravoHomeTab.fromEntity(list.get(i)));
            }
            rebuildFragments();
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
        // Returns null for a position past the tabs, which can happen while constructor-seeded
        // fragments outnumber the tabs.
        if (tabs.size() > position) {
            return tabs.get(position).tabName;
        }
        return null;
    }

    /**
     * Builds one fragment per tab, reusing an existing fragment that matches the tab.
     */
    private void rebuildFragments() {
        // With no tabs the old fragment list is kept and no change is notified, so an empty
        // setTabs leaves the pager showing what it showed before.
        if (tabs == null || tabs.isEmpty()) return;

        Fragment fragment;
        List<Fragment> newFragments = new ArrayList<>();
        for (FenravoHomeTab fenravoTab: tabs) {
            fragment = null;
            if (fragments.size() > 0) {
                for (Fragment existFragment: fragments) {
                    // Reuse depends on FenravoHomeTab.equals, and the first matching fragment in
                    // list order wins.
                    if (existFragment instanceof UserFollowFragment && (((UserFollowFragment) existFragment).getTab().equals(fenravoTab))) {
                        Logger.i("use same FenravoHomeTab:" + fenravoTab);
                        fragment = existFragment;
                        break;
                    } else if (existFragment instanceof UserVisitorFragment && fenravoTab.tabId == 126) {
                        fragment = existFragment;
                        break;
                    }
                }
            }

            if (fragment == null) {
                Logger.i("create FenravoHomeTab:" + fenravoTab + " followId:" + followId);
                // The tab with tabId 126 gets a UserVisitorFragment that carries neither followId
                // nor tab; every other tab gets a UserFollowFragment bound to both.
                if (fenravoTab.tabId == 126) {
                    fragment = UserVisitorFragment.newInstance();
                } else {
                    fragment = UserFollowFragment.newInstance(followId, fenravoTab);
                }
            }
            newFragments.add(fragment);
        }
        // Fragments that matched no tab drop out of the adapter's list here.
        fragments = newFragments;
        Logger.i("setFragments, fenravoTypes:" + tabs + ", fenravoFragments:" + fragments);
        notifyDataSetChanged();
    }
}
