/*
 * Shows a user profile screen in one of two modes chosen by the is_self argument. For the
 * signed-in user it inflates a settings panel with login buttons, visitors, medals, a night-mode
 * switch and an ad slot. For any other account it builds a three-tab pager of posts, comments and
 * topics plus a follow button. onCreate reads the arguments, onCreateView inflates once, and
 * bindViews binds every view and picks the mode; asynchronous Rx results are observed on the main
 * thread and land in updateAccountInfo, loadVisitors and loadPartnerInfo. The host pushes login
 * results through onSocialSuccess, onUpdateUserInfo and onLoginCancelled, which set logoutPending
 * for onResume to act on, while shared fields such as accountId, nickName, avatarBitmap and
 * isFollowing feed the intents this fragment starts.
 */
package in.fenravo.ui.userCenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import common.util.log.Logger;

import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;
import com.zhy.changeskin.SkinManager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.fenravo.App;
import in.fenravo.ad.AdViewPopulator;
import in.fenravo.ad.FeedAdViewStub;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.ad.NativeAdViewBinder;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.MessageEvent;
import in.fenravo.bean.UserInfo;
import in.fenravo.bean.Visitor;
import in.fenravo.bpg.BpgGlide;
import in.fenravo.data.network.entity.Account;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.StatusResult;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.gp.R;
import in.fenravo.social.InviteDialog;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.search.FenravoSearchActivity;
import in.fenravo.ui.setting.FenravoSettingActivity;
import in.fenravo.ui.userCollect.UserCollectionFragment;
import in.fenravo.ui.userComment.UserCommentFragment;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.widget.CircleImageView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import pub.devrel.easypermissions.EasyPermissions;

