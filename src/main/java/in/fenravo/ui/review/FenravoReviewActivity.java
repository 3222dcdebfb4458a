/*
 * Runs a paged review queue. onCreate reads the review mode from the intent and, in language mode,
 * syncs the account's language with the server before it creates a ReviewPresenter. The presenter
 * drives this activity through the ReviewView callbacks: showItems fills the SlidingViewPager,
 * showLoading and showNoItems switch views, and advanceToItem moves to the next page or asks for
 * another batch. Fragments send votes through sendReviewAction or sendLanguageReviewAction, which
 * gate them on resume state, page position, a dwell time after each page change, a per-item check
 * and a shared five-per-day skip limit kept in shared preferences. Today's auditor status is held
 * in auditorProgress and pushed to registered fragments.
 */
package in.fenravo.ui.review;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.AuditorStatus;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Language;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.widget.RewardPopupView;
import in.fenravo.widget.SlidingViewPager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FenravoReviewActivity extends BaseActivity implements ReviewView {

    private Activity activity;
    private Toolbar toolbar;
    private int userId;
    private View loadingView;
    private View emptyView;
    private SlidingViewPager viewPager;
    private ReviewPagerAdapter pagerAdapter;
    /**
     * Size of the current batch, set by showItems. advanceToItem treats any position at or above
     * it as a request for more items.
     */
    private int reviewCount;
    private int currentPosition;
    /**
     * Stops onPageScrolled from asking for the next batch twice during one drag. It is cleared on
     * every page selection.
     */
    private boolean loadingNextPage;
    private boolean isPageScrolling;

    /**
     * Starts at 0, so on the first page, before any onPageSelected, the 2000 ms check in the send
     * methods always passes.
     */
    private long lastPageTime = 0;
    private int lastPagePosition;
    /**
     * Id of the last item handed to the presenter. A second send for the same id is refused.
     */
    private int lastFenravoId = 0;
    private ReviewPresenter reviewPresenter;
    private rx.Subscription userInfoSubscription;
    private boolean isResumed = false;
    private long pauseTime = 0;//记录进入后台的时间
    //语言审核
    private boolean isLanguageReview;
    private List<Language> languageList;
    /**
     * Null until showAuditorStatus runs. Fragments read it in onCreateView to show progress they
     * missed.
     */
    public AuditorStatus auditorProgress = null;
    /**
     * Fragments add themselves in onCreate and remove themselves in onDestroy.
     */
    public List<AuditorProgressListener> auditorListeners = new ArrayList<>();

    /**
     * Returns the list stored as JSON under "review_language" by saveReviewLanguages, or null when
     * nothing is stored. The TypeToken gives Gson the generic List<Language> type it cannot get
     * from a class literal.
     */
    private List<Language> readCachedReviewLanguages() {
        String json = SharedPrefsUtils.getString3(this, "fenravo_prefs", "review_language", "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Language>>() {
            }.getType();
            return gson.fromJson(json, type);
        }
        return null;
    }

    /**
     * Sent with both the first load and each later batch, so every batch in one activity uses the
     * same mode.
     */
    private int getReviewType() {
        return isLanguageReview ? 2 : 1;
    }

    /**
     * Both branches, and the error path, end in startLoading, so the first load starts
     * exactly once whatever the user info request returns.
     */
    private void syncUserLanguageAndStart() {
        // userId must be set here because startLoading and both send methods read it.
        userId = SocialManager.getInstance().getAccountId();
        if (isLanguageReview) {
            userInfoSubscription = App.getInstance().getSettings().fetchUserProfile(userId)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<UserInfo>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.d("onError " + e.getMessage());
                            startLoading();
                        }

                        @Override
                        public void onNext(UserInfo userInfo) {
                            Logger.d("onNext " + userInfo);
                            // The cached profile is rewritten only when the server language
                            // differs from it. An equal or null answer leaves it untouched, and
                            // loading still starts.
                            if (userInfo != null && !TextUtils.equals(userInfo.getLanguage(), SocialManager.getInstance().getCachedUserInfo().getLanguage())) {
                                UserInfo cachedUserInfo = SocialManager.getInstance().getCachedUserInfo();
                                cachedUserInfo.setLanguage(userInfo.getLanguage());
                                SocialManager.getInstance().updateUserInfo(FenravoReviewActivity.this, cachedUserInfo);

                            }
                            startLoading();
                        }
                    });

        } else {
            startLoading();
        }
    }

    /**
     * A cached list with at least three entries is used as is. Otherwise the list is fetched, and
     * a result is kept and cached only if it has more than two entries. Errors are only logged, so
     * languageList stays as the cached value or null.
     */
    private void loadReviewLanguages() {
        languageList = readCachedReviewLanguages();
        if (languageList == null || languageList.size() < 3) {
            App.getInstance().getSettings().fetchDetailLanguages(SocialManager.getInstance().getAccountId())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<List<Language>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            common.util.log.Logger.error(e);
                        }

                        @Override
                        public void onNext(List<Language> languageList) {
                            Logger.d("onNext:" + languageList.size());
                            if (languageList.size() > 2 && languageList != null && languageList.size() > 0) {
                                FenravoReviewActivity.this.languageList = languageList;
                                saveReviewLanguages(languageList);
                            }
                        }
                    });

        }
    }

    /**
     * Creates a new presenter on each call, so it must run only once per activity. The first batch
     * comes back through showItems and the status through showAuditorStatus.
     */
    private void startLoading() {
        reviewPresenter = new ReviewPresenterImpl(this, ReviewDataSource.getInstance());
        reviewPresenter.refreshReviewItems(userId, getReviewType());
        reviewPresenter.loadAuditorStatus(userId);
    }

    private void initViews() {
        CoordinatorLayout container = (CoordinatorLayout) findViewById(R.id.op);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(container);
        setViewPadding(container, true, false);

        // The mode must be known before the adapter is built below, because the adapter is created
        // with isLanguageReview.
        if (getIntent() != null) {
            isLanguageReview = getIntent().getBooleanExtra("extra_is_language_review", false);
        }

        toolbar = (Toolbar) findViewById(R.id.oq);
        toolbar.setTitle(R.string.review_title);

        initToolbar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        loadingView = findViewById(R.id.a2b);
        emptyView = findViewById(R.id.a29);
        viewPager = (SlidingViewPager) findViewById(R.id.oo);
        pagerAdapter = new ReviewPagerAdapter(getSupportFragmentManager(), isLanguageReview);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // True only while the user drags. Settling or idle states clear it, so
                // onPageScrolled reacts only to a finger drag.
                isPageScrolling = (state == ViewPager.SCROLL_STATE_DRAGGING);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires on a drag at the last page with no offset. For example, with reviewCount
                // 10 and currentPosition 9, a drag calls advanceToItem(10), and since 10 is not
                // below 10 it takes the loading branch.
                if (!loadingNextPage && currentPosition == reviewCount - 1
                        && isPageScrolling && positionOffsetPixels == 0) {
                    loadingNextPage = true;
                    advanceToItem(reviewCount); //to trigger loading UI
                }
            }

            @Override
            public void onPageSelected(int position) {
                Logger.d("onPageSelected position:" + position);
                fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.releaseAllVideos();
                // The page being left must be saved before currentPosition changes, because
                // pauseCurrentFragment pauses the fragment at lastPagePosition.
                lastPagePosition = currentPosition;
                pauseCurrentFragment();
                currentPosition = position;
                loadingNextPage = false;
                // Starts the 2000 ms window checked in sendReviewAction and sendLanguageReviewAction.
                lastPageTime = System.currentTimeMillis();
            }
        });
        viewPager.setScrolalble(false);
        setViewPadding(viewPager, false, true);
        fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.setMutePlay(false);
    }

    private void pauseCurrentFragment() {
        List<Fragment> fragments = pagerAdapter.getFragments();
        Logger.d("pauseYoutubePlayer fragments size:" + fragments.size() + " mLastPagePosition:" + lastPagePosition);
        // The size check keeps a stale position from indexing past the adapter's fragment list.
        if (fragments != null && fragments.size() > lastPagePosition) {
            Fragment fragment = fragments.get(lastPagePosition);
            if (fragment instanceof FenravoReviewFragment) {
                ((FenravoReviewFragment) fragment).pauseVideo();
            }
        }
    }

    /**
     * The guide fragment clears this flag only when its button is tapped. Until then the guide is
     * shown again on every showItems call, and setCancelable(false) keeps back presses and outside
     * taps from closing it.
     */
    private void showGuideIfFirst() {
        if (SharedPrefsUtils.getBoolean3(this, "fenravo_prefs", "first_show_review", true)) {
            DialogFragment guideFragment = new FenravoReviewGuideFragment();
            guideFragment.setShowsDialog(true);
            guideFragment.setCancelable(false);
            guideFragment.show(getSupportFragmentManager(), "reviewGuide");
        }
    }

    private void saveReviewLanguages(List<Language> languages) {
        // A serialization failure is only printed, and the earlier cached value stays in place.
        try {
            SharedPrefsUtils.putString3(this, "fenravo_prefs", "review_language", new Gson().toJson(languages));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isReady() {
        // Uses the activity field set in onCreate, so it must not be called before onCreate.
        return CommonUtils.isNetworkConnected(activity);
    }

    @Override
    public void showItems(List<FenravoItem> items) {
        // Each batch replaces the previous one. currentPosition is reset to 0 to match the pager,
        // which is given the adapter again.
        reviewCount = items.size();
        currentPosition = 0;
        pagerAdapter.setItems(items);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        showGuideIfFirst();
    }


    @Override
    public void prepare() {

    }

    @Override
    public void release() {

    }

    @Override
    public void onBackPressed() {

        // The current page may consume the back press. A language fragment stops it by returning
        // true from handleBackPress. sendPendingAction returns false in every branch shown, so a
        // review page sends any pending action and the activity still finishes with result -2.
        List<Fragment> fragments = pagerAdapter.getFragments();
        if (fragments != null && fragments.size() > currentPosition) {
            Fragment fragment = fragments.get(currentPosition);
            if (fragment instanceof FenravoReviewFragment) {
                if (((FenravoReviewFragment) fragment).sendPendingAction()) {
                    return;
                }
            } else if (fragment instanceof FenravoLanguageReviewFragment) {
                if (((FenravoLanguageReviewFragment) fragment).handleBackPress()) {
                    return;
                }
            }
        }
        setResult(-2);
        super.onBackPressed();
    }

    /**
     * Order matters: initViews reads isLanguageReview, which syncUserLanguageAndStart and loadReviewLanguages
     * then rely on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ae);
        activity = this;
        initViews();
        syncUserLanguageAndStart();
        loadReviewLanguages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared first so that skips sent from fragment onDestroy calls during teardown fail the
        // isResumed check.
        isResumed = false;
        if (userInfoSubscription != null) {
            userInfoSubscription.unsubscribe();
        }
        // The presenter is null if startLoading never ran, for example when the user info
        // request has not answered yet.
        if (reviewPresenter != null) {
            reviewPresenter.reset();
        }
        RewardPopupView.getInstance().hideIfShown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback and blocks the send methods while the activity is in the background.
        fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.releaseAllVideos();
        isResumed = false;
        pauseTime = System.currentTimeMillis(); //用户跳入后台
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // If the user comes back after more than 600000 ms (ten minutes) away, the activity
        // closes. For example, a pause at t followed by a resume at t plus 11 minutes calls
        // finish. pauseTime 0 means the activity was never paused.
        if (pauseTime != 0 && System.currentTimeMillis() - pauseTime > 600000) {
            finish();
        }
    }

    /**
     * Adds one valid review and the given coins to today's status, then notifies every listener. Does
     * nothing until showAuditorStatus has set auditorProgress, because the field starts null.
     */
    @Override
    public void addReviewReward(int coins) {
        if (auditorProgress == null) {
            return;
        }
        auditorProgress.setValidReviewToday(auditorProgress.getValidReviewToday() + 1);
        auditorProgress.setCoinGainedToday(auditorProgress.getCoinGainedToday() + coins);
        if (auditorListeners.size() > 0) {
            for (AuditorProgressListener listener : auditorListeners) {
                listener.onProgressChanged(auditorProgress);
                toolbar.setTitle(String.format(getString(R.string.review_progress), auditorProgress.getValidReviewToday()));
            }
        }
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoItems() {
        loadingView.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void advanceToItem(int nextPosition) {
        Logger.d("showNextPage nextPosition:" + nextPosition + " mReviewCount:" + reviewCount);
        // The fragment at lastPagePosition, the page before the current one, is paused first.
        pauseCurrentFragment();
        // A position inside the batch just moves the pager. Any position at or past reviewCount
        // shows the loading view, clears the pager's views and asks the presenter for more, and
        // the new batch comes back through showItems.
        if (nextPosition < reviewCount) {
            fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.releaseAllVideos();//停止播放
            viewPager.setCurrentItem(nextPosition);
        } else {
            showLoading();
            viewPager.removeAllViews();
            reviewPresenter.loadMoreReviewItems(userId, getReviewType());
        }
    }

    @Override
    public void showAuditorStatus(AuditorStatus auditors) {
        // Kept so addReviewReward can increment it locally and so fragments created later can show
        // it.
        auditorProgress = auditors;
        Logger.d("showAuditorReviewProgress :" + userId + " auditors :" + auditors);
        toolbar.setTitle(String.format(getString(R.string.review_progress), auditors.getValidReviewToday()));
    }

    /**
     * Null is ignored. Registering the same listener twice adds it twice, so it would be notified
     * twice.
     */
    public void registerAuditorListener(AuditorProgressListener l) {
        if (l != null) {
            auditorListeners.add(l);
        }
    }

    /**
     * List.remove drops only the first matching entry. If the listener is not there, the list is
     * left as it was.
     */
    public void unregisterAuditorListener(AuditorProgressListener l) {
        if (l != null) {
            try {
                auditorListeners.remove(l);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the action was handed to the presenter. Fragments use this to set
     * isActionSent.
     */
    public boolean sendReviewAction(int fragPosition, int fenravoId, int userAction, int reasonPosition, String reasonNote, boolean isImageReview) {
        Logger.e("sendReviewAction, " + userAction + ", isResumed:" + isResumed
                + ", fragPos:" + fragPosition + ", pos:" + currentPosition);
        // Repeated sends for the item just sent, such as the skip from a fragment's onDestroy
        // after a vote, are refused here.
        if (lastFenravoId == fenravoId) {
            Logger.e("can't review same fenravo");
            return false;
        }

        // Requires the activity to be resumed and the calling page to be at or before the current
        // page. A fragment built ahead by the pager cannot send.
        if (isResumed && fragPosition <= currentPosition) {
            // Votes need more than 2000 ms on the page. A skip (action 2) bypasses this wait but
            // counts toward the daily limit.
            if (System.currentTimeMillis() - lastPageTime > 2000 || userAction == 2) {
                boolean canSkip = true;
                if (userAction == 2) {
                    // 只能跳过5次
                    long todayStart = CommonUtils.getTodayStartMillis();
                    // The key includes the start of today in millis, so each day starts a new
                    // counter at 0.
                    int todaySkipCount = SharedPrefsUtils.getInt3(this, "fenravo_prefs", "fenravo_today_skip_time_" + todayStart, 0);
                    // Counts 0 to 4 are allowed and incremented. For example, a stored 4 becomes 5
                    // and the skip is sent, and the next skip reads 5, shows a toast and is
                    // refused.
                    if (todaySkipCount < 5) {
                        if (todaySkipCount == 0) {
                            Toast.makeText(this, R.string.first_skip_toast_str, Toast.LENGTH_SHORT).show();
                        }
                        todaySkipCount++;
                        SharedPrefsUtils.putInt3(this, "fenravo_prefs", "fenravo_today_skip_time_" + todayStart, todaySkipCount);
                    } else if (todaySkipCount == 5) {
                        Toast.makeText(this, R.string.has_skip_five_time_str, Toast.LENGTH_SHORT).show();
                        canSkip = false;
                    }
                }

                if (canSkip) {
                    reviewPresenter.sendReviewAction(fragPosition, userId, fenravoId, userAction, reasonPosition, reasonNote, isImageReview);
                    // The id is recorded only when the action was actually sent, so a refused skip
                    // can be retried on the same item.
                    lastFenravoId = fenravoId;
                }
                return canSkip;

            } else {
                Logger.i("sendReviewAction, not send reason 1");
                Toast.makeText(this, R.string.review_tips, Toast.LENGTH_SHORT).show();
            }
        } else {
            Logger.e("not show review ui");
        }
        return false;
    }

    /**
     * Language review variant. Action -1 only counts against the daily skip limit and never
     * reaches the presenter. Other actions go to the presenter's sendLanguageReviewAction with the same resume,
     * position and 2000 ms checks.
     */
    public boolean sendLanguageReviewAction(int fragPosition, int fenravoId, int userAction, String reason, boolean isFirstReview) {
        if (lastFenravoId == fenravoId) {
            Logger.e("can't review same fenravo");
            return false;
        }

        if (isResumed && fragPosition <= currentPosition) {
            if (System.currentTimeMillis() - lastPageTime > 2000 || userAction == -1) {
                if (userAction == -1) {
                    // 只能跳过5次
                    long todayStart = CommonUtils.getTodayStartMillis();
                    // Same key as in sendReviewAction, so review mode and language mode share one
                    // daily count of five skips.
                    int todaySkipCount = SharedPrefsUtils.getInt3(this, "fenravo_prefs", "fenravo_today_skip_time_" + todayStart, 0);
                    if (todaySkipCount < 5) {
                        if (todaySkipCount == 0) {
                            Toast.makeText(this, R.string.first_skip_toast_str, Toast.LENGTH_SHORT).show();
                        }
                        todaySkipCount++;
                        SharedPrefsUtils.putInt3(this, "fenravo_prefs", "fenravo_today_skip_time_" + todayStart, todaySkipCount);
                        // A language skip returns true without setting lastFenravoId and without
                        // calling the presenter.
                        return true;
                    } else if (todaySkipCount == 5) {
                        Toast.makeText(this, R.string.has_skip_five_time_str, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    return true;
                }
                reviewPresenter.sendLanguageReviewAction(userId, fenravoId, userAction, reason, fragPosition, isFirstReview);

                // Recorded after the send so a second tap on the same item is refused.
                lastFenravoId = fenravoId;
                return true;
            } else {
                Toast.makeText(this, R.string.review_tips, Toast.LENGTH_SHORT).show();
            }
        } else {
            Logger.e("not show review ui");
        }
        return false;
    }

    /**
     * Called from addReviewReward with the updated daily status.
     */
    interface AuditorProgressListener {
        void onProgressChanged(AuditorStatus auditorStatus);
    }
}
