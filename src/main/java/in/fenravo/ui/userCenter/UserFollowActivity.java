/*
 * Shows a user's visitor, fan and following lists as tabs, for the account named in the intent or,
 * in enter mode 1, for the signed-in user. onCreate reads the extras, does the enter-mode
 * bookkeeping, builds views through initViews and initTabs, wires the more button and registers
 * with EventBus so handleEvent can swap the app-bar background when a bitmap event arrives.
 * onResume asks a logged-out owner to sign in once, then either refreshes the follow and visitor
 * fragments after a login or finishes. onDestroy unregisters what onCreate registered.
 */
package in.fenravo.ui.userCenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import rx.Subscriber;

import in.fenravo.App;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.MessageEvent;
import in.fenravo.data.network.entity.Account;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.gp.R;
import in.fenravo.social.InviteDialog;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.userVisitor.UserVisitorFragment;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import pub.devrel.easypermissions.EasyPermissions;

public class UserFollowActivity extends BaseActivity {

    private String userName;
    private int accountId;
    private int tabId;
    /**
     * Value 1 switches the page to the signed-in user, records message data in onCreate and opens
     * FenravoActivity on back.
     */
    private int enterMode;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Bitmap userBitmap;
    private UserFollowPagerAdapter pagerAdapter;
    /**
     * Read from the user_account extra; when null the more button is hidden and its click does
     * nothing.
     */
    private Account account;
    private ImageView moreButton;
    /**
     * Keeps onResume from showing the login prompt more than once per activity instance.
     */
    private boolean loginPromptShown = false;

