package com.alsatec.fineadsdk.widgets;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages made of ready views, one view per page. A page can be taken out while shown
 * (removeItemView); the pager then drops it and shows the pages that remain.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // A removed page is gone; every other page may have moved, so all are placed anew.
        return POSITION_NONE;
    }

    public void removeItemView(View view) {
        if (views.remove(view)) {
            notifyDataSetChanged();
        }
    }
}
