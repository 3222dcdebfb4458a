/*
 * Shows one home feed tab as a pull-to-refresh list and serves as the view for a
 * HomeRecommendPresenter, which it creates in onAttach and resets in onDetach. Pull-to-refresh and
 * load-more call the presenter's pullUp and pullDown. The presenter answers through showMoreItems,
 * showItemsAt, showItems, showItem and insertItems, which put items into the HomeFeedAdapter.
 * After new items arrive, loadCachedItems requests recommended items whose config section and page
 * match this tab and its stored load count. The For U tab (id -1) also listens to HomeDataManager
 * for recommend config updates, and a WhatsApp status section is loaded from storage on a bus
 * event or when the tab becomes visible.
 */
package in.fenravo.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

import in.fenravo.App;
import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.FileGroup;
import in.fenravo.bean.FileItem;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.MessageEvent;
import in.fenravo.data.network.entity.RecommendConfig;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.showVideo.ShowVideoActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.ui.userRcmd.RcmdMoreUserActivity;
import in.fenravo.ui.userSave.ShowMediaActivity;
import in.fenravo.ui.whatsappstatus.FenravoStatusActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.EventReporter;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.FenravoHelper;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.StoragePaths;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.FenravoItemLayout;
import in.fenravo.widget.RefreshHeaderView;
import in.fenravo.widget.RewardPopupView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements HomeTabView for presenter callbacks, HomeItemListener for clicks from the adapter's
 * rows, and HomeDataManager.RcmdConfigListener, which is registered in onCreate only for tab id
 * -1.
 */
