/*
 * Feeds a ViewPager with one detail fragment per item, taken from one of several in-memory caches
 * chosen by list type. loadData or setSingleItem fills the list. getItem picks
 * FenravoDetailFragment for an item with a media URL and FenravoItemDetailFragment otherwise, and
 * setPrimaryItem tracks the visible fragment. One-shot flags are consumed along this path: a
 * pending scroll to targetId, an auto-play for the recommendIndex page, and a first ad load on
 * page 0. targetId, keyword and the flags are read while pages are created, so they must be set
 * beforehand.
 */
package in.fenravo.ui.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoItem;
import in.fenravo.ui.city.CityDataRepository;
import in.fenravo.ui.dailytop.DailyTopModelImpl;
import in.fenravo.ui.explore.ExploreModelImpl;
import in.fenravo.ui.home.HomeDataManager;
import in.fenravo.ui.imgaegallery.GalleryDataSourceImpl;
import in.fenravo.ui.label.LabelItemCache;
import in.fenravo.ui.search.ItemSearchModel;
import in.fenravo.ui.userCenter.UserCenterDataSourceImpl;
import in.fenravo.ui.userCollect.UserCollectRepository;
import in.fenravo.ui.userLiked.UserLikedCache;

import java.util.ArrayList;
import java.util.List;

public class DetailPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds a new list of the source's elements, so later additions to a cache list only show
     * after loadData runs again.
     */
    private List<FenravoItem> items = new ArrayList<>();
    private Fragment currentFragment;
    /**
     * Id of the opened item. getCurrentItem searches for it, and a pending scroll only runs when
     * its id matches it.
     */
    private int targetId;
    private boolean pendingScroll;
    private int pendingScrollId;
    /**
     * Stays -1 until loadData or setSingleItem runs. The value -100 forces id-only fragments.
     */
    private int listType = -1;
    private String keyword;
    private boolean initialized = false;
    private boolean autoPlayPending = false;
    /**
     * -1 means no page auto-plays.
     */
    private int recommendIndex = -1;

    public DetailPagerAdapter(FragmentManager fm) {
        super(fm);
        items.clear();
    }

    /**
     * A null list keeps the current items but still notifies the pager.
     */
    private void setItems(List<FenravoItem> fenravoItems) {
        if (fenravoItems != null) {
            List<FenravoItem> copy = new ArrayList<>();
            for (FenravoItem fenravoItem : fenravoItems) {
                copy.add(fenravoItem);
            }
            items.clear();
            items = copy;

        }
        notifyDataSetChanged();
    }

    public void setTargetId(int fenravoId) {
        this.targetId = fenravoId;
    }

    public void setRecommendIndex(int recommendIndex) {
        this.recommendIndex = recommendIndex;
    }

    public void setSingleItem(int fenravoId) {
        // -100 marks single-item mode, so getItem always builds an FenravoItemDetailFragment from
        // just the id.
        listType = -100;
        List<FenravoItem> items = new ArrayList<>();
        FenravoItem item = new FenravoItem();
        item.fenravoId = fenravoId;
        items.add(item);
        setItems(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Example: listType 10 and an item with a non-empty mediaUrl give a FenravoDetailFragment.
        // An empty mediaUrl, or single-item mode, gives a FenravoItemDetailFragment built from the
        // id alone.
        if (listType != -100 && !TextUtils.isEmpty(items.get(position).mediaUrl)) {
            if (autoPlayPending && recommendIndex == position) {
                // The flag is cleared before returning, so only the first fragment built for
                // recommendIndex auto-plays. A later recreation of that page does not.
                autoPlayPending = false;
                return FenravoDetailFragment.newInstance(listType, items.get(position), true);

            } else {
                return FenravoDetailFragment.newInstance(listType, items.get(position));
            }
        }
        return FenravoItemDetailFragment.newInstance(items.get(position).fenravoId);

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).title;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentFragment = (Fragment) object;
        // pendingScrollId is compared with targetId. The scroll stays pending until selectPage
        // returns true.
        if (pendingScroll && pendingScrollId == targetId && object instanceof FenravoDetailFragment) {
            pendingScroll = !((FenravoDetailFragment) currentFragment).selectPage(pendingScrollId);
        }
        super.setPrimaryItem(container, position, object);
        // Ads load once: the first time page 0 becomes primary while holding a
        // FenravoDetailFragment.
        if (!initialized && position == 0 && object instanceof FenravoDetailFragment) {
            ((FenravoDetailFragment) currentFragment).loadAds();
            initialized = true;
        }
    }

    /**
     * Linear search by targetId, which need not be the visible page. Returns null when the id is
     * not in the list.
     */
    public FenravoItem getCurrentItem() {
        for (FenravoItem item : items) {
            if (item.fenravoId == targetId) {
                return item;
            }
        }
        return null;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Example: type -105 with tab 2 copies the collect cache for tab 2. For type -113, keyword
     * must be set first because the city cache is queried with it. Types that match no branch read
     * HomeDataManager's list for that type.
     */
    public void loadData(int type, int tabItem) {
        listType = type;
        if ((type == -101) || (type == -109) || LabelItemCache.isSpecialTab(tabItem, type)) {
            setItems(LabelItemCache.getInstance().getItems(tabItem, type));
        } else if (type == -102) {
            setItems(UserCenterDataSourceImpl.getInstance().filterAuthorItems(tabItem));
        } else if (type == -105) {
            setItems(UserCollectRepository.getInstance().getCachedItems(tabItem));
        } else if (type == -111) {
            setItems(UserLikedCache.getInstance().getCachedItems(tabItem));
        } else if (type == -108) {
            setItems(ItemSearchModel.getInstance().getItems());
        } else if (type == -113) {
            setItems(CityDataRepository.getInstance().getCachedItems(type, keyword));
        } else if (type == 10) {
            setItems(DailyTopModelImpl.getInstance().getItems());
        } else if (type == 129) {
            setItems(ExploreModelImpl.getInstance().getItemsByType(tabItem));
        } else if (type == 128) {
            setItems(ExploreModelImpl.getInstance().getItems());
        } else if (type == -118) {
            setItems(GalleryDataSourceImpl.getInstance().getCachedItems(tabItem));
        } else {
            setItems(HomeDataManager.getInstance().getItems(type));
        }
    }

    public FenravoItem getItemAt(int position) {
        Logger.i("getFenravoItem, size:" + items.size() + ", position:" + position);
        // A negative position or one past the end returns null instead of throwing.
        return items != null && items.size() > position && position >= 0 ? items.get(position) : null;
    }


    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * pending is cleared in setPrimaryItem once the fragment reports that the page was selected.
     */
    public void setPendingScroll(int fenravoId, boolean pending) {
        pendingScroll = pending;
        pendingScrollId = fenravoId;
    }

    public void setNeedAutoPlay(boolean needAutoPlay) {
        this.autoPlayPending = needAutoPlay;
    }
}
