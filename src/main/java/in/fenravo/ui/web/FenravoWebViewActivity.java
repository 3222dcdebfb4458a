/*
 * onCreate reads the intent extras. An actionType of 2 hands the URL to an external viewer and
 * finishes the activity. Otherwise it sets up the toolbar and share button, makes itself
 * SocialManager's callback, and adds a FenravoWebViewFragment chosen by the ad and user-agent
 * extras. An empty URL finishes the activity. Back goes to the fragment first and may then start
 * FenravoActivity. Share and the external-open menu item both act on the same contentUrl.
 */
package in.fenravo.ui.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.UserInfo;
import in.fenravo.gp.R;
import in.fenravo.social.SocialListener;
import in.fenravo.social.SocialManager;
import in.fenravo.social.entities.SocialError;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.widget.RewardPopupView;

/**
 * Hosts an FenravoWebViewFragment for a URL passed in the intent. The start helpers differ only in
 * the extras they add. Social callbacks reload the page when permissions are granted or user info
 * changes.
 */
public class FenravoWebViewActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener,
        View.OnClickListener, SocialListener{

    /**
     * FenravoEventActivity writes "content_url" and "toolbar_title" as literals, so those keys must
     * stay in step. tab_id is also sent on to FenravoActivity when going back.
     */
    private static final String KEY_CONTENT_URL = "content_url";
    private static final String KEY_BACK_HOME = "back_home";
    private static final String KEY_TAB_ID = "tab_id";
    private static final String KEY_TOOLBAR_TITLE = "toolbar_title";
    private static final String KEY_ACTION_TYPE = "action_type";
    private static final String KEY_SHOW_AD = "show_ad";
    private static final String KEY_SHOW_AD_TYPE = "show_ad_type";
    private static final String KEY_SHOW_AD_ID= "show_ad_id";
    private static final String KEY_UPDATE_USER_AGENT = "update_user_agent";

    private boolean backHome = false;
    private int tabId = 0;
    /**
     * Defaults to 0. A value of 2 opens the URL externally and finishes. Values of 1 and above,
     * other than 3, show the share button and the menu; since 2 never reaches setup, that means 1
     * and 4 upward.
     */
    private int actionType;
    private String contentUrl;
    private String toolbarTitle;
    private boolean showAd = false;
    /**
     * -1 when the extra is absent.
     */
    private int showAdType;
    private boolean updateUserAgent;
    private FenravoWebViewFragment webFragment;

    /**
     * Read from "enter_mode" and -1 when absent; only 11 changes what Back does.
     */
    private int enterMode;

    /**
     * Read from "fenravo_recommend_type" and -1 when absent. With enter mode 11 it picks the sub
     * tab: 2 maps to 1 and 4 maps to 2.
     */
    private int recommendType;

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, FenravoWebViewActivity.class);
        intent.putExtra(KEY_CONTENT_URL, url);
        intent.putExtra(KEY_TOOLBAR_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this activity. setFlags replaces
     * any other flags on the intent.
     */
    public static void startNewTask(Context context, String url, String title){
        Intent intent = new Intent(context, FenravoWebViewActivity.class);
        intent.putExtra(KEY_CONTENT_URL, url);
        intent.putExtra(KEY_TOOLBAR_TITLE, title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Goes through the fragment's startActivityForResult, so the result is delivered to that
     * fragment with requestCode.
     */
    public static void startForResult(BaseFragment baseFragment, int requestCode, String url, String title){
        Intent intent = new Intent(baseFragment.getContext(), FenravoWebViewActivity.class);
        intent.putExtra(KEY_CONTENT_URL, url);
        intent.putExtra(KEY_TOOLBAR_TITLE, title);
        baseFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * With this flag, onCreate builds the fragment through the four-argument factory with true as
     * the last argument, unless ad extras take priority.
     */
    public static void startWithUserAgent(Context context, String url, String title) {
        Intent intent = new Intent(context, FenravoWebViewActivity.class);
        intent.putExtra(KEY_CONTENT_URL, url);
        intent.putExtra(KEY_TOOLBAR_TITLE, title);
        intent.putExtra(KEY_UPDATE_USER_AGENT, true);
        context.startActivity(intent);
    }

    public static void startWithActionType(Context context, String url, String title, int actionType) {
        Intent intent = new Intent(context, FenravoWebViewActivity.class);
        intent.putExtra(KEY_CONTENT_URL, url);
        intent.putExtra(KEY_TOOLBAR_TITLE, title);
        intent.putExtra(KEY_ACTION_TYPE, actionType);
        context.startActivity(intent);
    }

    /**
     * The ad is used only if adId is non-empty. Otherwise onCreate falls back to the user-agent
     * check or the plain fragment.
     */
    public static void startWithAd(Context context, String url, String title, String adId, int adType) {
        Intent intent = new Intent(context, FenravoWebViewActivity.class);
        intent.putExtra(KEY_CONTENT_URL, url);
        intent.putExtra(KEY_TOOLBAR_TITLE, title);
        intent.putExtra(KEY_SHOW_AD, true);
        intent.putExtra(KEY_SHOW_AD_TYPE, adType);
        intent.putExtra(KEY_SHOW_AD_ID, adId);
        context.startActivity(intent);
    }

    public static void startWithBackHome(Context context, String url, String title, boolean isBackHome) {
        Intent intent = new Intent(context, FenravoWebViewActivity.class);
        intent.putExtra(KEY_CONTENT_URL, url);
        intent.putExtra(KEY_TOOLBAR_TITLE, title);
        // Back then opens FenravoActivity at tab_id. No helper here sets tab_id, so that tab is
        // always 0.
        intent.putExtra(KEY_BACK_HOME, isBackHome);
        context.startActivity(intent);
    }

    /**
     * This must run after the extras are read, because it depends on toolbarTitle and actionType.
     * A null or empty title hides the toolbar. The navigation icon routes through onBackPressed,
     * so it gets the same fragment-first and go-home handling.
     */
    private void setupViews(){
        View rootView = findViewById(R.id.os);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(rootView);
        setViewPadding(rootView, true, false);
        setViewPadding(findViewById(R.id.lx), false, true);

        // onCreate sets the bar colour again by skin after this call, and that later call takes
        // effect.
        setSystemBarColorAndFlags(R.color.fd, baseUiFlags);
        Toolbar toolbar = (Toolbar) findViewById(R.id.p0);
        if ( toolbarTitle != null && !toolbarTitle.isEmpty()) {
            toolbar.setTitle(toolbarTitle);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        applyFitsSystemWindows(toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        toolbar.setOnMenuItemClickListener(this);

        ImageView shareButton = (ImageView) findViewById(R.id.a_9);
        shareButton.setColorFilter(Color.WHITE);
        shareButton.setOnClickListener(this);
        if (actionType >= 1 && actionType != 3) {
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After the base handling, every result is forwarded to SocialManager, whatever the request
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The order matters. Extras are read first, so that type 2 can exit before any view or social
     * setup. setupViews needs the title and action type. The callback is set before the fragment
     * is added, so social events reach this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b3);

        contentUrl = getIntent().getStringExtra(KEY_CONTENT_URL);
        backHome = getIntent().getBooleanExtra(KEY_BACK_HOME, false);
        tabId = getIntent().getIntExtra(KEY_TAB_ID, 0);
        toolbarTitle = getIntent().getStringExtra(KEY_TOOLBAR_TITLE);
        actionType = getIntent().getIntExtra(KEY_ACTION_TYPE, 0);
        showAd = getIntent().getBooleanExtra(KEY_SHOW_AD, false);
        showAdType = getIntent().getIntExtra(KEY_SHOW_AD_TYPE, -1);
        updateUserAgent = getIntent().getBooleanExtra(KEY_UPDATE_USER_AGENT, false);
        enterMode = getIntent().getIntExtra("enter_mode", -1);
        recommendType = getIntent().getIntExtra("fenravo_recommend_type", -1);
        String showAdId = getIntent().getStringExtra(KEY_SHOW_AD_ID);

        Logger.d( " webUrl:" + contentUrl + " eventType:" + actionType + " showAd:" + showAd);
        // Example: actionType 2 with a URL sends a VIEW intent and finishes. With an empty URL,
        // openExternalUrl returns early and the activity simply finishes.
        if (actionType == 2) {
            openExternalUrl(this, contentUrl);
            finish();
            return;
        }

        setupViews();

        // SocialManager is initialised for this activity only when it is not already registered.
        if (!SocialManager.getInstance().isRegistered(this)) {
            SocialManager.getInstance().init(this);
            Logger.e("onCreate SocialManager.getInstance().init");
        }
        //register callback
        SocialManager.getInstance().setCallback(this);

        // Fragment choice: the ad variant wins when showAd is set and the ad id is non-empty. Next
        // comes the user-agent variant, and otherwise the plain URL factory.
        if (!TextUtils.isEmpty(contentUrl)) {
            if (showAd && !TextUtils.isEmpty(showAdId)) {
                webFragment = FenravoWebViewFragment.newInstance(contentUrl, showAdType, showAdId, false);
            } else if(updateUserAgent){
                webFragment = FenravoWebViewFragment.newInstance(contentUrl, -1, null,true);
            } else {
                webFragment = FenravoWebViewFragment.newInstanceWithUrl(contentUrl);
            }

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.lx, webFragment).commit();
        } else {
            finish();
        }

        if (SkinManager.getInstance().needChangeSkin()) {
            setSystemBarColorAndFlags(R.color.toolbar_tab_bg_night, baseUiFlags);
        } else {
            setSystemBarColorAndFlags(R.color.toolbar_tab_bg_day, baseUiFlags);
        }
    }

    /**
     * Returns true in every case, but the menu is inflated only for action types above 0 other
     * than 3.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (actionType > 0 && actionType != 3) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.b, menu);
        }
        return true;
    }

    /**
     * Unregistering stops SocialManager from calling back into this destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //unregister callback
        SocialManager.getInstance().unregisterCallback(this);
    }

    /**
     * When the fragment consumes Back, nothing else happens. Otherwise super finishes the
     * activity, the reward popup is hidden, and FenravoActivity may be started. Example: enter
     * mode 11 with recommend type 4 opens tab 2 with sub_tab_id 2. Any recommend type other than 2
     * or 4 adds no sub tab extra.
     */
    @Override
    public void onBackPressed() {
        if (webFragment != null && webFragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
        RewardPopupView.getInstance().hideIfShown();
        // If backHome and enter mode 11 are both set, FenravoActivity is started twice.
        if (backHome) {
            Intent intent = new Intent(this, FenravoActivity.class);
            intent.putExtra(KEY_TAB_ID, tabId);
            startActivity(intent);
        }
        if (enterMode == 11) {
            Intent intent = new Intent(this, FenravoActivity.class);
            intent.putExtra(KEY_TAB_ID, 2);
            if (recommendType == 2) {
                intent.putExtra("sub_tab_id", 1);
            } else if(recommendType == 4) {
                intent.putExtra("sub_tab_id", 2);
            }
            startActivity(intent);
        }
    }

    /**
     * Does nothing for an empty URL. When no app handles the VIEW intent, the exception is caught
     * and a toast is shown.
     */
    public static void openExternalUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("ActivityNotFoundException, intent:" + intent.toString());
            Toast.makeText(context, R.string.not_found_application, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.d( "onKeyDown keyCode:" + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the R.id.vt item is handled, and only when a URL exists. Returning false reports every
     * click as not consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.vt:
                if (contentUrl != null) {
                    openExternalUrl(this, contentUrl);
                }
                break;
        }
        return false;
    }

    /**
     * Shares the page URL through SocialManager with the fixed value 6.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_9:
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.setUrl(contentUrl);
                SocialManager.getInstance().share(this, 6, shareInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Reloads for any request code, and only after the fragment has been created.
     */
    @Override
    public void onRequestCodeGranted(int requestCode) {
        if (webFragment != null) {
            webFragment.loadUrl(contentUrl);
        }
    }

    /**
     * Ignored; only onUserInfoChanged reloads the page.
     */
    @Override
    public void onUserInfoReceived(UserInfo userInfo) {

    }

    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
        Logger.d("onSocialSuccess:" + userInfo);
        if (webFragment != null) {
            webFragment.loadUrl(contentUrl);
        }
    }

    /**
     * Social errors are ignored here.
     */
    @Override
    public void onSocialError(SocialError socialError) {

    }
}
