/*
 * A fragment base that inflates its layout once and keeps that view across onCreateView calls. It
 * turns visibility hints into onVisibleChanged calls so subclasses can load lazily. Subclasses set
 * dataLoaded after loading so showing the fragment again does not reload, and onDestroy clears it.
 */
package in.fenravo.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseContentFragment extends BaseFragment {
  protected ViewGroup contentView;
  private boolean hasBeenVisible = false;
  public boolean dataLoaded = false;

  public void setDataLoaded(boolean dataLoaded) {
    this.dataLoaded = dataLoaded;
  }

  protected abstract int getLayoutId();

  protected abstract void initViews();

  @Override public void onDestroy() {
    super.onDestroy();
    dataLoaded = false;
  }

  /**
   * The view is reused when it already exists. If the fragment was made visible before its view
   * existed and nothing is loaded yet, onVisibleChanged(true) fires here.
   */
  @Override public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {

    if (contentView == null) {
      contentView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
      initViews();
      dataLoaded = false;
    }
    if (hasBeenVisible && !dataLoaded) {
      onVisibleChanged(true);
    }
    return contentView;
  }

  /**
   * Before the view exists, a true hint is only remembered. Afterwards, an unloaded fragment that
   * has been visible gets onVisibleChanged(true). Once dataLoaded is true, any hint fires
   * onVisibleChanged(false) and clears hasBeenVisible.
   */
  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) hasBeenVisible = true;
    if (contentView == null) return;
    if (hasBeenVisible && !dataLoaded) {
      onVisibleChanged(true);
    } else if (hasBeenVisible) {
      onVisibleChanged(false);
      hasBeenVisible = false;
    }
  }

  protected void onVisibleChanged(boolean visible) {
  }
}
