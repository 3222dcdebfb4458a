/*
 * Embeds the same two-page message screen as a fragment, hosting the FenravoMessageFragment pages
 * through the child fragment manager so that they can call back into refreshChildFragments.
 * onCreate reads the enter mode from the arguments, registers with EventBus and requests a banner
 * for ad id "0334". onCreateView inflates the layout once and binds it through initViews.
 * initViews builds the pager, gives each tab a custom title view with a badge on the notification
 * tab, selects currentTab and handles the host activity's intent. After that, EventBus events show
 * the badge, and tab selection changes hide it and recolour the titles.
 */
package in.fenravo.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.util.log.Logger;

import com.facebook.ads.AdView;
import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;
import com.inmobi.ads.InMobiBanner;
import com.zhy.changeskin.SkinManager;

import in.fenravo.App;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.MessageEvent;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MessagePagerAdapter adapter;
    private View rootView;
    /**
     * Taken from the "enter_mode" argument in onCreate and 0 when there are no arguments; a value
     * of 1 makes handleBackPressed open FenravoActivity.
     */
    private int enterMode;
    private LinearLayout adContainer;
    private com.facebook.ads.AdView adView;
    private int adTimes;
    /**
     * The requested page. setCurrentTab may set it before the view exists, and initViews applies
     * it, lowering it to the last page when it is too large; for example, 5 with two tabs becomes
     * 1.
     */
    private int currentTab = 0;
    /**
     * Tab 1's badge view, set in setupTabs; it is null until then, which handleEvent checks.
     */
    private View notificationBadge;

    /**
     * clear current fragment list
     */
    private void clearCurrentFragment() {
        Fragment currentFragment = adapter.getItem(viewPager.getCurrentItem());
        if (currentFragment instanceof FenravoMessageFragment) {
            FenravoMessageFragment fenravoMessageFragment =
                    (FenravoMessageFragment) currentFragment;
            fenravoMessageFragment.showClearDialog();
        }
    }

    private void setupTabs() {
        // Must run after setupWithViewPager and setTabs, so that the tabs and their texts already
        // exist.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.g1, null);
            TextView titleView = (TextView) customView.findViewById(R.id.a84);
            titleView.setText(tabAt.getText());
            // Only the notification tab's badge is kept, for handleEvent to show.
            if (i == 1) {
                notificationBadge = customView.findViewById(R.id.a85);
            }
            tabAt.setCustomView(customView);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Logger.info("onTabSelected " + tab.getPosition() + " " + tab.getCustomView());
                View customView = tab.getCustomView();
                if (customView != null) {
                    // Selecting a tab hides its badge and gives its title the selected colour.
                    customView.findViewById(R.id.a85).setVisibility(View.INVISIBLE);
                    TextView titleView = (TextView) customView.findViewById(R.id.a84);
                    titleView.setTextColor(ContextCompat.getColor(getContext(),
                            R.color.toolbar_tab_text_select_day));
                }
                if (tab.getPosition() == 1) {
                    CommonUtils.logUserEvent("new_user_notification_tab_click", getContext());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Logger.info("onTabUnselected " + tab.getPosition() + " " + tab.getCustomView());
                View customView = tab.getCustomView();
                if (customView != null) {
                    // Unselecting also hides the badge, so a badge shown by an event is cleared
                    // once that tab has been visited and left.
                    customView.findViewById(R.id.a85).setVisibility(View.INVISIBLE);
                    TextView titleView = (TextView) customView.findViewById(R.id.a84);
                    titleView.setTextColor(ContextCompat.getColor(getContext(),
                            R.color.toolbar_tab_text_normal_day));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    public boolean handleBackPressed() {
        // Returns true after starting FenravoActivity, and only for enter mode 1; otherwise it
        // returns false and does nothing here.
        if (enterMode == 1) {
            Intent intent = new Intent(getActivity(), FenravoActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Every other FenravoMessageFragment held by the child fragment manager is reset. The page in
     * view keeps its list.
     */
    public void refreshChildFragments() {
        Fragment currentFragment = adapter.getItem(viewPager.getCurrentItem());
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        for (Fragment f : fragmentList) {
            // The adapter's page for the current item is matched by identity, and that fragment
            // keeps its list.
            if (f == currentFragment) {
                continue;
            }
            if (f instanceof FenravoMessageFragment) {
                FenravoMessageFragment messageFragment = (FenravoMessageFragment) f;
                messageFragment.prepare();
            }
        }
    }

    public void setCurrentTab(int currentTab) {
        // The value is stored even when the pager is not built yet, so initViews can apply it
        // later; the pager only moves for an index within the adapter's page count.
        this.currentTab = currentTab;
        if (viewPager != null && currentTab >= 0 && currentTab < adapter.getCount()) {
            if (currentTab >= adapter.getCount()) {
                this.currentTab = adapter.getCount() - 1;
            } else {
                this.currentTab = currentTab;
            }
            viewPager.setCurrentItem(currentTab);
        }
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void handleEvent(MessageEvent messageEvent) {
        Logger.info("handleEvent Message:" + messageEvent.getMessageId() + " "
                + tabLayout.getTabAt(1).getCustomView().findViewById(R.id.a85));
        // event 14 shows the badge on the notification tab
        if (messageEvent.getMessageId() == 14) {
            if (notificationBadge != null) {
                notificationBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            enterMode = getArguments().getInt("enter_mode");
        }

        // Registered here and unregistered in onDestroy, so events reach this fragment for its
        // whole life, including while its view is gone.
        EventBus.getDefault().register(this);

        SocialManager.getInstance().init(getContext());

        // Requested before any view exists; if the ad arrives before initViews binds adContainer,
        // the callback finds the container null and drops the ad.
        loadBannerAd("0334");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is created again, but initViews still
        // runs every time and builds a new adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.al, container, false);
        }

        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void loadBannerAd(String adId) {
        Logger.warn("loadBannerAd,  adId:" + adId + ", adTimes:" +
                adTimes);

        // A null or empty id returns before adTimes is counted.
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        adTimes++;
        App.getInstance().getAdManager().loadNetAd(adId, new AdEventListener() {
            @Override
            public void onAdLoaded(AdEntity adEntity) {
                Logger.info("onFineAdLoadSuccess" + adEntity + " _"
                        + " " + adEntity.oriEntity);
                // Without a bound container the loaded ad is discarded.
                if (adContainer != null) {
                    Object nativeAd = adEntity.oriEntity;
                    // A Facebook banner is added after any existing children and kept in adView.
                    if (nativeAd != null && nativeAd instanceof AdView) {
                        AdView adView = (AdView) nativeAd;
                        adContainer.addView(adView);

                        MessageFragment.this.adView = adView;
                    } else if (adEntity != null && adEntity.view != null &&
                            adEntity.view instanceof InMobiBanner) {
                        // InMobi banners get a fixed 50dp container height
                        adContainer.removeAllViews();
                        ViewGroup.LayoutParams layoutParams =
                                adContainer.getLayoutParams();
                        layoutParams.height =
                                CommonUtils.dpToPx(50.0F);
                        adContainer.setLayoutParams(layoutParams);
                        adContainer.addView(adEntity.view);
                    } else if (adEntity != null && adEntity.view != null) {
                        // Other ad views replace whatever the container holds.
                        adContainer.removeAllViews();
                        adContainer.addView(adEntity.view);
                    }
                }
            }

            @Override
            public void onAdsLoaded(List<AdEntity> list) {
                Logger.info("onFineAdLoadSuccess " + list);
            }

            @Override
            public void onAdClicked(AdEntity entity) {

            }

            @Override
            public void onAdLoadError(AdEntity adEntity, FineAdError adError) {
                Logger.warn("onFineAdLoadError:" + adError);
            }
        });
    }

    protected void initViews(View roolView) {
        tabLayout = roolView.findViewById(R.id.oz);
        viewPager = roolView.findViewById(R.id.oh);
        // Using the child fragment manager makes the pages children of this fragment, which
        // FenravoMessageFragment.doRefresh relies on through getParentFragment.
        adapter = new MessagePagerAdapter(getChildFragmentManager(), getContext());

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        adContainer = (LinearLayout) roolView.findViewById(R.id.cv);

        // Back clicks go through handleBackPressed, and its boolean result is ignored here.
        roolView.findViewById(R.id.a9s).setOnClickListener(v -> handleBackPressed());
        View.OnClickListener clearListener = v -> {
            clearCurrentFragment();
        };
        roolView.findViewById(R.id.a9t).setOnClickListener(clearListener);

        List<TabInfo> tabInfoList = new ArrayList<>();
        tabInfoList.add(new TabInfo(0, getString(R.string.tab_message)));
        tabInfoList.add(new TabInfo(1, getString(R.string.tab_notification)));

        adapter.setTabs(tabInfoList);
        adapter.notifyDataSetChanged();

        // Clamps a requested tab that is too large to the last page before selecting it.
        if (currentTab >= adapter.getCount()) {
            currentTab = adapter.getCount() - 1;
        }
        viewPager.setCurrentItem(currentTab);

        setupTabs();
        // setCurrentItem ran before setupTabs added its listener, so the first tab's title colour
        // comes from the delayed emission below, not from onTabSelected.
        View customView = tabLayout.getTabAt(currentTab).getCustomView();
        TextView textView = (TextView) customView.findViewById(R.id.a84);

        // highlight the selected tab title after the custom views are in place
        Observable.just("")
                .delay(600, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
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
                        // Runs on the main thread after a 600 ms delay on the io scheduler, and
                        // recolours the title view captured in initViews.
                        Logger.info("delay to ===== setTextColor");
                        textView.setTextColor(ContextCompat.getColor(textView.getContext(),
                                R.color.toolbar_tab_text_select_day));
                    }
                });

        SkinManager.getInstance().injectSkin(roolView);

        // Reads the host activity's intent, so the extras come from whatever started that
        // activity.
        if (getActivity().getIntent() != null) {
            handleIntent(getActivity().getIntent());
        }
    }

    private void handleIntent(Intent intent) {
        int mEnterMode = intent.getIntExtra("enter_mode", -1);
        int tabId = intent.getIntExtra("tab_id", -1);
        // The collect event is posted only for enter mode 1 with tab id 7 and a non-empty
        // "mix_type"; its response and errors are only logged.
        if (mEnterMode == 1 && tabId == 7) {
            String mixType = intent.getStringExtra("mix_type");
            if (!TextUtils.isEmpty(mixType)) {
                App.getInstance().getSettings()
                        .postMessageCollect(SocialManager.getInstance().getAccountId(), mixType, 1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ServerResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.info("uploadCollectEvent onError " + e.getMessage());
                            }

                            @Override
                            public void onNext(ServerResponse serverResponse) {
                                Logger.info("uploadCollectEvent onNext " + serverResponse);
                            }
                        });
            }
        }
    }

}
