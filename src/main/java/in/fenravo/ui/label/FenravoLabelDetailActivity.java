/*
 * Shows one label's detail screen. onCreate resolves the label from the intent, initViews wires
 * the views and creates an empty pager adapter, initTabs fills that adapter, and updateLabel fills
 * the header from the label. An app bar offset listener switches between the expanded and
 * collapsed titles. Refresh, follow and back actions go to whichever fragment the adapter returns
 * for the current page, dispatched by its type. When the cover bitmap loads, onLoaded sets a
 * blurred copy as the app bar background on the main thread.
 */
package in.fenravo.ui.label;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.google.firebase.analytics.FirebaseAnalytics;

import rx.Observable;
import rx.Subscriber;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.fenravo.base.BaseActivity;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.gp.R;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.contribute.ContributeDialog;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.play.FenravoLabelListFragment;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.KeyboardResizer;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.CommonUtils;
import in.fenravo.widget.RewardPopupView;

import java.util.ArrayList;
import java.util.List;

/**
 * Label detail screen: a collapsing header for one label above a pager with two sub-tabs. The
 * label comes from the "fenravo_label" parcelable extra, or else from a positive "label_id" int
 * extra.
 */
public class FenravoLabelDetailActivity extends BaseActivity implements View.OnClickListener, MediaLoader.LoadCallback {
    /**
     * Replaced by updateLabel; a follow click also changes its status in place.
     */
    private Label label;
    private ImageView coverImage;
    private TextView descriptionView;
    private TextView postCountView;
    private TextView joinCountView;
    private TextView headerTitleView;
    private TextView collapsedTitleView;
    private TextView followButton;
    private View expandedTitleBar;
    private AppBarLayout appBarLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView refreshButton;

    private LabelPagerAdapter pagerAdapter;
    /**
     * Starts null, so the first offset callback always applies the visibility for whatever state
     * it finds.
     */
    private ScrollState scrollState;
    /**
     * Defaults to page 1, the "hot" tab built in initTabs; onCreate overwrites it with the
     * "sub_tab_id" extra.
     */
    private int initialSubTab = 1;
    /**
     * Read from the "enter_mode" extra, -1 when absent; onBackPressed acts only on the value 11.
     */
    private int enterMode;

    /**
     * App bar position: fully open, fully closed, or anywhere in between (IDLE).
     */
    public enum ScrollState {
        COLLAPSED,
        EXPANDED,
        IDLE
    }

    /**
     * Builds the sub-tab list in a fixed order, so page 0 is "new" and page 1 is "hot", and hands
     * it to the adapter together with the label.
     */
    private void initTabs()
    {

        TabInfo newTab = new TabInfo(-101,
                getResources().getString(R.string.tab_label_new));
        TabInfo hotTab = new TabInfo(-109,
                getResources().getString(R.string.tab_label_hot));
        List<TabInfo> subList = new ArrayList<>();
        subList.add(newTab);
        subList.add(hotTab);

        pagerAdapter.setLabelData(label, subList);
        // Must follow setLabelData so the adapter already has pages to select.
        viewPager.setCurrentItem(initialSubTab);

    }

