/*
 * Shows a paged, pull-to-refresh feed for one label inside a tab, driven by a presenter that the
 * fragment creates in onAttach and drops in onDetach. The presenter answers through the
 * LabelPageView methods. onLabelItems delivers cached items and decides whether to pull fresh
 * ones, and onRefreshSuccess and onLoadMoreSuccess append pages and advance pageNumber.
 * onLoadError and updateView switch between the list and the empty view. Item gestures arrive
 * through HomeItemListener and either go to the presenter or open detail, video, card or user
 * screens. The refreshing and loadingMore flags, set by the presenter, gate click-to-reload and
 * the error and empty handling.
 */
package in.fenravo.ui.label;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.RecommendConfig;
import in.fenravo.gp.R;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.home.HomeDataManager;
import in.fenravo.ui.home.HomeFeedAdapter;
import in.fenravo.ui.home.HomeItemCallbacks;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ItemCallback;
import in.fenravo.ui.home.ShowFenravoCardActivty;
import in.fenravo.ui.showVideo.ShowVideoActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.EventReporter;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.FenravoHelper;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.RefreshHeaderView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class FenravoLableFragment extends BaseContentFragment implements LabelPageView, HomeItemListener {
	/**
	 * Replaced in onAttach after resetting any previous one, and reset and set to null in
	 * onDetach, so callers check it for null first.
	 */
	private LabelListView presenter;
	private HomeFeedAdapter adapter;
	private XRecyclerView recyclerView;
	private LinearLayout emptyView;
	private TextView emptyText;
	private RecyclerView.OnChildAttachStateChangeListener attachListener;

	private Label label;
	/**
	 * Read from the "fenravo_tab" argument and passed to every presenter item call and to the
	 * detail and video screens.
	 */
	private int tabIndex;
	/**
	 * Starts at 1 and goes up by one after each non-empty refresh or load-more page; every pull
	 * request sends the current value.
	 */
	private int pageNumber = 1;
	private LinearLayoutManager layoutManager;
	/**
	 * Holds -1 until the first scroll reports a position, so the first real position always starts
	 * a tracking timer.
	 */
	private int firstVisiblePosition = -1;
	/**
	 * The pending 1.5 s view-tracking timer; each new first-visible position cancels it and starts
	 * another, so only a position that stays put gets tracked.
	 */
	private Subscription subscription;
	private boolean loadingMore = false;
	private boolean refreshing = false;
	private ReceiveBroadCast receiver;
	/**
	 * Status of the label as read in onCreate, kept so isStatusChanged can tell if a later label
	 * replaced it with a different status.
	 */
	private int startLabelStatus;
	/**
	 * Built in onCreate from the label name and id; getHomeTab supplies a default when there were
	 * no arguments.
	 */
	private FenravoHomeTab homeTab;

	public FenravoLableFragment() {
		common.util.log.Logger.trace();
	}

	/**
	 * Registered in initViews for the "refesh_have_read_status" action and unregistered in
	 * onDestroy; each such broadcast scrolls the list to the top and refreshes.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			scrollToTopAndRefresh();
		}
	}

	@Override
	public int getPageSize() {
		return 20;
	}

	@Override
	protected void initViews() {
		FenravoHelper.shouldAutoPlay(getContext());
		FenravoHelper.canLoadMultiFramePreview(getContext());
		// Tapping the content area reloads through pullDownItems, but not while a refresh or
		// load-more is already running.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isRefreshing() && !isLoadingMore() && presenter != null) {
					presenter.pullDownItems(label.getLabelId(), false, tabIndex, pageNumber);
				}
			}
		});
		emptyView = (LinearLayout) contentView.findViewById(R.id.o8);
		emptyText = (TextView) contentView.findViewById(R.id.o6);
		recyclerView = (XRecyclerView) contentView.findViewById(R.id.o_);
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

			@Override
			public void onLoadMore() {

				// Load-more reaches the presenter only when the network is connected; offline, the
				// footer shows the no-network hint and release shows a toast.
				if(isReady()) {
					if(presenter != null) {
						presenter.pullUpItems(label.getLabelId(), false, tabIndex, pageNumber);
					}
				} else {
					XRecyclerViewUtils.setLoadingDoneHint(recyclerView, getString(R.string.network_unable));
					release();
				}

			}

			@Override
			public void onRefresh() {
				refreshData();
			}
		});


		setViewPadding(recyclerView, false, true);
		layoutManager = new CustomLinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		adapter = new HomeFeedAdapter();
		adapter.setItemListener(this);
		adapter.setSelectable(getUserVisibleHint());
		adapter.setEditable(true);
		// Label id 13022 gives the adapter tab id -116; any other label, or no label at all, gives
		// -101.
		if(label!=null&&label.getLabelId()==13022){
			adapter.setTabId(-116);
		}else {
			adapter.setTabId(-101);
		}
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new HomeFeedAdapter.SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.ej)));
		recyclerView.setRefreshHeader(new RefreshHeaderView(getContext()));
		// With no item view cache and a pool capacity of 0 for view types 3 and 5, views of those
		// types are dropped when they leave the screen and built anew when needed.
		recyclerView.setItemViewCacheSize(0);
		//按照特定情况对回收池的容量进行调整
		recyclerView.getRecycledViewPool().setMaxRecycledViews(3, 0);
		recyclerView.getRecycledViewPool().setMaxRecycledViews(5, 0);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Track the first visible item after it stays in place for a while
				int first = layoutManager.findFirstVisibleItemPosition();
				if(firstVisiblePosition != first && first >= 0) {
					firstVisiblePosition = first;
					if(subscription != null && !subscription.isUnsubscribed()) {
						subscription.unsubscribe();
					}
					// Example: scrolling moves the first visible item from 4 to 5, so the timer
					// for 4 is cancelled and a new 1.5 s timer starts; if nothing changes for 1.5
					// s, onNext runs on the main thread and tracks the item at 5.
					subscription = Observable.just("scroll")
						.delay(1500L, TimeUnit.MILLISECONDS)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Subscriber<String>() {
							@Override
							public void onCompleted() {
								subscription.unsubscribe();
							}

							@Override
							public void onError(Throwable e) {
								subscription.unsubscribe();
							}

							@Override
							public void onNext(String s) {
								// Reads the field when the timer fires; any newer position would
								// have cancelled this timer, so the value still matches the
								// position that started it.
								FenravoItem item = adapter.getItem(firstVisiblePosition);
								if(item != null) {
									EventTracker.trackView(item.fenravoId);
								}
							}
						});
				}
			}
		});
		// The receiver is kept in a field so onDestroy can unregister it and null it, which keeps
		// a second unregister from happening.
		receiver = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refesh_have_read_status");
		getContext().registerReceiver(receiver, intentFilter);
		// Lets item views that implement ItemCallback react when they attach to or detach from the
		// list; detachment passes true.
		attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {
				if(view instanceof ItemCallback) {
					((ItemCallback)view).onAttachedToList();
				}
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {
				if(view instanceof ItemCallback) {
					((ItemCallback)view).onDetachedFromList(true);
				}
			}
		};
		recyclerView.addOnChildAttachStateChangeListener(attachListener);

	}

	/**
	 * Sends the current pageNumber rather than 1, so after two non-empty pages a refresh asks for
	 * page 3. Offline, it ends the refresh animation and shows the no-network toast instead.
	 */
	public void refreshData() {
		if(isReady()) {
			if(presenter != null) {
				presenter.pullDownItems(label.getLabelId(), false, tabIndex, pageNumber);
			}
		} else {
			recyclerView.refreshComplete();
			release();
		}
	}

	/**
	 * Compares the status captured in onCreate with the current label, which onLabelChanged or
	 * onLabelUpdated may have replaced. Returns false when there is no label.
	 */
	public boolean isStatusChanged() {
		if(label != null) {
			Logger.i("onClick, mStartLabelStatus:" + startLabelStatus + ", mLabel.getStatus():" + label.getStatus());
			return (startLabelStatus != label.getStatus());
		}
		return false;
	}

	public boolean canRefresh() {
		return false;
	}


	@Override
	public void prepare() {

	}


	/**
	 * Hides the empty view; when the adapter holds no items it also clears the list's load-more
	 * footer state.
	 */
	@Override
	public void showLoading() {
		emptyView.setVisibility(View.GONE);
		if(adapter.getItemCount() == 0) {
			recyclerView.loadMoreComplete();
		}
	}

	public void showError(int messageId) {
	}


	/**
	 * Changes each view's visibility only when it differs from the wanted state.
	 */
	public void showContent() {
		if(emptyView.getVisibility() != View.GONE) {
			emptyView.setVisibility(View.GONE);
		}
		if(recyclerView.getVisibility() != View.VISIBLE) {
			recyclerView.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onVideoFullscreen() {
	}

	public boolean isRefreshing() {
		return this.refreshing;
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	@Override
	public void onVideoReplay() {

	}


	/**
	 * Jumps to position 0 at once, then calls refreshData 400 ms later on the main thread; with no
	 * presenter nothing happens.
	 */
	public void scrollToTopAndRefresh() {
		if(presenter != null) {
			((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
			Observable.just("")
				.delay(400L, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<String>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(String s) {
						refreshData();
					}
				});
		}
	}


	/**
	 * The keys "fenravo_label" and "fenravo_tab" must match those read in onCreate.
	 */
	public static FenravoLableFragment newInstance(Label label, int tabIndex) {
		FenravoLableFragment fenravoLableFragment = new FenravoLableFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("fenravo_label", label);
		bundle.putInt("fenravo_tab", tabIndex);
		fenravoLableFragment.setArguments(bundle);
		return fenravoLableFragment;
	}

	/**
	 * When shown, a host FenravoLabelDetailActivity supplies the label. Label details are fetched if
	 * the name, image or content is empty, then items are loaded.
	 */
	@Override
	protected void onVisibleChanged(boolean isVisibleToUser) {
		if(isVisibleToUser) {
			if(presenter != null) {
				FragmentActivity activity = getActivity();
				//FenravoLableFragment 是否被InjoyLabelDetailActivity 所嵌入
				if(activity != null && activity instanceof FenravoLabelDetailActivity) {
					label = ((FenravoLabelDetailActivity)getActivity()).getLabel();
				}
				// Any one empty field among name, image and content triggers a detail fetch; items
				// are initialised whether or not that happens.
				if(TextUtils.isEmpty(label.getLabelName()) || TextUtils.isEmpty(label.getLabelImage()) || TextUtils.isEmpty(label.getLabelContent())) {
					presenter.subscribeLabel(label.getLabelId());
				}
				presenter.initItems(label.getLabelId(), false, tabIndex);
				setDataLoaded(true);
			}
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
		if(11001 == requestCode && adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if(11002 == requestCode && resultCode == Activity.RESULT_OK || 11003 == requestCode) {
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.ee;
	}

	/**
	 * Passes the follow flag and the current label id to the presenter; nothing happens without a
	 * presenter.
	 */
	public void updateFollow(int followed) {
		if(presenter != null) {
			presenter.followLabel(followed, label.getLabelId());
		}
	}

	/**
	 * Network connectivity is the only readiness test; it gates refresh, load-more and the
	 * stale-cache check in onLabelItems.
	 */
	@Override
	public boolean isReady() {
		return CommonUtils.isNetworkConnected(getContext());
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if(presenter != null) {
			presenter.reset();
		}
		presenter = new LabelPresenterImpl(this, LabelItemCache.getInstance());
		Logger.d(homeTab);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ( getArguments() != null) {
			label = getArguments().getParcelable("fenravo_label");
			tabIndex = getArguments().getInt("fenravo_tab");
			homeTab = new FenravoHomeTab(label.getLabelName(), label.getLabelId());
			startLabelStatus = label.getStatus();
			Logger.d("onCreate labelTab:"+ tabIndex);
		}

	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		if(receiver != null) {
			getContext().unregisterReceiver(receiver);
			receiver = null;
		}
		Logger.d(homeTab);
		if(recyclerView != null) {
			recyclerView.removeOnChildAttachStateChangeListener(attachListener);
			recyclerView.destroy();
			recyclerView = null;
		}

		if(presenter != null) {
			presenter.reset();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if(presenter != null) {
			presenter.reset();
			presenter = null;
		}
		contentView = null;
		Logger.d(homeTab);
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.d(homeTab);
	}

	@Override
	public void onResume() {
		super.onResume();
		common.util.log.Logger.trace();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(adapter != null) {
			adapter.setSelectable(isVisibleToUser);
		}
	}

	@Override
	public int getTabIndex() {
		return tabIndex;
	}

	/**
	 * Without arguments homeTab stays null, so the default name with tab id -1 is created on first
	 * use and reused after that.
	 */
	public FenravoHomeTab getHomeTab() {
		if(homeTab == null) {
			homeTab = new FenravoHomeTab(getString(R.string.default_tab_name_for_u),-1);
		}
		return homeTab;
	}

	@Override
	public void release() {
		Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLoadFinished() {

	}

	@Override
	public void onLoadError() {
		if(isAdded() && !isRefreshing() && !isLoadingMore()) {
			if(recyclerView != null) {
				recyclerView.loadMoreComplete();
				recyclerView.refreshComplete();
			}
			showError(R.string.fenravo_tab_loading_error);
			if(adapter != null) {
				if(adapter.getItemCount() == 0) {
					showEmptyView();
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	@Override
	public void setLoadingMore(boolean loadingMore) {
		this.loadingMore = loadingMore;
	}

	/**
	 * Shows the empty message and hides the list; showContent reverses both.
	 */
	public void showEmptyView() {
		emptyView.setVisibility(View.VISIBLE);
		emptyText.setText(R.string.fenravo_tab_empty);
		recyclerView.setVisibility(View.GONE);
	}

	@Override
	public void updateView() {
		if(!isAdded() || isRefreshing() || isLoadingMore()) {
			return;
		}
		if(adapter == null || adapter.getItemCount() == 0) {
			showEmptyView();
		} else {
			showContent();
		}
	}

	/**
	 * Reads how many loads this label has had from "tab_load_times_table", keyed by label id and
	 * defaulting to 0. It asks the presenter for every config whose section is the label id and
	 * whose page equals that count. Example: count 0 with configs for pages 0 and 1 requests only
	 * page 0's entry, then stores 1. The count is written under homeTab.tabId and moves on only
	 * when the config list is non-empty.
	 */
	void loadRecommendItems(int startPosition) {
		int loadTimes = SharedPrefsUtils.getInt3(getContext(), "tab_load_times_table", String.valueOf(label.getLabelId()), 0);
		final List<RecommendConfig> recommendConfigList = HomeDataManager.getInstance().getRcmdItemConfigs();
		Logger.d("loadTimes:" + loadTimes + " label:" + label.getLabelId() + " startPosition:" + startPosition);
		if(recommendConfigList.size() > 0) {
			for(RecommendConfig recommendConfig : recommendConfigList) {
				if(recommendConfig.getSection() == label.getLabelId() && recommendConfig.getPage() == loadTimes) {
					presenter.loadRecommendDetail(recommendConfig.getId(), recommendConfig.getPlace(), startPosition);
				}
			}

			loadTimes++;
			SharedPrefsUtils.putInt3(getContext(), "tab_load_times_table", String.valueOf(homeTab.tabId), loadTimes);
		}
	}


	@Override
	public void onRefreshSuccess(List<FenravoItem> items, int total) {
		if(recyclerView == null || adapter == null || !isAdded()) {
			return;
		}
		if(items.size() > 0) {
			String text = getContext().getString(R.string.refresh_content_done);
			XRecyclerViewUtils.setRefreshStatusText(recyclerView, String.format(text, total));
			loadRecommendItems(adapter.getItemCount());
			adapter.appendItems(items);
			pageNumber++;
		} else {
			recyclerView.refreshComplete();
		}
		// An empty refresh result marks the list as having no more pages.
		if(items.size() <= 0) {
			recyclerView.setNoMore(true);
		}
	}

	@Override
	public void onLoadMoreSuccess(List<FenravoItem> items, int total) {
		if(recyclerView == null || adapter == null || !isAdded()) {
			return;
		}
		if(items.size() > 0) {
			String text = getContext().getString(R.string.refresh_content_done);
			XRecyclerViewUtils.setRefreshStatusText(recyclerView, String.format(text, total));
			// Load-more results are appended, like refresh results.
			adapter.appendItems(items);
			pageNumber++;
		} else {
			XRecyclerViewUtils.setRefreshStatusText(recyclerView, getString(R.string.fenravo_load_empty));
		}
		recyclerView.loadMoreComplete();
	}

	@Override
	public void onItemDismissed(FenravoItem fenravoItem) {
		if(adapter != null) {
			adapter.removeItem(fenravoItem);
			presenter.removeItem(label.getLabelId(), tabIndex, fenravoItem);
		}
	}

	@Override
	public void putItemsAtPositions(List<FenravoItem> items, int indexes[], boolean hot) {
		if(recyclerView == null || adapter == null || !isAdded()) {
			return;
		}
		adapter.insertItemsAt(items, indexes, hot);
		adapter.logItems(getHomeTab().tabId);
	}

	@Override
	public void onItemClick(int index, FenravoItem fenravoItem) {
		HomeItemCallbacks.onItemClicked(this, index, fenravoItem);
	}

	@Override
	public void onItemChildClick(int index, FenravoItem fenravoItem, View pictureView, View actionView) {

	}

	@Override
	public void onMultiPhotoClick(FenravoItem fenravoItem, int index, View view) {
		// Opens the card viewer at the tapped photo; tab id -101 is passed whatever adapter tab id
		// was chosen in initViews.
		ShowFenravoCardActivty.startAtIndex(getContext(), fenravoItem, index, -101);
	}

	@Override
	public void onItemMoved(FenravoItem fenravoItem, int itemCount, int selected) {

	}

	@Override
	public void onItemFavoriteChanged(FenravoItem fenravoItem, boolean favorite) {

	}

	/**
	 * 加载本地item
	 *
	 */
	@Override
	public void onLabelItems(List<FenravoItem> items) {
		// Local copies keep the null check and the calls that follow working on the same objects.
		XRecyclerView recyclerView = this.recyclerView;
		HomeFeedAdapter adapter = this.adapter;
		if(recyclerView == null || adapter == null) {
			return;
		}
		recyclerView.loadMoreComplete();
		adapter.appendItems(items);
		adapter.logItems(getHomeTab().tabId);
		// Example: offline, with the first cached item created 30 minutes ago, the interval is
		// 1,800,000 ms, so there is no refresh and recommendations are requested from position 0.
		// Empty cache always pulls. createTime is taken as epoch milliseconds.
		boolean refresh = items.isEmpty();
		if(!refresh) {
			long lastRefreshTime = items.get(0).createTime;
			long updateInterval = System.currentTimeMillis() - lastRefreshTime;
			Logger.d("putLocalFenravoItems, updateInterval:" + updateInterval);
			// Cached items older than an hour are refreshed even without network
			refresh = (isReady() || updateInterval > 3600000L);
			if(refresh) {
				this.recyclerView.setPullRefreshEnabled(true);
			}
		}
		if(refresh) {
			presenter.pullDownItems(label.getLabelId(), false, tabIndex, pageNumber);
		} else {
			loadRecommendItems(0);
		}
	}

	@Override
	public void onMediaClick(int index, FenravoItem fenravoItem, View coverView, Rect globalRect) {


		if(fenravoItem.fenravoType == 5) {
			if(JCVideoPlayerManager.getCurrentJcvd() != null) {
				JCVideoPlayer.STOP_ON_LEAVE = false;
				ShowVideoActivity.start(this, fenravoItem, tabIndex, 0,true);
			} else {
				ShowVideoActivity.start(this, fenravoItem, tabIndex, 0);
			}
		} else {
			ShowFenravoCardActivty.start(getActivity(), fenravoItem, coverView, globalRect);
		}
	}

	@Override
	public void updateItemState(FenravoItem fenravoItem, boolean flag) {
		if(!flag) {
			fenravoItem.setUserAction(-1);
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onOpenDetail(int index, FenravoItem fenravoItem, boolean flag) {
		EventReporter.reportDetailPage(getContext(), fenravoItem.fenravoId);
		JCVideoPlayer.releaseAllVideos();
		Intent intent = new Intent(getContext(), FenravoDetailActivity.class);
		intent.putExtra("fenravo_tab", tabIndex);
		intent.putExtra("fenravo_tab_item", label.getLabelId());
		intent.putExtra("fenravo_index", adapter.toDataIndex(index));
		startActivityForResult(intent, 11001);
	}

	@Override
	public void onItemAction(int index, FenravoItem fenravoItem, int action) {
		if(presenter != null) {
			presenter.praiseItem(fenravoItem, action);
		}
	}

	@Override
	public void onFollowClick(int authorId, boolean favorite) {
		if(presenter != null) {
			presenter.updateFollow(authorId, favorite);
		}
	}

	@Override
	public void onLabelChanged(Label label) {
		if(label != null) {
			FragmentActivity activity = getActivity();
			if(activity instanceof FenravoLabelDetailActivity) {
				((FenravoLabelDetailActivity)activity).updateLabel(label);
			}
			this.label = label;
		}
		if(presenter != null) {
			presenter.loadLabel(this.label.getLabelId());
		}
	}

	@Override
	public void setFollowState(boolean synced) {
		if(!synced) {
			if(presenter != null) {
				presenter.loadLabel(label.getLabelId());
			}
		}
	}

	@Override
	public void onFollowResult(boolean success) {
		int messageId = success ? R.string.follow_success : R.string.follow_fail;
		Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLabelUpdated(Label label) {
		if(label != null) {
			FragmentActivity activity = getActivity();
			if(activity instanceof FenravoLabelDetailActivity) {
				((FenravoLabelDetailActivity)activity).updateLabel(label);
			}
			this.label = label;
		} else {
			Logger.w("putLabelDetail NULL!");
		}
	}

	@Override
	public void onAuthorClick(int type, String name, String imageUrl) {
		UserCenterActivity.startFromFragment(this, 11002, type, name, imageUrl, false);
	}

}
