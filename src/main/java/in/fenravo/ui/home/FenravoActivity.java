/*
 * Hosts the app's main screen: a bottom bar of tabs whose clicks build a fragment in
 * createTabFragment, put it in fragment_container with replaceFragment, then mark the tab and
 * recolour the system bars in selectTab. onCreate reads the launch extras, binds views in
 * initToolbar and initViews, then runs initData; initData loads user, recommend and remote config
 * at once and, two seconds later, delayInitData fetches the message count, events, push token,
 * common config and emoji packs. Fields such as currentFragment, currentTab, accountId,
 * messageCount and events are shared by these network callbacks, the click handler and
 * onBackPressed, which dispatches on the current fragment's type. Camera capture runs through
 * request codes 101 or 103, then 102, ending in ContributeActivity, and ApkDownloadTask fetches an
 * update package in the background and keeps it only if its signatures match the installed app.
 */
package in.fenravo.ui.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import common.util.log.Logger;

import com.alsatec.center.update.PackageUpdate;
import com.alsatec.center.update.UpgradeInfo;
import com.alsatec.fineadsdk.ui.FineFloatButton;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.zhy.changeskin.SkinManager;

import in.fenravo.App;
import in.fenravo.ad.AdCacheManager;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.GifListResult;
import in.fenravo.bean.FenravoEmojiConfig;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.KeywordTemplate;
import in.fenravo.bean.MediaFile;
import in.fenravo.bean.MessageEvent;
import in.fenravo.bean.RcmdItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.bpg.BpgDecoder;
import in.fenravo.repository.DataRepository;
import in.fenravo.data.network.entity.Config;
import in.fenravo.data.network.entity.Event;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.Language;
import in.fenravo.data.network.entity.MessageCount;
import in.fenravo.data.network.entity.RecommendConfig;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.event.prefs.EventPrefs;
import in.fenravo.gp.R;
import in.fenravo.social.SocialListener;
import in.fenravo.social.SocialManager;
import in.fenravo.social.entities.SocialError;
import in.fenravo.social.firebase.MyFirebaseMessagingService;
import in.fenravo.ui.contribute.ContributeActivity;
import in.fenravo.ui.contribute.ContributeDialog;
import in.fenravo.ui.explore.ExploreFragment;
import in.fenravo.ui.label.FenravoShowFragment;
import in.fenravo.ui.message.FenravoMessageFragment;
import in.fenravo.ui.message.MessageFragment;
import in.fenravo.ui.message.MessageRepository;
import in.fenravo.ui.photoedit.PhotoEditActivity;
import in.fenravo.ui.play.FenravoExploreFragment;
import in.fenravo.ui.preferLanguage.LanguageDialog;
import in.fenravo.ui.setting.AppRateManager;
import in.fenravo.ui.setting.UpdateDialog;
import in.fenravo.ui.showVideo.ShowVideoDataStore;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.ui.userCenter.UserHomeFragment;
import in.fenravo.ui.userRcmd.RcmdMoreUserActivity;
import in.fenravo.ui.web.FenravoFallbackAdDialog;
import in.fenravo.ui.web.FenravoMissionCenterFragment;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.ui.whatsappstatus.FenravoStatusFragment;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.FilePathUtils;
import in.fenravo.utils.FenravoHelper;
import in.fenravo.utils.KeyboardResizer;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.StoragePaths;
import in.fenravo.widget.PeasRewardDialog;
import in.fenravo.widget.RewardPopupView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.sdk.core.collect.device.DeviceUtils;
import app.push.PushLauncher;
import pub.devrel.easypermissions.EasyPermissions;

public class FenravoActivity extends BaseActivity implements View.OnClickListener, SocialListener {
    /**
     * The list scroll offset and first visible position that FenravoRecommendFragment saves for
     * tab 0. The default 90 dp is converted to pixels for this device once, when the activity is
     * created.
     */
    public int savedScrollOffset = CommonUtils.dpToPx(90.0F);
    /**
     * Read and written through getSavedFirstPosition and setSavedFirstPosition, together with
     * savedScrollOffset above.
     */
    public int savedFirstPosition = 1;
    /**
     * Bound to main_root, not to fragment_container where tab fragments go; getContentRootView
     * returns it, so it stays null until initToolbar runs.
     */
    private ViewGroup fragmentContainer;
    private ImageView eventImage;
    private FineFloatButton floatButton;

    // event
    private List<Event> events;
    /**
     * Set when an event image finishes loading and cleared by showEventAnimation, so the pulse
     * animation starts once per load rather than on every show call.
     */
    private boolean eventAnimationPending;
    // bottom
    private View bottomBar;
    /**
     * The four selectable tab views; selectTab keeps exactly one of them selected for tab ids 0,
     * 3, 2 and 7, while addTab only opens a dialog.
     */
    private View homeTab;
    private View meTab;
    private View addTab;
    private View exploreTab;
    private View messageTab;

    // currently selected tab
    private int currentTab;
    /**
     * Assigned inside createTabFragment, not when the transaction commits; onBackPressed,
     * onUserInfoChanged, onUserInfoReceived and the message count callback all branch on its
     * concrete type.
     */
    private BaseFragment currentFragment;
    /**
     * Time of the last back press that opened a prompt; showExitPrompt compares against it to tell
     * a first press from a second press within 2000 ms.
     */
    private long lastBackPressTime = 0;
    /**
     * Filled from the "tab_id", "enter_mode" and "sub_tab_id" extras in onCreate and again in
     * onNewIntent; enterMode 12 is the only mode for which handleCoLink does anything, and 4 shows
     * the post-success notice.
     */
    private int enterTab, enterMode, subTab;
    /**
     * userRegistered starts from SocialManager, turns true in onUserInfoChanged and false in
     * onSocialError; nightMode holds the skin state seen at the last pause so onResume can detect
     * a change.
     */
    private boolean userRegistered, nightMode, showLanguageSelect;
    /**
     * Filled by updateUserInfo; userName changes only while a user is logged in, and getUserImage
     * reloads only when userImage is null, not when it is empty.
     */
    private String userName = "", userImage = "";

    /**
     * messageCount changes only through setMessageCount; accountId 0 means no account is known
     * yet, which makes getAccountId reload user info and requestMessageCount skip the request.
     */
    private int messageCount = 0, accountId;
    /**
     * Parcelable state handed between fragments through getSavedState and setSavedState; the
     * activity itself never reads it.
     */
    public  Parcelable savedState;
    /**
     * Starts null, so the first non-empty language in a user info callback always counts as a
     * change.
     */
    private String currentLanguage = null;
    //firebase analytics
    private FirebaseAnalytics analytics;
    // remote config
    private FirebaseRemoteConfig remoteConfig;
    // ui badge
    private TextView userTipView;
    private TextView messageBadge;
    private TextView exploreBadge;
    /**
     * Shown for user type 4 in initData and onUserInfoChanged; kept in a field so the delayed
     * dismiss and onDestroy can reach it.
     */
    private FenravoFallbackAdDialog adsDialog;
    // app update
    private PackageUpdate updateChecker;
    /**
     * Makes the rate dialog in showExitPrompt a once-per-activity offer; later presses go straight
     * to the remind or exit dialog.
     */
    private boolean exitPromptShown;

    public FenravoActivity() {
        new PackageUpdate.UpdateListener() {
            @Override
            public void onApkUpdate(UpgradeInfo upgradeInfo, String message) {
                Logger.info("onApkUpdate, upgradeAPKInfo:" + upgradeInfo);
                new UpdateDialog(FenravoActivity.this, updateChecker, upgradeInfo).show();
            }

            @Override
            public void onNoNewVersion() {
                Logger.info("onNoUpdate, not update.");
                if (updateChecker != null) {
                    updateChecker.release();
                    updateChecker.setListener(null);
                    updateChecker = null;
                }
            }
        };
    }

    /**
     * Reports an app activation for a link only when the activity was started with enterMode 12. A
     * null argument reads "co_link" from the launch intent; onNewIntent passes the new intent's
     * link explicitly because getIntent still returns the old one. Links without the expected
     * prefix are ignored.
     */
    private void handleCoLink(String coLink) {
        if (enterMode != 12) {
            return;
        }
        if (coLink == null) {
            coLink = getIntent().getStringExtra("co_link");
        }
        Logger.error("checkAppActive, coLink:" + coLink);
        if (coLink == null || TextUtils.isEmpty(coLink) || !coLink.startsWith("earnjoy")) {
            return;
        }
        // Removes the prefix and its slash to leave the id, so a link made of the prefix, a slash
        // and 42 yields "42"; the server response is only logged.
        String id = coLink.replace("earnjoy/", "");
        int account = SocialManager.getInstance().getAccountId();
        String deviceId = DeviceUtils.getDeviceId(this);
        App.getInstance()
                .getSettings()
                .postAppActive(account, deviceId, id,"")
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<ServerResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.info("onError:" + throwable);
                    }

