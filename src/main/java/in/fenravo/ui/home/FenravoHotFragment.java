/*
 * Runs the home screen. It builds a ViewPager of tab pages from the tab list the settings return,
 * fits the TabLayout with custom tab views, and handles the refresh, camera, gallery, message and
 * user-center buttons. Page and tab listeners keep selectedTab, the red dots, the camera icon and
 * analytics in step, while tabStartTime measures how long a tab stays selected and is logged on
 * tab switch and pause. A broadcast receiver registered on attach re-runs onLoad, and an event
 * banner image is filled from saved events and opens its event when tapped. Several methods use
 * the views and adapter that onCreateView sets up, so it has to have run first.
 */
package in.fenravo.ui.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.sdk.core.collect.device.DeviceUtils;
import com.orhanobut.logger.Logger;

import com.alsatec.fineadsdk.ui.FineIcon;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.zhy.changeskin.SkinManager;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscription;

import in.fenravo.App;
import in.fenravo.age.FenravoAgeActivity;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.MediaFile;
import in.fenravo.bean.MessageEvent;
import in.fenravo.data.network.entity.BaseUser;
import in.fenravo.data.network.entity.Event;
import in.fenravo.data.network.entity.FriendContentCount;
import in.fenravo.data.network.entity.Language;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.event.prefs.EventPrefs;
import in.fenravo.gp.R;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.contribute.ContributeActivity;
import in.fenravo.ui.label.FenravoBeautyFragment;
import in.fenravo.ui.message.FenravoMessageActivity;
import in.fenravo.ui.web.FenravoEventActivity;
import in.fenravo.ui.web.FenravoGameFragment;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.ui.web.FenravoWebViewFragment;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.FilePathUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.widget.InviterDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Home screen fragment holding the tab ViewPager, the refresh and camera buttons, the message
 * badge and the event banner. Several methods cast the host to FenravoActivity, so it must only be
 * attached to that activity.
 */
