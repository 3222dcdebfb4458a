/*
 * Shows one home-feed tab as a pull-to-refresh list: the presenter pushes recommendation ids and
 * items back through the HomeTabView callbacks, and the fragment feeds them into HomeFeedAdapter
 * by prepending refresh results, appending cached or load-more results, or inserting single items.
 * Per-tab state lives in shared preferences: the recommend type, a language-change flag and a
 * counter that is reset daily and picks which page of RecommendConfig entries to insert. The tab
 * must be set before onCreate and initViews, by newInstance arguments read in onAttach or by
 * setTab, because nearly every method reads tab.tabId. Scroll-idle events drive view tracking,
 * read rewards, a three-second dwell effect and video auto-play. For tab 0 the scroll position is
 * handed to FenravoActivity on destroy and restored on the next showItems.
 */
package in.fenravo.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.logger.Logger;

import com.alsatec.fineadsdk.AdManager;
import com.alsatec.fineadsdk.model.CosAd;
import com.alsatec.fineadsdk.model.AdDataItem;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.ArrowRefreshHeader;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

import in.fenravo.App;
import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.RcmdItem;
import in.fenravo.bean.NamedItem;
import in.fenravo.bean.FileItem;
import in.fenravo.data.network.entity.Language;
import in.fenravo.data.network.entity.RecommendConfig;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.preferLanguage.LanguageDialog;
import in.fenravo.ui.showVideo.ShowVideoActivity;
import in.fenravo.ui.showVideo.ShowVideoGuideFragment;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.EventReporter;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.FenravoHelper;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.VideoAutoPlay;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.FenravoItemLayout;
import in.fenravo.widget.RefreshHeaderView;
import in.fenravo.widget.RewardPopupView;
import in.fenravo.bpg.BpgGlide;
import in.fenravo.bpg.BpgRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * 每个推荐页的Fragment
 */

