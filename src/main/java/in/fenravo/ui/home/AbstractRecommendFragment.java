/*
 * Base class for a home-tab recommendation list. Subclasses supply the layout manager, adapter,
 * item decoration, first-visible lookup and item lookup, and initViews wires them into an
 * XRecyclerView. Its refresh and load-more callbacks ask the presenter for the tab's unread ids
 * and then load those items. onAttach builds a HomeRecommendPresenter with this fragment as its
 * view, and the overridden callbacks such as onRecommendIdsLoaded, onRequestCompleted and
 * showEmptyState update the list. onVisibleChanged starts loading each time the tab becomes
 * visible, choosing its path by the recommend type stored for the tab.
 */
package in.fenravo.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import in.fenravo.App;
import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.FileItem;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Language;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.RefreshHeaderView;
import in.fenravo.widget.RewardPopupView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class AbstractRecommendFragment<A extends RecyclerView.Adapter, L extends RecyclerView.LayoutManager>
		extends BaseContentFragment implements HomeTabView, HomeDataManager.RcmdConfigListener {

	/**
	 * Created in initViews by createAdapter; the view callbacks null-check it because the
	 * presenter can call back before views exist.
	 */
	public A adapter;
	public XRecyclerView recyclerView;
	public FenravoHomeTab tab;
	public HomeView presenter;
	/**
	 * Read from the host activity intent's "enter_mode" extra in onAttach, defaulting to 0.
	 */
	public int enterMode = 0;
	/**
	 * Last first-visible position handed to reportScrolledItem; -1 means none yet, so the first
	 * idle scroll at any position from 0 up is reported.
	 */
	public int scrollPosition = -1;
	/**
	 * Written only by setRefreshing. While true, onRequestCompleted and showEmptyState return without
	 * touching the views.
	 */
	private boolean loadBlocked = false;
	/**
	 * Written only by setSwipeEnabled. When true, onRequestCompleted and showEmptyState return early.
	 */
	private boolean hidden = false;
	private TextView emptyView;
	private L layoutManager;
	private Subscription scrollSubscription;
	private LinearLayout languageTipView;
	private TextView languageTextView;

	// set while the list still waits for its first batch of ids
	public boolean needInitData;
	/**
	 * 0 means no type is stored for this tab, which makes onVisibleChanged request ids from the
	 * network; onRecommendIdsLoaded sets it and saves it under "recommend_type_for_tab" plus the
	 * tab id.
	 */
	public int recommendType;

	@Override
	protected int getLayoutId() {
		return R.layout.e_;
	}

	abstract RecyclerView.ItemDecoration createItemDecoration();

	abstract L createLayoutManager();

	abstract A createAdapter();


	/**
	 * Clears the per-tab load counts at most once per DateUtils.DAY_IN_MILLIS (24 h). With
	 * nothing stored the old time is 0, so the first call always clears. The timestamp is written
	 * only when clearing, so the window starts at the last clear.
	 */
	private void clearDailyTabCache() {
		long old = SharedPrefsUtils.getLong3(getContext(), "fenravo_prefs", "last_recommend_time", 0L);
		long current = System.currentTimeMillis();
		if (current - old >= DateUtils.DAY_IN_MILLIS) {
			Logger.d("checkRecommendTime clear times data");
			SharedPrefsUtils.clearPreferences(getContext(), "tab_load_times_table");
			SharedPrefsUtils.putLong3(getContext(), "fenravo_prefs", "last_recommend_time", current);
		}
	}

	@Override
	protected void initViews() {
		Logger.e("initView,  " + tab);
		// A tap on the content root starts a pull-to-refresh, which reaches refreshData through
		// the onRefresh listener below.
		contentView.setOnClickListener(v -> recyclerView.refresh());
		emptyView = (TextView) contentView.findViewById(R.id.o9);
		recyclerView = (XRecyclerView) contentView.findViewById(R.id.o_);
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onLoadMore() {
				loadMore();
			}

			@Override
			public void onRefresh() {
				refreshData();
			}
		});
		setViewPadding(recyclerView, false, true);
		layoutManager = createLayoutManager();
		recyclerView.setLayoutManager(layoutManager);
		adapter = createAdapter();
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(createItemDecoration());
		// With no item view cache, and a pool size of 0 for view types 3 and 5, views of those
		// types are dropped instead of reused, so each bind of them creates a fresh view.
		recyclerView.setItemViewCacheSize(0);
		recyclerView.getRecycledViewPool().setMaxRecycledViews(3, 0);
		recyclerView.getRecycledViewPool().setMaxRecycledViews(5, 0);
		recyclerView.setRefreshHeader(new RefreshHeaderView(getContext()));
		// Reporting waits until scrolling stops, so a fling only reports where it comes to rest.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					reportScrolledItem();
				}
			}
		});
	}

	/**
	 * Claims only when getRewardCount gives a positive amount, a presenter exists and the network
	 * is up. The amount is taken off the app-wide active count before posting action 101: for
	 * example, active 7 with 5 points leaves 2.
	 */
	public void claimPendingReward() {
		int active = App.getInstance().getActiveCount();
		int points = CommonUtils.getRewardCount(getContext(), active);
		if (points <= 0 || presenter == null || !isReady()) {
			return;
		}
		App.getInstance().setActiveCount(active - points);
		presenter.postRewardAction(101, points, 0);
	}

	/**
	 * Debounces view tracking. A changed, non-negative first position cancels any pending report
	 * and schedules a new one 800 ms later on the main thread, so only a position that stays put
	 * that long is tracked and can claim a reward.
	 */
	public void reportScrolledItem() {
		int pos = findFirstVisiblePosition(layoutManager);
		if (scrollPosition == pos || pos < 0) {
			return;
		}
		scrollPosition = pos;
		if (scrollSubscription != null && !scrollSubscription.isUnsubscribed()) {
			scrollSubscription.unsubscribe();
		}
		scrollSubscription = Observable.just("scroll").delay(800, TimeUnit.MILLISECONDS).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
			@Override
			public void onNext(String s) {
				// Reads scrollPosition when the delay ends rather than the captured pos; a later
				// scroll will already have cancelled this subscription.
				final FenravoItem fenravoItem = AbstractRecommendFragment.this.getItemAt(adapter, scrollPosition);
				if (fenravoItem != null) {
					EventTracker.trackView(fenravoItem.fenravoId);
					claimPendingReward();
				}
			}

			@Override
			public void onCompleted() {
				scrollSubscription.unsubscribe();
			}

			@Override
			public void onError(Throwable e) {
				scrollSubscription.unsubscribe();
			}
		});
	}

	/**
	 * onRecommendIdsLoaded uses this as the cap on ids shown at first load: 50 ids become subList(0, 20),
	 * while 12 ids are all shown.
	 */
	@Override
	public int getPageSize() {
		return 20;
	}

	public void hideLanguageTip() {
		if (languageTipView == null) return;
		languageTipView.setVisibility(View.GONE);
	}

	@Override
	public void showTopics(List<FileItem> fileList) {
		HomeListUtils.applyItemsToView(this, fileList);
	}

	protected abstract int findFirstVisiblePosition(L layoutManager);

	/**
	 * With a connection, appends the next unread ids for this tab and type, and a null id list
	 * loads nothing. Without one, the footer shows the network hint and release shows a toast.
	 */
	void loadMore() {
		if (isReady()) {
			((FenravoActivity) getActivity()).initSocialIfUnregistered();
			if (presenter != null) {
				final List<Integer> objectIds = presenter.getUnReadItems(tab.tabId, recommendType);
				Logger.d("doLoadMore recommendType:" + recommendType + " " + objectIds);
				if (objectIds != null) {
					// Passes false here, while refreshData and onRecommendIdsLoaded pass true for
					// the same call.
					presenter.loadItemsByIds(objectIds, recommendType, false);
				}
			}
		} else {
			// no network
			XRecyclerViewUtils.setLoadingDoneHint(recyclerView, getString(R.string.network_unable));
			release();
		}
	}

	/**
	 * A null id list sets needInitData, so the next onRecommendIdsLoaded call shows the first batch as a
	 * refresh.
	 */
	void refreshData() {
		// Returns when the fragment is detached, since the network check and string lookups need a
		// context.
		if (getContext() == null) {
			return;
		}
		if (isReady()) {
			((FenravoActivity) getActivity()).initSocialIfUnregistered();
			if (presenter != null) {
				// The empty view is hidden before loading so that a result can show the list
				// again.
				hideEmptyView();
				final List<Integer> objectIds = presenter.getUnReadItems(tab.tabId, recommendType);
				Logger.d("doRefresh recommendType:" + recommendType);
				if (objectIds != null) {
					needInitData = false;
					presenter.loadItemsByIds(objectIds, recommendType, true);
				} else {
					needInitData = true;
				}
			}
		} else {
			// no network
			recyclerView.refreshComplete();
			release();
		}
	}

	/**
	 * Swaps the list for the empty text; showList reverses both visibilities.
	 */
	public void showEmptyView() {
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setText(R.string.fenravo_tab_empty);
		recyclerView.setVisibility(View.GONE);
	}

	public void showList() {
		// Visibility is set only when it differs, which avoids redundant layout requests on each
		// completed load.
		if (emptyView.getVisibility() != View.GONE) {
			emptyView.setVisibility(View.GONE);
		}
		if (recyclerView.getVisibility() != View.VISIBLE) {
			recyclerView.setVisibility(View.VISIBLE);
		}
	}

	public void hideEmptyView() {
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * Drops the presenter's caches, updates the language tip, then scrolls to the top and
	 * refreshes so the list reloads for the new language.
	 */
	public void onLanguageChanged(Language data) {
		Logger.d("onChangeLanguage :" + tab.tabId);
		if (presenter != null) {
			presenter.clearAllCache();
		}
		// Once the user has picked a language the tip is hidden; until then it shows the cached
		// user's language when both the text view and user info exist.
		if (SharedPrefsUtils.getBoolean3(getContext(), "common_config", "has_selected_language", false)) {
			hideLanguageTip();
		} else {
			if (languageTextView != null && SocialManager.getInstance().getCachedUserInfo() != null) {
				languageTextView.setText(SocialManager.getInstance().getCachedUserInfo().getLanguage());
			}
		}
		scrollToTopAndRefresh();
	}

	@Override
	public void showFollowResult(boolean success) {
		if (isAdded() && getContext() != null) {
			Toast.makeText(App.getInstance().getApplicationContext(), success ? R.string.follow_success : R.string.follow_fail,
					Toast.LENGTH_SHORT).show();
		}
	}

	public boolean isTabHidden() {
		return hidden;
	}

	public boolean isLoadBlocked() {
		return loadBlocked;
	}

	@Override
	public void setRefreshing(boolean refreshing) {
		loadBlocked = refreshing;
	}

	/**
	 * Does nothing without a presenter. It jumps to item 0 at once, then after 400 ms triggers
	 * recyclerView.refresh on the main thread, which calls refreshData through the loading
	 * listener.
	 */
	public void scrollToTopAndRefresh() {
		Logger.d(" refresh, tab:" + tab + ", fenravoPresenter:" + presenter + ", this:" + this);
		if (presenter != null) {
			final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			layoutManager.scrollToPosition(0);
			Observable.just("").delay(400, TimeUnit.MILLISECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
				@Override
				public void onCompleted() {

				}

				@Override
				public void onError(Throwable e) {

				}

				@Override
				public void onNext(String integer) {
					recyclerView.refresh();
				}
			});
		}
	}

	@Override
	public void onRequestCompleted() {
		// Returns early when detached, hidden or load-blocked; otherwise a null or empty adapter
		// shows the empty view and any items show the list.
		if (!isAdded() || isTabHidden() || isLoadBlocked()) {
			return;
		}
		if (adapter == null || adapter.getItemCount() == 0) {
			showEmptyView();
		} else {
			showList();
		}
	}

	@Override
	public void prepare() {
	}

	@Override
	public void setSwipeEnabled(boolean isEnabled) {
		hidden = isEnabled;
	}

	@Override
	public void showActionResult(FenravoItem item, int action, boolean success) {
		// Only failed actions 0 or 1 reset the item's user action to -1, and they redraw the
		// whole list.
		if (!success) {
			if (action == 1 || action == 0) {
				item.setUserAction(-1);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Loads the first page only when needInitData is set or the list is empty, and turns
	 * needInitData off so that a later id delivery does not reload it. It always records and saves
	 * the type for this tab.
	 */
	@Override
	public void onRecommendIdsLoaded(List<Integer> objectIds, int recommendType) {
		Logger.d("putRecommendJokeIdList idList:" + objectIds.size() + " type:" + recommendType + ", needInitData:" + needInitData);
		if (recyclerView == null || adapter == null) {
			return;
		}
		if (!isAdded()) {
			return;
		}
		if (needInitData || adapter.getItemCount() == 0) {
			needInitData = false;
			presenter.loadItemsByIds(objectIds.subList(0, objectIds.size() > getPageSize() ? getPageSize() : objectIds.size()), recommendType, true);
		}
		this.recommendType = recommendType;
		SharedPrefsUtils.putInt3(getContext(), "fenravo_prefs", "recommend_type_for_tab" + tab.tabId, this.recommendType);
	}

	/**
	 * Readiness is network connectivity alone; claimPendingReward, loadMore and refreshData all
	 * gate on it.
	 */
	@Override
	public boolean isReady() {
		return CommonUtils.isNetworkConnected(getContext());
	}

	@Override
	public int getListItemCount() {
		return adapter != null ? adapter.getItemCount() : 0;
	}

	/**
	 * Shows the points popup only when attached, successful and with points above 0.
	 */
	@Override
	public void showRewardResult(int actionType, boolean success, int points) {
		Logger.d("showPostRewardResult, point:" + points + ", result:" + success);
		if (isAdded() && success && points > 0) {
			if (actionType == 101) {
				RewardPopupView.getInstance().showRewardPoint(getActivity(), points);
			} else {
				RewardPopupView.getInstance().showRewardPoint(getActivity(), points);
			}
		}
	}

	/**
	 * Acts each time the tab becomes visible with a presenter. Stored type 0 sets needInitData and
	 * requests network ids, so the first delivered batch is shown as a refresh. A stored type with
	 * a pending language-change flag runs onLanguageChanged and clears the flag; otherwise local
	 * ids and items load. The daily count clear follows every time.
	 */
	@Override
	protected void onVisibleChanged(boolean isVisibleToUser) {
		Logger.i("onFragmentVisibleChange " + isVisibleToUser + ", tab:" + tab);
		if (isVisibleToUser && presenter != null) {
			recommendType = SharedPrefsUtils.getInt3(getContext(), "fenravo_prefs", "recommend_type_for_tab" + tab.tabId, 0);
			Logger.d("recommendType:" + recommendType);
			if (recommendType == 0) {
				needInitData = true;
				presenter.requestNetRecommendIds(tab.tabId, 1);
			} else {
				if (SharedPrefsUtils.getBoolean3(getContext(), "fenravo_prefs", "language_change_" + tab.tabId, false)) {
					Language language = new Language();
					// Builds the Language value from the signed-in user's stored language, which
					// onLanguageChanged receives.
					language.setValue(SocialManager.getInstance().getUserInfo(getContext()).getLanguage());
					onLanguageChanged(language);
					SharedPrefsUtils.putBoolean3(getContext(), "fenravo_prefs", "language_change_" + tab.tabId, false);
				} else {
					presenter.loadLocalRecommendIds(tab.tabId, recommendType);
					presenter.initItems();
				}
			}
			clearDailyTabCache();
			setDataLoaded(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
		// 11001 redraws only for this tab; 11002 redraws on RESULT_OK; 11005 updates the
		// language text and hides the tip later; 11003 is consumed here and never reaches super.
		if (11001 == requestCode && data != null) {
			int tabId = data.getIntExtra("fenravo_tab", -1);
			if (tabId == tab.tabId) {
				data.getIntExtra("fenravo_index", -1);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if (11002 == requestCode && resultCode == Activity.RESULT_OK) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if (11005 == requestCode && data != null) {
			String prefer_language = data.getStringExtra("prefer_language_text");
			if (languageTextView != null) {
				languageTextView.setText(prefer_language);
			}
			Observable.just("").delay(1, TimeUnit.SECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
				@Override
				public void onCompleted() {

				}

				@Override
				public void onError(Throwable e) {

				}

				@Override
				public void onNext(String s) {
					hideLanguageTip();
				}
			});

		} else if (11003 != requestCode) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Takes the tab from the "fenravo_tab" argument when present and the enter mode from the
	 * activity intent. Any existing presenter is reset before it is replaced, so each attach gets
	 * a fresh presenter bound to this view.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getArguments() != null) {
			tab = getArguments().getParcelable("fenravo_tab");
		}
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			this.enterMode = intent.getIntExtra("enter_mode", 0);
		}
		if (presenter != null) {
			presenter.reset();
		}
		presenter = new HomeRecommendPresenter(this, HomeDataManager.getInstance());
		Logger.d(" onAttach, tab:" + tab + " enterMode:" + enterMode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(" oncreate, tab:" + tab + ", this:" + this);
	}

	/**
	 * Lazily creates a default "For U" tab with id -1; other methods read tab.tabId directly and
	 * need tab to be set first.
	 */
	@Override
	public FenravoHomeTab getHomeTab() {
		if (tab == null) {
			// use defaults
			tab = new FenravoHomeTab("For U", -1);
		}
		return tab;
	}

	/**
	 * Lets a factory set the tab before onAttach reads it back from the arguments.
	 */
	void setTab(FenravoHomeTab tab) {
		this.tab = tab;
	}

	@Override
	public void showEmptyState() {
		// Same gate as onRequestCompleted. It ends load-more and sets the empty status text, then
		// shows the empty view for an empty list or redraws a non-empty one.
		if (!isAdded() || isTabHidden() || isLoadBlocked()) {
			return;
		}
		if (recyclerView != null) {
			recyclerView.loadMoreComplete();
			XRecyclerViewUtils.setRefreshStatusText(recyclerView, getString(R.string.fenravo_load_empty));
		}
		if (adapter != null) {
			if (adapter.getItemCount() == 0) {
				showEmptyView();
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Shows the network toast only while attached with a context; loadMore and refreshData call it
	 * when offline.
	 */
	@Override
	public void release() {
		if (!isAdded() || getContext() == null) {
			return;
		}
		Toast.makeText(App.getInstance().getApplicationContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Subclasses map an adapter position to its item; a null result skips view tracking and the
	 * reward claim in reportScrolledItem.
	 */
	protected abstract FenravoItem getItemAt(A adapter, int position);
}
