/*
 * Shows item search results for one search tab in a paged XRecyclerView whose cards report through
 * the HomeItemListener callbacks. search clears the list and the shared ItemSearchModel, then
 * hands the keyword to a SearchPresenter backed by that same model. The presenter reports back
 * through the SearchView callbacks, and scrolling to the end requests the next page. Card taps
 * open the detail, media, multi-photo and author screens or forward likes to the presenter. The
 * presenter lives from onAttach to onDetach, and the inflated view is reused across onCreateView
 * calls until detach.
 */
package in.fenravo.ui.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import com.zhy.changeskin.SkinManager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.home.HomeFeedAdapter;
import in.fenravo.ui.home.HomeItemCallbacks;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ShowFenravoCardActivty;
import in.fenravo.ui.showVideo.ShowVideoActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.EventReporter;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.RefreshHeaderView;

import java.util.List;

public class FenravoSummarySearchFragment extends BaseFenravoSearchFragment implements
    SearchView<FenravoItem>, HomeItemListener {

  private static final String KEY_FENRAVO_TAB = "fenravo_tab";
  private ViewGroup rootView;

  private XRecyclerView recyclerView;
  private SearchPresenter presenter;
  private SearchResultAdapter adapter;

  /**
   * Keyword of the current search; repeats are skipped and load-more reuses it.
   */
  private String keyWords;
  /**
   * Page counter, reset to 1 by search and incremented before each load-more request, so the first
   * load-more asks for page 2.
   */
  private int page = 1;
  private FenravoHomeTab tab;

  private LinearLayout emptyLayout;
  private TextView emptyText;

  @Override
  public void search(String keyword) {
    // A repeat of the current keyword is ignored, so returning to this tab keeps its results.
    // keyword must not be null.
    if (keyword.equals(keyWords)) {
      Logger.i("same search! tab:" + tab);
      return;
    }

    showRecyclerView();
    keyWords = keyword;
    page = 1;
    Logger.i("doSearch: " + keyWords);

    // Clears the end-of-results footer state and the old items.
    if (adapter != null) {
      recyclerView.setNoMore(false);
      adapter.clearItems();
    }
    // The shared model is cleared as well, since the presenter built in onAttach reads from it.
    ItemSearchModel.getInstance().clear();
    // Between onDetach and the next onAttach there is no presenter, so the keyword is stored but
    // nothing is requested.
    if (presenter != null) {
      presenter.search(keyWords);
    }
  }

  @Override
  public void showLoading() {

    // Only hides the empty layout; the list keeps its state.
    emptyLayout.setVisibility(View.GONE);

  }

  /**
   * Changes a view only when its visibility differs and skips null views, so it can run before
   * onCreateView.
   */
  public void showRecyclerView() {
    if (emptyLayout != null
        && emptyLayout.getVisibility() != View.GONE) {
      emptyLayout.setVisibility(View.GONE);
    }
    if (recyclerView != null
        && recyclerView.getVisibility() != View.VISIBLE ) {
      recyclerView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void showError() {
    // Does nothing once the fragment is detached from its activity.
    if (!isAdded()) {
      return;
    }

    // Stops the footer and header loading indicators; unlike the label tab, no snackbar is shown.
    if (recyclerView != null) {
      recyclerView.loadMoreComplete();
      recyclerView.refreshComplete();
    }

    if (adapter != null) {
      // With nothing loaded the empty layout replaces the list; otherwise the loaded items stay.
      if (adapter.getItemCount() == 0) {
        showEmpty();
      } else {
        adapter.notifyDataSetChanged();
      }
    }

  }

  @Override
  public void hideLoading() {
    if (!isAdded()) {
      return;
    }

    // An empty list shows the empty layout, then its search_empty text is replaced by
    // search_result_empty, so these two calls must stay in this order.
    if (adapter != null && adapter.getItemCount() != 0) {
      showRecyclerView();
    } else {
      showEmpty();
      emptyText.setText(R.string.search_result_empty);
    }

  }
  @Override
  public void showResults(List<FenravoItem> fenravoItems, int size) {
    if (recyclerView == null || adapter == null || !isAdded()) {
      return;
    }

    Logger.i("putPullUpFenravoItems, size:" + fenravoItems.size());
    recyclerView.loadMoreComplete();
    recyclerView.refreshComplete();
    // Pages are appended; search clears the adapter before the first page.
    adapter.addItems(fenravoItems);

    // An empty page after earlier items turns on no-more so the footer shows the end_of_result
    // hint; with no items at all it stays off.
    if (fenravoItems.size() <= 0 && !adapter.getItems().isEmpty()) {
      recyclerView.setNoMore(true);
    }
  }

  public void showEmpty() {
    emptyLayout.setVisibility(View.VISIBLE);
    emptyText.setText(R.string.search_empty);
    recyclerView.setVisibility(View.GONE);
  }

  @Override
  public void setFollowState(boolean followed) {

  }

  @Override
  public int getPageSize() {
    return 20;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (presenter != null) {
      presenter.reset();
    }

    // Any earlier presenter is reset above, then replaced by one bound to this view and the
    // ItemSearchModel singleton.
    presenter = new SearchPresenterImpl<>(this, ItemSearchModel.getInstance());

    Logger.d(tab);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      tab = getArguments().getParcelable(KEY_FENRAVO_TAB);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Logger.d(tab);
    // Reuses the cached view while the fragment stays attached; onDetach clears it.
    if (rootView != null) {
      return rootView;
    }
    rootView = (ViewGroup) inflater.inflate(R.layout.ej, container, false);

    emptyLayout = (LinearLayout) rootView.findViewById(R.id.o8);
    emptyText = (TextView) emptyLayout.findViewById(R.id.o6);

    recyclerView = (XRecyclerView) rootView.findViewById(R.id.o_);

    recyclerView.setLoadingMoreEnabled(true);
    recyclerView.setPullRefreshEnabled(false);
    recyclerView.getDefaultFootView().setNoMoreHint(getString(R.string.end_of_result));

    recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
      @Override
      public void onRefresh() {
      }

      @Override
      public void onLoadMore() {
        // Offline, page stays unchanged, the footer shows network_unable and release shows a
        // toast.
        if (isReady()) {
          if (presenter != null) {
            page++;
            presenter.loadResults(keyWords, page);
          }
        } else {
          XRecyclerViewUtils.setLoadingDoneHint(recyclerView, getString(R.string.network_unable));

          release();
        }
      }
    });

    setViewPadding(recyclerView, false, true);
    CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);

    adapter = new SearchResultAdapter(getActivity(), tab);
    // Card events from the adapter come back through the HomeItemListener methods below.
    adapter.setCardListener(this);
    recyclerView.setAdapter(adapter);

    int padding = getResources().getDimensionPixelSize(R.dimen.ej);
    recyclerView.addItemDecoration(new HomeFeedAdapter.SpacingItemDecoration(padding));
    // No off-screen item views are cached, so cards scrolled away are rebound when they return.
    recyclerView.setItemViewCacheSize(0);

    recyclerView.setRefreshHeader(new RefreshHeaderView(getContext()));
    // A pool size of 0 for view types -108 and 5 means views of those types are never taken from
    // the recycled pool and are always created fresh.
    recyclerView.getRecycledViewPool().setMaxRecycledViews(-108, 0);
    recyclerView.getRecycledViewPool().setMaxRecycledViews(5,0);

    // The list stays hidden behind the empty layout until a search shows it.
    showEmpty();

    SkinManager.getInstance().injectSkin(rootView);
    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // After this, showResults finds recyclerView null and returns early.
    if (recyclerView != null) {
      recyclerView.destroy();
      recyclerView = null;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Drops the presenter and the cached view, so the next attach and onCreateView build both
    // again.
    if (presenter != null) {
      presenter.reset();
      presenter = null;
    }
    rootView = null;
    Logger.d(tab);
  }

  @Override
  public boolean isReady() {
    return CommonUtils.isNetworkConnected(getContext());
  }

  @Override
  public void release() {
    Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void prepare() {
  }

  @Override
  public void onOpenDetail(int position, FenravoItem item, boolean startComment) {
    // The detail event is reported and every video player released before the detail screen
    // starts.
    EventReporter.reportDetailPage(getContext(), item.fenravoId);

    JCVideoPlayer.releaseAllVideos();

    // The detail screen gets the tab id, the item position and whether to open comments, but not
    // the item itself.
    Intent intent = new Intent(getContext(), FenravoDetailActivity.class);
    intent.putExtra("fenravo_tab", tab.tabId);
    intent.putExtra("fenravo_index", position);
    intent.putExtra("fenravo_comment_btn", startComment);
    startActivity(intent);
  }

  @Override
  public void onVideoReplay() {
  }

  @Override
  public void onMultiPhotoClick(FenravoItem item, int position, View v) {
    // Relies on tab from the arguments, so the fragment must be created through newInstance.
    ShowFenravoCardActivty.startAtIndex(getContext(), item, position, tab.tabId);
  }

  @Override
  public void onItemFavoriteChanged(FenravoItem item, boolean isFavorited) {
  }

  @Override
  public void onItemAction(int position, FenravoItem item, int action) {
    // Likes and other item actions go to the presenter and are dropped while there is none.
    if (presenter != null) {
      presenter.likeItem(item, action);
    }
  }

  @Override
  public void onVideoFullscreen() {
  }

  @Override
  public void onItemChildClick(int position, FenravoItem item, View v, View childView) {
  }

  @Override
  public void onItemClick(int position, FenravoItem item) {
    HomeItemCallbacks.onItemClicked(this,position, item);
  }

  @Override
  public void onMediaClick(int position, FenravoItem item, View targetView, Rect rect) {
    // Items with fenravoType 5 open ShowVideoActivity at index 0 for this tab; every other type
    // opens the card viewer from the tapped view and its bounds.
    if (item.fenravoType == 5) {

      ShowVideoActivity.start(this, item, tab.tabId, 0);
    } else {
      ShowFenravoCardActivty.start(getActivity(), item, targetView, rect);
    }
  }

  @Override
  public void onAuthorClick(int authorId, String alertId, String trigger) {
    UserCenterActivity.startFromContext(getContext(), authorId, alertId, trigger, false);
  }

  @Override
  public void onItemMoved(FenravoItem item, int toPosition, int fromPosition) {

  }

  @Override
  public void onItemDismissed(FenravoItem item) {

  }

  @Override
  public void onFollowClick(int type, boolean forward) {
  }

  /**
   * The tab is kept in the arguments so onCreate can read it, also after the system recreates the
   * fragment.
   */
  public static FenravoSummarySearchFragment newInstance(FenravoHomeTab tab) {
    FenravoSummarySearchFragment fragment = new FenravoSummarySearchFragment();
    Bundle extras = new Bundle();
    extras.putParcelable(KEY_FENRAVO_TAB, tab);
    fragment.setArguments(extras);
    return fragment;
  }

  @Override
  public void onLoadFinished() {

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results are only logged; nothing in this tab changes.
    Logger.i("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
  }

}
