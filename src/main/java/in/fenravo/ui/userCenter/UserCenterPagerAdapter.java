/*
 * Supplies the pages of a FragmentPagerAdapter from a list of tabs. setPageTabs turns each TabInfo
 * id into a fragment built from the stored userId, isSelf and topicName, and appends it to the
 * fragment list. getCount and getItem read that list, while getPageTitle reads the tab list at the
 * same position. The fragments are created inside setPageTabs, so setUserId and setTopicName only
 * affect pages when they are called before it.
 */
package in.fenravo.ui.userCenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.play.FenravoLabelListFragment;
import in.fenravo.ui.userCollect.UserCollectionFragment;
import in.fenravo.ui.userComment.UserCommentFragment;
import in.fenravo.ui.userLiked.UserLikedFragment;
import in.fenravo.ui.userSave.UserSavedFragment;
import in.fenravo.ui.userVisitor.UserVisitorFragment;

import java.util.ArrayList;
import java.util.List;

public class UserCenterPagerAdapter extends FragmentPagerAdapter {
    /**
     * Filled only by setPageTabs, which appends and never clears, so a second call adds a second
     * set of pages after the first.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Kept only for getPageTitle, which looks titles up by pager position.
     */
    private List<TabInfo> pageTabs;

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    private String topicName;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    private int userId;
    private boolean isSelf;

    public List<Fragment> getFragments() {
        return fragments;
    }

    /**
     * userId and isSelf are stored here and read when setPageTabs builds the pages.
     */
    public UserCenterPagerAdapter(FragmentManager fm,
                                  int userId, boolean isSelf) {
        super(fm);
        this.userId = userId;
        this.isSelf = isSelf;
    }

    public void setPageTabs(List<TabInfo> pageTabs) {
        this.pageTabs = pageTabs;
        Logger.i("setPageTabs, pageTags:" + pageTabs);
        BaseFragment fragment = null;
        // Tabs are visited in list order, so pages appear in the same order as their tabs.
        for (TabInfo tabInfo : pageTabs) {
            switch (tabInfo.getTabId()) {
                case 121:
                    // The third argument is 1 when the page belongs to another user and 0 for the
                    // user's own page.
                    fragment = UserCenterFragment.newInstance(-100, userId, !isSelf ? 1 : 0);
                    break;
                case 122:
                    fragment = UserCommentFragment.newInstance(userId, isSelf);
                    break;
                case 123:
                    fragment = UserCollectionFragment.newInstance(userId, isSelf);
                    break;
                case 124:
                    fragment = UserSavedFragment.newInstance(userId);
                    break;
                case 125:
                    fragment = UserLikedFragment.newInstance(userId, isSelf);
                    break;
                case 126:
                    fragment = UserVisitorFragment.newInstance();
                    break;
                case 115:
                    // topic tab: another user's topics, or the own ones filtered by topic name
                    FenravoLabelListFragment topicFragment = FenravoLabelListFragment.newInstance(new FenravoHomeTab("Topic", 115));
                    fragment = topicFragment;
                    // The choice is made by comparing with the logged-in account id from
                    // SocialManager, not by isSelf.
                    if (userId != SocialManager.getInstance().getAccountId()) {
                        topicFragment.setUserId(userId);
                    } else {
                        if (!TextUtils.isEmpty(topicName))
                            topicFragment.setSearchKeyword(topicName);
                    }
                    break;
                default:
                    break;
            }
            if (null != fragment) fragments.add(fragment);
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
        // Assumes each tab produced one page, so that pageTabs and fragments share indexes.
        TabInfo tabInfo = pageTabs.get(position);
        return tabInfo.getTabName();
    }
}
