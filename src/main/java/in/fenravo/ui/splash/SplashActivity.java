/*
 * Launch screen that shows an animated background, optionally swaps in a locally stored splash ad
 * with a skip countdown, then forwards to the main activity or a target intent. onCreate reads
 * routing extras, builds views (which also sets up the ad), starts push and schedules a one-shot
 * jump 1600 ms later. A deferred app link that arrives first cancels that jump and routes to its
 * own target. jumpSubscriber acts as the shared switch, and skipped stops a running countdown
 * after an ad click or destruction.
 */
package in.fenravo.ui.splash;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.applinks.AppLinkData;
import common.util.log.Logger;
import app.push.PushLauncher;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import in.fenravo.base.BaseActivity;
import in.fenravo.bpg.BpgGlide;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.EventReporter;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.StoragePaths;

import java.io.File;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("FieldCanBeLocal")
public class SplashActivity extends BaseActivity {
    private ImageView splashImage;
    private ImageView adImageView;
    private TextView skipText;
    private View maskView;
    /**
     * Seconds of ad countdown; it stays 0 unless initSplashAd actually shows an ad, in which case
     * the timed jump goes straight to the main screen.
     */
    private int waitSeconds;
    /**
     * Set on ad click and in onDestroy; countDown checks it so a pending tick does nothing after
     * the screen is left.
     */
    private boolean skipped;

