/*
 * Shows the daily top list in a RecyclerView under a collapsing app bar with an auto-scrolling
 * recommend banner. On first view creation, initViews wires the views. It creates a
 * DailyTopPresenterImpl over the shared DailyTopModelImpl if none exists, starts the item load for
 * the current account, and requests a recommend list when a config with section 10 is present. The
 * presenter calls back through the DailyTopView methods. Item taps and actions arrive through
 * HomeItemListener and go to shared callbacks, detail screens or the presenter. The app bar offset
 * drives the title's visibility and fade.
 */
package in.fenravo.ui.dailytop;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.changeskin.SkinManager;

import common.util.log.Logger;

import in.fenravo.App;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.RecommendConfig;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.home.HomeFeedAdapter;
import in.fenravo.ui.home.HomeItemCallbacks;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.HomeDataManager;
import in.fenravo.ui.home.ShowFenravoCardActivty;
import in.fenravo.ui.play.RecommendPagerAdapter;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.ui.userCenter.UserHomeFragment;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.widget.AutoScrollViewPager;
import in.fenravo.widget.CirclePageIndicator;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class DailyTopicFragment extends BaseFragment implements DailyTopView, HomeItemListener {

    private RecyclerView recyclerView;

    private HomeFeedAdapter adapter;

    private TextView emptyView;

    public ViewGroup rootView;

    private DailyTopPresenter presenter;

    private FrameLayout titleContainer;

    private AutoScrollViewPager recommendPager;
    private CirclePageIndicator pageIndicator;
    /**
     * Doubles as the banner-built flag, since showRecommend builds pages only while this is null.
     */
    private RecommendPagerAdapter recommendAdapter;
    private View recommendView;

    /**
     * Last app bar state seen, so title visibility changes only on a transition. It starts as
     * null, so the first offset callback always applies one.
     */
    private UserHomeFragment.AppBarState appBarState;

    private TextView titleView;

    public static DailyTopicFragment newInstance() {
        return new DailyTopicFragment();
    }

    /**
     * Scans the configs in order and requests at most one recommend list, for the first config
     * whose section is 10. An empty config list requests nothing. It calls presenter directly, so
     * it must run after the presenter exists.
     */
    void checkInsertRecommendItem() {

        List<RecommendConfig> configs = HomeDataManager.getInstance().getRcmdItemConfigs();
        if (configs.size() > 0) {
            for (RecommendConfig config : configs) {

                if (config.getSection() == 10) {
                    Logger.info("checkInsertRcmdItem Config:" + config);
                    presenter.loadRecommend(config.getId(), config.getPlace());
                    break;
                }
            }
        }
    }

    /**
     * Every lookup goes through rootView, so this must run after rootView is inflated.
     */
    public void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.ia);
        emptyView = (TextView) rootView.findViewById(R.id.u6);

        CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.f4);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.ad3);

        // Both this navigation icon and the ct view below finish the host activity directly.
        // Neither goes through DailyTopActivity.openHomeAndFinish.
        toolbar.setNavigationOnClickListener(view -> getActivity().finish());

        // Tapping the empty or offline message retries the load, creating the presenter first if
        // there is none.
        emptyView.setOnClickListener(view -> {
            if (presenter == null) {
                presenter = new DailyTopPresenterImpl(this, DailyTopModelImpl.getInstance());
            }
            presenter.loadItems(SocialManager.getInstance().getAccountId());
        });

        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        adapter = new HomeFeedAdapter();
        recyclerView.setAdapter(adapter);

        int spacing = getResources().getDimensionPixelSize(R.dimen.ej);
        recyclerView.addItemDecoration(new HomeFeedAdapter.SpacingItemDecoration(spacing));

        // A pool size of 0 means holders of view types 3 and 5 are discarded when recycled and are
        // created again when needed.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(3, 0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(5, 0);

        AppBarLayout appBarLayout = (AppBarLayout) rootView.findViewById(R.id.aal);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) ->
                onAppBarOffsetChanged(appBarLayout1, verticalOffset));

        adapter.setItemListener(this);
        adapter.setTabId(10);

        rootView.findViewById(R.id.ct).setOnClickListener(v -> getActivity().finish());

        recommendPager = (AutoScrollViewPager) rootView.findViewById(R.id.a1e);
        // Zeroes the pager's margins in code, overriding what the layout sets.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recommendPager.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        recommendPager.setLayoutParams(params);

        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.nk);
        recommendView = rootView.findViewById(R.id.a17);
        titleView = (TextView) rootView.findViewById(R.id.a_a);
        titleContainer = (FrameLayout) rootView.findViewById(R.id.abo);
        CollapsingToolbarLayout.LayoutParams toolbarParams = (CollapsingToolbarLayout.LayoutParams) titleContainer.getLayoutParams();
        // Offsets the title container by the status bar height so it starts below the status bar.
        toolbarParams.topMargin = CommonUtils.getStatusBarHeight();
        titleContainer.setLayoutParams(toolbarParams);
        // The scrim color is picked once here from needChangeSkin(), so a later skin switch does
        // not change it.
        if (SkinManager.getInstance().needChangeSkin()) {
            toolbarLayout.setContentScrimColor(ContextCompat.getColor(getContext(), R.color.toolbar_bg_night));
        } else {
            toolbarLayout.setContentScrimColor(ContextCompat.getColor(getContext(), R.color.toolbar_bg_day));
        }

        // Reuses an existing presenter. The model is the shared singleton either way.
        if (presenter == null) {
            presenter = new DailyTopPresenterImpl(this, DailyTopModelImpl.getInstance());
        }
        presenter.loadItems(SocialManager.getInstance().getAccountId());

        // Runs after the presenter is created because it calls loadRecommend.
        checkInsertRecommendItem();
        SkinManager.getInstance().injectSkin(rootView);
    }

    @Override
    public void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        emptyView.setText(R.string.fenravo_tab_empty);
    }

    @Override
    public boolean isReady() {
        // Readiness means network connectivity only. When it is false, the presenter calls
        // release() instead of fetching.
        return CommonUtils.isNetworkConnected(getContext());
    }

    @Override
    public void prepare() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept and reused, and initViews runs only when it is first inflated.
        // Listeners, adapter, decoration and loads are set up once.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.dv, container, false);
            initViews();
        }

        return rootView;
    }

    @Override
    public void onLoadFinished() {}

    @Override
    public void onVideoReplay() {

    }

    @Override
    public void onVideoFullscreen() {
    }

    @Override
    public void showItems(List<FenravoItem> items) {
        // A null or empty list falls back to showEmpty. Otherwise the adapter is cleared before
        // the new list is prepended, so the whole contents are replaced.
        if (items == null || items.isEmpty()) {
            showEmpty();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            adapter.clearItems();
            adapter.prependItems(items);
        }
    }

    @Override
    public void release() {

        // Offline state: the same view swap as showEmpty, but with the network message.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        emptyView.setText(R.string.network_unable);
    }

    @Override
    public void refreshItemState(FenravoItem item, int action, boolean handled) {
        // Only an unhandled action 0 or 1 resets the item's action to -1 and redraws every row.
        // For example, handled false with action 1 resets it, while handled true or action 2
        // leaves the item alone.
        boolean clearState = !handled && (action == 1 || action == 0);
        if (clearState) {
            item.setUserAction(-1);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(int position, FenravoItem item) {
        HomeItemCallbacks.onItemClicked(this, position, item);
    }

    @Override
    public void onMediaClick(int position, FenravoItem item, View transitView, Rect bounds) {

    }

    @Override
    public void onItemChildClick(int position, FenravoItem item, View view, View child) {
    }

    @Override
    public void onFollowClick(int tabId, boolean selected) {}

    @Override
    public void onItemMoved(FenravoItem item, int fromPos, int toPos) {

    }

    @Override
    public void onItemDismissed(FenravoItem item) {

    }

    @Override
    public void onMultiPhotoClick(FenravoItem item, int menuId, View anchor) {
        ShowFenravoCardActivty.startAtIndex(getContext(), item, menuId, 10);
    }

    @Override
    public void onItemFavoriteChanged(FenravoItem item, boolean selected) {

    }

    @Override
    public void showRecommend(RecommendList recommend) {
        if (recommend != null) {
            // 只加载一次
            if (recommendAdapter == null) {

                List<View> views = new ArrayList<>();
                // Builds one page per RecommendData, each inflated without a parent. Each cover's
                // image load also resizes the whole banner.
                for (RecommendData data : recommend.getDataList()) {
                    View item = LayoutInflater.from(getContext()).inflate(R.layout.id, null);
                    ImageView cover = (ImageView) item.findViewById(R.id.a15);
                    MediaLoader.loadBitmap(getContext(), cover, data.getMediaUrl(), new MediaLoader.LoadCallback() {
                        @Override
                        public void onLoaded(Rect bounds, Object obj) {
                            Logger.debug("setRecommendInfo success " + bounds.width() + " " + bounds.height());
                            // Sizes the banner to the screen width at the image's aspect ratio.
                            // For example, a 1080 px wide screen and a 600x300 image give
                            // 1080*300*1.0/600 = 540. The 1.0f keeps the division in floating
                            // point until the int cast. Each page's load sets this again, so the
                            // last image to finish decides the height.
                            ViewGroup.LayoutParams params = recommendView.getLayoutParams();
                            params.width = CommonUtils.getScreenWidth();
                            params.height = (int) (CommonUtils.getScreenWidth() * bounds.height() * 1.0f / bounds.width());
                            recommendView.setLayoutParams(params);
                        }

                        @Override
                        public void onLoadFailed() {

                        }
                    }, 0);

                    TextView title = (TextView) item.findViewById(R.id.a1h);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                    item.setTag(data);
                    // The click goes through data, captured per page, rather than the tag set
                    // above.
                    item.setOnClickListener(v -> onRecommendItemClick(data));
                    views.add(item);
                }

                recommendAdapter = new RecommendPagerAdapter(views);

                recommendPager.setAdapter(recommendAdapter);
                // Paging starts only after the adapter is set, and the indicator is attached to
                // the pager once it has its pages.
                recommendPager.setInterval(2000);
                recommendPager.startAutoScroll();
                pageIndicator.setViewPager(recommendPager);
                pageIndicator.setCurrentItem(0);
            }
            // Shown and tagged on every call. When the banner already exists, a later list only
            // updates the tag and does not rebuild the pages.
            recommendView.setVisibility(View.VISIBLE);
            recommendView.setTag(recommend);
        }
    }

    /**
     * Acts on two adUrl forms. A prefix of "http" opens the in-app web view, and a prefix of
     * "#Intent" is parsed as an intent URI. Any other value, or null, does nothing.
     */
    public void onRecommendItemClick(RecommendData data) {
        Logger.debug("onRecommendItemClick adUrl:" + data.getAdUrl());
        if (data.getAdUrl() != null) {
            if (data.getAdUrl().startsWith("http")) {
                FenravoWebViewActivity.startNewTask(App.getInstance().getApplicationContext(), data.getAdUrl(), "");
            } else if (data.getAdUrl().startsWith("#Intent")) {
                try {
                    Intent intent = Intent.parseUri(data.getAdUrl(), 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // With component and selector cleared, the parsed intent resolves implicitly
                    // with the BROWSABLE category added. It also carries none of the URI-grant
                    // flags.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    // NEW_TASK is required because the start comes from the application context,
                    // not from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getInstance().getApplicationContext().startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    Logger.error("onRecommendPageItemClick error:" + e.getMessage());
                } catch (ActivityNotFoundException e) {
                    Logger.error("onRecommendPageItemClick error:" + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onOpenDetail(int position, FenravoItem item, boolean selected) {
        FenravoDetailActivity.start(getContext(), 3, item.fenravoId);
    }

    @Override
    public void onItemAction(int position, FenravoItem item, int action) {
        // Creates the presenter if an item action arrives before one exists.
        if (presenter == null) {
            presenter = new DailyTopPresenterImpl(this, DailyTopModelImpl.getInstance());
        }
        presenter.postUserAction(item, action);
    }

    @Override
    public void onAuthorClick(int id, String title, String cover) {
        UserCenterActivity.startFromFragment(this, 11002, id, title, cover, false);
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // Three states: an offset of 0 is expanded, an offset at or past the total scroll range is
        // collapsed, and anything between is idle. The title container is hidden only on entering
        // the collapsed state, which is also when the title text is set.
        if (verticalOffset == 0) {
            if (appBarState != UserHomeFragment.AppBarState.EXPANDED) {
                titleContainer.setVisibility(View.VISIBLE);
            }
            appBarState = UserHomeFragment.AppBarState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (appBarState != UserHomeFragment.AppBarState.COLLAPSED) {

                titleView.setText(R.string.daily_top_posts);
                titleContainer.setVisibility(View.INVISIBLE);
            }
            appBarState = UserHomeFragment.AppBarState.COLLAPSED;
        } else {
            if (appBarState != UserHomeFragment.AppBarState.IDLE) {
                titleContainer.setVisibility(View.VISIBLE);
            }
            appBarState = UserHomeFragment.AppBarState.IDLE;
        }
        // Title alpha grows linearly with scroll. An offset of -150 over a 300 px range gives 0.5,
        // fully collapsed gives 1, and expanded gives 0.
        titleView.setAlpha(Math.abs(verticalOffset) * 1.0f / appBarLayout.getTotalScrollRange());
    }
}
