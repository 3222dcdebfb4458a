/*
 * Builds a two-tab status screen: initViews wires the action bar, applies the night skin, and
 * attaches a StatusPagerAdapter whose tab titles come from loadTabTitles, which must run after the
 * adapter exists. Avatar, user-center and message actions reach the host only when it is a
 * FenravoActivity; with other hosts they do nothing. The child pages are driven from outside
 * through onLoad and showEmptyState, which walk the child FragmentManager and forward the call to
 * each SavedStatusFragment or LocalStatusFragment it holds. Switching pages stops all video
 * playback, and entering the screen logs one analytics event when a cached user exists.
 */
package in.fenravo.ui.whatsappstatus;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import app.sdk.core.collect.device.DeviceUtils;

import common.util.log.Logger;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zhy.changeskin.SkinManager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.fenravo.base.BaseContentFragment;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.message.FenravoMessageActivity;
import in.fenravo.utils.MediaLoader;
import in.fenravo.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FenravoStatusFragment extends BaseContentFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private StatusPagerAdapter pagerAdapter;

    public static FenravoStatusFragment newInstance() {
        return new FenravoStatusFragment();
    }

    /**
     * Position 0 gets the status title and position 1 the saved-status title, so setCurrentTab(1)
     * selects the saved page; pagerAdapter must already be created in initViews or this throws.
     */
    private void loadTabTitles() {
        List<TabInfo> tabsList = new ArrayList<>();
        tabsList.add(new TabInfo(0, getString(R.string.status)));
        tabsList.add(new TabInfo(1, getString(R.string.saved_status)));
        pagerAdapter.setTabs(tabsList);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing unless hosted by FenravoActivity; setMessageCount(0) runs before the message screen
     * is opened.
     */
    private void openMessages() {
        if (getActivity() instanceof FenravoActivity) {
            ((FenravoActivity) getActivity()).setMessageCount(0);
            Intent intent = new Intent(getContext(), FenravoMessageActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.el;
    }

    @Override
    protected void initViews() {
        // actionbar
        CircleImageView userImage = (CircleImageView) contentView.findViewById(R.id.a_b);
        // The avatar and the view next to it both open the user center, and both do so only when
        // the host is a FenravoActivity.
        userImage.setOnClickListener(v -> {
            if (getActivity() instanceof FenravoActivity) {
                ((FenravoActivity) getActivity()).startUserCenter();
            }
        });
        contentView.findViewById(R.id.a9w).setOnClickListener(v -> {
            if (getActivity() instanceof FenravoActivity) {
                ((FenravoActivity) getActivity()).startUserCenter();
            }
        });

        // The avatar and message count come from FenravoActivity, so other hosts keep the
        // placeholder state.
        if (getActivity() instanceof FenravoActivity) {
            MediaLoader.loadPlaceholderBitmap(getContext(),
                    userImage, ((FenravoActivity) getActivity()).getUserImage(), null);
            onMessageCountChanged(((FenravoActivity) getActivity()).getMessageCount(), 0);
        }

        // messages
        contentView.findViewById(R.id.a_1).setOnClickListener(v -> openMessages());
        // Back in the action bar goes through the host's onBackPressed, so whatever back handling
        // the host has also applies here.
        contentView.findViewById(R.id.a9s).setOnClickListener(v -> getActivity().onBackPressed());

        // Only the night skin needs recolouring here; in day mode the layout's own backgrounds
        // stay.
        if (SkinManager.getInstance().needChangeSkin()) {
            contentView.findViewById(R.id.p0)
                    .setBackgroundResource(R.color.toolbar_bg_night);
            contentView.findViewById(R.id.lx)
                    .setBackgroundResource(R.color.base_page_bg_night);
        }

        // tabs
        tabLayout = (TabLayout) contentView.findViewById(R.id.a76);
        viewPager = (ViewPager) contentView.findViewById(R.id.a70);
        pagerAdapter = new StatusPagerAdapter(getChildFragmentManager(), getContext());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds its tabs from the adapter, so the titles only appear once
        // loadTabTitles sets them and notifies the adapter.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Releasing every player on page change keeps a video from the page just left from
                // playing on behind the new one.
                JCVideoPlayer.releaseAllVideos();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        SkinManager.getInstance().injectSkin(tabLayout);
        loadTabTitles();
        logEnterStatus();
    }

    @Override
    public void onMessageCountChanged(int messageCount, int otherCount) {

    }

    private void logEnterStatus()
    {
        // Without a cached user no account id exists, so no event is sent at all.
        if(SocialManager.getInstance().getCachedUserInfo()==null)
            return;

        Bundle bundle = new Bundle();
        bundle.putString("accountId",String.valueOf(SocialManager.getInstance().getCachedUserInfo().getAccountId()));
        bundle.putString("versionCode" , "V3.2.9");
        bundle.putString("uuid",DeviceUtils.getDeviceId(getContext()));
        bundle.putString("content_type", "enter_status");
        FirebaseAnalytics.getInstance(getContext()).logEvent("enter_status",bundle);
    }

    /**
     * Only child fragments the child manager currently holds are reached, and any other fragment
     * type is skipped, so a page not yet created gets no empty state.
     */
    public void showEmptyState() {

        List<Fragment> fragments = getChildFragmentManager().getFragments();

        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof SavedStatusFragment) {
                    ((SavedStatusFragment)fragment).showEmptyState();
                } else if (fragment instanceof LocalStatusFragment) {
                    ((LocalStatusFragment)fragment).showEmptyState();
                }
            }
        }
    }


    public void setCurrentTab(int position) {
        Logger.debug("setCurrentTab: " + position);
        // viewPager is null until initViews runs, so earlier calls are dropped; with two tabs,
        // position 2 or higher is also ignored.
        if (viewPager != null && position < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Uses the same child-fragment walk as showEmptyState, but asks each status page to reload its
     * files.
     */
    @Override
    public void onLoad() {
        //load status
        List<Fragment> fragments = getChildFragmentManager().getFragments();

        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                Logger.debug("startCamera fragment:" + fragment);
                if(fragment instanceof SavedStatusFragment)
                {
                    ((SavedStatusFragment)fragment).loadStatuses();
                }else if(fragment instanceof LocalStatusFragment)
                {
                    ((LocalStatusFragment)fragment).loadStatuses();
                }
            }
        }
    }
}
