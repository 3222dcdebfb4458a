/*
 * Shows label search results for one search tab in a paged XRecyclerView, and falls back to a
 * cached list of fetched labels when a search leaves the list empty. The host activity calls
 * search, which clears the list and hands the keyword to a SearchPresenter. The presenter reports
 * back through the SearchView callbacks showLoading, showResults, showError and hideLoading.
 * Scrolling to the end asks for the next page, counted in page, and follow taps or results from
 * the label detail screen flip a label's status in place. The presenter lives from onAttach to
 * onDetach, and the inflated view is reused across onCreateView calls until detach.
 */
package in.fenravo.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import com.zhy.changeskin.SkinManager;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.App;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.Label;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.label.FenravoLabelDetailActivity;
import in.fenravo.ui.play.FenravoLabelListFragment;
import in.fenravo.ui.setting.ListDividerDecoration;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.RefreshHeaderView;

import java.util.ArrayList;
import java.util.List;

public class FenravoLabelSearchFragment extends BaseFenravoSearchFragment implements
    SearchView<Label>, SearchResultAdapter.ItemActionListener<Label> {

  /**
   * Ties the label detail screen started in onItemClick to its result in onActivityResult.
   */
  private static final int REQUEST_CODE_LABEL_LIST = 101;

  private static final String KEY_FENRAVO_TAB = "fenravo_tab";
  /**
   * Cached inflated view; onCreateView returns it instead of inflating again, and onDetach clears
   * it.
   */
  private ViewGroup rootView;
  private FrameLayout resultContainer;
  private XRecyclerView recyclerView;
  private SearchPresenter presenter;
  private SearchResultAdapter adapter;

  /**
   * Keyword of the current search; search compares against it to skip repeats, and load-more
   * reuses it.
   */
  private String keyWords;
  /**
   * Last page requested. search resets it to 1 and load-more increments it before asking, so the
   * first load-more requests page 2.
   */
  private int page = 1;
  private FenravoHomeTab tab;
  private TextView emptyText;
  private LinearLayout emptyLayout;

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
    // Turns paging back on, because loadLabels turns it off while the fallback labels are shown.
    if (recyclerView != null) {
      recyclerView.setLoadingMoreEnabled(true);
      adapter.notifyDataSetChanged();
    }
    // Hides the container that loadLabels made visible.
    if (resultContainer != null) {
      resultContainer.setVisibility(View.GONE);
    }
    // Clears the footer's end-of-results state and the old items before the new query.
    if (adapter != null) {
      recyclerView.setNoMore(false);
      adapter.clearItems();
    }
    // Between onDetach and the next onAttach the presenter is null, so the keyword is stored but
    // nothing is requested.
    if (presenter != null) {
      presenter.search(keyWords);
    }
  }

  @Override
  public void showLoading() {
    // Only hides the empty layout; the list keeps its current items.
    emptyLayout.setVisibility(View.GONE);
  }

  /**
   * Labels from the first non-empty fetch, kept so that later calls to loadLabels reuse them and
   * only an empty cache causes a request.
   */
  private List<Label> labels = new ArrayList<>();

  /**
   * 显示推荐标签，尚未加载时先请求
   */
  private void loadLabels() {
    // Cached path: the labels are added to the adapter again, the container is shown and load-more
    // is turned off because this list has no pages.
    if (!labels.isEmpty()) {
      adapter.addItems(labels);
      showRecyclerView();

      resultContainer.setVisibility(View.VISIBLE);
      recyclerView.setLoadingMoreEnabled(false);
      adapter.notifyDataSetChanged();
    } else {
      // The fetch is for the current account, and results are observed on the main thread because
      // onNext changes views.
      App.getInstance().getSettings().fetchLabelList(
          SocialManager.getInstance().getAccountId(),0, 10, 5)
          .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<Label>>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

          // Errors are only logged; the cache stays empty, so the next call fetches again.
          Logger.d("onError :" + e.getLocalizedMessage());
        }

        @Override
        public void onNext(List<Label> list) {
          Logger.d("onNext :" + list);

          // A null or empty list changes nothing. The cache is filled before the view check, so
          // labels that arrive after onDestroy cleared recyclerView are still reused next time.
          if (list != null && list.size() > 0) {
            labels.clear();
            labels.addAll(list);
            if (recyclerView == null) {
              return;
            }
            adapter.addItems(list);
            showRecyclerView();

            resultContainer.setVisibility(View.VISIBLE);
            recyclerView.setLoadingMoreEnabled(false);
            adapter.notifyDataSetChanged();
          }
        }
      });
    }
  }

  @Override
  public void showError() {
    // Does nothing once the fragment is detached, when showSnackbar could not reach the host
    // activity.
    if (!isAdded()) {
      return;
    }

    // Stops the footer and header loading indicators so paging can continue.
    if (recyclerView != null) {
      recyclerView.loadMoreComplete();
      recyclerView.refreshComplete();
    }

    showSnackbar(R.string.fenravo_tab_loading_error);

    if (adapter != null) {
      // With nothing loaded the empty layout replaces the list; otherwise the items already shown
      // stay.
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

    // When loading ends, a non-empty list is shown; an empty one falls back to loadLabels rather
    // than the empty layout.
    if (adapter != null && adapter.getItemCount() != 0) {
      showRecyclerView();
    } else {
      loadLabels();
    }
  }

  /**
   * Each view is changed only when its visibility differs, and null views are skipped, so this can
   * run before onCreateView.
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
  public void showResults(List<Label> labels, int size) {
    if (recyclerView == null || adapter == null || !isAdded()) {
      return;
    }

    // Results are appended, not replaced; search clears the adapter before the first page.
    recyclerView.loadMoreComplete();
    recyclerView.refreshComplete();
    Logger.i("putPullUpFenravoItems, size:" + labels.size());
    adapter.addItems(labels);

    // An empty page after earlier items marks the end, so the footer shows the end_of_result hint
    // set in onCreateView; with no items at all the no-more state stays off.
    if (labels.size() <= 0 && !adapter.getItems().isEmpty()) {
      recyclerView.setNoMore(true);
    }
  }

  /**
   * Needs the views from onCreateView; it shows the search_empty text and hides the list.
   */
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
    // A presenter left from an earlier attach is reset, then replaced by one bound to this view
    // and the LabelSearchRepository singleton.
    if (presenter != null) {
      presenter.reset();
    }

    presenter = new SearchPresenterImpl<>(this, LabelSearchRepository.getInstance());

    Logger.d(tab);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // The tab set by newInstance; it is passed to the adapter in onCreateView.
      tab = getArguments().getParcelable(KEY_FENRAVO_TAB);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Logger.d(tab);
    // Returning the cached view keeps the list and its items while the fragment stays attached.
    if (rootView != null) {
      return rootView;
    }
    rootView = (ViewGroup) inflater.inflate(R.layout.ej, container, false);

    resultContainer = (FrameLayout) rootView.findViewById(R.id.k0);
    emptyLayout = (LinearLayout) rootView.findViewById(R.id.o8);
    emptyText = (TextView) emptyLayout.findViewById(R.id.o6);

    recyclerView = (XRecyclerView) rootView.findViewById(R.id.o_);
    recyclerView.setLoadingMoreEnabled(true);
    // Pull-to-refresh is off; only loading more at the bottom is used.
    recyclerView.setPullRefreshEnabled(false);

    recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
      @Override
      public void onRefresh() {
      }

      @Override
      public void onLoadMore() {
        // Offline, page is not incremented, the footer shows the network_unable hint and release
        // shows a toast.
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
    // Follow and item taps in the adapter come back to onFollowClick and onItemClick below.
    adapter.setActionListener(this);
    recyclerView.setAdapter(adapter);

    // Divider colour follows the skin: dark gray when SkinManager reports that a skin change is
    // needed, light gray otherwise.
    boolean isNightMode = SkinManager.getInstance().needChangeSkin();
    ListDividerDecoration decoration = new ListDividerDecoration();
    decoration.setColor(isNightMode ? Color.DKGRAY : Color.LTGRAY);
    decoration.setDividerSize(1);
    recyclerView.addItemDecoration(decoration);

    recyclerView.setRefreshHeader(new RefreshHeaderView(getContext()));
    recyclerView.getDefaultFootView().setNoMoreHint(getString(R.string.end_of_result));

    // A new view starts on the empty layout until a search shows the list.
    showEmpty();

    SkinManager.getInstance().injectSkin(rootView);
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    common.util.log.Logger.trace();
  }

  @Override
  public void onPause() {
    super.onPause();
    Logger.d(tab);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Logger.d(tab);
    // After this, callbacks such as showResults and the label fetch find recyclerView null and
    // return early.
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
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
  }


  @Override
  public void onFollowClick(View v, Label label) {
    Logger.d("onFollowClick, label:" + label.getStatus());
    // Toggles status: 1 becomes 0 and any other value becomes 1; for example status 0 gives 1 and
    // a follow request with true.
    int status = label.getStatus() == 1 ? 0: 1;
    if (presenter != null) {
      presenter.followLabel(label.getLabelId(), status != 0);
    }
    // The label and the button text change locally right after the request is handed over, even
    // when there is no presenter.
    label.setStatus(status);
    FenravoLabelListFragment.updateFollowText(getContext(), (TextView) v, status);
  }

  @Override
  public void onItemClick(View v, Label label) {
    if (label != null) {
      Intent intent = new Intent(getContext(), FenravoLabelDetailActivity.class);
      // The detail screen receives the whole Label, while its result returns only the label id
      // under the same key.
      intent.putExtra("fenravo_label", label);
      startActivityForResult(intent, REQUEST_CODE_LABEL_LIST);
    }
  }

  @Override
  public void prepare() {
  }

  @Override
  public void release() {
    Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
  }

  @Override
  public boolean isReady() {
    // Load-more goes ahead only when the device reports a network connection.
    return CommonUtils.isNetworkConnected(getContext());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    Logger.i("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
    // Only OK results from the label detail screen are handled.
    if (requestCode == REQUEST_CODE_LABEL_LIST && resultCode == Activity.RESULT_OK) {
      int labelId = intent.getExtras().getInt("fenravo_label");

      List<Label> labels = adapter.getItems();

      // 详情页返回后切换对应标签的关注状态
      for (Label label : labels) {
        // Flips the status of the first label with the returned id, 1 to 0 and anything else to 1;
        // the list is redrawn even if no label matches.
        if (label.getLabelId() == labelId) {
          label.setStatus(label.getStatus() == 1 ? 0 : 1);

          Logger.i("update status,  label:" + labelId);

          break;
        }
      }
      adapter.notifyDataSetChanged();
    }
  }


  /**
   * The tab is kept in the arguments so onCreate can read it, also after the system recreates the
   * fragment.
   */
  public static FenravoLabelSearchFragment newInstance(FenravoHomeTab tab) {
    FenravoLabelSearchFragment fragment = new FenravoLabelSearchFragment();
    Bundle extras = new Bundle();
    extras.putParcelable(KEY_FENRAVO_TAB, tab);
    fragment.setArguments(extras);
    return fragment;
  }

  /**
   * The host activity must be FenravoSearchActivity.
   */
  public void showSnackbar(int messageId) {
    FenravoSearchActivity activity = (FenravoSearchActivity) getActivity();
    activity.showSnackbar(messageId);
  }
}