public class FenravoRecommendFragment extends BaseContentFragment
        implements HomeTabView, HomeItemListener, HomeDataManager.RcmdConfigListener {
    /**
     * Prefix joined with the tab id to form a per-tab flag in "fenravo_prefs"; when that flag is
     * true, onVisibleChanged reloads through onLanguageChanged and then clears it.
     */
    private static final String LANGUAGE_CHANGE = "language_change_";
    /**
     * Argument key for the parcelable tab, also used as the intent extra that carries the tab id
     * to the detail screen and back in its result.
     */
    private static final String KEY_TAB = "fenravo_tab";

    /**
     * Preference flag, true by default, that lets showMoreItems preload videos from the first
     * non-empty refresh batch only; it is set to false after that batch.
     */
    private static final String USER_FIRST_LOAD = "user_first_load_in_hot";
    /**
     * Name of the preference file that holds one load counter per tab, keyed by the tab id as a
     * string; clearLoadTimesIfExpired wipes the file once a day.
     */
    public static final String TAB_LOAD_TIMES_TABLE = "tab_load_times_table";

    private static final SparseArray<Object> commentRewards = new SparseArray<>();

    private List<FenravoItem> mCachedItems = new ArrayList<>();
    private FenravoHomeTab tab;
    /**
     * Zero means this tab has not finished a first load; the value is stored per tab under
     * "recommend_type_for_tab" plus the id and passed to the presenter for unread ids and item
     * loads.
     */
    private int recommendType;
    /**
     * When true, the next onRecommendIdsLoaded sends a first batch even if the adapter already
     * holds items; showItems with a non-empty list and refresh with a non-null id list clear it.
     */
    private boolean needInitData;
    private XRecyclerView recyclerView;
    private HomeFeedAdapter adapter;
    private LinearLayoutManager layoutManager;
    private TextView emptyView;
    /**
     * Read from the host intent in onAttach; the value 4 on tab 0 makes showItems prepend the
     * current item once, after which the intent extra is put back to 0.
     */
    private int enterMode = 0;


    /**
     * Recreated in onAttach after the previous one is reset, and reset and set to null in
     * onDetach, which is why most callers check it for null.
     */
    private HomeView presenter;

    /**
     * Pending 800 ms view-tracking timer; scheduling a new one unsubscribes the old one, so only
     * the latest scroll position is tracked.
     */
    private Subscription scrollSubscription;
    /**
     * First visible position that was last scheduled for tracking; -1 forces the next
     * scheduleScrollReport call to go ahead even if the position is unchanged.
     */
    private int lastFirstVisible = -1;

    public FenravoRecommendFragment() {
        common.util.log.Logger.trace();
    }

    /**
     * Does nothing while either the refresh or load-more flag is set, so an in-flight request
     * settles first; otherwise it ends load-more, shows the "empty" status text, and swaps to the
     * empty view only when the adapter holds no rows, else it just redraws.
     */
    @Override
    public void showEmptyState() {
        if (!isAdded()) return;
        if (isRefreshing() || isLoadingMore()) return;
        if (recyclerView != null) {
            recyclerView.loadMoreComplete();
            XRecyclerViewUtils.setRefreshStatusText(recyclerView,
                    getString(R.string.fenravo_load_empty));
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
     * Asks CommonUtils how many rewards the app's active count earns; when that is positive, a
     * presenter exists and the network is up, the count is lowered first and then reward action
     * 101 is posted, so a later call starts from the reduced count.
     */
    public void giveReadReward() {
        int remainingInjoies = App.getInstance().getActiveCount();
        int rewardTimes = CommonUtils.getRewardCount(getContext(), remainingInjoies);
        if (rewardTimes > 0 && presenter != null && isReady()) {
            App.getInstance().setActiveCount(remainingInjoies - rewardTimes);
            presenter.postRewardAction(101, rewardTimes, 0);
        }
    }

    /**
     * Value returned by VideoAutoPlay.tryPlayVideo and passed back into the next call; the scroll
     * listener and reportVisibleItems share it.
     */
    private int lastReportPosition = 0;

    /**
     * Shows the language prompt bar only on tab 0, in country region 1, when the cached user info
     * is absent or has an empty language; clicking the bar opens the language dialog, and in every
     * other case the bar is hidden.
     */
    @Override
    public void onResume() {
        Logger.d(" FenravoRecommendFragment :  onResume ");
        super.onResume();
        Logger.d(tab);
        Context context = App.getInstance().getApplicationContext();

        SharedPrefsUtils.getBoolean3(context, "common_config", "has_selected_language", false);
        String userLanguage = null;
        if (SocialManager.getInstance().getCachedUserInfo() != null) {
            userLanguage = SocialManager.getInstance().getCachedUserInfo().getLanguage();
        }
        if (tab.tabId == 0 && App.getInstance().getCountryRegion() == 1 && TextUtils.isEmpty(userLanguage)) {
            // The prompt views are only looked up for tab 0 in initViews, so on other tabs they
            // stay null and this check skips them.
            if (languageLayout != null) {
                languageLayout.setVisibility(View.VISIBLE);
                languageText.setText(R.string.select);
                languageLayout.setOnClickListener(v -> showLanguageDialog());
            }
        } else if (languageLayout != null) {
            languageLayout.setVisibility(View.GONE);
        }

        FenravoHelper.shouldAutoPlay(getContext());
        getParentFragment();
    }

    private RecyclerView.OnChildAttachStateChangeListener attachListener;
    private LinearLayout languageLayout;
    private TextView languageText;

    /**
     * The callback acts only on a non-null choice: it hides the prompt, logs a
     * "user_select_language" event with the chosen language value, then scrolls to the top and
     * refreshes so the feed reloads.
     */
    private void showLanguageDialog() {

        LanguageDialog dialog = new LanguageDialog(getActivity(), false, language -> {
            //记录区域和国家
            if(language!=null){
                languageLayout.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                bundle.putString("user_country", App.getInstance().getUserCountry());
                bundle.putString("user_area", App.getInstance().getUserCountry());
                bundle.putString("user_language", language.getValue());
                CommonUtils.logUserEvent("user_select_language", getContext(), bundle);
                scrollToTopAndRefresh();
            }
        });
        dialog.show();
    }

    /**
     * For tab 0 hosted by FenravoActivity, the first visible position, its negated top and the
     * layout manager state are handed to the activity, where the next instance's onCreate reads
     * them back; afterwards the list is torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        common.util.log.Logger.error(tab);

        //只有foryou tab才保存下scrollY
        if (tab.tabId == 0 && getActivity() instanceof FenravoActivity) {
            if (this.recyclerView == null) return;
            View firstView = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
            // A first row scrolled 120 px above the list top has top -120, so 120 is stored; the
            // next instance uses it as headerOffset in scrollBy.
            int top = firstView == null ? 0 : firstView.getTop();
            ((FenravoActivity) getActivity()).setSavedScrollOffset(-top);

            ((FenravoActivity) getActivity()).setSavedFirstPosition(layoutManager.findFirstVisibleItemPosition());
            if (layoutManager.onSaveInstanceState() != null)
                ((FenravoActivity) getActivity()).setSavedState(layoutManager.onSaveInstanceState());
        }

        // The attach listener is removed before destroy and the view references are dropped; view
        // callbacks arriving later see a null recyclerView and return early.
        if (recyclerView != null) {
            recyclerView.removeOnChildAttachStateChangeListener(attachListener);
            recyclerView.destroy();
            recyclerView = null;
            contentView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(tab);
        // Stops every JCVideoPlayer when the fragment pauses, so no video keeps playing from a
        // hidden tab.
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Shows a short network-unavailable toast through the application context, only while
     * attached; loadMore and refresh call it when there is no connection.
     */
    @Override
    public void release() {
        if (isAdded() && getContext() != null)
            Toast.makeText(
                    App.getInstance().getApplicationContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onVideoFullscreen() {
        // Only a FenravoActivity host gets the fullscreen bar style; other hosts ignore the event.
        if (getActivity() instanceof FenravoActivity) {
            ((FenravoActivity) getActivity()).applyVideoFullscreenBarStyle();
        }
    }

    /**
     * The tab is stored both as a parcelable argument, which onAttach reads back after recreation,
     * and directly through setTab for immediate use.
     */
    public static FenravoRecommendFragment newInstance(FenravoHomeTab tab) {
        FenravoRecommendFragment fragment = new FenravoRecommendFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_TAB, tab);
        fragment.setArguments(args);
        fragment.setTab(tab);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.e_;
    }

    @Override
    public void showRewardResult(int type, boolean result, int point) {
        Logger.d("showPostRewardResult, point:" + point + ", result:" + result);
        if (isAdded() && result && point > 0) {
            if (type == 101) {
                RewardPopupView.getInstance().showRewardPoint(getActivity(), point);
            } else {
                RewardPopupView.getInstance().showRewardPoint(getActivity(), point);
            }
        }
    }

    @Override
    public boolean isReady() {
        return CommonUtils.isNetworkConnected(getContext());
    }

    @Override
    public void onLoadFinished() {
        //
    }

    @Override
    public void onRecommendIdsLoaded(List<Integer> idList, int type) {
        Logger.d("putRecommendJokeIdList idList:" + idList.size() + " type:" + type + ", needInitData:" + needInitData);
        if (recyclerView == null || adapter == null || !isAdded()) return;

        // The first batch is capped at getPageSize() ids. For example, 35 ids send the first
        // 20, and 12 ids send all 12. An empty list sends an empty sublist.
        if (needInitData || adapter.getItemCount() == 0) {
            needInitData = false;
            presenter.loadItemsByIds(
                    idList.subList(0, idList.size() > getPageSize() ? getPageSize() : idList.size()), type, true);
        }

        recommendType = type;
        SharedPrefsUtils.putInt3(getContext(), "fenravo_prefs", "recommend_type_for_tab" + String.valueOf(tab.tabId), recommendType);
    }

    @Override
    public void onRcmdConfigUpdated() {
        loadSubscribedItems(0);
    }

    /**
     * Requires initViews to have run, since emptyView and recyclerView are read without null
     * checks.
     */
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(R.string.fenravo_tab_empty);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected void onVisibleChanged(boolean isVisibale) {
        Logger.i("onFragmentVisibleChange" + isVisibale + ", tab:" + tab);
        if (isVisibale && presenter != null) {
            // The type is stored per tab. A value of 0 means this tab has not finished a first
            // load: needInitData lets the next onRecommendIdsLoaded send the first batch.
            recommendType = SharedPrefsUtils.getInt3(getContext(), "fenravo_prefs", "recommend_type_for_tab" + String.valueOf(tab.tabId), 0);
            Logger.d("recommendType:" + recommendType);
            //判断是否切换了语言
            if (recommendType == 0) {
                needInitData = true;
                presenter.requestNetRecommendIds(tab.tabId, 1);
            } else if (SharedPrefsUtils.getBoolean3(getContext(), "fenravo_prefs", LANGUAGE_CHANGE + tab.tabId, false)) {
                //如果语言变了，就只重新加载相关数据
                Language language = new Language();
                // The language comes from the user info fetched with a context rather than the
                // cached copy used elsewhere.
                language.setValue(SocialManager.getInstance().getUserInfo(getContext()).getLanguage());
                onLanguageChanged(language);
                // Clearing the flag after the reload makes the language reload happen once per
                // change.
                SharedPrefsUtils.putBoolean3(getContext(), "fenravo_prefs", LANGUAGE_CHANGE + tab.tabId, false);
            } else {
                presenter.loadLocalRecommendIds(tab.tabId, recommendType);
                presenter.initItems();
            }

            //每天加载一遍数据
            clearLoadTimesIfExpired();
            setDataLoaded(true);
        }
    }

    /**
     * With no stored time the default 0 makes the difference huge, so the first call always
     * clears; stored at 10:00, a check the next day at 09:59 keeps the counters and one at 10:00
     * clears them and stores the new time.
     */
    private void clearLoadTimesIfExpired() {
        long lastRecommendTime = SharedPrefsUtils.getLong3(getContext(), "fenravo_prefs", "last_recommend_time", 0L);
        long nowTime = System.currentTimeMillis();

        // After DateUtils.DAY_IN_MILLIS (24 hours) the per-tab load counters are wiped, so
        // loadSubscribedItems starts again from page 0.
        if (nowTime - lastRecommendTime >= DateUtils.DAY_IN_MILLIS) {
            Logger.d("checkRecommendTime clear times data");
            SharedPrefsUtils.clearPreferences(getContext(), "tab_load_times_table");
            SharedPrefsUtils.putLong3(getContext(), "fenravo_prefs", "last_recommend_time", nowTime);
        }
    }

    @Override
    public void onVideoReplay() {
        if (getActivity() instanceof FenravoActivity)
            ((FenravoActivity) getActivity()).applyDefaultBarStyle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        if (11001 == requestCode && data != null) {
            int tabId = data.getIntExtra("fenravo_tab", -1);
            if (tabId == tab.tabId) {
                data.getIntExtra("fenravo_index", -1);
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        } else if (11002 == requestCode && resultCode == Activity.RESULT_OK) {
            if (adapter != null) adapter.notifyDataSetChanged();
        } else if (11005 == requestCode && data != null) {
            String text = data.getStringExtra("prefer_language_text");
            languageText.setText(text);
            // The chosen language text stays visible for one second before the bar is hidden on
            // the main thread.
            Observable.just("")
                    .delay(1L, TimeUnit.SECONDS)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(String s) {
                            languageLayout.setVisibility(View.GONE);
                        }
                    });
        } else if (11003 == requestCode) {
            adapter.notifyDataSetChanged();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showFollowResult(boolean success) {
        if (isAdded() && getContext() != null) {
            int resId = success ? R.string.follow_success : R.string.follow_fail;
            Toast.makeText(
                    App.getInstance().getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void prepare() {

    }

    @Override
    public void onItemMoved(FenravoItem item, int from, int to) {

    }

    @Override
    public void onRequestCompleted() {
        if (isAdded()) {
            if (isRefreshing() || isLoadingMore()) return;
            if (adapter != null && adapter.getItemCount() != 0) {
                showList();
            } else {
                showEmptyView();
            }
        }
    }

    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            tab = getArguments().getParcelable(KEY_TAB);
        }

        Intent intent = getActivity().getIntent();
        if (intent != null) enterMode = intent.getIntExtra("enter_mode", 0);

        if (presenter != null) {
            presenter.reset();
        }
        presenter = new HomeRecommendPresenter(this, HomeDataManager.getInstance());

        Logger.d(" onAttach, tab:" + tab + " enterMode:" + enterMode);
    }

    @Override
    public void showMoreItems(List<FenravoItem> items, int offset) {
        if (recyclerView == null || adapter == null || !isAdded()) return;

        //刷新列表
        if (items.size() > 0) {
            String content = getContext().getString(R.string.refresh_content_done);
            // The refresh-done string is formatted with offset, so its placeholder shows the
            // presenter's count for this refresh.
            XRecyclerViewUtils.setRefreshStatusText(recyclerView, String.format(content, offset));

            if (SharedPrefsUtils.getBoolean3(getActivity(), "fenravo_prefs", USER_FIRST_LOAD, true)) {
                // At most two video items (type 5) are preloaded: with videos at indexes 1, 4 and
                // 7 only 1 and 4 load; with one video it loads and the scan runs to the end. The
                // flag is cleared even when no video was found.
                int count = 2;
                for (FenravoItem item : items) {
                    //自动预加载视频
                    if (item.fenravoType == 5) {
                        preLoadVideo(item);
                        count--;
                    }
                    if (count == 0) {
                        break;
                    }
                }
                SharedPrefsUtils.putBoolean3(getActivity(), "fenravo_prefs", USER_FIRST_LOAD, false);
            }
            adapter.prependItems(items);
            // Recommended items are loaded with start 0 because the new rows were placed at the
            // top.
            loadSubscribedItems(0);
            insertHeaderAd();
            if (!fineAdLoaded) {
                loadFineAds();
                // When the fine-ad header first appears on this refresh, the list is shifted by
                // the refresh header's visible height plus headerOffset after the header row is
                // added.
                if (fineAdLoaded) {
                    ArrowRefreshHeader header = recyclerView.getDefaultRefreshHeaderView();
                    int height = header == null ? 0 : header.getVisibleHeight();
                    recyclerView.scrollBy(0, height+headerOffset);
                }
            }

            // A first successful refresh on a tab still at type 0 stores type 1, so later
            // visibility changes load local ids.
            if (recommendType == 0) {
                recommendType = 1;
                SharedPrefsUtils.putInt3(getContext(), "fenravo_prefs", "recommend_type_for_tab" + String.valueOf(tab.tabId), recommendType);
            }
            // Resetting to -1 makes the following scheduleScrollReport track the first visible row
            // even if its position did not change.
            lastFirstVisible = -1;
            scheduleScrollReport();
        } else {
            XRecyclerViewUtils.setRefreshStatusText(recyclerView, getString(R.string.fenravo_load_empty));
        }

        reportVisibleItems();

    }

    /**
     * Set once any of the ten fine-ad units has info, which turns on the adapter header; it is
     * never cleared, so the scan stops after the first success.
     */
    private boolean fineAdLoaded;
    /**
     * Set once the "1002" header ad has been handed to the adapter, so later calls return at once.
     */
    private boolean headerAdInserted;

    /**
     * Only tab 0 uses these ads; the unit ids are checked in order and the first with info ends
     * the scan. When none has info the flag stays false and later calls scan again.
     */
    public void loadFineAds() {
        if (fineAdLoaded) {
            return;
        }
        if (tab == null || tab.tabId != 0) {
            return;
        }
        String[] adUnitIds = new String[]{"1011", "1012", "1013", "1014", "1015",
                "1016", "1017", "1018", "1019", "1020"};

        for (String adUnitId : Arrays.asList(adUnitIds)) {
            if (!AdManager.getInstance(getContext())
                    .hasCosInfo(adUnitId)) {
                continue;
            }
            adapter.setHasHeader(true);
            fineAdLoaded = true;
            return;
        }
    }

    /**
     * Only on tab 0 and only when unit "1002" has a non-empty ad list: the adapter receives a
     * NamedItem for it and redraws row 0. Until that happens every call retries.
     */
    public void insertHeaderAd() {
        if (headerAdInserted) {
            return;
        }
        if (tab != null && tab.tabId == 0 && AdManager.getInstance(getContext()).hasCosInfo("1002")) {
            CosAd adData = AdManager.getInstance(getContext()).getCosInfo("1002");
            if (adData != null) {
                List<AdDataItem> ads = adData.adItems;
                if (ads != null && !ads.isEmpty()) {
                    NamedItem adItem = new NamedItem();
                    adItem.setName("1002");
                    adItem.setPosition(1005);
                    adapter.setCosInfo(adItem);
                    adapter.notifyItemChanged(0);
                    headerAdInserted = true;
                }
            }
        }
    }

    @Override
    public void showItem(FenravoItem item, int type) {
        if (recyclerView == null || adapter == null || !isAdded()) return;

        //刷新列表
        if (tab.tabId == -1) {
            type = 0;
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
        }

        if (item instanceof RcmdItem) {
            // A recommended item takes its title from the config whose id matches; if several
            // configs match, the last one in the list wins.
            List<RecommendConfig> configs = HomeDataManager.getInstance().getRcmdItemConfigs();
            for (RecommendConfig config : configs) {
                if (config.getId() == item.fenravoId) {
                    ((RcmdItem) item).setTitle(config.getGuideContent());
                }
            }
        }

        adapter.insertItem(item, type);
    }

    @Override
    public void showItems(List<FenravoItem> items) {
        if (this.recyclerView == null || adapter == null) return;
        recyclerView.loadMoreComplete();

        adapter.appendItems(items);
        adapter.logItems(getHomeTab().tabId);

        int occurTime = 1;
        if (!items.isEmpty()) {
            long updateInverval = System.currentTimeMillis() - items.get(0).createTime;
            Logger.d("putLocalFenravoItems, updateInterval:" + updateInverval);
            // Cached items whose first entry is older than an hour (DateUtils.HOUR_IN_MILLIS) take
            // the first branch below. Newer ones load subscribed items and ads directly. An empty
            // list keeps occurTime at 1.
            occurTime = updateInverval > DateUtils.HOUR_IN_MILLIS ? 1 : 0;
            needInitData = false;
        }

        // Entry mode 4 on tab 0 prepends the current item to both the adapter and the shared data
        // manager, resets the intent extra so it happens once, and skips the automatic refresh.
        if (tab.tabId == 0 && enterMode == 4) {
            Logger.d("putLocalFenravoItems, enter from contribute mode");
            if (FenravoHelper.getCurrentItem() != null) {
                List<FenravoItem> contributedItems = new ArrayList<>();
                contributedItems.add(FenravoHelper.getCurrentItem());
                adapter.prependItems(contributedItems);
                HomeDataManager.getInstance().prependItems(tab.tabId, contributedItems);
            }
            getActivity().getIntent().putExtra("enter_mode", 0);
            occurTime = 0;
        }

        // Reached with occurTime 1 when the list was empty or the first cached item is over an
        // hour old; the refresh callback then runs refresh().
        if (occurTime != 0 && this.recyclerView != null) {
            this.recyclerView.refresh();
        } else {
            loadSubscribedItems(0);
            insertHeaderAd();
            if (!fineAdLoaded) {
                loadFineAds();
                if (fineAdLoaded) {
                    // Unlike showMoreItems, only headerOffset is used here because no refresh
                    // header is showing.
                    this.recyclerView.scrollBy(0, headerOffset);
                }
            }
        }

        // savedState is only set in onCreate for tab 0 under FenravoActivity, so other tabs never
        // restore.
        if (savedState != null && tab.tabId == 0) {
            layoutManager.onRestoreInstanceState(savedState);
        }

        reportVisibleItems();
    }

    @Override
    public int getListItemCount() {
        if (adapter != null) {
            return adapter.getItemCount();
        }

        return 0;
    }

    @Override
    public void insertItems(List<FenravoItem> items, int[] types, boolean replace) {
        if (recyclerView == null || adapter == null || !isAdded()) return;

        //刷新列表
        adapter.insertItemsAt(items, types, replace);

        if (tab.tabId == -1) {
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
        }
    }

    @Override
    public void showActionResult(FenravoItem item, int action, boolean success) {
        if (!success && (action == 1 || action == 0)) {
            item.setUserAction(-1);

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showLoadError() {
        if (adapter != null) {
            adapter.removeInlineCards();
            adapter.logItems(getHomeTab().tabId);
        } else {
            Logger.d("fenravoItemAdapter is null");
        }
    }

    @Override
    public void showTopics(List<FileItem> fileItems) {
        HomeListUtils.applyItemsToView(this, fileItems);
    }

    @Override
    public void onOpenDetail(
            int position,
            FenravoItem item, boolean itemAction) {
        if (item.fenravoType == -2 && item.fenravoId == 0) {
            ((FenravoActivity) getActivity()).handleSpecialItemClick();
            return;
        }
        ((FenravoActivity) getActivity()).initSocialIfUnregistered();
        EventReporter.reportDetailPage(getContext(), item.fenravoId);
        //点击item,如果播放器不为空 并且是休眠状态，就点击进入详情就全播放
        JCVideoPlayer player = JCVideoPlayerManager.getCurrentJcvd();
        // When the click was not an action button and the current player is in state 3 or 1,
        // STOP_ON_LEAVE is cleared; the "fenravo_video_percent" extra below is true exactly when
        // that happened.
        if (!itemAction && player != null) {
            int playerState = player.currentState;
            if (playerState == 3 || playerState == 1) {
                JCVideoPlayer.STOP_ON_LEAVE = false;
            }
        }
        JCVideoPlayer.releaseAllVideos();
        Intent intent = new Intent(getContext(), FenravoDetailActivity.class);
        intent.putExtra(KEY_TAB, tab.tabId);
        intent.putExtra("fenravo_index", adapter.toDataIndex(position));
        intent.putExtra("fenravo_comment_btn", itemAction);
        intent.putExtra("fenravo_video_percent", !JCVideoPlayer.STOP_ON_LEAVE);
        startActivityForResult(intent, 11001);
    }

    @Override
    public void onItemClick(int position, FenravoItem item) {
        HomeItemCallbacks.onItemClicked(this, position, item);
    }

    @Override
    public void onItemChildClick(int position, FenravoItem item, View actionView, View mainView) {
        //
    }

    @Override
    public void onMultiPhotoClick(FenravoItem item, int position, View actionView) {
        ShowFenravoCardActivty.startAtIndex(getContext(), item, position, tab.tabId);
    }

    @Override
    public void onMediaClick(int position, FenravoItem item, View actionView, Rect rect) {
        //处理视频播放详情
        if (item.fenravoType == 5) {
            if (JCVideoPlayerManager.getCurrentJcvd() != null) {
                JCVideoPlayer.STOP_ON_LEAVE = false;
                ShowVideoActivity.start(this, item, tab.tabId, 0, true);
            } else {
                ShowVideoActivity.start(this, item, tab.tabId, 0);
            }
        } else {
            ShowFenravoCardActivty.start(this.getActivity(), item, actionView, rect);
        }
    }

    @Override
    public void onItemDismissed(FenravoItem item) {
        if (this.adapter == null) return;
        adapter.removeItem(item);

        presenter.removeItem(tab.tabId, item);
    }

    @Override
    public void showItemsAt(List<FenravoItem> items, int position) {
        if (recyclerView == null || adapter == null || !isAdded()) return;
        recyclerView.loadMoreComplete();

        if (items.size() > 0) {
            loadSubscribedItems(adapter.getItemCount());
            insertHeaderAd();
            loadFineAds();
            adapter.appendItems(items);
        }
        adapter.logItems(getHomeTab().tabId);
    }

    @Override
    public void onItemFavoriteChanged(FenravoItem item, boolean isFavorite) {
    }

    @Override
    public void onAuthorClick(int authorId, String authorName, String authorIcon) {
        UserCenterActivity.startFromFragment(this, 11002, authorId, authorName, authorIcon, false);
    }

    public void scrollToTopAndRefresh() {
        // Jumps to row 0, then 400 ms later on the main thread starts the list's refresh, whose
        // callback runs refresh().
        Logger.d(" refresh, tab:" + tab + ", fenravoPresenter:" + presenter + ", this:" + this);
        if (presenter == null) return;

        LinearLayoutManager manager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        manager.scrollToPositionWithOffset(0, 0);

        Observable.just("")
                .delay(400L, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        recyclerView.refresh();
                    }
                });
    }

    public void onLanguageChanged(Language language) {
        // Clears the presenter's caches, hides the prompt when a language was already selected or
        // otherwise shows the cached user language in it, then reloads from the top.
        Logger.d("onChangeLanguage :" + tab.tabId);
        if (presenter != null) {
            presenter.clearAllCache();
        }

        if (SharedPrefsUtils.getBoolean3(getContext(), "common_config", "has_selected_language", false)) {
            hideLanguageLayout();
        } else if (languageText != null && SocialManager.getInstance().getCachedUserInfo() != null) {
            languageText.setText(SocialManager.getInstance().getCachedUserInfo().getLanguage());
        }
        scrollToTopAndRefresh();
    }

    void loadMore() {
        // With a connection, asks the presenter for this tab's unread ids and loads them as a
        // non-refresh batch; a null id list loads nothing. Without a connection it shows the
        // network hint and toast.
        if (isReady()) {
            ((FenravoActivity) getActivity()).initSocialIfUnregistered();
            if (presenter != null) {
                List<Integer> idList = presenter.getUnReadItems(tab.tabId, recommendType);
                Logger.d("doLoadMore recommendType:" + recommendType);
                if (idList != null) {
                    presenter.loadItemsByIds(idList, recommendType, false);
                }
            }
        } else {
            XRecyclerViewUtils.setLoadingDoneHint(recyclerView, getString(R.string.network_unable));
            release();
        }
    }

    void refresh() {
        // Returns early when detached. With a connection it hides the empty view and loads unread
        // ids as a refresh batch; without one it ends the refresh spinner and shows the toast.
        if (getContext() == null) return;

        if (isReady()) {
            ((FenravoActivity) getActivity()).initSocialIfUnregistered();
            if (presenter != null) {
                hideEmptyView();
                List<Integer> idList = presenter.getUnReadItems(tab.tabId, recommendType);
                Logger.d("doRefresh recommendType:" + recommendType + " " + tab.tabId + " " + idList);
                if (idList != null) {
                    // A null id list leaves needInitData set, so the next onRecommendIdsLoaded sends the
                    // first batch.
                    needInitData = false;
                    presenter.loadItemsByIds(idList, recommendType, true);
                } else {
                    needInitData = true;
                }
            }
        } else {
            recyclerView.refreshComplete();
            release();
        }
    }

    public void showList() {
        // Visibility is only changed when it differs, leaving already-correct views alone.
        if (emptyView.getVisibility() != View.GONE) emptyView.setVisibility(View.GONE);

        if (recyclerView.getVisibility() != View.VISIBLE) recyclerView.setVisibility(View.VISIBLE);
    }

    void setTab(FenravoHomeTab tab) {
        this.tab = tab;
    }

    /**
     * Set through setSwipeEnabled and setRefreshing respectively; showEmptyState and
     * onRequestCompleted skip their work while either is true.
     */
    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;

    public boolean isRefreshing() {
        return isRefreshing;
    }

    @Override
    public void setSwipeEnabled(boolean enabled){
        isRefreshing = enabled;
    }

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    @Override
    public void setRefreshing(boolean enabled) {
        isLoadingMore = enabled;
    }

    // maximum number of ids requested per batch
    @Override
    public int getPageSize() {
        return 20;
    }

    @Override
    protected void initViews() {
        Logger.e("initView,  " + tab);
        contentView.setOnClickListener(view -> recyclerView.refresh());

        emptyView = (TextView) contentView.findViewById(R.id.o9);
        recyclerView = (XRecyclerView) contentView.findViewById(R.id.o_);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refresh();
                CommonUtils.logUserEvent("new_user_home_top_refresh", getContext());
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        setViewPadding(recyclerView, false, true);
        layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HomeFeedAdapter();
        adapter.setItemListener(this);
        adapter.setSelectable(getUserVisibleHint());
        adapter.setTabId(tab.tabId);
        recyclerView.setAdapter(adapter);
        int defaultSpacing = getResources().getDimensionPixelSize(R.dimen.ej);
        RecyclerView.ItemDecoration spaceItemDecoration = new HomeFeedAdapter.SpacingItemDecoration(defaultSpacing);
        recyclerView.addItemDecoration(spaceItemDecoration);

        // With no item view cache and pool limits of 0 for view types 3 and 5, rows of those two
        // types are rebuilt rather than reused.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(3, 0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(5, 0);
        recyclerView.setRefreshHeader(new RefreshHeaderView(getContext()));
        // On every idle state, schedules view tracking for the new first visible row.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleScrollReport();
                }
            }
        });

        // On idle, finds the first row covered at least 80%; when it changed, the previous row's
        // like icon is reset and a three-second dwell check starts. Auto-play runs on every idle
        // state.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int firstPosition = 0;
            // Starts at 0, so a row at position 0 that is first covered starts no dwell check
            // until another row has been chosen.
            int lastPosition = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    firstPosition = layoutManager.findFirstVisibleItemPosition();
                    int newPosition = findCoveredItemPosition();
                    Logger.d("onScrollStateChanged, last:" + lastPosition + " " + newPosition);

                    if (lastPosition != newPosition && newPosition >= 0) {
                        final int finalPosition = newPosition;
                        final View view = layoutManager.findViewByPosition(finalPosition);
                        View lastView = layoutManager.findViewByPosition(lastPosition);
                        if (lastView instanceof FenravoItemLayout) {
                            FenravoItemLayout itemLayout = (FenravoItemLayout) lastView;
                            itemLayout.resetLikeIcon();
                        }
                        lastPosition = finalPosition;

                        // The cast holds because findCoveredItemPosition only returns positions
                        // whose view is an FenravoItemLayout.
                        float coverPer = ((FenravoItemLayout) view).getCoverPercent();
                        view.postDelayed(() -> {
                            if (view != null) {
                                FenravoItemLayout layout = (FenravoItemLayout) view;
                                // Exact float equality means any scroll that moves this row in the
                                // three seconds cancels the effect: 0.85 then 0.85 fires, 0.85
                                // then 0.9 does not.
                                if (layout.getCoverPercent() == coverPer) {
                                    Logger.d("shouldShowPopup " + coverPer);
                                    layout.showLikeAnimation();
                                    //中View产生停留时间3秒点击统计
                                    FenravoItem clickItem = layout.fenravoItem;
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("fenravo_id", clickItem.fenravoId);
                                    bundle.putInt("accountId", SocialManager.getInstance().getAccountId());
                                    CommonUtils.logUserEvent("item_show_three_seconds", getContext(), bundle);
                                    // Type 2 items also trigger the one-time gallery guide and
                                    // send user action 38 to the server.
                                    if (clickItem.fenravoType == 2) {
                                        showImageGalleryGuide();
                                        EventReporter.sendUserActionToServer(clickItem.fenravoId
                                                , 38);
                                    }
                                }
                            }
                        }, 3000L);
                    }
                    lastReportPosition =
                            VideoAutoPlay.tryPlayVideo(layoutManager, firstPosition, layoutManager.findLastVisibleItemPosition(), lastReportPosition);
                }
            }
        });

        // notify item views when they are attached or detached
        attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Only views implementing ItemCallback are told; other row types are ignored.
                if (view instanceof ItemCallback) {
                    ((ItemCallback) view).onAttachedToList();
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if (view instanceof ItemCallback) {
                    ((ItemCallback) view).onDetachedFromList(true);
                }
            }
        };
        recyclerView.addOnChildAttachStateChangeListener(attachListener);

        // The prompt views exist only on tab 0; other tabs leave them null.
        if (tab.tabId == 0) {
            languageLayout = (LinearLayout) contentView.findViewById(R.id.a7x);
            languageText = (TextView) contentView.findViewById(R.id.a5c);
        }
        com.zhy.changeskin.SkinManager.getInstance().injectSkin(contentView);
    }

    private void showImageGalleryGuide() {
        // Shows the guide dialog at most once, as recorded in "first_show_image_gallery_guide"; it
        // cannot be cancelled, and the listener fills its text and icon when shown. The flag is
        // stored right after show.
        if (!isAdded()) return;

        boolean result = SharedPrefsUtils.getBoolean3(getContext(), "fenravo_prefs", "first_show_image_gallery_guide", false);
        if (!result) {
            ShowVideoGuideFragment fragment = ShowVideoGuideFragment.newInstance(R.layout.fm);
            fragment.setShowsDialog(true);
            fragment.setCancelable(false);
            fragment.show(getChildFragmentManager(), "detailGuide");

            fragment.setListener(new ShowVideoGuideFragment.OnGuideListener() {
                @Override
                public void onGuideShown(View contentView) {
                    Logger.d("showImageGalleryGuide ");
                    TextView description = (TextView) contentView.findViewById(R.id.mq);
                    description.setText(R.string.meme_guide_str);
                    ImageView icon = (ImageView) contentView.findViewById(R.id.mp);
                    icon.setImageResource(R.drawable.nq);
                }

                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });

            SharedPrefsUtils.putBoolean3(getContext(), "fenravo_prefs", "first_show_image_gallery_guide", true);
        }
    }

    @Override
    public FenravoHomeTab getHomeTab() {
        if (tab == null) {
            tab = new FenravoHomeTab(getString(R.string.default_tab_name_for_u), -1);
        }
        return tab;
    }

    public void hideLanguageLayout() {
        if (languageLayout == null) return;

        languageLayout.setVisibility(View.GONE);
    }

    private void reportVisibleItems() {
        // After 1.5 s, on the main thread, runs the auto-play check over the visible range; calls
        // are not cancelled, so each one runs its own check.
        Observable.just("")
                .delay(1500L, TimeUnit.MILLISECONDS)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        int startPosition = layoutManager.findFirstVisibleItemPosition();
                        int endPosition = layoutManager.findLastVisibleItemPosition();

                        lastReportPosition = VideoAutoPlay.tryPlayVideo(layoutManager, startPosition, endPosition, lastReportPosition);
                    }
                });
    }

    private void scheduleScrollReport() {
        // Debounced view tracking: stopping at first row 7 schedules it, stopping at 7 again does
        // nothing, and stopping at 9 cancels the pending timer and schedules one for 9. A negative
        // position, as on an empty list, is ignored.
        int firstPosition = layoutManager.findFirstVisibleItemPosition();

        if (lastFirstVisible == firstPosition || firstPosition < 0) return;

        lastFirstVisible = firstPosition;
        if (scrollSubscription != null && !scrollSubscription.isUnsubscribed()) {
            scrollSubscription.unsubscribe();
        }

        scrollSubscription = Observable.just("scroll")
                .delay(800L, TimeUnit.MILLISECONDS)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        scrollSubscription.unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        scrollSubscription.unsubscribe();
                    }

                    @Override
                    public void onNext(String s) {
                        // After 800 ms the item at lastFirstVisible, read when the timer fires, is
                        // tracked as viewed and a read reward is tried.
                        FenravoItem item = adapter.getItem(lastFirstVisible);
                        if (item != null) {
                            EventTracker.trackView(item.fenravoId);
                            giveReadReward();
                        }
                    }
                });
    }

    /**
     * Scroll offset saved by the previous tab-0 instance, added to scrollBy when the fine-ad
     * header first appears.
     */
    private int headerOffset;
    /**
     * Layout state saved by the previous tab-0 instance and restored in showItems.
     */
    private Parcelable savedState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof FenravoActivity && tab.tabId == 0) {
            headerOffset = ((FenravoActivity) getActivity()).getSavedScrollOffset();
            ((FenravoActivity) getActivity()).getSavedFirstPosition();
            savedState = ((FenravoActivity) getActivity()).getSavedState();
        }

        Logger.d(" oncreate, tab:" + tab + ", this:" + this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (presenter != null) {
            presenter.reset();
            presenter = null;
        }
        contentView = null;
        Logger.d("onDetach, tab:" + tab);
    }

    /**
     * Loads every config whose section is this tab and whose page equals the tab's counter, placed
     * at the config's position offset by start. With the counter at 1 on tab 2, section-2 page-1
     * configs load and the counter becomes 2; it advances even when nothing matched. An empty
     * config list asks the activity to fetch configs instead.
     */
    void loadSubscribedItems(int start) {
        List<RecommendConfig> configs = HomeDataManager.getInstance().getRcmdItemConfigs();
        int times = SharedPrefsUtils.getInt3(getContext(), TAB_LOAD_TIMES_TABLE, String.valueOf(tab.tabId), 0);
        Logger.i("loadTimes:" + times + " tab:" + tab.tabId + " startPosition:" + start);
        if (configs.size() > 0) {
            for (RecommendConfig config : configs) {
                Logger.i("loadTimes: configList:" + config);
                if (config.getSection() == tab.tabId && config.getPage() == times) {
                    Logger.i("loadTimes: subscribeRcmdItemDetail");
                    presenter.loadRecommendItem(config.getId(), config.getPlace(), start);
                }
            }

            SharedPrefsUtils.putInt3(getContext(), TAB_LOAD_TIMES_TABLE, String.valueOf(tab.tabId), ++times);
        } else if (getActivity() instanceof FenravoActivity) {
            ((FenravoActivity) getActivity()).initRecommendConfig();
        }
    }

    @Override
    public void onFollowClick(int authorId, boolean follow) {
        ((FenravoActivity) getActivity()).initSocialIfUnregistered();
        if (presenter != null) presenter.followAuthor(authorId, follow);
    }

    @Override
    public void onItemAction(int position, FenravoItem item, int actionType) {
        if (presenter != null) {
            presenter.sendUserAction(item, actionType);
            if (actionType == 0) {
                SharedPrefsUtils.putBoolean3(getActivity(), "fenravo_prefs", "fenravo_show_up_guide", true);
            }
        }
    }

    /**
     * Blocks an io thread on a Glide original-size download of the item's proxied media URL with
     * disk caching off and low priority. The returned file is deleted on the main thread, and
     * errors are only logged.
     */
    private void preLoadVideo(FenravoItem fenravoItem) {
        Logger.d("preLoadVideoSource start " + fenravoItem.mediaUrl);
        String preLoadVideoUrl = App.getProxyUrl(getContext(), fenravoItem.mediaUrl);
        Observable.create((Observable.OnSubscribe<File>) subscriber -> {
            try {
                BpgRequestBuilder<android.graphics.drawable.Drawable> requestBuilder = BpgGlide.with(getContext())
                        .load(preLoadVideoUrl)
                        .apply(RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE))
                        .listener(new VideoPreloadListener(this, fenravoItem, subscriber));
                requestBuilder.priority(com.bumptech.glide.Priority.LOW);

                subscriber.onNext(requestBuilder.downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get());
            } catch (InterruptedException ex) {
                subscriber.onError(ex);
                ex.printStackTrace();
            } catch (ExecutionException ex) {
                subscriber.onError(ex);
                ex.printStackTrace();
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    if (file != null) {
                        file.delete();
                    }
                }, throwable -> {
                    Logger.d("preLoadVideoSource onError " + throwable);
                    throwable.printStackTrace();
                });
    }

    /**
     * Returns the first visible position whose FenravoItemLayout is at least 80% covered, or -1 if
     * none is. Views of other types are skipped.
     */
    private int findCoveredItemPosition() {
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();

        // With visible rows 4 to 6 covered 0.5, 0.9 and 1.0, the loop returns 5, the first match.
        for (int i = firstPosition; i <= lastPosition; ++i) {
            View view = layoutManager.findViewByPosition(i);
            if (view instanceof FenravoItemLayout) {
                float per = ((FenravoItemLayout) view).getCoverPercent();
                if (per >= 0.8f) {
                    return i;
                }
            }
        }

        return -1;
    }
}
