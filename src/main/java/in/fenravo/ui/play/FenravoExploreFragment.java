/*
 * Builds the explore screen: a tab strip over a pager of sub-tab pages, plus an auto-scrolling
 * recommendation banner. Each time the fragment becomes visible, onVisibleChanged rebuilds the
 * three sub tabs and moves to the pending page or the page for subTabId. It then requests the
 * recommendation configured for section 102, and a non-null result fills the banner. setupSubTabs
 * depends on tabLayout, viewPager and pagerAdapter, which initViews assigns. Login state is cached
 * in onCreate and compared in onResume; when it has flipped, every child FenravoLabelListFragment
 * reloads its labels.
 */
package in.fenravo.ui.play;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zhy.changeskin.SkinManager;

import in.fenravo.base.BaseContentFragment;
import in.fenravo.data.network.entity.RecommendConfig;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.fakebook.FakeBookFragment;
import in.fenravo.ui.home.HomeDataManager;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.utils.MediaLoader;
import in.fenravo.widget.AutoScrollViewPager;
import in.fenravo.widget.CirclePageIndicator;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class FenravoExploreFragment extends BaseContentFragment implements View.OnClickListener {

    /**
     * Login state as of onCreate or the last onResume that saw a change; onResume compares it with
     * the current state to decide whether child lists must reload.
     */
    private boolean cachedLoginState;
    private AppBarLayout appBarLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Section id passed to selectSubTab when no page index is pending; 117 maps to page 0.
     * onCreate overwrites it from the "sub_tab_id" argument, with 115 when the key is missing, and
     * 115 also lands on page 0 through the default case.
     */
    private int subTabId = 117;
    /**
     * Page index requested through setCurrentTab, with -1 meaning none. It is only assigned in
     * setCurrentTab, so once set it wins over subTabId on every later visibility change.
     */
    private int pendingTab = -1;
    private FenravoTabPagerAdapter pagerAdapter;
    /**
     * Handle of the latest recommendation request, so a new check or onDestroy can cancel it
     * before its result reaches the banner.
     */
    private rx.Subscription recommendSubscription;

    public FenravoExploreFragment() {
        common.util.log.Logger.trace();
    }

    public static FenravoExploreFragment newInstance() {
        return new FenravoExploreFragment();
    }

    /**
     * Runs on every visibility change; setTabs lets the adapter reuse fragments it can match to a
     * tab instead of always creating new ones.
     */
    private void setupSubTabs() {
        // setup subTabs
        List<TabInfo> tabs = new ArrayList<>();
        tabs.add(new TabInfo(117, "Game"));
        tabs.add(new TabInfo(118, "Quiz"));
        tabs.add(new TabInfo(119, "DIY"));
        pagerAdapter.setTabs(tabs);
        pagerAdapter.notifyDataSetChanged();

        // pendingTab is a page index, while subTabId is a section id that selectSubTab maps to a
        // page. For example, subTabId 118 with no pending tab shows page 1.
        if (pendingTab >= 0) {
            viewPager.setCurrentItem(pendingTab);
        } else {
            selectSubTab(subTabId);
        }
        // The first child of the TabLayout is taken as the strip that holds the tab views, and it
        // is painted with R.color.cz.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        tabStrip.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cz));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dx;
    }

    @Override
    protected void onVisibleChanged(boolean isVisibleToUser) {
        Logger.i("onFragmentVisibleChange" + isVisibleToUser);
        // Work happens only when the fragment turns visible, and the tabs and the recommendation
        // request are redone each time.
        if (isVisibleToUser) {
            setupSubTabs();
            checkInsertRecommend();
            setDataLoaded(true);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void initViews() {
        // Finds the views, applies the skin, and wires the tab and page listeners before the pager
        // is bound to the tabs.
        appBarLayout = (AppBarLayout) contentView.findViewById(R.id.nn);
        SkinManager.getInstance().injectSkin(appBarLayout);
        tabLayout = (TabLayout) contentView.findViewById(R.id.oz);
        viewPager = (ViewPager) contentView.findViewById(R.id.gy);
        SkinManager.getInstance().injectSkin(appBarLayout);
        // In night skin, the pager gets the night page background.
        if (SkinManager.getInstance().needChangeSkin()) {
            viewPager.setBackgroundResource(R.color.base_page_bg_night);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Logger.d("onTabSelected:" + tab.getText());
                // Only a non-empty tab.getText() is logged, and it is appended to the event name. For
                // "Quiz" the event is "play_tab_Quiz".
                if (!TextUtils.isEmpty(tab.getText())) {
                    trackTabSelected(String.valueOf(tab.getText()));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        // Uses the child fragment manager, so the pages are children of this fragment. The
        // adapter's constructor collects fragments that manager already holds so they can be
        // reused.
        pagerAdapter = new FenravoTabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only page 1 is checked, and the guide runs only if the fragment at that position
                // is a FakeBookFragment.
                if (position == 1) {
                    Fragment fragment = pagerAdapter.getItem(position);
                    if (fragment instanceof FakeBookFragment) {
                        ((FakeBookFragment) fragment).checkShowGuide(getContext());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Must follow setAdapter. Tab titles then come from the adapter's getPageTitle, and tab
        // taps move the pager.
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * Takes the first config whose section is 102. With no configs, or none for 102, no request is
     * made and the banner is left as it is.
     */
    void checkInsertRecommend() {
        List<RecommendConfig> configs = HomeDataManager.getInstance().getRcmdItemConfigs();
        if (configs.size() > 0) {
            Logger.i("checkInsertRcmdItem EXPLORE_TAB_EXPLORE");
            RecommendConfig config = null;
            for (RecommendConfig c : configs) {
                if (c.getSection() == 102) {
                    config = c;
                    break;
                }
            }

            if (config != null) {
                Logger.i("checkInsertRcmdItem Config:" + config.getId());
                // Cancelling the previous request means only the newest response can fill the
                // banner, since every visibility change calls this again.
                if (recommendSubscription != null) {
                    recommendSubscription.unsubscribe();
                }
                // Results are delivered on the main thread because showRecommendBanner touches
                // views. onError is empty, so a failed request leaves the banner unchanged.
                recommendSubscription = LabelRepositoryImpl.getInstance().getRecommend(SocialManager.getInstance().getAccountId(), config.getId())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new rx.Subscriber<RecommendList>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(RecommendList recommend) {
                                if (recommend != null) {
                                    showRecommendBanner(recommend);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Returns without logging when the fragment has no context. The event's item id is the fixed
     * text "account" and its item name is the account id as a string.
     */
    void trackTabSelected(String name) {
        if (getContext() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(SocialManager.getInstance().getAccountId()));
        FirebaseAnalytics.getInstance(getContext()).logEvent("play_tab_" + name, bundle);
    }

    public void selectSubTab(int section) {
        // maps a section id to its page index, unknown ids show the first page
        if (viewPager != null) {
            switch (section) {
                case 117:
                    viewPager.setCurrentItem(0);
                    break;
                case 118:
                    viewPager.setCurrentItem(1);
                    break;
                case 119:
                    viewPager.setCurrentItem(2);
                    break;
                case 116:
                    // Section 116 maps to page 3.
                    viewPager.setCurrentItem(3);
                    break;
                default:
                    viewPager.setCurrentItem(0);
                    break;
            }
        }
    }

    /**
     * Only stores the index; it is applied when setupSubTabs next runs.
     */
    public void setCurrentTab(int tab) {
        Logger.d("setCurrentTab: " + tab);
        pendingTab = tab;
    }

    @Override
    public void onMessageCountChanged(int messageCount, int otherCount) {

    }

    public void onBecomeVisible() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            subTabId = getArguments().getInt("sub_tab_id", 115);
        }
        cachedLoginState = SocialManager.getInstance().isLoggedIn();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (recommendSubscription != null) {
            recommendSubscription.unsubscribe();
            recommendSubscription = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Inverting the cache is the same as storing the current state, because the two values
        // differ at this point.
        if (cachedLoginState != SocialManager.getInstance().isLoggedIn()) {
            cachedLoginState = !cachedLoginState;
            Logger.e("onResume, doRefresh:" + cachedLoginState);
            // Every child FenravoLabelListFragment reloads its labels; other children are
            // untouched.
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof FenravoLabelListFragment) {
                    ((FenravoLabelListFragment) fragment).refreshLabels();
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Builds one banner page per RecommendData, with its image loaded through MediaLoader and its
     * summary as title. The container R.id.a17 is made visible only after the pager and indicator
     * are set up.
     */
    public void showRecommendBanner(RecommendList recommendList) {
        FrameLayout loBanner = (FrameLayout) contentView.findViewById(R.id.a17);
        List<View> pageViews = new ArrayList<>();
        for (final RecommendData data : recommendList.getDataList()) {
            // Inflated with a null parent, so the page is attached only when the banner adapter
            // adds it.
            View adPageView = LayoutInflater.from(getContext()).inflate(R.layout.ic, null);
            ImageView adImageView = (ImageView) adPageView.findViewById(R.id.a15);
            MediaLoader.loadBitmap(getContext(), adImageView, data.getMediaUrl(), null, 0);
            TextView adTitle = (TextView) adPageView.findViewById(R.id.a1h);
            adTitle.setText(data.getSummary());
            adPageView.setTag(data);
            // Each listener captures its own final data, so every page opens the item it shows.
            adPageView.setOnClickListener(v -> onRecommendItemClick(data));
            pageViews.add(adPageView);
        }
        RecommendPagerAdapter recommendPagerAdapter = new RecommendPagerAdapter(pageViews);
        AutoScrollViewPager vpAd = (AutoScrollViewPager) loBanner.findViewById(R.id.a1e);
        CirclePageIndicator indicator = (CirclePageIndicator) loBanner.findViewById(R.id.nk);

        vpAd.setAdapter(recommendPagerAdapter);
        // Auto-scroll starts with an interval of 2000 once the adapter is set.
        vpAd.setInterval(2000L);
        vpAd.startAutoScroll();
        // The indicator is bound after the pager has its adapter, and it starts on the first item.
        indicator.setViewPager(vpAd);
        indicator.setCurrentItem(0);
        loBanner.setVisibility(View.VISIBLE);
    }

    /**
     * A null URL does nothing. A URL starting with "http", which includes "https", opens the
     * in-app web view. A URL starting with "#Intent" is parsed as an intent URI, and any other
     * prefix is ignored.
     */
    public void onRecommendItemClick(RecommendData data) {
        Logger.d("onRecommendItemClick adUrl:" + data.getAdUrl());
        if (data.getAdUrl() != null) {
            if (data.getAdUrl().startsWith("http")) {
                FenravoWebViewActivity.start(getActivity(), data.getAdUrl(), "");
            } else if (data.getAdUrl().startsWith("#Intent")) {
                try {
                    Intent intent = Intent.parseUri(data.getAdUrl(), 0);
                    // Adding BROWSABLE and clearing the component and selector makes the intent
                    // resolve by its action and data, not by a named target.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // The four URI-grant flags are masked off, so the launched activity receives
                    // no URI permission grants through this intent.
                    intent.setFlags(intent.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    getContext().startActivity(intent);
                } catch (URISyntaxException | ActivityNotFoundException e) {
                    // malformed or unhandled intent uri is ignored
                }
            }
        }
    }
}
