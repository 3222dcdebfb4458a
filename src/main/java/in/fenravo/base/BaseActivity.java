/*
 * An abstract activity base that styles the system bars through a skin manager, listens for screen
 * and system-dialog broadcasts from onCreate to onDestroy, routes granted runtime permissions to
 * attached fragments or EventBus messages, and resolves the device location to an address. onPause
 * pauses the current video player inside the content root and records the time. onResume resumes
 * that player only if the screen went off in between, reports an app-open event at most hourly,
 * and calls reloadData after more than an hour away. Callers that need data after a permission
 * grant store it first with setPermissionCache, and onPermissionsGranted reads it back for codes
 * 100, 101 and 116.
 */
package in.fenravo.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.orhanobut.logger.Logger;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zhy.changeskin.SkinManager;

import rx.Subscriber;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

import in.fenravo.App;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.MessageEvent;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialUtil;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.ui.contribute.ContributeFragment;
import in.fenravo.ui.fakebook.FakeTempletFragment;
import in.fenravo.ui.home.FenravoHomeFragment;
import in.fenravo.ui.userCenter.UserSettingFragment;
import in.fenravo.ui.whatsappstatus.FenravoStatusFragment;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.FenravoHelper;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.SharedPrefsUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

  /**
   * Set to true only by onActivityResult, for request code 11009 with RESULT_OK. It is never reset
   * here, so subclasses that poll isResultReceived must clear it themselves through
   * setResultReceived.
   */
  private boolean resultReceived;
  /**
   * When the 11009 result arrives and this is non-empty, it is passed to CommonUtils.logEvent.
   */
  private String pendingUrl;
  /**
   * The last skin resource names given to setSystemBarColor, kept so setSkinMode can reapply the
   * bar colors after the skin changes.
   */
  private String statusBarResName = "statusbar_bg";
  private String navigationBarResName = "navigationbar_bg";
  /**
   * Millisecond timestamp of the last onPause. Here 0 means nothing to check, and onResume resets
   * it to 0 only when an account id is present.
   */
  private long pauseTime = 0;
  /**
   * When non-null, this overrides the skin color for the status bar in setSystemBarColor. It holds
   * a resolved ARGB color that setSystemBarColorAndFlags sets from a resource id.
   */
  protected Integer statusBarColor;
  /**
   * A negative value means unset, so applySystemBarStyle falls back to the stable, hide-navigation
   * and fullscreen layout flags.
   */
  protected int systemUiFlags = -1;
  public int baseUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
  /**
   * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts for the whole
   * life of the activity.
   */
  protected BaseActivity.ScreenReceiver screenReceiver = new BaseActivity.ScreenReceiver();
  /**
   * Object and type stored by setPermissionCache and read by onPermissionsGranted for codes 100,
   * 101 and 116. They stay until the next setPermissionCache call overwrites them.
   */
  private Object permissionCacheObject;
  private int permissionCacheType;
  /**
   * Set true when the screen turns off and false on the home or recents key or on resume. onResume
   * uses it to decide whether to restart the video.
   */
  private boolean pendingRefresh = false;
  /**
   * Kept so the previous listener can be removed before a new registration, and again in
   * onDestroy.
   */
  private LocationListener locationListener;

  /**
   * There is no break, so every attached fragment of either type is asked to pick an image, not
   * just the first one found.
   */
  private void startPictureChooser() {
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    if (fragments != null && fragments.size() > 0) {
      for (Fragment fragment : fragments) {
        Logger.d("choosePicture fragment:" + fragment);
        if (fragment instanceof FakeTempletFragment) {
          ((FakeTempletFragment) fragment).choosePicture();
        } else if (fragment instanceof UserSettingFragment) {
          ((UserSettingFragment) fragment).pickImageFromGallery();
        }
      }
    }
  }

  /**
   * Uses reflection to reach Activity's private mActivityInfo and set its screenOrientation to
   * unspecified. It returns false and prints the stack trace if the field is missing or
   * inaccessible. onCreate calls it only on API 26 with a translucent window, which pairs with
   * setRequestedOrientation ignoring requests on that API level.
   */
  private boolean clearScreenOrientation() {
    try {
      Field field = Activity.class.getDeclaredField("mActivityInfo");
      field.setAccessible(true);
      ActivityInfo activityInfo = (ActivityInfo) field.get(this);
      activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
      field.setAccessible(false);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  @SuppressLint("MissingPermission") private void requestLocation() {
    LocationManager locationManager =
        (LocationManager) getSystemService(Context.LOCATION_SERVICE);

    Location location = null;
    // Passing true limits the list to enabled providers, so a disabled GPS is skipped before
    // getLastKnownLocation is tried.
    List<String> providers = locationManager.getProviders(true);
    if (providers.contains(LocationManager.GPS_PROVIDER)) {
      //如果GPS
      location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }
    if (location == null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
      //如果是Network
      location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
    Logger.e("getLocation: " + location);
    // A cached fix is geocoded at once. Otherwise the code tries the best provider under the
    // criteria below and then also registers for live GPS updates.
    if (location != null) {
      reverseGeocodeLocation(location);
    } else {

      Logger.e("getLocation requestLocationUpdates: ");
      Criteria crit = new Criteria();
      crit.setAccuracy(Criteria.ACCURACY_FINE);
      crit.setAltitudeRequired(false);
      crit.setBearingRequired(false);
      crit.setCostAllowed(true);
      crit.setPowerRequirement(Criteria.POWER_LOW);

      // getBestProvider returns null when no enabled provider matches, hence the empty check
      // before the lookup.
      String bestProvider = locationManager.getBestProvider(crit, true);
      if (!TextUtils.isEmpty(bestProvider)) {
        location = locationManager.getLastKnownLocation(
            locationManager.getBestProvider(crit, true)
        );
      }
      Logger.d("getLocation " + location);
      if (location != null) {
        reverseGeocodeLocation(location);
      }

      // Updates are requested every 10000 ms or 10 m on GPS. IllegalArgumentException covers a
      // device without a GPS provider, and SecurityException covers a missing fine-location grant.
      // Both are only logged.
      try {
        // Removing the old listener first keeps at most one registration from this activity.
        if (locationListener != null) {
          locationManager.removeUpdates(locationListener);
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10,
            locationListener = new LocationListener() {
              @Override public void onLocationChanged(Location location) {
              }

              @Override public void onStatusChanged(String provider, int status, Bundle extras) {

              }

              @Override public void onProviderEnabled(String provider) {

              }

              @Override public void onProviderDisabled(String provider) {

              }
            });
      } catch (IllegalArgumentException e) {
        Logger.e("requestLocationUpdates IllegalArgumentException, not find GPS");
      } catch (SecurityException se) {
        Logger.e("requestLocationUpdates gps location provider requires ACCESS_FINE_LOCATION permission.");
      }
    }
  }

  /**
   * Only the first attached FenravoStatusFragment is loaded. When none is attached, event id 6 is
   * posted so a fragment that appears later can load.
   */
  private void loadStatusFragment() {
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    if (fragments != null && fragments.size() > 0) {
      for (Fragment fragment : fragments) {
        Logger.d("initStatus fragment:" + fragment);
        if (fragment instanceof FenravoStatusFragment) {
          FenravoStatusFragment fenravoStatusFragment = (FenravoStatusFragment) fragment;
          fenravoStatusFragment.onLoad();
          return;
        }
      }
    }
    MessageEvent event = new MessageEvent("init_status");
    event.setMessageId(6);
    EventBus.getDefault().post(event);
  }

  /**
   * Reads the framework's internal Window styleable array and calls
   * ActivityInfo.isTranslucentOrFloating on the theme's attributes, both by reflection. It returns
   * false if any step throws.
   */
  private boolean isWindowTranslucent() {
    boolean translucent = false;
    try {
      int[] stylable = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
      TypedArray ta = obtainStyledAttributes(stylable);
      Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
      m.setAccessible(true);
      translucent = (boolean) m.invoke(null, ta);
      m.setAccessible(false);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return translucent;
  }

  /**
   * Each attached UserSettingFragment is asked to take a photo. With none attached, nothing
   * happens.
   */
  private void onStartCamera() {
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    if (fragments != null && fragments.size() > 0) {
      for (Fragment fragment : fragments) {
        Logger.d("startCamera fragment:" + fragment);
        if (fragment instanceof UserSettingFragment) {
          UserSettingFragment userSettingFragment = (UserSettingFragment) fragment;
          userSettingFragment.takePhotoWithPermission();
        }
      }
    }
  }

  /**
   * Maps the permission request code to the type passed to chooseMedia. For example, 103 becomes
   * 1011, 104 becomes 1012, and any other code, such as 117, becomes 1014. Each home fragment that
   * is found gets chooseMediaInHotChildren instead.
   */
  private void startMediaChooser(int requestCode) {
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    if (fragments != null && fragments.size() > 0) {
      for (Fragment fragment : fragments) {
        Logger.d("chooseMedia fragment:" + fragment);
        if (fragment instanceof ContributeFragment) {
          ContributeFragment contributeFragment = (ContributeFragment) fragment;
          int requestType =
              requestCode == 103 ? 1011
                  : requestCode == 104
                      ? 1012 : 1014;
          contributeFragment.chooseMedia(requestType);
        } else if (fragment instanceof FenravoHomeFragment) {
          ((FenravoHomeFragment) fragment).chooseMediaInHotChildren();
        }
      }
    }
  }

  /**
   * setSystemBarColorAndFlags first stores black and the base flags plus FULLSCREEN and applies
   * them. The next line then replaces the decor visibility with only layout-fullscreen and
   * fullscreen, so that later call wins.
   */
  public void setupImmersiveStatusBar() {
    setSystemBarColorAndFlags(android.R.color.black,
        baseUiFlags | View.SYSTEM_UI_FLAG_FULLSCREEN);
    getWindow().getDecorView()
        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // The brand is lower-cased so the comparisons ignore case. Unmatched brands get no extra
    // handling.
    if (TextUtils.equals(android.os.Build.BRAND.toLowerCase(), "huawei") || TextUtils.equals(
        android.os.Build.BRAND.toLowerCase(), "honor")) {
      addNotchScreenFlag(getWindow());
    } else if (TextUtils.equals(android.os.Build.BRAND.toLowerCase(), "oppo")) {
      //oppo手机
      Window window = getWindow();
      // On Lollipop and newer, the window draws a transparent status bar behind the layout. Older
      // versions get the translucent status flag instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
      } else {
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(attributes);
      }
    }
  }

  /**
   * Calls a vendor LayoutParamsEx class by reflection on the window's attributes. On devices
   * without that class, the ClassNotFoundException is only logged and the window is left as it
   * was.
   */
  public void addNotchScreenFlag(Window window) {
    if (window == null) {
      return;
    }
    WindowManager.LayoutParams attrs = window.getAttributes();
    try {
      Class<?> layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
      Constructor<?> con = layoutParamsExCls.getConstructor(ViewGroup.LayoutParams.class);
      Object layoutParamsExIns = con.newInstance(attrs);
      Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
      method.invoke(layoutParamsExIns, 0x00010000);
    } catch (ClassNotFoundException e) {
      Logger.e("hw add notch screen flag api error");
    } catch (NoSuchMethodException e) {
      Logger.e("hw add notch screen flag api error");
    } catch (IllegalAccessException e) {
      Logger.e("hw add notch screen flag api error");
    } catch (InstantiationException e) {
      Logger.e("hw add notch screen flag api error");
    } catch (InvocationTargetException e) {
      Logger.e("hw add notch screen flag api error");
    } catch (Exception e) {
      Logger.e("other Exception");
    }
  }

  /**
   * Returns the first child of the content frame, which is normally the view given to
   * setContentView. getChildAt returns null when the frame is empty.
   */
  public ViewGroup getContentRootView() {
    return (ViewGroup) ((ViewGroup) this.findViewById(
        android.R.id.content)).getChildAt(0);
  }

  public String getPendingUrl() {
    return pendingUrl;
  }

  protected Integer getStatusBarColor() {
    return statusBarColor;
  }

  protected int getSystemUiFlags() {
    return systemUiFlags;
  }

  public boolean isResultReceived() {
    return resultReceived;
  }

  /**
   * Puts every attached status fragment into its empty state. onPermissionsDenied calls this when
   * a denial is not permanent.
   */
  public void refreshStatusFragments() {
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    if (fragments != null && fragments.size() > 0) {
      for (Fragment fragment : fragments) {
        if (fragment instanceof FenravoStatusFragment) {
          ((FenravoStatusFragment) fragment).showEmptyState();
        }
      }
    }
  }

  /**
   * An empty hook for subclasses, called by ScreenReceiver when the screen turns on.
   */
  protected void onScreenOn() {

  }

  /**
   * Marking a refresh lets the next onResume resume a video that was paused when the screen went
   * off.
   */
  protected void onScreenOff() {
    common.util.log.Logger.trace();
    pendingRefresh = true;
  }

  /**
   * Pressing home or opening recents clears the flag, so returning from the launcher does not
   * auto-resume the video.
   */
  protected void onSystemDialogDismissed() {
    common.util.log.Logger.trace();
    pendingRefresh = false;
  }

  /**
   * Unlike the other fragment loops, this stops after the first ContributeFragment.
   */
  protected void refreshContributeFragment() {
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    if (fragments != null && fragments.size() > 0) {
      for (Fragment fragment : fragments) {
        Logger.d("startCamera fragment:" + fragment);
        if (fragment instanceof ContributeFragment) {
          ContributeFragment contributeFragment = (ContributeFragment) fragment;
          contributeFragment.loadInitData();
          break;
        }
      }
    }
  }

  /**
   * The screen on and off broadcasts are only delivered to receivers registered at runtime, so
   * this is done in code rather than in the manifest.
   */
  protected void registerScreenReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_SCREEN_ON);
    registerReceiver(screenReceiver, filter);
  }

  /**
   * Releases whichever player the library reports as current, even if it lives in another screen.
   * onDestroy calls this.
   */
  public void releaseVideoPlayer() {
    if (JCVideoPlayerManager.getCurrentJcvd() != null) {
      JCVideoPlayer videoPlayer = JCVideoPlayerManager.getCurrentJcvd();
      Logger.d("releaseVideoPlayer: " + videoPlayer);
      videoPlayer.release();
    }
  }

  /**
   * A hook that onResume calls after more than an hour in the background. The base version only
   * logs.
   */
  public void reloadData() {
    Logger.d("reloadData");
  }

  /**
   * Request code 1 makes onPermissionsGranted call requestLocation once the grant arrives. The
   * preference is written whether or not the permission is already held.
   */
  public void requestLocationPermission() {
    //申请位置权限
    String[] mPerms =
        new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
    if (EasyPermissions.hasPermissions(this, mPerms)) {
      //开始获取位置信息
      requestLocation();
    } else {
      EasyPermissions.requestPermissions(this, getString(R.string.permisison_request_msg),
          1, mPerms);
    }
    SharedPrefsUtils.putInt(this, "fenravo_prefs", "set_location_way", 2);
  }

  /**
   * ScreenReceiver calls this when the home key closes the system dialogs.
   */
  public void uploadUserActionInfo() {
    Logger.d("scheduleUserInfo ====== upLoadUserActionInfo");
    app.sdk.core.collect.device.UserActionCollector.get(this).upload();
  }

  /**
   * Logs a Firebase enter_app event with the time in seconds and an item_id of account id, two
   * underscores and device id (for example "42__" followed by the device id). It then posts the
   * app-open action to the server when a network is available.
   */
  protected void logEnterApp() {
    String accountId = String.valueOf(SocialManager.getInstance().getAccountId());

    Bundle bundle = new Bundle();
    bundle.putString("uuid", app.sdk.core.collect.device.DeviceUtils.getDeviceId(this));
    bundle.putString("project_num", "Fenravo_google");
    bundle.putString("account_id", accountId);
    bundle.putString("version_code", "V3.2.9");
    bundle.putString("activity", this.getClass().getSimpleName());
    bundle.putString("time", String.valueOf(System.currentTimeMillis() / 1000));
    bundle.putString("item_id", accountId + "__" + app.sdk.core.collect.device.DeviceUtils.getDeviceId(this));
    FirebaseAnalytics.getInstance(this).logEvent("enter_app", bundle);

    // Resetting lastAppOpenReportSeconds to 0 on no network, on error or on an unsuccessful response makes the
    // next onResume report again instead of waiting an hour.
    if (CommonUtils.isNetworkConnected(this)) {
      App.getInstance().getSettings()
          .postAppOpen(SocialManager.getInstance().getAccountId())
          .subscribe(new Subscriber<ServerResponse>() {
        @Override public void onCompleted() {

        }

        @Override public void onError(Throwable e) {
          Logger.e("onError:" + e);
          CommonUtils.lastAppOpenReportSeconds = 0;
        }

        @Override public void onNext(ServerResponse serverResponse) {
          if (!serverResponse.getSuccess()) {
            CommonUtils.lastAppOpenReportSeconds = 0;
          }
          Logger.d("sendAppOpenAction onNext:" + serverResponse.getSuccess());
        }
      });
    } else {
      CommonUtils.lastAppOpenReportSeconds = 0;
    }
  }

  /**
   * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
   * each call must match an earlier registerScreenReceiver.
   */
  protected void unregisterScreenReceiver() {
    unregisterReceiver(screenReceiver);
  }

  /**
   * Saves the names for setSkinMode. An empty status name yields color 0. Otherwise the stored
   * statusBarColor wins over the skin color. An empty navigation name also yields 0. Subclasses
   * can override applyStatusBarColor to use the two values.
   */
  protected void setSystemBarColor(String statusBarRes, String navigationBarRes) {
    statusBarResName = statusBarRes;
    navigationBarResName = navigationBarRes;
    int statusBarColor = 0;
    if (!TextUtils.isEmpty(statusBarRes)) {
      Logger.d("setSystemBarColor :" + getStatusBarColor());
      statusBarColor =
          getStatusBarColor() != null ? getStatusBarColor() : getSkinColor(statusBarRes);
    }
    final int navigationBarColor =
        TextUtils.isEmpty(navigationBarRes) ? 0 : getSkinColor(navigationBarRes);
    applyStatusBarColor(statusBarColor, navigationBarColor);
  }

  /**
   * On Lollipop and newer, this sets the decor flags and colors. On KitKat, it only makes both
   * bars translucent. Below KitKat, nothing changes.
   */
  protected void applySystemBarStyle(String statusBarRes, String navigationBarRes) {
    final int sdkInt = Build.VERSION.SDK_INT;
    if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {

      getWindow().getDecorView()
          .setSystemUiVisibility(getSystemUiFlags() >= 0 ? getSystemUiFlags()
              : View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      setSystemBarColor(statusBarRes, navigationBarRes);
    } else if (sdkInt >= Build.VERSION_CODES.KITKAT) {
      final Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
  }

  /**
   * onRequestCodeGranted runs before the built-in handling for every code. Codes 100, 101 and 116
   * act only if the cached object has the expected type, so setPermissionCache must come before
   * the request. Codes not listed are ignored.
   */
  @Override public void onPermissionsGranted(int requestCode, List<String> perms) {
    onRequestCodeGranted(requestCode);
    Logger.d("onPermissionsGranted requestCode:" + requestCode);
    switch (requestCode) {
      case 1:
        requestLocation();
        break;
      case 100:
        if (permissionCacheObject instanceof ShareInfo) {
          SocialUtil.shareDownloaded(this, (ShareInfo) permissionCacheObject, permissionCacheType);
        }
        break;
      case 101:
        if (permissionCacheObject instanceof ShareInfo) {
          FenravoHelper.saveShareImage(this, (ShareInfo) permissionCacheObject);
        }
        break;
      case 109:
        loadStatusFragment();
        break;
      case 110:
        refreshContributeFragment();
        break;
      case 103:
      case 104:
      case 117:
        startMediaChooser(requestCode);
        break;
      case 105:
      case 106:
        startPictureChooser();
        break;
      case 107:
        onStartCamera();
        break;
      case 112:
        EventBus.getDefault().post(MessageEvent.withId(5));
        break;
      case 113:
        EventBus.getDefault().post(MessageEvent.withId(8));
        break;
      case 114:
        EventBus.getDefault().post(MessageEvent.withId(9));
        break;
      case 115:
        EventBus.getDefault().post(MessageEvent.withId(15));
        break;
      case 116:
        if (permissionCacheObject instanceof FenravoItem) {
          MediaLoader.saveFenravoItem(this, (FenravoItem) permissionCacheObject, null, null);
        }
        break;
      case 119:
        EventBus.getDefault().post(MessageEvent.withId(17));
        break;
      case 120:
        EventBus.getDefault().post(MessageEvent.withId(18));
        break;
      case 121:
        EventBus.getDefault().post(MessageEvent.withId(19));
        break;
      default:
        break;
    }
  }

  /**
   * If any permission was permanently denied, the user is sent to a settings dialog. Otherwise
   * every status fragment is put into its empty state, whichever request was denied.
   */
  @Override public void onPermissionsDenied(int requestCode, List<String> perms) {

    if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
      AppSettingsDialog.Builder builder =
          new AppSettingsDialog.Builder(this);
      builder.setRationale(getString(R.string.permisison_settings_msg));
      builder.setPositiveButton(getString(R.string.action_settings));
      builder.setNegativeButton(getString(android.R.string.cancel));
      builder.setRequestCode(100);
      builder.build().show();
    } else {
      refreshStatusFragments();
    }
  }

  /**
   * Only request code 11009 with RESULT_OK is handled here: it logs the pending URL if there is
   * one and sets resultReceived.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.d("Base onActivityResult :" + requestCode + " " + resultCode + " " + getPendingUrl());
    if (requestCode == 11009) {
      if (resultCode == RESULT_OK) {
        if (!TextUtils.isEmpty(getPendingUrl())) {
          CommonUtils.logEvent(getPendingUrl(), this);
        }
        setResultReceived(true);
      }
    }
  }

  /**
   * Lollipop and newer only, because Window.setNavigationBarColor and setStatusBarColor do not
   * exist earlier.
   */
  protected void setNavigationBarColorIfSupported(int color) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setNavigationBarColor(color);
    }
  }

  protected void setStatusBarColorIfSupported(int color) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(color);
    }
  }

  public void setResultReceived(boolean resultReceived) {
    this.resultReceived = resultReceived;
  }

  /**
   * Reapplies the bar colors with the remembered resource names so they follow the new skin mode.
   */
  public void setSkinMode(boolean enabled) {
    AppUtils.setSkinMode(this, enabled);
    setSystemBarColor(statusBarResName, navigationBarResName);
  }

  /**
   * The orientation reset runs before super.onCreate, and only on API 26 for a translucent window.
   * The skin and screen receiver registrations here are undone in onDestroy.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isWindowTranslucent()){
      Logger.i("onCreate fixOrientation when Oreo, result = " + clearScreenOrientation());
    }
    super.onCreate(savedInstanceState);
    SkinManager.getInstance().register(this);
    registerScreenReceiver();
  }

  /**
   * The location listener is removed and cleared so no GPS updates stay registered after the
   * activity is gone.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    releaseVideoPlayer();
    SkinManager.getInstance().unregister(this);
    unregisterScreenReceiver();
    if (locationListener != null) {
      ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
      locationListener = null;
    }
  }

  /**
   * pauseTime is recorded after the video pause so onResume can measure how long the activity was
   * away.
   */
  @Override protected void onPause() {
    super.onPause();
    common.util.log.Logger.trace();
    pauseVideoIn(getContentRootView());
    pauseTime = System.currentTimeMillis();
  }

  /**
   * Forwarding to EasyPermissions is what leads to onPermissionsGranted and onPermissionsDenied.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  /**
   * Video resumes only when the screen turned off since the last pause and no home or recents
   * press followed it. pendingRefresh is then cleared in every case.
   */
  @Override protected void onResume() {
    super.onResume();
    common.util.log.Logger.trace();
    if (pendingRefresh) {
      resumeVideoIn(getContentRootView());
    }
    pendingRefresh = false;
    if (SocialManager.getInstance().getAccountId() != 0) {
      // Logging repeats once more than 3600 s have passed, or at once when
      // lastAppOpenReportSeconds is 0. logEnterApp resets it to 0 when the report cannot be sent.
      if (CommonUtils.lastAppOpenReportSeconds == 0
          || (System.currentTimeMillis() / 1000 - CommonUtils.lastAppOpenReportSeconds) > 60 * 60) {
        CommonUtils.lastAppOpenReportSeconds = System.currentTimeMillis() / 1000;
        logEnterApp();
      }

      // pauseTime is in milliseconds (DateUtils.HOUR_IN_MILLIS = 3,600,000). A pause at 10:00
      // and a resume at 11:05 trigger reloadData. With account id 0 this block is skipped and
      // pauseTime is left for the next onPause to overwrite.
      if (pauseTime > 0
          && (System.currentTimeMillis() - pauseTime) > DateUtils.HOUR_IN_MILLIS) {
        reloadData();
      }
      pauseTime = 0;
    }
  }

  // Orientation requests are ignored on Android 8.0 (API 26).
  @Override public void setRequestedOrientation(int requestedOrientation) {
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
      return;
    }
    super.setRequestedOrientation(requestedOrientation);
  }

  /**
   * Only the status bar color is set, and only on Lollipop and newer.
   */
  protected void applyStatusBarColor(int statusBarColor, int navigationBarColor) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(statusBarColor);
    }
  }

  /**
   * Applies only on API 19 and 20, where applySystemBarStyle uses translucent bars and the root
   * must fit the system windows.
   */
  public void applyFitsSystemWindows(View rootView) {
    final int sdkInt = Build.VERSION.SDK_INT;
    if (sdkInt >= Build.VERSION_CODES.KITKAT && sdkInt < Build.VERSION_CODES.LOLLIPOP) {
      rootView.setFitsSystemWindows(true);
    }
  }

  /**
   * Looks the color up by resource name in the current skin's resources.
   */
  protected int getSkinColor(String resName) {
    return SkinManager.getInstance().getResourceManager().getColor(resName);
  }

  /**
   * Resumes by clicking the player's start button. This happens only when the current player is
   * inside viewGroup and its currentState is 5.
   */
  public static void resumeVideoIn(ViewGroup viewGroup) {
    if (JCVideoPlayerManager.getCurrentJcvd() != null) {
      JCVideoPlayer videoPlayer = JCVideoPlayerManager.getCurrentJcvd();
      if (isViewInGroup(viewGroup, videoPlayer)
          && videoPlayer.currentState == 5) {
        videoPlayer.startButton.performClick();
        Logger.d("== play video");
      }
    }
  }

  /**
   * Left and right padding become 0. The top gets the status bar height and the bottom the
   * navigation bar height when requested. Below KitKat, the view is left as it is.
   */
  protected void setViewPadding(View view, boolean top, boolean bottom) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      view.setPadding(0, top ? CommonUtils.getStatusBarHeight() : 0, 0,
          bottom ? CommonUtils.getNavigationBarHeight() : 0);
    }
  }

  /**
   * An empty hook that onPermissionsGranted calls with every granted request code before its own
   * handling.
   */
  public void onRequestCodeGranted(int requestCode) {

  }

  public void setupToolbar(Toolbar toolbar) {
    setSupportActionBar(toolbar);
  }

  public void initToolbar(Toolbar toolbar) {
    setSupportActionBar(toolbar);
  }

  public void setPendingUrl(String pendingUrl) {
    this.pendingUrl = pendingUrl;
  }

  /**
   * Must be called before the permission request so onPermissionsGranted can use the object. The
   * type is passed on only for code 100.
   */
  public void setPermissionCache(Object cacheObject, int type) {
    Logger.d("setPermissionCacheObject: " + cacheObject);
    this.permissionCacheObject = cacheObject;
    this.permissionCacheType = type;
  }

  /**
   * The walk starts at the view's parent, so a view equal to viewGroup returns false. For content
   * > list > player, passing content returns true after two steps up.
   */
  public static boolean isViewInGroup(ViewGroup viewGroup, View view) {
    if (viewGroup == null || view == null) {
      return false;
    }
    common.util.log.Logger.trace();
    ViewGroup group;
    if (view.getParent() instanceof ViewGroup) {
      group = (ViewGroup) view.getParent();
    } else {
      group = null;
    }
    while (group != null) {
      if (viewGroup == group) {
        return true;
      }

      if (group.getParent() instanceof ViewGroup) {
        group = (ViewGroup) group.getParent();
      } else {
        group = null;
      }
    }
    Logger.d("false");
    return false;
  }

  /**
   * Does nothing unless STOP_ON_LEAVE is set. It pauses by clicking the start button when the
   * current player is inside viewGroup and its currentState is 3, 1 or 4.
   */
  public static void pauseVideoIn(ViewGroup viewGroup) {
    if (!JCVideoPlayer.STOP_ON_LEAVE) {
      return;
    }
    if (JCVideoPlayerManager.getCurrentJcvd() != null) {
      JCVideoPlayer videoPlayer = JCVideoPlayerManager.getCurrentJcvd();
      if (isViewInGroup(viewGroup, videoPlayer) && (videoPlayer.currentState == 3
          || videoPlayer.currentState == 1
          || videoPlayer.currentState == 4)) {
        videoPlayer.startButton.performClick();
        Logger.d("== pasue video");
      }
    }
  }

  /**
   * Geocodes on the io scheduler with an English locale, takes the first result or null, delays
   * the result by 3 seconds and delivers it on the main thread. A non-null address is sent to the
   * server with country, admin area and locality. An IOException only logs.
   */
  private void reverseGeocodeLocation(Location location) {
    final double latitude = location.getLatitude();
    final double longitude = location.getLongitude();

    rx.Observable.create((rx.Observable.OnSubscribe<Address>) subscriber -> {
      List<Address> list;
      try {
        Geocoder gc = new Geocoder(getApplicationContext(), Locale.ENGLISH);
        list = gc.getFromLocation(latitude, longitude, 1);
        Address address = list == null || list.size() <= 0 ? null : list.get(0);
        subscriber.onNext(address);
        subscriber.onCompleted();
      } catch (IOException e) {
        e.printStackTrace();
        subscriber.onError(e);
      }
    })
        .subscribeOn(rx.schedulers.Schedulers.io())
        .delay(3, TimeUnit.SECONDS)
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Address>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            common.util.log.Logger.error(e);
          }

          @Override public void onNext(Address address) {
            Logger.d("getLocation onNext:" + address);
            if (address != null) {
              SocialManager.getInstance()
                  .updateUserAddress(BaseActivity.this.getApplicationContext(),
                      latitude, longitude,
                      address
                          .getCountryName(), address.getAdminArea(), address.getLocality());
            }
          }
        });
  }

  /**
   * statusBarColor here is a color resource id that is resolved to ARGB before storing. The style
   * is then applied with the default skin names.
   */
  public void setSystemBarColorAndFlags(int statusBarColor, int flags) {
    this.statusBarColor = ContextCompat.getColor(this, statusBarColor);
    this.systemUiFlags = flags;
    applySystemBarStyle("statusbar_bg", "navigationbar_bg");
  }

  /**
   * Turns the screen and close-system-dialogs broadcasts into calls to the activity's hooks.
   */
  private class ScreenReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(Intent.ACTION_SCREEN_ON)) {
        onScreenOn();
      } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
        onScreenOff();
      } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
        // Only the "homekey" and "recentapps" reasons count, and only the home key also uploads
        // the user action info.
        String reason = intent.getStringExtra("reason");
        boolean isReasonExit =
            reason != null && ("homekey".equals(reason)
                || "recentapps".equals(reason));
        if (isReasonExit) {
          onSystemDialogDismissed();
          if ("homekey".equals(reason)) {
            uploadUserActionInfo();
          }
        }
      }
    }
  }
}
