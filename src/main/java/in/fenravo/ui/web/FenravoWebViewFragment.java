/*
 * Hosts a WebView that loads app web pages and lets those pages drive native features. loadUrl
 * adds parameters through FenravoHelper, decides whether the "android" JavaScript interface stays
 * attached, and starts the load. FenravoWebViewClient then arms a 20-second timer on every page
 * start, and the timer shows the retry button unless onPageFinished has already set pageFinished.
 * Pages call back in two ways: by navigating to custom-scheme URLs, which shouldOverrideUrlLoading
 * turns into sharing, ads, dialogs, activity launches and result codes, and by calling the
 * @JavascriptInterface methods. The file-chooser, sticker and EventBus paths keep state in fields
 * across activity results and events until each finishes.
 */
package in.fenravo.ui.web;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;
import com.inmobi.ads.InMobiBanner;

import pub.devrel.easypermissions.EasyPermissions;

import in.fenravo.App;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoItemVo;
import in.fenravo.bean.MessageEvent;
import in.fenravo.gp.R;
import in.fenravo.social.CheckInDialog;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.social.SocialUtil;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.ui.fakebook.FakeTempletActivity;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.splash.SplashActivity;
import in.fenravo.ui.sticker.StickerContentProvider;
import in.fenravo.ui.sticker.WhatsAppIntentHelper;
import in.fenravo.ui.userCenter.UserSettingActivity;
import in.fenravo.utils.ActivityTracker;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.FenravoHelper;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.ShortcutUtils;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.StoragePaths;
import in.fenravo.widget.FortuneCardDialog;
import in.fenravo.widget.LoadingDialog;
import in.fenravo.widget.RewardPopupView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenravoWebViewFragment extends BaseFragment
    implements View.OnClickListener {
  protected LinearLayout adContainer;
  /**
   * Set only by onPageFinished and read by the timeout handler. Nothing resets it, so the timeout
   * can show the error page only before the first page in this fragment finishes.
   */
  private boolean pageFinished = false;
  /**
   * Set when handleBackPressed navigates the WebView back. The next onPageStarted reads it to
   * decide whether to close the activity, then clears it.
   */
  private boolean goingBack = false;
  private boolean utExpireHandled = false;
  /**
   * Gates every place that hides adHolder. When false, the loading dialog survives page finish,
   * page error, back presses and destroy.
   */
  private boolean autoCloseAd = true;
  private LoadingDialog adHolder;
  /**
   * The native ad dialog that is showing now. loadNativeAd replaces it, and its own dismiss
   * listener sets it back to null.
   */
  private Dialog adDialog = null;
  private WebView webView;
  private Button retryButton;
  /**
   * Set by newInstance and read once in onCreateView. Together with adType it decides which ad
   * loader runs when the view is created.
   */
  protected String nativeAdId = null;
  private boolean useLegacyUa = false;
  /**
   * Counts ad load attempts; each of the three loaders adds one before requesting an ad. It is
   * only used in log lines here.
   */
  protected int adTimes = 0;
  /**
   * Chooses the loader in onCreateView: 8 runs loadSplashAd, 5 runs loadBannerAd, and any other
   * value, including the default -1, runs loadNativeAd with type 1.
   */
  protected int adType = -1;
  /**
   * Single-file callback. The code here only reads and clears it; onShowFileChooser fills
   * filesUploadCallback instead.
   */
  private ValueCallback<Uri> fileUploadCallback;
  /**
   * Holds the page's pending file request from onShowFileChooser until onActivityResult or
   * cancelFileChooser answers it.
   */
  private ValueCallback<Uri[]> filesUploadCallback;
  private String contentUrl;
  /**
   * URL of the most recent page start. The retry button reloads it, whereas reload() goes back to
   * contentUrl.
   */
  private String lastUrl;
  /**
   * Controlled by the page through the canBack JavaScript method. While it is false,
   * handleBackPressed asks the page's own onBackPressed function before letting the activity go
   * back.
   */
  private boolean canBack = true;
  /**
   * Holds a sticker media URL while storage permission is being requested. Message id 5 in
   * handleEvent resumes the save from here, and message id 3 clears it.
   */
  public String pendingStickerUrl = null;
  /**
   * resultId of the last post attempt. It is stored before the upload starts, so sending the same
   * id again only shows the sticker_posted toast, even if the earlier upload failed.
   */
  private String lastPostedUrl;
  /**
   * The com.facebook.ads banner added by loadBannerAd, kept so onDestroy can destroy it.
   */
  private AdView adView;

  // Shows the error page when a page has not finished loading in time
  private Handler uiHandler = new Handler(Looper.getMainLooper()) {
    @Override public void handleMessage(Message msg) {
      switch (msg.what) {
        // Message 1000 is posted 20 seconds after each page start. The guard stops the error page
        // from touching views once the fragment or its activity is going away.
        case 1000:
          if (isDetached() || getActivity() == null || getActivity().isFinishing()) return;
          if (!pageFinished) {
            showErrorPage();
          }
          break;
      }
    }
  };

  /**
   * Hides the WebView and shows the retry button, whose click handler reloads lastUrl. It also
   * closes the loading dialog so it does not stay over the error state.
   */
  private void showErrorPage() {
    if (webView == null) return;
    webView.stopLoading();
    webView.setVisibility(View.GONE);
    retryButton.setVisibility(View.VISIBLE);
    if (isAdded() && adHolder != null && autoCloseAd && adHolder.isShowing()) {
      adHolder.hide();
      adHolder = null;
    }
  }

  private void handleUtExpire() {

    if (utExpireHandled) return;
    utExpireHandled = true;
    SocialManager.getInstance().reRegister(getContext());
  }

  /**
   * Posts a page result to the server as a FenravoItemVo of type 13 by the current account. If the
   * user is not logged in, it opens the login options dialog and returns without recording
   * resultId, so the same id can be posted after login.
   */
  private void postFenravo(String resultId) {
    if (!SocialManager.getInstance().isLoggedIn()) {
      SocialOptionsDialog dialog = new SocialOptionsDialog(getActivity(), false);
      dialog.setPromptSettings(false);
      dialog.show();
      return;
    }
    if (TextUtils.equals(resultId, lastPostedUrl)) {
      if (getContext() != null) {
        Toast.makeText(getContext(), R.string.sticker_posted, Toast.LENGTH_SHORT).show();
      }
      return;
    }
    lastPostedUrl = resultId;

    FenravoItemVo fenravoItemVo = new FenravoItemVo();
    fenravoItemVo.setFenravoType(13);
    fenravoItemVo.setAuthorId(SocialManager.getInstance().getAccountId());
    fenravoItemVo.setParam(resultId);
    // The result is observed on the Android main thread, which is why both callbacks can show
    // toasts; they skip the toast once the fragment has no context.
    App.getInstance()
        .getSettings()
        .uploadJoke(fenravoItemVo)
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(joke -> {
          Logger.d("createJoke " + joke);
          if (getContext() != null) {
            Toast.makeText(getContext(), "Fenravo sent successfully.", Toast.LENGTH_SHORT).show();
          }
        }, throwable -> {
          Logger.e("createJoke error " + throwable.getLocalizedMessage());
          if (getContext() != null) {
            Toast.makeText(getContext(), "Fenravo sent failed.", Toast.LENGTH_SHORT).show();
          }
        });
  }

  private void doShare(String uri) {
    if (uri == null || !uri.contains("://")) return;
    int idxScheme = uri.indexOf("://");
    String plat = uri.substring(0, idxScheme);
    String other = uri.substring(idxScheme + 3);
    Logger.i("doShare  url: " + other);
    String text = "";
    if (other.startsWith("title=") && other.contains("http://")) {
      text = other.split("http://")[0].substring("title=".length());
      other = "http://" + other.split("http://")[1];
    }
    // Default platform id when the prefix matches none of the three cases below; the same id 6 is
    // used in handleShareUri.
    int platformId = 6;
    switch (plat) {
      case "sharefacebook":
        platformId = 1;
        break;
      case "sharegoogleplus":
        platformId = 2;
        break;
      case "sharewhatsapp":
        platformId = 4;
        break;
    }
    final ShareInfo info = new ShareInfo();
    info.setUrl(other);
    if (text != null && text.length() > 0) {
      info.setContent(text);
    }
    if (!TextUtils.isEmpty(text) || !TextUtils.isEmpty(other)) {
      info.setShareType(ShareInfo.SHARE_TYPE_WEBVIEW);
    }
    Logger.i(
        "doShare, url:" + other + ", plat:" + platformId + ", " + text + ", type:" + info.getShareType());
    SocialManager.getInstance().share(getActivity(), platformId, info);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // If inflating the main layout throws, the fallback layout is returned at once. bindViews and
    // loadUrl are skipped and webView stays null, which the null checks in showErrorPage,
    // onResume, onPause and onDestroy allow for.
    View rootView = null;
    try {
      rootView = inflater.inflate(R.layout.fo, container, false);
    } catch (Exception e) {
      e.printStackTrace();
      rootView = inflater.inflate(R.layout.e6, container, false);
      return rootView;
    }
    bindViews(rootView);
    loadUrl(contentUrl);

    // Ad ids come only through newInstance; a fragment made by newInstanceWithUrl has no
    // nativeAdId, so no ad loads here.
    if (!TextUtils.isEmpty(nativeAdId)) {
      if (adType == 8) {
        loadSplashAd(nativeAdId);
      } else if (adType == 5) {
        loadBannerAd(nativeAdId);
      } else {
        loadNativeAd(nativeAdId, 1, null, null);
      }
    }
    return rootView;
  }

  public void setAutoCloseAd(boolean closeAd) {
    autoCloseAd = closeAd;
  }

  /**
   * Puts only content_url in the arguments; onCreate reads it back into contentUrl.
   */
  public static FenravoWebViewFragment newInstanceWithUrl(String contentUrl) {
    FenravoWebViewFragment fragment = new FenravoWebViewFragment();
    Bundle args = new Bundle();
    args.putString("content_url", contentUrl);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Only content_url goes into the arguments Bundle. The ad id, ad type and user-agent flag are
   * set directly on the new instance through its package-private setters.
   */
  public static FenravoWebViewFragment newInstance(String contentUrl, int adType, String adId,
      boolean useLegacyUa) {
    FenravoWebViewFragment fragment = new FenravoWebViewFragment();
    Bundle args = new Bundle();
    args.putString("content_url", contentUrl);
    fragment.setArguments(args);
    fragment.setNativeAdId(adId);
    fragment.setAdType(adType);
    fragment.setUseLegacyUa(useLegacyUa);
    return fragment;
  }

  /**
   * Finds the views, points the retry button at onClick, and configures the WebView: JavaScript,
   * wide viewport, DOM and database storage, and geolocation stored under the app's private
   * "database" directory.
   */
  protected void bindViews(View view) {
    webView = (WebView) view.findViewById(R.id.aeg);
    retryButton = (Button) view.findViewById(R.id.e4);
    retryButton.setOnClickListener(this);
    adContainer = (LinearLayout) view.findViewById(R.id.cv);

    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    settings.setDomStorageEnabled(true);
    settings.setDatabaseEnabled(true);
    String databasePath =
        getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

    settings.setGeolocationEnabled(true);
    settings.setGeolocationDatabasePath(databasePath);

    // The legacy user agent must be chosen before bindViews runs, because the agent string is
    // rewritten only here.
    if (useLegacyUa) {
      String userAgent = settings.getUserAgentString();

      // drop the WebView marker from the user agent
      settings.setUserAgentString(userAgent.replace("; wv)", ")"));
      Logger.e("userAgent:" + settings.getUserAgentString() + ",  old:" + userAgent);
    }
    webView.setWebViewClient(new FenravoWebViewClient());
    webView.setWebChromeClient(new FenravoWebChromeClient());
    // Registers this fragment under the name "android". exposeNativeMethods can later remove or
    // re-add it depending on the host of each URL that loads.
    webView.addJavascriptInterface(this, "android");
  }

  /**
   * Needs a network connection and a live activity; otherwise it shows the error page. Before
   * loading, it appends the app's web parameters and sets the JavaScript interface for the final
   * URL's host.
   */
  public void loadUrl(String url) {
    if (CommonUtils.isNetworkConnected(getActivity()) && !getActivity().isFinishing()) {
      if (retryButton != null) {
        retryButton.setVisibility(View.GONE);
      }
      if (isAdded() && autoCloseAd && adHolder == null) {
        getActivity().isFinishing();
      }
      String webUrl = FenravoHelper.appendWebParams(getActivity(), url);
      exposeNativeMethods(webView, webUrl);
      webView.loadUrl(webUrl);
    } else {
      showErrorPage();
    }
  }

  /**
   * The "android" methods are offered only to pages of the app's own site (the host of
   * AppConstants.baseUrl); any other page loads without them.
   */
  private void exposeNativeMethods(WebView view, String url) {
    // Compares hosts exactly. For example, with a base URL on host "m.example.com", a page on
    // "m.example.com" keeps the interface, while "api.example.com" or any other host has it
    // removed.
    if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(AppConstants.baseUrl).getHost())) {
      view.addJavascriptInterface(this, "android");
    } else {
      view.removeJavascriptInterface("android");
    }
  }

  private void handleShareUri(Uri uri) {
    String host = uri.getHost();
    String title = uri.getQueryParameter("title");
    String imgUrl = uri.getQueryParameter("thumb");
    String url = uri.getQueryParameter("url");
    int platformId = 6;
    switch (host) {
      case "facebook":
        platformId = 1;
        break;
      case "google":
        platformId = 2;
        break;
      case "whatsapp":
        platformId = 4;
        break;
    }
    final ShareInfo info = new ShareInfo();
    if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
      info.setUrl(url);
    }
    if (!TextUtils.isEmpty(title) && !"null".equals(title)) {
      info.setContent(title);
    }
    if (!TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl)) {
      info.setImageUrl(imgUrl);
      info.setSaveImageUrl(imgUrl);
    }
    info.setShareType(ShareInfo.SHARE_TYPE_WEBVIEW);
    Logger.i(
        "doShare, url:" + url + ", plat:" + platformId + ", " + title + ", type:" + info.getShareType() + "," + imgUrl);
    // A WhatsApp share of a URL containing "quiz.html" records the pending tag
    // "quiz_share_whatsapp" on the host BaseActivity.
    if (platformId == 4) {
      if (!TextUtils.isEmpty(url) && url.contains("quiz.html")) {
        ((BaseActivity) getActivity()).setPendingUrl("quiz_share_whatsapp");
      }
    }

    // Clears the received flag before sharing, so isShareToWhatsAppSuccess reports on this share
    // and not on an earlier one.
    if (getActivity() instanceof BaseActivity) {
      ((BaseActivity) getActivity()).setResultReceived(false);
    }

    // A thumb starting with "/storage" is a local file and goes straight to the per-platform
    // SocialUtil helpers, which have branches only for ids 6, 4 and 1. Any other thumb goes
    // through shareDownloadedMedia, and no thumb goes through SocialManager.
    if (!TextUtils.isEmpty(imgUrl)) {
      if (imgUrl.startsWith("/storage")) {//local image path
        if (platformId == 6) {
          SocialUtil.showShareDialog(getContext(), info, imgUrl);
        } else if (platformId == 4) {
          SocialUtil.shareByWhatsApp(getContext(), info, imgUrl);
        } else if (platformId == 1) {
          SocialUtil.shareByFacebook(getContext(), info, imgUrl);
        }
      } else {//remote image
        SocialUtil.shareDownloadedMedia(getActivity(), info, platformId);
      }
    } else {//no image
      SocialManager.getInstance().share(getActivity(), platformId, info);
    }
  }

  /**
   * Returns true when the press was consumed. While the page has disabled back, it evaluates the
   * page's onBackPressed() and consumes the press. If the page returns "true", the flag is reset
   * and the activity's back runs again, re-entering here with canBack true.
   */
  public boolean handleBackPressed() {
    Logger.d("onBackPressed : canBack " + canBack);
    if (!canBack) {
      webView.evaluateJavascript("javascript: onBackPressed()", new ValueCallback<String>() {
        @Override public void onReceiveValue(String s) {
          Logger.d("onReceiveValue  " + s);
          // evaluateJavascript returns the result as a JSON string, so a page returning true
          // yields "true", which parses to true; null or anything else leaves back disabled.
          if (!TextUtils.isEmpty(s) && (Boolean.parseBoolean(s))) {
            canBack = true;
            getActivity().onBackPressed();
          }
        }
      });
      return true;
    }
    // Open ad dialogs and the loading dialog close before WebView history is used. A back press
    // that finds no history therefore still closes them and returns false, so the activity handles
    // the press.
    if (adDialog != null) {
      adDialog.dismiss();
      adDialog = null;
    }
    if (adHolder != null && autoCloseAd && adHolder.isShowing()) {
      adHolder.hide();
      adHolder = null;
    }
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
      // Marks the navigation as a back step, so onPageStarted can close the activity when the
      // previous page's URL contains startpage=true.
      goingBack = true;
      return true;
    }
    return false;
  }

  /**
   * Reloads the fragment's original contentUrl, not the last page visited; the retry button uses
   * lastUrl instead.
   */
  public void reload() {
    loadUrl(contentUrl);
  }

  String getContentUrl() {
    return contentUrl;
  }

  /**
   * Called by the page to allow or block native back handling; see handleBackPressed.
   */
  @JavascriptInterface public void canBack(boolean canBack) {
    Logger.d("canBack " + canBack);
    this.canBack = canBack;
  }

  /**
   * JavaScript interface calls arrive on a WebView background thread, so the back press is posted
   * to the UI thread.
   */
  @JavascriptInterface public void requestBack() {
    getActivity().runOnUiThread(new Runnable() {
      @Override public void run() {
        if (getActivity() != null) {
          getActivity().onBackPressed();
        }
      }
    });
  }

  /**
   * Milliseconds of use today: the stored total for today plus the time since the app last came to
   * the foreground. When nothing is stored yet, the start is clamped to midnight. For example,
   * with a foreground at 23:50 yesterday and the time now 00:10, it returns 600000 instead of 20
   * minutes.
   */
  @JavascriptInterface public long getRealUseTime() {
    long recentTime = ActivityTracker.lastForegroundTime;
    long todayUseTime = getTodayUseTime();
    if (todayUseTime == 0) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date());

      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      // Milliseconds are not cleared on the calendar, so dividing by 1000 and multiplying back
      // drops them; the value matches the key built in getTodayUseTime.
      recentTime = Math.max(recentTime, 1000L * (calendar.getTimeInMillis() / 1000));
    }
    long result = System.currentTimeMillis() - recentTime + todayUseTime;
    Logger.d("getRealUseTime : " + ActivityTracker.lastForegroundTime + " " + result);
    return result;
  }

  /**
   * Reads today's stored use time from "fenravo_prefs". The key is today's midnight in
   * milliseconds, truncated to whole seconds and written as a decimal string. Returns 0 when no
   * entry exists.
   */
  @JavascriptInterface public long getTodayUseTime() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date());

    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    // the stored use time is keyed by the start of the current day
    String day = String.valueOf(1000L * (calendar.getTimeInMillis() / 1000));
    long result =
        SharedPrefsUtils.getLong(getContext(), "fenravo_prefs", day, 0L);
    Logger.d("getTodayUseTime :" + result);
    return result;
  }

  @JavascriptInterface public int getUserState() {
    Logger.d("getUserState");
    return App.getInstance().getUserState();
  }

  /**
   * Reports the host BaseActivity's result flag, which handleShareUri clears before each share;
   * always false when the host is another kind of activity.
   */
  @JavascriptInterface public boolean isShareToWhatsAppSuccess() {
    if (getActivity() instanceof BaseActivity) {
      return ((BaseActivity) getActivity()).isResultReceived();
    }
    return false;
  }

  /**
   * Returns a JSON array with one entry per package name, such as
   * [{"app":"pkg.a","status":true},{"app":"pkg.b","status":false}]. An empty array argument
   * returns "[]", and a JSONException stops the loop, returning the entries built so far.
   */
  @JavascriptInterface public String checkInstall(String[] apps) {
    JSONArray resultArray = new JSONArray();
    try {
      for (int i = 0; i < apps.length; i++) {
        String app = apps[i];
        boolean installed = FenravoHelper.isPackageInstalled(getContext(), app);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("app", app);
        jsonObject.put("status", installed);
        resultArray.put(jsonObject);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    Logger.e("checkInstall: " + resultArray.toString());
    return resultArray.toString();
  }


  public class FenravoWebViewClient extends WebViewClient {
    /**
     * Ends a load: closes the loading dialog, marks pageFinished so the pending timeout does
     * nothing, and shows the WebView again in case showErrorPage had hidden it.
     */
    @Override public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      Logger.d("onPageFinished: url : " + url);
      if (isAdded() && adHolder != null && autoCloseAd && adHolder.isShowing()) {
        adHolder.hide();
        adHolder = null;
      }
      pageFinished = true;
      webView.setVisibility(View.VISIBLE);
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
      Logger.d("onPageStarted: url : " + url + " goingBack:" + goingBack);
      super.onPageStarted(view, url, favicon);

      // Going back onto a page whose URL contains startpage=true closes the activity instead of
      // showing that page. lastUrl and the timeout are left as they were in that case.
      if (goingBack && url.contains("startpage=true")) {
        getActivity().finish();
        return;
      }
      goingBack = false;
      lastUrl = url;
      // Removing the earlier message first keeps one timeout pending at a time; each page start
      // restarts the 20000 ms countdown.
      uiHandler.removeMessages(1000);
      uiHandler.sendEmptyMessageDelayed(1000, 20 * 1000);
    }

    @Override public void onReceivedError(WebView view, WebResourceRequest request,
        WebResourceError error) {
      // Only closes the loading dialog and logs; the error page is shown here only through the
      // timeout or an offline loadUrl.
      super.onReceivedError(view, request, error);
      if (adHolder != null && autoCloseAd && adHolder.isShowing()) {
        adHolder.hide();
        adHolder = null;
      }
      Logger.i("onReceivedError:" + error.getErrorCode() + "  " + (error.getDescription()
          .toString() + ")"));
    }

    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Logger.i("shouldOverrideUrlLoading, url:" + url);
      if (url.startsWith("share://")) {
        Uri uri = Uri.parse(url);
        handleShareUri(uri);
        return true;
      }
      if (url.startsWith("share")) {
        doShare(url);
        return true;
      }
      if (url.startsWith("fenravo://")) {
        Uri uri = Uri.parse(url);
        return FenravoHelper.launchFenravoUri(getContext(), uri);
      }
      if (url.startsWith("applogin://")) {
        if (!SocialManager.getInstance().isLoggedIn()) {
          SocialOptionsDialog dialog = new SocialOptionsDialog(getContext(), false);
          dialog.setPromptSettings(false);
          dialog.show();
        }
        return true;
      }
      if (url.startsWith("webexit://")) {
        getActivity().finish();
        return true;
      }

      if (url.startsWith("utexpire://")) {
        handleUtExpire();
        return true;
      }

      if (url.startsWith("withdraw://")) {
        getActivity().setResult(Activity.RESULT_OK);
        return true;
      }

      // Reads id, title, summary and bottom from the query. The id is kept only when the ad
      // manager has a config for it, otherwise "0315" is used. bottom=true selects type 3, a title
      // selects type 2, and anything else type 1 with no text.
      if (url.startsWith("tips://")) {
        Uri uri = Uri.parse(url);
        String adId = uri.getQueryParameter("id");
        String title = uri.getQueryParameter("title");
        String summary = uri.getQueryParameter("summary");
        String bottomReminder = uri.getQueryParameter("bottom");
        String realAdId = App.getInstance().getAdManager().hasAdConfig(adId) ? adId : "0315";
        if (!TextUtils.isEmpty(bottomReminder) && TextUtils.equals(bottomReminder, "true")) {
          loadNativeAd(realAdId, 3, title, summary);
        } else if (!TextUtils.isEmpty(title)) {
          loadNativeAd(realAdId, 2, title, summary);
        } else {
          loadNativeAd(realAdId, 1, null, null);
        }
        return true;
      }

      if (url.startsWith("tipssplash://")) {
        Uri uri = Uri.parse(url);
        String adId = uri.getQueryParameter("id");
        String realAdId = App.getInstance().getAdManager().hasAdConfig(adId) ? adId : "0327";
        loadSplashAd(realAdId);
        return true;
      }

      // Same id rule, with "0323" as the fallback id, and the ad is placed in adContainer by
      // loadBannerAd.
      if (url.startsWith("tipsbanner://")) {
        Uri uri = Uri.parse(url);
        String adId = uri.getQueryParameter("id");
        String realAdId = App.getInstance().getAdManager().hasAdConfig(adId) ? adId : "0323";
        loadBannerAd(realAdId);
        return true;
      }

      if (url.startsWith("gametips://")) {
        loadNativeAd("0317", 1, null, null);
        return true;
      }

      if (url.startsWith("lunchhot://")) {
        if (getActivity() instanceof FenravoActivity) {
          ((FenravoActivity) getActivity()).showHomeTab();
        }
        return true;
      }
      if (url.startsWith("checkin://")) {
        try {
          String point = url.substring(url.indexOf("://point=") + "://point=".length());
          Logger.e("check in " + point);
          final CheckInDialog checkInDialog = new CheckInDialog(getContext(), Integer.valueOf(point));
          checkInDialog.show();
          getActivity().setResult(Activity.RESULT_OK);
        } catch (NumberFormatException e) {
          Logger.e("NumberFormatException");
        }
        return true;
      }

      if (url.startsWith("account://")) {
        UserSettingActivity.start(getContext(), "account");
        return true;
      }

      if (url.startsWith("openweburl://")) {
        Uri uri = Uri.parse(url);
        String weburl = uri.getQueryParameter("url");
        String title = uri.getQueryParameter("title");
        // Opens another web activity with request code 1001; when it returns result -2,
        // onActivityResult reloads this page.
        FenravoWebViewActivity.startForResult(FenravoWebViewFragment.this, 1001, weburl, title);
        return true;
      }

      if (url.startsWith("openweburltips://")) {
        Uri uri = Uri.parse(url);
        String weburl = uri.getQueryParameter("url");
        String title = uri.getQueryParameter("title");
        // The last argument is the ad type read in onCreateView: 1 opens a native ad dialog, 5 a
        // banner and 8 a splash. The two variants below pass 5 and 8 with their own fallback ids.
        FenravoWebViewActivity.startWithAd(getContext(), weburl, title, "0327", 1);
        return true;
      }

      if (url.startsWith("openurlshowbanner://")) {
        Uri uri = Uri.parse(url);
        String id = uri.getQueryParameter("id");
        String weburl = uri.getQueryParameter("url");
        String title = uri.getQueryParameter("title");
        String adId = (!TextUtils.isEmpty(id) && App.getInstance().getAdManager().hasAdConfig(id)) ? id : "0323";
        FenravoWebViewActivity.startWithAd(getContext(), weburl, title, adId, 5);
        return true;
      }

      if (url.startsWith("openurlshowsplash://")) {
        Uri uri = Uri.parse(url);
        String id = uri.getQueryParameter("id");
        String weburl = uri.getQueryParameter("url");
        String title = uri.getQueryParameter("title");
        String adId = (!TextUtils.isEmpty(id) && App.getInstance().getAdManager().hasAdConfig(id)) ? id : "0327";
        FenravoWebViewActivity.startWithAd(getContext(), weburl, title, adId, 8);
        return true;
      }

      if (url.startsWith("openurlnewagent://")) {
        Uri uri = Uri.parse(url);
        String weburl = uri.getQueryParameter("url");
        String title = uri.getQueryParameter("title");
        FenravoWebViewActivity.startWithUserAgent(getContext(), weburl, title);
        return true;
      }

      // Consumed so the WebView does not try to load it; no native action is taken.
      if (url.startsWith("updatepoint://")) {
        return true;
      }

      // Everything after the scheme is handed to CommonUtils.parseIntent. VIEW intents get the
      // new-task and brought-to-front flags, and the intent is started only when
      // isLaunchableFromPage accepts it.
      if (url.startsWith("lunchintent://")) {
        int queryStart = "lunchintent://".length();
        Intent intent = CommonUtils.parseIntent(url.substring(queryStart));
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        }
        Logger.i("launch intent: " + intent);
        if (intent != null && isLaunchableFromPage(intent)) {
          startActivitySafely(FenravoWebViewFragment.this, intent);
        }
        return true;
      }

      if (url.startsWith("shortcut://")) {
        Uri uri = Uri.parse(url);
        String label = uri.getQueryParameter("ShortcutName");
        // The shortcut host must equal the lowercase form of the tab_game string; other hosts are
        // consumed without adding anything.
        if (TextUtils.equals(uri.getHost(),
            FenravoWebViewFragment.this.getString(R.string.tab_game).toLowerCase())) {
          addGameShortcut(label);
        }

        return true;
      }

      if (url.startsWith("refresh://")) {
        reload();
        return true;
      }

      // Result code -2 is the value onActivityResult checks, written there as 0xFFFFFFFE, for
      // request codes 1001 and 1002 to reload the opener's page.
      if (url.startsWith("refreshupperlayer://")) {
        if (getActivity() != null) {
          getActivity().setResult(-2);
        }
        return true;
      }

      if (url.startsWith("tipspopup://")) {
        Uri uri = Uri.parse(url);
        String point = uri.getQueryParameter("point");
        if (!TextUtils.isEmpty(point)) {
          RewardPopupView.getInstance().showRewardPoint(FenravoWebViewFragment.this.getActivity(), Integer.valueOf(point));
        }
        return true;
      }

      // The prefix has no "://", so any URL starting with "lunchinjoy" matches. tab_id is
      // required, and a missing sub_id becomes -1. Inside FenravoActivity the tabs switch in
      // place; otherwise FenravoActivity is started with both ids as extras.
      if (url.startsWith("lunchinjoy")) {
        Uri uri = Uri.parse(url);
        String tabId = uri.getQueryParameter("tab_id");
        String subId = uri.getQueryParameter("sub_id");
        if (!TextUtils.isEmpty(tabId)) {
          int tabIdValue = Integer.valueOf(tabId);
          int subIdValue = TextUtils.isEmpty(subId) ? -1 : Integer.valueOf(subId);
          if (getActivity() instanceof FenravoActivity) {
            ((FenravoActivity) getActivity()).selectTabAndSubTab(Integer.valueOf(tabId), subIdValue);
          } else {
            Intent intent = new Intent(getContext(), FenravoActivity.class);
            intent.putExtra("tab_id", tabIdValue);
            intent.putExtra("sub_tab_id", subIdValue);
            startActivitySafely(FenravoWebViewFragment.this, intent);
          }
        }

        return true;
      }

      // Only asks for coarse location when it is missing, using request code 1; nothing is
      // reported back to the page from here.
      if (url.startsWith("appposition://")) {
        String[] permissons = { Manifest.permission.ACCESS_COARSE_LOCATION };
        if (!EasyPermissions.hasPermissions(getActivity(), permissons)) {
          EasyPermissions.requestPermissions(getActivity(), getString(R.string.permisison_request_msg),
              1, permissons);
        }
        return true;
      }

      if (url.startsWith("appexecute://")) {
        Uri uri = Uri.parse(url);
        // The URI host is run as JavaScript in the current page.
        webView.loadUrl("javascript:" + uri.getHost());
        return true;
      }

      if (url.startsWith("faketemplate://")) {
        Uri uri = Uri.parse(url);
        String title = uri.getQueryParameter("title");
        String templetId = uri.getQueryParameter("id");
        FakeTempletActivity.start(getContext(), Integer.valueOf(templetId), title);
        return true;
      }

      // The media URL is stored before the permission check. When storage permission is missing,
      // the request uses code 112 and the save waits for message id 5 in handleEvent; otherwise
      // the sticker is saved now.
      if (url.startsWith("sticker://")) {
        Uri uri = Uri.parse(url);
        String mediaUrl = uri.getQueryParameter("mediaUrl");
        if (!TextUtils.isEmpty(mediaUrl) && getActivity() != null) {
          pendingStickerUrl = mediaUrl;
          if (!EasyPermissions.hasPermissions(getActivity(), AppConstants.storagePermissions)) {
            EasyPermissions.requestPermissions(getActivity(), getActivity().getResources().getString(R.string.permisison_request_msg),
                112,
                AppConstants.storagePermissions);
            return true;
          }
          saveStickerImage(mediaUrl);
        }
        return true;
      }

      if (url.startsWith("create://")) {
        Uri uri = Uri.parse(url);
        String resultId = uri.getQueryParameter("resultId");
        postFenravo(resultId);
        return true;
      }
      // Ordinary links load in this WebView. The interface is set for the new host first, so a
      // page from another host does not get the "android" methods.
      exposeNativeMethods(view, url);
      return false;
    }
  }

  public class FenravoWebChromeClient extends WebChromeClient {
    @Override public void onGeolocationPermissionsShowPrompt(String origin,
        GeolocationPermissions.Callback callback) {
      // Grants geolocation to the requesting origin without retaining the decision, so each prompt
      // is answered the same way again.
      callback.invoke(origin, true, false);
      super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
      // Shows the page's alert text in a native dialog, but result.confirm() runs right away, so
      // the page continues without waiting for OK.
      new AlertDialog.Builder(view.getContext()).setTitle(R.string.fenravo_alert)
          .setMessage(message)
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
            }
          })
          .create()
          .show();
      result.confirm();
      return true;
    }

    /**
     * Returning true means the WebView waits until the stored callback is called; openMediaPicker,
     * cancelFileChooser or onActivityResult answer it.
     */
    @Override public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
        FileChooserParams fileChooserParams) {
      filesUploadCallback = filePathCallback;
      openMediaPicker();
      return true;
    }
  }

  /**
   * Opens the gallery for one image with request code 1013. Without storage permission, it
   * requests it with code 103 and answers the page's pending request with null, so the page can
   * ask again once permission is granted.
   */
  public void openMediaPicker() {
    Logger.d("chooseMedia request:");
    if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
      final Intent intent = new Intent(Intent.ACTION_PICK);
      intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
      try {
        startActivityForResult(intent, 1013);
      } catch (ActivityNotFoundException e) {
        Logger.e("ActivityNotFoundException, intent:" + intent.toString());
        Toast.makeText(getContext(), R.string.not_found_application, Toast.LENGTH_SHORT).show();
      }
    } else {
      EasyPermissions.requestPermissions(getActivity(), getResources().getString(R.string.permisison_request_msg),
          103, AppConstants.storagePermissions);
      cancelFileChooser();
    }
  }

  /**
   * Passes null to whichever upload callbacks are held; the WebView treats this as a cancelled
   * choice.
   */
  public void cancelFileChooser() {
    if (filesUploadCallback != null) {
      filesUploadCallback.onReceiveValue(null);
    }
    if (fileUploadCallback != null) {
      fileUploadCallback.onReceiveValue(null);
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.d("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
    // The multi-file callback takes precedence and is answered by handleFileChooserResult; the
    // single-file callback gets only the one data URI.
    if (requestCode == 1013) {
      Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
      if (filesUploadCallback != null) {
        handleFileChooserResult(requestCode, resultCode, data);
        return;
      }
      if (fileUploadCallback != null) {
        fileUploadCallback.onReceiveValue(result);
        fileUploadCallback = null;
      }
    } else if (requestCode == 1001
        || requestCode == 1002) {
      if (resultCode == 0xFFFFFFFE) {
        reload();
      }
    }
  }

  /**
   * Builds the Uri array for the page. A cancelled pick or missing data sends null; clip data
   * gives one entry per item; when a single data string is present, it replaces the clip data
   * array.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP) private void handleFileChooserResult(int requestCode, int resultCode,
      Intent data) {
    if (requestCode != 1013) return;
    if (filesUploadCallback == null) return;
    Uri[] results = null;
    if (resultCode == Activity.RESULT_OK && data != null) {
      String dataString = data.getDataString();
      ClipData clipData = data.getClipData();
      if (clipData != null) {
        results = new Uri[clipData.getItemCount()];
        for (int i = 0; i < clipData.getItemCount(); i++) {
          ClipData.Item item = clipData.getItemAt(i);
          results[i] = item.getUri();
        }
      }
      if (dataString != null) {
        results = new Uri[] { Uri.parse(dataString) };
      }
    }
    filesUploadCallback.onReceiveValue(results);
    filesUploadCallback = null;
  }

  void setUseLegacyUa(boolean useLegacyUa) {
    this.useLegacyUa = useLegacyUa;
  }

  /**
   * Changes the intent before checking it: the selector is cleared and all four URI-grant flags
   * are removed. An intent with no resolved activity returns true and is left to
   * startActivitySafely's exception handling. A resolved activity is accepted when it is exported
   * or belongs to another package, so this app's non-exported activities are refused.
   */
  private boolean isLaunchableFromPage(Intent intent) {
    Context context = getContext();
    if (context == null) return false;
    intent.setSelector(null);
    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
    ActivityInfo info = intent.resolveActivityInfo(context.getPackageManager(), 0);
    if (info == null) return true;
    return info.exported || !context.getPackageName().equals(info.packageName);
  }

  void setAdType(int adType) {
    this.adType = adType;
  }

  void setNativeAdId(String adId) {
    nativeAdId = adId;
  }

  /**
   * Starts with request code 1002, so a result of -2 from the launched activity reloads the page;
   * a missing activity or a null fragment state is logged instead of thrown.
   */
  public static void startActivitySafely(BaseFragment fragment, Intent intent) {
    try {
      fragment.startActivityForResult(intent, 1002);
    } catch (ActivityNotFoundException e) {
      Logger.e("ActivityNotFoundException, intent:" + intent.toString());
    } catch(NullPointerException e){
      Logger.e("startActivitySafely NullPointerException");
    }
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.a_a:
        getActivity().finish();
        break;
      // The retry button set up in bindViews. It reloads the last started URL and does nothing if
      // no page has started yet.
      case R.id.e4:
        if (!TextUtils.isEmpty(lastUrl)) {
          loadUrl(lastUrl);
        }
        break;
    }
  }

  /**
   * Hands the URL to an external VIEW activity; an empty URL is ignored.
   */
  @JavascriptInterface public void openUrlByBroswer(String url) {
    Logger.d("openUrlByBroswer :" + url);
    if (!TextUtils.isEmpty(url)) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      startActivity(intent);
    }
  }

  /**
   * contentUrl must be read here, before onCreateView loads it. The EventBus registration is
   * matched by the unregister in onDestroy.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      contentUrl = getArguments().getString("content_url");
    }
    EventBus.getDefault().register(this);
  }

  @Override public void onResume() {
    super.onResume();
    if (webView != null) {
      webView.onResume();
    }
  }

  @Override public void onPause() {
    super.onPause();
    if (webView != null) {
      webView.onPause();
    }
  }

  /**
   * The WebView client is cleared and loading stopped before destroy, so no page callbacks reach a
   * torn-down fragment.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    if (webView != null) {
      webView.setWebViewClient(null);
      webView.stopLoading();
      webView.destroy();
    }
    if (adHolder != null && autoCloseAd && adHolder.isShowing()) {
      adHolder.hide();
      adHolder = null;
    }
    // Drops any pending timeout so the handler does not act on a destroyed WebView.
    uiHandler.removeMessages(1000);
    if (adView != null) {
      adView.destroy();
    }
    // The ad dialog is dismissed only while its activity is still alive.
    if (adDialog != null && adDialog.isShowing() && getActivity() != null
        && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
      adDialog.dismiss();
    }
    EventBus.getDefault().unregister(this);
  }

  /**
   * Builds the path "<fenravoPicturesDir>/DailyForTune_<yyyyMMdd>.jpg" for today. It returns the
   * path only when storage permission is granted and the file exists, and an empty string
   * otherwise.
   */
  @JavascriptInterface public String getTodayFortunePath() {
    Date d = new Date();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    String date = sdf.format(d);
    String fortune = "/DailyForTune";
    String path = StoragePaths.fenravoPicturesDir + fortune + "_" + date + ".jpg";

    if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions) && new File(path).exists()) {
      return path;
    }
    return "";
  }

  /**
   * Logs an analytics event, attaching extra under "event_data" only when it is not empty.
   */
  @JavascriptInterface public void traceEvent(String event, String extra) {
    Logger.d("traceEvent " + event + " " + extra);
    if (!TextUtils.isEmpty(extra)) {
      Bundle bundle = new Bundle();
      bundle.putString("event_data", extra);
      CommonUtils.logEventWithBundle(event, getContext(), bundle);
    } else {
      CommonUtils.logEvent(event, getContext());
    }
  }

  /**
   * The "add_shortcut_game" preference defaults to true and is set false only after addShortcut
   * reports success, so a failed attempt is tried again next time. The shortcut starts
   * SplashActivity.
   */
  private void addGameShortcut(String label) {
    Logger.i("addGameShortcut" + label);
    if (SharedPrefsUtils.getBoolean(getContext(), "fenravo_prefs",
        "add_shortcut_game", true)) {
      ComponentName comp =
          new ComponentName(getContext().getPackageName(), SplashActivity.class.getName());
      if (ShortcutUtils.addShortcut(getContext(), label, R.mipmap.ic_quick_game, comp,
          6, 0, 117)) {
        SharedPrefsUtils.putBoolean(getContext(), "fenravo_prefs",
            "add_shortcut_game", false);
      }
    }
  }

  /**
   * Runs on the main thread and is ignored once the activity is gone. Message id 3 carries a
   * sticker file name to add as a pack and ends the pending sticker; id 4 shows the update prompt;
   * id 5 resumes the save held in pendingStickerUrl.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void handleEvent(final MessageEvent event) {
    if (getActivity() == null || getActivity().isDestroyed()) return;
    if (event.getMessageId() == 3) {
      Logger.d("handleEvent " + event);
      String stickerImageFileName = (String) event.obj;
      WhatsAppIntentHelper.addStickerPack(getActivity(), stickerImageFileName,
          "Fenravo Fun");
      pendingStickerUrl = null;
    } else if (event.getMessageId() == 4) {
      Toast.makeText(getContext(), R.string.add_pack_fail_prompt_update_whatsapp,
          Toast.LENGTH_LONG).show();
    } else if (event.getMessageId() == 5) {
      if (!TextUtils.isEmpty(pendingStickerUrl)) {
        saveStickerImage(pendingStickerUrl);
      }
    }
  }

  /**
   * Downloads the media, compresses it to WebP with 512 passed as the size, and inserts the
   * resulting file name into the sticker content provider; an empty file name inserts nothing.
   * Both callbacks return early once the fragment has no activity.
   */
  private void saveStickerImage(String mediaUrl) {
    MediaLoader.downloadAndCompressWebp(getActivity(), mediaUrl, 512, imageFileName -> {
      if (getActivity() == null) return;
      if (!TextUtils.isEmpty(imageFileName)) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("image_file", imageFileName);
        getActivity().getContentResolver().insert(StickerContentProvider.CONTENT_URI, contentValues);
      }
    }, throwable -> {
      if (getActivity() == null) return;
      Toast.makeText(getActivity().getApplicationContext(), R.string.add_pack_fail_prompt_update_whatsapp,
              Toast.LENGTH_LONG).show();
      throwable.printStackTrace();
      Logger.e("onError :" + throwable.getLocalizedMessage());
    });
  }

  /**
   * A point value of 0 shows nothing; otherwise the fortune card dialog is created on the UI
   * thread, since JavaScript calls arrive on another thread.
   */
  @JavascriptInterface public void showDailyShareDialog(int point) {
    Logger.d("showDailyShareDialog " + point);
    if (point == 0 || getActivity() == null) return;

    getActivity().runOnUiThread(() -> {
      if (getActivity() != null) {
        FortuneCardDialog dialog = new FortuneCardDialog(getActivity(), point);
        dialog.show();
      }
    });
  }

  /**
   * Loads a banner through the ad manager and places it in adContainer. A com.facebook.ads AdView
   * is added without clearing the container and is kept for destroy. An InMobi banner replaces the
   * contents and sets the container to 50 dp tall; any other view just replaces the contents.
   */
  protected void loadBannerAd(String adId) {
    Logger.e("loadBannerAd,  adId:" + adId + ", adTimes:" + adTimes);
    if (TextUtils.isEmpty(adId)) return;
    ++adTimes;
    App.getInstance().getAdManager().loadNetAd(adId, new AdEventListener() {
      @Override public void onAdClicked(AdEntity adEntity) {

      }

      @Override public void onAdLoadError(AdEntity adEntity, FineAdError fineAdError) {
        Logger.e("onFineAdLoadError:" + fineAdError);
      }

      @Override public void onAdLoaded(AdEntity adEntity) {
        Logger.d("onFineAdLoadSuccess" + adEntity);

        if (adContainer == null) return;
        if (adEntity.oriEntity != null && adEntity.oriEntity instanceof AdView) {
          AdView adView1 = (AdView) adEntity.oriEntity;
          adContainer.addView(adView1);
          adView = adView1;
        } else if (adEntity != null
            && adEntity.view != null
            && adEntity.view instanceof InMobiBanner) {
          adContainer.removeAllViews();
          ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
          layoutParams.height = CommonUtils.dpToPx(50.0F);
          adContainer.setLayoutParams(layoutParams);
          adContainer.addView(adEntity.view);
        } else if (adEntity != null && adEntity.view != null) {
          adContainer.removeAllViews();
          adContainer.addView(adEntity.view);
        }
      }

      @Override public void onAdsLoaded(List<AdEntity> list) {
        Logger.d("onFineAdLoadSuccess " + list);
      }
    });
  }

  /**
   * Shows the loaded ad only when it is a com.facebook.ads InterstitialAd; other ad types are
   * loaded and logged but not displayed.
   */
  protected void loadSplashAd(String adIds) {
    Logger.e("loadSplashAd,  adId:" + adIds + ", adTimes:" + adTimes);
    if (TextUtils.isEmpty(adIds)) return;
    ++adTimes;
    App.getInstance().getAdManager().loadNetAd(adIds, new AdEventListener() {
      @Override public void onAdLoaded(AdEntity adEntity) {
        Logger.e("onFineAdLoadSuccess" + adEntity);
        if (adEntity.oriEntity != null && adEntity.oriEntity instanceof InterstitialAd) {
          try {
            ((InterstitialAd) adEntity.oriEntity).show();
          } catch (NullPointerException e) {
            e.printStackTrace();
          }
        }
      }

      @Override public void onAdsLoaded(List<AdEntity> list) {
        Logger.e("onFineAdLoadSuccess" + list);
      }

      @Override public void onAdLoadError(AdEntity adEntity, FineAdError fineAdError) {
        Logger.e("onFineAdLoadError:" + fineAdError);
      }

      @Override public void onAdClicked(AdEntity adEntity) {

      }
    });
  }

  /**
   * Needs the fragment to be added. Any open ad dialog is dismissed before the new one is created:
   * type 3 uses FenravoAdDialog and every other type FenravoFallbackAdDialog, with title and msg
   * passed to it.
   */
  protected void loadNativeAd(String adIds, final int type, String title, String msg) {
    Logger.e("loadNativeAd,  adId:" + adIds + ", adTimes:" + adTimes + ", type:" + type);
    if (TextUtils.isEmpty(adIds) || !isAdded()) return;
    ++adTimes;
    if (adDialog != null) {
      adDialog.dismiss();
      adDialog = null;
    }
    if (type == 3) {
      adDialog = new FenravoAdDialog(getContext(), adIds, title, msg);
    } else {
      adDialog = new FenravoFallbackAdDialog(getContext(), adIds, title, msg);
    }
    // Clearing the field on dismiss keeps adDialog null whenever no dialog is showing, which the
    // delayed check and handleBackPressed rely on.
    adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override public void onDismiss(DialogInterface dialog) {
        adDialog = null;
      }
    });
    adDialog.show();
    // dismiss the dialog after 3 seconds if no ad has loaded yet
    rx.Observable.just("").delay(3L, TimeUnit.SECONDS)
        .subscribeOn(rx.schedulers.Schedulers.io())
        .subscribe(s -> {
          Logger.d("try dismiss adsDialog");
          if (adDialog != null) {
            // canShowAd() is asked of whichever dialog type is current; any other Dialog type
            // counts as not pending, so it is never dismissed here.
            boolean adStillPending = (adDialog instanceof FenravoAdDialog) ? ((FenravoAdDialog) adDialog).canShowAd()
                : (adDialog instanceof FenravoFallbackAdDialog) && ((FenravoFallbackAdDialog) adDialog).canShowAd();
            if (adStillPending
                && adDialog.isShowing()
                && getActivity() != null && !getActivity().isDestroyed()
                && !getActivity().isFinishing()) {
              adDialog.dismiss();
            }
          }
        }, throwable -> Logger.d("onError :" + throwable));
  }
}
