/*
 * Hosts the user settings screens in the acx container. The two start overloads pass either a
 * screen name or a login flag, and onCreate uses them to add the location, account or main
 * settings fragment along with the stored user. On a login entry it first asks for a language if
 * the user has none, then checks location permission. After the activity is recreated it only
 * hands the user back to the restored fragments. switchFragment replaces the current screen and
 * pushes it onto the back stack.
 */
package in.fenravo.ui.userCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.orhanobut.logger.Logger;

import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.UserInfo;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.preferLanguage.LanguageDialog;
import in.fenravo.utils.KeyboardResizer;
import in.fenravo.utils.SharedPrefsUtils;

public class UserSettingActivity extends BaseActivity {

    private UserInfo userInfo;

    /**
     * Asks for location permission only when the user is logged in and "set_location_way" is still
     * 0; after a hand-picked city is saved, UserLocationFragment writes 1, so the request is no
     * longer made.
     */
    private void checkLocationPermission() {
        if (!SocialManager.getInstance().isLoggedIn()) {
            return;
        }
        int way = SharedPrefsUtils.getInt3(this, "fenravo_prefs", "set_location_way", 0);
        Logger.d("checkLocation by way:" + way);
        if (way == 0) {
            requestLocationPermission();
        }
    }

    private void showLanguageDialog() {
        // Avoids showing a dialog on an activity that is closing.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The location check runs whether or not a language was picked; a null language means none
        // was chosen, so no fragment text is updated.
        LanguageDialog languageDialog = new LanguageDialog(this, false, language -> {
            checkLocationPermission();
            if (language == null) {
                return;
            }
            for (Fragment fragment: getSupportFragmentManager().getFragments()) {
                if (fragment instanceof UserSettingFragment) {
                    ((UserSettingFragment) fragment).setLanguageText(language);
                }
            }
        });
        languageDialog.show();

    }

    private void initSystemBars() {
        View rootView = findViewById(R.id.acx);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(rootView);
        setViewPadding(rootView, true, false);
    }

    public static void start(Context context, String enterFragment) {
        Intent intent = new Intent(context, UserSettingActivity.class);
        intent.putExtra("enter_fragment", enterFragment);
        context.startActivity(intent);
    }

    public static void start(Context context, boolean loginEnter) {
        Intent intent = new Intent(context, UserSettingActivity.class);
        intent.putExtra("login_enter", loginEnter);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b2);

        // The keyboard resizer is attached only on versions above KitKat.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            KeyboardResizer.attach(this);
        }
        String fragmentName = null;
        if (getIntent() != null) {
            boolean loginEnter = getIntent().getBooleanExtra("login_enter", false);
            fragmentName = getIntent().getStringExtra("enter_fragment");
            // On a login entry, a user with no language gets the dialog first, and the dialog's
            // callback then checks location; otherwise, including when the user is null, location
            // is checked directly.
            if (loginEnter) {
                UserInfo userInfo = SocialManager.getInstance().getUserInfo(this);
                if (userInfo != null && TextUtils.isEmpty(userInfo.getLanguage())) {
                    showLanguageDialog();
                } else {
                    checkLocationPermission();
                }
            }
        }
        initSystemBars();
        BaseFragment fragment;
        userInfo = SocialManager.getInstance().getUserInfo(this);
        if (savedInstanceState != null) {
            // Restored screens are not added again, but they get the user back.
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                // setUserInfo only fills an in-memory field, so restored fragments would otherwise
                // have no user.
                if (restored instanceof UserSettingFragment) {
                    ((UserSettingFragment) restored).setUserInfo(userInfo);
                } else if (restored instanceof UserLocationFragment) {
                    ((UserLocationFragment) restored).setUserInfo(userInfo);
                } else if (restored instanceof UserEditFragment) {
                    ((UserEditFragment) restored).setUserInfo(userInfo);
                }
            }
            return;
        }
        // Any other name, including none, opens the main settings screen; the account screen is
        // the only one not given the user.
        if (fragmentName != null && fragmentName.equals("location")) {
            UserLocationFragment locationFragment = UserLocationFragment.newInstance();
            locationFragment.setUserInfo(userInfo);
            fragment = locationFragment;
        } else if (fragmentName != null && fragmentName.equals("account")) {
            fragment = UserAccountFragment.newInstance();
        } else {
            UserSettingFragment userSettingFragment = UserSettingFragment.newInstance();
            userSettingFragment.setUserInfo(userInfo);
            fragment = userSettingFragment;
        }

        getSupportFragmentManager().beginTransaction().add(R.id.acx, fragment)
                .commit();
    }

    /**
     * The fragment's class name is used as its tag.
     */
    public void switchFragment(Fragment targetFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.acx, targetFragment, targetFragment.getClass().getName());
        ft.addToBackStack(null);
        // Allows the switch even after state has been saved, at the risk of losing it when the
        // activity is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
