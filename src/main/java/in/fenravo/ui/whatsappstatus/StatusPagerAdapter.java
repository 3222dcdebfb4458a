/*
 * Builds the pages of a tabbed pager from TabInfo entries. setTabs turns each known tab id into a
 * fragment: two SavedStatusFragment directory views, a label list, or a web page. Page count and
 * pages come from the fragment list, while titles are read from the tab list by position. setTabs
 * must run before the pager asks for titles, because tabs is null until then.
 */
package in.fenravo.ui.whatsappstatus;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.orhanobut.logger.Logger;

import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.gp.R;
import in.fenravo.ui.label.FenravoLableFragment;
import in.fenravo.ui.web.FenravoWebViewFragment;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.StoragePaths;

import java.util.ArrayList;
import java.util.List;

/**
 * pager adapter for each category(whatsapp status, saved status, trending, diy)
 *
 */
public class StatusPagerAdapter extends FragmentPagerAdapter {
    /**
     * This stays null until setTabs runs, and getPageTitle reads it without a null check.
     */
    private List<TabInfo> tabs;
    /**
     * Every fragment is created up front in setTabs. getItem only returns an existing one.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private Context context;

    public StatusPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Each call appends to fragments and never clears it. Titles come from tabs by position, so
     * they line up only while every tab yields exactly one fragment.
     */
    public void setTabs(List<TabInfo> tabs) {
        this.tabs = tabs;
        for (TabInfo tab : tabs) {
            BaseFragment fragment = null;
            // Only ids 0 to 3 produce a fragment. Any other id is skipped, which shifts later
            // titles against their pages.
            switch (tab.getTabId()) {
                case 0:
                    // Ids 0 and 1 use the same fragment class on different directories. The save
                    // flag is true only for the WhatsApp status directory and is passed on to the
                    // media viewer on click.
                    fragment = SavedStatusFragment.newInstance(StoragePaths.whatsappStatusDir, true);
                    break;
                case 1:
                    fragment = SavedStatusFragment.newInstance(StoragePaths.fenravoStatusDir, false);
                    break;
                case 2:
                    Label label = new Label();
                    // The label id and the second argument of newInstance are fixed values passed
                    // through unchanged. Only the label name comes from resources.
                    label.setLabelId(13022);
                    label.setLabelName(context.getString(R.string.tab_trending));
                    fragment = FenravoLableFragment.newInstance(label, -109);
                    break;
                case 3:
                    fragment = FenravoWebViewFragment.newInstanceWithUrl(AppConstants.diyUrl);
                    break;
            }
            if (fragment!=null) {
                fragments.add(fragment);
            }
        }
    }

    @Override
    public int getCount() {
        Logger.d("getCount :" + fragments.size());
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        Logger.d("getItem :" + position);
        // A position at or beyond the fragment count throws from ArrayList.get.
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the end of tabs get an empty title instead of an
        // IndexOutOfBoundsException.
        if (position >= tabs.size()) {
            return "";
        } else {
            return tabs.get(position).getTabName();
        }
    }

}
