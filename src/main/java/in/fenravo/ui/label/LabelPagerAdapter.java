/*
 * Supplies a view pager with one fragment per tab of a label. setLabelData turns each TabInfo into
 * a tab and then rebuilds the fragment list from those tabs. getCount and getItem read the
 * fragment list, and getPageTitle reads the tab list. The label must be set before the rebuild,
 * because each fragment is created from it.
 */
package in.fenravo.ui.label;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import common.util.log.Logger;

import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.TabInfo;

import java.util.ArrayList;
import java.util.List;

public class LabelPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<FenravoHomeTab> tabs;
    private Label label;

    public LabelPagerAdapter(FragmentManager fm) {
        super(fm);
        tabs = new ArrayList<>();
        fragments = new ArrayList<>();
        Logger.debug("create, this:" + this + ", getFragments" + fm.getFragments());
    }

    public void setLabelData(Label label, List<TabInfo> tabInfos) {
        this.label = label;
        // The tabs are refilled and the fragments rebuilt inside one block on the adapter's lock,
        // so the fragment list is built from the complete tab list.
        synchronized (this) {
            tabs.clear();
            for (int i = 0, size = tabInfos.size(); i < size; i++) {
                FenravoHomeTab tab = FenravoHomeTab.fromEntity(tabInfos.get(i));
                tabs.add(tab);
            }
            refreshFragments();
        }
    }

    @Override
    public int getCount()  {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (tabs.size() > position) {
            return tabs.get(position).tabName;
        }
        return null;
    }

    private void refreshFragments() {
        // With no tabs, the previous fragment list stays in place and the pager is not notified.
        if (tabs == null || tabs.isEmpty()) {
            return;
        }

        // A new list is filled and then assigned in one step before notifyDataSetChanged, instead
        // of editing the list that getCount and getItem read.
        List<Fragment> fragments = new ArrayList<>();
        for (FenravoHomeTab tab : tabs) {
            Fragment fragment = isBeautyLabel(label.getLabelId()) ?
                    FenravoBeautyFragment.newInstance(label, true, tab.tabId, false) : FenravoLableFragment.newInstance(label, tab.tabId);
            fragments.add(fragment);
        }
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    /**
     * Returns true for the four listed label ids, which get the beauty fragment in
     * refreshFragments; every other id gets the label fragment.
     */
    private boolean isBeautyLabel(int labelId) {
        switch (labelId) {
            case 10015:
            case 11006:
            case 18001:
            case 30002:
                return true;
        }
        return false;
    }
}
