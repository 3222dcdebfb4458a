/*
 * Provides static helpers for social sign-in, sign-out, sharing to other apps and storing the user
 * profile. The static loginClient holds either a Facebook CallbackManager or a GoogleApiClient.
 * loginFacebook, loginGoogle or initLoginClient set it, and the host activity must pass its
 * results to onActivityResult, which hands them to that client and then to the SocialLoginManager
 * callbacks. A media share runs from getMediaUrl through the storage-permission check in
 * shareDownloadedMedia, the download in shareDownloaded and the copy in shareFromFile, which then
 * picks a per-app method by numeric share type. The per-app methods build SEND intents with
 * buildShareIntent or show Facebook SDK dialogs, and profiles are kept as JSON in the
 * "social_prefs" preferences.
 */
package in.fenravo.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import common.util.log.Logger;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.MessageDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import util.permission.core.PermissionUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import in.fenravo.App;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.InviteInfo;
import in.fenravo.gp.R;
import in.fenravo.social.entities.CommentShareInfo;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.social.u.ShareDialog;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.StoragePaths;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocialUtil {
    private static final String TAG = "SocialUtil";

    // Either a Facebook CallbackManager or a GoogleApiClient, depending on the login type
    private static Object loginClient;

    static {
        String adImageUrl = AppConstants.baseUrl + "/images/fenravo_ad2.png";
    }

    /**
     * Starts the Facebook SDK login for the given context, which must be an Activity because it is
     * cast. The outcome reaches loginManager only after the host activity passes its result
     * through onActivityResult.
     */
    public static void loginFacebook(Context context, SocialLoginManager loginManager) {
        // The CallbackManager kept here is the one onActivityResult feeds, so Facebook's result
        // reaches the registered callback.
        if (loginClient == null || !(loginClient instanceof LoginManager)) {
            loginClient = CallbackManager.Factory.create();
        }

        // Read permissions requested in the Facebook login dialog.
        String[] permissions = {"public_profile", "email", "user_friends"};

        LoginManager facebookLoginManager = LoginManager.getInstance();
        // The callback is registered before the login starts, so it is already in place when the
        // result comes back through the stored CallbackManager.
        facebookLoginManager.registerCallback((CallbackManager) loginClient, loginManager);
        facebookLoginManager.logInWithReadPermissions((Activity) context, Arrays.asList(permissions));
    }

    /**
     * Starts Google sign-in and needs an AppCompatActivity, because the context is cast to one.
     * The result comes back as an activity result, and onActivityResult turns it into
     * onGoogleSignIn or onGoogleSignInFailed.
     */
    public static void loginGoogle(Context context, SocialLoginManager loginManager) {
        FragmentActivity activity = (AppCompatActivity) context;

        // An existing Google client is reused. Request code 100 is what the host activity must
        // pass on to onActivityResult.
        if (loginClient == null || !(loginClient instanceof GoogleApiClient)) {
            // Asks for the profile and an ID token bound to the default_web_client_id string
            // resource, and the token then arrives inside the GoogleSignInResult.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestProfile()
                    .requestIdToken(context.getString(R.string.default_web_client_id))
                    .build();

            loginClient = new GoogleApiClient.Builder(context)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
        // The sign-in intent is built from whichever GoogleApiClient is now stored, whether new or
        // reused.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent((GoogleApiClient) loginClient);
        activity.startActivityForResult(signInIntent, 100);
    }

    /**
     * Revokes all Facebook permissions by sending a DELETE on the current token's /me/permissions
     * edge, asynchronously. The callback runs later, so loginManager hears of success or failure
     * only then.
     */
    public static void revokeFacebookPermissions(final Context context, final SocialLoginManager loginManager) {
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/permissions/",
                null,
                HttpMethod.DELETE,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        // The SDK session is cleared and logout() is reported only when the Graph
                        // request returned no error, and any error becomes notifyLogoutFailed().
                        if (graphResponse.getError() == null) {
                            LoginManager.getInstance().logOut();
                            loginManager.logout();
                        } else {
                            loginManager.notifyLogoutFailed();
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Signs out of Google and revokes access, but only through a stored GoogleApiClient.
     */
    public static void logOutGooglePlus(Context context, SocialLoginManager loginManager) {
        // When the client is Google but not connected, logout() has already been reported and
        // notifyLogoutFailed() is called as well below.
        if (loginClient instanceof GoogleApiClient) {
            GoogleApiClient mGoogleApiClient = (GoogleApiClient) loginClient;
            loginManager.logout();
            // signOut and revokeAccess need a connected client, so the early return that skips the
            // failure notice happens only on this path.
            if (mGoogleApiClient.isConnected()) {
                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient);
                Logger.log(TAG, "logOutGooglePlus");
                return;
            }
        }
        // Reached when no Google client is stored or the stored one is not connected.
        loginManager.notifyLogoutFailed();
    }

    /**
     * Logs the media URL as computed for share type 1, then shares the info's URL as Facebook link
     * content by passing a null media path.
     */
    public static void shareFacebookSdk(Activity activity, ShareInfo info, CallbackManager callbackManager) {
        Logger.debug("shareByFacebook mediaUrl:" + getMediaUrl(activity, info, 1));
        SocialUtil.shareByFacebook(activity, info, null);
    }

    /**
     * Goes to shareByMessenger with a null media path, so a link share follows, but only when the
     * Messenger package is installed; otherwise a toast is shown.
     */
    public static void shareMessengerSdk(Activity activity, ShareInfo info, CallbackManager callbackManager) {
        Logger.debug("shareByMessenger mediaUrl:" + getMediaUrl(activity, info, 1));
        if (CommonUtils.isPackageInstalled(activity, "com.facebook.orca")) {
            SocialUtil.shareByMessenger(activity, info, null);
        } else {
            Toast.makeText(activity, R.string.messenger_no_install, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares text to WhatsApp, adding the user's invite URL when one is cached or can be fetched.
     */
    public static void shareToWhatsApp(final Context context, final ShareInfo info) {
        ApplicationInfo whatsappInfo = null;
        try {
            // A NameNotFoundException leaves whatsappInfo null, which leads to the not-installed
            // toast below.
            whatsappInfo = context.getPackageManager().getApplicationInfo("com.whatsapp", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            // On IllegalArgumentException the share is started at once with no media. whatsappInfo
            // then stays null, so the not-installed toast below is also shown.
            shareByWhatsApp(context, info, null);
            e.printStackTrace();
        }
        if (whatsappInfo == null) {
            Toast.makeText(context, R.string.whatsapp_no_install, Toast.LENGTH_SHORT).show();
        } else {
            // A cached invite URL avoids the network call; without one the invite info is fetched
            // first.
            final UserInfo userInfo = SocialManager.getInstance().getUserInfo(context);
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getInviteUrl())) {
                shareByWhatsAppWithInvite(context, info, userInfo.getInviteUrl());
            } else {
                // The result is observed on the main thread because both callbacks go on to start
                // an activity.
                App.getInstance().getSettings().fetchInviteInfo(SocialManager.getInstance().getAccountId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<InviteInfo>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.error("onError:" + e);
                                // When the fetch fails, the share still goes ahead with an empty
                                // invite URL, but only if the context is an Activity that is not
                                // finishing.
                                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                                    shareByWhatsAppWithInvite(context, info, "");
                                }
                            }

                            @Override
                            public void onNext(InviteInfo inviteInfo) {
                                Logger.error("onNext:" + inviteInfo.getInviteUrl());
                                if (inviteInfo != null) {
                                    // Caching the fetched URL in SocialManager lets the next share
                                    // take the cached branch above.
                                    SocialManager.getInstance().setInviteUrl(context, inviteInfo.getInviteUrl());
                                    shareByWhatsAppWithInvite(context, info, inviteInfo.getInviteUrl());
                                }
                            }
                        });
            }
        }
    }

    /**
     * Turns the info into a text-only WhatsApp share. The text chosen here replaces info's URL,
     * and the call below passes a null media path, so buildShareIntent ends up with type
     * text/plain.
     */
    public static void shareByWhatsAppWithInvite(Context context, ShareInfo info, String inviteUrl) {
        Logger.info("shareByWhatsAppWithInvite, shareinfo:" + info.getShareType());
        StringBuilder stringBuilder = new StringBuilder();
        // SHARE_TYPE_WEBVIEW keeps the raw URL. Other types use the built share text, and the
        // result overwrites the info's URL.
        if (info.getShareType() == ShareInfo.SHARE_TYPE_WEBVIEW) {
            stringBuilder.append(info.getUrl());
        } else {
            stringBuilder.append(buildShareText(context, info));
        }
        // Overwrites the caller's ShareInfo URL. A later share that reuses this object starts from
        // the rewritten text.
        info.setUrl(stringBuilder.toString());

        getMediaUrl(context, info, 4);
        Logger.debug("shareByWhatsAppWithInvite inviteUrl:" + inviteUrl + ", url:" + info.getUrl());
        SocialUtil.shareByWhatsApp(context, info, null);
    }

    /**
     * Sends info to WhatsApp through an intent bound to its package. The mediaPath given here
     * replaces info's image URL, so null makes it a text-only share, and a path makes it an image
     * or video share.
     */
    public static void shareByWhatsApp(Context context, ShareInfo info, String mediaPath) {
        Logger.debug("doShareByWhatsApp " + context + ", " + info + " " + mediaPath);
        try {
            // This assignment is what buildShareIntent reads to pick the MIME type and
            // EXTRA_STREAM.
            info.setImageUrl(mediaPath);
            Intent intent = buildShareIntent(info);
            intent.setPackage("com.whatsapp");
            // BaseActivity hosts start the intent for a result with request code 11009, while
            // other contexts get a plain startActivity.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).startActivityForResult(intent, 11009);
            } else {
                context.startActivity(intent);
            }
        } catch (android.content.ActivityNotFoundException ex) {
            // Thrown when WhatsApp cannot handle the intent. The toast uses the application
            // context, so it does not depend on the calling activity.
            Logger.error("No Activity found to handle Intent");
            Toast.makeText(context.getApplicationContext(), R.string.whatsapp_no_install, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares a local media file to Instagram. mediaPath must be a non-null path to a file on disk,
     * because it is used directly to build a File.
     */
    public static void shareByInstagram(Context context, ShareInfo info, String mediaPath) {
        if (!CommonUtils.isPackageInstalled(context, "com.instagram.android")) {
            Toast.makeText(context, R.string.instagram_no_install, Toast.LENGTH_SHORT).show();
        } else {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            Logger.debug("doShareByIns :" + CommonUtils.isVideoFile(mediaPath));
            if (CommonUtils.isVideoFile(mediaPath)) {
                shareIntent.setType("video/*");
            } else {
                if (mediaPath.endsWith("txt")) {
                    Toast.makeText(context, R.string.instagram_unsupport_share_text, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    shareIntent.setType("image/*");
                }
            }
            File mediaFile = new File(mediaPath);
            // From Android M up, a content Uri comes from the FileProvider with authority
            // packageName + ".fileProvider", which must match the provider declared for the app.
            // Older versions use a file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", mediaFile));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mediaFile));
            }
            // Binding the intent to the package skips the chooser, which is why installation is
            // checked first.
            shareIntent.setPackage("com.instagram.android");
            context.startActivity(shareIntent);
        }
    }

    /**
     * Opens the Facebook SDK share dialog, and only for an Activity context; any other context
     * makes this a no-op. The content kind is chosen from mediaPath: null gives a link share, a
     * name ending .mp4 or .gif gives a local video, and any other name is decoded as a photo.
     */
    public static void shareByFacebook(Context context, ShareInfo info, String mediaPath) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            FacebookDialogBase shareDialog = new com.facebook.share.widget.ShareDialog(activity);
            Logger.debug("doShareByFacebook mediaPath:" + mediaPath);
            try {
                // A link share with an empty info URL is still shown, just with no content URL
                // set.
                if (mediaPath == null) {
                    ShareLinkContent.Builder b = new ShareLinkContent.Builder();
                    if (!TextUtils.isEmpty(info.getUrl()))
                        b.setContentUrl(Uri.parse(info.getUrl()));
                    ShareLinkContent linkContent = b.build();
                    shareDialog.show(linkContent);
                } else if (mediaPath.endsWith(".mp4") || mediaPath.endsWith(".gif")) {

                    // A .gif path is also sent as video content. This matches getMediaUrl, which
                    // maps gifs to mp4 for share type 1.
                    Uri videoFileUri = Uri.fromFile(new File(mediaPath));

                    ShareVideo video = new ShareVideo.Builder()
                            .setLocalUrl(videoFileUri)
                            .build();
                    ShareVideoContent content = new ShareVideoContent.Builder()
                            .setVideo(video)
                            .build();

                    shareDialog.show(content);

                } else {
                    // If the file cannot be decoded into a Bitmap, nothing is shown and the share
                    // ends silently.
                    Bitmap inImage = BitmapFactory.decodeFile(mediaPath);
                    if (inImage != null) {
                        SharePhoto photo = new SharePhoto.Builder().setBitmap(inImage).build();

                        SharePhotoContent content = new SharePhotoContent.Builder()
                                .addPhoto(photo)
                                .build();

                        shareDialog.show(content);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Does the same as shareByFacebook but through Messenger's MessageDialog, with one difference:
     * a .gif path is sent as a photo whose image URL is the parsed path, not as video.
     */
    public static void shareByMessenger(Context context, ShareInfo info, String mediaPath) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Logger.debug("doShareByMessenger mediaPath:" + mediaPath);
            try {
                if (mediaPath == null) {
                    ShareLinkContent.Builder b = new ShareLinkContent.Builder();
                    if (!TextUtils.isEmpty(info.getUrl()))
                        b.setContentUrl(Uri.parse(info.getUrl()));
                    ShareLinkContent linkContent = b.build();
                    MessageDialog.show(activity, linkContent);
                } else if (mediaPath.endsWith(".mp4")) {

                    Uri videoFileUri = Uri.fromFile(new File(mediaPath));

                    ShareVideo video = new ShareVideo.Builder()
                            .setLocalUrl(videoFileUri)
                            .build();
                    ShareVideoContent content = new ShareVideoContent.Builder()
                            .setVideo(video)
                            .build();

                    MessageDialog.show(activity, content);
                } else if (mediaPath.endsWith(".gif")) {
                    // Here the gif goes by Uri rather than as a decoded bitmap, so Messenger
                    // receives the path itself.
                    SharePhoto video = new SharePhoto.Builder()
                            .setImageUrl(Uri.parse(mediaPath))
                            .build();

                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(video)
                            .build();

                    MessageDialog.show(activity, content);


                } else {
                    // As in the Facebook path, a file that cannot be decoded produces no dialog
                    // and no error.
                    Bitmap inImage = BitmapFactory.decodeFile(mediaPath);
                    if (inImage != null) {
                        SharePhoto photo = new SharePhoto.Builder()
                                .setBitmap(inImage)
                                .build();

                        SharePhotoContent content = new SharePhotoContent.Builder()
                                .addPhoto(photo)
                                .build();

                        MessageDialog.show(activity, content);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Entry point for shares that need the media on local storage. Without the storage permissions
     * it asks for them with request code 100; with them it downloads at once.
     */
    public static void shareDownloadedMedia(Context context, ShareInfo info, int shareType) {

        if ((!PermissionUtils.hasPermissions(context, AppConstants.storagePermissions))) {
            // A BaseActivity caches the info and share type so the share can be resumed after the
            // permission result. Other contexts get no such cache.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).setPermissionCache(info, shareType);
            }
            PermissionUtils.requestPermissions(context, context.getResources().getString(R.string.permisison_request_msg),
                    100, AppConstants.storagePermissions);
        } else {
            shareDownloaded(context, info, shareType);
        }
    }

    /**
     * Downloads the media chosen by getMediaUrl for this share type while a progress dialog is
     * shown. It then passes the downloaded File to shareFromFile. Share type 6 labels the dialog
     * "downloading" and every other type labels it "sharing".
     */
    public static void shareDownloaded(Context context, ShareInfo info, int shareType) {
        String url = getMediaUrl(context, info, shareType);
        Action1<File> completeAction = f ->
                SocialUtil.shareFromFile(context, info, f, shareType);
        // The completion action captures context, info and shareType, so they must still be valid
        // when the download ends.
        MediaLoader.saveMediaWithProgressDialog(context, url,
                shareType == 6 ? context.getResources().getString(R.string.downloading) : context.getResources().getString(R.string.sharing),
                completeAction, null);
    }

    /**
     * Copies the downloaded file into the pictures directory and then sends the copy to the share
     * target for shareType. No scheduler is set, so the copy runs on whichever thread calls this
     * method.
     */
    public static void shareFromFile(final Context context, final ShareInfo info, final File f, final int shareType) {
        Observable.just("share_by_download").map(s -> {
            // A null file maps to a null item, so the share methods below receive a null media
            // path.
            if (f == null) return null;

            // The copy is named after the save URL, or after the image URL when the save URL is
            // empty. It is not named after the URL that was actually downloaded.
            String imgUrl = info.getSaveImageUrl();
            if (TextUtils.isEmpty(imgUrl)) imgUrl = info.getImageUrl();

            // Keeps only the part after the last slash, for example "a/b/c.jpg" becomes "c.jpg". A
            // null URL throws here and ends in the share_fail toast.
            int lastSlash = imgUrl.lastIndexOf('/');
            if (lastSlash > -1) imgUrl = imgUrl.substring(lastSlash + 1);

            String destPath = StoragePaths.fenravoPicturesDir + File.separator + imgUrl;

            Logger.debug("doShareByDownloadMedia destPath:" + destPath);

            // The copy lands in StoragePaths.fenravoPicturesDir, so the shared file stays in the
            // user's pictures after the share.
            CommonUtils.copyFile(f.getPath(), destPath);

            // The media-scan broadcast makes the new copy visible to gallery apps.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(destPath))));

            return destPath;
        }).subscribe(item -> {
            // Type 4 goes to WhatsApp, 1 to Facebook, 8 to Instagram and 6 to the in-app
            // ShareDialog. Any other value copies the file but shares nothing.
            if (shareType == 4) {
                shareByWhatsApp(context, info, item);
                if (info.isShouldRecord()) {
                    CommonUtils.logEvent(info.getParam2() + "_share_download", context);
                }
            } else if (shareType == 1) {
                shareByFacebook(context, info, item);
            } else if (shareType == 8) {
                shareByInstagram(context, info, item);
            } else if (shareType == 6) {
                showShareDialog(context, info, item);
            }
        }, throwable -> {
            // Any exception thrown while copying lands here and shows the share_fail toast.
            Toast.makeText(context, R.string.share_fail, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * When info has neither an image URL nor a save URL it opens a text chooser. Otherwise it
     * downloads the media and then opens the in-app ShareDialog through share type 6.
     */
    public static void onShareCompleted(Context context, ShareInfo info) {
        if (TextUtils.isEmpty(info.getImageUrl()) && TextUtils.isEmpty(info.getSaveImageUrl())) {
            shareViaChooser(context, info);
            return;
        }
        shareDownloadedMedia(context, info, 6);
    }

    /**
     * Picks the media address for info. With share type 1, gif addresses become mp4, for example
     * "/gif/a.gif" becomes "/gif_mp4/a.mp4". replace changes every occurrence of ".gif" and
     * "/gif/", not only the last one.
     */
    public static String getMediaUrl(Context context, ShareInfo info, int shareType) {
        String imgUrl;
        // The media URL depends on the fenravo type. Types 3 and 11 use the save URL as is, type 5
        // routes it through the app proxy, and every other type uses the image URL.
        if (info.getFenravoType() == 3 || info.getFenravoType() == 11) {
            // A null save URL for these fenravo types yields null, which skips the gif rewrite
            // below.
            imgUrl = info.getSaveImageUrl();
        } else if (info.getFenravoType() == 5) {
            imgUrl = App.getProxyUrl(context, info.getSaveImageUrl());
        } else {
            imgUrl = info.getImageUrl();
        }
        Logger.debug("getMediaUrlFromShareInfo mediaUrl:" + imgUrl);
        // Facebook gets the mp4 version of a gif
        if (shareType == 1 && imgUrl != null && imgUrl.endsWith(".gif")) {
            imgUrl = imgUrl.replace(".gif", ".mp4");
            imgUrl = imgUrl.replace("/gif/", "/gif_mp4/");
        }
        return imgUrl;
    }

    /**
     * Opens a text-only chooser without WhatsApp, and without Facebook unless info is marked age
     * 18. The image URL is cleared on the caller's ShareInfo.
     */
    public static void shareViaOtherApps(Context context, ShareInfo info) {
        info.setImageUrl(null);
        Intent share = buildChooserIntent(context, info, true);
        context.startActivity(share);
    }

    /**
     * Builds the text in this order: the share_title string (only when content is empty), the info
     * URL, the whatsapp_share string, then an https post-invite link ending in SocialManager's
     * link id. The content itself is never appended.
     */
    public static String buildShareText(Context context, ShareInfo info) {
        // A null info becomes an empty ShareInfo, so the getters below do not fail.
        if (info == null) info = new ShareInfo();
        StringBuilder sbToShare = new StringBuilder();
        if (TextUtils.isEmpty(info.getContent())) {
            sbToShare.append(context.getResources().getString(R.string.share_title));
        }

        // StringBuilder writes a null URL as the text "null".
        sbToShare.append(info.getUrl());
        sbToShare.append(context.getResources().getString(R.string.whatsapp_share));
        // Only the "http:" prefix of baseUrl is changed to "https:", and the "/gp/postinvite/"
        // path is then added.
        sbToShare.append(AppConstants.baseUrl.replace("http:", "https:"))
                .append("/gp/postinvite/")
                .append(SocialManager.getInstance().getLinkId());

        return sbToShare.toString();
    }

    /**
     * Works like shareViaOtherApps, but every app that can take the text is kept in the chooser.
     */
    public static void shareViaChooser(Context context, ShareInfo shareInfo) {
        shareInfo.setImageUrl(null);
        Intent share = buildChooserIntent(context, shareInfo, false);
        context.startActivity(share);
    }


    /**
     * Shows the in-app ShareDialog only for a BaseActivity. Other contexts get nothing and no
     * message.
     */
    public static void showShareDialog(Context context, ShareInfo shareInfo, String imageUrl) {
        if (context instanceof BaseActivity) {
            new ShareDialog(context, imageUrl, shareInfo).show();
        }
    }

    /**
     * Builds the ACTION_SEND intent from shareInfo. The text is the optional "comment: " prefix,
     * then the content, then a newline and the URL, so comment "Nice", content "Look" and URL "u"
     * give "Nice: Look\nu". The image URL, when set, decides the MIME type and EXTRA_STREAM.
     */
    public static Intent buildShareIntent(ShareInfo shareInfo) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        StringBuilder sbToShare = new StringBuilder();

        // Only a CommentShareInfo with a non-empty comment adds the "comment: " prefix.
        if (shareInfo instanceof CommentShareInfo) {
            CommentShareInfo commentShareInfo = (CommentShareInfo) shareInfo;
            if (!TextUtils.isEmpty(commentShareInfo.getComment())) {
                sbToShare.append(commentShareInfo.getComment());
                sbToShare.append(": ");
            }
        }

        if (!TextUtils.isEmpty(shareInfo.getContent())) {
            sbToShare.append(shareInfo.getContent());
        }
        // The newline is added only when text already came before the URL, so a URL alone has no
        // leading line break.
        if (shareInfo.getUrl() != null) {
            if (sbToShare.length() > 0) {
                sbToShare.append('\n');
            }
            sbToShare.append(shareInfo.getUrl());
        }

        if (!TextUtils.isEmpty(shareInfo.getImageUrl())) {
            if (CommonUtils.isVideoFile(shareInfo.getImageUrl())) {
                shareIntent.setType("video/*");
            } else {
                shareIntent.setType("image/*");
            }

            // A local path that exists is shared as a file Uri. A non-http string that is not an
            // existing file is parsed as a Uri as is, for example a content Uri string.
            if (!shareInfo.getImageUrl().startsWith("http")) {
                File mediaFile = new File(shareInfo.getImageUrl());
                if (!mediaFile.exists()) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareInfo.getImageUrl()));
                } else {
                    // FileProvider is reached through App.getInstance(), because this method takes
                    // no context. The authority must match the declared provider.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(App.getInstance(), App.getInstance().getPackageName() + ".fileProvider", mediaFile));
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mediaFile));
                    }
                }
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareInfo.getImageUrl()));
            }

        } else {
            shareIntent.setType("text/plain");
        }
        // The read-grant flag is always added, so targets can open a FileProvider Uri. It has no
        // effect when there is no stream.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // EXTRA_TEXT is always set, even when empty, and sits beside the stream in media shares.
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sbToShare.toString());
        return shareIntent;
    }

    /**
     * Wraps buildShareIntent in a chooser that lists each resolving activity as an explicit
     * LabeledIntent. When removeFBAndWhatsApp is true, WhatsApp packages are always removed, and
     * Facebook (com.facebook.katana) is removed unless shareInfo is marked age 18.
     */
    public static Intent buildChooserIntent(Context context, ShareInfo shareInfo, boolean removeFBAndWhatsApp) {
        Intent shareIntent = buildShareIntent(shareInfo);
        List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // When nothing resolves, the plain intent is returned, and the caller's startActivity may
        // then find no handler.
        if (resInfos == null || resInfos.isEmpty()) {
            return shareIntent;
        }

        List<Intent> targetedShareIntents = new ArrayList<>();

        for (ResolveInfo resInfo : resInfos) {
            ActivityInfo activityInfo = resInfo.activityInfo;
            // && binds tighter than ||, so the condition reads: removeFBAndWhatsApp and (not age
            // 18 and Facebook, or WhatsApp).
            if (removeFBAndWhatsApp && (
                    !shareInfo.isAge18() && activityInfo.packageName.contains("com.facebook.katana") ||
                            activityInfo.packageName.contains("com.whatsapp"))) {
                continue;
            }
            // Each copy gets an explicit package and class, so choosing it opens exactly that
            // activity.
            Intent targetedShareIntent = new Intent(shareIntent);
            targetedShareIntent.setPackage(activityInfo.packageName);
            targetedShareIntent.setClassName(activityInfo.packageName, activityInfo.name);
            targetedShareIntents.add(new LabeledIntent(targetedShareIntent, activityInfo.packageName,
                    resInfo.loadLabel(context.getPackageManager()), resInfo.icon));
        }

        // When every target was filtered out, the unfiltered intent is returned, so the system may
        // still offer the removed apps.
        if (targetedShareIntents.isEmpty()) {
            return shareIntent;
        }

        // remove(0) makes the first target the chooser's main intent and takes it out of the list,
        // so it is not listed twice among the initial intents.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), context.getString(R.string.setting_share_title));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
        return chooserIntent;
    }

    /**
     * Shares the image and always adds the invite text.
     */
    public static void shareImage(Context context, String mediaPath, String text, int shareType) {
        shareImageWithText(context, mediaPath, text, shareType, true);
    }

    /**
     * Shares a local image file with optional text and an optional invite line. shareType 1
     * targets Facebook, 4 targets WhatsApp, and any other value opens a system chooser.
     */
    public static void shareImageWithText(final Context context, String mediaPath, String text, int shareType, boolean needinvite) {
        Uri uri = Uri.fromFile(new File(mediaPath));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // From Android N up, the file goes out as a FileProvider content Uri with a read grant.
        // Below N it uses the file Uri built above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(mediaPath)));
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        shareIntent.setType("image/*");

        StringBuilder shareText = new StringBuilder();
        if (text != null && !text.isEmpty()) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareText.append(text);
        }
        // The text becomes text, " - ", a promo line and the invite URL. With text "Hi" and a
        // cached URL U, that reads "Hi - " followed by the promo line and U.
        if (needinvite) {
            if (text != null && !text.isEmpty()) {
                shareText.append(" - ");
            }
            shareText.append("Fenravo gives you Rs.50, get it now: ");
            UserInfo userInfo = SocialManager.getInstance().getUserInfo(context);
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getInviteUrl())) {
                shareText.append(userInfo.getInviteUrl());
            } else {
                // The fetch only caches the URL for later shares, while this share uses the store
                // link for this package, with the account id as referrer.
                App.getInstance().getSettings().fetchInviteInfo(SocialManager.getInstance().getAccountId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<InviteInfo>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(InviteInfo inviteInfo) {
                                Logger.error("onNext:" + inviteInfo.getInviteUrl());
                                if (inviteInfo != null) {
                                    SocialManager.getInstance().setInviteUrl(context, inviteInfo.getInviteUrl());
                                }
                            }
                        });
                shareText.append("https://play.google.com/store/apps/details?id=").append(context.getPackageName()).append("&referrer=utm_source%3Duid").append(String.valueOf(SocialManager.getInstance().getAccountId()));
            }
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
        // The intent is fully built before the target is chosen, so all three branches send the
        // same stream and text.
        switch (shareType) {
            case 1:
                shareIntent.setPackage("com.facebook.katana");
                if (CommonUtils.isPackageInstalled(context, "com.facebook.katana")) {
                    try {
                        context.startActivity(shareIntent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Logger.error("No Activity found to handle Intent");
                    }
                } else {
                    Toast.makeText(context, R.string.facebook_no_install, Toast.LENGTH_SHORT).show();
                }
                break;
            // As in shareByWhatsApp, BaseActivity hosts use request code 11009 so they can react
            // when WhatsApp returns.
            case 4:
                shareIntent.setPackage("com.whatsapp");
                if (CommonUtils.isPackageInstalled(context, "com.whatsapp")) {
                    try {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).startActivityForResult(shareIntent, 11009);
                        } else {
                            context.startActivity(shareIntent);
                        }
                    } catch (android.content.ActivityNotFoundException ex) {
                        Logger.error("No Activity found to handle Intent");
                    }
                } else {
                    Toast.makeText(context, R.string.whatsapp_no_install, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share)));
                break;
        }
    }

    /**
     * Stores userInfo as JSON. A profile with a third-party account id goes under "user_info" and
     * one without goes under "visitor_user_info". Null input is ignored, and any exception is
     * printed and dropped.
     */
    public static void saveUserInfo(Context context, UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        String key;
        if (!TextUtils.isEmpty(userInfo.getThirdAccountId())) {
            key = "user_info";
        } else {
            key = "visitor_user_info";
        }
        try {
            SharedPrefsUtils.putString3(context, "social_prefs", key, new Gson().toJson(userInfo));
            // The account id is also written as a multi-process int, so other processes can read
            // the current user id without parsing the JSON.
            SharedPrefsUtils.putIntMultiProcess(context, "social_prefs", "user_id", userInfo.getAccountId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the member or visitor profile saved by saveUserInfo. Missing or malformed JSON yields
     * a fresh UserInfo, so callers never receive null.
     */
    public static UserInfo loadUserInfo(Context context, boolean isVisitor) {
        String key = isVisitor ? "visitor_user_info" : "user_info";
        UserInfo userInfo = null;
        try {
            String userInfoStr = SharedPrefsUtils.getString3(context, "social_prefs", key, "");
            userInfo = new Gson().fromJson(userInfoStr, UserInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    /**
     * Only the member profile is removed. The visitor profile and the stored user_id stay.
     */
    public static void clearUserInfo(Context context) {
        SharedPrefsUtils.remove(context, "social_prefs", "user_info");
    }

    /**
     * Account type 0 matches neither case in initLoginClient, so a default user leaves loginClient
     * null.
     */
    public static UserInfo createDefaultUserInfo(Context context) {
        UserInfo userInfo = new UserInfo();
        userInfo.setAccountType(0);
        return userInfo;
    }

    /**
     * Creates the login client for a stored account type: 1 gives a CallbackManager and 2 gives a
     * GoogleApiClient. Any other type leaves it null.
     */
    public static void initLoginClient(Context context, int loginType) {
        // Once any client exists this returns, so a later call with the other type keeps the first
        // client.
        if (loginClient != null) {
            return;
        }
        switch (loginType) {
            case 1:
                loginClient = CallbackManager.Factory.create();
                break;
            case 2:
                // Unlike loginGoogle, no ID token is requested here, so a client created on this
                // path only asks for the profile.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestProfile()
                        .build();
                loginClient = new GoogleApiClient.Builder(context)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
                break;
        }
    }

    /**
     * Sends an activity result to the stored login client. A CallbackManager receives every
     * result, and a Google client's result is parsed as sign-in data and reported to loginManager.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, SocialLoginManager loginManager) {
        if (loginClient == null) {
            return;
        } else if (loginClient instanceof CallbackManager) {
            ((CallbackManager) loginClient).onActivityResult(requestCode, resultCode, data);
        } else if (loginClient instanceof GoogleApiClient) {
            // LOGIN_TYPE_GOOGLE
            GoogleApiClient mGoogleApiClient = (GoogleApiClient) loginClient;
            // The client is connected before the result is read, so the sign-out and revoke in
            // logOutGooglePlus can later find it connected.
            if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
            // A null result, for example from an intent that carries no sign-in data, ends the
            // call with no callback.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result == null) return;
            if (result.isSuccess()) {
                // Signed in successfully
                loginManager.onGoogleSignIn(result);
            } else {
                loginManager.onGoogleSignInFailed(result.getStatus());
            }
        }
    }

    /**
     * Restores the login client for a saved account and reconnects it when it is Google. For type
     * 1 the CallbackManager is only created.
     */
    public static void reconnectAccount(Context context, UserInfo userInfo) {
        int accountType = userInfo.getAccountType();
        initLoginClient(context, accountType);
        switch (accountType) {
            case 1:
                break;
            case 2:
                // The type check matters because initLoginClient keeps any earlier client, which
                // may be a CallbackManager even for a Google account.
                if (loginClient instanceof GoogleApiClient) {
                    ((GoogleApiClient) loginClient).reconnect();
                }
                break;
        }
    }
}
