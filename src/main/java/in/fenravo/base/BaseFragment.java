/*
 * A fragment base with empty hooks for message counts and loading. It pads views for the system
 * bars through a hosting BaseActivity, or applies the status and navigation bar heights itself on
 * KitKat and newer.
 */
package in.fenravo.base;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;

import in.fenravo.utils.CommonUtils;

public class BaseFragment extends Fragment {
  public void onMessageCountChanged(int messageCount, int otherCount) {
  }

  protected void setViewPadding(View view, boolean top, boolean bottom) {
    if (getActivity() instanceof BaseActivity) {
      ((BaseActivity) getActivity()).setViewPadding(view, top, bottom);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      view.setPadding(0, top ? CommonUtils.getStatusBarHeight() : 0, 0,
          bottom ? CommonUtils.getNavigationBarHeight() : 0);
    }
  }

  public void onLoad(){

  }
}