    private void initViews() {
        View layout = findViewById(R.id.abe);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");

        setStatusBarColorIfSupported(ContextCompat.getColor(this, android.R.color.transparent));
        setViewPadding(layout, false, true);

        AppBarLayout appBarLayout = findViewById(R.id.aba);
        // Without a bitmap the app bar takes the night or day toolbar color, matching the current
        // skin.
        if (userBitmap != null) {
            CommonUtils.setBlurBackground(appBarLayout, userBitmap);
        } else {
            if (SkinManager.getInstance().needChangeSkin()) {
                appBarLayout.setBackgroundResource(R.color.toolbar_bg_night);
            } else {
                appBarLayout.setBackgroundResource(R.color.toolbar_bg_day);
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.abh);
        toolbar.setTitle(userName);
        initToolbar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        tabLayout = layout.findViewById(R.id.abf);
        viewPager = layout.findViewById(R.id.abc);
        pagerAdapter = new UserFollowPagerAdapter(getSupportFragmentManager(), accountId);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setupWithViewPager(viewPager);
        initTabs();
    }

    private void initTabs() {
        List<TabInfo> tabInfoList = new ArrayList<>();
        // The visitor tab, and its analytics event, exist only when viewing the signed-in account,
        // so that page has three tabs and others have two.
        if (accountId == SocialManager.getInstance().getAccountId()) {
            tabInfoList.add(new TabInfo(126, getString(R.string.visitor)));
            CommonUtils.logUserEvent("new_user_visitorlist_enter", getApplicationContext(), new Bundle[0]);
        }
        tabInfoList.add(new TabInfo(112, getString(R.string.fans)));
        tabInfoList.add(new TabInfo(111, getString(R.string.following)));
        pagerAdapter.setTabs(tabInfoList);
        // Example: tab_id 111 gives index 2 on the own page and 1 on another user's page; an
        // unknown id gives 0.
        int index = findTabPosition(tabInfoList, tabId);

        viewPager.setCurrentItem(index);
        pagerAdapter.notifyDataSetChanged();
    }

    private int findTabPosition(List<TabInfo> tabs, int tabId) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getTabId() == tabId) {
                return i;
            }
        }
        // An id matching no tab falls back to the first tab.
        return 0;
    }

    /**
     * -1 is the default when the msg_type extra is missing, so nothing is sent then. The post uses
     * the signed-in account id, the type as a string and a fixed 1; the reply and any error are
     * only logged.
     */
    private void uploadCollect(int type) {
        if(type == -1){
            return;
        }
        App.getInstance().getSettings()
                .postMessageCollect(SocialManager.getInstance().getAccountId(), String.valueOf(type), 1)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServerResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("uploadCollectEvent onError " + e.getMessage());

                    }

                    @Override
                    public void onNext(ServerResponse serverResponse) {
                        Logger.d("uploadCollectEvent onNext " + serverResponse);
                    }
                });
    }

    /**
     * Sticky, so an event posted before registration in onCreate is still delivered once
     * registered. Only message id 16 is handled, with its obj cast to a Bitmap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleEvent(MessageEvent event) {
        Logger.d("UserFollowActivity handleEvent " + event + " " + findViewById(R.id.aba));

        if (event != null && event.getMessageId() == 16) {
            userBitmap = (Bitmap) event.obj;
            AppBarLayout appBarLayout = findViewById(R.id.aba);
            // A null bitmap in the event resets the bar to the skin color, the same choice
            // initViews makes.
            if (userBitmap != null && appBarLayout != null) {
                CommonUtils.setBlurBackground(appBarLayout, userBitmap);
            } else if (appBarLayout != null) {
                if (SkinManager.getInstance().needChangeSkin()) {
                    appBarLayout.setBackgroundResource(R.color.toolbar_bg_night);
                } else {
                    appBarLayout.setBackgroundResource(R.color.toolbar_bg_day);
                }
            }
        }
        // Any event reaching here is removed as sticky, including ones with other ids, so it is
        // not delivered again.
        EventBus.getDefault().removeStickyEvent(event);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed on to SocialManager.
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // After this activity finishes, enter mode 1 starts FenravoActivity with tab_id 3, so back
        // shows that screen.
        super.onBackPressed();
        if (enterMode == 1) {
            Intent intent = new Intent(this, FenravoActivity.class);
            intent.putExtra("tab_id", 3);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b1);
        accountId = getIntent().getIntExtra("account_id", 0);
        userName = getIntent().getStringExtra("user_name");
        // Defaults to 112, the fans tab id used in initTabs.
        tabId = getIntent().getIntExtra("tab_id", 112);
        enterMode = getIntent().getIntExtra("enter_mode", 0);
        account = getIntent().getParcelableExtra("user_account");

        // The account id and name from the extras are replaced by the signed-in user's;
        // getUserInfo is dereferenced here, so it must return non-null in this mode.
        if (enterMode == 1) {
            accountId = SocialManager.getInstance().getUserInfo(this).getAccountId();
            userName = SocialManager.getInstance().getUserInfo(this).getNickName();
            int messageId = getIntent().getIntExtra("msg_id", 0);

            // A nonzero message id is stored in multi-process prefs, fenravo_prefs under
            // last_msg_id.
            if (messageId != 0) {
                SharedPrefsUtils.putIntMultiProcess(App.getInstance().getApplicationContext(),
                        "fenravo_prefs", "last_msg_id", messageId);

            }
            // An empty nickname falls back to the literal Me for the title.
            if (TextUtils.isEmpty(userName)) {
                userName = "Me";
            }
            int contentType = getIntent().getIntExtra("msg_type", -1);
            uploadCollect(contentType);
            Logger.d("onCreate :" + accountId + ", " + userName + " " + messageId);
        }

        // Runs after the extras are resolved, because the title and tabs are built from userName
        // and accountId.
        initViews();


        moreButton = findViewById(R.id.abb);
        moreButton.setOnClickListener(view -> {
            // The click does nothing without the account extra, stored user info and a login.
            if (account == null || SocialManager.getInstance().getUserInfo(this) == null
                    || !SocialManager.getInstance().isLoggedIn()) {
                return;
            }
            // The invite dialog needs the storage permissions; without them this tap only requests
            // them under request code 102 and shows no dialog.
            if (EasyPermissions.hasPermissions(this, AppConstants.storagePermissions)) {
                InviteDialog inviteDialog = new InviteDialog(this, false);
                inviteDialog.bindUser(SocialManager.getInstance().getUserInfo(this)
                        , account);
                inviteDialog.show();
                CommonUtils.logEvent("profile_check", this);
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.permisison_request_msg)
                        , 102, AppConstants.storagePermissions);
            }
        });
        // Hidden when there is no account, matching the click guard above.
        if (account == null) {
            moreButton.setVisibility(View.GONE);
        }
        // Registered last, after the views exist, so a sticky event delivered on registration
        // finds the app bar.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Prompts only when the shown account equals the signed-in id while no user is logged in.
        if (accountId == SocialManager.getInstance().getAccountId() && !SocialManager.getInstance().isLoggedIn() &&
                !loginPromptShown) {
            loginPromptShown = true;
            SocialOptionsDialog dialog = new SocialOptionsDialog(this, false);
            // The listener only logs an analytics event; the result is decided when the dialog is
            // dismissed.
            dialog.setListener(code -> {
                CommonUtils.logUserEvent("new_user_visitorlist_login", getApplicationContext(), new Bundle[0]);
            });
            dialog.show();
            dialog.setOnDismissListener(dialog1 -> {
                if (!SocialManager.getInstance().isLoggedIn()) {
                    finish();
                } else {
                    // After a login the account id and title are re-read, and every follow or
                    // visitor fragment in the fragment manager is refreshed in place.
                    accountId = SocialManager.getInstance().getAccountId();
                    userName = SocialManager.getInstance().getUserInfo(getApplicationContext()).getNickName();
                    Toolbar toolbar = (Toolbar) findViewById(R.id.abh);
                    toolbar.setTitle(userName);
                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    for (Fragment item : fragments) {
                        if (item instanceof UserFollowFragment) {
                            ((UserFollowFragment) item).refresh();
                        }
                        if(item instanceof UserVisitorFragment){
                            ((UserVisitorFragment) item).reloadVisitors();
                        }
                    }
                }
            });
        }
    }

}
