/*
 * Shows a vertical pager of video pages, with ad items among them, that starts from one entry item
 * and grows as the presenter delivers more items. onCreate reads the intent extras and builds the
 * pager in initViews. It then either calls loadItems at once, or asks the presenter to fetch the
 * entry by fenravoId; that item comes back through addItem, which then calls loadItems. The
 * presenter feeds the adapter through appendItems, setItems and updateItems, and toggles
 * setLoading. onPageSelected drives further loading, ad insertion, barrage pause and resume, and
 * player release. Guides and their shared-preference counters, stay-time reporting on pause and
 * the EventBus subscription run alongside.
 */
package in.fenravo.ui.showVideo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import pub.devrel.easypermissions.EasyPermissions;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.fenravo.ad.FenravoADItem;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.MessageEvent;
import in.fenravo.gp.R;
import in.fenravo.repository.DataRepository;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.city.CityDataRepository;
import in.fenravo.ui.home.HomeDataManager;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.label.LabelItemCache;
import in.fenravo.ui.search.ItemSearchModel;
import in.fenravo.ui.userCenter.UserCenterDataSourceImpl;
import in.fenravo.ui.userCollect.UserCollectRepository;
import in.fenravo.ui.userLiked.UserLikedCache;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.widget.RewardPopupView;
import in.fenravo.widget.verticalviewpager.VerticalViewPager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Vertical pager of video pages. It is opened either with an item and tab (from a list) or, for
 * enterMode 1 and 10, with only fenravoId. In that case the item arrives later through addItem.
 */
public class ShowVideoActivity extends BaseActivity implements ShowVideoListView {

    private VerticalViewPager viewPager;
    private VideoPagerAdapter pagerAdapter;
    private FenravoItem fenravoItem;
    /**
     * -1 when the extra is absent; it chooses the cache in getCachedItems and is passed on every
     * presenter load.
     */
    private int tabId = -1;
    private int tabItemId = 0;
    /**
     * Comma-separated label ids of the entry item, such as "3,7". It comes from the intent or is
     * rebuilt in addItem.
     */
    private String labelIds = "";
    private View rootView;
    private ShowVideoSharePresenter presenter;
    /**
     * Set only by the presenter through setLoading; while it is true, onPageSelected requests no
     * more items.
     */
    private boolean isLoading = false;
    private int currentPosition = 0;
    /**
     * From the extra fenravo_video_percent; when true, loadItems turns on auto-play for the first
     * page.
     */
    private boolean showVideoPercent = false;
    /**
     * Reset in onCreate and onResume, so each stay report covers the time since the last resume.
     */
    private long startTime = 0;
    private int enterMode = 0;
    private int fenravoId = 0;

