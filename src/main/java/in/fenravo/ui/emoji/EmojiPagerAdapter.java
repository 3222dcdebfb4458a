/*
 * A pager adapter holding one EmojiListFragment per emoji tab. The first tab is always the history
 * page, and each later tab gets a page for its config's name. Pages are kept in a list that
 * getCount and getItem read directly.
 */
package in.fenravo.ui.emoji;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import in.fenravo.bean.FenravoEmojiConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * List pager adapter
 */
public class EmojiPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private List<FenravoEmojiConfig> tabs = new ArrayList<>();


    public EmojiPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    /**
     * Index 0 always becomes the history page, whatever config sits there. For example, tabs
     * [default, A, B] give pages [history, A, B]. New pages are appended to the fragments already
     * held.
     */
    public void setEmojiTabs(List<FenravoEmojiConfig> tabs) {
        if (tabs != null) {
            this.tabs.clear();
            this.tabs.addAll(tabs);
        }
        for (int i = 0; i < tabs.size(); i++) {
            EmojiListFragment listFragment = null;
            if (i == 0) {
                listFragment = EmojiListFragment.newHistoryInstance(true);
            } else {
                listFragment = EmojiListFragment.newInstance(false, tabs.get(i).getName());
            }

            if (listFragment != null) {
                fragments.add(listFragment);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