public class FenravoFragment extends BaseContentFragment implements HomeTabView,
		HomeItemListener, HomeDataManager.RcmdConfigListener {

	/**
	 * Created in onAttach, or lazily in handleEvent, and set to null in onDetach, so callers check
	 * it for null before use.
	 */
	private HomeView presenter;
	/**
	 * Read from the fenravo_tab argument in onAttach. onCreate, onDestroy and many callbacks read
	 * tab.tabId without a null check, so it must be set before onCreate. getHomeTab substitutes a
	 * For U tab with id -1 when it is null.
	 */
	private FenravoHomeTab tab;
	private TextView emptyView;
	private XRecyclerView recyclerView;
	private HomeFeedAdapter adapter;
	/**
	 * Pending 1.5 s delay started by scrolling. Each new first visible position cancels the
	 * previous one, so only the final settle runs checkReward and trackView.
	 */
	private Subscription loadSubscription;
	private RecyclerView.OnChildAttachStateChangeListener attachListener;
	private LinearLayoutManager layoutManager;

	private boolean loadingMore = false;
	private boolean refreshing = false;
	/**
	 * First visible adapter position last seen by the scroll listener. It starts at -1 so the
	 * first real position always counts as a change.
	 */
	private int lastFirstVisiblePos = -1;
	/**
	 * Set once recommended items have been placed or requested. onAttach clears it. While it is
	 * set, requestRecommendItems does nothing and showMoreItems does not retry.
	 */
	private boolean hasRequest = false;

	/**
	 * Set by showMoreItems on For U when a refresh brings no new items. requestRecommendItems
	 * clears it once it places or requests items. The 5 s wait in onVisibleChanged shows the empty
	 * view only if it is still set.
	 */
	private boolean needShowRecommend = false;
	/**
	 * Holds the host intent's enter_mode extra. A value of 4 on tab 0 makes showItems prepend the
	 * current created item, after which the extra is reset to 0.
	 */
	private int enterMode = 0;
	/**
	 * True until the first showMoreItems. On For U, only that first response with a positive
	 * offset triggers updateHotFragments.
	 */
	private boolean firstNetRequest = true;


	/**
	 * Adapter position checked in onResume. Nothing here changes it, so the first position is the
	 * one checked.
	 */
	private int statusPosition = 0;
	/**
	 * Holds the list last given to showTopics. It is passed to ShowMediaActivity together with the
	 * tapped index.
	 */
	private List<FileItem> statusList;

	public FenravoFragment(){
		statusList = new ArrayList<>();
		common.util.log.Logger.trace();
	}

	/**
	 * Clears every stored per-tab load count once at least a day has passed since the saved time,
	 * then saves the current time. With no saved time, the default of 0 makes the difference huge,
	 * so the first call always clears. Example: a time saved at 10:00 yesterday and a check at
	 * 10:05 today differ by more than DAY_IN_MILLIS, so the counts reset and loadCachedItems
	 * starts again from page 0.
	 */
	private void checkRecommendTime() {
		long prevTime = SharedPrefsUtils.getLong3(getContext(), "fenravo_prefs", "last_recommend_time", 0L);
		long currentTime = System.currentTimeMillis();
		if (currentTime - prevTime >= DateUtils.DAY_IN_MILLIS) {
			Logger.d("checkRecommendTime clear times data");
			SharedPrefsUtils.clearPreferences(getContext(), "tab_load_times_table");
			SharedPrefsUtils.putLong3(getContext(), "fenravo_prefs", "last_recommend_time", currentTime);
		}
	}

	private void launchWhatsApp(){
		// Checks for the package first, so a missing app shows a toast instead of launching a null
		// intent. A failed launch is only logged.
		boolean playStore = CommonUtils.isPackageInstalled(getContext(), "com.whatsapp");
		if (playStore) {
			try {
				startActivity(getContext().getPackageManager().getLaunchIntentForPackage("com.whatsapp"));
			} catch (Exception ex) {
				Logger.d("launchWhatsApp :" + ex.getLocalizedMessage());
			}
		} else {
			Toast.makeText(getContext(), R.string.whatsapp_no_install, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Works only when needShowRecommend is set and no request has been made yet. Items already
	 * pending in HomeDataManager are shown directly. Otherwise each config with section -1 is
	 * requested from the presenter. With no configs at all, it asks the activity to load them, and
	 * onRcmdConfigUpdated calls back here once they arrive.
	 */
	private void requestRecommendItems() {
		Logger.i("requestForURcmdItems needShowRecommend:" + needShowRecommend + " hasRequest:" + hasRequest);
		if (!hasRequest && needShowRecommend) {
			final int oldCount = adapter.getItemCount();
			final List<FenravoItem> items = HomeDataManager.getInstance().getPendingItems();
			Logger.d("requestForURcmdItems size:" + items.size());
			if (items.size() > 0) {
				hasRequest = true;
				needShowRecommend = false;
				// For an empty list, a non-filled placeholder is added first so the list has
				// content beside the recommended items.
				if (oldCount == 0) {
					showItem(FenravoItem.createPlaceholder(false), items.size());
				}
				// Walks from last to first. Because showItem forces position 0 on tab -1, item 0
				// ends on top. For [A, B], B is inserted first, then A goes above it.
				for (int i = items.size(); i > 0; i--) {
					showItem(items.get(i - 1), i - 1);
				}
			} else {
				final List<RecommendConfig> configs = HomeDataManager.getInstance().getRcmdItemConfigs();
				Logger.i("requestForURcmdItems size:" + configs.size());
				if (configs.size() > 0) {
					// When SocialManager reports a user who is not logged in, inline cards are
					// removed before the recommended items are requested.
					if (!SocialManager.getInstance().hasNoUser() && !SocialManager.getInstance().isLoggedIn()) {
						adapter.removeInlineCards();
					}
					hasRequest = true;
					needShowRecommend = false;
					int size = configs.size();
					int rcmdCount = 0;
					// Only configs with section -1 count. rcmdCount is both the place passed to
					// loadRecommendItem and the running total. For sections [-1, 2, -1], index 2 goes to
					// place 0 and index 0 to place 1, so rcmdCount ends at 2.
					for (int i = size; i > 0; i--) {
						if (configs.get(i - 1).getSection() == -1) {
							int id = configs.get(i - 1).getId();
							presenter.loadRecommendItem(id, rcmdCount, 0);
							rcmdCount++;
						}
					}
					Logger.d("requestForURcmdItems item count:" + oldCount);
					// The placeholder position is rcmdCount, the number of requests made, such as
					// 2 for two section -1 configs. On tab -1, showItem replaces it with 0.
					if (oldCount == 0) {
						showItem(FenravoItem.createPlaceholder(false), rcmdCount);
					}
				} else if (configs.size() == 0) {
					// Only a FenravoActivity host can load the configs. Otherwise nothing happens
					// until a config update arrives.
					if (getActivity() instanceof FenravoActivity) {
						((FenravoActivity) getActivity()).initRecommendConfig();
					}
				}
			}
		}
	}

	@Override
	public void onVideoFullscreen() {
		if (getActivity() instanceof FenravoActivity) {
			((FenravoActivity) getActivity()).applyVideoFullscreenBarStyle();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.e_;
	}

	public boolean shouldAutoRefresh() {
		return false;
	}

	@Override
	protected void initViews() {
		FenravoHelper.shouldAutoPlay(getContext());
		FenravoHelper.canLoadMultiFramePreview(getContext());
		// A tap on the content view retries loading only when neither the refreshing nor the
		// loading-more flag is set, so taps during a load are ignored.
		contentView.setOnClickListener(v -> {
			if (!isRefreshing() && !isLoadingMore()) {
				if (isRemoteTab()) {
					presenter.pullUp();
				} else {
					requestRecommendItems();
				}
			}
		});
		emptyView = (TextView) contentView.findViewById(R.id.o9);
		recyclerView = (XRecyclerView) contentView.findViewById(R.id.o_);
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				// When offline, the header closes at once and release shows the network toast
				// instead of calling the presenter.
				if (!isReady()) {
					recyclerView.refreshComplete();
					release();
					return;
				}
				((FenravoActivity)getActivity()).initSocialIfUnregistered();
				if (presenter != null) {
					if(isRemoteTab()) {
						presenter.pullUp();
					} else {
						// A non-remote tab has nothing to fetch, so after one second the header
						// just shows the empty text. The null check covers a view destroyed during
						// the wait.
						Observable.just("").delay(1L, TimeUnit.SECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
								.subscribe(new Subscriber<String>() {
							@Override
							public void onNext(String s) {
								if(recyclerView!=null)
									XRecyclerViewUtils.setRefreshStatusText(recyclerView, getString(R.string.fenravo_load_empty));
							}

							@Override
							public void onCompleted() {
							}

							@Override
							public void onError(Throwable e) {
							}
						});
					}
				}
			}

			@Override
			public void onLoadMore() {
				if (!isReady()) {
					// When offline, load-more ends with the network hint in the footer plus the
					// toast from release.
					XRecyclerViewUtils.setLoadingDoneHint(recyclerView, getString(R.string.network_unable));
					release();
					return;
				}
				((FenravoActivity)getActivity()).initSocialIfUnregistered();
				if (presenter != null) {
					if(isRemoteTab()) {
						presenter.pullDown();
					} else {
						// Same one-second wait as refresh, but the empty text goes into the
						// load-more footer hint.
						Observable.just("").delay(1L, TimeUnit.SECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
								.subscribe(new Subscriber<String>() {
									@Override
									public void onNext(String s) {
										if(recyclerView!=null)
											XRecyclerViewUtils.setLoadingDoneHint(recyclerView, getString(R.string.fenravo_load_empty));
									}

									@Override
									public void onCompleted() {
									}

									@Override
									public void onError(Throwable e) {
									}
								});
					}
				}

			}
		});

		// Views that implement ItemCallback get onAttachedToList when attached and
		// onDetachedFromList(true) when detached, so their state follows on-screen presence.
		attachListener = new RecyclerView.OnChildAttachStateChangeListener(){

			@Override
			public void onChildViewAttachedToWindow(View view) {
				if(view instanceof ItemCallback){
					((ItemCallback)view).onAttachedToList();
				}
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {
				if(view instanceof ItemCallback){
					((ItemCallback) view).onDetachedFromList(true);
				}
			}
		};
		recyclerView.addOnChildAttachStateChangeListener(attachListener);
		setViewPadding(recyclerView, false, true);
		layoutManager = new CustomLinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		adapter = new HomeFeedAdapter();
		adapter.setItemListener(this);
		adapter.setSelectable(getUserVisibleHint());
		adapter.setTabId(tab.tabId);
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new HomeFeedAdapter.SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.ej)));
		// Item views are not cached off screen, and views of types 3 and 5 are not kept in the
		// pool, so those rows are created again when they come back into view.
		recyclerView.setItemViewCacheSize(0);
		recyclerView.getRecycledViewPool().setMaxRecycledViews(3, 0);
		recyclerView.getRecycledViewPool().setMaxRecycledViews(5, 0);
		recyclerView.setRefreshHeader(new RefreshHeaderView(getContext()));
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
				// Reacts only when the first visible position changes to a valid position,
				// skipping the -1 reported when nothing is laid out.
				if(lastFirstVisiblePos != firstVisibleItemPosition && firstVisibleItemPosition >= 0){
					lastFirstVisiblePos = firstVisibleItemPosition;
					if(loadSubscription!=null && !loadSubscription.isUnsubscribed()){
						loadSubscription.unsubscribe();
					}
					// Debounces: the delay runs on the io scheduler and is delivered on the main
					// thread, so checkReward and trackView fire 1.5 s after scrolling settles on a
					// new top row. Example: scrolling from 3 to 4 to 5 within 1.5 s cancels the
					// first two delays and reports only 5.
					loadSubscription = Observable.just("scroll").delay(1500L, TimeUnit.MILLISECONDS)
							.subscribeOn(rx.schedulers.Schedulers.io())
							.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
							.subscribe(new Subscriber<String>() {
						@Override
						public void onNext(String state) {
							checkReward();
							// Reads lastFirstVisiblePos when the delay fires, not when it was
							// scheduled. A null item is skipped.
							FenravoItem item = adapter.getItem(lastFirstVisiblePos);
							if(item!=null){
								EventTracker.trackView(item.fenravoId);
							}
						}

						@Override
						public void onCompleted() {
							loadSubscription.unsubscribe();
						}
						@Override
						public void onError(Throwable e) {
							loadSubscription.unsubscribe();
						}
					});
				}
			}
		});

		recyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On tab 1, touches close the parent's actions menu. Returning false lets the list
				// still handle the touch and scroll.
				if(tab.tabId == 1){
					Fragment parent = getParentFragment();
					if(parent instanceof FenravoHomeFragment){
						((FenravoHotFragment)parent).closeActionsMenu();
					}
				}
				return false;
			}
		});

		// The extra listener on For U only logs the visible range.
		if (tab.tabId == -1) {
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

				int lastVisible = 0, firstVisible = 0;
				@Override
				public void onScrolled(RecyclerView recyclerView, int i, int i2) {
					super.onScrolled(recyclerView, i, i2);
					firstVisible = layoutManager.findFirstVisibleItemPosition();
					lastVisible = layoutManager.findLastVisibleItemPosition();
					Logger.d("onScrolled : first :" + firstVisible + " -- last:" + lastVisible);
				}

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				}

			});
		}

	}

	/**
	 * Turns the app's active count into a reward count through CommonUtils.getRewardCount. When
	 * that count is positive and the device is online, it subtracts it from the active count and
	 * posts reward action 101. Example: count 7 with realCount 5 leaves 2 for later. When offline,
	 * the count is left unchanged and retried on the next scroll settle.
	 */
	public void checkReward(){
		int count = App.getInstance().getActiveCount();
		int realCount = CommonUtils.getRewardCount(getContext(), count);
		Logger.d("checkReward, count:" + count + ", realCount:" + realCount);
		if(realCount > 0){
			if(presenter!=null && isReady()) {
				App.getInstance().setActiveCount(count - realCount);
				presenter.postRewardAction(101, realCount, 0);
			}
		}
	}

	public void showList() {
		if (emptyView.getVisibility() != View.GONE) {
			emptyView.setVisibility(View.GONE);
		}
		if (recyclerView.getVisibility() != View.VISIBLE) {
			recyclerView.setVisibility(View.VISIBLE);
		}
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	/**
	 * Scrolls to the top first, then waits 400 ms on the main thread before starting the refresh
	 * header, so the refresh begins after the jump. The null check covers a view destroyed in
	 * between.
	 */
	public void refreshList() {
		Logger.d(" refresh, tab:" + tab + ", fenravoPresenter:" + presenter + ", this:" + this);
		if (presenter != null) {
			int offsetY = 0;
			((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, offsetY);
			Observable.just("").delay(400L, TimeUnit.MILLISECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<String>() {
				@Override
				public void onNext(String s) {
					if(recyclerView!=null)
						recyclerView.refresh();
				}

				@Override
				public void onCompleted() {
				}

				@Override
				public void onError(Throwable e) {
				}
			});
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleEvent(MessageEvent msg) {
		// Message id 6 reloads the status files. A presenter is created here if the fragment has
		// none at that moment.
		if (msg != null && msg.getMessageId() == 6) {
			if (presenter == null) {
				presenter = new HomeRecommendPresenter(this, HomeDataManager.getInstance());
			}
			presenter.loadStatusFiles(StoragePaths.whatsappStatusDir);
		}
	}

	@Override
	protected void onVisibleChanged(boolean currentVisible) {
		Logger.i("onFragmentVisibleChange isVisible:" + currentVisible + ", tab:" + tab);
		// Each time the tab becomes visible with a presenter, it reloads items and the status
		// section, runs the daily reset check, then marks the data loaded.
		if (currentVisible && presenter != null) {
			if (isRemoteTab()) {
				presenter.initItems();
			} else {
				((FenravoActivity)getActivity()).initSocialIfUnregistered();
				int rcmdSize = HomeDataManager.getInstance().getRcmdItemConfigs().size();
				if (rcmdSize > 0) {
					requestRecommendItems();
				} else {
					// With no configs yet, waits 5 s. If recommended items still have not been
					// placed by then, it shows the empty text and the empty view.
					Observable.just("").delay(5L, TimeUnit.SECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
							.subscribe(new Subscriber<String>() {
						@Override
						public void onNext(String s) {
							Logger.d("wait 5s, onNext needShowRecommend:" + needShowRecommend);
							if (recyclerView != null && needShowRecommend) {
								XRecyclerViewUtils.setRefreshStatusText(recyclerView, getString(R.string.fenravo_load_empty));
								showEmptyView();
							}
						}

						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable e) {
						}
					});
				}

			}
			// Without storage permission, the status section is set to an empty list instead of
			// being read from disk.
			if(EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)){
				presenter.loadStatusFiles(StoragePaths.whatsappStatusDir);
			}else {
				showTopics(new ArrayList<>());
			}
			checkRecommendTime();
			setDataLoaded(true);
		}
	}

	public void setAdapterEditable(boolean editable) {
		if(adapter != null) {
			adapter.setEditable(editable);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void showTopics(List<FileItem> fileItems) {
		// Replaces the status section and its copy in statusList. The click listener is set again
		// on each call.
		FileGroup topics = new FileGroup(R.drawable.bv, "WhatsApp Status Saver", fileItems);
		statusList.clear();
		statusList.addAll(fileItems);
		adapter.setSection(topics);
		adapter.notifyDataSetChanged();
		adapter.setItemClickListener((View v) -> {
			Logger.d("onStatusClick :" + v.getTag());
			switch (v.getId()) {
				case R.id.a95:
					FenravoStatusActivity.start(getContext());
					logExploreEvent("status_more", null);
					break;
				case R.id.h1:
					FenravoStatusActivity.start(getContext());
					logExploreEvent("status_new", null);
					break;
				// Opens WhatsApp only when storage permission is granted. Otherwise it requests
				// the permission with request code 109.
				case R.id.jz:
					boolean hasPermission = EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions);
					if (hasPermission) {
						launchWhatsApp();
					} else {
						EasyPermissions.requestPermissions(getActivity(), getResources().getString(R.string.permisison_request_msg),
								109, AppConstants.storagePermissions);
					}
					break;
				case R.id.r7:
					Object tag = v.getTag();
					// The tapped thumbnail's tag holds its index in statusList. Any other tag type
					// is ignored.
					if(tag instanceof Integer) {
						ShowMediaActivity.startForStatus(getActivity(), statusList, (Integer) tag, true);
						logExploreEvent("status", null);
					}
					break;
			}
		});
	}

	@Override
	public void onRcmdConfigUpdated() {
		Logger.i("onRecommendConfigComplete");
		requestRecommendItems();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
		// A detail result refreshes the list only when its fenravo_tab matches this tab. Results for
		// 11002 and 11003 need RESULT_OK.
		if (11001 == requestCode && data != null) {
			int tabId = data.getIntExtra("fenravo_tab", -1);
			if (tabId == tab.tabId) {
				int pos = data.getIntExtra("fenravo_index", -1);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ((11002 == requestCode || 11003 == requestCode) && resultCode == Activity.RESULT_OK) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Runs before onCreate, so tab is set here for onCreate's tabId check. Any old presenter is
	 * reset and a new one is created. hasRequest is cleared so recommended items can be requested
	 * again after a re-attach.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getArguments() != null) {
			tab = getArguments().getParcelable("fenravo_tab");
		}
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			enterMode = intent.getIntExtra("enter_mode", 0);
		}
		hasRequest = false;
		if(presenter!=null){
			presenter.reset();
		}
		presenter = new HomeRecommendPresenter(this, HomeDataManager.getInstance());
		Logger.d(" onAttach, tab:" + tab + " enterMode:" + enterMode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only For U listens for recommend config updates. onDestroy removes the listener under
		// the same test.
		if (tab.tabId == -1) {
			HomeDataManager.getInstance().addListener(this);
		}
		// Paired with unregister in onDestroy. handleEvent receives events on the main thread.
		EventBus.getDefault().register(this);
		Logger.d(" oncreate, tab:" + tab + ", this:" + this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (tab.tabId == -1) {
			HomeDataManager.getInstance().removeListener(this);
		}
		Logger.d(tab);
		// Drops the attach listener and the views. Later presenter callbacks see recyclerView as
		// null and skip their work.
		if (recyclerView != null) {
			recyclerView.removeOnChildAttachStateChangeListener(attachListener);
			recyclerView.destroy();
			recyclerView = null;
			contentView = null;
		}
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Resetting and clearing the presenter makes the null checks elsewhere skip presenter
		// calls until onAttach creates a new one.
		if (presenter != null) {
			presenter.reset();
			presenter = null;
		}
		contentView = null;
		Logger.d("onDetach, tab:" + tab);
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.d(tab);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinds the status row at statusPosition when it is on screen as a FenravoItemLayout.
		if(tab.tabId == -1 && layoutManager.findViewByPosition(statusPosition) != null
				&& layoutManager.findViewByPosition(statusPosition) instanceof FenravoItemLayout) {
			adapter.notifyItemChanged(statusPosition);
		}
		if(layoutManager.findViewByPosition(statusPosition) != null
				&& layoutManager.findViewByPosition(statusPosition) instanceof FenravoItemLayout) {
			adapter.notifyDataSetChanged();
		}
		Logger.d(tab);
	}

	/**
	 * On a load error, the adapter is emptied and its contents are logged under this tab's id.
	 */
	@Override
	public void showLoadError() {
		if(adapter != null) {
			adapter.clearItems();
			adapter.logItems(getHomeTab().tabId);
		}else {
			Logger.d("fenravoItemAdapter is null");
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (adapter != null) {
			adapter.setSelectable(isVisibleToUser);
		}
	}

	@Override
	public void onRecommendIdsLoaded(List<Integer> ids, int recommendType) {

	}

	@Override
	public FenravoHomeTab getHomeTab() {
		// Falls back to a For U tab with id -1 and keeps it, so later reads of tab see the same
		// value.
		if (tab == null) {
			tab = new FenravoHomeTab("For U", -1);
		}
		return tab;
	}

	@Override
	public void release() {
		// Shows the network toast only while the fragment is attached, so late calls need no valid
		// context.
		if (isAdded() && getContext() != null) {
			Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Puts the tab in the arguments so onAttach can restore it after the fragment is recreated,
	 * and also sets it directly.
	 */
	public static FenravoFragment newInstance(FenravoHomeTab tab) {
		FenravoFragment fragment = new FenravoFragment();
		Bundle args = new Bundle();
		args.putParcelable("fenravo_tab", tab);
		fragment.setArguments(args);
		fragment.setTab(tab);
		return fragment;
	}

	/**
	 * Only an empty result is reported to the parent. The parent fragment must be an
	 * FenravoHotFragment or the cast in notifyParentTab throws.
	 */
	private void toastLoadResult(int size) {
		Logger.d("toastTheResult size:" + size);
		if (size == 0) {
			notifyParentTab(getString(R.string.fenravo_load_empty));
		}
	}

	/**
	 * Ready means the network is connected. Refresh, load-more and checkReward all stop here when
	 * offline.
	 */
	@Override
	public boolean isReady() {
		return CommonUtils.isNetworkConnected(getContext());
	}

	@Override
	public void onLoadFinished() {

	}

	/**
	 * Stores into refreshing, which isRefreshing reports. While set, content clicks,
	 * onRequestCompleted and showEmptyState do nothing.
	 */
	@Override
	public void setSwipeEnabled(boolean enable) {
		refreshing = enable;
	}

	public void showEmptyView() {
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setText(R.string.fenravo_tab_empty);
		recyclerView.setVisibility(View.GONE);
	}

	@Override
	public int getListItemCount() {
		return adapter != null ? adapter.getItemCount() : 0;
	}

	@Override
	public void onVideoReplay() {
		if (getActivity() instanceof FenravoActivity) {
			((FenravoActivity) getActivity()).applyDefaultBarStyle();
		}
	}

	@Override
	public int getPageSize() {
		return 20;
	}

	void setTab(FenravoHomeTab tab) {
		this.tab = tab;
	}

	/**
	 * Stores into loadingMore, not refreshing. isLoadingMore reports it, and it gates the same
	 * checks as the refreshing flag.
	 */
	@Override
	public void setRefreshing(boolean loadingMore) {
		this.loadingMore = loadingMore;
	}

	/**
	 * Does nothing while detached or while either flag is set. Otherwise it shows the list when
	 * the adapter has rows, or the empty view when it has none.
	 */
	@Override
	public void onRequestCompleted() {
		if(isAdded() && !isRefreshing() && !isLoadingMore()){
			boolean hasData = adapter != null && adapter.getItemCount() != 0;
			if(hasData){
				showList();
			}else{
				showEmptyView();
			}
		}
	}

	/**
	 * Both notify methods cast the parent to FenravoHotFragment and report under this tab's id.
	 */
	public void notifyParentTabError(int resId) {
		FenravoHotFragment fenravoHotFragment = (FenravoHotFragment)getParentFragment();
		fenravoHotFragment.syncCurrentPage(getHomeTab().tabId, resId);
	}

	public void notifyParentTab(String message) {
		FenravoHotFragment fenravoHomeFragment = (FenravoHotFragment)getParentFragment();
		fenravoHomeFragment.syncCurrentPageName(getHomeTab().tabId, message);
	}

	/**
	 * Uses a per-tab counter in tab_load_times_table as the page number. Each call requests the
	 * configs whose section equals this tab id and whose page equals the counter, then increments
	 * the counter. Example: on tab 2 with counter 1, a config with section 2, page 1 and place 3
	 * is requested with place 3 and the given startPosition, and the counter becomes 2. With no
	 * configs, the counter is left unchanged.
	 */
	void loadCachedItems(int startPosition) {
		List<RecommendConfig> configs = HomeDataManager.getInstance().getRcmdItemConfigs();
		if(configs.size() > 0) {
			//check load times when recommend data is loaded
			int times = SharedPrefsUtils.getInt3(getContext(), "tab_load_times_table", String.valueOf(tab.tabId), 0);
			Logger.i("loadTimes:" + times + " tab:" + tab.tabId + " startPosition:" + startPosition);
			for(RecommendConfig config : configs){
				if(config.getSection() == tab.tabId && config.getPage() == times){
					presenter.loadRecommendItem(config.getId(), config.getPlace(), startPosition);
				}
			}
			SharedPrefsUtils.putInt3(getContext(), "tab_load_times_table", String.valueOf(tab.tabId), times + 1);
		}
	}

	private void logExploreEvent(String itemId, String itemName){
		// Every explore event carries the fixed item id "account" and the account id as the item
		// name. A non-empty itemName goes in CONTENT, and the event name is explore_ followed by
		// itemId.
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getContext());
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
				String.valueOf(SocialManager.getInstance().getAccountId()));
		if(!TextUtils.isEmpty(itemName)){
			bundle.putString(FirebaseAnalytics.Param.CONTENT, itemName);
		}
		analytics.logEvent("explore_" + itemId, bundle);
	}

	@Override
	public void showEmptyState() {
		// Closes both the header and the footer and reports the error to the parent. It shows the
		// empty view only when nothing is listed; existing rows are kept and redrawn.
		if (isAdded() && !isRefreshing() && !isLoadingMore()) {
			if (recyclerView != null) {
				recyclerView.loadMoreComplete();
				recyclerView.refreshComplete();
			}
			notifyParentTabError(R.string.fenravo_tab_loading_error);
			if(adapter !=null){
				if (adapter.getItemCount() == 0) {
					showEmptyView();
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Handles a pull-to-refresh result. New items go on top with a header hint formatted with
	 * offset, then cached recommendations are requested from position 0. On For U, an offset of 0
	 * with no request yet marks recommendations as needed and requests them. An offset of 0 also
	 * sends the empty message to the parent tab.
	 */
	@Override
	public void showMoreItems(List<FenravoItem> items, int offset) {
		Logger.i("putPullDownFenravoItems ");
		if (recyclerView != null && isAdded() && adapter != null) {
			if (items.size() > 0) {
				String hint = getContext().getString(R.string.refresh_content_done);
				XRecyclerViewUtils.setRefreshStatusText(recyclerView, String.format(hint, offset));
				adapter.prependItems(items);
				loadCachedItems(0);
			} else {
				XRecyclerViewUtils.setRefreshStatusText(recyclerView, getString(R.string.fenravo_load_empty));
			}
			if(tab.tabId == -1) {
				if (offset == 0 && !hasRequest) {
					Logger.i("No injoys ForU tab, try to get recommend list");
					needShowRecommend = true;
					requestRecommendItems();
				}
				Logger.i("putPullDownFenravoItems firstNetRequest:" + firstNetRequest);
				if (offset > 0 && firstNetRequest) {
					((FenravoHomeFragment) getParentFragment()).updateHotFragments(-1, true);
				}
			}
			firstNetRequest = false;
			toastLoadResult(offset);
		}
	}

	/**
	 * Handles a load-more result. Cached recommendations are requested with the item count before
	 * the new items are appended, so startPosition is the old end of the list.
	 */
	@Override
	public void showItemsAt(List<FenravoItem> items, int offset) {
		Logger.i("putPullUpFenravoItems ");
		if (recyclerView != null && isAdded() && adapter != null) {
			recyclerView.loadMoreComplete();
			if (items.size() > 0) {
				int totalCount = adapter.getItemCount();
				loadCachedItems(totalCount);
				adapter.appendItems(items);
			}
			adapter.logItems(getHomeTab().tabId);
			toastLoadResult(offset);
		}
	}

	@Override
	public void insertItems(List<FenravoItem> items, int[] dest, boolean load) {
		if (recyclerView != null && isAdded() && adapter !=null) {
			adapter.insertItemsAt(items, dest, load);
			// On For U, inserting also closes any open header or footer.
			if (tab.tabId == -1) {
				recyclerView.loadMoreComplete();
				recyclerView.refreshComplete();
			}

		}
	}

	@Override
	public void showItem(FenravoItem item, int pos) {
		if (recyclerView != null && isAdded() && adapter !=null) {
			// An item already listed is removed first, so it appears only once, at the new
			// position.
			if(adapter.getItems().contains(item)){
				adapter.getItems().remove(item);
			}
			Logger.i("putRcmdItemAtPosition, fenravoItem :" + item + ", pos:" + pos+", tab:"+tab.tabId);
			if (tab.tabId == -1) {
				recyclerView.loadMoreComplete();
				recyclerView.refreshComplete();
				// On For U, every single item goes to the top, whatever pos was passed.
				pos = 0;
			}
			adapter.insertItem(item,pos);
		}
	}

	@Override
	public void showItems(List<FenravoItem> items) {
		Logger.i("putLocalFenravoItems ");
		if (recyclerView != null && adapter != null) {
			recyclerView.loadMoreComplete();
			adapter.appendItems(items);
			adapter.logItems(getHomeTab().tabId);

			boolean needRefresh = true;
			if (!items.isEmpty()) {
				long lastItemCreateTime = items.get(0).createTime;
				long interval = System.currentTimeMillis() - lastItemCreateTime;
				Logger.d("putLocalFenravoItems, updateInterval:" + interval);
				if(interval > DateUtils.HOUR_IN_MILLIS){
					needRefresh = true;
				}else{
					needRefresh = false;
				}
			}
			// Entering tab 0 in mode 4 puts the current created item on top, in both the adapter
			// and HomeDataManager's cache for the tab. It then resets the intent's enter_mode so
			// this happens once, and skips the refresh.
			if(tab.tabId == 0 && enterMode == 4){
				Logger.d("putLocalFenravoItems, enter from contribute mode");
				FenravoItem createdItem = FenravoHelper.getCurrentItem();
				if(createdItem!=null) {
					List<FenravoItem> toCacheItems = new ArrayList<>();
					toCacheItems.add(createdItem);
					adapter.prependItems(toCacheItems);

					HomeDataManager.getInstance().prependItems(tab.tabId, toCacheItems);
				}
				getActivity().getIntent().putExtra("enter_mode", 0);
				needRefresh = false;
			}
			Logger.e("putLocalFenravoItems, needRefesh:" + needRefresh + ", size:" + items.size());
			if(needRefresh && recyclerView != null){
				recyclerView.refresh();
			}else{
				loadCachedItems(0);
			}
		}
	}

	@Override
	public void showFollowResult(boolean follow) {
		if (isAdded() && getContext() != null) {
			int resId = follow ? R.string.follow_success : R.string.follow_fail;
			Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(int position, FenravoItem item) {
		HomeItemCallbacks.onItemClicked(this, position, item);
	}

	@Override
	public void onItemDismissed(FenravoItem item) {
		if(adapter != null) {
			adapter.removeItem(item);
			// Both the adapter and the presenter drop the item, the presenter keyed by this tab's
			// id.
			presenter.removeItem(tab.tabId, item);
		}
	}

	@Override
	public void onItemMoved(FenravoItem item, int fromPos, int toPos) {
	}

	@Override
	public void onMultiPhotoClick(FenravoItem fenravoItem, int pos, View anchorView) {
		ShowFenravoCardActivty.startAtIndex(getContext(), fenravoItem, pos, tab.tabId);
	}

	@Override
	public void onItemChildClick(int pos, FenravoItem item, View coverView, View actionView) {
	}


	@Override
	public void showActionResult(FenravoItem item, int action, boolean success) {
		// A failed action 0 or 1 resets the item's user action to -1 and redraws, so the row no
		// longer shows it.
		if (!success) {
			if(action == 1 || action == 0){
				item.setUserAction(-1);
				if(adapter!=null) adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onOpenDetail(int pos, FenravoItem item, boolean inputComment) {
		// Type -2 with id 0 opens the more-users screen. Any other item opens the detail screen
		// for result 11001, which onActivityResult matches by fenravo_tab.
		if (item.fenravoType == -2 && item.fenravoId == 0) {
			Intent intent = new Intent(getContext(), RcmdMoreUserActivity.class);
			getContext().startActivity(intent);
		} else {
			((FenravoActivity)getActivity()).initSocialIfUnregistered();
			EventReporter.reportDetailPage(getContext(), item.fenravoId);
			fm.jiecao.jcvideoplayer_lib.JCVideoPlayer player = JCVideoPlayerManager.getCurrentJcvd();
			// When the current player's state is 3 or 1 and no comment input is requested,
			// STOP_ON_LEAVE is cleared before releaseAllVideos. The detail screen receives its
			// negation as fenravo_video_percent.
			if(!inputComment && player!=null &&
					(player.currentState == 3||player.currentState == 1)) {
				fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.STOP_ON_LEAVE = false;
			}
			fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.releaseAllVideos();
			Intent intent = new Intent(getContext(), FenravoDetailActivity.class);
			intent.putExtra("fenravo_tab", tab.tabId);
			intent.putExtra("fenravo_index", adapter.toDataIndex(pos));
			intent.putExtra("fenravo_comment_btn", inputComment);
			intent.putExtra("fenravo_video_percent", !fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.STOP_ON_LEAVE);
			startActivityForResult(intent, 11001);
		}
	}

	@Override
	public void onItemAction(int pos, FenravoItem item, int action) {
		if (presenter != null) {
			presenter.sendUserAction(item, action);
		}
	}

	@Override
	public void onFollowClick(int authorId, boolean follow) {
		((FenravoActivity)getActivity()).initSocialIfUnregistered();
		if(presenter != null) presenter.followAuthor(authorId, follow);
	}

	@Override
	public void onAuthorClick(int authorId, String authorName, String authorIcon) {
		// Opens the user screen for result 11002, which redraws the list on RESULT_OK.
		UserCenterActivity.startFromFragment(this, 11002, authorId, authorName, authorIcon, false);
	}

	@Override
	public void onMediaClick(int pos, FenravoItem item, View view, Rect rect) {
		// Type 5 opens the video screen. When JCVideoPlayerManager.getCurrentJcvd() returns non-null it uses startFromPlayer.
		if (item.fenravoType == 5) {
			if (JCVideoPlayerManager.getCurrentJcvd() != null) {
				fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.STOP_ON_LEAVE = false;
				ShowVideoActivity.start(this, item, tab.tabId, 0, true);
			} else {
				ShowVideoActivity.start(this, item, tab.tabId, 0);
			}
		} else {
			ShowFenravoCardActivty.start(getActivity(), item, view, rect);
		}
	}

	@Override
	public void showRewardResult(int type, boolean done, int point) {
		Logger.d("showPostRewardResult, point:" + point);
		// Shows a popup only when the reward is done and the point count is positive.
		if(isAdded() && done){
			if(point > 0) {
				if(type == 101) {
					RewardPopupView.getInstance().showRewardPoint(getActivity(), point);
				}else{
					RewardPopupView.getInstance().showRewardPoint(getActivity(), point);
				}
			}
		}
	}

	@Override
	public void prepare() {

	}

	@Override
	public void onItemFavoriteChanged(FenravoItem fenravoItem, boolean checked) {

	}

	private boolean isRemoteTab() {
		return true;
	}

}