public class FenravoHotFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds only the reward-type request started by requestUserRewardType; onDestroy unsubscribes
     * it so its callback no longer runs after the fragment is destroyed.
     */
    private Subscription subscription;

    /**
     * Registered in onAttach and unregistered by whichever of onDestroy or onDetach runs first;
     * setting it to null there keeps the other one from unregistering it a second time.
     */
    private ReceiveBroadCast receiver;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View refreshView;
    /**
     * Pager position of the current page, starting at 1. onPageSelected updates it, and it indexes
     * pagerAdapter.getTabs() in the click, refresh and back handlers, so it must stay below the
     * tab count.
     */
    private int selectedTab = 1;

    /**
     * Point at the dot views inside the custom views of the tabs with id -1 and 2. They stay null
     * when no such tab exists, and showRedDot then does nothing.
     */
    private View friendRedDot;
    private View videoRedDot;
    private TextView messageCountView;
    private TextView postsButton;
    private HomePagerAdapter2 pagerAdapter;
    private FloatingActionsMenu actionsMenu;
    private FloatingActionButton cameraButton;
    /**
     * Wall-clock start of the current tab stay, set by resetCheckTime and read by traceTabUseTime
     * and traceCurrentTabTime.
     */
    private long tabStartTime = 0;
    /**
     * True while a tab-notification request is in flight, so repeated tab selections start at most
     * one request at a time.
     */
    private boolean friendCountRequesting;

    private ImageView eventImage;
    private ImageView eventIcon;
    private FineIcon cosIcon;

    /**
     * Shows each saved event whose show area is 4. showEvent then loads only the ones still
     * unread, and every load targets the same banner view.
     */
    private void showSavedEvents() {
        List<Event> events = EventPrefs.loadEvents(getContext());
        if (events == null) return;
        for (Event event : events) {
            if (event.getShowArea() != 4) continue;
            showEvent(event);
        }
    }

    public FenravoHotFragment() {
        common.util.log.Logger.trace();
    }

    /**
     * The bundle is empty; it only gives the fragment a non-null argument bundle.
     */
    public static FenravoHotFragment newInstance() {

        Bundle args = new Bundle();

        FenravoHotFragment fragment = new FenravoHotFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void openEventFromImage() {
        // The tag is set only after a banner image loads in showEvent, so a tap before any load
        // has succeeded does nothing.
        Object tag = eventImage.getTag();
        if (tag instanceof Event) {
            Event event = (Event) tag;
            FenravoWebViewActivity.startWithActionType(getContext(), event.getH5Url(), event.getEventName(), event.getActionType());
            EventPrefs.hideReadEvent(getContext(), eventImage, event);
        }
    }

    private void refreshEventIcon() {
        Logger.d("properEventCenter " + App.getInstance().getUserType() + " " + App.getInstance().getUserType());
        // User types 0 and -1 get the cos icon with id "1008", sized to 22 by 22 dp, and the event
        // icon is hidden. Any other type gets the event icon, which opens the event page.
        if (App.getInstance().getUserType() == 0 || App.getInstance().getUserType() == -1) {
            eventIcon.setVisibility(View.GONE);
            cosIcon.setCosId("1008");
            cosIcon.setOnCosClickListener((item, position, state) -> {
                // Only click state 0 is logged, once as a general event and once as a new-user
                // event.
                if (state == 0) {
                    CommonUtils.logEvent("user_1008_click", getActivity());
                    CommonUtils.logUserEvent("new_user_1008_click", getActivity());
                }
            });
            ViewGroup.LayoutParams layoutParams = cosIcon.getLayoutParams();
            layoutParams.width = CommonUtils.dpToPx(22.0F);
            layoutParams.height = CommonUtils.dpToPx(22.0F);
            cosIcon.setLayoutParams(layoutParams);
        } else {
            cosIcon.setVisibility(View.GONE);
            eventIcon.setVisibility(View.VISIBLE);
            eventIcon.setOnClickListener(view -> {
                FenravoEventActivity.startEvent(getContext(), null);
                CommonUtils.logEvent("event_icon_click", getContext());
                // A user counts as new when the stored register day equals the start of today in
                // milliseconds; a missing value reads as 0.
                if (SharedPrefsUtils.getLong(getContext(), "fenravo_prefs", "user_register_day", 0L) == CommonUtils.getTodayStartMillis()) {
                    CommonUtils.logEvent("new_user_event_click", getContext());
                }
            });
        }
    }


    private void setupSwipeGesture() {
        // The detector sees every touch the ViewPager gets. Only a handled fling returns true,
        // which consumes that event; everything else falls through to the pager's own swiping.
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return super.onDown(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only on position 0 does a fling with positive horizontal velocity, a swipe
                // toward the right, open the user center; on other pages flings are left to the
                // pager.
                if (viewPager.getCurrentItem() == 0) {
                    if (Math.abs(velocityX) > CommonUtils.getScreenWidth() * 0) {
                        if (velocityX > 0) {
                            ((FenravoActivity) getActivity()).startUserCenter();
                            return true;
                        }
                    }
                }

                return false;
            }
        });

        viewPager.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
    }

    private void reportUserRefresh() {
        // Reports only when the current tab's id is 0, using selectedTab as the index, so only
        // refreshes of that one tab are counted.
        int currentTabId = pagerAdapter.getTabs().get(selectedTab).tabId;
        if (currentTabId != 0) return;
        String accountId = String.valueOf(SocialManager.getInstance().getAccountId());
        Bundle params = new Bundle();
        params.putString("accountId", accountId);
        params.putString("versionCode", "V3.2.9");
        params.putString("uuid", DeviceUtils.getDeviceId(getContext()));
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "user_refresh");
        FirebaseAnalytics.getInstance(getContext()).logEvent("user_refresh", params);
    }

    /**
     * 获取用户奖励任务类型, 每天最多请求一次, force 为 true 时强制请求
     */
    private void requestUserRewardType(boolean force) {
        // 未登录过, 无用户信息
        if (SocialManager.getInstance().getAccountId() == 0) return;
        // 未登录不请求
        if (!SocialManager.getInstance().isLoggedIn()) return;

        // The last request day is stored as that day's start, so one request runs per day. With
        // lastAgeRequestTime equal to today's start the check fails until the next day's start
        // exceeds it. A fresh install reads 0 and requests. force skips the day check, and nothing
        // runs unless the age gate is enabled.
        final long lastAgeRequestTime = SharedPrefsUtils.getLong(App.getInstance().getApplicationContext(), "fenravo_emoji_prefs", "fenravo_has_request_user_age", 0L);
        final long todayStartTime = CommonUtils.getTodayStartMillis();
        if (App.getInstance().isAgeGateEnabled() && (force || lastAgeRequestTime < todayStartTime)) {
            subscription = App.getInstance().getSettings().fetchUserProperty(SocialManager.getInstance().getUserToken(), SocialManager.getInstance().getAccountId())
                    .subscribe(info -> {
                        Logger.d("initUserRewardType success: " + info);
                        // The reward type is written to prefs and to App, and the day is recorded
                        // only on success, so a failed request is tried again on the next call the
                        // same day.
                        SharedPrefsUtils.putInt(App.getInstance().getApplicationContext(), "fenravo_prefs", "fenravo_user_type", info.getRewardType());
                        App.getInstance().setUserType(info.getRewardType());
                        SharedPrefsUtils.putLong(App.getInstance().getApplicationContext(), "fenravo_emoji_prefs", "fenravo_has_request_user_age", todayStartTime);
                        // An age above 0 opens the age screen with that age as the "fenravo_age"
                        // extra.
                        if (info.getAge() > 0) {
                            //显示年龄
                            Intent intent = new Intent(getContext(), FenravoAgeActivity.class);
                            intent.putExtra("fenravo_age", info.getAge());
                            startActivity(intent);
                        }
                    }, throwable -> Logger.d("initUserRewardType error: " + throwable.getLocalizedMessage()));
        }
    }

    @Override
    public void onLoad() {
        // viewPager is set in onCreateView, so a broadcast or click that arrives before the view
        // exists only logs.
        if (viewPager == null) {
            Logger.e("refreshData error! fenravoPager null");
            return;
        }
        Logger.i("onclick, content_refesh, page:" + viewPager.getCurrentItem());
        // Dispatches by child type, and the first match wins. List pages refresh, recommend pages
        // scroll to top and refresh, and the beauty page only scrolls to top. Any other page type
        // is left alone, but the icon still spins.
        Fragment currentFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (currentFragment instanceof FenravoFragment) {
            ((FenravoFragment) currentFragment).refreshList();
        } else if (currentFragment instanceof FenravoRecommendFragment) {
            ((FenravoRecommendFragment) currentFragment).scrollToTopAndRefresh();
        } else if (currentFragment instanceof FenravoBeautyFragment) {
            ((FenravoBeautyFragment) currentFragment).scrollToTop();
        } else if (currentFragment instanceof AbstractRecommendFragment) {
            ((AbstractRecommendFragment) currentFragment).scrollToTopAndRefresh();
        }

        //2， 旋转动画
        if (refreshView.getVisibility() == View.VISIBLE) {
            // Spins about its own center for 200 ms and repeats 3 times, four turns over about 800
            // ms. This runs only while the refresh button is showing.
            RotateAnimation rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setDuration(200);
            rotateAnim.setRepeatCount(3);
            refreshView.startAnimation(rotateAnim);
        }
    }

    /**
     * Each broadcast with the action registered in onAttach reloads the current page the same way
     * a refresh tap does, but it does not report the refresh to analytics.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoad();
        }
    }

    public void checkFriendNewContentCount() {
        // A call while a request is pending returns at once; the flag is cleared again in onNext
        // and onError.
        if (friendCountRequesting) return;
        friendCountRequesting = true;
        // Results are observed on the main thread because onNext reads viewPager and toggles tab
        // views.
        App.getInstance().getSettings().fetchTabNotification(SocialManager.getInstance().getAccountId()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<FriendContentCount>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.e("checkFriendNewContentCount onError:" + e.getMessage());
                e.printStackTrace();
                friendCountRequesting = false;
            }

            @Override
            public void onNext(FriendContentCount friendContentCount) {
                Logger.d("checkFriendNewContentCount " + friendContentCount);
                // A positive ForU count lights the dot of the tab with id -1 unless the pager is
                // on position 0. With no pager yet it still tries, and showRedDot ignores a null
                // dot.
                if (friendContentCount != null && friendContentCount.getForU() > 0) {
                    // 判断在当前tab下, 就不要显示红点
                    boolean needShow = viewPager == null || viewPager.getCurrentItem() != 0;
                    if (needShow) {
                        showRedDot(-1, true);
                    }
                }

                friendCountRequesting = false;
            }
        });
    }

    public void closeActionsMenu() {
        // Collapses the floating menu only if it exists and is open, so this may be called before
        // onCreateView has run.
        if (actionsMenu != null && actionsMenu.isExpanded()) {
            actionsMenu.collapse();
        }
    }

    // ****************** permission 系列 **********************
    public void chooseMedia() {
        Logger.d("chooseMedia request:");

        // With storage permission, opens the image picker, and the chosen image comes back to
        // onActivityResult under request code 1013. Without it, EasyPermissions asks on the host
        // activity with request code 103, and no picker opens this time.
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            try {
                // With no app able to pick an image, ActivityNotFoundException is turned into a
                // toast instead of a crash.
                startActivityForResult(intent, 1013);
            } catch (ActivityNotFoundException e) {
                Logger.e("ActivityNotFoundException, intent:" + intent.toString());
                Toast.makeText(getContext(), R.string.not_found_application, Toast.LENGTH_SHORT).show();
            }
        } else {
            EasyPermissions.requestPermissions(getActivity(), getResources().getString(R.string.permisison_request_msg), 103, AppConstants.storagePermissions);
        }


    }

    /**
     * Returned as a ViewGroup so onPageSelected can pass it to BaseActivity.pauseVideoIn.
     */
    public ViewGroup getCoordinatorLayout() {
        return coordinatorLayout;
    }

    public void initViewPager() {
        // Rebuilds the pager from scratch. The tab list for the account comes from the settings,
        // existing tabs are removed, and a new adapter is created over the child fragment manager.
        int accountId = ((FenravoActivity) getActivity()).getAccountId();
        resetCheckTime();
        final List<TabInfo> tabs = App.getInstance().getSettings().fetchTagsAndPreload(accountId);

        tabLayout.removeAllTabs();
        pagerAdapter = new HomePagerAdapter2(getChildFragmentManager());
        pagerAdapter.setTabs(tabs);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs on every page change. It pauses video in this layout, stores the position,
                // then acts on the page's tab id: -1 hides the friend dot, 1 sets the camera icon,
                // 2 hides the video dot, and 3 calls showGuideIfFirst on a FenravoGameFragment
                // page.
                BaseActivity.pauseVideoIn(getCoordinatorLayout());
                Logger.d("onPageSelected position:" + position);
                selectedTab = position;
                int tabId = pagerAdapter.getTabs().get(position).tabId;
                if (tabId == -1) {
                    showRedDot(-1, false);
                } else if (tabId == 1) {
                    cameraButton.setIcon(R.drawable.id);
                } else if (tabId == 2) {
                    showRedDot(2, false);
                }

                closeActionsMenu();
                // The view event uses the tab name from the list captured when this pager was
                // built.
                EventTracker.trackViewTab(tabs.get(position).getTabName());
                if (tabId == 3) {
                    Fragment currentFragment = pagerAdapter.getItem(position);
                    if (currentFragment instanceof FenravoGameFragment && getContext() != null) {
                        ((FenravoGameFragment) currentFragment).showGuideIfFirst(getContext());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setupSwipeGesture();
        // setupWithViewPager creates one tab per adapter page, so the loop below can give each a
        // custom view. Tab i takes its label and id from tabs.get(i), which matches only while the
        // adapter lists pages in that same order.
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter.notifyDataSetChanged();


        int tabCount = tabLayout.getTabCount();
        Logger.d("updateTabLayout tabCount:" + tabCount);
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            final View tabView = LayoutInflater.from(getContext()).inflate(R.layout.g1, null);
            TextView tabText = (TextView) tabView.findViewById(R.id.a84);
            tabText.setText(tabs.get(i).getTabName());

            int tabId = tabs.get(i).getTabId();
            if (tabId == -1) {
                // The dot views of the tabs with id -1 and 2 are kept so showRedDot can toggle
                // them later; with two tabs of the same id, the last one wins.
                friendRedDot = tabView.findViewById(R.id.a85);
            } else if (tabId == 2) {
                videoRedDot = tabView.findViewById(R.id.a85);
            }

            if (tab != null) tab.setCustomView(tabView);

        }
        TabLayout.OnTabSelectedListener tabSelectListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {

                // TabLayout calls this before onTabSelected for the new tab, so the time logged
                // here is the stay on the tab being left; the timer is reset once the next tab's
                // custom view is found.
                final View tabView = tab.getCustomView();
                traceTabUseTime(String.valueOf(tab.getText()));
                Logger.d("onTabUnselected: " + tab.getText());

                if (tabView != null) {

                    TextView text = (TextView) tabView.findViewById(R.id.a84);
                    boolean nightMode = SkinManager.getInstance().needChangeSkin();

                    // Text color follows the skin: night colors when the skin manager reports a
                    // change is needed, day colors otherwise.
                    text.setTextColor(ContextCompat.getColor(getContext(), nightMode ? R.color.toolbar_tab_text_normal_night : R.color.toolbar_tab_text_normal_day));
                }

                // Pairs with the "show event" message (message id 1) that onTabSelected posts when index 1 is
                // selected again.
                if (1 == tab.getPosition()) {
                    MessageEvent messageEvent = new MessageEvent("dismiss event");
                    messageEvent.setMessageId(2);
                    EventBus.getDefault().post(messageEvent);
                }

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {


                final View tabView = tab.getCustomView();
                Logger.d("onTabSelected: " + tab.getText() + " view:" + tabView);
                if (tabView != null) {
                    TextView text = (TextView) tabView.findViewById(R.id.a84);
                    boolean nightMode = SkinManager.getInstance().needChangeSkin();

                    Logger.d("onTabSelected tabName: " + text.getText());
                    // Restarts the stay timer for the newly selected tab; a tab without a custom
                    // view keeps the old start time.
                    resetCheckTime();//tab切换时设置时间
                    text.setTextColor(ContextCompat.getColor(getContext(), nightMode ? R.color.toolbar_tab_text_select_night : R.color.toolbar_tab_text_select_day));
                }
                // The autoplay flag is used up once. When set, it is cleared and this selection is
                // not logged as a new-user click. Otherwise the tab text is lowercased with spaces
                // turned into underscores, so "Hot Video" logs "new_user_hot_video_tab_click".
                if (App.getInstance().isAutoplayAllowed()) {
                    App.getInstance().setAutoplayAllowed(false);
                } else {
                    CommonUtils.logUserEvent("new_user_" + tab.getText().toString().replace(" ", "_").toLowerCase() + "_tab_click", getContext());
                }

                // Branches on position, not tab id, and logs "hot_tab_" with a different code per
                // position: 0 gives "-1", 1 gives "0", 2 gives "2", 3 gives "1". Positions past 3
                // do nothing here.
                switch (tab.getPosition()) {
                    case 0:
                        // Pending inviter info is stored as BaseUser JSON and shown only while the
                        // activity is alive. It is cleared after a parse that yields a user, so
                        // the dialog appears once. A parse error is only logged, and the info
                        // stays for the next visit to position 0.
                        String inviteInfo = SharedPrefsUtils.getString(getContext(), "fenravo_prefs", "fenravo_inviter_info", "");
                        if (!TextUtils.isEmpty(inviteInfo) && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                            try {
                                BaseUser user = new Gson().fromJson(inviteInfo, BaseUser.class);
                                InviterDialog dialog = new InviterDialog(getActivity(), user);
                                dialog.show();
                                if (user != null) {
                                    SharedPrefsUtils.putString(getActivity(), "fenravo_prefs", "fenravo_inviter_info", "");
                                    CommonUtils.logEvent("inviter_dialog_show", getActivity());
                                }
                            } catch (Exception e) {
                                Logger.d("getInviterInfoError " + e.getLocalizedMessage());
                            }

                        }
                        logHotTabEvent("-1");
                        break;
                    case 1: {
                        MessageEvent messages = new MessageEvent("show event");
                        messages.setMessageId(1);
                        EventBus.getDefault().post(messages);

                        // Positions 1 to 3 each ask for new friend content; the in-flight flag
                        // keeps quick switches from stacking requests.
                        checkFriendNewContentCount();
                        logHotTabEvent("0");
                    }
                    break;
                    case 2:
                        if (getContext() != null
                                && SharedPrefsUtils.getLong(
                                getContext(),
                                "fenravo_prefs",
                                "user_register_day", 0L) == CommonUtils.getTodayStartMillis()) {
                            CommonUtils.logEvent("new_user_video_tab_enter", App.getInstance().getApplicationContext());
                        }

                        checkFriendNewContentCount();
                        logHotTabEvent("2");
                        break;
                    case 3:
                        checkFriendNewContentCount();
                        logHotTabEvent("1");
                        CommonUtils.logEvent("turn_to_picture", getContext());
                        break;
                }
            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectListener);
        // Keeps up to four pages on each side of the current one alive, so with five tabs or fewer
        // no page is destroyed when switching.
        viewPager.setOffscreenPageLimit(4);

        // Opens on selectedTab, which is position 1 unless setSelectedTab changed it earlier. The
        // tab at that position needs a custom view, which the loop above gives every tab.
        viewPager.setCurrentItem(selectedTab);
        final TextView selectedTabText = (TextView) tabLayout.getTabAt(selectedTab).getCustomView().findViewById(R.id.a84);
        // After 600 ms, on the main thread, the initially selected tab's text gets the day
        // selected color whatever the skin; the empty string emitted is only a trigger.
        rx.Observable.just("")
                .delay(600, TimeUnit.MILLISECONDS)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        Logger.d("delay to ===== setTextColor");
                        selectedTabText.setTextColor(ContextCompat.getColor(FenravoHotFragment.this.getContext(), R.color.toolbar_tab_text_select_day));
                    }
                });

        Logger.d("initViewPager end: ");


    }

    /**
     * From any page other than position 1, back returns to position 1 and is consumed. On position
     * 1 an FenravoFragment decides; false leaves back to the caller.
     */
    public boolean handleBack() {
        if (pagerAdapter != null) {
            if (selectedTab != 1 && viewPager != null) {
                viewPager.setCurrentItem(1);
                return true;
            }
            Fragment currentFragment = pagerAdapter.getItem(selectedTab);
            if (currentFragment instanceof FenravoFragment) {
                return ((FenravoFragment) currentFragment).shouldAutoRefresh();
            }
        }
        return false;
    }


    /**
     * Every FenravoWebViewFragment child is reloaded. The event icon is refreshed even when there is
     * no activity.
     */
    public void refreshWebFragments() {
        if (getActivity() != null) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof FenravoWebViewFragment) {
                    ((FenravoWebViewFragment) fragment).reload();
                }
            }
        }
        refreshEventIcon();
    }

    /**
     * 重置当前tab的计时起点
     */
    public void resetCheckTime() {
        Logger.d(" resetCheckTime");
        tabStartTime = System.currentTimeMillis();
    }

    public void traceCurrentTabTime() {
        // Same logging as traceTabUseTime, but it reads the tab name at selectedTab itself, and
        // stays under one second are dropped. For example, 2500 ms on account 42 logs "stay_at_"
        // plus the tab name, with item_id "42__" plus the device id plus "__2500".
        long time = System.currentTimeMillis() - tabStartTime;
        if (time < 1000) return;
        if (getContext() == null) return;
        if (tabLayout == null || tabLayout.getTabAt(selectedTab) == null) return;
        String tabName = String.valueOf(tabLayout.getTabAt(selectedTab).getText());

        int accountID = SocialManager.getInstance().getAccountId();
        String uuid = DeviceUtils.getDeviceId(getContext());
        Bundle params = new Bundle();
        params.putString("uuid", uuid);
        params.putString("project_num", "Fenravo_google");
        params.putString("account_id", String.valueOf(accountID));
        params.putString("version_code", "V3.2.9");
        params.putString("item_id", "" + accountID + "__" + uuid + "__" + time);

        FirebaseAnalytics.getInstance(getContext()).logEvent("stay_at_" + tabName, params);
        Logger.d("traceTabUseTime tabName:" + tabName + " , time:" + time);
    }


    public void setSelectedTab(int tab) {
        // Only stores the index. The pager moves to it the next time initViewPager runs; until
        // then the click and back handlers already treat it as the current position.
        selectedTab = tab;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        // Every result that is not RESULT_OK goes to the base class unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == 1013) {
            // A picked image with no data or no resolvable file path is dropped silently, and the
            // base class is not called for it.
            if (data == null || data.getData() == null) return;
            Uri media = data.getData();
            if (media == null) return;
            String filePath = FilePathUtils.getPath(getContext(), media);
            if (TextUtils.isEmpty(filePath)) return;

            Logger.d(filePath);
            openContributeWithImage(filePath);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    private void openContributeWithImage(String filePath) {
        Intent contribute = new Intent(getContext(), ContributeActivity.class);
        // Built as an image SEND intent with a file Uri in EXTRA_STREAM, the same shape a share
        // from another app has.
        contribute.setAction("android.intent.action.SEND");
        contribute.setType("image/*");
        contribute.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        startActivity(contribute);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each attach creates and registers a new receiver for "refesh_have_read_status"; the
        // matching unregister happens in onDetach or onDestroy.
        receiver = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refesh_have_read_status");
        getContext().registerReceiver(receiver, filter);
        Logger.d(" onAttach, tab:");
    }

    @Override
    public void onClick(View v) {
        ((FenravoActivity) getActivity()).initSocialIfUnregistered();

        switch (v.getId()) {
            case R.id.a9w:
            case R.id.a_b:
                ((FenravoActivity) getActivity()).startUserCenter();
                break;
            case R.id.mf:
                chooseMedia();
                break;
            case R.id.me: {
                // The camera mode comes from the current tab's id: tab id 1 passes 0, and any
                // other id passes 1.
                int currentTabId = pagerAdapter.getTabs().get(selectedTab).tabId;
                Logger.i("onclick, startCamera, pos:" + selectedTab + ", tab:" + currentTabId);
                ((FenravoActivity) getActivity()).startCamera(currentTabId != 1 ? 1 : 0);
            }
            break;
            case R.id.a_1: {
                ((FenravoActivity) getActivity()).setMessageCount(0);
                // 清除消息角标
                messageCountView.setVisibility(View.GONE);
                // The activity's count is reset and the badge hidden before the message screen
                // opens, so no badge shows on return.
                Intent intent = new Intent(getContext(), FenravoMessageActivity.class);
                startActivity(intent);
                break;
            }
            // A refresh tap does the same reload as the broadcast and also reports the refresh to
            // analytics.
            case R.id.h3: //refresh
                Logger.i("onclick, content_refesh, page:" + viewPager.getCurrentItem());
                onLoad();

                reportUserRefresh();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("onCreateView");
        // Inflate the layout for this fragment
        if (coordinatorLayout != null) {
            return coordinatorLayout;
        }
        coordinatorLayout = (CoordinatorLayout) inflater.inflate(R.layout.e7, container, false);
        appBarLayout = (AppBarLayout) coordinatorLayout.findViewById(R.id.nn);

        coordinatorLayout.findViewById(R.id.a9w).setOnClickListener(this);
        messageCountView = (TextView) coordinatorLayout.findViewById(R.id.wb);

        postsButton = (TextView) coordinatorLayout.findViewById(R.id.a9u);
        postsButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.c7));
        postsButton.setOnClickListener(v -> {
            // With no user, or a logged-in one, the reviewer application page opens; a user who
            // exists but is logged out gets the social options dialog.
            if (SocialManager.getInstance().hasNoUser() || SocialManager.getInstance().isLoggedIn()) {
                FenravoWebViewActivity.start(getContext(), AppConstants.reviewerApplyUrl, getContext().getResources().getString(R.string.posts_reviewer));
            } else {
                SocialOptionsDialog dialog = new SocialOptionsDialog(getActivity(), false);
                dialog.show();
            }
        });
        int messageCount = ((FenravoActivity) getActivity()).getMessageCount();
        // messageCountView is assigned above, because onMessageCountChanged returns early while it
        // is null.
        onMessageCountChanged(messageCount, 0);

        coordinatorLayout.findViewById(R.id.a_1).setOnClickListener(this);
        tabLayout = (TabLayout) coordinatorLayout.findViewById(R.id.oz);
        viewPager = (ViewPager) coordinatorLayout.findViewById(R.id.gy);
        refreshView = coordinatorLayout.findViewById(R.id.h3);
        refreshView.setOnClickListener(this);

        actionsMenu = (FloatingActionsMenu) coordinatorLayout.findViewById(R.id.lg);
        cameraButton = (FloatingActionButton) coordinatorLayout.findViewById(R.id.me);
        cameraButton.setOnClickListener(this);
        coordinatorLayout.findViewById(R.id.mf).setOnClickListener(this);

        // initViewPager uses tabLayout, viewPager and cameraButton, so it runs only after they are
        // looked up above.
        initViewPager();
        SkinManager.getInstance().injectSkin(appBarLayout);
        if (SkinManager.getInstance().needChangeSkin()) {
            viewPager.setBackgroundResource(R.color.base_page_bg_night);
            coordinatorLayout.setBackgroundResource(R.color.activity_base_bg_night);
        }

        eventImage = (ImageView) coordinatorLayout.findViewById(R.id.nx);
        eventImage.setOnClickListener(view -> openEventFromImage());

        eventIcon = (ImageView) coordinatorLayout.findViewById(R.id.ny);
        cosIcon = (FineIcon) coordinatorLayout.findViewById(R.id.nw);
        // eventIcon and cosIcon are looked up first because refreshEventIcon uses both.
        refreshEventIcon();

        // The daily reward-type request runs once per created view and is not forced.
        requestUserRewardType(false);
        SkinManager.getInstance().injectSkin(coordinatorLayout);
        return coordinatorLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("onDestroy");
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
        // 销毁时候, 取消网络请求
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Logs the current tab stay when the fragment pauses; onResume restarts the timer, so time
        // spent paused is not counted.
        if (tabLayout != null)
            traceCurrentTabTime();
    }

    @Override
    public void onResume() {
        super.onResume();
        closeActionsMenu();

        resetCheckTime();
        Logger.d("onResume :" + eventImage + " " + eventImage.getDrawable());
        // The banner is filled from saved events only while it has no image, so a banner that is
        // already loaded is kept on resume.
        if (eventImage != null && eventImage.getDrawable() == null) {
            showSavedEvents();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Only ids -1 and 2 have dots, and any other id is ignored. Hidden dots become INVISIBLE, not
     * GONE, so the tab keeps its layout space when the dot toggles.
     */
    public void showRedDot(int tab, boolean show) {
        Logger.d("showRedDot: " + show + " tabId:" + tab);
        View tabRedDot = null;
        if (tab == -1) {
            tabRedDot = friendRedDot;
        } else if (tab == 2) {
            tabRedDot = videoRedDot;
        }

        if (tabRedDot != null) {
            if (show) {
                tabRedDot.setVisibility(View.VISIBLE);
            } else {
                tabRedDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void showEvent(Event event) {
        Logger.d("showEvent :" + event + " " + eventImage);
        // Does nothing without a banner view or context, and skips events that are already read.
        if (eventImage != null && getContext() != null
                && EventPrefs.hasUnreadEvent(getContext(), event)) {
            // Media type 3 loads through the GIF path, anything else as a thumbnail bitmap. Both
            // callbacks show the banner and tag it with the event on success, and hide it on
            // failure.
            int mediaType = MediaFile.resolveMediaType(event.getImageUrl(), 0);
            if (mediaType == 3) {
                MediaLoader.loadSourceGif(getContext(), eventImage, null, event.getImageUrl(),
                        new MediaLoader.LoadCallback() {
                            @Override
                            public void onLoaded(Rect rect, Object data) {
                                Logger.d("showEvent loadSucessed");
                                eventImage.setVisibility(View.VISIBLE);
                                eventImage.setTag(event);
                            }

                            @Override
                            public void onLoadFailed() {
                                Logger.d("showEvent loadFail");
                                eventImage.setVisibility(View.GONE);
                            }
                        });
            } else {
                MediaLoader.loadThumbBitmap(getContext(), eventImage, event.getImageUrl(),
                        new MediaLoader.LoadCallback() {
                            @Override
                            public void onLoaded(Rect rect, Object bitmap) {
                                Logger.d("showEvent loadSucessed");
                                eventImage.setVisibility(View.VISIBLE);
                                eventImage.setTag(event);
                            }

                            @Override
                            public void onLoadFailed() {
                                Logger.d("showEvent loadFail");
                                eventImage.setVisibility(View.GONE);
                            }
                        }, 0, 0, com.bumptech.glide.Priority.NORMAL);
            }
        }
    }

    public void traceTabUseTime(String tabName) {
        // Called with the name of the tab being left; it uses the same one-second floor and
        // item_id shape as traceCurrentTabTime.
        long time = System.currentTimeMillis() - tabStartTime;
        if (time < 1000) return;
        if (getContext() == null) return;

        int accountID = SocialManager.getInstance().getAccountId();
        String uuid = DeviceUtils.getDeviceId(getContext());
        Bundle params = new Bundle();
        params.putString("uuid", uuid);
        params.putString("project_num", "Fenravo_google");
        params.putString("account_id", String.valueOf(accountID));
        params.putString("version_code", "V3.2.9");
        params.putString("item_id", "" + accountID + "__" + uuid + "__" + time);

        FirebaseAnalytics.getInstance(getContext()).logEvent("stay_at_" + tabName, params);
        Logger.d("traceTabUseTime tabName:" + tabName + " , time:" + time);
    }

    /**
     * Logs "hot_tab_" plus the given code, with the account id as item_name; nothing is logged
     * once the fragment has no context.
     */
    void logHotTabEvent(String homeTypeString) {
        if (getContext() == null) return;
        Bundle params = new Bundle();
        params.putString("item_id", "account");
        params.putString("item_name", String.valueOf(SocialManager.getInstance().getAccountId()));
        FirebaseAnalytics.getInstance(getContext()).logEvent("hot_tab_" + homeTypeString, params);
    }

    public void syncCurrentPage(int tabId, int messageResId) {
        if (viewPager == null) return;
        int currentPosition = viewPager.getCurrentItem();
    }

    public void syncCurrentPageName(int tabId, String message) {
        if (viewPager == null) return;
        int currentPosition = viewPager.getCurrentItem();
    }

    @Override
    public void onMessageCountChanged(int messageCount, int appCount) {
        // Does nothing before onCreateView looks up the badge. Counts above 99 show "99+", 1 to 99
        // show the number, and 0 or less hide the badge; for example, 150 shows "99+".
        if (messageCountView == null) return;
        Logger.i("setUserVisibleHint, msgCount:" + messageCount);
        if (messageCount > 0) {
            if (messageCount > 99) {
                messageCountView.setText("99+");
            } else {
                messageCountView.setText(String.valueOf(messageCount));
            }
            messageCountView.setVisibility(View.VISIBLE);
        } else {
            messageCountView.setVisibility(View.GONE);
        }
    }

    public void onChangePreferLanguage(Language language) {
        // Forwards the new language to each current child that is a FenravoRecommendFragment or
        // FenravoVideoRecommendFragment, and restarts the stay timer.
        List<Fragment> fragments = FenravoHotFragment.this.getChildFragmentManager().getFragments();
        Logger.d("onChangePreferLanguage :" + fragments.size());
        resetCheckTime();
        for (Fragment fragment : fragments) {
            if (fragment instanceof FenravoRecommendFragment) {
                ((FenravoRecommendFragment) fragment).onLanguageChanged(language);
            } else if (fragment instanceof FenravoVideoRecommendFragment) {
                ((FenravoVideoRecommendFragment) fragment).onLanguageChanged(language);
            }
        }

    }
}