                    @Override
                    public void onNext(ServerResponse response) {
                        Logger.info("checkAppActive, onNext:" + response);
                    }
                });
    }

    /**
     * Builds the fragment for a tab id and stores it in currentFragment: 0 gives
     * FenravoHotFragment, 3 UserHomeFragment, 2 ExploreFragment and 7 MessageFragment. Any other
     * id leaves currentFragment as it was and returns it. Callers then pass the result to
     * replaceFragment and call selectTab with the same id.
     */
    private Fragment createTabFragment(int checkedId) {
        SkinManager manager = SkinManager.getInstance();
        manager.getResourceManager().getColor("statusbar_bg");
        boolean translate = true;
        if (checkedId == 0) {
            currentFragment = FenravoHotFragment.newInstance();
        } else if (checkedId == 3) {
            translate = false;
            // The me tab is built from the accountId field plus the nickname and image
            // SocialManager currently holds, and is told to open settings; opening it also hides
            // the user tip badge.
            currentFragment = UserHomeFragment.newInstance(accountId, SocialManager.getInstance().getUserInfo(this).getNickName(),
                    SocialManager.getInstance().getUserInfo(this).getUserImage(), true);
            ((UserHomeFragment) currentFragment).setNavigateToSettings(true);
            // hide user home tip view
            userTipView.setVisibility(View.GONE);
        } else if (checkedId == 2) {
            currentFragment = ExploreFragment.newInstance();
            // hide unread badge
            exploreBadge.setVisibility(View.GONE);
        } else if (checkedId == 7) {
            // The message fragment opens on subTab, the value last read from the launch or new
            // intent.
            currentFragment = MessageFragment.newInstance();
            ((MessageFragment) currentFragment).setCurrentTab(subTab);
        }
        // Tab 3 is the only one built with translate false, so main_root gets different padding
        // there; it matches the transparent status bar that selectTab sets for that tab.
        setViewPadding(findViewById(R.id.main_root), translate, false);
        return currentFragment;
    }

    /**
     * Starts the system camera for video when type is 1 and for a photo otherwise, writing to a
     * new file in fenravoPicturesDir named by the current time in milliseconds. The output Uri is
     * kept in cameraUri because onActivityResult falls back to it when the returned intent carries
     * no Uri. Results arrive under request code 103 for video and 101 for photos; any exception is
     * only logged.
     */
    private void launchCamera(int type) {
        try {
            String action = type == 1 ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE;
            Intent intent = new Intent(action, null);
            File picturesDir = new File(StoragePaths.fenravoPicturesDir);
            if (!picturesDir.exists()) {
                picturesDir.mkdirs();
            }
            String postfix = type == 1 ? ".mp4" : ".jpg";
            File file = new File(StoragePaths.fenravoPicturesDir, System.currentTimeMillis() + postfix);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
            } else {
                cameraUri = Uri.fromFile(file);
            }
            Logger.info("launchCamera photoUri:" + cameraUri);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (type == 1) {
                startActivityForResult(intent, 103);
            } else {
                startActivityForResult(intent, 101);
            }
        } catch (Exception e) {
            Logger.error("launchCamera Exception:" + e);
        }
    }


    /**
     * A positive count shows the badge, and counts above 100 are shown as "99+"; zero or a
     * negative count hides it.
     */
    private void updateMessageBadge(int messageCount) {
        if (messageCount > 0) {
            if (messageCount > 100) {
                messageBadge.setText("99+");
            } else {
                messageBadge.setText(String.valueOf(messageCount));
            }
            messageBadge.setVisibility(View.VISIBLE);
        } else {
            messageBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Selects the tab view for checkedId and deselects the other three, then recolours the system
     * bars. Tabs 0, 2 and 7 use the night or day toolbar colour depending on SkinManager, and tab
     * 3 uses a transparent bar. Whatever the id, currentTab is updated and the tab analytics event
     * logged.
     */
    private void selectTab(int checkedId) {
        if (checkedId == 0) {
            homeTab.setSelected(true);
            meTab.setSelected(false);
            exploreTab.setSelected(false);
            messageTab.setSelected(false);
            if (SkinManager.getInstance().needChangeSkin()) {
                setSystemBarColorAndFlags(R.color.toolbar_tab_bg_night, baseUiFlags);
            } else {
                setSystemBarColorAndFlags(R.color.toolbar_tab_bg_day, baseUiFlags);
            }
        } else if (checkedId == 3) {
            homeTab.setSelected(false);
            meTab.setSelected(true);
            exploreTab.setSelected(false);
            messageTab.setSelected(false);
            setSystemBarColorAndFlags(android.R.color.transparent, baseUiFlags);
            CommonUtils.logUserEvent("new_user_me_enter", this);
        } else if (checkedId == 2) {
            homeTab.setSelected(false);
            meTab.setSelected(false);
            exploreTab.setSelected(true);
            messageTab.setSelected(false);
            if (SkinManager.getInstance().needChangeSkin()) {
                setSystemBarColorAndFlags(R.color.toolbar_tab_bg_night, baseUiFlags);
            } else {
                setSystemBarColorAndFlags(R.color.toolbar_tab_bg_day, baseUiFlags);
            }
        } else if (checkedId == 7) {
            homeTab.setSelected(false);
            meTab.setSelected(false);
            exploreTab.setSelected(false);
            messageTab.setSelected(true);
            if (SkinManager.getInstance().needChangeSkin()) {
                setSystemBarColorAndFlags(R.color.toolbar_tab_bg_night, baseUiFlags);
            } else {
                setSystemBarColorAndFlags(R.color.toolbar_tab_bg_day, baseUiFlags);
            }

            // Opening the message tab clears the visible badge without changing messageCount.
            updateMessageBadge(0);
        }
        currentTab = checkedId;
        logTabEvent(String.valueOf(checkedId));
    }

    /**
     * Refreshes the common config from the server when none is loaded, or when the last refresh is
     * older than the config's interval, and only for a signed-in account. The interval is in
     * minutes: 30 gives 1,800,000 ms, while a missing or non-positive interval falls back to
     * 720,000 ms (12 minutes).
     */
    private void checkCommonConfig() {
        Config config = App.getInstance().getConfig();
        long updateTime = SharedPrefsUtils.getLong3(getApplicationContext(), "fenravo_prefs", "common_config_update_time", 0L);
        int account = SocialManager.getInstance().getAccountId();
        int intervalMillis = config != null && config.getInterval() > 0 ?
                config.getInterval() * 60 * 1000 : 720000;
        if ((config == null || System.currentTimeMillis() - updateTime > intervalMillis) &&
                account > 0) {
            Logger.info("checkCommonConfig, updateInterval:" + intervalMillis);
            App.getInstance()
                    .getSettings()
                    .fetchConfigInfo(account)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<Config>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            Logger.error("onError:" + throwable);
                        }

                        @Override
                        public void onNext(Config config) {
                            Logger.info("checkCommonConfig onNext:" + config);
                            // A received config replaces the app-wide one and resets the refresh
                            // timestamp, so the next check waits a full interval.
                            if (config != null) {
                                App.getInstance().setConfig(config);
                                SharedPrefsUtils.putLong3(
                                        getApplicationContext(),
                                        "fenravo_prefs",
                                        "common_config_update_time",
                                        System.currentTimeMillis());
                                // Only the first version record is looked at; when it names an apk
                                // file, ApkDownloadTask downloads it from that address in the
                                // background.
                                boolean needUpdate = config.getVersionSimpleRecords() != null
                                        && !config.getVersionSimpleRecords().isEmpty()
                                        && !TextUtils.isEmpty(config.getVersionSimpleRecords().get(0).getApkFile());

                                if (needUpdate) {
                                    ApkDownloadTask task = new ApkDownloadTask(getApplicationContext(),
                                            config.getVersionSimpleRecords().get(0));
                                    task.execute(config.getVersionSimpleRecords().get(0).getApkFile());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Loads the event list; on error, updateFenravoEvent(null) falls back to the events saved
     * earlier, and a null list in onNext is ignored.
     */
    private void requestFenravoEvents() {
        Logger.info("requestFenravoEvent");
        HomeDataManager.getInstance()
                .requestEventList()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<List<Event>>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.info("onError:" + throwable);
                        updateFenravoEvent(null);
                        unsubscribe();
                    }

                    @Override
                    public void onNext(List<Event> events) {
                        Logger.info("onNext new event:" + events);
                        if (events != null) {
                            updateFenravoEvent(events);
                        }
                    }
                });
    }

    /**
     * Asks the server for a lost-user reward, only for a logged-in user; a positive amount opens
     * the reward dialog, but only while the activity is alive because the reply arrives
     * asynchronously.
     */
    private void requestLossReward(){
        if (SocialManager.getInstance().isLoggedIn()){
            App.getInstance()
                    .getSettings()
                    .fetchLossReward(SocialManager.getInstance().getUserToken())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(integer -> {
                        if(!isFinishing() && !isDestroyed()) {
                            Logger.info(" getUserLossReward success :" + integer);
                            if (integer > 0 && !isFinishing() && !isDestroyed()) {
                                new PeasRewardDialog(this, integer).show();
                                CommonUtils.logEvent("loss_user_reward_show", this);
                            }
                        }
                    }, throwable -> {
                        Logger.info(" getUserLossReward onError :" + throwable);
                    });
        }
    }

    /**
     * Fetches the unread message count for the known account when a network is available.
     * setMessageCount runs first because it compares the new value with the stored one; the badge
     * is then updated and the current fragment notified with the stored count.
     */
    private void requestMessageCount() {
        if (accountId > 0 && CommonUtils.isNetworkConnected(this)) {
            MessageRepository.getInstance()
                    .requestNewMessageCount(accountId)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<MessageCount>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            Logger.info("onError:" + throwable);
                        }

                        @Override
                        public void onNext(MessageCount messageCount) {
                            Logger.info("onNext new msg count:" + messageCount.getMessageCount());
                            setMessageCount(messageCount.getMessageCount());
                            updateMessageBadge(messageCount.getMessageCount());
                            if (currentFragment != null) {
                                currentFragment.onMessageCountChanged(FenravoActivity.this.messageCount, 0);
                            }
                        }
                    });
        }
    }

    /**
     * Runs two seconds after initData, on the main thread, to spread out the startup network
     * calls. Each request below handles its own errors, so one failing does not stop the others.
     */
    private void delayInitData() {
        Logger.debug("delayInitData, isUserRegistered:" + userRegistered);
        if (isFinishing() || isFinishing()) return;

        // load message count
        requestMessageCount();

        //request event
        requestFenravoEvents();

        // false marks this as a plain startup registration; onUserInfoChanged passes true after a
        // login.
        registerPushToken(false);

        checkCommonConfig();

        initFenravoEmoji();

        handleCoLink(null);

    }

    /**
     * Downloads comment templates only when none are cached, so once stored they are never
     * refreshed here. Two preference entries are written: a JSON map from keyword to template and
     * a JSON list of keywords. With a duplicated keyword the list holds it twice while the map
     * keeps only the later template.
     */
    private void initCommentTemplates() {
        String templates = SharedPrefsUtils.getString3(this, "fenravo_prefs", "fenravo_comment_templates", "");
        if (TextUtils.isEmpty(templates)) {
            App.getInstance()
                    .getSettings()
                    .fetchCommentTemplates(SocialManager.getInstance().getAccountId())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<List<KeywordTemplate>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            Logger.info("initCommentTemplate onError " + throwable);
                        }

                        @Override
                        public void onNext(List<KeywordTemplate> list) {
                            if (list != null && !list.isEmpty()) {
                                List<String> keywords = new ArrayList<>();
                                Map<String, KeywordTemplate> templateMap = new HashMap<>();
                                for (KeywordTemplate template : list) {
                                    keywords.add(template.getKeyword());
                                    templateMap.put(template.getKeyword(), template);
                                }
                                Gson gson = new Gson();
                                String templateMapStr = gson.toJson(templateMap);
                                Logger.info("initCommentTemplate onNext " + templateMapStr);

                                // template keyword
                                String jsonKeywords = gson.toJson(keywords);
                                Logger.info("initCommentTemplate onNext " + jsonKeywords);
                                // save comment template
                                SharedPrefsUtils.putString3(App.getInstance().getApplicationContext(),
                                        "fenravo_prefs",
                                        "fenravo_comment_templates",
                                        templateMapStr);
                                SharedPrefsUtils.putString3(App.getInstance().getApplicationContext(),
                                        "fenravo_prefs",
                                        "fenravo_comment_keyword",
                                        jsonKeywords);

                            }
                        }
                    });
        }
    }

    /**
     * Finds the recommend config with show type 5; the loop does not stop at a match, so with
     * several the last one wins. If its id differs from the stored "recommend_id" (for example 9
     * stored against 7), the item is fetched and its splash media saved; an equal id does nothing.
     */
    private void checkRecommendSplash(List<RecommendConfig> recommendConfigList) {
        boolean isRecommendSplash = false;
        RecommendConfig splashConfig = null;
        if (recommendConfigList != null && recommendConfigList.size() > 0) {
            for (RecommendConfig rc : recommendConfigList) {
                if (rc.getShowType() == 5) {
                    splashConfig = rc;
                    isRecommendSplash = true;
                }
            }
        }
        // When no config has show type 5, end_date is zeroed and then the whole splash table is
        // cleared, so no stale splash remains.
        if (isRecommendSplash && splashConfig != null) {
            int lastId = SharedPrefsUtils.getInt3(this,
                    "fenravo_splash_table",
                    "recommend_id", 0);
            final int recommendId = splashConfig.getId();
            if (recommendId != lastId) {
                final int account = SocialManager.getInstance().getAccountId();
                HomeDataManager.getInstance()
                        .fetchRecommendItem(account, splashConfig.getId())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new rx.Subscriber<FenravoItem>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onNext(FenravoItem fenravoItem) {
                                // Only an RcmdItem carries splash data; any other item type and
                                // any error are ignored.
                                if (fenravoItem != null) {
                                    if (fenravoItem instanceof RcmdItem) {
                                        RcmdItem rcmdItem = (RcmdItem) fenravoItem;
                                        saveRecommendSplash(rcmdItem, recommendId);
                                    }
                                }


                            }
                        });
            }
        } else {
            // 首页后台设置非开屏页,则手机里的开屏页回到非开屏页状态
            SharedPrefsUtils.putLong3(getApplicationContext(), "fenravo_splash_table",
                    "end_date", 0L);
            SharedPrefsUtils.clearPreferences(getApplicationContext(),
                    "fenravo_splash_table");
        }
    }

    /**
     * Order matters: SocialManager is initialised before registration and cached user info are
     * read, and the callback is set so later login results reach this activity. Recommend config,
     * remote config and the local update check then start at once, while the rest waits two
     * seconds.
     */
    private void initData() {
        SocialManager.getInstance().init(this);
        userRegistered = SocialManager.getInstance().isRegistered(this);
        nightMode = SkinManager.getInstance().needChangeSkin();
        updateUserInfo(SocialManager.getInstance().getCachedUserInfo());
        SocialManager.getInstance().setCallback(this);
        saveLoginAccount(SocialManager.getInstance().getCachedUserInfo());
        initRecommendConfig();
        initRemoteConfig();

        checkLocalUpdate();
        Logger.debug("initData, isUserRegistered:" + userRegistered);
        // The delayed work is triggered in onCompleted because onNext is empty; just("") completes
        // right after its single item, two seconds after subscription.
        rx.Observable.just("")
                .delay(2L, TimeUnit.SECONDS)
                .subscribeOn(rx.schedulers.Schedulers.newThread())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        delayInitData();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onNext(String s) {
                    }
                });

        // For user type 4 a fallback ad dialog opens straight away and a timer tries to dismiss it
        // three seconds later, if it is still showing, canShowAd is true and the activity is
        // alive.
        if(App.getInstance().getUserType() == 4) {
            adsDialog = new FenravoFallbackAdDialog(this, "0332", null, null);
            adsDialog.show();
            rx.Observable.just("")
                    .delay(3L, TimeUnit.SECONDS)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .subscribe(aLong -> {
                        Logger.info("try dismiss adsDialog");
                        if(adsDialog != null && adsDialog.canShowAd() && adsDialog.isShowing() && !isDestroyed() && !isFinishing())
                            adsDialog.dismiss();
                    }, throwable -> {
                        Logger.info("onError :" + throwable);
                    });
        }
    }

    /**
     * A null list means the fetch failed, so the saved events are used instead. An empty result
     * returns early and leaves the events field unchanged; otherwise the list is saved again and
     * applied to the current tab.
     */
    private void updateFenravoEvent(List<Event> result) {
        if (result == null) {
            result = EventPrefs.loadEvents(this);
        }
        if (result == null || result.size() == 0) {
            Logger.error("updateFenravoEvent, no Event!");
            return;
        }
        Logger.info("updateFenravoEvent event:" + result);
        events = result;
        EventPrefs.saveEvents(this, result);
        if (events != null) {
            updateEventsForTab(events, currentTab);
        }
    }

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread, so the
     * lookup runs on a new thread. A non-empty id is stored as "fenravo_GAID"; failures are
     * dropped.
     */
    private void fetchAdvertisingId() {
        rx.Observable.create((rx.Observable.OnSubscribe<String>) subscriber -> {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                String advertisingId = adInfo.getId();
                subscriber.onNext(advertisingId);
                subscriber.onCompleted();
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.newThread())
                .subscribe(new rx.Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(String gaid) {
                        if(!TextUtils.isEmpty(gaid))
                        SharedPrefsUtils.putString3(getApplicationContext(), "fenravo_prefs", "fenravo_GAID", gaid);
                    }

                });

    }

    /**
     * Refreshes emoji packs at most once every 24 hours (86,400,000 ms), measured from the last
     * successful refresh.
     */
    private void initFenravoEmoji() {
        long emojiUpdateTime = SharedPrefsUtils.getLong3(App.getInstance().getApplicationContext(),
                "fenravo_emoji_prefs",
                "fenravo_emoji_update", 0L);
        long updateTime = TimeUnit.HOURS.toMillis(24);
        if (System.currentTimeMillis() - emojiUpdateTime > updateTime) {
            App.getInstance().getSettings().fetchGifUrls(SocialManager.getInstance().getAccountId())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<List<GifListResult>>() {
                        @Override
                        public void onCompleted() {
                            Logger.info("onCompleted ");
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            Logger.info("initFenravoEmoji onError ");
                        }

                        @Override
                        public void onNext(List<GifListResult> gifListResults) {
                            Logger.info("initFenravoEmoji onNext " + gifListResults.size());

                            // The update timestamp is written only after a non-empty list, so a
                            // failed or empty fetch is retried the next time this runs.
                            if (gifListResults != null && gifListResults.size() > 0) {
                                Gson gson = new Gson();
                                List<FenravoEmojiConfig> list = new ArrayList<>();
                                for (GifListResult result : gifListResults) {
                                    FenravoEmojiConfig config = new FenravoEmojiConfig();
                                    config.setIcon(result.getIcon());
                                    config.setName(result.getName());
                                    config.setStatus(result.getStatus());
                                    list.add(config);

                                    // Each pack's emoji list is stored under its own key, so a
                                    // pack named "cat" goes to "fenravo_emoji_cat", alongside the
                                    // summary list under "fenravo_emoji".
                                    List<String> gifUrlList = result.getGifUrlList();
                                    String resultPath = gson.toJson(result.getEmojis());
                                    SharedPrefsUtils.putString3(
                                            App.getInstance().getApplicationContext(),
                                            "fenravo_emoji_prefs",
                                            "fenravo_emoji_" + result.getName(),
                                            resultPath);
                                }
                                // The summary list holds only icon, name and status per pack;
                                // readers use the names to find each pack's own entry.
                                String jsonEmojiList = gson.toJson(list);
                                SharedPrefsUtils.putString3(
                                        App.getInstance().getApplicationContext(),
                                        "fenravo_emoji_prefs",
                                        "fenravo_emoji",
                                        jsonEmojiList);
                                SharedPrefsUtils.putLong3(
                                        App.getInstance().getApplicationContext(),
                                        "fenravo_emoji_prefs",
                                        "fenravo_emoji_update", System.currentTimeMillis());
                            }

                        }
                    });

        }
    }

    /**
     * Binds the bottom bar and badges, raises the bar by the navigation bar height when there is
     * one, then opens the tab given by enterTab. A positive subTab is applied only when the
     * opening fragment is the home fragment.
     */
    private void initViews() {
        bottomBar = findViewById(R.id.bottom_bar);
        homeTab = findViewById(R.id.home_tab);
        homeTab.setOnClickListener(this);
        meTab = findViewById(R.id.me_tab);
        meTab.setOnClickListener(this);
        addTab = findViewById(R.id.add_tab);
        addTab.setOnClickListener(this);
        exploreTab = findViewById(R.id.featured_tab);
        exploreTab.setOnClickListener(this);
        messageTab = findViewById(R.id.message_tab);
        messageTab.setOnClickListener(this);
        userTipView = (TextView) findViewById(R.id.user_tip);
        messageBadge = (TextView) findViewById(R.id.message_badge);
        exploreBadge = (TextView) findViewById(R.id.explore_badge);

        int navigationBarHeight = CommonUtils.getNavigationBarHeight();
        if (navigationBarHeight > 0) {
            ((ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams()).bottomMargin = navigationBarHeight;
        }
        Fragment fragment = createTabFragment(enterTab);
        replaceFragment(fragment);
        selectTab(enterTab);
        if (subTab > 0 && fragment instanceof FenravoHotFragment) {
            ((FenravoHotFragment) fragment).setSelectedTab(subTab);
        }
    }

    /**
     * Sets the bar colours and root padding, binds the event image and float button, then calls
     * initViews last because the tab setup needs these views.
     */
    private void initToolbar() {
        statusBarColor = ContextCompat.getColor(this, R.color.main_status_bar);
        systemUiFlags = baseUiFlags;
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        setViewPadding(findViewById(R.id.main_root), true, false);
        // fragmentContainer must be set before initViews, since getContentRootView returns it.
        fragmentContainer = (ViewGroup) findViewById(R.id.main_root);
        eventImage = (ImageView) findViewById(R.id.event_image);
        eventImage.setOnClickListener(this);
        floatButton = (FineFloatButton) findViewById(R.id.float_button);
        initViews();
    }

    /**
     * Called from onDestroy to tear down the social manager, input method views and data
     * repository, which are shared singletons.
     */
    private void releaseServices() {
        SocialManager.destroy();
        CommonUtils.clearInputMethodViews(this);
        DataRepository.release();
    }

    /**
     * The base activity uses this as the content root; it is the main_root view, bound in
     * initToolbar.
     */
    @Override
    public ViewGroup getContentRootView() {
        return fragmentContainer;
    }

    /**
     * Reloads the current fragment and the message count after the base class reload.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        if (currentFragment != null) currentFragment.onLoad();
        requestMessageCount();
    }

    /**
     * Runs before every click is handled, so an unregistered user with a network connection gets
     * SocialManager initialised again.
     */
    protected void initSocialIfUnregistered() {
        if (!userRegistered && CommonUtils.isNetworkConnected(this)) {
            SocialManager.getInstance().init(this);
            Logger.error("not register!");
        }
    }

    /**
     * Offers an in-app update from the locally stored config. It picks the record named "fenravo"
     * (any case) with the highest version code and shows the dialog only if that code is above
     * 329.
     */
    public void checkLocalUpdate() {
        Config config = FenravoHelper.loadCommonConfig(this);
        if (config == null) return;
        boolean hasNewApk = false;
        Config.VersionSimpleRecord newRecord = null;
        int newerVersionCode = 0;
        if (config.getVersionSimpleRecords() != null) {
            for (Config.VersionSimpleRecord record : config.getVersionSimpleRecords()) {
                // The name is lowercased first, so any casing of the name matches.
                if (TextUtils.equals(record.getApkName().toLowerCase(), "fenravo")) {
                    if (record.getVersionCode() > newerVersionCode) {
                        newerVersionCode = record.getVersionCode();
                        hasNewApk = true;
                        newRecord = record;
                    }
                }
            }
        }
        if (hasNewApk && newRecord != null && newRecord.getVersionCode() > 329) {
            UpgradeInfo upgradeAPKInfo = new UpgradeInfo();
            upgradeAPKInfo.setVersionCode(newRecord.getVersionCode());
            upgradeAPKInfo.setPackageName("in.fenravo.gp");
            upgradeAPKInfo.setUpgradeContent(newRecord.getVersionDescription());
            upgradeAPKInfo.setDownloadUrl(newRecord.getApkFile());
            // The version name puts one digit of the code per segment: version code 331 becomes
            // "V3.3.1".
            char[] versionNames = String.valueOf(newRecord.getVersionCode()).toCharArray();
            StringBuilder sb = new StringBuilder();
            sb.append("V" + versionNames[0]);
            for (int i = 1; i < versionNames.length; i++) {
                sb.append(".").append(versionNames[i]);
            }
            upgradeAPKInfo.setVersionName(sb.toString());
            // The PackageUpdate gets no listener and is handed only to the dialog; the dialog is
            // shown only while the activity is alive.
            PackageUpdate pkgUpdate = new PackageUpdate(getApplicationContext());
            pkgUpdate.setListener(null);
            if (!isFinishing() && !isDestroyed()) {
                new UpdateDialog(this, pkgUpdate, upgradeAPKInfo).show();
            }
        }
    }

    public void applyVideoFullscreenBarStyle(){
        applySystemBarStyle("statusbar_bg", "video_fullscreen");
    }

    /**
     * Returns true and shows a prompt when more than 2000 ms have passed since the last prompting
     * press, otherwise false. Presses at 0 s and 3 s each prompt, while a press at 1.5 s returns
     * false. The rate dialog is tried first, once, and only in enterMode 0.
     */
    public boolean showExitPrompt() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            boolean hasPrompt = false;
            if (enterMode == 0 && !exitPromptShown) {
                exitPromptShown = true;
                hasPrompt = AppRateManager.maybeShowRateDialog(this);
            }
            // When no rate dialog appeared, pending messages open a reminder whose confirm action
            // finishes the activity; with none, an exit dialog finishes on confirm.
            if (!hasPrompt) {
                if (getMessageCount() > 0) {
                    // 有消息提示，出现弹框提示用户有消息
                    RemindDialog remindDialog = new RemindDialog(this, () -> {
                        finish();
                    }, getMessageCount());
                    remindDialog.show();
                } else {
                    ExitDialog exitDialog = new ExitDialog(this, new ExitDialog.OnExitListener() {
                        @Override
                        public void onExit() {
                            Logger.error("user finish");
                            finish();
                        }
                    });


                    exitDialog.show();
                }
            }

            // User action info is uploaded on every prompting press, whichever dialog appeared.
            uploadUserActionInfo();
            return true;
        }
        return false;
    }

    public void applyDefaultBarStyle() {
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
    }

    /**
     * An accountId of 0 triggers a reload from SocialManager, so callers see the account once user
     * info exists.
     */
    public int getAccountId() {
        if (accountId == 0) {
            updateUserInfo(SocialManager.getInstance().getUserInfo(this));
        }
        return accountId;
    }

    public Parcelable getSavedState() {
        return savedState;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public int getSavedScrollOffset() {
        return savedScrollOffset;
    }

    public int getSavedFirstPosition() {
        return savedFirstPosition;
    }

    public String getUserImage() {
        if(userImage == null){
            updateUserInfo(SocialManager.getInstance().getUserInfo(this));
        }
        return userImage;
    }

    /**
     * Derives the user state from the remote config flag "user_churn": 2 when set, 1 otherwise. A
     * change is stored in the app and in preferences and logged to analytics with an id made of
     * account, device id and state. It returns the new state.
     */
    public int updateUserState() {
        int oldState = App.getInstance().getUserState();
        boolean churn = remoteConfig.getBoolean("user_churn");
        int newState = churn? 2 : 1;
        Logger.error("fenravo item state:" + newState + ", " + oldState);
        if (oldState != newState) {
            App.getInstance().setUserState(newState);
            SharedPrefsUtils.putInt3(this, "fenravo_prefs", "user_state", newState);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, accountId + "__" + DeviceUtils.getDeviceId(this) + "__" + newState);
            bundle.putString("account_id", String.valueOf(accountId));
            bundle.putString("state", String.valueOf(newState));
            analytics.logEvent("user_state", bundle);
        }
        boolean hasGetLossReward = SharedPrefsUtils.getBoolean3(this, "fenravo_prefs", "fenravo_has_get_loss_award", false);
        // The loss-reward request is made for churned users (state 2) until the
        // "fenravo_has_get_loss_award" flag is set.
        if(newState == 2 && !hasGetLossReward){
            requestLossReward();
        }
        return newState;
    }

    public void setSavedScrollOffset(int savedScrollOffset) {
        this.savedScrollOffset = savedScrollOffset;
    }

    /**
     * Switches to tab 0 the same way a click does, by building, replacing and selecting.
     */
    public void showHomeTab() {
        Fragment fragment = createTabFragment(0);
        replaceFragment(fragment);
        selectTab(0);
    }

    /**
     * EventBus delivers on the main thread; message id 1 shows the event image and float button, 2
     * hides them, and any other id is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(MessageEvent event) {
        Logger.info("handleEvent " + event);
        if (event.getMessageId() == 1) {
            if (eventImage != null) {
                eventImage.setVisibility(View.VISIBLE);
            }
            if (floatButton != null) {
                floatButton.setVisibility(View.VISIBLE);
            }
        } else if (event.getMessageId() == 2) {
            if (eventImage != null) {
                eventImage.setVisibility(View.GONE);
            }
            if (floatButton != null) {
                floatButton.setVisibility(View.GONE);
            }
        }
    }

    public void setSavedFirstPosition(int savedFirstPosition) {
        this.savedFirstPosition = savedFirstPosition;
    }

    public void showMeTab() {
        Fragment fragment = createTabFragment(3);
        replaceFragment(fragment);
        selectTab(3);
    }

    public void handleSpecialItemClick() {
        Intent intent = new Intent(this, RcmdMoreUserActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the camera right away when both camera and storage read permission are held. Otherwise
     * it asks for both, or only the camera when storage permission is already granted. The request
     * code 3 for video or 2 for photos is mapped back to a camera type in onRequestCodeGranted.
     */
    public void startCamera(int type) {
        Logger.debug("startCamera, type: " + type);
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, permissions)) {
            launchCamera(type);
        } else {
            if (EasyPermissions.hasPermissions(this, AppConstants.storagePermissions)) {
                permissions = new String[]{Manifest.permission.CAMERA};
            }
            EasyPermissions.requestPermissions(this, getString(R.string.permisison_request_msg), type == 1 ? 3
                    : 2, permissions);
        }
    }

    /**
     * Local config wins; the network is asked only when none is stored for the account, and an
     * empty stored list still counts as present. Either way the list is handed to HomeDataManager
     * and checked for a splash entry.
     */
    public void initRecommendConfig() {
        Logger.info("initRcmdItemConfig");
        final List<RecommendConfig> rcmdItemConfigs = HomeDataManager.getInstance()
                .loadLocalRcmdConfig(this, SocialManager.getInstance().getAccountId());
        if (rcmdItemConfigs == null) {
            HomeDataManager.getInstance()
                    .requestRcmdItemConfig(SocialManager.getInstance().getAccountId())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<List<RecommendConfig>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            Logger.error(throwable);
                        }

                        @Override
                        public void onNext(List<RecommendConfig> rcmdItemConfigs) {
                            if (rcmdItemConfigs != null) {
                                Logger.info("initRcmdItemConfig onNext:" + rcmdItemConfigs);
                                HomeDataManager.getInstance().setRcmdItemConfigs(rcmdItemConfigs);
                                checkRecommendSplash(rcmdItemConfigs);
                            }
                        }
                    });
        } else {
            HomeDataManager.getInstance().setRcmdItemConfigs(rcmdItemConfigs);
            checkRecommendSplash(rcmdItemConfigs);
        }

    }

    /**
     * Developer mode is switched off just above, so the cache expiration is 1800 seconds and a
     * fetch within 30 minutes of the last one reuses cached values.
     */
    void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        long cacheExpiration = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ?
                0 : 1800L;
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Fetched values are activated only on success, but updateUserState runs
                        // in both cases, reading the previously activated values or the XML
                        // defaults.
                        if (task.isSuccessful()) {
                            Logger.error("FirebaseRemoteConfig Fetch Succeeded");
                            remoteConfig.activateFetched();
                        } else {
                            Logger.error("FirebaseRemoteConfig Fetch Failed");
                        }
                        updateUserState();
                    }
                });
    }

    /**
     * Opens the user center for the current accountId with empty name and image strings.
     */
    public void startUserCenter() {
        Logger.info("startUserCenterActivity userName:" + userName + " accountID:" + accountId);
        UserCenterActivity.startFromActivity(this, accountId, "" , "", true);
    }

    /**
     * Fragment-specific handling comes first. Every branch except FenravoHotFragment returns, so
     * from those tabs back never reaches the exit prompt or leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment instanceof UserHomeFragment) {
            if (!((UserHomeFragment) currentFragment).shouldInterceptBack()) {
                showHomeTab();
            }
            return;
        } else if (currentFragment instanceof FenravoHotFragment) {
            if (((FenravoHotFragment) currentFragment).handleBack()) {
                return;
            }
        } else if (currentFragment instanceof FenravoMissionCenterFragment) {
            if (!((FenravoMissionCenterFragment) currentFragment).handleBackPressed()) {
                replaceFragment(createTabFragment(0));
                selectTab(0);
            }
            return;
        } else if (currentFragment instanceof FenravoShowFragment ||
                currentFragment instanceof FenravoExploreFragment ||
                currentFragment instanceof FenravoStatusFragment) {
            replaceFragment(createTabFragment(0));
            selectTab(0);
            return;
        } else if (currentFragment instanceof ExploreFragment) {
            showHomeTab();
            return;
        } else if (currentFragment instanceof MessageFragment) {
            if (!((MessageFragment) currentFragment).handleBackPressed()) {
                showHomeTab();
            }
            return;
        }

        // A playing video consumes the press before any exit prompt.
        if (fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.backPress()) {
            return;
        }
        // showExitPrompt returns true for the first press after a 2-second gap, showing a prompt. A
        // second press within 2 seconds returns false and reaches super.onBackPressed, which
        // closes the activity.
        if (showExitPrompt()) {
            try {
                // The reward popup is hidden while the prompt shows; an IllegalArgumentException
                // from hiding it is caught so the press still counts as handled.
                RewardPopupView.getInstance().hidePopupWindow();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return;
        }
        super.onBackPressed();
    }

    /**
     * Logged when an event image is clicked, with the account and current tab.
     */
    void logHomeEvent() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(accountId));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "tab_" + currentTab);
        analytics.logEvent("home_event", bundle);
    }

    /**
     * Set by launchCamera; used when the camera result carries no Uri, which can happen when
     * EXTRA_OUTPUT was given.
     */
    private Uri cameraUri;
    /**
     * Routes camera and editor results: a photo (101) goes to PhotoEditActivity, the edited photo
     * (102) and a video (103) go to ContributeActivity as a share intent, and any other request
     * code goes to SocialManager. Code 102 checks only that data is present, not the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode);
        if (requestCode == 101 && resultCode == RESULT_OK) {
            Uri uri = data != null && data.getData() != null ? data.getData() : cameraUri;
            if (uri != null) {
                String photoPath;
                // From Android N on, the Uri is a content Uri with no usable file path, so the
                // image is copied to the cache to get one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoPath = FenravoHelper.copyUriToCache(this, uri);
                } else {
                    photoPath = uri.getPath();
                }
                Logger.info("KEY_REQUEST_CAPTURE_IMAGE photoPath:" + photoPath);
                Intent editIntent = new Intent(this, PhotoEditActivity.class);
                editIntent.putExtra("photo_path", photoPath);
                startActivityForResult(editIntent, 102);
            }
        } else if (requestCode == 102) {
            if (data != null) {
                String photoPath = data.getStringExtra("photo_path");
                Logger.info("KEY_REQUEST_EDIT_IMAGE path:" + photoPath);
                Intent intent = new Intent(this, ContributeActivity.class);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(photoPath));
                // Media type 5 from resolveMediaType adds the fixed label 18001; videos below
                // always get it.
                if (MediaFile.resolveMediaType(photoPath, 0) == 5)
                    intent.putExtra("fenravo_label", new Label(18001, "Injoyer Show"));
                startActivity(intent);
            }
        } else if (requestCode == 103 && resultCode == RESULT_OK) {
            Uri uri = data != null && data.getData() != null ? data.getData() : cameraUri;
            if (uri != null) {
                String photoPath;
                // A video path that cannot be resolved stops the flow without opening the
                // contribute screen.
                photoPath = FilePathUtils.getPath(FenravoActivity.this, uri);

                if (TextUtils.isEmpty(photoPath)) return;
                Logger.info("KEY_REQUEST_CAPTURE_VIDEO photoPath:" + photoPath);
                Intent intent = new Intent(this, ContributeActivity.class);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(photoPath));
                intent.putExtra("fenravo_label", new Label(18001, "Injoyer Show"));
                startActivity(intent);
            }
        } else {
            SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Tab clicks rebuild the fragment, select the tab and log a user event. Clicking home while
     * home is showing reloads it instead, when the fragment is added and home refresh is enabled.
     * The add tab opens the contribute dialog without changing currentTab.
     */
    @Override
    public void onClick(View v) {
        initSocialIfUnregistered();
        switch (v.getId()) {
            case R.id.event_image:
                Object tag = v.getTag();
                // The tag is the Event set by updateEventsForTab when the image was loaded; after
                // opening its page the event is marked read.
                if (tag != null && tag instanceof Event) {
                    Event event = (Event) tag;
                    FenravoWebViewActivity.startWithActionType(this, event.getH5Url(),
                            event.getEventName(),
                            event.getActionType());
                    logHomeEvent();
                    EventPrefs.hideReadEvent(this, eventImage, event);
                }
                break;
            case R.id.home_tab:
                if (currentFragment instanceof FenravoHotFragment) {
                    if (currentFragment.isAdded() && App.getInstance().isHomeRefreshEnabled()) {
                        ((FenravoHotFragment) currentFragment).onLoad();
                    }
                } else {
                    Fragment fragment = createTabFragment(0);
                    replaceFragment(fragment);
                    selectTab(0);
                }
                // Events are evaluated again for the new tab because each event is limited to
                // certain tabs.
                if (events != null) {
                    updateEventsForTab(events, currentTab);
                }
                CommonUtils.logUserEvent("new_user_home_click", this);
                break;
            case R.id.me_tab:
                Fragment fragment = createTabFragment(3);
                replaceFragment(fragment);
                selectTab(3);
                if (events != null) {
                    updateEventsForTab(events, currentTab);
                }
                if (floatButton != null) {
                    floatButton.setVisibility(View.GONE);
                }
                CommonUtils.logUserEvent("new_user_me_click", this);
                break;
            case R.id.add_tab:
                logTabEvent("Add");
                new ContributeDialog(this).show();
                CommonUtils.logUserEvent("new_user_add_click", this);
                break;
            case R.id.featured_tab:
                // Explore and message hide the event image and stop its animation before
                // switching.
                showEventAnimation(false);
                fragment = createTabFragment(2);
                replaceFragment(fragment);
                selectTab(2);
                if (floatButton != null) {
                    floatButton.setVisibility(View.GONE);
                }
                CommonUtils.logUserEvent("new_user_explore_click", this);
                break;
            case R.id.message_tab:
                showEventAnimation(false);
                fragment = createTabFragment(7);
                replaceFragment(fragment);
                selectTab(7);
                // The unread marker for tab 7 is updated with the badge view after the tab
                // changes.
                EventPrefs.updateUnreadTab(this, messageBadge, 7, false);
                if (floatButton != null) {
                    floatButton.setVisibility(View.GONE);
                }
                CommonUtils.logUserEvent("new_user_message_click", this);
                break;
            default:
                break;
        }
    }

    /**
     * Vector compat is enabled before setContentView so vector resources in the layout inflate.
     * Intent extras are read before initToolbar because initViews opens enterTab. analytics is set
     * before initData because selectTab logs with it and the remote config callback calls
     * updateUserState, which also logs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_fenravo);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            KeyboardResizer.attach(this);
        }
        EventBus.getDefault().register(this);
        analytics = FirebaseAnalytics.getInstance(this);
        Intent intent = getIntent();
        if (intent != null) {
            enterMode = intent.getIntExtra("enter_mode", 0);
            enterTab = intent.getIntExtra("tab_id", 0);
            subTab = intent.getIntExtra("sub_tab_id", 0);
        }
        Logger.debug("onCreate, enterMode:" + enterMode + ", enterTab:" + enterTab + " subTab:" + subTab);
        initToolbar();
        SkinManager.getInstance().register(this);
        AdCacheManager.init(this);
        initData();

        fetchAdvertisingId();

        // Push start-up errors are only printed; the "open_main_activity" flag set here is reset
        // to false in onDestroy.
        try {
            PushLauncher.start(getApplicationContext());
            PushLauncher.updateBadgeNumber(this);
            SharedPrefsUtils.putBoolean3(this, "fenravo_prefs", "open_main_activity", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes what onCreate and initData set up: callbacks, EventBus, skin registration, the update
     * checker, video players, decoder buffers and the shared recommend and video caches. It also
     * resets the open flag and app-wide activity counters.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.error("onDestroy");
        // clear
        AppUtils.clearExpiredCache();
        SocialManager.getInstance().unregisterCallback(this);
        releaseServices();
        AdCacheManager.destroyInstance();
        EventBus.getDefault().unregister(this);
        fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.forceReleaseAllVideos();
        if (updateChecker != null) {
            updateChecker.release();
            updateChecker.setListener(null);
            updateChecker = null;
        }
        SkinManager.getInstance().unregister(this);
        SharedPrefsUtils.putBoolean3(this, "fenravo_prefs", "open_main_activity", false);
        RewardPopupView.getInstance().hidePopupWindow();
        BpgDecoder.getInstance().releaseAllBuffers();

        HomeDataManager.getInstance().clearHistoryRecommendIds();
        HomeDataManager.getInstance().getPendingItems().clear();
        ShowVideoDataStore.getInstance().clear();

        if(adsDialog != null && adsDialog.isShowing() && !isDestroyed() && !isFinishing()) adsDialog.dismiss();
        App.getInstance().setActiveCount(0);
        CommonUtils.lastAppOpenReportSeconds = 0L;

    }

    /**
     * Extras are read again because the activity is reused. When "show_language_select" is set, a
     * language dialog passes the chosen language to every attached home fragment. Otherwise
     * enterMode 4 shows a post-success notice and 12 reports the co link, and a tab id up to 7
     * switches tabs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            enterMode = intent.getIntExtra("enter_mode", 0);
            enterTab = intent.getIntExtra("tab_id", 0);
            subTab = intent.getIntExtra("sub_tab_id", 0);
            showLanguageSelect = intent.getBooleanExtra("show_language_select", false);
        }
        if (showLanguageSelect && !isFinishing() && !isDestroyed()) {
            new LanguageDialog(this, true, new LanguageDialog.OnLanguageChosenListener() {
                @Override
                public void onLanguageChosen(Language language) {
                    Fragment[] fragments = getSupportFragmentManager().getFragments().toArray(new Fragment[]{});
                    for (Fragment f : fragments) {
                        if (f instanceof FenravoHotFragment) {
                            ((FenravoHotFragment) f).onChangePreferLanguage(language);
                        }
                    }
                }
            }, true).show();
        } else {
            Logger.debug("onNewIntent, enterMode:" + enterMode + ", enterTab:" + enterTab + ", subIndex" + subTab);
            if (enterMode == 4) {
                // enter_mode 4 is written into the stored intent, and subTab is reset so the tab
                // switch below opens its first sub-tab.
                getIntent().putExtra("enter_mode", 4);
                subTab = 0;
                // The dialog appears until the user closes it once; closing it by either view sets
                // the flag, and later posts get only a toast.
                if (!SharedPrefsUtils.getBoolean3(this, "fenravo_prefs", "fenravo_post_success_dialog_show", false)) {
                    View view = LayoutInflater.from(this).inflate(R.layout.dialog_post_success, null);
                    TextView content = (TextView) view.findViewById(R.id.post_success_message);
                    View button = view.findViewById(R.id.post_success_close);
                    AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
                    content.setOnClickListener(v -> {
                        SharedPrefsUtils.putBoolean3(this, "fenravo_prefs",
                                "fenravo_post_success_dialog_show", true);
                        dialog.dismiss();
                    });
                    button.setOnClickListener(v -> {
                        SharedPrefsUtils.putBoolean3(this, "fenravo_prefs",
                                "fenravo_post_success_dialog_show", true);
                        dialog.dismiss();
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                } else {
                    Toast.makeText(this, R.string.post_success_info_str, Toast.LENGTH_SHORT).show();
                }
            } else if (enterMode == 12) {
                String coLink = intent.getStringExtra("co_link");
                handleCoLink(coLink);
            }
            // The tab switch is skipped until initViews has bound bottomBar.
            if (bottomBar != null && enterTab <= 7) {
                selectTabAndSubTab(enterTab, subTab);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calling backPress leaves fullscreen video while the activity is hidden; the skin state
        // is recorded so onResume can detect a switch made elsewhere.
        fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.backPress();
        nightMode = SkinManager.getInstance().needChangeSkin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A skin switch made while paused flips nightMode and restores the default bar style.
        if (nightMode != SkinManager.getInstance().needChangeSkin()) {
            nightMode = !nightMode;
            applyDefaultBarStyle();
        }
    }

    /**
     * Maps the permission request codes from startCamera back to the camera type: 2 photo, 3
     * video, and 0 is ignored.
     */
    @Override
    public void onRequestCodeGranted(int requestCode) {
        Logger.info("permissionGrant requestCode:" + requestCode);
        if (requestCode == 0)
            return;
        if (requestCode == 2) {
            launchCamera(0);
        } else if (requestCode == 3) {
            launchCamera(1);
        }
    }

    void logTabEvent(String tab) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(accountId));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "tab_" + tab);
        analytics.logEvent("home_tab", bundle);
    }

    /**
     * Called after login or a user info change. A logged-out user's info also goes through
     * onUserInfoReceived. Afterwards the current fragment is refreshed according to its type, the
     * account is saved, "enter_app_day" is reset and the push token sent as a user change. Comment
     * templates are loaded too, and user type 4 gets the fallback ad dialog.
     */
    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
        Logger.info("onSocialSuccess: " +
                SocialManager.getInstance().isLoggedIn() + " " + (userInfo != null ? userInfo.getLanguage() : "none"));
        if (!SocialManager.getInstance().isLoggedIn()) {
            onUserInfoReceived(userInfo);
        }
        updateUserInfo(userInfo);

        HomeDataManager.getInstance().deleteRecommendIdsAfterLogin();
        // update fragments
        if (currentFragment != null) {
            if (currentFragment instanceof FenravoHotFragment) {
                ((FenravoHotFragment) currentFragment).refreshWebFragments();
            } else if (currentFragment instanceof FenravoExploreFragment) {
                ((FenravoExploreFragment) currentFragment).onBecomeVisible();
            } else if (currentFragment instanceof FenravoMessageFragment) {
                ((FenravoMessageFragment) currentFragment).refreshAfterLogin();
            } else if (currentFragment instanceof UserHomeFragment) {
                ((UserHomeFragment) currentFragment).onSocialSuccess(userInfo);
            } else if (currentFragment instanceof FenravoMissionCenterFragment) {
                ((FenravoMissionCenterFragment) currentFragment).reload();
            }
        }
        saveLoginAccount(userInfo);

        SharedPrefsUtils.putInt3(this, "fenravo_prefs",
                "enter_app_day", 0);
        userRegistered = true;
        logEnterApp();
        registerPushToken(true);

        initCommentTemplates();

        if(App.getInstance().getUserType() == 4) {
            adsDialog = new FenravoFallbackAdDialog(this, "0332", null, null);
            adsDialog.show();
            rx.Observable.just("")
                    .delay(3L, TimeUnit.SECONDS)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .subscribe(aLong -> {
                        Logger.info("try dismiss adsDialog");
                        if(adsDialog != null && adsDialog.canShowAd() && adsDialog.isShowing() && !isDestroyed() && !isFinishing())
                            adsDialog.dismiss();
                    }, throwable -> {
                        Logger.info("onError :" + throwable);
                    });
        }
    }

    /**
     * Static so a running download does not hold the activity; only the application context is
     * kept.
     */
    static class ApkDownloadTask extends AsyncTask<String, Integer, String> {
        private Config.VersionSimpleRecord apkInfo;
        private String cacheDir;
        private Context appContext;


        public ApkDownloadTask(Context context, Config.VersionSimpleRecord record) {
            cacheDir = CommonUtils.getApkDir(context);
            apkInfo = record;
            appContext = context.getApplicationContext();
        }

        /**
         * Compares the signature sets of the archive and the installed package, ignoring order. A
         * missing or empty archive signature list, a missing installed list or any exception gives
         * false.
         */
        private static boolean hasMatchingSignature(Context context, String apkPath) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
                PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                if (archive == null || archive.signatures == null || archive.signatures.length == 0
                        || installed == null || installed.signatures == null) {
                    return false;
                }
                return new HashSet<Signature>(Arrays.asList(archive.signatures))
                        .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Reuses an existing file larger than 13,000,000 bytes when its signatures match;
         * otherwise it clears the apk directory and downloads again. Progress is a percentage of
         * the declared length: 2,000,000 of 20,000,000 bytes reports 10. Errors and a signature
         * mismatch clear the directory again and return a message; only a verified file is
         * recorded as the update apk.
         */
        @Override
        protected String doInBackground(String... urls) {
            String saveFile = cacheDir + "/" + apkInfo.getVersionName() + ".apk";
            File saveFileObj = new File(saveFile);
            Logger.debug("download, " + urls[0] + ", to:" + saveFile);
            if (saveFileObj.exists() && saveFileObj.length() > 13000000L
                    && hasMatchingSignature(appContext, saveFile)) {
                Logger.error("file already download! " + saveFileObj.length());
                App.getInstance().setUpdateApkPath(saveFile);
                return "file download";
            }
            // delete old apk file
            File cache = new File(cacheDir);
            // Old packages are removed before the directory is recreated, so at most one download
            // is kept.
            CommonUtils.deleteRecursively(cache);

            File dir = saveFileObj.getParentFile();
            Logger.debug("download, " + dir.getAbsolutePath());
            if (!dir.exists()) dir.mkdirs();

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urls[0]);
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();
                // A status other than 200 returns a message without writing a file.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // download the file
                final int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                output = new FileOutputStream(saveFile);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                Logger.error("download error! " + e.getLocalizedMessage());
                e.printStackTrace();
                File oldCache = new File(cacheDir);
                CommonUtils.deleteRecursively(oldCache);
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            File downloadFile = new File(saveFile);
            if (downloadFile.exists()) {
                // A completed download is kept only when its signatures match the installed app;
                // otherwise the directory is cleared.
                if (!hasMatchingSignature(appContext, saveFile)) {
                    Logger.error("download signature mismatch! " + downloadFile.length());
                    CommonUtils.deleteRecursively(new File(cacheDir));
                    return "signature mismatch";
                }
                Logger.error("finish download! " + downloadFile.length());
                App.getInstance().setUpdateApkPath(saveFile);
            }
            return null;
        }
    }

    /**
     * Opens a tab and forwards subTabId to the new fragment when it is one of the types that has
     * sub-tabs.
     */
    public void selectTabAndSubTab(int tabId, int subTabId) {
        Fragment fragment = createTabFragment(tabId);
        replaceFragment(fragment);
        selectTab(tabId);
        if (fragment instanceof FenravoExploreFragment) {
            ((FenravoExploreFragment) fragment).setCurrentTab(subTabId);
        } else if (fragment instanceof FenravoStatusFragment) {
            ((FenravoStatusFragment) fragment).setCurrentTab(subTabId);
        } else if (fragment instanceof MessageFragment) {
            ((MessageFragment) fragment).setCurrentTab(subTabId);
        }
    }

    /**
     * Shows or hides the event image. The pulse scales it from 1.0 to 1.2 around its centre over
     * 1000 ms, repeating forever in reverse, and starts only when eventAnimationPending is set.
     * Hiding clears the animation as well.
     */
    public void showEventAnimation(boolean show) {
        Logger.info("showEventAnimation " + eventAnimationPending);
        if (show) {
            eventImage.setVisibility(View.VISIBLE);
            if (eventAnimationPending) {
                eventAnimationPending = false;
                ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(1000);
                scaleAnim.setRepeatCount(ScaleAnimation.INFINITE);
                scaleAnim.setRepeatMode(Animation.REVERSE);
                eventImage.startAnimation(scaleAnim);
            }
        } else {
            eventImage.clearAnimation();
            eventImage.setVisibility(View.GONE);
        }
    }

    /**
     * Looks for an event that is within its time window, unread and allowed on the given tab. For
     * example, begin 1000, end 5000 and now 3000 is active. The first such event has its image
     * loaded and is stored as the image's tag, and the loop stops. If none matches, the event
     * image is hidden.
     */
    public void updateEventsForTab(List<Event> events, int tab) {
        boolean eventEnable = false;
        for (final Event event : events) {
            long currentTime = System.currentTimeMillis();
            if (event.getBeginTime() < currentTime && event.getEndTime() > currentTime && EventPrefs.hasUnreadEvent(this, event)) {
                Logger.debug("updateEventWhenTab, curTabId: " + tab + " event: " + event);
                event.getShowArea();
                if (EventPrefs.isValidTabSwitch(tab, event.getShowArea())) {
                    eventEnable = true;
                    MediaLoader.loadThumbBitmap(getApplicationContext(),
                            eventImage,
                            event.getImageUrl(),
                            new MediaLoader.LoadCallback() {
                                @Override
                                public void onLoaded(Rect rect, Object obj) {
                                    Logger.debug("event loadSucessed");
                                    if (event != null) {
                                        // The pending flag is set before the call so that this
                                        // load starts the pulse animation.
                                        eventAnimationPending = true;
                                        showEventAnimation(true);
                                    }
                                }

                                @Override
                                public void onLoadFailed() {
                                    Logger.debug("event loadFail");
                                    if (eventImage != null)
                                        showEventAnimation(false);
                                }
                            }, 0, 0, com.bumptech.glide.Priority.HIGH);
                    eventImage.setTag(event);
                    break;
                } else {
                    // A show area 4 event that does not fit this tab is passed to the home
                    // fragment when it is current, and the search continues.
                    if (event.getShowArea() == 4
                            && currentFragment instanceof FenravoHotFragment) {
                        ((FenravoHotFragment) currentFragment).showEvent(event);
                        continue;
                    }
                    Logger.error("updateFenravoEvent, isShowEventTab false");
                }
            } else {
                Logger.error("updateFenravoEvent, Error time or not isEventEnable, " +
                        " currentTime:" + currentTime + ", b:" + event.getBeginTime()
                        + ", e:" + event.getEndTime());
            }
        }
        if (!eventEnable) {
            showEventAnimation(false);
        }
    }

    /**
     * The nickname is taken only while logged in, the newer image field is preferred when
     * non-empty, and the account id is always replaced.
     */
    private void updateUserInfo(UserInfo userInfo) {
        Logger.info("updateUserInfo: " + userInfo);
        if (SocialManager.getInstance().isLoggedIn()) {
            userName = userInfo.getNickName();
        }
        if (!TextUtils.isEmpty(userInfo.getUserImageNew())) {
            userImage = userInfo.getUserImageNew();
        } else {
            userImage = userInfo.getUserImage();
        }
        accountId = userInfo.getAccountId();
    }

    /**
     * The comparison uses the old messageCount, so it must run before the new count is stored. A
     * non-positive or unchanged count notifies every attached FenravoHotFragment with zeros.
     */
    public void setMessageCount(int count) {
        if (count <= 0 || count == messageCount) {
            Logger.debug("message, not check system message");
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            // The fragment list is checked for null before the loop.
            if (fragments == null) return;
            for (Fragment fragment : fragments) {
                if (fragment instanceof FenravoHotFragment) {
                    ((FenravoHotFragment) fragment).onMessageCountChanged(0, 0);
                }
            }
        }
        messageCount = count;
    }

    /**
     * Commit failures, such as a commit after the state was saved, are caught and logged; callers
     * still call selectTab, so the tab highlight can change even when the fragment did not.
     */
    private void replaceFragment(Fragment fragment) {
        try {
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.replace(R.id.fragment_container, fragment);
            mFragmentTransaction.commit();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Stored with the multi-process helper, and only for a logged-in user.
     */
    private void saveLoginAccount(UserInfo userInfo) {
        if (SocialManager.getInstance().isLoggedIn()) {
            int lastAccount = userInfo.getAccountId();
            Logger.info("updateLoginAccount loginAccount:" + lastAccount);
            SharedPrefsUtils.putIntMultiProcess(this, "fenravo_prefs", "login_account_id", lastAccount);
        }
    }

    /**
     * Only the first recommend entry is used, and one whose end date has already passed is
     * skipped. Every splash key, including "recommend_id", is written only after the media file
     * downloads, so a failed download is tried again on the next check.
     */
    private void saveRecommendSplash(final RcmdItem rcmdItem, final int recommendId) {
        if (rcmdItem.getRcmdItems() == null || rcmdItem.getRcmdItems().size() <= 0) {
            return;
        }
        final RecommendData data = rcmdItem.getRcmdItems().get(0);
        if (data.getEndDate() < System.currentTimeMillis()) {
            return;
        }
        String filePath = data.getMediaUrl();
        final String saveFileName = CommonUtils.getFileName(filePath);
        CommonUtils.downloadFileToSdcard(this, data.getMediaUrl(), StoragePaths.iconDir, saveFileName, new CommonUtils.DownloadCallback() {
            @Override
            public void onDownloaded(String savePath) {
                Logger.info("saveRecommendSplashContent downloadSuccess:" + savePath);
                SharedPrefsUtils.putInt3(getApplicationContext(),
                        "fenravo_splash_table",
                        "recommend_id", recommendId);
                SharedPrefsUtils.putString3(getApplicationContext(),
                        "fenravo_splash_table",
                        "splash_pic_path", savePath);
                SharedPrefsUtils.putString3(getApplicationContext(),
                        "fenravo_splash_table",
                        "media_url", data.getMediaUrl());
                SharedPrefsUtils.putInt3(getApplicationContext(),
                        "fenravo_splash_table",
                        "wait_time", rcmdItem.getCount());
                SharedPrefsUtils.putInt3(getApplicationContext(),
                        "fenravo_splash_table",
                        "ad_type", data.getAdType());
                SharedPrefsUtils.putString3(getApplicationContext(),
                        "fenravo_splash_table",
                        "ad_url", data.getAdUrl());
                SharedPrefsUtils.putLong3(getApplicationContext(),
                        "fenravo_splash_table",
                        "start_date", data.getStartDate());
                SharedPrefsUtils.putLong3(getApplicationContext(),
                        "fenravo_splash_table",
                        "end_date", data.getEndDate());
            }
        });
    }

    /**
     * Refreshes the current fragment for new user info. On the home fragment a changed language is
     * applied at once; otherwise three language-change flags are set so other pages can pick it up
     * later. In both cases currentLanguage is updated, so the same language is not applied twice.
     */
    @Override
    public void onUserInfoReceived(UserInfo userInfo) {
        updateUserInfo(userInfo);
        boolean uiUpdated = false;
        if (currentFragment != null) {
            if (currentFragment instanceof FenravoHotFragment) {
                ((FenravoHotFragment) currentFragment).refreshWebFragments();
                Logger.info("onUpdateUserInfo : currentL: " + currentLanguage + " newL :" + userInfo.getLanguage());
                if (!TextUtils.isEmpty(userInfo.getLanguage()) && !userInfo.getLanguage().equals(currentLanguage)) {
                    Language language = new Language();
                    language.setValue(userInfo.getLanguage());
                    ((FenravoHotFragment) currentFragment).onChangePreferLanguage(language);
                    currentLanguage = userInfo.getLanguage();
                    uiUpdated = true;
                }
            } else if (currentFragment instanceof FenravoExploreFragment) {
                ((FenravoExploreFragment) currentFragment).onBecomeVisible();
            } else if (currentFragment instanceof FenravoMessageFragment) {
                ((FenravoMessageFragment) currentFragment).refreshAfterLogin();
            } else if (currentFragment instanceof UserHomeFragment) {
                ((UserHomeFragment) currentFragment).onSocialSuccess(userInfo);
            }
        }
        if (!uiUpdated) {
            if (!TextUtils.isEmpty(userInfo.getLanguage()) && !userInfo.getLanguage().equals(currentLanguage)) {
                SharedPrefsUtils.putBoolean3(this, "fenravo_prefs", "language_change_0", true);
                SharedPrefsUtils.putBoolean3(this, "fenravo_prefs", "language_change_2", true);
                SharedPrefsUtils.putBoolean3(this, "fenravo_prefs", "language_change_1", true);
                currentLanguage = userInfo.getLanguage();
            }
        }
        saveLoginAccount(userInfo);
    }

    /**
     * A token saved earlier is sent at once with type 2, then a fresh Firebase instance id token
     * is requested and sent with type 1; userChange is passed through to both.
     */
    private void registerPushToken(final boolean userChange) {
        // If token has been saved locally, send it to server.
        String pushToken = SharedPrefsUtils.getString3(this, "fenravo_prefs",
                "push_token_" + String.valueOf(2), "");
        if (!TextUtils.isEmpty(pushToken)) {
            MyFirebaseMessagingService.sendPushRegistrationToServer(this, userChange, pushToken, 2);
        }

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Logger.debug("FCM getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String newToken = task.getResult().getToken();
                        MyFirebaseMessagingService.sendPushRegistrationToServer(FenravoActivity.this, userChange, newToken, 1);
                    }
                });
    }

    /**
     * Marks the user unregistered so the next click initialises SocialManager again, and tells the
     * me tab that login was cancelled.
     */
    @Override
    public void onSocialError(SocialError socialError) {
        Logger.info("onSocialError: " + socialError);
        userRegistered = false;
        if (currentFragment instanceof UserHomeFragment) {
            ((UserHomeFragment) currentFragment).onLoginCancelled();
        }
    }

    /**
     * Stores the state handed back through getSavedState.
     */
    public void setSavedState(Parcelable savedState) {
        this.savedState = savedState;
    }
}
