/*
 * Resizes an activity's content view to follow the visible window frame. attach registers a global
 * layout listener on the first child of android.R.id.content, and that listener keeps the instance
 * alive. Each layout pass changes the layout height only when the visible height differs from the
 * last pass.
 */
package in.fenravo.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

public class KeyboardResizer {
  private View contentView;
  private int lastVisibleHeight;
  private FrameLayout.LayoutParams contentParams;

  public static void attach(Activity activity) {
    new KeyboardResizer(activity);
  }

  private KeyboardResizer(Activity activity) {
    FrameLayout content = activity.findViewById(android.R.id.content);
    contentView = content.getChildAt(0);
    contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    contentView.getViewTreeObserver().addOnGlobalLayoutListener(this::adjustLayout);
  }

  private int computeVisibleHeight() {
    Rect frame = new Rect();
    contentView.getWindowVisibleDisplayFrame(frame);
    return frame.bottom - frame.top;
  }

  // Shrinks the content view while the hidden area is larger than a quarter of the screen.
  private void adjustLayout() {
    int visibleHeight = computeVisibleHeight();
    if (visibleHeight != lastVisibleHeight) {
      int rootHeight = contentView.getRootView().getHeight();
      int heightDiff = rootHeight - visibleHeight;
      // With a root height of 2000 and a visible height of 1200, the difference of 800 exceeds
      // 500, so the height becomes 1200 plus the bar heights. With a visible height of 1900 the
      // height resets to 2000.
      if (heightDiff > rootHeight / 4) {
        contentParams.height = rootHeight - heightDiff;
        contentParams.height += CommonUtils.getStatusBarHeight() + CommonUtils.getNavigationBarHeight();
      } else {
        contentParams.height = rootHeight;
      }
      contentView.requestLayout();
      lastVisibleHeight = visibleHeight;
    }
  }
}
