/*
 * Pages a fixed list of prebuilt banner views.
 */
package in.fenravo.ui.play;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Promotion Banner Pager Adapter
 */

public class RecommendPagerAdapter extends PagerAdapter {
  private List<View> views = new ArrayList<>();

  public RecommendPagerAdapter(List<View> views) {
    this.views = views;
  }

  @Override
  public int getCount() {
    return views.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // The page view itself serves as the key object, and isViewFromObject matches it by identity.
    container.addView(views.get(position));
    return views.get(position);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Only positions still inside the list are removed from the container.
    if (position < views.size()) {
      container.removeView(views.get(position));
    }
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return object == view;
  }
}