    /**
     * Saves the entry item's original media when storage permission is held. Otherwise it requests
     * the permission with code 102, and onRequestCodeGranted calls back here once it is granted.
     */
    private void saveVideo() {
        if (EasyPermissions.hasPermissions(this, AppConstants.storagePermissions)) {
            CommonUtils.saveVideo(this, rootView, fenravoItem.mediaUrlOriginal, fenravoItem.fenravoId, true);
        } else {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.permisison_request_msg),
                    102, AppConstants.storagePermissions);
        }
    }

    private void initViews() {
        applySystemBarStyle("", "");
        rootView = findViewById(R.id.a5a);

        setViewPadding(rootView, false, false);

        View back = findViewById(R.id.a59);
        // Routing through onBackPressed gives the on-screen button the same release and navigation
        // steps as the system back key.
        back.setOnClickListener(v -> onBackPressed());

        viewPager = (VerticalViewPager) findViewById(R.id.gx);
        // For enterMode 1 and 10, fenravoItem may still be null here, so the adapter is keyed by the
        // intent's fenravoId. Other modes are guaranteed a non-null item by onCreate.
        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager(), enterMode != 1 && enterMode != 10 ? fenravoItem.fenravoId : fenravoId);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                com.orhanobut.logger.Logger.i("onPageSelected, position:" + position + ", isLoading:" + isLoading);

                // Every player stops before the new page takes over, so audio from the page left
                // behind doesn't keep playing.
                JCVideoPlayer.releaseAllVideos();

                // More items load when fewer than 3 pages remain from this position: with 10
                // pages, position 8 gives 2 and triggers a load, while position 7 gives 3 and does
                // not.
                if (!isLoading && pagerAdapter.getCount() - position < 3) {
                    if (presenter != null) {
                        presenter.loadMoreItems(fenravoItem, labelIds, tabId);
                    }
                }

                if (null != presenter) {
                    // The presenter receives the current position and page count to decide where
                    // an ad goes.
                    presenter.insertAdAfter(position,pagerAdapter.getCount(), true);
                }

                // At position 0 the barrage calls are skipped; otherwise the page left is paused
                // and the page shown is resumed.
                if (position > 0) {
                    Fragment lastFragment = pagerAdapter.getPreviousFragment();
                    if (lastFragment instanceof ShowVideoFragment) {
                        ShowVideoFragment fragment = (ShowVideoFragment) lastFragment;
                        com.orhanobut.logger.Logger.d("Last Fragment:" + fragment.getCurrentItem().title);
                        fragment.pauseBarrage();
                    }

                    Fragment currentFragment = pagerAdapter.getCurrentFragment();
                    if (currentFragment instanceof ShowVideoFragment) {
                        ((ShowVideoFragment) currentFragment).resumeBarrage();
                    }
                }
                showPlayTimeGuide();
                // Updated last; switchToNextPage and canAutoSwitch read it as the page now shown.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

        });
    }

    /**
     * Gives the adapter the entry item, creates the presenter on first use and loads the list for
     * the current tab and labels. It needs a non-null fenravoItem.
     */
    private void loadItems() {
        pagerAdapter.setItem(fenravoItem);
        // Only a true value is passed, so a false never switches off auto-play that is already
        // set.
        if (showVideoPercent) {
            pagerAdapter.setAutoPlayFirst(showVideoPercent);
        }

        // In the by-id entry path onCreate has already created the presenter, and it is reused
        // here.
        if (presenter == null) {
            presenter = new ShowVideoPresenter2(this, ShowVideoDataStore.getInstance());
        }

        presenter.initItems(fenravoItem, labelIds, tabId);
    }


    private void showFirstGuide() {
        // Defaults to true, and the guide fragment writes false when the default guide is
        // dismissed, so this guide shows until it is closed once.
        boolean isFirstOpen = SharedPrefsUtils.getBoolean3(this, "fenravo_prefs", "first_video_show", true);
        if (isFirstOpen) {
            ShowVideoGuideFragment fragment = ShowVideoGuideFragment.newInstance(R.layout.fn);
            fragment.setShowsDialog(true);
            fragment.setCancelable(false);
            fragment.setListener(new GuideDismissListenerAlt(this));
            fragment.show(getSupportFragmentManager(), "detailGuide");
        }
    }

    private void showPlayTimeGuide(){
        // The counter starts at 0. The first call stores 1 without showing anything; the next call
        // shows the play-time guide and stores 2; from then on nothing happens.
        int showTime = SharedPrefsUtils.getInt3(this, "fenravo_prefs", "video_show_play_time", 0);
        if (showTime == 1){
            ShowVideoGuideFragment fragment = ShowVideoGuideFragment.newInstance(R.layout.fm);
            fragment.setShowsDialog(true);
            fragment.setCancelable(false);
            fragment.setListener(new GuideDismissListener(this));
            fragment.show(getSupportFragmentManager(), "detailGuide");
        }
        if (showTime == 0 || showTime == 1){
            showTime++;
            SharedPrefsUtils.putInt3(this, "fenravo_prefs", "video_show_play_time", showTime);
        }
    }

    /**
     * Sends a Firebase event whose item_id joins the account id, device id and elapsed
     * milliseconds, such as account 5 after 12000 ms giving "5__<device>__12000".
     */
    private void reportStayEvent(){
        int accountId = SocialManager.getInstance().getAccountId();
        Bundle params = new Bundle();
        params.putString("uuid", app.sdk.core.collect.device.DeviceUtils.getDeviceId(this));
        params.putString("project_num", "Sample_google");
        params.putString("account_id", String.valueOf(accountId));
        params.putString("version_code", "V3.2.9");
        params.putString("activity", ShowVideoActivity.class.getSimpleName());
        params.putString("item_id",accountId + "__" + app.sdk.core.collect.device.DeviceUtils.getDeviceId(this) + "__" + String.valueOf(System.currentTimeMillis() - startTime));
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        analytics.logEvent("stay_at_video_show",params);
    }

    /**
     * Moves forward one page only if one exists: with currentPosition 4 and 5 pages, nothing
     * happens.
     */
    public void switchToNextPage() {
        if (null != viewPager && null != pagerAdapter && (currentPosition + 1) < pagerAdapter.getCount()) {
            com.orhanobut.logger.Logger.e("autoSwitch" + currentPosition);
            viewPager.setCurrentItem(currentPosition + 1);
        }
    }

    /**
     * Picks the cached list matching the tab. Label tabs (-101, -109 or special) are checked
     * before the switch. Case -113 reads fenravoItem.userCityName, so it needs a non-null item.
     */
    public List<FenravoItem> getCachedItems() {
        List<FenravoItem> videoShowItems;
        if (tabId == -101 || tabId == -109 || LabelItemCache.isSpecialTab(tabItemId, tabId)) {
            videoShowItems = LabelItemCache.getInstance().getItems(tabItemId, tabId);
        } else {
            switch (tabId) {
                case -102:
                case -117:
                    videoShowItems = UserCenterDataSourceImpl.getInstance().filterAuthorItems(tabItemId);
                    break;
                case -105:
                    videoShowItems = UserCollectRepository.getInstance().getCachedItems(tabItemId);
                    break;
                case -111:
                    videoShowItems = UserLikedCache.getInstance().getCachedItems(tabItemId);
                    break;
                case -108:
                    videoShowItems = ItemSearchModel.getInstance().getItems();
                    break;
                case -113:
                    videoShowItems = CityDataRepository.getInstance().getCachedItems(tabId, fenravoItem.userCityName);
                    break;
                default:
                    // Any other tab id, including the default -1, reads the home cache for that
                    // tab.
                    videoShowItems = HomeDataManager.getInstance().getItems(tabId);
                    break;
            }
        }
        return videoShowItems;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(MessageEvent event) {
        if (null == event) {
            return;
        }

        // Message id 7 reapplies the immersive status bar, but only while the activity is still
        // alive.
        if (event.getMessageId() == 7 && !isDestroyed() && !isFinishing()) {
            setupImmersiveStatusBar();
        }
    }

    @Override
    public void onBackPressed() {
        // When JCVideoPlayer.backPress() returns true the back press ends here, with no navigation.
        if(JCVideoPlayer.backPress()){
            return;
        }
        JCVideoPlayer.releaseAllVideos();
        // Hides the reward popup so it does not stay on screen after this activity leaves.
        RewardPopupView.getInstance().hideIfShown();

        // Entries by enterMode 1 or 10 start FenravoActivity before the normal back handling closes
        // this screen.
        if (enterMode == 1 || enterMode == 10) {
            Intent it = new Intent();
            it.setClass(this, FenravoActivity.class);
            startActivity(it);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aw);

        // Sets the start of the first stay period; onResume sets it again.
        startTime = System.currentTimeMillis();

        com.orhanobut.logger.Logger.d("onCreate :" + getIntent());
        if (null == getIntent()) {
            finish();
            return;
        }

        fenravoItem = getIntent().getParcelableExtra("fenravo_item");
        tabId = getIntent().getIntExtra("fenravo_tab", -1);
        tabItemId = getIntent().getIntExtra("fenravo_tab_item", 0);
        labelIds = getIntent().getStringExtra("fenravo_label");
        showVideoPercent = getIntent().getBooleanExtra("fenravo_video_percent", false);
        enterMode = getIntent().getIntExtra("enter_mode", 0);
        fenravoId = getIntent().getIntExtra("fenravo_id", 0);
        // A missing item is accepted only for enterMode 1 and 10; every other mode finishes at
        // once.
        if (null == fenravoItem) {
            if (enterMode != 1 && enterMode != 10) {
                finish();
                return;
            }
        }

        // Both load paths below depend on pagerAdapter, so initViews has to run before them.
        initViews();
        if (enterMode == 1 || enterMode == 10) {
            // fenravoId is 0 when the extra is absent, and there is then nothing to load by id.
            if (fenravoId == 0) {
                finish();
                return;
            }

            if (presenter == null) {
                presenter = new ShowVideoPresenter2(this, ShowVideoDataStore.getInstance());
            }

            presenter.loadItemById(SocialManager.getInstance().getUserInfo(this).getAccountId(), fenravoId);

            // Only mode 1 checks for an open reward and logs the push-entry event with the id.
            if (enterMode == 1) {
                checkRewardByOpen(fenravoId);

                Bundle bundle = new Bundle();
                bundle.putInt("fenravo_id", fenravoId);
                CommonUtils.logEventWithBundle("enter_video_by_push", getApplicationContext(), bundle);

            }

        } else {
            loadItems();
        }

        showFirstGuide();
        showPlayTimeGuide();
        // Registered after every early-return check; onDestroy unregisters.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
        // A stay event is sent on every pause, measured from the last onResume.
        reportStayEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
        setupImmersiveStatusBar();
    }

    @Override
    public void release() {
        // The presenter calls this when it cannot proceed, and the user sees a network-unavailable
        // toast.
        Toast.makeText(this, R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestCodeGranted(int requestCode) {
        com.orhanobut.logger.Logger.d("permissionGrant requestCode:" + requestCode);
        if (requestCode == 102) {
            saveVideo();
        }
    }

    @Override
    public void appendItems(List<FenravoItem> items) {
        com.orhanobut.logger.Logger.e("putPullUpFenravoItems, size:" + items.size());

        // An empty list is ignored; otherwise the items are appended after the existing pages.
        if (items.size() > 0) {
            pagerAdapter.addFooterItems(items);
        }
    }

    @Override
    public void prepare() {

    }

    /**
     * Runs only with a network connection. It posts action 31 for this id and observes on the main
     * thread so the popup can be shown; it appears only when the result's point is above 0. Errors
     * are only logged.
     */
    public void checkRewardByOpen(int fenravoId) {
        if (CommonUtils.isNetworkConnected(this)) {
            int accountId = SocialManager.getInstance().getAccountId();
            DataRepository.getInstance(this).postUserActionResult(accountId, fenravoId, 31)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        com.orhanobut.logger.Logger.d("checkRewardByOpen result:" + result);
                        if (result != null && result.getPoint() > 0) {
                            RewardPopupView.getInstance().showRewardPoint(ShowVideoActivity.this, result.getPoint());
                        }
                    }, error -> {
                        com.orhanobut.logger.Logger.e("checkRewardByOpen error!" + error.getLocalizedMessage());
                    });
        }
    }

    /**
     * Does nothing when the fragment or its context is null. The label extra is added only when
     * labels is non-null; otherwise getStringExtra gives onCreate a null labelIds. The result
     * comes back under request code 11003.
     */
    public static void start(BaseFragment fragment, FenravoItem item, int tabId, int tabItemId) {
        if (fragment != null && fragment.getContext() != null) {
            Intent intent = new Intent(fragment.getContext(), ShowVideoActivity.class);
            intent.putExtra("fenravo_item", item);
            intent.putExtra("fenravo_tab", tabId);
            intent.putExtra("fenravo_tab_item", tabItemId);

            StringBuilder builder = new StringBuilder();
            if (item.labels != null) {
                for (int i = 0; i < item.labels.size(); i++) {
                    if (i > 0) {
                        builder.append(",");
                    }

                    builder.append(String.valueOf(item.labels.get(i).getLabelId()));
                }
                intent.putExtra("fenravo_label", builder.toString());
            }

            fragment.startActivityForResult(intent, 11003);
        }
    }

    public void onGuideDismiss(DialogInterface dialog) {
        setupImmersiveStatusBar();
    }

    /**
     * Compares by identity with the adapter's current fragment.
     */
    public boolean isCurrentFragment(Fragment fragment) {
        com.orhanobut.logger.Logger.d("isCurrentFragment " + fragment + " " + pagerAdapter.getCurrentFragment());
        return pagerAdapter.getCurrentFragment() == fragment;
    }

    @Override
    public void clearItems() {

    }

    @Override
    public boolean isReady() {
        // The presenter treats network availability as readiness.
        return CommonUtils.isNetworkConnected(this);
    }

    /**
     * Unlike the other overload, this one expects a non-null fragment; null labels give an empty
     * label extra. It also sets the auto-play flag.
     */
    public static void start(BaseFragment fragment, FenravoItem item, int tabId, int tabItemId, boolean auto) {
        Intent intent = new Intent(fragment.getContext(), ShowVideoActivity.class);
        intent.putExtra("fenravo_item", item);
        intent.putExtra("fenravo_tab", tabId);
        intent.putExtra("fenravo_tab_item", tabItemId);
        intent.putExtra("fenravo_video_percent", auto);

        StringBuilder builder = new StringBuilder();
        if (item.labels != null) {
            for (int i = 0; i < item.labels.size(); i++) {
                if (i > 0) {
                    builder.append(",");
                }

                builder.append(String.valueOf(item.labels.get(i).getLabelId()));
            }
        }
        intent.putExtra("fenravo_label", builder.toString());

        fragment.startActivityForResult(intent, 11003);
    }

    @Override
    public int getPageSize() {
        // Number of items the presenter requests per page.
        return 10;
    }

    @Override
    public void addItem(FenravoItem item) {
        // A null item is ignored, which leaves the pager without an entry item.
        if (item == null) {
            return;
        }

        // Replaces the entry and rebuilds labelIds the same way start does, before loadItems uses
        // them.
        this.fenravoItem = item;
        StringBuilder builder = new StringBuilder();
        if (item.labels != null) {
            for (int i = 0; i < item.labels.size(); i++) {
                if (i > 0) {
                    builder.append(",");
                }

                builder.append(String.valueOf(item.labels.get(i).getLabelId()));
            }
        }
        labelIds = builder.toString();
        loadItems();
        if (enterMode == 1) {
            CommonUtils.logEvent("show_video_success", getApplicationContext());
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    @Override
    public void setItems(List<FenravoItem> items) {
        com.orhanobut.logger.Logger.e("putLocalFenravoItems, size:" + items.size());

        if (items.size() > 0) {
            pagerAdapter.addFooterItems(items);
        }
    }

    public void onGuideDismissOther(DialogInterface dialog) {
        setupImmersiveStatusBar();
    }

    @Override
    public void updateItems(List<FenravoItem> items, int[] positions, boolean insert) {
        // Updates arriving after the activity starts finishing, or before the pager exists, are
        // dropped.
        if (null == viewPager || isFinishing() || null == pagerAdapter) {
            return;
        }
        pagerAdapter.insertItems(items, positions, insert);
    }

    /**
     * Returns true only when the given fragment is the current page and the next item exists and
     * is not an ad, so auto-advance never lands on an ad page.
     */
    public boolean canAutoSwitch(Fragment fragment) {
        if (null != viewPager && null != pagerAdapter) {
            Fragment currentFragment = pagerAdapter.getCurrentFragment();
            if (currentFragment != null && currentFragment == fragment) {
                FenravoItem next = pagerAdapter.getFenravoItem(currentPosition + 1);
                com.orhanobut.logger.Logger.i("canAutoSwitch" + currentPosition + ", " + next);
                if (next != null && !(next instanceof FenravoADItem)) {
                    return true;
                }
            }
        }
        return false;
    }

}