    /**
     * Routing extras from the launching intent: enterMode 1 means content_url holds an intent URI
     * to open, and other non-zero values are forwarded to the main activity.
     */
    private int enterMode = 0;
    private int tabId = 0;
    private int subTabId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            enterMode = intent.getIntExtra("enter_mode", 0);
            tabId = intent.getIntExtra("tab_id", 0);
            subTabId = intent.getIntExtra("sub_tab_id", 0);
        }

        setContentView(R.layout.activity_splash);

        // initViews also runs the ad setup, which sets waitSeconds; the jump callback reads that
        // value later.
        initViews();

        BpgGlide.with(this)
                .asGif()
                .load(Integer.valueOf(R.drawable.splash_background)).into(splashImage);

        // Resets open_main_activity to false on every launch of this screen.
        SharedPrefsUtils.putBoolean(this, "fenravo_prefs", "open_main_activity", false);

        // Push start failures of these two kinds are logged and do not stop the launch.
        try {
            PushLauncher.start(this);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        scheduleJump();

        /**
         * report whether the regular jump already happened, then open the deferred deep link if it did not.
         * */
        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                Logger.debug("fetchDeferredAppLinkData :" + appLinkData
                        + " " + jumpSubscriber.isUnsubscribed());
                Bundle bundle = new Bundle();
                bundle.putBoolean("can_jump_to_target", jumpSubscriber.isUnsubscribed());
                CommonUtils.logEventWithBundle("deferred_link_effect",
                        getApplicationContext(), bundle);
                //fall back to the main screen when the deferred link cannot be opened
                if (appLinkData != null && !jumpSubscriber.isUnsubscribed()) {
                    // Unsubscribing first keeps the delayed jump from starting a second navigation
                    // while the link is handled.
                    jumpSubscriber.unsubscribe();
                    if (!CommonUtils.handleAppLink(getApplicationContext(), appLinkData.getTargetUri())) {
                        jumpToMain();
                    }
                }
            }
        });
    }

    private Subscriber jumpSubscriber = new Subscriber<String>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            Logger.exception(e);
        }

        @Override
        public void onNext(String s) {
            Logger.debug("jumpS onNext waitSeconds:" + waitSeconds);
            // When an ad is shown, the 1600 ms delay counts as the first second: with wait_time 3
            // the label shows 3, this call shows 2, each later tick comes one second apart, and
            // countDown(0) jumps.
            if (waitSeconds > 0) {
                countDown(waitSeconds - 1);
            } else {
                jumpToMain();
            }
        }
    };

    private void scheduleJump() {
        // initSocial runs on the subscribing thread as soon as the observable is subscribed; only
        // the emission is delayed, and it is then delivered on the main thread.
        Observable.create((Observable.OnSubscribe<Object>) subscriber -> {
            initSocial();
            subscriber.onNext("");
            subscriber.onCompleted();
        })
                .delay(time_out, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jumpSubscriber);
    }


    private static final long time_out = 1600L;

    private void initSplashAd() {

        long endDate = SharedPrefsUtils.getLong(this,
                "fenravo_splash_table", "end_date", 0L);
        long currentDate = System.currentTimeMillis();
        Logger.debug("initSplashAd endDate:" + endDate + " current:" + currentDate);
        // The ad shows only strictly between start_date and end_date; with no stored dates both
        // default to 0, so the end check returns at once.
        if (currentDate >= endDate) return;
        long startDate = SharedPrefsUtils.getLong(this,
                "fenravo_splash_table", "start_date", 0L);
        if (currentDate <= startDate) return;
        String splashAdPath = SharedPrefsUtils.getString(this,
                "fenravo_splash_table", "splash_pic_path", "");
        if (splashAdPath.isEmpty()) return;
        File file = new File(splashAdPath);
        // A missing local file starts a download of media_url into the icon directory and skips
        // the ad for this launch.
        if (!file.exists()) {
            //download the file
            String mediaUrl = SharedPrefsUtils.getString(this,
                    "fenravo_splash_table", "media_url", "");
            String fileName = CommonUtils.getFileName(mediaUrl);
            CommonUtils.downloadFileToSdcard(this, mediaUrl, StoragePaths.iconDir, fileName,
                    null);
            return;
        }
        if (splashAdPath.endsWith(".gif")) {
            MediaLoader.loadLocalGif(this, adImageView, file);
        } else {
            MediaLoader.loadFileBitmap(this, adImageView, file);
        }

        // The stored wait time defaults to 3 seconds and is also where the timed jump's countdown
        // starts.
        waitSeconds = SharedPrefsUtils.getInt(this,
                "fenravo_splash_table", "wait_time", 3);
        skipText.setText(getResources().getString(R.string.skip_time,
                waitSeconds));
        skipText.setOnClickListener(v -> jumpToMain());

        String contentUrl = SharedPrefsUtils.getString(this,
                "fenravo_splash_table", "ad_url", "");
        adImageView.setOnClickListener(v -> {
            // Only http URLs and #Intent URIs act on a click; any other ad_url ignores the tap and
            // the countdown continues.
            if (contentUrl.startsWith("http")) {
                FenravoWebViewActivity.startWithBackHome(this, contentUrl,
                        "", true);
            } else if (contentUrl.startsWith("#Intent")) {
                try {
                    Intent intent = Intent.parseUri(contentUrl, 0);
                    startActivity(intent);
                } catch (URISyntaxException e) {
                }
            } else {
                return;
            }
            EventReporter.reportSplashAdClick(SplashActivity.this);
            // skipped stops the countdown so it cannot navigate again after the ad's target has
            // been opened.
            skipped = true;
            finish();
        });

        EventReporter.reportSplashAdShow(this);
        adImageView.setVisibility(View.VISIBLE);
        skipText.setVisibility(View.VISIBLE);
        // Hiding the background and mask leaves the ad image and skip label as the visible
        // content.
        splashImage.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
    }

    private void initSocial() {
        SocialManager.getInstance().init(this);
    }

    private void initViews() {
        applySystemBarStyle("", "");
        setNavigationBarColorIfSupported(ContextCompat.getColor(this,
                android.R.color.transparent));

        splashImage = (ImageView) findViewById(R.id.splash_image);
        adImageView = (ImageView) findViewById(R.id.splash_ad_image);
        skipText = (TextView) findViewById(R.id.splash_skip);
        maskView = findViewById(R.id.splash_mask);
        initSplashAd();
    }

    private void countDown(final int seconds) {
        // Each tick schedules the next one a second later on the main thread, so the chain ends
        // only on reaching 0 or when skipped is set.
        if (skipped) return;
        if (seconds > 0) {
            skipText.setText(getResources().getString(R.string.skip_time, seconds));
            Logger.debug("countDownWaitTime:" + seconds);
            Observable.just("").subscribeOn(Schedulers.io())
                    .delay(1L, TimeUnit.SECONDS)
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
                            countDown(seconds - 1);
                        }
                    });
        } else {
            jumpToMain();
        }
    }

    public void jumpToMain() {
        // Unsubscribing first stops the timed jump and the deferred link handler from navigating
        // again after this call.
        jumpSubscriber.unsubscribe();

        Intent intent = new Intent();
        if (enterMode == 1) {
            if (getIntent() != null) {
                String url = getIntent().getStringExtra("content_url");
                try {
                    // In mode 1 content_url is parsed as an intent URI; an unresolvable target, a
                    // non-exported activity in this package or a parse error all fall back to the
                    // main activity.
                    intent = Intent.parseUri(url, 0);
                    if (!isExternallyReachable(intent)) {
                        intent = new Intent();
                        intent.setClass(this, FenravoActivity.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    intent.setClass(this, FenravoActivity.class);
                }
            } else {
                intent.setClass(this, FenravoActivity.class);
            }
        } else {
            intent.setClass(this, FenravoActivity.class);
            // Only non-zero extras are forwarded, so the main activity finds no key where the
            // default value applied.
            if (enterMode != 0)
                intent.putExtra("enter_mode", enterMode);
            if (tabId != 0)
                intent.putExtra("tab_id", tabId);
            if (subTabId != 0)
                intent.putExtra("sub_tab_id", subTabId);
        }
        Logger.debug("jumpFenravoActivity " + intent.toUri(0));

        startActivity(intent);
        finish();
    }

    /**
     * Changes target in place: the selector and all URI grant flags are removed, so the intent
     * that is later started carries neither.
     */
    private boolean isExternallyReachable(Intent target) {
        target.setSelector(null);
        target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        ResolveInfo info = getPackageManager().resolveActivity(target, 0);
        if (info == null || info.activityInfo == null) return false;
        // A resolved activity counts as reachable if it belongs to another package or, inside this
        // package, is exported.
        return !getPackageName().equals(info.activityInfo.packageName)
                || info.activityInfo.exported;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy");
        // Setting skipped here ends any countdown tick still scheduled after the activity is gone.
        skipped = true;
    }
}
