/*
 * Shows a list of ready-made views as ViewPager pages, using each view itself as its page key.
 * setViews replaces the list and notifies the pager. instantiateItem adds the view at a position
 * to the container, and destroyItem removes it.
 */
package in.fenravo.ui.preferLanguage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LanguagePagerAdapter extends PagerAdapter {

    private final List<View> views = new ArrayList<>();

    public LanguagePagerAdapter(Context context) {
    }

    /**
     * The list is copied, so the caller can keep editing its own list and call this again, as the
     * dialog does.
     */
    public void setViews(List<View> views) {
        this.views.clear();
        this.views.addAll(views);
        this.notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

        @Override
        public int getCount() {
            return views.size();
    }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
}
