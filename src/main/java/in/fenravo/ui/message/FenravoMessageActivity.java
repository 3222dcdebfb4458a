/*
 * Hosts the message screen as a stand-alone activity: a ViewPager with a messages page and a
 * notifications page tied to a TabLayout, with a banner ad slot below. onCreate inflates the
 * layout and then runs initViews to build the pager and the toolbar buttons. After that it applies
 * the system bar styling, reads the enter mode from the intent and requests a network banner for
 * ad id "0334". The toolbar's clear button reaches the page in view through clearCurrentFragment.
 * The back button goes through onBackPressed, which uses the enterMode read in onCreate.
 */
package in.fenravo.ui.message;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import common.util.log.Logger;

import com.facebook.ads.AdView;
import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;
import com.inmobi.ads.InMobiBanner;
import com.zhy.changeskin.SkinManager;

import in.fenravo.App;
import in.fenravo.base.BaseActivity;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class FenravoMessageActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MessagePagerAdapter adapter;
    /**
     * Read from the "enter_mode" extra in onCreate, 0 when the extra is absent; a value of 1 makes
     * onBackPressed open FenravoActivity before this activity finishes.
     */
    private int enterMode;

    private LinearLayout adContainer;
    /**
     * Holds the Facebook banner once one loads; the InMobi and generic view paths do not set it.
     */
    private com.facebook.ads.AdView adView;
    /**
     * Counts the loadBannerAd calls that got past the empty-id check; it is only used in the log
     * line.
     */
    private int adTimes;

    /**
     * Opens the clear-confirmation dialog of the page now shown. Pages that are not an
     * FenravoMessageFragment are ignored.
     */
    private void clearCurrentFragment() {
        Fragment currentFragment = adapter.getItem(viewPager.getCurrentItem());
        if (currentFragment instanceof FenravoMessageFragment) {
            FenravoMessageFragment fenravoMessageFragment =
                    (FenravoMessageFragment) currentFragment;
            fenravoMessageFragment.showClearDialog();
        }
    }


    /**
     * Needs the layout from setContentView. It sets adapter and viewPager, which
     * clearCurrentFragment relies on. Tab index 0 is messages and 1 is notifications.
     */
    protected void initViews() {
        ViewGroup messageBox = (ViewGroup) findViewById(R.id.os);
        tabLayout =  messageBox.findViewById(R.id.oz);
        viewPager = messageBox.findViewById(R.id.oh);
        adapter = new MessagePagerAdapter(getSupportFragmentManager(), this);

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        adContainer = (LinearLayout) findViewById(R.id.cv);

        SkinManager.getInstance().injectSkin(tabLayout);

        // The click goes through onBackPressed, so the enterMode 1 redirect applies to this button
        // too.
        findViewById(R.id.a9s).setOnClickListener(view -> {
            onBackPressed();
        });
        View.OnClickListener clearListener = view -> {
            clearCurrentFragment();
        };
        findViewById(R.id.a9t).setOnClickListener(clearListener);

        List<TabInfo> tabInfoList = new ArrayList<>();
        tabInfoList.add(new TabInfo(0, getString(R.string.tab_message)));
        tabInfoList.add(new TabInfo(1, getString(R.string.tab_notification)));

        // The tabs are handed over after the adapter is attached, so notifyDataSetChanged is
        // needed for the pager and the TabLayout to pick up both pages.
        adapter.setTabs(tabInfoList);
        adapter.notifyDataSetChanged();
    }

    protected void loadBannerAd(String adId) {
        Logger.warn("loadBannerAd,  adId:" + adId + ", adTimes:" +
                adTimes);
        // A null or empty id skips the request and leaves adTimes unchanged.
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        adTimes++;
        App.getInstance().getAdManager().loadNetAd(adId, new AdEventListener() {
            @Override
            public void onAdLoaded(AdEntity adEntity) {
                Logger.info("onFineAdLoadSuccess" + adEntity + " _"
                        + " " + adEntity.oriEntity);
                // The callback can arrive at any time after the request; a null container means no
                // view was bound, and the ad is dropped.
                if (adContainer != null) {
                    Object nativeAd = adEntity.oriEntity;
                    // A Facebook AdView is appended without clearing the container first, unlike
                    // the two view paths below.
                    if (nativeAd != null && nativeAd instanceof AdView) {
                        AdView adView = (AdView) nativeAd;
                        adContainer.addView(adView);

                        FenravoMessageActivity.this.adView = adView;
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
                        // Any other ad view replaces the container's contents, and the container
                        // keeps its current height.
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

    @Override
    public void onBackPressed() {
        // With enterMode 1 the home activity is started first, so leaving this screen lands there;
        // super then finishes this activity as usual.
        if (enterMode == 1) {
            startActivity(new Intent(this, FenravoActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.al);

        initViews();

        // The status bar colour and UI flags are written to the base class fields before
        // applySystemBarStyle runs with the skin resource names.
        this.statusBarColor = ContextCompat.getColor(this,
                R.color.fq);
        this.systemUiFlags = baseUiFlags;
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");

        applyFitsSystemWindows(findViewById(R.id.os));

        // The padding adjustment is only made on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            setViewPadding(findViewById(R.id.os), true,
                    true);
        }

        enterMode = getIntent().getIntExtra("enter_mode", 0);

        SocialManager.getInstance().init(this);

        // Requested after initViews, so adContainer is already bound when the load callback checks
        // it.
        loadBannerAd("0334");
    }
}
