/*
 * Runs the settings screen. Each row's click goes through onClick to cache clearing, sharing,
 * rating, feedback, language choice, auto-play mode, an update check, or login and logout. The
 * notification and push switches mirror booleans in the multi-process common_config store and
 * start PushLauncher when turned on. Cache size is measured and cleared on background Rx threads
 * and posted back to the main thread. The activity registers as the SocialManager callback, so
 * login results refresh the logout label and dismiss the logout progress dialog; onActivityResult
 * applies language and auto-play results, then passes every result on to SocialManager.
 */
package in.fenravo.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.center.update.PackageUpdate;
import com.alsatec.center.update.UpgradeInfo;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import app.push.PushLauncher;

import common.util.log.Logger;

import in.fenravo.App;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Config;
import in.fenravo.gp.R;
import in.fenravo.social.SocialListener;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.social.entities.SocialError;
import in.fenravo.ui.preferLanguage.LanguageDialog;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.FenravoHelper;
import in.fenravo.utils.SharedPrefsUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FenravoSettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SocialListener, PackageUpdate.UpdateListener {

    private Toolbar toolbar;
    private SwitchCompat notificationSwitch;
    private SwitchCompat pushSwitch;
    private TextView cacheSizeText;
    /**
     * Created lazily by logout and reused; refreshLoginState dismisses it and sets it back to
     * null.
     */
    private ProgressDialog progressDialog;
    private TextView logoutText;

    private TextView languageText;
    private View hiddenEntry;

    private TextView autoPlayText;
    private UpdateTask updateTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag);
        initViews();
        refreshCacheSize();
        // Registered before any logout or login can start, so the results of those calls reach
        // refreshLoginState.
        SocialManager.getInstance().setCallback(this);
    }

    private void clearCache() {

        // The label keeps the clearing text until refreshCacheSize replaces it. On an error only
        // the stack trace is printed, so the clearing text stays.
        cacheSizeText.setText(R.string.clearing);
        // The 2000 ms delay moves the later steps onto RxJava's computation scheduler, off the
        // main thread. Clearing runs only when the measured size is above zero, and ClearCacheFunc
        // then recreates the cache directories whatever the clear returned.
        Observable.just("clearCache")
                .delay(2000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .map(voids -> {

                    if (AppUtils.getCacheSize(FenravoSettingActivity.this) > 0) {
                        return AppUtils.clearAppCache(FenravoSettingActivity.this);
                    }
                    return false;
                })
                .map(ClearCacheFunc.instance)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> refreshCacheSize(), throwable -> throwable.printStackTrace());
    }

    @Override
    public void onDestroy() {

        // Dismisses any logout progress dialog while the window still exists, then unregisters so
        // SocialManager stops calling into this destroyed activity.
        refreshLoginState();
        SocialManager.getInstance().unregisterCallback(this);
        if (updateTask != null) {

            updateTask.cancel();
        }
        super.onDestroy();
    }

    private void refreshLoginState() {

        // Runs on every social callback and in onDestroy. The label depends only on
        // SocialManager.isLoggedIn, not on which callback arrived.
        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.dismiss();
            progressDialog = null;
        }
        if (SocialManager.getInstance().isLoggedIn()) {

            logoutText.setText(R.string.setting_logout);
        } else {

            logoutText.setText(R.string.login);
        }
    }

    private void initViews() {

        // The toolbar's navigation button simply finishes the screen.
        toolbar = (Toolbar) findViewById(R.id.a9p);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        toolbar.setTitle(R.string.setting_title);

        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(findViewById(R.id.ot));
        // setViewPadding runs only on KITKAT and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            setViewPadding(findViewById(R.id.ot), true, true);
        }

        cacheSizeText = (TextView) findViewById(R.id.a4b);
        cacheSizeText.setText(R.string.setting_cache_size_computing);
        findViewById(R.id.a4a).setOnClickListener(this);

        notificationSwitch = (SwitchCompat) findViewById(R.id.xk);
        // The listener is attached before toggle, so each toggle below also runs onCheckedChanged.
        // That stores the value again and starts PushLauncher when the switch turns on.
        notificationSwitch.setOnCheckedChangeListener(this);

        if (SharedPrefsUtils.getBooleanMultiProcess(App.getInstance().getApplicationContext(), "common_config", "notification", true)) {

            notificationSwitch.toggle();
        }

        pushSwitch = (SwitchCompat) findViewById(R.id.zs);
        pushSwitch.setOnCheckedChangeListener(this);

        if (SharedPrefsUtils.getBooleanMultiProcess(App.getInstance().getApplicationContext(), "common_config", "push_posts", true)) {

            pushSwitch.toggle();
        }

        findViewById(R.id.a4c).setOnClickListener(this);

        findViewById(R.id.a4l).setOnClickListener(this);
        findViewById(R.id.a4k).setOnClickListener(this);

        findViewById(R.id.a4f).setOnClickListener(this);
        findViewById(R.id.a46).setOnClickListener(this);
        findViewById(R.id.a4e).setOnClickListener(this);

        findViewById(R.id.a4h).setOnClickListener(this);
        logoutText = (TextView) findViewById(R.id.ug);
        // Only the logged-out label is set here; otherwise the view keeps its inflated text until
        // refreshLoginState runs.
        if (!SocialManager.getInstance().isLoggedIn()) {

            logoutText.setText(R.string.login);
        }

        hiddenEntry = findViewById(R.id.acp);
        hiddenEntry.setOnClickListener(this);

        languageText = (TextView) findViewById(R.id.aco);
        // Without cached user info, or with an empty language, the label reads unknown. A language
        // whose lowercased form is in dialectCodes is shown as stored. Otherwise an exact,
        // case-sensitive match in languageLabels picks the entry at the same index of
        // languageNames. No match, or an empty name, leaves the label as inflated.
        if (SocialManager.getInstance().getCachedUserInfo() != null && !TextUtils.isEmpty(SocialManager.getInstance().getCachedUserInfo().getLanguage())) {

            boolean invalidLanguage = !Arrays.asList(AppConstants.dialectCodes).contains(SocialManager.getInstance().getCachedUserInfo().getLanguage().toLowerCase());
            if (invalidLanguage) {

                int position = Arrays.asList(AppConstants.languageLabels).indexOf(SocialManager.getInstance().getCachedUserInfo().getLanguage());
                if (position != -1) {

                    String nativeName = Arrays.asList(AppConstants.languageNames).get(position);
                    if (!TextUtils.isEmpty(nativeName)) {

                        languageText.setText(nativeName);
                    }
                }
            } else {

                languageText.setText(SocialManager.getInstance().getCachedUserInfo().getLanguage());
            }
        } else {

            languageText.setText(R.string.unknown);
        }

        // The entry that opens the language dialog stays visible only when the country region is
        // 1.
        if (App.getInstance().getCountryRegion() != 1) {

            hiddenEntry.setVisibility(View.GONE);
        }

        findViewById(R.id.a48).setOnClickListener(this);
        autoPlayText = (TextView) findViewById(R.id.a4_);

        // A missing config, or a mode matching none of the three constants, leaves the auto-play
        // label as inflated.
        Config config = FenravoHelper.loadCommonConfig(this);
        if (config != null) {

            int currentMode = config.getAutoPlayVideo();
            if (currentMode == AppConstants.autoPlayNever) {

                autoPlayText.setText(R.string.auto_play_never);
            } else if (currentMode == AppConstants.autoPlayWifi) {

                autoPlayText.setText(R.string.auto_play_wifi);
            } else if (currentMode == AppConstants.autoPlayAnyNetwork) {

                autoPlayText.setText(R.string.auto_play_wifi_4g);
            }
        }
    }

    /**
     * Public and called again after clearing. The size is read and formatted on an io thread and
     * written to the label on the main thread; errors are only printed.
     */
    public void refreshCacheSize() {

        Observable.just("getCacheSize")
                .subscribeOn(Schedulers.io())
                .map(ignored -> {

                    long cacheSize = AppUtils.getCacheSize(FenravoSettingActivity.this);
                    return CommonUtils.formatFileSize(cacheSize);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {

                    cacheSizeText.setText(s);
                }, throwable -> throwable.printStackTrace());
    }

    private void showLanguageDialog() {

        // The callback ignores a null language. Otherwise it updates the label, logs the choice,
        // and fetches detail languages for the current account; ReviewLanguageSubscriber receives
        // them on the main thread and stores them.
        LanguageDialog languageDialog = new LanguageDialog(this, false, language -> {

            if (language == null) {

                return;
            }
            languageText.setText(language.getText());
            Bundle bundle = new Bundle();
            bundle.putString("user_country", App.getInstance().getUserCountry());
            bundle.putString("user_area", App.getInstance().getUserCountry());
            bundle.putString("user_language", (language == null) ? "none" : language.getValue());

            CommonUtils.logEventWithBundle("user_select_language", FenravoSettingActivity.this, bundle);
            App.getInstance().getSettings().fetchDetailLanguages(SocialManager.getInstance().getAccountId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ReviewLanguageSubscriber(this));
        });

        languageDialog.show();
    }

    private void logout() {

        UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        // A cached user with a non-empty third-party account id counts as logged in here; anyone
        // else gets the sign-in options dialog instead.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getThirdAccountId())) {

            // The dialog is created once and reused. It cannot be cancelled, so it stays up until
            // a social callback reaches refreshLoginState.
            if (progressDialog == null) {

                String tips = getString(R.string.user_logging_out);
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(tips);
            }
            progressDialog.show();
            AppUtils.logout(this);
        } else {

            SocialOptionsDialog socialOptionsDialog = new SocialOptionsDialog(this, false);
            socialOptionsDialog.show();
        }
    }

    private void startAutoPlaySetting() {

        // Falls back to autoPlayNever when no config is stored. The 11006 request code is matched
        // in onActivityResult.
        int mode = AppConstants.autoPlayNever;
        Config config = FenravoHelper.loadCommonConfig(this);
        if (config != null) {

            mode = config.getAutoPlayVideo();
        }
        AppUtils.openAutoPlaySettings(this, mode, 11006);
    }

    /**
     * Shown when the push switch is turned off. The button labelled no toggles the switch back on,
     * which re-enters onCheckedChanged with true and stores true. The button labelled yes stores
     * the switch state, now false. Dismissing the dialog any other way stores nothing.
     */
    public void confirmPushOff() {

        new AlertDialog.Builder(this)
                .setMessage(R.string.push_confirm)
                .setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        pushSwitch.toggle();
                    }
                })
                .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SharedPrefsUtils.putBooleanMultiProcess(App.getInstance().getApplicationContext(), "common_config", "push_posts", pushSwitch.isChecked());
                    }
                })
                .create()
                .show();
    }

    @Override
    public void setSkinMode(boolean isNight) {

        Logger.debug("useNightMode isNight:" + isNight);
        super.setSkinMode(isNight);
    }

    @Override
    public void onApkUpdate(UpgradeInfo info, String state) {

    }

    /**
     * Also called directly by the update check in onClick whenever no newer record qualifies.
     */
    @Override
    public void onNoNewVersion() {

        Toast.makeText(this, R.string.setting_update_already_lasted, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 11005 carries the preferred language label. Request 11006 carries the auto-play
        // mode, which defaults to 0 when the extra is missing. Both are ignored when data is null.
        if (11005 == requestCode && null != data) {

            String languageText = data.getStringExtra("prefer_language_text");
            this.languageText.setText(languageText);
        } else if (11006 == requestCode && data != null) {

            int result = data.getIntExtra(AutoPlaySettingActivity.EXTRA_CURRENT_STATE, 0);
            if (result == AppConstants.autoPlayNever) {

                autoPlayText.setText(R.string.auto_play_never);
            } else if (result == AppConstants.autoPlayWifi) {

                autoPlayText.setText(R.string.auto_play_wifi);
            } else if (result == AppConstants.autoPlayAnyNetwork) {

                autoPlayText.setText(R.string.auto_play_wifi_4g);
            }
            // Any value other than -1 is saved, with an empty Config created first when none is
            // stored, so the next load of the common config sees the new mode.
            if (result != -1) {

                Config config = FenravoHelper.loadCommonConfig(this);
                if (config == null) {

                    config = new Config();
                }
                config.setAutoPlayVideo(result);
                FenravoHelper.saveCommonConfig(this, config);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("onActivityResult");
        // Every result is forwarded to SocialManager, whatever its request code and whether or not
        // a branch above handled it.
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The notification switch stores its value on every change. The push switch stores only
        // when turned on; turning it off leaves the write to confirmPushOff.
        switch (buttonView.getId()) {

            case R.id.xk:

                if (isChecked) {

                    PushLauncher.start(App.getInstance().getApplicationContext());
                    PushLauncher.setIconRes(R.mipmap.ic_launcher_statusbar);
                }
                SharedPrefsUtils.putBooleanMultiProcess(App.getInstance().getApplicationContext(), "common_config", "notification", isChecked);
                break;
            case R.id.zs:

                if (!isChecked) {

                    confirmPushOff();
                } else {

                    PushLauncher.start(App.getInstance().getApplicationContext());
                    PushLauncher.setIconRes(R.mipmap.ic_launcher_statusbar);
                    SharedPrefsUtils.putBooleanMultiProcess(App.getInstance().getApplicationContext(), "common_config", "push_posts", isChecked);
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.a4a:
            case R.id.a4b:

                clearCache();
                break;
            case R.id.a4l:

                AppUtils.shareApp(this);
                break;
            case R.id.a4k:

                AppUtils.rateApp(this);
                break;
            case R.id.a4f:

                AppUtils.openFacebookPage(this);
                break;
            case R.id.a46:

                AppUtils.openNavSettings(this);
                break;
            case R.id.a4e:

                AppUtils.openFeedback(this);
                break;
            case R.id.a4h:

                logout();
                break;
            case R.id.acp:

                showLanguageDialog();
                break;
            case R.id.a48:

                startAutoPlaySetting();
                break;
            case R.id.a4c:

                // Reads version records from the stored common config. A missing config or list,
                // no matching record, or a best code of 329 or less all fall through to the
                // already-latest toast.
                Config config = FenravoHelper.loadCommonConfig(this);
                if (config != null && config.getVersionSimpleRecords() != null) {

                    List<Config.VersionSimpleRecord> records = config.getVersionSimpleRecords();
                    int currentUpgradeVersion = 0;
                    UpgradeInfo upgradeInfo = null;

                    Config.VersionSimpleRecord finalVersion = null;
                    // Picks the highest version code among records whose apk name is "fenravo",
                    // ignoring case. A tie keeps the earlier record. Codes of 0 or less are never
                    // picked.
                    for (Config.VersionSimpleRecord record : records) {

                        boolean valid = !TextUtils.isEmpty(record.getApkName());
                        if (valid && TextUtils.equals(record.getApkName().toLowerCase(), "fenravo")) {

                            if (record.getVersionCode() > currentUpgradeVersion) {

                                currentUpgradeVersion = record.getVersionCode();
                                finalVersion = record;
                            }
                        }
                    }

                    // Example: records fenravo 330 and FENRAVO 412, plus another apk at 500, pick
                    // 412. That is above 329, so an UpgradeInfo is built for package
                    // in.fenravo.gp.
                    if (finalVersion != null && finalVersion.getVersionCode() > 329) {

                        upgradeInfo = new UpgradeInfo();
                        upgradeInfo.setVersionCode(finalVersion.getVersionCode());
                        upgradeInfo.setPackageName("in.fenravo.gp");
                        upgradeInfo.setUpgradeContent(finalVersion.getVersionDescription());
                        upgradeInfo.setDownloadUrl(finalVersion.getApkFile());
                        // Version name is "V" followed by the digits of the version code joined with dots
                        char[] characters = String.valueOf(finalVersion.getVersionCode()).toCharArray();

                        StringBuilder builder = new StringBuilder();
                        // characters[0] always exists here because the code is above 329.
                        builder.append("V" + characters[0]);
                        for (int i = 1; i < characters.length; i++) {

                            builder.append(".");
                            builder.append(characters[i]);
                        }
                        upgradeInfo.setVersionName(builder.toString());

                        PackageUpdate packageUpdate = new PackageUpdate(getApplicationContext());
                        packageUpdate.setListener(FenravoSettingActivity.this);

                        // When the activity is finishing or destroyed no dialog is shown, and the
                        // return below skips the toast as well.
                        if (!FenravoSettingActivity.this.isDestroyed() && !FenravoSettingActivity.this.isFinishing()) {

                            Dialog updateDialog = new UpdateDialog(FenravoSettingActivity.this, packageUpdate, upgradeInfo);
                            updateDialog.show();
                        }
                        return;
                    }
                }
                onNoNewVersion();
                break;
            default:

                break;
        }
    }

    @Override
    public void onUserInfoChanged(UserInfo userInfo) {

        // Both this and onSocialError end the wait started in logout by refreshing the login
        // state, which dismisses the progress dialog.
        refreshLoginState();
    }

    @Override
    public void onSocialError(SocialError error) {

        refreshLoginState();
    }

    @Override
    public void onUserInfoReceived(UserInfo userInfo) {


    }
}
