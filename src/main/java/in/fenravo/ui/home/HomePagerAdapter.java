/*
 * Supplies the home pager with one fragment per supported tab. setPageTabs stores the tab list for
 * titles and creates a hot fragment for tab id 0 and an explore fragment for id 2. The page count
 * and getItem go by the created fragments, while getPageTitle indexes the stored tab list by the
 * same position.
 */
package in.fenravo.ui.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.orhanobut.logger.Logger;

import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.ui.play.FenravoExploreFragment;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private List<TabInfo> pageTags;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
        pageTags = new ArrayList<>();
    }

    public void setPageTabs(List<TabInfo> tabs) {
        Logger.i("setPageTabs, pageTags:" + tabs);
        // Only the tab list is replaced here; fragments from earlier calls remain, and new ones
        // are appended after them.
        pageTags.clear();
        pageTags.addAll(tabs);
        for (TabInfo info : tabs) {
            // Tabs other than 0 and 2 get no fragment
            BaseFragment fragment = null;
            switch (info.getTabId()) {
                case 0:
                    fragment = FenravoHotFragment.newInstance();
                    break;
                case 2:
                    fragment = FenravoExploreFragment.newInstance();
                    break;
            }

            if (fragment != null) {
                fragments.add(fragment);
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Positions past the created fragments return null.
        if (position < fragments.size()) {
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTags.get(position).getTabName();
    }

}
