/*
 * Shows a swipeable detail screen: a ViewPager of detail fragments under a header (author avatar,
 * verification badge, name, follow, share and reward controls) and above a comment bar. onCreate
 * builds the views and the DetailPagerAdapter in initViews, then initData reads the launch extras
 * and fills the adapter with either a single item or a tab's list, so initData depends on
 * initViews having run first. Each page selection refreshes the header through updateAuthorInfo,
 * notifies registered PageSelectListeners and may post a reward request. Comment bar, share and
 * reward actions are routed to the fragment currently shown. On back, the screen either returns
 * the current index and tab to its caller or starts FenravoActivity.
 */
package in.fenravo.ui.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import common.util.log.Logger;

import com.zhy.changeskin.SkinManager;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.fenravo.App;
import in.fenravo.ad.AdCacheManager;
import in.fenravo.repository.DataRepository;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.social.u.ItemActionDialog;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.EventReporter;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.KeyboardResizer;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.widget.CircleImageView;
import in.fenravo.widget.CommentBarHelper;
import in.fenravo.widget.GiftRewardDialog;
import in.fenravo.widget.FenravoDetailCommentBar;
import in.fenravo.widget.RewardPopupView;

import java.util.ArrayList;
import java.util.List;

/*
 * 详情页
 */

public class FenravoDetailActivity extends BaseActivity implements FenravoDetailCommentBar.DetailCommentListener {

    /**
     * Same object as this, set in onCreate; used as the Context for the options dialog in
     * toggleFollow.
     */
    private Activity activity;
    private CoordinatorLayout rootLayout;

    private ImageView shareButton;
    private TextView followButton;
    private ImageView rewardIcon;

    private CircleImageView avatarView;
    private TextView nameView;
    private ImageView badgeView;

    private DetailPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private FenravoDetailCommentBar commentBar;

    /**
     * Also compared with each newly selected page: only selections that differ from it are
     * reported and checked for rewards.
     */
    private int currentIndex = 0;  //viewpager初始位置
    /**
     * Launch mode from the enter_mode extra; 1, 2, 3, 9 and 10 open a single item, and 1 and 10
     * also change what back does.
     */
    private int enterMode;

    private int fenravoId;
    /**
     * -1 when the extra is absent; handed back to the caller by setPageResult.
     */
    private int tab = -1;
    private int tabItem = 0;

    /**
     * -1 until onPageSelected first runs, then the pager position last selected.
     */
    private int currentPosition = -1;

    private String city;
    private boolean showCommentBtn = false;

    /**
     * Author of the shown page, written by updateAuthorInfo only for non-anonymous items and read
     * by the avatar click handler.
     */
    private int authorId;
    private String authorName;
    private String authorAvatar;

    private boolean following = false;
    private boolean videoPercentEnabled = false;
    /**
     * Created lazily by addPageListener; null until the first listener is added.
     */
    private List<PageSelectListener> pageListeners;
    private int msgId = 0;
    /**
     * Kept so onDestroy can cancel the open-reward request; the request made in checkRewardByShow
     * is not stored here.
     */
    private Subscription openRewardSubscription;


    /**
     * Opens the reward flow for the item of the fragment on screen; nothing happens when there is
     * no current fragment or it has no item yet.
     */
    private void onRewardClick() {
        FenravoDetailFragment fragment = (FenravoDetailFragment) pagerAdapter.getCurrentFragment();
        if (fragment != null) {
            FenravoItem fenravoItem = fragment.getFenravoItem();
            if (fenravoItem == null) return;

            showRewardDialog(fenravoItem, this);

        }
    }

    @Override
    public ViewGroup getContentRootView() {
        return rootLayout;
    }

