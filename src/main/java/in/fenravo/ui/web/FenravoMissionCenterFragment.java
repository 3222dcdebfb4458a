/*
 * Shows the mission center page on top of FenravoWebViewFragment. It inflates its own layout with
 * avatar and settings buttons and loads the content URL with a firstEnter query flag. It also
 * starts an ad by type, answers the page's getUserState JavaScript call, and fills message-count
 * and points views. The host is expected to be a FenravoActivity.
 */
package in.fenravo.ui.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.App;
import in.fenravo.bean.UserInfo;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.userCenter.UserSettingActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.widget.CircleImageView;

public class FenravoMissionCenterFragment extends FenravoWebViewFragment {

    private TextView msgCountView;
    private TextView pointsView;

    /**
     * Badge rule: zero or a negative count hides the badge, 1 to 99 shows the number, and larger
     * counts show a cap, so 150 shows "99+". Points go through CommonUtils.formatCount. Each view
     * is updated only when it is non-null.
     */
    @Override
    public void onMessageCountChanged(int msgCount, int points) {
        if (msgCountView != null) {
            Logger.i("setUserVisibleHint, msgCount:" + msgCount);
            if (msgCount > 0) {
                if (msgCount > 99) {
                    msgCountView.setText("99+");
                } else {
                    msgCountView.setText(String.valueOf(msgCount));
                }
                msgCountView.setVisibility(View.VISIBLE);
            } else {
                msgCountView.setVisibility(View.GONE);
            }
        }

        if (pointsView != null) {
            pointsView.setText(CommonUtils.formatCount(points));
        }
    }

    /**
     * firstEnter is true at most once. That happens when the user is not logged in,
     * first_show_point is still true, and the cached user's firstPoint is above 0. The flag is
     * then saved as false, so later loads send false. The flag is appended after a "?", for
     * example "?firstEnter=true".
     */
    @Override
    public void loadUrl(String url) {
        boolean firstEnterPoint = SharedPrefsUtils.getBoolean3(getContext(), "fenravo_prefs", "first_show_point", true);
        UserInfo userInfo = SocialManager.getInstance().getUserInfo(getContext());
        boolean isLogged = SocialManager.getInstance().isLoggedIn();
        boolean firstEnter = false;
        if (!isLogged && firstEnterPoint) {
            if (userInfo != null && userInfo.getFirstPoint() != null && userInfo.getFirstPoint() > 0) {
                firstEnter = true;
                SharedPrefsUtils.putBoolean3(getContext(), "fenravo_prefs", "first_show_point", false);
            }
        }
        super.loadUrl(url + "?firstEnter=" + firstEnter);
    }

    /**
     * Called from page JavaScript on a WebView thread, not the main thread. It uses
     * FenravoActivity.updateUserState when hosted there and falls back to the app-wide user state
     * otherwise.
     */
    @Override
    @JavascriptInterface
    public int getUserState() {
        Logger.d("getUserState2");
        if (getActivity() != null && getActivity() instanceof FenravoActivity) {
            return ((FenravoActivity) getActivity()).updateUserState();
        }
        return App.getInstance().getUserState();
    }

    /**
     * If the main layout fails to inflate, the fallback layout is returned at once, skipping the
     * URL load, ads and button setup. Ads start only when nativeAdId is non-empty: type 8 loads a
     * splash ad, type 5 a banner, and any other type a native ad with count 1.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        try {
            rootView = inflater.inflate(R.layout.et, container, false);
        } catch (Exception e) {
            e.printStackTrace();
            rootView = inflater.inflate(R.layout.e6, container, false);
            return rootView;
        }
        bindViews(rootView);
        loadUrl(getContentUrl());
        if (!TextUtils.isEmpty(nativeAdId)) {
            if (adType == 8) {
                loadSplashAd(nativeAdId);
            } else if (adType == 5 ){
                loadBannerAd(nativeAdId);
            } else {
                loadNativeAd(nativeAdId, 1, null, null);
            }
        }

        ImageView userView = (CircleImageView) rootView.findViewById(R.id.a_b);
        // The host must be an FenravoActivity. This cast, and the one for getUserImage, throw
        // otherwise.
        userView.setOnClickListener(v -> {
            ((FenravoActivity) getActivity()).startUserCenter();
        });

        String userImage = ((FenravoActivity) getActivity()).getUserImage();
        MediaLoader.loadPlaceholderBitmap(getContext(), userView, userImage, null);

        // On click, having no user or being logged in opens the account settings. A user who
        // exists but is not logged in gets the social options dialog instead.
        ImageView settingsView = (ImageView) rootView.findViewById(R.id.a_3);
        settingsView.setVisibility(View.VISIBLE);
        settingsView.setImageResource(R.drawable.ln);
        settingsView.setOnClickListener(v -> {
            if (SocialManager.getInstance().hasNoUser() || SocialManager.getInstance().isLoggedIn()) {
                UserSettingActivity.start(getContext(), "account");
            } else {
                SocialOptionsDialog socialOptionsDialog = new SocialOptionsDialog(getContext(), false);
                socialOptionsDialog.show();
            }
        });

        // The skin state is read once, here; in night mode the toolbar gets the night background.
        if (SkinManager.getInstance().needChangeSkin()) {
            rootView.findViewById(R.id.p0).setBackgroundResource(R.color.toolbar_bg_night);
        }

        return rootView;
    }
}
