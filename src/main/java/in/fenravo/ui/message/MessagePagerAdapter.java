/*
 * Turns a tab list into message pages: tab id 0 builds FenravoMessageFragment.newInstance(false),
 * tab id 1 builds newInstance(true), and any other id is skipped. The page count comes from the
 * fragments, while titles come from tabs at the same index. Titles therefore line up with pages
 * only while every tab id is 0 or 1.
 */
package in.fenravo.ui.message;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.orhanobut.logger.Logger;

import in.fenravo.data.network.entity.TabInfo;

import java.util.ArrayList;
import java.util.List;

public class MessagePagerAdapter extends FragmentPagerAdapter {

    private List<TabInfo> tabs;
    private List<Fragment> fragments = new ArrayList<>();


    public MessagePagerAdapter(FragmentManager fm , Context context) {
        super(fm);
    }

    /**
     * Each call appends to the existing fragments, so a second call adds a second set of pages.
     */
    public void setTabs(List<TabInfo> tabs) {
        this.tabs = tabs;
        for (TabInfo tab : tabs) {
            FenravoMessageFragment fragment = null;
            switch (tab.getTabId()) {
                case 0:
                    fragment = FenravoMessageFragment.newInstance(false);
                    break;
                case 1:
                    fragment = FenravoMessageFragment.newInstance(true);
                    break;
            }
            if (fragment != null) {
                fragments.add(fragment);
            }
        }

    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        Logger.d("getItem :" + position);
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the tab list get an empty title.
        if (position >= tabs.size()) {
            return "";
        }
        return tabs.get(position).getTabName();
    }
}