    /**
     * Turns the app-wide active count into a reward request. Example: with an active count of 5
     * and getRewardCount returning 3, a request for 3 is posted and the stored count becomes 2 at
     * once, before and regardless of the server reply. When realCount is 0 or there is no network,
     * nothing is posted and the count is unchanged.
     */
    public void checkRewardByShow() {
        int count = App.getInstance().getActiveCount();
        int realCount = CommonUtils.getRewardCount(FenravoDetailActivity.this, count);
        Logger.debug("checkRewardByShow, count:" + count + ", realCount:" + realCount);

        if (realCount > 0
                && CommonUtils.isNetworkConnected(this)) {
            int accountId = SocialManager.getInstance().getAccountId();

            DataRepository.getInstance(this)
                    .postRewardAction(accountId, 101, realCount, 0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        Logger.debug("checkRewardByShow result:" + result);
                        if (result != null && result.getRewardValue() > 0) {
                            // This subscription is not kept for onDestroy to cancel, so the reply
                            // can arrive while the screen is closing; the check keeps the popup
                            // off a finishing activity.
                            if (!isFinishing()) {
                                RewardPopupView.getInstance().showRewardPoint(FenravoDetailActivity.this, result.getRewardValue());
                            }
                        } else {
                            Logger.error("checkRewardByShow result error!");
                        }
                    }, throwable -> {
                        Logger.error("checkRewardByShow error!");
                    });

            App.getInstance().setActiveCount(count - realCount);
        }
    }


    /**
     * Puts the pager's current item and the tab on the result so the launching screen can restore
     * its position; onBackPressed calls it only for modes other than 1 and 10.
     */
    private void setPageResult() {
        Intent intent = new Intent();
        intent.putExtra("fenravo_index", viewPager.getCurrentItem());
        intent.putExtra("fenravo_tab", tab);
        setResult(RESULT_OK, intent);
    }

    /**
     * Flips follow for the current item's author. The old state comes from the item's follow field
     * (1 means following): the fragment gets the negated boolean and updateFollowState the
     * opposite 0/1 value, so a followed author becomes 0 and an unfollowed one 1. Without network
     * the tap is ignored; when logged out the options dialog opens instead.
     */
    private void toggleFollow() {
        if (SocialManager.getInstance().isLoggedIn()) {
            if (CommonUtils.isNetworkConnected(this)) {
                FenravoDetailFragment fragment = (FenravoDetailFragment) pagerAdapter.getCurrentFragment();
                if (fragment != null) {
                    FenravoItem fenravoItem = fragment.getFenravoItem();
                    if (fenravoItem != null) {
                        following = fenravoItem.follow == 1;
                        fragment.updateFollow(fenravoItem.authorId, !following);
                        updateFollowState(fenravoItem.authorId, following ? 0 : 1);
                    }
                }
            }
        } else {
            SocialOptionsDialog socialOptionsDialog = new SocialOptionsDialog(activity, false);
            socialOptionsDialog.show();
        }
    }

    /**
     * Reads the launch extras and fills the adapter; needs pagerAdapter, viewPager and rewardIcon
     * from initViews, and skips all loading when pagerAdapter is null. Missing extras default to
     * mode 0, id 0, index 0, tab -1, tab item 0 and both flags false.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            enterMode = intent.getIntExtra("enter_mode", 0);
            fenravoId = intent.getIntExtra("fenravo_id", 0);

            currentIndex = intent.getIntExtra("fenravo_index", 0);
            tab = intent.getIntExtra("fenravo_tab", -1);
            tabItem = intent.getIntExtra("fenravo_tab_item", 0);
            showCommentBtn = intent.getBooleanExtra("fenravo_comment_btn", false);
            city = intent.getStringExtra("fenravo_city");
            videoPercentEnabled = intent.getBooleanExtra("fenravo_video_percent", false);
            msgId = getIntent().getIntExtra("msg_id", 0);
            Logger.debug("detail_city:" + city);
        }
        SocialManager.getInstance().init(this);

        Logger.info("initData, enterMode:" + enterMode + ", fenravoTab:" + tab + ", enterFenravoId:" + fenravoId + " fenravoIndex:" + currentIndex);

        if (pagerAdapter != null) {
            //初始化id
            int id = 0;
            // These modes show one item given by fenravo_id. Every other mode loads a list for tab
            // and tabItem and opens at fenravo_index.
            if (enterMode == 1 ||
                    enterMode == 2 ||
                    enterMode == 3 ||
                    enterMode == 10 ||
                    enterMode == 9) {

                pagerAdapter.setSingleItem(fenravoId);
                pagerAdapter.setTargetId(fenravoId);
                id = fenravoId;

                // Only a non-zero msg_id extra is stored; the default 0 leaves the saved value
                // untouched.
                if (msgId != 0) {
                    // Written with the multi-process helper so other processes reading fenravo_prefs
                    // see the last message id.
                    SharedPrefsUtils.putIntMultiProcess(App.getInstance().getApplicationContext(), "fenravo_prefs"
                            , "last_msg_id", msgId);
                }

                if (enterMode == 1) { //从push进入
                    Bundle bundle = new Bundle();
                    bundle.putInt("fenravo_id", id);
                    CommonUtils.logEventWithBundle("enter_detail_by_push", getApplicationContext(), bundle);
                }
            } else {
                Logger.debug("setFenravoTab fenravoTabItem:" + tabItem);
                // For tab -113 the city extra is given to the adapter as its keyword before
                // loading.
                if (tab == -113) {
                    pagerAdapter.setKeyword(city);
                }
                pagerAdapter.setNeedAutoPlay(videoPercentEnabled);
                pagerAdapter.loadData(tab, tabItem);

                // Looked up after loadData so the item at the launch index can seed the header; a
                // null result means the index is not in the loaded list, and the header is then
                // left unset here.
                FenravoItem fenravoItem = pagerAdapter.getItemAt(currentIndex);
                if (fenravoItem != null) { //初始化作者头像弹幕和打赏
                    Logger.debug("init Data, fenravoTab:" + tab + " fenravoId:" + fenravoItem.fenravoId);
                    pagerAdapter.setRecommendIndex(currentIndex);
                    updateAuthorInfo(fenravoItem.authorId, fenravoItem.authorIcon, fenravoItem.authorName, fenravoItem.isAnonymous, fenravoItem.verifyLevel);
                    pagerAdapter.setTargetId(fenravoItem.fenravoId);
                    id = fenravoItem.fenravoId;
                    if (fenravoItem.fenravoType == 5) {
                        pagerAdapter.setPendingScroll(fenravoItem.fenravoId, true);
                    }

                    // Reward icon rule, repeated in onPageSelected and to be kept in step: hidden
                    // for types 12 and 13, for a user country other than "in", or for verifyLevel
                    // 0 or below. Example: type 1, country "in", verifyLevel 2 shows it; the same
                    // item with verifyLevel 0 hides it.
                    if (fenravoItem.fenravoType == 12 || fenravoItem.fenravoType == 13
                            || !TextUtils.equals(App.getInstance().getUserCountry(), "in")
                            || fenravoItem.verifyLevel <= 0) {
                        rewardIcon.setVisibility(View.GONE);
                    } else {
                        rewardIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    Logger.warn("init Data, not find fenravo!  index:" + currentIndex);
                }
            }

            // Refreshes the pager after either branch changed the adapter's contents.
            pagerAdapter.notifyDataSetChanged();

            // id is still 0 when the list branch found no item, so 0 is tracked in that case.
            EventTracker.trackViewDetail(id);

            // Only mode 1 launches with a real item id post the open reward.
            if (enterMode == 1 && id > 0) {
                checkRewardByOpen(id);
            }
        }

        // A launch index at or past the loaded count is skipped, leaving the pager on its first
        // page.
        if (viewPager != null)
            if (pagerAdapter != null) {
                if (currentIndex < pagerAdapter.getCount()) {
                    viewPager.setCurrentItem(currentIndex, true);
                }
            }
    }

    /**
     * Binds views and listeners and creates the adapter; must run before initData.
     */
    private void initViews() {
        rootLayout = (CoordinatorLayout) findViewById(R.id.nu);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(rootLayout);
        setViewPadding(rootLayout, true, false);
        // Picks the night or day bar colour from the skin manager's current state.
        if (SkinManager.getInstance().needChangeSkin()) {
            setSystemBarColorAndFlags(R.color.toolbar_tab_bg_night, baseUiFlags);
        } else {
            setSystemBarColorAndFlags(R.color.toolbar_tab_bg_day, baseUiFlags);
        }

        findViewById(R.id.a9s).setOnClickListener(v -> onBackPressed());

        avatarView = (CircleImageView) findViewById(R.id.ch);
        avatarView.setOnClickListener(v -> {
            // authorId stays 0 until a non-anonymous item has been shown, so taps before that do
            // nothing. The last argument tells the user center whether the author is the signed-in
            // account.
            if (authorId > 0) {
                UserCenterActivity.startFromContext(
                        FenravoDetailActivity.this
                        , authorId
                        , authorName
                        , authorAvatar
                        , authorId == SocialManager.getInstance().getAccountId());
            }
        });

        badgeView = (ImageView) findViewById(R.id.cj);

        nameView = (TextView) findViewById(R.id.ci);

        shareButton = (ImageView) findViewById(R.id.a9z);
        shareButton.setOnClickListener(v -> showShareMenu());

        followButton = (TextView) findViewById(R.id.a9r);
        followButton.setOnClickListener(v -> toggleFollow());
        // Logged-out users see the follow button, so tapping it reaches the options dialog in
        // toggleFollow.
        if (!SocialManager.getInstance().isLoggedIn()) {
            followButton.setVisibility(View.VISIBLE);
        }

        viewPager = (ViewPager) findViewById(R.id.gx);
        pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clears any draft and closes the emoji panel so input typed for one item does not
                // carry over to the next.
                if (commentBar != null) {
                    commentBar.clearInput();
                    commentBar.setEmojiVisible(false);
                }
                currentPosition = position;
                FenravoItem fenravoItem = pagerAdapter.getItemAt(position);
                updateAuthorInfo(fenravoItem.authorId, fenravoItem.authorIcon, fenravoItem.authorName, fenravoItem.isAnonymous, fenravoItem.verifyLevel);
                pagerAdapter.setTargetId(fenravoItem.fenravoId);


                if (pageListeners != null) {
                    for (PageSelectListener listener : pageListeners) {
                        listener.onPageSelected(fenravoItem.fenravoId);
                    }
                }

                // Focuses the input on items with no comments only when the caller asked for it
                // through the fenravo_comment_btn extra.
                if (fenravoItem.commentCount == 0 && showCommentBtn) {
                    commentBar.focusInput();
                }

                // Pauses video under the root layout so a clip on the page just left stops
                // playing.
                BaseActivity.pauseVideoIn(getContentRootView());


                if (fenravoItem.fenravoType == 12 || fenravoItem.fenravoType == 13
                        || !TextUtils.equals(App.getInstance().getUserCountry(), "in")
                        || fenravoItem.verifyLevel <= 0) {
                    rewardIcon.setVisibility(View.GONE);
                } else {
                    rewardIcon.setVisibility(View.VISIBLE);
                }

                // Selecting the launch page again neither reports nor rewards; any other page does
                // so each time it is selected.
                if (currentIndex != currentPosition) {
                    int fromId = 0;
                    if (currentPosition != -1) {
                        FenravoItem previousItem = pagerAdapter.getItemAt(currentPosition);
                        fromId = previousItem.fenravoId;
                    }
                    EventReporter.reportDetailScroll(FenravoDetailActivity.this, fenravoItem.fenravoId, fromId);

                    checkRewardByShow();

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The activity receives the bar's post, gift, share and edit callbacks through
        // DetailCommentListener.
        commentBar = (FenravoDetailCommentBar) findViewById(R.id.ns);
        commentBar.setFragmentManager(getSupportFragmentManager());
        commentBar.setDetailCommentListener(FenravoDetailActivity.this);
        setViewPadding(commentBar, false, true);
        rewardIcon = (ImageView) findViewById(R.id.gz);
        rewardIcon.setOnClickListener(v -> onRewardClick());

        showGuideIfFirstTime();

    }

    public void focusCommentInput() {
        commentBar.focusInput();
    }

    public void hideCommentBarAndShare() {
        commentBar.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
    }

    /**
     * Builds the item action dialog for the item on screen; only logs when no fragment is current.
     */
    private void showShareMenu() {
        FenravoDetailFragment fragment = (FenravoDetailFragment) pagerAdapter.getCurrentFragment();
        if (fragment != null) {
            ItemActionDialog.ItemActionDialogBuilder builder = new ItemActionDialog.ItemActionDialogBuilder(this);
            builder.withItem(fragment.getFenravoItem());
            ItemActionDialog dialog = builder.build();
            dialog.show();
        } else {
            Logger.error("onMenuClick error! curFragment null");
        }
    }

    /**
     * The flag defaults to true, so a missing key shows the guide; the guide dialog is made
     * non-cancelable, so back and outside taps do not dismiss it.
     */
    private void showGuideIfFirstTime() {
        boolean first = SharedPrefsUtils.getBoolean(this, "fenravo_prefs",
                "first_show_detail", true);
        if (first) {
            FenravoDetailGuideFragment fragment = new FenravoDetailGuideFragment();
            fragment.setShowsDialog(true);
            fragment.setCancelable(false);
            fragment.show(getSupportFragmentManager(), "detailGuide");
        }
    }

    /**
     * Exposes the follow button's visibility to callers outside this class.
     */
    public void setFollowVisibility(int visibility) {
        followButton.setVisibility(visibility);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to SocialManager after the default handling.
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back is consumed in steps: a hidden detail header in the current fragment blocks it, an open
     * emoji panel is closed first, and a press the video player handles stops here. Only after
     * these does the screen close.
     */
    @Override
    public void onBackPressed() {
        FenravoDetailFragment fragment = (FenravoDetailFragment) pagerAdapter.getCurrentFragment();
        if (fragment != null && fragment.isDetailHeaderHidden()) return;
        if (commentBar.isEmojiShown()) {
            commentBar.setEmojiVisible(false);
            return;
        }

        if (JCVideoPlayer.backPress()) return;
        // For these entry modes, closing this page starts FenravoActivity unless the
        // "open_main_activity" flag is set, so back does not leave the app empty.
        if (enterMode == 1 || enterMode == 10) {
            if (!SharedPrefsUtils.getBoolean(this, "fenravo_prefs", "open_main_activity"
                    , false)) {
                Intent intent = new Intent();
                intent.setClass(this, FenravoActivity.class);
                startActivity(intent);
            }
        } else {
            setPageResult();
        }
        // The reward popup is a shared singleton, so it is hidden before the screen goes away.
        RewardPopupView.getInstance().hideIfShown();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);
        // KeyboardResizer is attached only on API levels above KITKAT (19).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            KeyboardResizer.attach(this);
        }
        activity = this;
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Besides releasing the cached ad, cancels the open-reward request so its callback cannot
        // show a popup afterwards, then releases all video players.
        super.onDestroy();
        // 释放广告
        AdCacheManager.getInstance(this).releaseAd("0357");
        if (openRewardSubscription != null) {
            openRewardSubscription.unsubscribe();
        }
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen leaves the foreground.
        commentBar.hideKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Posts the open action for the given item and shows the returned points in the reward popup
     * when they are positive. Each call overwrites openRewardSubscription, so only the latest
     * request is cancelled in onDestroy. Without network nothing is sent.
     */
    public void checkRewardByOpen(int fenravoId) {
        if (CommonUtils.isNetworkConnected(this)) {
            int accountId = SocialManager.getInstance().getAccountId();
            openRewardSubscription = DataRepository.getInstance(this)
                    .postUserActionResult(accountId, fenravoId, 31)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(briefObj -> {
                        Logger.debug("checkRewardByOpen result:" + briefObj);
                        if (briefObj != null && briefObj.getPoint() > 0) {
                            RewardPopupView.getInstance().showRewardPoint(FenravoDetailActivity.this, briefObj.getPoint());
                        }
                    }, throwable -> {
                        Logger.error("checkRewardByOpen error!");
                    });
        }
    }

    @Override
    public void onPostComment(String content) {
        FenravoDetailFragment fragment = (FenravoDetailFragment) pagerAdapter.getCurrentFragment();
        if (fragment != null) {
            fragment.postComment(content);
        }
    }

    /**
     * Sets only enter_mode and fenravo_id, so the other extras take their defaults in initData
     * (index 0, tab -1). Modes 1, 2, 3, 9 and 10 take the single-item path.
     */
    public static void start(Context context, int enterMode, int fenravoId) {
        Intent intent = new Intent(context, FenravoDetailActivity.class);
        intent.putExtra("enter_mode", enterMode);
        intent.putExtra("fenravo_id", fenravoId);
        context.startActivity(intent);
    }

    @Override
    public void onGiftClick() {
        CommentBarHelper.handleGiftClick(this);
    }

    @Override
    public void onShareClick() {
        CommentBarHelper.handleShareClick(this);
    }

    @Override
    public void onEditRequested() {

    }

    /**
     * Duplicates are allowed; a listener added twice is notified twice per selection, and each
     * remove call drops one occurrence.
     */
    public void addPageListener(PageSelectListener listener) {
        if (pageListeners == null) {
            pageListeners = new ArrayList<>();
        }
        pageListeners.add(listener);
    }

    public void removePageListener(PageSelectListener listener) {
        if (pageListeners != null) {
            pageListeners.remove(listener);
        }
    }

    /**
     * Acts only when the current item's author is userId: writes following into the item and sets
     * the button INVISIBLE for 1, keeping its space, or VISIBLE for any other value. Example:
     * userId 42 with current author 42 and following 1 hides the button; any other author only
     * logs a warning.
     */
    public void updateFollowState(int userId, int following) {
        Logger.debug("updateFollowView authorId: " + userId + ", follow:" + following);
        FenravoItem fenravoItem = pagerAdapter.getCurrentItem();
        if (fenravoItem != null && fenravoItem.authorId == userId) {
            fenravoItem.follow = following;

            if (following == 1) {
                followButton.setVisibility(View.INVISIBLE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }
        } else {
            Logger.warn("updateFollowView, not current author or fenravoItem null");
        }
    }

    /**
     * Anonymous items hide avatar and badge and keep the previous author's id, name and avatar in
     * the fields, yet the name text is still set from the argument. Verify levels 1 and 2 get a
     * white border with their own badge, 3 a coloured border, and any other value a transparent
     * border with no badge.
     */
    public void updateAuthorInfo(int authorId, String authorAvatar, String authorName, boolean anonymous, int verifyLevel) {
        Logger.debug("updateAuthor, isAnonymous:" + anonymous + " name:" + authorName + " " + verifyLevel);
        if (anonymous) {
            avatarView.setVisibility(View.GONE);
            badgeView.setVisibility(View.GONE);
        } else {
            this.authorId = authorId;
            this.authorName = authorName;
            this.authorAvatar = authorAvatar;

            MediaLoader.loadPlaceholderBitmap(this, avatarView, authorAvatar, null);
            avatarView.setVisibility(View.VISIBLE);

            if (verifyLevel == 1) {
                avatarView.setBorderColor(ContextCompat.getColor(FenravoDetailActivity.this, android.R.color.white));
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setImageResource(R.drawable.ni);
            } else if (verifyLevel == 2) {
                avatarView.setBorderColor(ContextCompat.getColor(FenravoDetailActivity.this, android.R.color.white));
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setImageResource(R.drawable.nj);
            } else if (verifyLevel == 3) {
                avatarView.setBorderColor(ContextCompat.getColor(FenravoDetailActivity.this, R.color.d1));
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setImageResource(R.drawable.nk);
            } else {
                avatarView.setBorderColor(ContextCompat.getColor(FenravoDetailActivity.this, android.R.color.transparent));
                badgeView.setVisibility(View.GONE);
            }
        }
        nameView.setText(authorName);
    }

    /**
     * Allowed when SocialManager reports no user or a logged-in one; otherwise the options dialog
     * opens. An anonymous item or the user's own item gets a message in an AlertDialog, any other
     * item opens GiftRewardDialog. resId stays 0 on the gift path, which keeps the AlertDialog
     * from also appearing.
     */
    private void showRewardDialog(FenravoItem fenravoItem, BaseActivity activity) {
        boolean hasNoUser = SocialManager.getInstance().hasNoUser();
        if (hasNoUser || SocialManager.getInstance().isLoggedIn()) {
            int resId = 0;

            if (fenravoItem.isAnonymous) {
                resId = R.string.user_reward_anonymous;
            } else if (fenravoItem.authorId == SocialManager.getInstance().getAccountId()) {
                resId = R.string.user_reward_self;
            } else {
                GiftRewardDialog dialog = new GiftRewardDialog(this, fenravoItem);
                dialog.show();
            }


            if (resId != 0) {
                new AlertDialog.Builder(activity)
                        .setMessage(resId)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss()).create().show();
            }
        } else {
            SocialOptionsDialog socialOptionsDialog = new SocialOptionsDialog(this, false);
            socialOptionsDialog.show();
        }

    }
}
