/*
 * Renders one locally stored status file, picked by its path, as a list item with a media area and
 * save, share and contribute buttons. bind stores the item, applies the day or night theme and
 * sizes the media area to the screen width. It then sets which of the image, progress bar, play
 * icon and video player are shown, and finally loads the media, all keyed on the media type
 * resolved from the path on each call. The video player is inflated from a ViewStub on first need
 * and reused after that. Child views are looked up in onFinishInflate, so the layout must be
 * inflated from XML before bind or any click.
 */
package in.fenravo.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import app.sdk.core.collect.device.DeviceUtils;
import com.orhanobut.logger.Logger;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zhy.changeskin.SkinManager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import in.fenravo.bean.UserInfo;
import in.fenravo.bean.MediaFile;
import in.fenravo.bean.FileItem;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.contribute.ContributeActivity;
import in.fenravo.ui.userSave.ShowMediaActivity;
import in.fenravo.ui.whatsappstatus.StatusAdapter;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalStatusItemLayout extends LinearLayout implements View.OnClickListener {
    private Context context;
    /**
     * Last non-null item passed to bind; a null item leaves it unchanged.
     */
    private FileItem status;
    private int position;
    private RelativeLayout contentLayout;
    private ImageView mediaImage;
    private SmoothProgressBar progressBar;
    private ImageView playIcon;
    private TextView summaryText;
    private ImageView saveButton;
    private ImageView shareWhatsappButton;
    private ImageView contributeButton;
    private ViewStub videoStub;
    private JCVideoPlayerStandard videoPlayer;
    /**
     * Receives save taps; while it is null, a save tap only logs the event.
     */
    private StatusAdapter.OnItemClickListener actionListener;
    /**
     * Reused on each bind to hold the item's pixel width and height.
     */
    protected Rect mediaRect;

    public LocalStatusItemLayout(Context context) {
        this(context, null);
    }

    public LocalStatusItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalStatusItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation finishes, so view lookup cannot happen in the
        // constructor.
        bindViews();
    }

    private void bindViews() {
        setOrientation(VERTICAL);
        contentLayout = (RelativeLayout) findViewById(R.id.a6z);
        videoStub = (ViewStub) findViewById(R.id.a78);
        mediaImage = (ImageView) findViewById(R.id.a6x);
        mediaImage.setOnClickListener(this);
        progressBar = (SmoothProgressBar) findViewById(R.id.a6w);
        playIcon = (ImageView) findViewById(R.id.a77);
        playIcon.setOnClickListener(this);
        summaryText = (TextView) findViewById(R.id.a6v);
        saveButton = (ImageView) findViewById(R.id.a74);
        saveButton.setOnClickListener(this);
        shareWhatsappButton = (ImageView) findViewById(R.id.a79);
        shareWhatsappButton.setOnClickListener(this);
        contributeButton = (ImageView) findViewById(R.id.a71);
        contributeButton.setOnClickListener(this);
    }

    public void setActionListener(StatusAdapter.OnItemClickListener actionListener) {
        this.actionListener = actionListener;
    }

    public void bind(FileItem status, int position) {
        // The position is updated even when the item is null, while the views keep showing the
        // previous item.
        this.position = position;
        if (status == null) {
            return;
        }
        this.status = status;
        applyTheme();
        // update the media layout size
        adjustLayoutSize(status);
        // Must run before loadMedia: for video it inflates the player that loadMedia then sets up.
        updateButtons();
        loadMedia();
    }

    /**
     * A video taller than wide is center-cropped into its square box; everything
     * else is fitted.
     */
    private void loadMedia() {
        // media type 5 is video, 3 is gif
        if (getCurrentType() == 5 &&
                status.getWidth() < status.getHeight()) {
            mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            mediaImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        if (getCurrentType() == 5) {
            Logger.d("playVideo: " + new File(status.getPath()) + " mVideoPlayer:" + videoPlayer);
            // Video: the player gets the path and its thumbnail view gets a frame of the file; the
            // overlay play icon is hidden once that loads, while a failed load leaves it showing.
            if (videoPlayer != null) {
                videoPlayer.setUp(status.getPath(), false, 0, "");
                MediaLoader.loadFileBitmapWithCallback(context,
                        videoPlayer.thumbImageView, new File(status.getPath()), new MediaLoader.LoadCallback() {
                            @Override
                            public void onLoaded(Rect rect, Object obj) {
                                playIcon.setVisibility(GONE);
                            }

                            @Override
                            public void onLoadFailed() {

                            }
                        });
            }
        } else if (getCurrentType() == 3) {
            // GIF: the progress bar and play icon shown by updateButtons are both hidden on
            // success; on failure only the progress bar goes and the play icon stays visible.
            Logger.d("properGifLayout mediaUrl:"+status.getPath());
            mediaImage.setVisibility(VISIBLE);
            MediaLoader.loadSourceGif(context, mediaImage, null, status.getPath(), new MediaLoader.LoadCallback() {
                @Override
                public void onLoaded(Rect rect, Object bitmap) {
                    progressBar.setVisibility(GONE);
                    playIcon.setVisibility(GONE);
                }

                @Override
                public void onLoadFailed() {
                    playIcon.setVisibility(VISIBLE);
                    progressBar.setVisibility(GONE);
                }
            });
        } else {
            // Any other type is loaded as a thumbnail; both callbacks only log.
            MediaLoader.loadThumbBitmap(getContext(), mediaImage, status.getPath(), new MediaLoader.LoadCallback() {
                @Override
                public void onLoaded(Rect bounds, Object bitmap) {
                    Logger.e("properMediaPreview loadSucessed");
                }

                @Override
                public void onLoadFailed() {
                    Logger.d("loadFail");
                }
            }, CommonUtils.nextCommentColor(), 0, Priority.NORMAL);
        }
    }

    /**
     * Upper bound on the media area's height in pixels, applied in adjustLayoutSize.
     */
    private int getMaxHeight() {
        return 100000;
    }

    /**
     * Width is the last known screen width; height keeps the item's aspect ratio, except that a
     * portrait video gets a square box. With a 1080 screen, a 720x1280 image gives 1080*1280/720 =
     * 1920, a 1920x1080 video gives 607 (607.5 truncated) and a 720x1280 video gives 1080. A zero
     * width makes the float division infinite, which casts to Integer.MAX_VALUE and is then capped
     * at 100000, or NaN when the height is also zero, which casts to 0.
     */
    private void adjustLayoutSize(FileItem status) {
        int height;
        if (mediaRect == null) {
            mediaRect = new Rect();
        }
        mediaRect.set(0, 0, status.getWidth(), status.getHeight());
        if (getCurrentType() == 5) {
            if (status.getHeight() > status.getWidth()) {
                height = CommonUtils.getLastScreenWidth();
            } else {
                float layoutWidth = CommonUtils.getLastScreenWidth();
                height = (int) (1.0f * layoutWidth * mediaRect.height() / mediaRect.width());
            }
        } else {
            float layoutWidth = CommonUtils.getLastScreenWidth();
            height = (int) (1.0f * layoutWidth * mediaRect.height() / mediaRect.width());
        }
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        layoutParams.width = CommonUtils.getLastScreenWidth();
        layoutParams.height = Math.min(height, getMaxHeight());
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * Video hides the image and shows the player with its play icon; GIF shows the image with a
     * progress bar and play icon until loading ends; every other type shows only the image and
     * clears the icon's resource.
     */
    private void updateButtons() {
        int type = getCurrentType();
        switch (type) {
            case 5: {
                playIcon.setVisibility(VISIBLE);
                playIcon.setImageResource(R.drawable.ox);
                progressBar.setVisibility(GONE);
                mediaImage.setVisibility(GONE);
                // Must precede the next line, which dereferences the player.
                initVideoPlayer();
                videoPlayer.setVisibility(VISIBLE);
                break;
            }
            case 3:
                playIcon.setVisibility(VISIBLE);
                playIcon.setImageResource(R.drawable.ow);
                progressBar.setVisibility(VISIBLE);
                mediaImage.setVisibility(VISIBLE);
                if (videoPlayer != null) {
                    videoPlayer.setVisibility(GONE);
                }
                break;

            default: {
                playIcon.setImageResource(0);
                playIcon.setVisibility(GONE);
                if (videoPlayer != null) {
                    videoPlayer.setVisibility(GONE);
                }
                mediaImage.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
            }
            break;
        }
    }

    private void initVideoPlayer() {
        // A ViewStub can be inflated only once, so the null check keeps later video binds on the
        // same player instance.
        if (videoPlayer == null) {
            videoPlayer = (JCVideoPlayerStandard) videoStub.inflate();
            videoPlayer.setShowReplayShare(false);
        }
    }

    private void applyTheme() {
        // A true result selects the night background and the night text color.
        boolean isNightMode = SkinManager.getInstance().needChangeSkin();
        setBackgroundResource(isNightMode ? R.drawable.base_list_item_bg_night : R.drawable.base_list_item_bg_day);
        summaryText.setTextColor(ContextCompat.getColor(context, isNightMode ? R.color.card_summary_text_night :
                R.color.card_summary_text_day));
    }

    private int getCurrentType() {
        // Resolved again from the path on each call, so it needs a bound item; called before the
        // first non-null bind it would dereference a null item.
        return MediaFile.resolveMediaType(status.getPath(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a6x: {
                // Image taps open the viewer only for type 2, with a one-item list starting at
                // index 0.
                if (getCurrentType() == 2) {
                    List<FileItem> medias = new ArrayList<>();
                    medias.add(status);
                    ShowMediaActivity.startForStatus(context, medias, 0, true);
                }
                break;
            }
            case R.id.a74: {
                // Reports this view, its position, the item and its type to the listener, then
                // logs the save event.
                notifyListener();
                trackEvent("save_status");
                break;
            }
            case R.id.a79: {
                shareToWhatsapp();
                break;
            }
            case R.id.a71: {
                shareToContribute();
                trackEvent("post_status");
                break;
            }
            case R.id.a77: {
                // The overlay icon acts only for video and only once the player exists.
                if (getCurrentType() == 5) {
                    if (videoPlayer != null) {
                        // Forwards the tap to the player's start button, then hides the overlay icon.
                        videoPlayer.startButton.performClick();
                        playIcon.setVisibility(GONE);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void trackEvent(String contentType) {
        // Nothing is logged without a cached user. Otherwise the event is named after the content
        // type and carries the account id, a fixed version string, the device id and the type
        // again.
        if (SocialManager.getInstance().getCachedUserInfo() == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("accountId", String.valueOf(SocialManager.getInstance().getCachedUserInfo().getAccountId()));
        params.putString("versionCode", "V3.2.9");
        params.putString("uuid", DeviceUtils.getDeviceId(context));
        params.putString("content_type", contentType);
        FirebaseAnalytics.getInstance(context).logEvent(contentType, params);
    }

    private void notifyListener() {
        if (actionListener != null) {
            actionListener.onItemAction(this, position, status, getCurrentType());
        }
    }

    private void shareToWhatsapp() {
        String path = status.getPath();
        final File imageFile = new File(path);
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileProvider", imageFile);
        } else {
            contentUri = Uri.fromFile(imageFile);
        }
        StringBuilder whatsappText = new StringBuilder();
        whatsappText.append("Funclip gives you Rs.50, get it now: ");
        // 获取inviteUrl
        UserInfo userInfo = SocialManager.getInstance().getUserInfo(context);
        // The user's invite URL is used when present; otherwise a store link is built whose
        // referrer decodes to utm_source=uid followed by the account id, e.g. account 42 gives
        // utm_source=uid42.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getInviteUrl())) {
            whatsappText.append("https://play.google.com/store/apps/details?id=");
            whatsappText.append(context.getPackageName());
            whatsappText.append("&referrer=utm_source%3Duid");
            whatsappText.append(String.valueOf(SocialManager.getInstance().getAccountId()));
        } else {
            String inviteUrl = userInfo.getInviteUrl();
            whatsappText.append(inviteUrl);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        intent.putExtra(Intent.EXTRA_TEXT, whatsappText.toString());
        intent.setType("image/*");
        // Restricted to a single app package; if it is not installed, startActivity throws and a
        // toast is shown instead.
        intent.setPackage("com.whatsapp");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("ActivityNotFoundException, intent:" + intent.toString());
            Toast.makeText(context, R.string.not_found_application, Toast.LENGTH_SHORT).show();
        }
        // Logged whether or not the share screen opened.
        trackEvent("share_status_whatsapp");
    }

    private void shareToContribute() {
        // Explicit intent to the in-app contribute screen; the MIME type follows the media type,
        // and the extra marks the item as coming from a status.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClass(context, ContributeActivity.class);
        if (getCurrentType() == 5) {
            intent.setType("video/*");
        } else {
            intent.setType("image/*");
        }
        intent.putExtra("contribute_status", true);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(status.getPath())));
        context.startActivity(intent);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases playback only when the globally current player is this item's own, so detaching
        // other items does not stop a video playing elsewhere. Runs before super.
        if (JCVideoPlayerManager.getCurrentJcvd() != null) {
            if (videoPlayer != null && videoPlayer.isCurrentJcvd()) {
                JCVideoPlayer.releaseAllVideos();
            }
        }
        super.onDetachedFromWindow();
    }
}
