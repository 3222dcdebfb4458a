/*
 * Hosts a user's profile page. The three static starters pack an account id, a name and gender
 * pair and an own-profile flag into the intent, and onCreate unpacks them into a UserHomeFragment
 * placed in R.id.p2. onCreate registers the activity as SocialManager's callback and onDestroy
 * unregisters it. User-info updates and social errors go to the fragment, and activity results go
 * to SocialManager. An account id of zero or below closes the activity before the fragment is
 * created.
 */
package in.fenravo.ui.userCenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import in.fenravo.base.BaseActivity;
import in.fenravo.bean.UserInfo;
import in.fenravo.gp.R;
import in.fenravo.social.SocialListener;
import in.fenravo.social.SocialManager;
import in.fenravo.social.entities.SocialError;
import in.fenravo.utils.KeyboardResizer;
import in.fenravo.widget.RewardPopupView;

public class UserCenterActivity extends BaseActivity implements SocialListener {

    private UserHomeFragment homeFragment;
    private String userName = "";
    private String userDetail = "";
    private int accountId;
    private boolean isOwnProfile;

    /**
     * An enter_mode of 0 marks the viewer's own profile. When isOwn is false the extra is left out
     * and onCreate reads the -1 default. Name and gender travel as a two-element array that is
     * read back by position.
     */
    public static void startFromFragment(Fragment fragment, int requestCode, int accountId, String name, String gender, boolean isOwn) {
        Intent intent = new Intent(fragment.getActivity(), UserCenterActivity.class);
        intent.putExtra("account_id", accountId);
        String[] userData = new String[]{name, gender};
        intent.putExtra("user_data", userData);
        if (isOwn) {
            intent.putExtra("enter_mode", 0);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startFromActivity(Activity activity, int accountId, String name, String gender, boolean isOwn) {
        Intent intent = new Intent(activity, UserCenterActivity.class);
        intent.putExtra("account_id", accountId);
        String[] userData = new String[]{name, gender};
        intent.putExtra("user_data", userData);
        if (isOwn) {
            intent.putExtra("enter_mode", 0);
        }
        activity.startActivity(intent);
        // Of the three starters, only this one applies a custom transition.
        activity.overridePendingTransition(R.anim.m, R.anim.n);
    }

    public static void startFromContext(Context context, int accountId, String name, String gender, boolean isOwn) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra("account_id", accountId);
        String[] userData = new String[]{name, gender};
        intent.putExtra("user_data", userData);
        if (isOwn) {
            intent.putExtra("enter_mode", 0);
        }
        context.startActivity(intent);
    }

    @Override
    public void reloadData() {
        super.reloadData();
        if (homeFragment != null) {
            homeFragment.onLoad();
        }
    }

    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
        homeFragment.onSocialSuccess(userInfo);
    }

    @Override
    public void onRequestCodeGranted(int requestCode) {
        super.onRequestCodeGranted(requestCode);
        if (homeFragment != null) {
            // Request code 102 opens the profile card; any other granted code goes only to the
            // base class.
            if (requestCode == 102) {
                homeFragment.showProfileCard();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to SocialManager, whatever its request code.
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When shouldInterceptBack returns true, the back press is consumed and the activity stays open.
        if (homeFragment.shouldInterceptBack()) return;
        // Runs only when the fragment did not consume the back press.
        RewardPopupView.getInstance().hideIfShown();

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.az);
        // KeyboardResizer is attached only on releases above KitKat (API 19).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            KeyboardResizer.attach(this);
        }

        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        setStatusBarColorIfSupported(ContextCompat.getColor(this, android.R.color.transparent));
        setViewPadding(findViewById(R.id.p2), false, true);

        isOwnProfile = getIntent().getIntExtra("enter_mode", -1) == 0;

        accountId = getIntent().getIntExtra("account_id", 0);
        // Without the enter_mode extra, the page still counts as the user's own when
        // SocialManager's hasNoUser or isLoggedIn holds and its account id equals the requested
        // one.
        if (SocialManager.getInstance().hasNoUser() || SocialManager.getInstance().isLoggedIn()) {
            if (SocialManager.getInstance().getAccountId() == accountId) {
                isOwnProfile = true;
            }
        }
        // Checked after the own-profile test but before the fragment and SocialManager setup, so a
        // bad id means neither is set up. onDestroy still runs after finish.
        if (accountId <= 0) {
            finish();
            return;
        }


        // userName and userDetail keep their empty defaults when the array is missing or short.
        // For example, a one-element array sets only the name.
        String[] userData = getIntent().getStringArrayExtra("user_data");
        if (userData != null && userData.length > 0) {
            userName = userData[0];
            if (userData.length > 1) {
                userDetail = userData[1];
            }
        }

        // Add user home fragment to this activity
        int tabId = getIntent().getIntExtra("sub_tab_id", 0);
        // None of the three starters sets sub_tab_id, so they open tab 0.
        homeFragment = UserHomeFragment.newInstanceWithSubTab(accountId, userName, userDetail, isOwnProfile, tabId);
        // replace removes any fragment already in R.id.p2, such as one restored after recreation,
        // before adding the new one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.p2, homeFragment)
                .commit();
        // SocialManager is set up only after homeFragment exists, because the callback methods
        // below use it without a null check.
        SocialManager.getInstance().init(this);
        SocialManager.getInstance().setCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocialManager.getInstance().unregisterCallback(this);
    }

    @Override
    public void onUserInfoReceived(UserInfo userInfo) {
        homeFragment.onUpdateUserInfo(userInfo);
    }

    @Override
    public void onSocialError(SocialError socialError) {
        homeFragment.onLoginCancelled();
    }
}