public class UserHomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for openUserDetail. onActivityResult reads the returned post and topic counts
     * only when this code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_USER_DETAIL = 11007;
    /**
     * Starts as the account_id argument, but updateUserInfo and showLoggedOutState overwrite it
     * with the current user's id. It is the follow target in toggleFollow and is passed in every
     * intent this fragment starts.
     */
    private int accountId;
    private String nickName;
    private String userImageUrl;
    /**
     * Set only from the arguments. It selects the layout in bindViews and gates most click
     * handlers and callbacks.
     */
    private boolean isSelf = false;
    private int initialSubTab = 0; // 0: posts, 1: comments, 2: topics

    public enum AppBarState {COLLAPSED, EXPANDED, IDLE}

    /**
     * Null until the first offset callback, so the first callback always passes the "state
     * changed" check of whichever branch it lands in and sets headerInfoLayout's visibility.
     */
    private AppBarState appBarState;

    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private ImageView backButton;
    private TextView followButton;
    private TextView collapsedNameLabel;

    // header info layout
    private LinearLayout headerInfoLayout;
    private CircleImageView avatarView;
    private TextView partnerInfoLabel;
    private ImageView verifiedBadge;
    private CircleImageView genderIcon;
    private TextView nicknameView;
    private ImageView settingsIcon;
    private TextView signatureView;

    // stats columns
    private TextView fansCountView;
    private TextView fansLabel;
    private TextView followingCountView;
    private TextView followingLabel;
    private TextView postsCountView;
    private TextView postsTabLabel;
    private TextView topicsCountView;
    private TextView topicsTabLabel;

    private FrameLayout frameContainer;
    private UserCenterPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private ViewStub authorProfileStub;
    private ViewStub selfProfileStub;
    private LinearLayout selfContentView;

    private TextView shareButton;
    private ConstraintLayout verifyLayout;
    private ConstraintLayout authorContentView;
    private ImageView backgroundImage;
    private TextView googleLoginButton;
    private TextView facebookLoginButton;

    /**
     * Read only in bindViews, so setNavigateToSettings must be called before the view is first
     * created to have any effect.
     */
    private boolean navigateToSettings = false;
    /**
     * Set from updateFollowStatus and flipped locally by toggleFollow. onAppBarOffsetChanged reads
     * it to hide the collapsed follow button, and finishWithResult returns it to the caller.
     */
    private boolean isFollowing;
    /**
     * Once true, finishWithResult hands the follow state back to the calling activity with
     * RESULT_OK.
     */
    private boolean followChanged;
    /**
     * Null until fetchAccount emits. showProfileCard returns early while it is null, and
     * openUserFollowList passes it as "user_account" even when it is still null.
     */
    private Account account;
    /**
     * Set only when a remote avatar loads as a Bitmap; the random placeholder avatars leave it
     * unchanged. openUserDetail sends it as an intent extra and openUserFollowList posts it as a
     * sticky event.
     */
    private Bitmap avatarBitmap;

    private ConstraintLayout webEntryLayout;
    private ConstraintLayout searchEntryLayout;
    private ConstraintLayout detailEntryLayout;
    private ConstraintLayout commentEntryLayout;
    private ConstraintLayout helpEntryLayout;
    private ConstraintLayout settingsEntryLayout;
    private ConstraintLayout nightModeLayout;
    private SwitchCompat nightModeSwitch;
    private ConstraintLayout profileEntryLayout;

    /**
     * The visitor views live inside the self panel and stay null until bindSettingsViews runs,
     * which is why showLoggedOutState null-checks them.
     */
    private ImageView visitorAvatar1;
    private ImageView visitorAvatar2;
    private ImageView visitorAvatar3;
    private TextView visitorCountLabel;

    private ProgressDialog loginProgressDialog;
    /**
     * True only between loginWithPlatform and the next onSocialSuccess or onLoginCancelled, so a
     * successful login opens UserSettingActivity only when it was started from this fragment's own
     * buttons.
     */
    private boolean waitingForLogin = false;
    /**
     * Written by the login callbacks and consumed by onResume, which switches to the logged-out
     * layout once and then clears the flag.
     */
    private boolean logoutPending = false;

    /**
     * Bound by bindSettingsViews from the self panel. loadPartnerInfo's self branch uses them, so
     * it depends on that binding having already run.
     */
    private ImageView creatorLevelIcon;
    private ImageView reviewerLevelIcon;
    private ImageView inviteLevelIcon;
    private ImageView commentLevelIcon;
    /**
     * Page index kept by the pager listener. shouldInterceptBack and onLoad use it to index
     * pagerAdapter.getFragments().
     */
    private int currentSubTab;
    private Activity activity;
    private ViewGroup rootView;
    private FrameLayout adContainer;
    /**
     * The ad most recently shown by showAd; onDestroyView releases its view.
     */
    private FenravoADItem adItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Arguments are required here. Both factory methods set them; a fragment created without
        // arguments has a null bundle at this point.
        Bundle bundle = getArguments();
        accountId = bundle.getInt("account_id", 0);
        nickName = bundle.getString("user_name", "");
        userImageUrl = bundle.getString("user_image", "");
        isSelf = bundle.getBoolean("is_self", false);
        // newInstance never writes sub_tab_id, so fragments built that way open on page 0.
        initialSubTab = bundle.getInt("sub_tab_id", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Later calls return the same hierarchy, so bindViews and the ViewStub inflations run only
        // once per fragment instance, and the view fields stay bound to that hierarchy.
        if (rootView != null) {
            return rootView;
        }
        rootView = (ViewGroup) inflater.inflate(R.layout.ff, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the displayed ad's view through the app's ad manager; nothing is done when no
        // ad was shown.
        if (adItem != null && adItem.getAdView() != null) {
            App.getInstance().getAdManager().destroyAdView(adItem.getAdView());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("onResume isLogout:" + logoutPending);
        // Applies the logged-out layout that a login callback deferred, then clears the flag so it
        // runs once per pending logout.
        if (isSelf && logoutPending) {
            showLoggedOutState();
            logoutPending = false;
        }
    }

    public static UserHomeFragment newInstance(int accountId, String nickName,
                                               String userImageUrl, boolean isSelf) {
        UserHomeFragment fragment = new UserHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("account_id", accountId);
        bundle.putString("user_name", nickName);
        bundle.putString("user_image", userImageUrl);
        bundle.putBoolean("is_self", isSelf);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static UserHomeFragment newInstanceWithSubTab(int accountId, String nickName,
                                                         String userImageUrl, boolean isSelf,
                                                         int subTabId) {
        UserHomeFragment fragment = new UserHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("account_id", accountId);
        bundle.putString("user_name", nickName);
        bundle.putString("user_image", userImageUrl);
        bundle.putBoolean("is_self", isSelf);
        // Index of the pager page to open, applied by populateSubTabs. It matters only in
        // other-user mode, because only that mode builds the pager.
        bundle.putInt("sub_tab_id", subTabId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // nightModeLayout and nightModeSwitch exist only in self mode, after bindSettingsViews.
        // Posting defers the tip until after layout, when the switch is more likely to have the
        // window token that showNightModeTip requires.
        if (isSelf && nightModeLayout != null && nightModeSwitch != null) {
            nightModeLayout.post(new Runnable() {
                @Override
                public void run() {
                    showThemeSwitchTip();
                }
            });
        }
    }

    private void bindViews(ViewGroup rootView) {
        coordinatorLayout = rootView.findViewById(R.id.abs);
        appBarLayout = rootView.findViewById(R.id.aal);
        collapsingToolbar = rootView.findViewById(R.id.f4);

        // Every scroll of the app bar is routed to onAppBarOffsetChanged, which swaps the header
        // and the collapsed title.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayoutRef, verticalOffset) -> UserHomeFragment.this.onAppBarOffsetChanged(appBarLayoutRef, verticalOffset));
        toolbar = rootView.findViewById(R.id.ad3);

        backButton = rootView.findViewById(R.id.a_8);
        backButton.setOnClickListener(this);
        followButton = rootView.findViewById(R.id.a9r);
        followButton.setOnClickListener(this);
        collapsedNameLabel = rootView.findViewById(R.id.a_a);

        headerInfoLayout = rootView.findViewById(R.id.abo);
        verifyLayout = rootView.findViewById(R.id.ac0);
        verifyLayout.setOnClickListener(this);

        avatarView = rootView.findViewById(R.id.abu);
        avatarView.setOnClickListener(this);
        partnerInfoLabel = rootView.findViewById(R.id.acc);
        verifiedBadge = rootView.findViewById(R.id.ad5);
        genderIcon = rootView.findViewById(R.id.abj);
        nicknameView = rootView.findViewById(R.id.abn);
        nicknameView.setOnClickListener(this);
        settingsIcon = rootView.findViewById(R.id.abq);
        settingsIcon.setOnClickListener(this);
        signatureView = rootView.findViewById(R.id.acz);
        signatureView.setOnClickListener(this);

        // bind stats columns
        fansCountView = rootView.findViewById(R.id.l1);
        fansLabel = rootView.findViewById(R.id.ab9);
        fansCountView.setOnClickListener(this);
        fansLabel.setOnClickListener(this);
        followingCountView = rootView.findViewById(R.id.lr);
        followingLabel = rootView.findViewById(R.id.abi);
        followingCountView.setOnClickListener(this);
        followingLabel.setOnClickListener(this);
        postsCountView = rootView.findViewById(R.id.zc);
        postsTabLabel = rootView.findViewById(R.id.acm);
        postsCountView.setOnClickListener(this);
        postsTabLabel.setOnClickListener(this);
        topicsCountView = rootView.findViewById(R.id.a_h);
        topicsTabLabel = rootView.findViewById(R.id.ad4);
        topicsCountView.setOnClickListener(this);
        topicsTabLabel.setOnClickListener(this);

        frameContainer = rootView.findViewById(R.id.aav);
        authorProfileStub = rootView.findViewById(R.id.abt);
        selfProfileStub = rootView.findViewById(R.id.abr);
        backgroundImage = rootView.findViewById(R.id.ab6);
        shareButton = rootView.findViewById(R.id.qv);
        shareButton.setOnClickListener(this);
        googleLoginButton = rootView.findViewById(R.id.acb);
        googleLoginButton.setOnClickListener(this);
        facebookLoginButton = rootView.findViewById(R.id.aca);
        facebookLoginButton.setOnClickListener(this);

        // Without navigateToSettings the toolbar arrow closes the screen through finishWithResult;
        // with it, setupToolbarMenu installs a settings menu item and a profile-opening navigation
        // action instead.
        if (!navigateToSettings) {
            toolbar.setNavigationOnClickListener((v -> finishWithResult()));
        } else {
            setupToolbarMenu();
        }

        // Mode switch. Self mode inflates the settings panel and never builds the pager, so
        // pagerAdapter, viewPager and tabLayout stay null there; other-user mode inflates the
        // author stub and builds the pager.
        if (isSelf) {
            showSelfProfile();
        } else {
            settingsIcon.setVisibility(View.GONE);

            verifyLayout.setVisibility(View.VISIBLE);

            loadAuthorIcon(userImageUrl);
            // A ViewStub can be inflated only once, so the result is kept and the inflation is
            // skipped when it already exists.
            if (authorContentView == null) {
                authorContentView = (ConstraintLayout) authorProfileStub.inflate();
            }
            initViewPager(rootView);
            collapsingToolbar.setBackground(null);
            collapsingToolbar.setTag(null);
        }
        // Called after the mode setup so that, in self mode, the medal icons it fills have already
        // been bound by bindSettingsViews.
        loadPartnerInfo();
        // Skin injection runs after all views, including the inflated stub content, exist, so
        // every view receives the current skin; the scrim colour then matches day or night.
        SkinManager.getInstance().injectSkin(rootView);
        if (SkinManager.getInstance().needChangeSkin()) {
            collapsingToolbar.setContentScrimColor(ContextCompat.getColor(getContext(), R.color.toolbar_bg_night));
        } else {
            collapsingToolbar.setContentScrimColor(ContextCompat.getColor(getContext(), R.color.toolbar_bg_day));
        }
    }

    private void finishWithResult() {
        JCVideoPlayer.backPress();
        // The caller receives a result only after the follow state was toggled here. account_id
        // and the follow flag under "user_data" are added to the activity's own intent.
        if (followChanged) {
            Bundle bundle = new Bundle();
            bundle.putInt("account_id", accountId);
            bundle.putBoolean("user_data", isFollowing);
            getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent().putExtras(bundle));
        }
        getActivity().onBackPressed();
    }

    private void showSelfProfile() {
        Logger.debug("properSelfUser isLogin :"
                + SocialManager.getInstance().isLoggedIn());
        // Inflated once. The kept reference is the R.id.acr child inside the stub's layout, which
        // is where bindSettingsViews looks up the self-panel views.
        if (selfContentView == null) {
            selfContentView = (LinearLayout) selfProfileStub.inflate().findViewById(R.id.acr);
        }
        settingsIcon.setVisibility(View.GONE);
        facebookLoginButton.setVisibility(View.GONE);
        googleLoginButton.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        // updateUserInfo drives the rest of self setup: identity fields, the avatar, the account
        // fetch, bindSettingsViews, and the login-dependent visibility of the buttons and entries.
        updateUserInfo(SocialManager.getInstance().getUserInfo(getContext()));
        collapsingToolbar.setBackground(null);
        collapsingToolbar.setTag(null);
        backgroundImage.setVisibility(View.VISIBLE);
        // Must follow updateUserInfo, because showAd needs adContainer, which bindSettingsViews
        // looks up.
        loadAd();
    }

    private void setupToolbarMenu() {
        toolbar.setNavigationIcon(R.drawable.mj);
        toolbar.inflateMenu(R.menu.a);
        // Hides menu item R.id.vu and shows R.id.vy, whose click opens FenravoSettingActivity.
        toolbar.getMenu().findItem(R.id.vu).setVisible(false);
        toolbar.getMenu().findItem(R.id.vy).setVisible(true);
        toolbar.getMenu().findItem(R.id.vy).setOnMenuItemClickListener(menuItem -> {
            startActivity(new Intent(getContext(), FenravoSettingActivity.class));
            return true;
        });

        // The navigation icon opens the user detail screen with source 124 when a user is logged
        // in, and offers the login options dialog otherwise.
        toolbar.setNavigationOnClickListener(v -> {
            if (SocialManager.getInstance().isLoggedIn()) {
                openUserDetail(124);
            } else {
                SocialOptionsDialog dialog = new SocialOptionsDialog(getActivity(), false);
                dialog.show();
            }
        });
    }

    private void loadPartnerInfo() {
        Logger.debug("initPartnerInfo : start");
        // Partner info is fetched only while the fragment has a context and the app's user country
        // equals "in".
        if (getContext() == null || !TextUtils.equals(App.getInstance().getUserCountry(), "in")) {
            return;
        }
        // A signed-out self view has no account to ask about, so nothing is fetched.
        if (isSelf && !SocialManager.getInstance().isLoggedIn()) {
            return;
        }

        App.getInstance().getSettings().fetchPartnerInfo(accountId)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(partnerInfo -> {
                    Logger.debug("initPartnerInfo :" + partnerInfo);
                    if (partnerInfo != null) {
                        // Self mode shows one medal icon for each level above 0, looked up by
                        // name; for example, a creator level of 3 asks getMedalImageId for
                        // "creator_level_3". Icons are only ever made visible here.
                        if (isSelf) {
                            if (partnerInfo.getCreatorLevel() > 0) {
                                creatorLevelIcon.setVisibility(View.VISIBLE);
                                int creatorMedalRes = getMedalImageId("creator", partnerInfo.getCreatorLevel());
                                creatorLevelIcon.setImageResource(creatorMedalRes);
                            }

                            if (partnerInfo.getReviewerLevel() > 0) {
                                reviewerLevelIcon.setVisibility(View.VISIBLE);
                                int reviewerMedelRes = getMedalImageId("reviewer", partnerInfo.getReviewerLevel());
                                reviewerLevelIcon.setImageResource(reviewerMedelRes);
                            }

                            if (partnerInfo.getInviterLevel() > 0) {
                                inviteLevelIcon.setVisibility(View.VISIBLE);
                                int inviteMedalRes = getMedalImageId("invite", partnerInfo.getInviterLevel());
                                inviteLevelIcon.setImageResource(inviteMedalRes);
                            }
                            if (partnerInfo.getCommenterLevel() > 0) {
                                commentLevelIcon.setVisibility(View.VISIBLE);
                                int commentMedalRes = getMedalImageId("comment", partnerInfo.getCommenterLevel());
                                commentLevelIcon.setImageResource(commentMedalRes);
                            }
                        } else {
                            // Other users get a single text line instead, for example creator 2
                            // and commenter 1 give "Creator Lv.2, Commenter Lv.1". The inviter
                            // level is not listed in this mode.
                            List<String> levelList = new ArrayList<>();
                            if (partnerInfo.getCreatorLevel() > 0) {
                                levelList.add("Creator Lv." + partnerInfo.getCreatorLevel());
                            }

                            if (partnerInfo.getReviewerLevel() > 0) {
                                levelList.add("Reviewer Lv." + partnerInfo.getReviewerLevel());
                            }

                            if (partnerInfo.getCommenterLevel() > 0) {
                                levelList.add("Commenter Lv." + partnerInfo.getCommenterLevel());
                            }
                            if (!levelList.isEmpty()) {
                                partnerInfoLabel.setVisibility(View.VISIBLE);
                                partnerInfoLabel.setText(TextUtils.join(", ", levelList));
                            }
                        }
                    }
                }, e -> {
                    // Failures are logged only; the labels and icons keep their current state.
                    e.printStackTrace();
                    Logger.error("onError :" + e.getLocalizedMessage());
                });
    }

    /**
     * Runs on every updateUserInfo call, so the self-panel views are looked up and their listeners
     * set again each time. It assumes selfContentView has already been inflated.
     */
    private void bindSettingsViews() {
        webEntryLayout = selfContentView.findViewById(R.id.y0);
        commentLevelIcon = selfContentView.findViewById(R.id.y1);
        inviteLevelIcon = selfContentView.findViewById(R.id.y2);
        reviewerLevelIcon = selfContentView.findViewById(R.id.y3);
        creatorLevelIcon = selfContentView.findViewById(R.id.y4);
        webEntryLayout.setOnClickListener(this);
        profileEntryLayout = selfContentView.findViewById(R.id.adz);
        profileEntryLayout.setOnClickListener(this);

        visitorAvatar3 = selfContentView.findViewById(R.id.ae1);
        visitorCountLabel = selfContentView.findViewById(R.id.adx);
        visitorAvatar2 = selfContentView.findViewById(R.id.ae2);
        visitorAvatar1 = selfContentView.findViewById(R.id.ae3);

        searchEntryLayout = selfContentView.findViewById(R.id.a3t);
        searchEntryLayout.setOnClickListener(this);
        detailEntryLayout = selfContentView.findViewById(R.id.m6);
        detailEntryLayout.setOnClickListener(this);

        commentEntryLayout = selfContentView.findViewById(R.id.fu);
        commentEntryLayout.setOnClickListener(this);
        helpEntryLayout = selfContentView.findViewById(R.id.l6);
        helpEntryLayout.setOnClickListener(this);
        settingsEntryLayout = selfContentView.findViewById(R.id.a4g);
        settingsEntryLayout.setOnClickListener(this);
        nightModeLayout = selfContentView.findViewById(R.id.a9c);
        nightModeSwitch = selfContentView.findViewById(R.id.a9d);
        // The switch is checked before its listener is attached, so showing the current night
        // state does not itself trigger a theme change.
        if (SkinManager.getInstance().needChangeSkin()) {
            nightModeSwitch.setChecked(true);
        }
        nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is ignored. The new mode is the inverse of SkinManager's needChangeSkin(), which
                // is read again after setNightMode to pick the scrim colour and the
                // "change_to_night" or "change_to_day" event.
                boolean nightMode = !SkinManager.getInstance().needChangeSkin();
                ((BaseActivity) getActivity()).setSkinMode(nightMode);
                String theme;
                if (SkinManager.getInstance().needChangeSkin()) {
                    collapsingToolbar.setContentScrimColor(ContextCompat.getColor(getContext(), R.color.toolbar_bg_night));
                    theme = "night";
                } else {
                    collapsingToolbar.setContentScrimColor(ContextCompat.getColor(getContext(), R.color.toolbar_bg_day));
                    theme = "day";
                }
                CommonUtils.logEvent("change_to_" + theme, getContext());
            }
        });
        // adContainer is looked up in the whole root view, not in the self panel.
        adContainer = (FrameLayout) rootView.findViewById(R.id.bf);
    }

    private void populateSubTabs() {
        // Tab ids 121, 122 and 115 are the same ids that onClick and setupToolbarMenu pass to
        // openUserDetail for posts and topics. Their order fixes the page indexes used by
        // initialSubTab and by the setCurrentItem(0) and setCurrentItem(2) calls in onClick.
        List<TabInfo> subTabs = new ArrayList<>();
        subTabs.add(new TabInfo(121, getString(R.string.posts)));
        subTabs.add(new TabInfo(122, getString(R.string.comment)));
        subTabs.add(new TabInfo(115, getString(R.string.topics)));
        pagerAdapter.setPageTabs(subTabs);
        pagerAdapter.notifyDataSetChanged();
        // The initial page is chosen only after the adapter has been told about the three tabs, so
        // the requested index can refer to an existing page.
        viewPager.setCurrentItem(initialSubTab);
    }


    private void loadVisitors() {
        // The request uses the current user's token. onError is empty, so a failure leaves the
        // visitor count and avatars as they were.
        App.getInstance().getSettings().fetchVisitors(SocialManager.getInstance().getUserInfo(getContext()).getUserToken())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<List<Visitor>>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<Visitor> visitors) {
                        // The label shows the full list size, and at most three avatars are filled
                        // in list order. For example, five visitors give "5" and three avatars,
                        // while one visitor fills only visitorAvatar1 and leaves the other slots
                        // unchanged.
                        if (visitors != null) {
                            visitorCountLabel.setText(String.valueOf(visitors.size()));
                            if (visitors.size() >= 3) {
                                Logger.debug("onNext " + visitors.get(0).getOriginalUserImage());
                                Logger.debug("onNext " + visitors.get(1).getOriginalUserImage());
                                Logger.debug("onNext " + visitors.get(2).getOriginalUserImage());
                                MediaLoader.loadPlaceholderBitmap(getContext(), visitorAvatar1, visitors.get(0).getOriginalUserImage(), null);
                                MediaLoader.loadPlaceholderBitmap(getContext(), visitorAvatar2, visitors.get(1).getOriginalUserImage(), null);
                                MediaLoader.loadPlaceholderBitmap(getContext(), visitorAvatar3, visitors.get(2).getOriginalUserImage(), null);
                            } else if (visitors.size() >= 2) {
                                MediaLoader.loadPlaceholderBitmap(getContext(), visitorAvatar1, visitors.get(0).getOriginalUserImage(), null);
                                MediaLoader.loadPlaceholderBitmap(getContext(), visitorAvatar2, visitors.get(1).getOriginalUserImage(), null);
                            } else if (visitors.size() > 0) {
                                MediaLoader.loadPlaceholderBitmap(getContext(), visitorAvatar1, visitors.get(0).getOriginalUserImage(), null);
                            }
                        }
                    }
                });
    }

    private void showLoggedOutState() {
        // The login buttons and the R.color.c9 app bar background are applied even when no cached
        // user exists.
        facebookLoginButton.setVisibility(View.VISIBLE);
        googleLoginButton.setVisibility(View.VISIBLE);
        appBarLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.c9));
        UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        // Without a cached user, the identity fields and counters keep their current values.
        if (userInfo == null) {
            return;
        }
        // The identity fields and the avatar are taken back from the cached user, so follow lists
        // and detail screens opened afterwards still target that account.
        nickName = userInfo.getNickName();
        userImageUrl = userInfo.getUserImage();
        loadAuthorIcon(userInfo.getUserImage());
        accountId = userInfo.getAccountId();

        // The fans, following and posts counters and the collapsed title are reset to their empty
        // values; the follow button is hidden below.
        fansCountView.setText("0");
        followingCountView.setText("0");
        postsCountView.setText("0");
        collapsedNameLabel.setText("");

        followButton.setVisibility(View.GONE);

        // Each visitor view is null-checked because it exists only after bindSettingsViews.
        // setImageResource(0) clears the avatar slot.
        if (visitorCountLabel != null) {
            visitorCountLabel.setText("");
        }
        if (visitorAvatar3 != null) {
            visitorAvatar3.setImageResource(0);
        }
        if (visitorAvatar2 != null) {
            visitorAvatar2.setImageResource(0);
        }
        if (visitorAvatar1 != null) {
            visitorAvatar1.setImageResource(0);
        }

        // Other-user mode would also clear each pager page, according to its type.
        if (!isSelf) {
            List<Fragment> fragments = pagerAdapter.getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof UserCenterFragment) {
                    ((UserCenterFragment) fragment).showEmptyView();
                } else if (fragment instanceof UserCommentFragment) {
                    ((UserCommentFragment) fragment).showEmpty();
                } else if (fragment instanceof UserCollectionFragment) {
                    ((UserCollectionFragment) fragment).showEmptyView();
                }
            }
        }
    }

    private void loginWithPlatform(int platId) {
        Logger.debug("doLogin platId:" + platId);
        // The dialog is created on demand, cannot be cancelled by the user, and is dismissed and
        // dropped by dismissProgressDialog when onSocialSuccess or onLoginCancelled arrives.
        if (loginProgressDialog == null) {
            loginProgressDialog = new ProgressDialog(getContext());
            loginProgressDialog.setMessage(getString(R.string.user_logging_in));
            loginProgressDialog.setCancelable(false);
            loginProgressDialog.setIndeterminate(true);
        }
        loginProgressDialog.show();
        // Lets onSocialSuccess know that this fragment started the login, so that it opens
        // UserSettingActivity afterwards.
        waitingForLogin = true;
        SocialManager.getInstance().login(activity, platId);
    }

    private void dismissProgressDialog() {
        if (loginProgressDialog != null && loginProgressDialog.isShowing()) {
            loginProgressDialog.dismiss();
            loginProgressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The posts counter and label: for self, open the detail screen with the posts id 121,
            // or show the login options when signed out; for others, switch the pager to page 0.
            case R.id.zc:
            case R.id.acm:
                if (isSelf) {
                    if (SocialManager.getInstance().isLoggedIn()) {
                        openUserDetail(121);
                    } else {
                        SocialOptionsDialog dialog = new SocialOptionsDialog(getActivity(), false);
                        dialog.show();
                    }
                } else {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0);
                    }
                }
                break;
            // The topics counter and label work the same way, with the topics id 115 for self and
            // pager page 2 for others.
            case R.id.a_h:
            case R.id.ad4:
                if (isSelf) {
                    if (SocialManager.getInstance().isLoggedIn()) {
                        openUserDetail(115);
                    } else {
                        SocialOptionsDialog dialog = new SocialOptionsDialog(getActivity(), false);
                        dialog.show();
                    }
                } else {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(2);
                    }
                }
                break;
            // The follow event is logged even when toggleFollow returns early, for example when
            // there is no network connection.
            case R.id.a9r:
                toggleFollow(v.getId());
                CommonUtils.logUserEvent("new_user_otherprofile_follow",
                        getContext());
                break;
            // The fans and following entries open the follow list with tab id 112 or 111. A
            // signed-out self view gets the login options dialog instead.
            case R.id.l1:
            case R.id.ab9:
                if (isSelf && !SocialManager.getInstance().isLoggedIn()) {
                    SocialOptionsDialog dialog = new SocialOptionsDialog(getActivity(), false);
                    dialog.show();
                } else {
                    openUserFollowList(112);
                }
                break;
            case R.id.lr:
            case R.id.abi:
                if (isSelf && !SocialManager.getInstance().isLoggedIn()) {
                    SocialOptionsDialog dialog = new SocialOptionsDialog(getActivity(), false);
                    dialog.show();
                } else {
                    openUserFollowList(111);
                }
                break;
            // The share button shows the profile card, which also handles the storage permission
            // request.
            case R.id.qv:
                showProfileCard();
                break;
            // The nickname, settings icon and signature open the settings screen only in self
            // mode; for other users these clicks do nothing.
            case R.id.abn:
            case R.id.abq:
            case R.id.acz:
                if (isSelf) {
                    if (SocialManager.getInstance().isLoggedIn()) {
                        UserSettingActivity.start(getContext(), false);
                    } else {
                        SocialOptionsDialog dialog = new SocialOptionsDialog(getActivity(), false);
                        dialog.show();
                    }
                }
                break;
            // The avatar opens settings for self, or the full image at userImageUrl for other
            // users.
            case R.id.abu:
                if (isSelf) {
                    if (SocialManager.getInstance().isLoggedIn()) {
                        UserSettingActivity.start(getContext(), false);
                    } else {
                        SocialOptionsDialog dialog = new SocialOptionsDialog(getActivity(), false);
                        dialog.show();
                    }
                } else {
                    ShowImageActivity.start(getContext(), userImageUrl);
                }
                break;
            // R.id.ac0 is verifyLayout, which reacts only for a signed-out self view.
            case R.id.ac0:
                if (isSelf && !SocialManager.getInstance().isLoggedIn()) {
                    SocialOptionsDialog dialog = new SocialOptionsDialog(getActivity(), false);
                    dialog.show();
                }
                break;
            // These ids belong to the self panel, so they are only reachable in self mode. No
            // login check is made for them here.
            case R.id.adz:
                openUserFollowList(126);
                break;
            // Platform id 1 comes from facebookLoginButton and 2 from googleLoginButton; the
            // outcome arrives later through onSocialSuccess or onLoginCancelled.
            case R.id.aca:
                loginWithPlatform(1);
                CommonUtils.logUserEvent("new_user_me_login_facebook",
                        getActivity());
                break;
            case R.id.acb:
                loginWithPlatform(2);
                CommonUtils.logUserEvent("new_user_me_login_google",
                        getActivity());
                break;
            case R.id.fu:
                openUserDetail(122);
                break;
            case R.id.l6:
                AppUtils.openFeedback(getContext());
                break;
            case R.id.a4g:
                startActivity(new Intent(getContext(), FenravoSettingActivity.class));
                break;
            case R.id.a3t:
                Intent searchIntent = new Intent(getContext(), FenravoSearchActivity.class);
                // The search screen is opened with tab_id -104.
                searchIntent.putExtra("tab_id", -104);
                startActivity(searchIntent);
                break;
            case R.id.m6:
                openUserDetail(124);
                break;
            case R.id.y0:
                FenravoWebViewActivity.start(getContext(), AppConstants.partnerUrl, null);
                break;
            default:
                break;
        }

    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // An offset of 0 means fully expanded, and an offset whose magnitude reaches
        // getTotalScrollRange means fully collapsed. Visibility work runs only on a change of
        // state, not on every scroll step.
        if (verticalOffset == 0) {
            if (appBarState != AppBarState.EXPANDED) {
                headerInfoLayout.setVisibility(View.VISIBLE);
            }
            appBarState = AppBarState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (appBarState != AppBarState.COLLAPSED) {
                // On collapse, the title shows nickName, and the follow button is offered only for
                // another user who is not yet followed.
                collapsedNameLabel.setText(nickName);
                if (!isFollowing && !isSelf) {
                    followButton.setVisibility(View.VISIBLE);
                } else {
                    followButton.setVisibility(View.GONE);
                }

                headerInfoLayout.setVisibility(View.INVISIBLE);
            }
            appBarState = AppBarState.COLLAPSED;
        } else {
            if (appBarState != AppBarState.IDLE) {
                headerInfoLayout.setVisibility(View.VISIBLE);
            }
            appBarState = AppBarState.IDLE;
        }

        // The title fades in with the scroll fraction. For example, with a scroll range of 400, an
        // offset of -100 gives alpha 0.25 and an offset of -400 gives 1.0.
        float percent = Math.abs(verticalOffset) * 1.0f / appBarLayout.getTotalScrollRange();
        collapsedNameLabel.setAlpha(percent);
    }

    /**
     * Counts changed in the detail screen come back through onActivityResult under
     * REQUEST_CODE_USER_DETAIL. The avatar is attached only once it has loaded.
     */
    private void openUserDetail(int source) {
        Intent intent = new Intent(getContext(), UserDetailActivity.class);
        intent.putExtra("account_id", accountId);
        intent.putExtra("user_name", nickName);
        intent.putExtra("tab_id", source);
        // The bitmap travels as a Parcelable extra in the intent.
        if (avatarBitmap != null) {
            intent.putExtra("user_bitmap", avatarBitmap);
        }
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_USER_DETAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_USER_DETAIL && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            // -1 marks a missing extra, so only the counts the detail screen actually returned
            // replace the labels.
            int postCount = data.getIntExtra("extra_post_count", -1);
            int topicCount = data.getIntExtra("extra_topic_count", -1);
            if (postCount != -1) {
                postsCountView.setText(String.valueOf(postCount));
            }
            if (topicCount != -1) {
                topicsCountView.setText(String.valueOf(topicCount));
            }
        }
    }

    private void initViewPager(View rootView) {
        tabLayout = rootView.findViewById(R.id.aax);
        viewPager = rootView.findViewById(R.id.aaw);
        // A limit of 3 keeps the neighbours of every one of the three pages alive instead of
        // recreating them on each swipe.
        viewPager.setOffscreenPageLimit(3);
        // The adapter receives accountId and isSelf once, here; later changes to accountId do not
        // reach it.
        pagerAdapter = new UserCenterPagerAdapter(getChildFragmentManager(), accountId, isSelf);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentSubTab = position;
            }
        });
        // The tabs are filled after the page listener is attached, but setCurrentItem may not fire
        // onPageSelected for page 0, so currentSubTab starts at its default of 0.
        populateSubTabs();
    }

    private void openUserFollowList(int tabId) {
        Intent intent = new Intent(getContext(), UserFollowActivity.class);
        intent.putExtra("account_id", accountId);
        intent.putExtra("user_name", nickName);
        intent.putExtra("tab_id", tabId);
        // The avatar is sent as a sticky EventBus event with message id 16 rather than as an
        // extra; a sticky event is kept, so a subscriber that registers later in the new activity
        // still receives it.
        if (avatarBitmap != null) {
            MessageEvent event = new MessageEvent("");
            event.setMessageId(16);
            event.setObj(avatarBitmap);
            EventBus.getDefault().postSticky(event);
        }
        intent.putExtra("user_account", account);
        startActivity(intent);
    }

    public void updateUserInfo(UserInfo userInfo) {
        // The identity fields are overwritten and the avatar and blurred header are reloaded from
        // the given user.
        nickName = userInfo.getNickName();
        userImageUrl = userInfo.getUserImage();
        loadAuthorIcon(userInfo.getUserImage());
        accountId = userInfo.getAccountId();
        Logger.debug("updateUserInfo mAuthorId:" + accountId + " " + userInfo);
        // loadAccount binds the badge, signature and gender at once and fetches the account
        // asynchronously; its result reaches updateAccountInfo later.
        loadAccount(userInfo);
        // Must run before the visibility changes below, because webEntryLayout and
        // commentEntryLayout are looked up there.
        bindSettingsViews();
        // A logged-in user gets the share button and the comment entry, plus the web entry only
        // when the user country is "in". Partner info and visitors are then fetched; a signed-out
        // user gets the login buttons instead.
        if (SocialManager.getInstance().isLoggedIn()) {
            facebookLoginButton.setVisibility(View.GONE);
            googleLoginButton.setVisibility(View.GONE);
            if (TextUtils.equals(App.getInstance().getUserCountry(), "in")) {
                webEntryLayout.setVisibility(View.VISIBLE);
            } else {
                webEntryLayout.setVisibility(View.GONE);
            }
            shareButton.setVisibility(View.VISIBLE);
            commentEntryLayout.setVisibility(View.VISIBLE);
            loadPartnerInfo();
            loadVisitors();
        } else {
            shareButton.setVisibility(View.GONE);
            facebookLoginButton.setVisibility(View.VISIBLE);
            googleLoginButton.setVisibility(View.VISIBLE);
            commentEntryLayout.setVisibility(View.GONE);
        }
    }

    public void setPostsCount(int postCount) {
        // Null-checked, so callers may use it before the views are bound; the value then goes
        // nowhere.
        if (postsCountView != null) {
            postsCountView.setText(String.valueOf(postCount));
        }
    }

    public void setTopicsCount(int topicCount) {
        if (topicsCountView != null) {
            topicsCountView.setText(String.valueOf(topicCount));
        }
    }

    private void loadAccount(UserInfo userInfo) {
        // Self mode binds the badge, signature, nickname and gender directly from the UserInfo
        // before the account arrives.
        if (isSelf) {
            bindUserDetails(userInfo);
        }
        // getAccountId() is unboxed with intValue(). onError is empty, so a failed fetch leaves
        // account null and the counters unchanged.
        App.getInstance().getSettings().fetchAccount(userInfo.getAccountId().intValue())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Account>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Account account) {
                        updateAccountInfo(account);
                    }
                });
    }

    public void bindUserDetails(UserInfo user) {
        Logger.debug("properUserInfo " + user);
        // Verification values 1, 2 and 3 each get their own badge drawable; 1 and 2 use a white
        // avatar border and 3 uses R.color.d1. Any other value hides the badge and makes the
        // border transparent.
        if (user.getIsVerified() == 1) {
            verifiedBadge.setVisibility(View.VISIBLE);
            avatarView.setBorderColor(ContextCompat.getColor(getContext(), android.R.color.white));
            verifiedBadge.setImageResource(R.drawable.ni);
        } else if (user.getIsVerified() == 2) {
            verifiedBadge.setVisibility(View.VISIBLE);
            avatarView.setBorderColor(ContextCompat.getColor(getContext(), android.R.color.white));
            verifiedBadge.setImageResource(R.drawable.nj);
        } else if (user.getIsVerified() == 3) {
            verifiedBadge.setVisibility(View.VISIBLE);
            avatarView.setBorderColor(ContextCompat.getColor(getContext(), R.color.d1));
            verifiedBadge.setImageResource(R.drawable.nk);
        } else {
            verifiedBadge.setVisibility(View.GONE);
            avatarView.setBorderColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        }

        // An empty signature shows R.string.default_signature; visibility is changed only when a
        // real signature exists.
        if (!TextUtils.isEmpty(user.getSignature())) {
            signatureView.setText(user.getSignature());
            signatureView.setVisibility(View.VISIBLE);
        } else {
            signatureView.setText(R.string.default_signature);
        }

        // nickName and userImageUrl are filled from the user only when they are still empty, so
        // earlier values win. The image fallback uses getUserImageNew rather than getUserImage.
        if (TextUtils.isEmpty(nickName)) {
            nickName = user.getNickName();
        }
        nicknameView.setText(nickName);
        if (TextUtils.isEmpty(userImageUrl)) {
            userImageUrl = user.getUserImageNew();
            loadAuthorIcon(userImageUrl);
        }
        Drawable genderDrawable = null;
        // Gender 1, gender 0 and any other value each pick one drawable. It is set on genderIcon,
        // and a copy is drawn left of the collapsed title.
        if (user.getGender() == 1) {
            genderDrawable = ContextCompat.getDrawable(getContext(), R.drawable.l8);
            genderIcon.setImageResource(R.drawable.l8);
        } else if (user.getGender() == 0) {
            genderDrawable = ContextCompat.getDrawable(getContext(), R.drawable.jg);
            genderIcon.setImageResource(R.drawable.jg);
        } else {
            genderDrawable = ContextCompat.getDrawable(getContext(), R.drawable.jj);
            genderIcon.setImageResource(R.drawable.jj);
        }
        // setCompoundDrawables draws a drawable at its own bounds, so the drawable is given a 17dp
        // square first, and the text is padded by 5dp.
        genderDrawable.setBounds(0, 0, CommonUtils.dpToPx(17.0f), CommonUtils.dpToPx(17.0f));
        collapsedNameLabel.setCompoundDrawables(genderDrawable, null, null, null);
        collapsedNameLabel.setCompoundDrawablePadding(CommonUtils.dpToPx(5.0f));
    }

    private void loadAuthorIcon(String authorIcon) {
        Logger.debug("properAuthorIcon:" + authorIcon);
        // An empty URL picks one of four built-in avatars with nextInt(4), an index from 0 to 3,
        // and blurs it into the app bar background. avatarBitmap keeps its previous value in this
        // case.
        if (TextUtils.isEmpty(authorIcon)) {
            int count = new Random().nextInt(4);
            int[] icons = new int[]{R.drawable.nc, R.drawable.nd, R.drawable.ne, R.drawable.nf};
            int iconId = icons[count];
            if (iconId != 0) {
                avatarView.setImageResource(iconId);
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), iconId);
                CommonUtils.setBlurBackground(appBarLayout, bmp);
            }
        } else {
            // R.drawable.nt is passed to MediaLoader along with the URL. On success, only a Bitmap
            // result is kept as avatarBitmap and blurred into the app bar; a failure is only
            // logged.
            MediaLoader.loadBitmap(getContext(), avatarView, authorIcon, new MediaLoader.LoadCallback() {
                @Override
                public void onLoaded(Rect rect, Object resource) {
                    Logger.debug("loadSucessed  resource:" + resource);
                    if (resource instanceof Bitmap) {
                        avatarBitmap = (Bitmap) resource;
                        CommonUtils.setBlurBackground(appBarLayout, avatarBitmap);
                    }
                }

                @Override
                public void onLoadFailed() {
                    Logger.debug("loadFail:");

                }
            }, R.drawable.nt);
        }
    }

    public void updateFollowStatus(StatusResult statusResult) {
        // Ignored for a null result or in self mode. A status of 1 means following, and any other
        // status means not following.
        if (statusResult == null || isSelf) {
            return;
        }
        isFollowing = statusResult.getStatus() == 1;
        Logger.debug("updateFollowStatus getStatus:" + statusResult.getStatus());
        // The button is shown in both states, and updateFollowButton sets its text and colours.
        followButton.setVisibility(View.VISIBLE);
        updateFollowButton(followButton, isFollowing);
    }

    private void updateFollowButton(TextView textView, boolean isFollow) {
        Logger.debug("updateFollowView isFollow:" + isFollow);
        int color;
        // The same colour tints the text and the background: card_title_text_day with the
        // "following" text, card_bg_day with the "follow" text.
        if (isFollow) {
            color = ContextCompat.getColor(getContext(), R.color.card_title_text_day);
            textView.setTextColor(color);
            textView.setText(R.string.following);
            // On API 21 exactly, View.setBackgroundTintList is called directly; every other API
            // level goes through ViewCompat.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                textView.setBackgroundTintList(ColorStateList.valueOf(color));
            } else {
                ViewCompat.setBackgroundTintList(textView, ColorStateList.valueOf(color));
            }
        } else {
            color = ContextCompat.getColor(getContext(), R.color.card_bg_day);
            textView.setTextColor(color);
            textView.setText(R.string.follow);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                textView.setBackgroundTintList(ColorStateList.valueOf(color));
            } else {
                ViewCompat.setBackgroundTintList(textView, ColorStateList.valueOf(color));
            }
        }
    }

    /**
     * change follow status
     */
    private void toggleFollow(int view_id) {

        // The follow request is sent when SocialManager reports no user or a logged-in user.
        // Otherwise the login options are shown, and choosing a platform only logs an event.
        if (SocialManager.getInstance().hasNoUser() || SocialManager.getInstance().isLoggedIn()) {
            Logger.debug("followUser mIsFollow:" + isFollowing);
            // Without a network connection nothing changes, not even the local follow state.
            if (!CommonUtils.isNetworkConnected(getContext())) {
                Logger.warn("not network!");
                return;
            }
            // The follower is the cached user's account; the request asks for the opposite of the
            // current isFollowing.
            int followerId = SocialManager.getInstance().getCachedUserInfo().getAccountId();
            UserCenterDataSourceImpl.getInstance().updateFollow(accountId, followerId, !isFollowing)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<ServerResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(ServerResponse result) {
                            Logger.debug("sendFollowAction result.getStatus:" + result.getStatus());
                            result.getStatus();
                        }
                    });
            // The local state is flipped without waiting for the server: onNext only logs the
            // status and onError does nothing.
            isFollowing = !isFollowing;

            updateFollowButton(followButton, isFollowing);

            if (view_id == R.id.a9r) {
                updateFollowButton(followButton, isFollowing);
            }
            // Marks the follow state as changed, so finishWithResult reports it back to the
            // caller.
            followChanged = true;
        } else {
            SocialOptionsDialog dialog = new SocialOptionsDialog(getContext(), false);
            dialog.show();
            dialog.setListener(platId -> CommonUtils.logEvent("New_User_OtherProfile_Follow_Login", getContext()));
        }

    }

    public void onUpdateUserInfo(UserInfo userInfo) {
        Logger.debug("onUpdateUserInfo user:" + userInfo + " isSelf:" + isSelf);
        // Only the self view reacts. logoutPending is recomputed so that onResume shows the
        // logged-out layout when the update left nobody logged in.
        if (isSelf) {
            updateUserInfo(userInfo);
            logoutPending = !SocialManager.getInstance().isLoggedIn();
        }
    }

    public void onSocialSuccess(UserInfo userInfo) {
        Logger.debug("onSocialSuccess user:" + userInfo + " isSelf:" + isSelf);
        if (isSelf) {
            // The dialog is closed before the refresh. UserSettingActivity is opened with true
            // only when this fragment started the login, and then the flag is cleared.
            dismissProgressDialog();
            updateUserInfo(userInfo);
            logoutPending = !SocialManager.getInstance().isLoggedIn();
            if (waitingForLogin) {
                UserSettingActivity.start(getContext(), true);
            }
            waitingForLogin = false;
        }
    }

    public void onLoginCancelled() {
        // Only the self view reacts; the dialog is closed and the pending-login flag cleared, and
        // the layout is left unchanged.
        if (isSelf) {
            dismissProgressDialog();
            waitingForLogin = false;
        }
    }

    public void setNavigateToSettings(boolean navigateToSettings) {
        // Read only by bindViews, so this must be called before the view is first created.
        this.navigateToSettings = navigateToSettings;
    }

    /**
     * Needs the account fetched by loadAccount. Without storage permission,
     * EasyPermissions.requestPermissions is called with request code 102 instead of opening the
     * dialog.
     */
    public void showProfileCard() {
        // Also requires SocialManager to return user info, which the dialog binds together with
        // the account.
        if (account == null || SocialManager.getInstance().getUserInfo(getContext()) == null) {
            return;
        }
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            InviteDialog inviteDialog = new InviteDialog(getActivity(), false);
            inviteDialog.bindUser(SocialManager.getInstance().getUserInfo(getContext()), account);
            inviteDialog.show();
            // The profile_check event is logged only when the dialog is actually shown.
            CommonUtils.logEvent("profile_check", getContext());
        } else {
            EasyPermissions.requestPermissions(getActivity(), getContext().getString(R.string.permisison_request_msg), 102,
                    AppConstants.storagePermissions);
        }
    }

    public void loadAd() {
        // Slot "0354" is skipped entirely unless the ad manager has a configuration for it.
        if (!App.getInstance().getAdManager().hasAdConfig("0354")) {
            return;
        }
        // A locally available ad is shown first; the network is asked only when none exists and
        // the device is connected.
        FenravoADItem adItem = loadLocalAd("0354");
        Logger.debug("loadAD adItem:" + adItem);
        if (adItem != null) {
            showAd(adItem);
            return;
        }
        if (!CommonUtils.isNetworkConnected(getContext())) {
            return;
        }

        // Requests one ad for the slot. The listener may report it through onAdLoaded or
        // onAdsLoaded, and both paths show the ad and store it with addCacheAd.
        App.getInstance().getAdManager().loadNetAds("0354",
                1, new AdEventListener() {
            @Override
            public void onAdLoaded(AdEntity ad) {
                Logger.debug("onFineAdLoadSuccess");
                if (ad != null) {
                    FenravoADItem item = new FenravoADItem();
                    item.readFromFineAdEntity(ad);
                    showAd(item);
                }
                App.getInstance().getAdManager().addCacheAd("0354", ad);
            }

            @Override
            public void onAdsLoaded(List<AdEntity> adEntities) {
                if (adEntities != null && adEntities.size() > 0) {
                    Logger.debug("onFineAdLoadSuccess, size:" + adEntities.size());
                    // Only the first entity of the list is shown and cached.
                    AdEntity ad = adEntities.get(0);
                    if (ad != null) {
                        FenravoADItem item = new FenravoADItem();
                        item.readFromFineAdEntity(ad);
                        showAd(item);
                    }
                    App.getInstance().getAdManager().addCacheAd("0354", ad);
                }
            }

            @Override
            public void onAdLoadError(AdEntity adEntity, FineAdError adError) {
                Logger.error("onFineAdLoadError:" + adError);
                // On error, the ad last stored for the slot by addCacheAd is shown instead, if one
                // exists.
                AdEntity backupAdEntity = App.getInstance().getAdManager().getCacheAdInfo("0354");
                if (backupAdEntity != null) {
                    FenravoADItem item = new FenravoADItem();
                    item.readFromFineAdEntity(backupAdEntity);
                    showAd(item);
                }
            }

            @Override
            public void onAdClicked(AdEntity adEntity) {

            }
        });
    }

    public boolean shouldInterceptBack() {
        // Self mode never intercepts back and has no pager. Otherwise back is intercepted when the
        // current page is a UserCenterFragment that allows multi-select or a
        // UserCollectionFragment that supports editing.
        if (isSelf) {
            return false;
        }
        if (pagerAdapter == null) {
            return false;
        }
        List<Fragment> fragmentList = pagerAdapter.getFragments();
        // The size check keeps currentSubTab inside the list returned by the adapter.
        if (fragmentList != null && fragmentList.size() > currentSubTab) {
            Fragment fragment = fragmentList.get(currentSubTab);
            if (fragment instanceof UserCenterFragment && ((UserCenterFragment) fragment).isMultiSelectAllowed()) {
                return true;
            } else if (fragment instanceof UserCollectionFragment && ((UserCollectionFragment) fragment).isEditSupported()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLoad() {
        // Only other-user mode forwards the load to the current page, and only when that page is a
        // BaseFragment.
        if (!isSelf) {
            Fragment fragment = pagerAdapter.getFragments().get(currentSubTab);
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onLoad();
            }
        }
    }

    public boolean showThemeSwitchTip() {
        // The night-mode tip shows from 18:00 to 05:59 and only while the preference flag is
        // unset. For example, hour 22 qualifies, and hour 7 does not.
        Calendar cal = Calendar.getInstance();
        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        boolean isShowedSwitchTip = SharedPrefsUtils.getBoolean3(App.getInstance(), "fenravo_prefs",
                "fenravo_show_switch_theme", false);
        Logger.debug("showSwitchTheme " + hourOfDay);
        if ((hourOfDay >= 18 || hourOfDay < 6) && !isShowedSwitchTip) {
            showNightModeTip();
            Bundle bundle = new Bundle();
            bundle.putInt("current_time", hourOfDay);
            CommonUtils.logEventWithBundle("night_mode_dialog_display", getContext(), bundle);
            // Setting the flag makes this a one-time tip across launches. The method always
            // returns false.
            SharedPrefsUtils.putBoolean3(App.getInstance().getApplicationContext(), "fenravo_prefs",
                    "fenravo_show_switch_theme", true);
        }
        return false;
    }

    /**
     * This returns null and shows nothing unless the host is a live FenravoActivity and the switch
     * is attached to a window. Without a window token, showAsDropDown would have nothing to attach
     * to.
     */
    public PopupWindow showNightModeTip() {
        if (getActivity() == null || !(getActivity() instanceof FenravoActivity)
                || getActivity().isDestroyed()
                || getActivity().isFinishing() || nightModeSwitch.getWindowToken() == null) {
            return null;
        }
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.hr, null);
        ImageView imageView = layout.findViewById(R.id.nb);

        // MeasureSpec value 0 is UNSPECIFIED with size 0, so the layout measures at its natural
        // size before the popup exists, and the offsets below can use that size.
        layout.measure(0, 0);
        int height = layout.getMeasuredHeight();
        int width = layout.getMeasuredWidth();
        final View anchor = nightModeSwitch;
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Show anchored to button
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // With setOutsideTouchable, a touch outside the popup closes it.
        popup.setOutsideTouchable(true);
        // Removes default background.
        popup.setBackgroundDrawable(new BitmapDrawable());
        // The x offset puts the popup's right edge dpToPx(42) right of the anchor's left edge; for
        // example, a width of 300 with dpToPx(42) = 126 gives -174. The y offset lifts the popup
        // by its own height plus 25dp, so it sits above the switch.
        popup.showAsDropDown(anchor, -(width - CommonUtils.dpToPx(42.0f)), -CommonUtils.dpToPx(25.0f) - height);
        BpgGlide.with(activity).asBitmap().load(Integer.valueOf(R.drawable.lk)).into(imageView);
        // The popup dismisses itself after 3 seconds, but only while the hosting activity is still
        // alive.
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null
                        && !getActivity().isFinishing()
                        && !getActivity().isDestroyed()) {
                    popup.dismiss();
                }
            }
        }, 3000L);
        return popup;
    }

    public FenravoADItem loadLocalAd(String adSlot) {
        // Returns the slot's local ad wrapped in a new FenravoADItem, or null when the ad manager
        // has none.
        AdEntity adEntity = App.getInstance().getAdManager().getLocalAd(adSlot, false);
        Logger.debug("requestLocalADFenravoItems adEntity:" + adEntity);
        if (adEntity != null) {
            FenravoADItem adItem = new FenravoADItem();
            adItem.readFromFineAdEntity(adEntity);
            return adItem;
        }
        return null;
    }

    public void updateAccountInfo(Account account) {
        // Kept for showProfileCard and openUserFollowList. verifyLayout is made visible in both
        // modes once an account arrives.
        this.account = account;
        Logger.debug("updateUserInfo account:" + account + " isSelf:" + isSelf + " credit:" + this.account.getIntegral());
        verifyLayout.setVisibility(View.VISIBLE);
        // In other-user mode, the comment and favourite counts are pushed to whichever pager pages
        // exist.
        if (!isSelf) {
            if (pagerAdapter != null) {
                List<Fragment> fragments = pagerAdapter.getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof UserCommentFragment) {
                        ((UserCommentFragment) fragment).setCommentNum(account.getComments());
                    } else if (fragment instanceof UserCollectionFragment) {
                        ((UserCollectionFragment) fragment).setCollectNum(account.getFavorites());
                    }
                }
            }
        }

        // Self mode shows the post and topic counts and stores the fans and follows counts in
        // prefs under "user_fans" and "user_follows".
        if (isSelf) {
            postsCountView.setText(String.valueOf(account.getInjoys())); // Injoys == posts
            topicsCountView.setText(String.valueOf(account.getLabels()));

            SharedPrefsUtils.putInt3(getContext(), "fenravo_prefs", "user_fans", this.account.getFans());
            SharedPrefsUtils.putInt3(getContext(), "fenravo_prefs", "user_follows", this.account.getFollows());
        }
        // Fans and follows go through CommonUtils.formatNumber in both modes, while posts and
        // topics are plain String.valueOf.
        fansCountView.setText(CommonUtils.formatNumber(this.account.getFans()));
        followingCountView.setText(CommonUtils.formatNumber(this.account.getFollows()));
    }

    private int getMedalImageId(String medalType, int medalLevel) {
        Resources res;
        // Returns 0 when the fragment is detached.
        if (getContext() != null) {
            res = getContext().getResources();
        } else {
            return 0;
        }
        // The resource name is built from the type and level, for example "invite" and 2 give
        // "invite_level_2". getIdentifier returns 0 when no drawable has that name.
        String resourceName = medalType + "_level_" + medalLevel;
        int resId = res.getIdentifier(resourceName, "drawable", getContext().getPackageName());
        Logger.debug("getMedalImageId :" + resourceName + " Id: "
                + resId + " ," + getContext().getPackageName());
        return resId;
    }

    private void showAd(FenravoADItem adItem) {
        // Nothing is shown before bindSettingsViews has found adContainer, so other-user mode
        // never shows an ad.
        if (adItem == null || adContainer == null) {
            return;
        }

        int adType = adItem.getAdType();
        // Stored so that onDestroyView can release this ad's view.
        this.adItem = adItem;
        adContainer.setVisibility(View.VISIBLE);
        // Ad types 1, 2 and 8 are built from layouts R.layout.b4, b5 and b6 by their own builders.
        // Any other type uses the view the ad item already carries.
        if (adType == 1) {
            ViewGroup adView = NativeAdViewBinder.inflateAdViewWithLayout(App.getInstance().getApplicationContext(), adItem, R.layout.b4);
            if (adView != null) {
                adContainer.addView(adView);
            }
        } else if (adType == 2) {
            ViewGroup adView = AdViewPopulator.populateShowVideoAdView(App.getInstance().getApplicationContext(), adItem,
                    R.layout.b5, R.id.bo);
            if (adView != null) {
                adContainer.addView(adView);
            }
        } else if (adType == 8) {
            ViewGroup adView = FeedAdViewStub.createFeedAdView(App.getInstance().getApplicationContext(), adItem, R.layout.b6);
            if (adView != null) {
                adContainer.addView(adView);
            }
        } else {
            View adView = adItem.getAdView();
            if (adView != null) {
                // A View can have only one parent, so the carried ad view is detached from its
                // previous container before it is added here.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                LinearLayout.LayoutParams setLayoutParams = new
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                adContainer.addView(adView, setLayoutParams);
            }
        }
    }
}
