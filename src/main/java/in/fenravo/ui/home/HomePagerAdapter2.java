/*
 * Turns the home tab list into the pager's fragments, one per tab in the same order. setTabs
 * rebuilds the tab list and calls updateFragments. That method reuses an existing fragment whose
 * tab equals the new one, otherwise builds a fragment chosen by tabId, and then calls
 * notifyDataSetChanged. getCount and getItem read the fragment list while getPageTitle reads the
 * tab list, so the two line up by position after each rebuild.
 */
package in.fenravo.ui.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.gp.R;
import in.fenravo.ui.label.FenravoBeautyFragment;
import in.fenravo.ui.label.FenravoShowFragment;
import in.fenravo.ui.web.FenravoGameFragment;
import in.fenravo.ui.web.FenravoWebViewFragment;
import in.fenravo.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter2 extends FragmentStatePagerAdapter {


    /**
     * Replaced in place by setTabs; getPageTitle reads it by position.
     */
    private List<FenravoHomeTab> tabs = new ArrayList<>();
    /**
     * Seeded by the constructor with existing FenravoFragment instances, then replaced by
     * updateFragments with a list aligned to tabs.
     */
    private List<Fragment> fragments = new ArrayList<>();


    /**
     * Collects the FenravoFragment instances the FragmentManager already holds, so a recreated
     * adapter reuses them instead of adding a second fragment for the same tab.
     */
    public HomePagerAdapter2(FragmentManager fm) {
        super(fm);
        Logger.i("create, this:" + this + ", getFragments" + fm.getFragments());
        List<Fragment> list = fm.getFragments();
        if(list != null) {
            for (Fragment fragment : list) {
                if(fragment instanceof FenravoFragment) {
                    fragments.add(fragment);
                }
            }
            Logger.i("size in:" + list.size() + ", fenravo:" + fragments.size());
        }
    }


    /**
     * An empty tab list changes nothing and skips the notify, so the previous fragments stay. Only
     * FenravoFragment, FenravoRecommendFragment, FenravoBeautyFragment and
     * FenravoVideoRecommendFragment are matched for reuse; every other fragment type is built
     * again on each call.
     */
    private void updateFragments() {

        if (tabs!=null && !tabs.isEmpty()) {
            List<Fragment> newFragments = new ArrayList<>();
            for(FenravoHomeTab tab : tabs) {
                Fragment fragment=null;
                if(fragments.size()>0) {
                    for (Fragment old : fragments) {
                        if(old instanceof FenravoFragment) {
                            // Reuse depends on FenravoHomeTab.equals matching the stored tab with
                            // the new one.
                            if(!((FenravoFragment) old).getHomeTab().equals(tab)) {
                                continue;
                            }
                            Logger.i("use same FenravoHomeTab:"+tab);
                        }else if(old instanceof FenravoRecommendFragment){
                            if(!((FenravoRecommendFragment) old).getHomeTab().equals(tab)){
                                continue;
                            }
                        }else if(old instanceof FenravoBeautyFragment){
                            if(!((FenravoBeautyFragment) old).getTab().equals(tab)){
                                continue;
                            }
                        }else if(old instanceof FenravoVideoRecommendFragment){
                            if(!((FenravoVideoRecommendFragment) old).getHomeTab().equals(tab)){
                                continue;
                            }
                        }else {
                            continue;
                        }
                        fragment=old;
                        break;
                    }
                }

                if(fragment == null) {
                    Logger.i("create FenravoHomeTab:" + tab);
                        // New fragment by tabId: 0 and 1 get the recommend fragment, 2 the video
                        // one, 6 beauty with label 11006, 3 game, -1 friends, -110 show, 8 the
                        // quiz web page with auto-close ads off, and anything else a plain
                        // FenravoFragment.
                        if (tab.tabId == 0 || tab.tabId == 1) {
                            fragment = FenravoRecommendFragment.newInstance(tab);
                        }
                        else if(tab.tabId == 2){
                            fragment = FenravoVideoRecommendFragment.newInstance(tab);
                        }
                        else if(tab.tabId==6){ fragment=FenravoBeautyFragment.newInstance(new Label(11006, App.getInstance().getString(R.string.beauty)),false, tab.tabId, false);}
                        else if(tab.tabId==3){
                            fragment=FenravoGameFragment.newInstance();
                        }
                        else if(tab.tabId==-1){
                            fragment = FenravoFriendFragment.newInstance(tab);
                        }

                        else if(tab.tabId==-110){
                            fragment= FenravoShowFragment.newInstance();

                        }else if(tab.tabId==8){
                            fragment=FenravoWebViewFragment.newInstanceWithUrl(AppConstants.quizUrl);
                            ((FenravoWebViewFragment)fragment).setAutoCloseAd(false);
                        } else {
                            fragment = FenravoFragment.newInstance(tab);
                        }


                }
                newFragments.add(fragment);
            }
            // Old fragments that matched no tab are no longer referenced by this adapter.
            fragments = newFragments;
            Logger.i("setFragments, fenravoTypes:" + tabs + ", fenravoFragments:" + fragments);
            notifyDataSetChanged();
        }

    }

    /**
     * items must be non-null. The rebuild runs under the adapter's lock, so tabs and fragments are
     * replaced together.
     */
    public void setTabs(List<TabInfo> items) {
        synchronized (this) {
            tabs.clear();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                tabs.add(FenravoHomeTab.fromEntity(items.get(i)));
            }
            updateFragments();
        }
    }



    @Override
    public int getCount() {
        // Follows fragments, not tabs, so after setTabs with an empty list the old count remains
        // while titles come back null.
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
         return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Positions past the tab list get a null title.
        if (tabs.size() > position) return tabs.get(position).tabName;

        return null;
    }


    public List<FenravoHomeTab> getTabs() {
        // Returns the live list that setTabs rewrites.
        return tabs;
    }
}