    private void initViews()
    {
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        // Transparent status bar so the collapsing header can draw behind it.
        setStatusBarColorIfSupported(ContextCompat.getColor(this, android.R.color.transparent));

        Toolbar toolbar = (Toolbar) findViewById(R.id.a9p);
        toolbar.setNavigationOnClickListener(v -> FenravoLabelDetailActivity.this.onBackPressed());


        appBarLayout = (AppBarLayout) findViewById(R.id.nn);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means fully expanded; the offset goes negative as the bar
                // collapses. With a scroll range of 300, an offset of -300 is COLLAPSED and -150
                // is IDLE. Visibility changes only when the state changes.
                if (verticalOffset == 0) {
                    // Expanded
                    if (scrollState != ScrollState.EXPANDED) {
                        expandedTitleBar.setVisibility(View.VISIBLE);
                        collapsedTitleView.setVisibility(View.GONE);
                    }

                    scrollState = ScrollState.EXPANDED;
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    // Collapsed
                    if (scrollState != ScrollState.COLLAPSED) {
                        collapsedTitleView.setVisibility(View.VISIBLE);
                        // INVISIBLE rather than GONE keeps the expanded bar's space in the layout
                        // while it is hidden.
                        expandedTitleBar.setVisibility(View.INVISIBLE);
                    }

                    scrollState = ScrollState.COLLAPSED;
                } else {
                    if (scrollState != ScrollState.IDLE) {
                        expandedTitleBar.setVisibility(View.VISIBLE);
                        collapsedTitleView.setVisibility(View.GONE);
                    }

                    scrollState = ScrollState.IDLE;
                }
            }
        });

        expandedTitleBar = findViewById(R.id.s4);
        collapsedTitleView = (TextView) findViewById(R.id.a_a);

        followButton = (TextView) findViewById(R.id.a9x);
        followButton.setOnClickListener(this);

        coverImage = (ImageView) findViewById(R.id.s1);
        descriptionView = (TextView) findViewById(R.id.ry);
        postCountView = (TextView) findViewById(R.id.s8);
        joinCountView = (TextView) findViewById(R.id.s3);

        headerTitleView = (TextView) findViewById(R.id.sb);

        View contributeButton = findViewById(R.id.rz);
        contributeButton.setOnClickListener(this);

        refreshButton = (ImageView) findViewById(R.id.h9);
        refreshButton.setImageResource(R.drawable.js);
        refreshButton.setOnClickListener(this);
        //添加虚拟按键高度
        if (CommonUtils.getNavigationBarHeight() > 0) {
            // Raises the refresh button above the on-screen navigation keys by using their height
            // as its bottom margin.
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) refreshButton.getLayoutParams();
            lp.bottomMargin = CommonUtils.getNavigationBarHeight();
        }

        tabLayout = (TabLayout) findViewById(R.id.oz);
        viewPager = (ViewPager) findViewById(R.id.gy);
        // The adapter is created here and filled in initTabs, so initViews must run first.
        pagerAdapter = new LabelPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // The tab titles come from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void reloadData() {
        super.reloadData();
        refreshContent();
    }

    /**
     * Asks the current page to reload, then spins the refresh button. Any other fragment type gets
     * only the animation.
     */
    void refreshContent() {
        Logger.i("onclick, content_refesh, page:"+viewPager.getCurrentItem());
        Fragment current = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (current instanceof FenravoLableFragment)
            ((FenravoLableFragment) current).refreshData();
        else if(current instanceof FenravoBeautyFragment)
            ((FenravoBeautyFragment) current).doRefresh();

        // Turns around the button's own centre (0.5 of its width and height). With a repeat count
        // of 3 it plays 4 times at 200 ms each, 800 ms in all.
        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
             Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(200);
        ra.setRepeatCount(3);
        refreshButton.startAnimation(ra);
    }

    public Label getLabel() {
        return label;
    }

    /**
     * Only onPageSelected does anything: it applies fitsSystemWindows to the content root again on
     * every page change.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            applyFitsSystemWindows(getContentRootView());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Logs "label_click" with the account id as the item name and the label id in the content
     * type; label 42 gives "label 42".
     */
    void logLabelClick(int labelId) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(SocialManager.getInstance().getAccountId()));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "label " + labelId);
        firebaseAnalytics.logEvent("label_click", bundle);
    }

    @Override
    public void onBackPressed() {
        // When JCVideoPlayer.backPress() is true, nothing below runs: no result is set and no popup is dismissed.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        Fragment current = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (current instanceof FenravoLableFragment) {
            // the fragment consumed the back press
            if (((FenravoLableFragment) current).canRefresh()) {
                return;
            }

            RewardPopupView.getInstance().hideIfShown();
            // A result is set only when the current page is an FenravoLableFragment and it reports a
            // change. putExtras merges into the starting intent, so the int label id replaces the
            // parcelable under the same "fenravo_label" key.
            if (((FenravoLableFragment) current).isStatusChanged()) {
                Bundle result = new Bundle();
                result.putInt("fenravo_label", label.getLabelId());
                Logger.i("onBackPressed, RESULT_OK");
                setResult(RESULT_OK, getIntent().putExtras(result));
            }
        }

        // This runs for every fragment type, including pages other than FenravoLableFragment.
        RewardPopupView.getInstance().hideIfShown();
        // With enter_mode 11, FenravoActivity opens at tab 2, sub-tab 0 before this screen finishes.
        // super.onBackPressed still runs afterwards.
        if (enterMode == 11) {
            Intent intent = new Intent(this, FenravoActivity.class);
            intent.putExtra("tab_id", 2);
            intent.putExtra("sub_tab_id", 0);
            startActivity(intent);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Refresh, contribute and follow are told apart by view id; any other id does nothing.
        switch (v.getId()) {

            case R.id.h9: // refresh
                refreshContent();
                break;

            case R.id.rz: //contribute
                // Users who are neither logged in nor guests get
                // the login options instead.
                if (!SocialManager.getInstance().isLoggedIn() &&
                        !SocialManager.getInstance().isGuestLoggedIn())
                    new SocialOptionsDialog(this, false).show();
                else
                    new ContributeDialog(this, label).show();
                break;

            case R.id.sb:
            case R.id.a9x: // Follow
                int followed;
                // A status of 1 means followed, so a click sets 0; any other status sets 1. Only
                // the follow direction records a join event. For example, status 0 becomes 1.
                if (label.getStatus() != 1) {
                    followed = 1;
                    EventTracker.trackJoinLabel(label.getLabelName());
                } else {
                    followed = 0;
                }

                Fragment current = pagerAdapter.getItem(viewPager.getCurrentItem());
                if (current instanceof FenravoLableFragment)
                    ((FenravoLableFragment) current).updateFollow(followed);
                else if(current instanceof FenravoBeautyFragment)
                    ((FenravoBeautyFragment) current).updateFollow(followed);


                // Updated after the fragment has been told, so the next click toggles back the
                // other way.
                label.setStatus(followed);
                // A click on the header title also toggles follow, but only the follow button's
                // text is refreshed.
                if (v.getId() == R.id.a9x)
                    FenravoLabelListFragment.updateFollowText(this, followButton, followed);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah);

        // The keyboard resizer is attached only on API levels above KitKat.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            KeyboardResizer.attach(this);
        }

        enterMode = getIntent().getIntExtra("enter_mode", -1);
        label = getIntent().getParcelableExtra("fenravo_label");
        initialSubTab = getIntent().getIntExtra("sub_tab_id", 1);
        if (label == null) {
            int labelId = getIntent().getIntExtra("label_id", 0);
            // A missing, zero or negative id closes the screen before any view exists, so the rest
            // of onCreate never runs.
            if (labelId <= 0) {
                Logger.e("start Label detail fail!  bad label");
                finish();
                return;
            }
            label = new Label(labelId, "");
        }
        // initViews must run before initTabs and updateLabel, because both use the views and the
        // adapter it sets up.
        initViews();
        initTabs();
        logLabelClick(label.getLabelId());
        updateLabel(label);
        EventTracker.trackViewLabel(label.getLabelName().isEmpty() ? String.valueOf(label.getLabelId()) : label.getLabelName());
        Logger.i("FenravoLabelDetailActivity, labelId:" + label.getLabelId());
    }

    /**
     * Can be called again with a fresh label. With no image, the app bar gets the solid c9 colour.
     * With an image, the cover and title are shown, and the bitmap is loaded with this activity as
     * the callback and i4 as the placeholder.
     */
    public void updateLabel(Label label) {
        this.label = label;
        collapsedTitleView.setText(label.getLabelName());
        headerTitleView.setText(label.getLabelName());

        Logger.d("updateLabel getLabelImage:"+label.getLabelImage());
        if (TextUtils.isEmpty(label.getLabelImage())) {
            appBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.c9));
        } else {
            coverImage.setVisibility(View.VISIBLE);
            headerTitleView.setVisibility(View.VISIBLE);
            MediaLoader.loadBitmap(this, coverImage, label.getLabelImage(), this, R.drawable.i4);
            // The follow button text is set only in the image branch.
            FenravoLabelListFragment.updateFollowText(this, followButton, label.getStatus());
        }


        if (TextUtils.isEmpty(label.getLabelContent())) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(label.getLabelContent());
        }

        // A post count of 0 hides both counters, even when the label has subscriptions.
        if (label.getDetailCount() == 0) {
            postCountView.setVisibility(View.GONE);
            joinCountView.setVisibility(View.GONE);
        } else {
            int detailColor = ContextCompat.getColor(this, R.color.ay);

            String postCount = String.format(getResources().getString(R.string.label_joks_post), label.getDetailCount());
            SpannableString spannableString = new SpannableString(postCount);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(detailColor);
            // The highlight colour covers everything from the first space of the formatted text to
            // its end.
            spannableString.setSpan(foregroundColorSpan, postCount.indexOf(" "), postCount.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            postCountView.setVisibility(View.VISIBLE);
            postCountView.setText(spannableString);

            String joinCount = String.format(getResources().getString(R.string.label_joke_join), label.getSubscriptionCount());
            SpannableString joinSpannable = new SpannableString(joinCount);
            // The same span object is reused for the join count text.
            joinSpannable.setSpan(foregroundColorSpan, joinCount.indexOf(" "), joinCount.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            joinCountView.setText(joinSpannable);
            joinCountView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaded(Rect originalRect, Object obj) {
        Observable.just("").observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                CommonUtils.setBlurBackground(appBarLayout, ((BitmapDrawable) coverImage.getDrawable()).getBitmap());
            }

            @Override
            public void onError(Throwable e) {
                // Falls back to the same solid c9 colour used when there is no image.
                appBarLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.c9));
            }

            @Override
            public void onNext(String s) {
            }
        });
    }

    @Override
    public void onLoadFailed() {
    }
}
