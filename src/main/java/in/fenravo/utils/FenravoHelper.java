/*
 * Static helpers for content items: building share payloads, routing deep links to screens, saving
 * shared media, copying content URIs into local files, adding account parameters to web URLs, and
 * storing a JSON config in shared preferences. buildShareInfo builds the ShareInfo that shareItem
 * hands to SocialManager, and saveShareImage acts on the same ShareInfo. The static currentItem is
 * shared state: setupCurrentItem sets it, and getCurrentItem and setCurrentItemId read or change
 * it. loadCommonConfig reads what saveCommonConfig writes under the same prefs file and key.
 */
package in.fenravo.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import pub.devrel.easypermissions.EasyPermissions;

import in.fenravo.App;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Config;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.Labels;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.ui.contribute.ContributeActivity;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.fakebook.FakeTempletActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class FenravoHelper {
  /**
   * Time of the previous isDoubleClick call in epoch milliseconds; it starts at 0, so the first
   * call in a process returns false.
   */
  private static long lastClickTime;
  /**
   * Null until setupCurrentItem runs; it is public and not final, so any caller can also replace
   * it directly.
   */
  public static FenravoItem currentItem;
  /**
   * The URI host is compared with these in launchFenravoUri, so changing them changes which deep
   * links open which screen.
   */
  public static String contributeHost = "toContributePage";
  public static String userHomeHost = "toUserHomePage";

  /**
   * True when any label's id, as a decimal string, is in AppConstants.filterLabelIds. A null or empty
   * list gives false.
   */
  public static boolean isInFilterLabels(List<Labels> labels) {
    if (labels == null || labels.size() == 0) return false;

    for (Labels label : labels) {
      if (AppConstants.filterLabelIds.contains(String.valueOf(label.getLabelId()))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Image fields depend on fenravoType. Multi-image types take the first entry of comma-separated
   * lists, type 13 uses the preview URL for both, type 1 sets no image, and other types use the
   * original media URL.
   */
  public static ShareInfo buildShareInfo(FenravoItem item) {
    ShareInfo shareInfo = new ShareInfo();
    shareInfo.setFenravoID(item.fenravoId);
    shareInfo.setContent(item.summary);
    if (AppConstants.isMultiImageType(item.fenravoType)) {
      // split(",")[0] keeps the first URL of each list, and a value with no comma is used whole:
      // "a.jpg,b.jpg" gives "a.jpg". The display image comes from the preview list and the saved
      // image from the original list.
      shareInfo.setImageUrl(item.mediaPreUrlOriginal.split(",")[0]);
      shareInfo.setSaveImageUrl(item.mediaUrlOriginal.split(",")[0]);
    } else if (item.fenravoType == 13) {
      shareInfo.setImageUrl(item.mediaPreUrlOriginal);
      shareInfo.setSaveImageUrl(item.mediaPreUrlOriginal);
    } else if (item.fenravoType != 1) {
      shareInfo.setImageUrl(item.mediaUrlOriginal);
      shareInfo.setSaveImageUrl(item.mediaUrlOriginal);
    }
    shareInfo.setFenravoType(item.fenravoType);
    shareInfo.setTitle(item.title);
    shareInfo.setLabels(item.labels);
    shareInfo.setAuthorId(item.authorId);

    // Only an item whose authorId equals the logged-in account id gets the invite URL plus the
    // item id; other users' items and logged-out users get the item's shareUrl.
    if (SocialManager.getInstance().isLoggedIn()) {
      int accountId = SocialManager.getInstance().getCachedUserInfo().getAccountId();
      if (shareInfo.getAuthorId() == accountId) {
        shareInfo.setUrl(AppConstants.inviteUrl + shareInfo.getFenravoID());
      } else {
        shareInfo.setUrl(item.shareUrl);
      }
    } else {
      shareInfo.setUrl(item.shareUrl);
    }

    shareInfo.setParam(item.param);
    // This runs after the URL is chosen because it appends to the URL already set; a later setUrl
    // would drop the share_id.
    FenravoHelper.appendShareId(shareInfo);
    return shareInfo;
  }

  public static boolean isPopular(FenravoItem item) {
    // upCount / 2 is integer division: with upCount 801 the bar is 400, so 401 comments qualify,
    // while upCount 800 never qualifies.
    return item.upCount > 800 && item.commentCount > item.upCount / 2;
  }

  /**
   * Opens one screen from a deep link, in this priority: contribute host, user home host with a
   * positive accountId, templet_id, then fenravo_id. Returns false when nothing matches, including a
   * null uri.
   */
  public static boolean launchFenravoUri(Context context, Uri uri) {
    // Each id stays 0 when its parameter is missing or not a number, so the positive-id checks
    // below skip that route.
    int fenravoId = 0;
    String host = "";
    String labelName = null;
    int labelId = 0;
    int templetId = 0;
    int userId = 0;
    if (uri != null) {
      host = uri.getHost();
      String templetIdParam = uri.getQueryParameter("templet_id");
      if (!TextUtils.isEmpty(templetIdParam)) {
        try {
          templetId = Integer.valueOf(templetIdParam);
        } catch (NumberFormatException ex) {
          common.util.log.Logger.error(ex);
        }
      }
      String labelIdParam = uri.getQueryParameter("labelId");
      if (!TextUtils.isEmpty(labelIdParam)) {
        try {
          labelId = Integer.valueOf(labelIdParam);
        } catch (NumberFormatException ex) {
          common.util.log.Logger.error(ex);
        }
        // labelName is read only when a labelId parameter is present, and then defaults to "" so
        // the Label never gets a null name.
        labelName = uri.getQueryParameter("labelName");
        if (labelName == null) labelName = "";
      }
      String accountId = uri.getQueryParameter("accountId");
      if (!TextUtils.isEmpty(accountId)) {
        try {
          userId = Integer.valueOf(accountId);
        } catch (NumberFormatException ex) {
          common.util.log.Logger.error(ex);
        }
      }
      String fenravoIdParam = uri.getQueryParameter("fenravo_id");
      if (!TextUtils.isEmpty(fenravoIdParam)) {
        try {
          fenravoId = Integer.valueOf(fenravoIdParam);
        } catch (NumberFormatException ex) {
          common.util.log.Logger.error(ex);
        }
      }
    }
    Logger.d("launchFenravoUriIntent host:" + host);
    // Host routes come before query parameters, so a contribute link ignores fenravo_id. A user
    // home link without a positive accountId falls through, so toUserHomePage?fenravo_id=5 opens
    // the detail screen for item 5. TextUtils.equals accepts the null that getHost can return.
    if (TextUtils.equals(host, contributeHost)) {
      Intent createIntent = new Intent(context, ContributeActivity.class);
      if (labelId > 0) {
        createIntent.putExtra("fenravo_label", new Label(labelId, labelName));
      }
      context.startActivity(createIntent);
    } else if (TextUtils.equals(host, userHomeHost) && userId > 0) {
      UserCenterActivity.startFromContext(context, userId, "", "", false);
    } else if (templetId > 0) {
      FakeTempletActivity.start(context, templetId, "");
    } else if (fenravoId > 0) {
      FenravoDetailActivity.start(context, 2, fenravoId);
    } else {
      return false;
    }
    return true;
  }

  /**
   * When offline, a toast is shown and nothing is shared; when online, a context that is not an
   * Activity shares nothing and shows nothing.
   */
  public static void shareItem(Context context, FenravoItem item,
      int stateCode) {
    if (!CommonUtils.isNetworkConnected(context)) {
      Toast.makeText(context, R.string.network_unable, Toast.LENGTH_SHORT).show();
    } else {
      if (context instanceof Activity) {
        SocialManager.getInstance().share((Activity) context, stateCode, buildShareInfo(item));
      }
    }
  }

  /**
   * Adds "&share_id=" and the id only when SocialManager has a non-empty link id. It always joins
   * with &, never with ?.
   */
  public static void appendShareId(ShareInfo shareInfo) {
    final String shareId = SocialManager.getInstance().getLinkId();
    if (!TextUtils.isEmpty(shareId)) {
      shareInfo.setUrl(shareInfo.getUrl() + "&share_id=" + shareId);
    }
  }

  public static boolean isStandardType(FenravoItem fenravoItem) {
    // True only when userAction is neither 0 nor 1 and status is not -1.
    return fenravoItem.userAction != 0 && fenravoItem.userAction != 1
        && fenravoItem.status != -1;
  }

  /**
   * The file goes in StoragePaths.pictureDir under the URI's last path segment, and
   * FileOutputStream overwrites any file with that name. It returns null when no name can be
   * derived, and otherwise returns the path even if the copy failed, since copyUriContent reports
   * no result.
   */
  public static String copyUriToCache(Context context, Uri selectedImage) {
    String fileName = FenravoHelper.getFileNameFromUri(selectedImage);
    if (!TextUtils.isEmpty(fileName)) {
      final File file = new File(StoragePaths.pictureDir + File.separator + fileName);
      copyUriContent(context, selectedImage, file);
      return file.getAbsolutePath();
    }
    return null;
  }

  /**
   * Takes the text after the last '/': path /external/images/media/42 gives "42". A path with no
   * slash gives null, and a trailing slash gives "", which copyUriToCache treats as no name.
   */
  public static String getFileNameFromUri(Uri uri) {
    if (uri == null) return null;
    String fileName = null;
    String path = uri.getPath();
    int cut = path.lastIndexOf('/');
    if (cut != -1) {
      fileName = path.substring(cut + 1);
    }
    return fileName;
  }

  public static void copyUriContent(Context context, Uri uri, File file) {
    try {
      InputStream input = context.getContentResolver().openInputStream(uri);
      // A null stream returns before the FileOutputStream is made, so no file is created.
      if (null == input) return;
      OutputStream output = new FileOutputStream(file);
      CommonUtils.copyStream(input, output);
      input.close();
      output.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static String appendWebParams(Context context, String url) {
    String newUrl = url;
    // Both checks test the original url, so the http and https forms of the fixed web host prefix
    // are both replaced with AppConstants.baseUrl.
    if (url.contains("http://www.webhost.example")) {
      newUrl = newUrl.replace("http://www.webhost.example", AppConstants.baseUrl);
    }
    if (url.contains("https://www.webhost.example")) {
      newUrl = newUrl.replace("https://www.webhost.example", AppConstants.baseUrl);
    }

    StringBuilder appendWebUrl = new StringBuilder(newUrl);
    // Parameters are added only when "html" appears anywhere in the URL. page.html becomes
    // page.html?&appVersion=329..., while page.html?x=1 gets &appVersion=... appended directly.
    if (newUrl.contains("html")) {
      appendWebUrl.append(
          (newUrl.endsWith("html") ? "?" : ""))
          .append("&appVersion=")
          .append(String.valueOf(329))
          .append("&accountId=")
          .append(String.valueOf(SocialManager.getInstance().getAccountId()))
          .append("&accountType=")
          .append(String.valueOf(SocialManager.getInstance().getAccountType()))
          .append("&pkg=")
          .append(context.getPackageName())
          .append("&ut=")
          .append(String.valueOf(SocialManager.getInstance().getUserToken()))
          .append("&lang=");
      // Uses the cached user's language when it is set and non-empty, and "English" otherwise.
      if (SocialManager.getInstance().getCachedUserInfo() != null
          && !TextUtils.isEmpty(SocialManager.getInstance().getCachedUserInfo().getLanguage())) {
        appendWebUrl.append(SocialManager.getInstance().getCachedUserInfo().getLanguage());
      } else {
        appendWebUrl.append("English");
      }
    }
    // the full url carries the user token, so only the base is logged
    Logger.d("appendWebUrl:" + newUrl);
    return appendWebUrl.toString();
  }

  /**
   * Reads the MediaStore DATA column of the first row. It returns null when the query gives no
   * cursor or anything throws, such as getColumnIndexOrThrow on a missing column. The finally
   * block closes the cursor on every path, including the early return.
   */
  public static String getRealPathFromUri(Context context, Uri contentUri) {
    Cursor cursor = null;
    try {
      String[] proj = { MediaStore.Images.Media.DATA };
      cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
      if (cursor == null) return null;
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      cursor.moveToFirst();
      return cursor.getString(column_index);
    } catch (Exception ex) {
      common.util.log.Logger.error(ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  public static boolean shouldAutoPlay(Context context) {
    Config config = loadCommonConfig(context);
    Logger.d("shouldAutoPlay :" + config);
    return false;
  }

  /**
   * A missing entry defaults to "", which Gson reads as null, and malformed JSON is caught and
   * also gives null, so callers must handle a null Config.
   */
  public static Config loadCommonConfig(Context context) {
    Config config = null;
    String jsonStr;
    try {
      jsonStr = SharedPrefsUtils.getString3(context, "fenravo_prefs", "common_config", "");
      config = new Gson().fromJson(jsonStr, Config.class);
    } catch (JsonSyntaxException e) {
      e.printStackTrace();
    }
    return config;
  }

  /**
   * Each call is compared with the one before it, from any caller, and then recorded. After a long
   * pause, taps at t, t+900 and t+1800 ms return false, true, true.
   */
  public static boolean isDoubleClick() {
    long currentTime = System.currentTimeMillis();
    boolean isDoubleClick;
    if (currentTime - lastClickTime < 1000) {
      isDoubleClick = true;
    } else {
      isDoubleClick = false;
    }
    lastClickTime = currentTime;
    return isDoubleClick;
  }

  /**
   * Any exception from getPackageInfo, such as NameNotFoundException for an absent package, is
   * logged and gives false.
   */
  public static boolean isPackageInstalled(Context context, String packagename) {
    try {
      context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
    } catch (Exception e) {
      Logger.i("not find: " + packagename);
      return false;
    }
    return true;
  }

  /**
   * The text colour and the background tint use the same colour. API level 21 calls
   * View.setBackgroundTintList directly, and every other level goes through ViewCompat.
   */
  public static void updateFollowButton(Context context, TextView followTv, boolean isFollowing) {
    int textColor;
    if (isFollowing) {
      followTv.setText(R.string.following);
      textColor = ContextCompat.getColor(context, R.color.card_title_text_day);
    } else {
      followTv.setText(R.string.follow);
      textColor = ContextCompat.getColor(context, R.color.ay);
    }
    followTv.setTextColor(textColor);
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
      followTv.setBackgroundTintList(ColorStateList.valueOf(textColor));
    } else {
      ViewCompat.setBackgroundTintList(followTv, ColorStateList.valueOf(textColor));
    }
  }

  /**
   * Replaces currentItem with a new item, then overrides its four media fields. All but
   * mediaPreUrlOriginal are trimmed, so those three accessors must not return null.
   */
  public static void setupCurrentItem(Joke joke) {
    FenravoHelper.currentItem = FenravoItem.fromEntity(joke);
    FenravoHelper.currentItem.mediaUrl = joke.getMediaUrlWithFallback().trim();
    FenravoHelper.currentItem.mediaUrlOriginal = joke.getPlayableMediaUrl().trim();
    FenravoHelper.currentItem.mediaPreviewUrl = joke.getPreviewUrlWithFallback().trim();
    FenravoHelper.currentItem.mediaPreUrlOriginal = joke.getPreviewUrl();

    // The flag is persisted, so only a call made while it is still unset marks the item as a
    // contribute item; later calls leave isContributeItem untouched.
    if (!SharedPrefsUtils.getBoolean3(App.getInstance().getApplicationContext(),
        "fenravo_prefs", "fenravo_post_invite", false)) {
      FenravoHelper.currentItem.isContributeItem = true;
      SharedPrefsUtils.putBoolean3(App.getInstance().getApplicationContext(),
          "fenravo_prefs", "fenravo_post_invite", true);
    }
  }

  /**
   * Does nothing when no item has been set.
   */
  public static void setCurrentItemId(int fenravoId) {
    if (currentItem != null) {
      currentItem.fenravoId = fenravoId;
    }
  }

  public static FenravoItem getCurrentItem() {
    return FenravoHelper.currentItem;
  }

  /**
   * With storage permission, it acts by fenravoType and then reports a save event for every type,
   * including types that match no case and save nothing. Without permission, it stores shareInfo
   * on the activity with 0 and requests the permissions under request code 101.
   */
  public static void saveShareImage(BaseActivity mActivity, ShareInfo shareInfo) {
    if (EasyPermissions.hasPermissions(mActivity, AppConstants.storagePermissions)) {
      Logger.d("doSaveShareInfo getSaveImageUrl:" + shareInfo.getSaveImageUrl());
      ViewGroup group = mActivity.getContentRootView();
      switch (shareInfo.getFenravoType()) {
        // Type 1 has no media, so its text is copied to the clipboard instead.
        case 1:
          ClipboardManager clipboardManager =
              (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
          ClipData clip = ClipData.newPlainText(null, shareInfo.getContent());
          clipboardManager.setPrimaryClip(clip);
          Toast.makeText(mActivity, R.string.joke_copied, Toast.LENGTH_SHORT).show();
          break;
        case 3:
          CommonUtils.savePhoto(mActivity, group, shareInfo.getSaveImageUrl(),
              shareInfo.getFenravoID());
          break;
        case 5:
          CommonUtils.saveVideo(mActivity, group, shareInfo.getSaveImageUrl(), shareInfo.getFenravoID(),
              true);
          break;
        // Types 2, 12 and 13 are all saved with saveGif from the save image URL.
        case 2:
        case 12:
        case 13:
          CommonUtils.saveGif(mActivity, group, shareInfo.getSaveImageUrl(), shareInfo.getFenravoID());
          break;
      }
      EventReporter.reportSaveMedia(mActivity, shareInfo.getFenravoID());
    } else {
      Logger.d("doSaveShareInfo request permission, mActivity:" + mActivity);
      mActivity.setPermissionCache(shareInfo, 0);
      EasyPermissions.requestPermissions(mActivity,
          mActivity.getResources().getString(R.string.permisison_request_msg),
          101, AppConstants.storagePermissions);
    }
  }

  /**
   * Rounds down to whole seconds: 3,725,000 ms is 3725 s, which gives "1:02:05", and 65,000 ms
   * gives "01:05". Hours are not wrapped, so 90,000 s gives "25:00:00".
   */
  public static String formatDuration(long ms) {
    StringBuilder formatBuilder = new StringBuilder();
    Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    long totalSeconds = ms / 1000;
    long seconds = totalSeconds % 60;
    long minutes = (totalSeconds / 60) % 60;
    long hours = totalSeconds / 3600;
    formatBuilder.setLength(0);
    return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        : formatter.format("%02d:%02d", minutes, seconds).toString();
  }

  public static void saveCommonConfig(Context context, Config config) {
    // A null config returns early and keeps the stored value; any other config replaces the
    // previous JSON.
    if (config == null) return;
    try {
      String jsonStr = new Gson().toJson(config);
      SharedPrefsUtils.putString3(context, "fenravo_prefs", "common_config", jsonStr);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static boolean canLoadMultiFramePreview(Context context) {
    Config config = loadCommonConfig(context);
    Logger.d("canLoadMultiFramePreview :" + config);
    // Returns false when no config is stored or it cannot be parsed, and true only when
    // multiFramePlay is 1.
    if (config == null) return false;

    return config.getMultiFramePlay().intValue() == 1;
  }
}
