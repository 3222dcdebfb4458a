/*
 * Builds the card that shows one item on the detail screen, with its summary text, its media (a
 * still image, a GIF, a video player or a photo grid), its labels and city, like/dislike/share
 * counts and reward avatars. It also turns taps, double taps and action buttons into likes,
 * shares, saves and callback events. Views are bound in onFinishInflate, the host then hands over
 * a listener through onDetailAction and items through onItemUpdated, and later drives playback
 * with updatePlayState. The shared fields item, needReview, previewLoaded, playing and autoStart
 * carry state between these calls. A preview load that finishes calls onLoadSucceeded, which
 * starts any playback deferred by updatePlayState.
 */
package in.fenravo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.bumptech.glide.Priority;
import com.donkingliang.labels.LabelsView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zhy.changeskin.ResourceManager;
import com.zhy.changeskin.SkinManager;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import in.fenravo.App;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.RewardInfo2;
import in.fenravo.gp.R;
import in.fenravo.like.LikeChangeInfo;
import in.fenravo.like.LikeChangeManager;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialUtil;
import in.fenravo.ui.city.FenravoCityActivity;
import in.fenravo.ui.detail.DetailActionListener;
import in.fenravo.ui.detail.DetailListener;
import in.fenravo.ui.label.FenravoLabelDetailActivity;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.FenravoHelper;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every action view registered in bindViews, and implements
 * DetailActionListener so the host can push a callback and items into it.
 */
public class FenravoDetailCardLayout extends LinearLayout implements DetailActionListener, View.OnClickListener {
    /**
     * Host listener that receives item actions, clicks and transitions; it may be null, and every
     * notify path checks for that before calling it.
     */
    protected DetailListener callback;
    protected Context hostContext;
    protected TextView summaryView;
    protected View colorBar;
    protected RelativeLayout mediaContainer;
    protected ViewStub videoStub;
    protected FrameLayout mediaFrame;
    protected ImageView playButton;
    protected ImageView coverImage;
    /**
     * Item currently bound by onItemUpdated; many methods dereference it without a null check, so
     * they rely on an item having been bound first.
     */
    protected FenravoItem item;
    private boolean videoStarted;
    protected TextView saveText;
    protected TextView dislikeCountText;
    protected ViewGroup actionBar;
    /**
     * Position value reported to the host in onItemClick and onItemVisible.
     */
    protected int position = 0;
    /**
     * When true the media is shown blurred or the text is hidden, and taps go to reviewContent
     * instead of the normal actions.
     */
    protected boolean needReview = false;
    /**
     * Set once a preview bind has been requested; updatePlayState starts playback at once only
     * when this is true, and otherwise defers it through autoStart.
     */
    protected boolean previewLoaded = false;
    /**
     * Reused rectangle holding the item's width and height; updateMediaLayout fills it and
     * notifyQuizClick hands it to the host.
     */
    protected Rect mediaBounds;
    private ImageView videoPlayIcon;
    private TextView viewsText;
    private ImageView reviewImage;
    private ImageView closeButton;
    private LabelsView tagLabels;
    /**
     * Makes assignMediaId give mediaFrame an id only once for the life of this view.
     */
    private boolean idAssigned;
    /**
     * Keeps playMedia and pauseMedia from binding or releasing the same media twice in a row.
     */
    private boolean playing = false;
    /**
     * Selects NORMAL rather than LOW load priority when previews are bound.
     */
    private boolean highQuality = false;
    /**
     * Pending request to start media once the preview has loaded; onLoadSucceeded and
     * updatePlayState clear it after use.
     */
    private boolean autoStart = false;
    private ImageView dislikeIcon;
    private TextView likeCountText;
    private TextView shareCountText;
    private UpEffectLayout upEffectLayout;
    private TextView playHint;
    /**
     * When set through setGoOnPlay, bindVideoMedia takes over the player already current in
     * JCVideoPlayerManager instead of inflating a new one; it is cleared after one use.
     */
    private boolean goOnPlay = false;
    private ImageView likeIcon;
    private ImageView saveIcon;
    private ConstraintLayout rewardLayout;
    private ImageView rewardAvatar1;
    private ImageView rewardAvatar2;
    private ImageView rewardAvatar3;
    private ImageView rewardAvatar4;
    private ImageView rewardAvatar5;
    private TextView rewardText;
    public JCVideoPlayerStandard videoPlayer;
    private ViewStub photoStub;
    private MulitPhotoGridView photoGrid;
    /**
     * Holds the quiz question after a two-part type 13 summary has been bound.
     */
    private String summaryText;
    private String resultText;
    private SmoothProgressBar loadingBar;

    public FenravoDetailCardLayout(Context context) {
        this(context, null);
    }

    public FenravoDetailCardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only keeps the context; child views stay null until onFinishInflate runs bindViews, so the
     * card has to be inflated from XML before any bind method is called.
     */
    public FenravoDetailCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hostContext = context;
    }

    /**
     * Lets the like effect span the full screen width and rise up to the negative of the cover
     * height (a 600 px cover gives -600), then starts it.
     */
    private void resetUpEffect(){
        upEffectLayout.setLeftBroad(0);
        upEffectLayout.setRightBroad(CommonUtils.getScreenWidth());
        upEffectLayout.setMaxEndPointY(-coverImage.getHeight());
        upEffectLayout.startEffect();
    }

    /**
     * Above API 22 the hint shows the animated drawable and the rising effect starts only when the
     * animation ends, after the drawable is cleared; older versions skip the animation and start
     * the effect right away.
     */
    private void showPlayHint() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            playHint.setVisibility(VISIBLE);
            playHint.setCompoundDrawablesWithIntrinsicBounds(R.drawable.n1, 0, 0, 0);
            CommonUtils.startAnimatedDrawables(playHint, null, new Action1<Drawable>() {
                @Override
                public void call(Drawable drawable) {
                    playHint.setVisibility(GONE);
                    playHint.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    resetUpEffect();
                }
            });
        } else {
            resetUpEffect();
        }
    }

    /**
     * Reports the share to SocialManager and logs an analytics event whose content type joins a
     * prefix with the item id, for example id 42 gives "injoyid_ 42".
     */
    private void trackWhatsappShare(){

        String content_type= "injoyid_ "+item.fenravoId;
        SocialManager.getInstance().sendShareAction(item.fenravoId);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(SocialManager.getInstance().getAccountId()));
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, content_type);
        FirebaseAnalytics.getInstance(getContext()).logEvent("detail_share_whatsapp", params);

    }
    /**
     * Screen width minus the "el" dimension on each side; a 1080 px screen with el of 32 px gives
     * 1016.
     */
    private int getSummaryMaxWidth() {
        return CommonUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.el) * 2;
    }

    /**
     * Only a user who is logged in, or a state with no user, can reach the reward flow; everyone
     * else gets the social login options dialog.
     */
    private void showRewardDialog() {
        if (SocialManager.getInstance().hasNoUser() || SocialManager.getInstance().isLoggedIn()) {
            int resId = 0;
            // Anonymous items and the user's own items get an explanatory message; any other item
            // opens the gift dialog and leaves resId at 0, so no message dialog follows.
            if (item.isAnonymous) {
                resId = R.string.user_reward_anonymous;
            } else if (item.authorId == SocialManager.getInstance().getAccountId()) {
                resId = R.string.user_reward_self;
            } else {
                new GiftRewardDialog(getContext(), item).show();
            }
            if (resId != 0) {
                new AlertDialog.Builder(getContext())
                    .setMessage(resId)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        dialog.dismiss();

                    }).create().show();
            }
        } else {
            new SocialOptionsDialog(getContext(), false).show();
        }

    }

    /**
     * Applies only to GIF (type 3) and video (type 5) items that are playing; the video is
     * released only when this card's player is the current one, so playback owned by another card
     * is left alone.
     */
    private void pauseMedia() {
        if ((item.fenravoType == 3 || item.fenravoType == 5) && playing) {
            Logger.d("pauseMedia, id:" + item.fenravoId);

            if(item.fenravoType == 5){
                Logger.d("pause video");
                if(JCVideoPlayerManager.getCurrentJcvd()!= null && videoPlayer!=null && videoPlayer.isCurrentJcvd()) {
                    JCVideoPlayer.releaseAllVideos();
                }
            }

            // Puts the still preview back in place of the running media and marks the preview as
            // loaded, so a later updatePlayState can resume straight away.
            bindMediaPreview(highQuality);
            playing = false;
            previewLoaded = true;
        }
    }

    /**
     * Binds the full media for GIF or video items; the playing flag stops a second call from
     * binding again.
     */
    private void playMedia() {
        if ((item.fenravoType == 3 || item.fenravoType == 5)
            && !playing) {
            Logger.d("playMedia, id:" + item.fenravoId);
            bindMediaByType();
            playing = true;
        }
    }

    /**
     * Sets playing before the hop to the main thread so a second request made in the meantime sees
     * it; Observable.just emits once and completes, so the bind in onCompleted runs once.
     */
    private void playMediaInMainThread() {
        Logger.d("playMediaInMainThread fenravoType:" + item.fenravoType);
        playing = true;
        Observable.just("")
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                // Skips the bind when the card is no longer attached, so no views that are off
                // screen get media.
                if (isAttachedToWindow()) {
                    bindMediaByType();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String s) {
            }
        });
    }

    /**
     * Only text items (type 1) use this; their param is parsed as an integer color resource id for
     * the side bar, so a non-numeric param throws NumberFormatException.
     */
    private void bindSummary() {
        if (item.fenravoType == 1) {
            int color = ContextCompat.getColor(getContext(), Integer.parseInt(item.param));
            summaryView.setBackgroundResource(R.drawable.aa);
            summaryView.setTag(null);
            summaryView.setTextColor(ContextCompat.getColor(getContext(), R.color.fd));
            colorBar.setBackgroundColor(color);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) summaryView.getLayoutParams();
            // Gives the summary 6 dp of space above and below inside its RelativeLayout.
            params.setMargins(0, CommonUtils.dpToPx(6), 0, CommonUtils.dpToPx(6));

            Logger.d("properSummary needReview:" + needReview);
            if (needReview) {
                reviewImage.setVisibility(VISIBLE);
                // Waits for the next pre-draw so the summary has been laid out and its drawing
                // cache holds real pixels before it is blurred.
                reviewImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Removes itself first so the blur runs only once per bind.
                        reviewImage.getViewTreeObserver().removeOnPreDrawListener(this);
                        summaryView.buildDrawingCache();
                        Bitmap bitmap = summaryView.getDrawingCache();
                        CommonUtils.applyBlurBackground(getContext(), bitmap, summaryView, reviewImage);
                        // Clears the text once its blurred copy is in reviewImage, so only the
                        // blurred version shows until reviewContent puts the summary back.
                        summaryView.setText("");
                        return true;
                    }
                });
            } else {
                reviewImage.setVisibility(GONE);
            }
        }
    }

    /**
     * Hides the close button whether or not an item is bound.
     */
    private void hideCloseButton() {
        if (item == null) {
            closeButton.setVisibility(GONE);
        } else {
            closeButton.setVisibility(GONE);
        }
    }

    /**
     * Only type 9 items need the id, because notifyDiyClick passes mediaFrame.getId() to
     * onItemTransition; the value is the absolute value of the low 32 bits of the current time in
     * milliseconds.
     */
    private void assignMediaId() {
        if (item.fenravoType == 9 && !idAssigned) {
            int uniqueId = Math.abs((int) System.currentTimeMillis());
            mediaFrame.setId(uniqueId);
            idAssigned = true;
        }
    }

    /**
     * Sizes the media container to the full last known screen width, with a height that depends on
     * the media type and aspect ratio.
     */
    private void updateMediaLayout() {
        // set media content height
        int mediaHeight = 0;
        if (this.mediaBounds == null) {
            this.mediaBounds = new Rect();
        }
        mediaBounds.set(0, 0, item.width, item.height);
        Logger.d(mediaBounds);

            // Type 11 counts its sub-media list, and other multi-image types count the
            // comma-separated preview URLs; the count starts at 1 when neither gives one.
            if (AppConstants.isMultiImageType(item.fenravoType)) {
                int totalSize = 1;
                if (item.fenravoType == 11) {
                    if(item.subMedias != null && item.subMedias.size() > 0) {
                        totalSize = item.subMedias.size();
                    }
                } else {
                    totalSize = item.mediaPreviewUrl.split(",").length;
                }

                // Two or four images form half-width squares in rows of two, so on a 1080 px
                // screen four images give 540 × 2 = 1080 px and two give 540 px.
                if (totalSize == 2 || totalSize == 4) {
                    mediaHeight = (int) (CommonUtils.getLastScreenWidth() * 1.0f / 2 * totalSize / 2);
                } else {
                    // Other counts are capped at nine and laid out three per row; rows is the
                    // count divided by three and rounded up, so five images on 1080 px give 2 rows
                    // and 720 px.
                    totalSize = Math.min(totalSize, 9);
                    int row = (totalSize + 2) / 3;
                    mediaHeight = (int) (CommonUtils.getLastScreenWidth() * 1.0f / 3 * row);
                }

            } else if (item.fenravoType == 5) {
                // Portrait videos get a square box equal to the screen width; wider ones keep
                // their ratio, so a 1920×1080 video on 1080 px is 1080 × 1080 / 1920 = 607 px
                // tall.
                if (item.height > item.width) {
                    mediaHeight = CommonUtils.getLastScreenWidth();
                } else {
                    mediaHeight = (int) (CommonUtils.getLastScreenWidth() * 1f * mediaBounds.height() / mediaBounds.width());
                }

            } else {
                    // Every other type keeps the media aspect ratio at full width.
                    mediaHeight = (int)(CommonUtils.getLastScreenWidth() * 1f * mediaBounds.height() / mediaBounds.width());
            }

        ViewGroup.LayoutParams params = mediaContainer.getLayoutParams();
        params.width = CommonUtils.getLastScreenWidth();
        params.height = mediaHeight;
        mediaContainer.setLayoutParams(params);
    }

    /**
     * Reads the stored age answer: 0 asks the user, 1 reveals the content, and any other value
     * only logs.
     */
    private void reviewContent() {
        int age = SocialManager.getInstance().getUserAge(getContext());
        Logger.i("reviewContent, age:" + age + ", previewLoad:" + previewLoaded);

        if (age == 0) {
            // A "yes" stores 1 and reveals the content at once; a "no" stores 0, so the same
            // question comes back on the next tap.
            new AlertDialog.Builder(getContext()).setMessage(R.string.age_ask).setPositiveButton(R.string.yes,
                (dialog, which) -> {
                    SocialManager.getInstance().setUserAge(getContext(), 1);
                    if (item.fenravoType == 5) {
                        bindVideoMedia();
                    } else if (item.fenravoType == 1) {
                        reviewImage.setVisibility(GONE);
                        summaryView.setText(item.summary);
                    } else {
                        bindMediaPreview(true);
                    }
                }).setNegativeButton(R.string.no,
                (dialog, which) -> SocialManager.getInstance().setUserAge(getContext(), 0)).create().show();

        } else if (age == 1) {
            // Revealing plays the video, shows the text again (bindSummary had cleared it), or
            // loads the full-quality preview for any other type.
            if (item.fenravoType == 5) {
                bindVideoMedia();
            } else if (item.fenravoType == 1) {
                reviewImage.setVisibility(GONE);
                summaryView.setText(item.summary);
            } else {
                bindMediaPreview(true);
            }
            needReview = false;
        } else {
            Logger.e("reviewContent bad! not age 18. ");
        }
    }

    /**
     * Saving needs a BaseActivity context and a bound item; otherwise it does nothing.
     */
    private void saveItem() {
        if (getContext() instanceof BaseActivity && item != null) {
            MediaLoader.saveFenravoItem((BaseActivity) getContext(), item, null, null);
        }
    }

    /**
     * Returns 0 while no player has been created.
     */
    public int getVideoPlayingTime() {
        return videoPlayer != null ? videoPlayer.getCurrentPositionWhenPlaying() : 0;
    }
    /**
     * Shows the loading bar and hides the play button while the GIF loads; a failed load brings
     * the play button back, so a tap can retry through onBottomAction.
     */
    protected void bindGifMedia() {
        if (TextUtils.isEmpty(item.mediaUrl)) {
            mediaContainer.setVisibility(GONE);
        } else {
            mediaContainer.setVisibility(VISIBLE);
            loadingBar.setVisibility(VISIBLE);
            playButton.setVisibility(GONE);
            if(item.mediaUrl.length() > 0){
                Logger.d("properGifLayout mediaUrl:" + item.mediaUrl);
                coverImage.setVisibility(VISIBLE);
                // set cover image
                MediaLoader.loadSourceGif(hostContext, coverImage,
                    null, item.mediaUrl, new MediaLoader.LoadCallback() {
                        @Override
                        public void onLoaded(Rect bounds, Object object) {
                            loadingBar.setVisibility(GONE);
                        }

                        @Override
                        public void onLoadFailed() {
                            loadingBar.setVisibility(GONE);
                            playButton.setVisibility(VISIBLE);
                        }
                    });
            }

            notifyVideoPlayed();
        }
    }

    /**
     * Loads the still image at normal priority with two drawable resources and no callback, so
     * previewLoaded is not changed here.
     */
    protected void bindImageMedia() {
        Logger.d("properImageLayout: " + item.mediaUrl);
        if (TextUtils.isEmpty(item.mediaUrl)) {
            mediaContainer.setVisibility(GONE);
        } else {

            mediaContainer.setVisibility(VISIBLE);
            MediaLoader.loadThumbBitmap(hostContext, coverImage, item.mediaUrl, null,
                R.drawable.oy, R.drawable.oz, Priority.NORMAL);

        }
    }

    /**
     * Routes each media type to its binder; unlisted types bind nothing.
     */
    protected void bindMediaByType() {
        switch (item.fenravoType) {
            case 5:
                this.bindVideoMedia();
                break;
            case 3:
                this.bindGifMedia();
                break;
            case 2:
            case 4:
            case 12:
            case 13:
                this.bindImageMedia();
                break;
            // Type 7 falls through to the multi-photo binder together with 8, 10 and 11.
            case 7:

            case 8:
            case 10:
            case 11:
                this.bindMultiPhoto();
            default:
                break;
        }
    }

    /**
     * Type 11 draws from its sub-media list, so it is bound even when mediaUrl is empty; other
     * types need a media URL.
     */
    protected void bindMultiPhoto() {
        Logger.d("properMulitPhoto:"+item);
        if (TextUtils.isEmpty(item.mediaUrl) && item.fenravoType != 11) {
            mediaContainer.setVisibility(GONE);
        } else {
            mediaContainer.setVisibility(VISIBLE);

            // A ViewStub can be inflated only once, so the grid is created on the first bind and
            // reused after that; its clicks go to notifyMediaClick with the photo index.
            if(photoGrid==null){
                photoGrid = (MulitPhotoGridView)photoStub.inflate();
                photoGrid.setMulitPhotoClickListener((position, view) -> {
                    notifyMediaClick(position, view);
                });
            }

            photoGrid.setFenravoItem(item);

            // The grid takes the place of the single cover image and play badge.
            coverImage.setVisibility(View.GONE);
            playButton.setVisibility(GONE);
        }
    }

    /**
     * Chooses the badge over the media by type: separate drawables for types 3, 5 and 9, and no
     * badge for any other type.
     */
    protected void updateTypeIcon() {
        switch (item.fenravoType) {
            case 3:
                playButton.setVisibility(VISIBLE);
                playButton.setImageResource(R.drawable.ow);
                break;

            case 5:
                playButton.setVisibility(VISIBLE);
                playButton.setImageResource(R.drawable.ox);
                break;

            case 9:
                playButton.setVisibility(VISIBLE);
                playButton.setImageResource(R.drawable.o2);
                break;
            default:
                playButton.setVisibility(GONE);
                break;
        }
    }

    /**
     * Binds the video player for type 5 items, creating the player on first use and either
     * continuing playback that is already running or setting up a fresh stream.
     */
    protected void bindVideoMedia() {
        if (TextUtils.isEmpty(item.mediaUrl)) {
            mediaContainer.setVisibility(GONE);
        } else {
            mediaContainer.setVisibility(VISIBLE);

            videoPlayIcon.setVisibility(GONE);
            viewsText.setVisibility(VISIBLE);
            // The overlay reads the item's param, a comma, then the formatted play count with "
            // views".
            String viewText = CommonUtils.formatNumber(item.playCount) + " views";
            viewsText.setText(item.param+", "+viewText);

            Logger.d("properVideoLayout mediaUrl:" + item.mediaUrl);

            if (videoPlayer == null) {
                try {
                    Logger.d(" properVideoLayout :" + JCVideoPlayerManager.getCurrentJcvd()+" goOnPlay "+goOnPlay);
                    // With goOnPlay set and a player already current, that player is moved into
                    // this card's container and made the first-floor player, so playback carries
                    // on without a restart.
                    if(goOnPlay && JCVideoPlayerManager.getCurrentJcvd()!=null){
                        videoPlayer = (JCVideoPlayerStandard)JCVideoPlayerManager.getCurrentJcvd();
                        JCVideoPlayerManager.getCurrentJcvd().attachTo(mediaContainer);
                        JCVideoPlayerManager.setFirstFloor( JCVideoPlayerManager.getCurrentJcvd());
                    }else {
                    videoPlayer = (JCVideoPlayerStandard) videoStub.inflate();}

                }catch (Exception e){
                    common.util.log.Logger.error(e);
                    return;
                }

                videoPlayer.setVideoListener(new JCVideoPlayer.VideoListener() {
                    @Override
                    public void onShare(int shareTarget) {
                        FenravoHelper.shareItem(hostContext, item, shareTarget);
                    }

                    @Override
                    public void onDuration(int duration) {
                        // Player events go to the host as onItemAction codes 101 to 104, with the
                        // position or duration in milliseconds as the value.
                        if (callback != null) {
                            // Action 102 passes the duration reported by the player.
                            callback.onItemAction(item, 102, duration);
                        }
                    }

                    @Override
                    public void onStartPlay() {
                        Logger.d("startPlayVideo");
                        // Counts the start locally and hides the view count and play icon so they
                        // do not cover the video.
                        item.playCount+=1;
                        videoStarted = true;
                            viewsText.setVisibility(View.INVISIBLE);
                            videoPlayIcon.setVisibility(View.GONE);
                        if (callback != null) {
                            callback.onItemAction(item, 103,
                                videoPlayer.getCurrentPositionWhenPlaying());
                        }
                    }

                    @Override
                    public void onClickVideo() {
                    }

                    @Override
                    public void onAutoComplete() {
                        Logger.e("autoComplete");
                        if (callback != null) {
                            callback.onItemAction(item, 101,
                                videoPlayer.getDuration());
                        }

                    }

                    @Override
                    public void onClickPlay() {
                            videoPlayIcon.setVisibility(View.GONE);
                            viewsText.setVisibility(View.INVISIBLE);
                        notifyVideoPlayed();

                        EventTracker.trackPlayVideo(item.fenravoId);
                        CommonUtils.logEvent("play_video_detail", getContext());
                        // The extra event is logged only when the stored registration day equals
                        // the start of today.
                        if (SharedPrefsUtils.getLong3(getContext(), "fenravo_prefs", "user_register_day", 0L) == CommonUtils.getTodayStartMillis()) {
                            CommonUtils.logEvent("new_user_video_play", getContext());
                        }
                    }

                    @Override
                    public View onCreateInfoView(ViewGroup container) {
                        // Integer check for frames wider than 4:3: 1920×1080 gives 5760 > 4320 and
                        // no info view, while 1080×1080 gives 3240 < 4320 and asks
                        // createPlayerView.
                        if (item.width * 3 > item.height * 4) {
                            return null;
                        } else {
                            return createPlayerView(container);
                        }
                    }

                    @Override
                    public void onReplay() {
                    }

                    @Override
                    public void onSeek() {
                        if (callback != null) {
                            callback.onItemAction(item, 104,
                                videoPlayer.getCurrentPositionWhenPlaying());
                        }
                    }

                    @Override
                    public void onEnterFullscreen() {
                    }

                    @Override
                    public void onDoubleTap(MotionEvent motionEvent) {
                        positionEffectAt(motionEvent);
                        showPlayHint();
                        likeItem();
                    }
                });
            }

            // Passes the item's dimensions to the player as its width and height ratio.
            videoPlayer.widthRatio = item.width;
            videoPlayer.heightRatio = item.height;
            // Continuing playback skips setUp so the running stream is not reset; it mutes the
            // player and sets the static STOP_ON_LEAVE flag, which holds for every player, then
            // clears goOnPlay so later binds take the normal path.
            if(goOnPlay){
                videoPlayer.setShowMute (false);
                videoPlayer.setVolume(false);
                JCVideoPlayer.STOP_ON_LEAVE = true;

                videoPlayer.setShowReplayShare(true);
                coverImage.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                viewsText.setVisibility(View.GONE);
                goOnPlay = false;

            }else
            {
                // Streams through the App proxy URL and starts at once only when autoStart was
                // requested; the thumbnail gets a color from nextCommentColor while it loads.
                videoPlayer.setUp(App.getProxyUrl(getContext(), item.mediaUrl), false, 0, item.title);

                Logger.d("properVideoLayout bAutoStart:" + autoStart);
                if (autoStart) {
                    videoPlayer.startVideo();
                    viewsText.setVisibility(View.INVISIBLE);
                }
                MediaLoader.loadThumbBitmap(getContext(), videoPlayer.thumbImageView, item.mediaPreviewUrl, null,
                        CommonUtils.nextCommentColor(), 0, Priority.NORMAL);
            }
        }
        // The player draws its own thumbnail and controls, so the card's cover and badge are
        // hidden even when there is no media URL.
        coverImage.setVisibility(GONE);
        playButton.setVisibility(GONE);
    }

    /**
     * Returns null here, so onCreateInfoView adds no info view unless a subclass overrides this.
     */
    public View createPlayerView(ViewGroup container) {
        return null;
    }

    /**
     * Passes the id that assignMediaId gave mediaFrame, together with the cover and badge views,
     * for the host's transition.
     */
    protected void notifyDiyClick() {
        if (callback != null) {
            callback.onItemTransition(mediaFrame.getId(), item, coverImage, playButton);
        }
    }

    /**
     * Gives the host the cover view and media bounds for the tapped item.
     */
    protected void notifyQuizClick() {
        if (callback != null) {
            callback.onItemVisible(position, item, coverImage, mediaBounds);
        }
    }

    /**
     * Injects the current skin on every attach, so a card that is re-attached picks up a theme
     * change.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SkinManager.getInstance().injectSkin(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches all action views registered in bindViews by id.
        switch (v.getId()) {
            case R.id.a53:
                // Text items share through FenravoHelper, type 12 and type 13 have their own share
                // paths, and every other type shares the downloaded media with share text put in
                // the URL field; every branch then records the share.
                if (item.fenravoType == 1) {
                    FenravoHelper.shareItem(hostContext, item, 4);
                } else if (item.fenravoType == 12) {
                    shareDiyContent(hostContext);
                } else if(item.fenravoType == 13){
                    shareQuiz(hostContext);
                } else {
                    ShareInfo info = FenravoHelper.buildShareInfo(item);
                    info.setUrl(SocialUtil.buildShareText(getContext(), info));
                    SocialUtil.shareDownloadedMedia(getContext(), info, 4);
                }
                trackWhatsappShare();
                break;
            // Both the save button and the video play icon save the item; the icon changes before
            // the save starts, whatever its result.
            case R.id.pr:
            case R.id.qa:
                saveIcon.setImageResource(R.drawable.ju);
                saveItem();
                break;
            case R.id.pg:
                notifyCommentClick();
                break;
            case R.id.ob:
                onBottomAction();
                break;
            case R.id.q8:
                onContentTap();
                break;
            case R.id.a7h:
                if (needReview) {
                    reviewContent();
                }
                break;
            // The like button anchors the effect at the origin with the container height as its
            // range and moves the hint 40 dp up and left of the container centre; the effect runs
            // only when likeItem accepts the like.
            case R.id.qg:

                upEffectLayout.setStartPoint(new PointF(0,0));
                upEffectLayout.setMaxEndPointY(-mediaContainer.getHeight());
                playHint.setX(mediaContainer.getWidth()/2-CommonUtils.dpToPx(40));
                playHint.setY(mediaContainer.getHeight()/2-CommonUtils.dpToPx(40));
                if(likeItem()) {
                    resetUpEffect();
                }
                break;
            case R.id.qn:
                dislikeItem();
                break;
            // The reward area and the close button both open the reward flow.
            case R.id.h5:
            case R.id.q_:
                showRewardDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation ends, so this is the one place the view references
        // get bound.
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Refuses items that FenravoHelper does not treat as a standard type and returns false, so
     * callers play the effect only for accepted likes.
     */
    protected boolean likeItem() {
        if(!FenravoHelper.isStandardType(item)){
            return false;
        }
        // Each accepted call marks the item liked and adds one to the local count before redrawing
        // the counters and telling the host with click code 0.
        item.userAction = 0;
        item.upCount += 1;
        bindItemInfo(item);

        if (callback != null) {
            callback.onItemClick(position, item, 0);
        }


        if (SharedPrefsUtils.getLong3(getContext(), "fenravo_prefs", "user_register_day", 0L) == CommonUtils.getTodayStartMillis()) {
            CommonUtils.logEvent("new_user_like_count", getContext());
        }
        EventTracker.trackLike(item.fenravoId);
        return true;
    }

    public void setGoOnPlay(boolean goOnPlay){
        this.goOnPlay = goOnPlay;
    }

    /**
     * Points at the quiz page on the base URL forced to https with the item's param as quiz id;
     * the shared text is the summary up to the first '^', so "Q?^A" shares "Q?".
     */
    private void shareQuiz(Context context) {
        ShareInfo info = new ShareInfo();
        String url = AppConstants.baseUrl.replace("http:", "https:") + "/quiz.html?quiz_id=" + item.param;
        String content = item.summary.split("\\^")[0];
        info.setUrl(url);
        info.setContent(content);
        info.setShareType(1);
        SocialUtil.shareToWhatsApp(context, info);
    }

    /**
     * Forwards the comment action to the host as onPageClosed.
     */
    protected void notifyCommentClick() {
        if (callback != null) {
            callback.onPageClosed();
        }

    }

    /**
     * Looks up every child by id and registers this view as click listener for the action buttons,
     * the review overlay and the reward area.
     */
    protected void bindViews() {
        summaryView = (TextView) findViewById(R.id.qb);
        reviewImage = (ImageView) findViewById(R.id.a7h);
        reviewImage.setOnClickListener(this);
        colorBar = findViewById(R.id.qc);
        mediaContainer = (RelativeLayout) findViewById(R.id.q4);
        coverImage = (ImageView) findViewById(R.id.q8);

        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onContentTap();
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                Logger.d("onDown");
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Logger.d("onDoubleTap ");
                // The centring rule is dropped so positionEffectAt can place the hint at the tap
                // point.
                RelativeLayout.LayoutParams hintParams = (RelativeLayout.LayoutParams) playHint.getLayoutParams();
                hintParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                playHint.setLayoutParams(hintParams);

                positionEffectAt(e);
                showPlayHint();
                likeItem();
                return true;
            }
        });

        // All touches on the cover go to the gesture detector, which decides whether a tap or a
        // double tap happened.
        coverImage.setOnTouchListener((view, event) -> gestureDetector.onTouchEvent(event));

        videoStub = (ViewStub) findViewById(R.id.ql);
        mediaFrame = (FrameLayout) findViewById(R.id.qm);
        photoStub = (ViewStub) findViewById(R.id.qk);
        loadingBar = (SmoothProgressBar) findViewById(R.id.o7);
        // The loading bar stays hidden until a GIF load starts.
        loadingBar.setVisibility(GONE);
        playButton = (ImageView) findViewById(R.id.ob);
        playButton.setOnClickListener(this);
        videoPlayIcon = (ImageView) findViewById(R.id.qa);
        videoPlayIcon.setOnClickListener(this);

        actionBar =  (ViewGroup) findViewById(R.id.p3);
        likeCountText = (TextView)findViewById(R.id.qf);
        likeIcon = (ImageView)findViewById(R.id.qh);
        findViewById(R.id.qg).setOnClickListener(this);
        saveText = (TextView)findViewById(R.id.pq);
        saveIcon = (ImageView)findViewById(R.id.ps);
        findViewById(R.id.pr).setOnClickListener(this);
        dislikeCountText = (TextView)findViewById(R.id.qn);
        dislikeCountText.setOnClickListener(this);
        dislikeIcon = (ImageView)findViewById(R.id.pp);


        shareCountText = (TextView)findViewById(R.id.a52);
        findViewById(R.id.a53).setOnClickListener(this);

        playHint = (TextView) findViewById(R.id.od);
        viewsText = (TextView) findViewById(R.id.q7);

        tagLabels = (LabelsView)findViewById(R.id.sd);

        closeButton = (ImageView) findViewById(R.id.q_);
        closeButton.setOnClickListener(this);

        upEffectLayout = (UpEffectLayout)findViewById(R.id.aab);

        rewardLayout = (ConstraintLayout)findViewById(R.id.h5);
        rewardAvatar1 = (ImageView)findViewById(R.id.a2v);
        rewardAvatar2 = (ImageView)findViewById(R.id.a2w);
        rewardAvatar3 = (ImageView)findViewById(R.id.a2x);
        rewardAvatar4 = (ImageView)findViewById(R.id.a2y);
        rewardAvatar5 = (ImageView)findViewById(R.id.a2z);
        rewardText = (TextView)findViewById(R.id.h4);
        rewardLayout.setOnClickListener(this);
    }

    /**
     * Reports a play to the host with click code 13, only for video items.
     */
    protected void notifyVideoPlayed() {
        if (callback != null && item.fenravoType == 5) {
            callback.onItemClick(position, item, 13);
        }
    }

    // called once the media preview has loaded
    public void onLoadSucceeded() {
        Logger.d("loadSucessed fenravoId:" + item.fenravoId + ", bAutoStart:" + autoStart);
        previewLoaded = true;
        // Consumes the pending start request once, so a later preview load does not restart
        // playback.
        if (autoStart) {
            autoStart = false;
            playMediaInMainThread();
        }

    }

    /**
     * Multi-image types go to the photo grid; the others load the preview URL into the cover, at
     * NORMAL or LOW priority.
     */
    protected void bindMediaPreview(boolean highQuality) {
        if (AppConstants.isMultiImageType(item.fenravoType)) {
            bindMultiPhoto();
        } else {
            if (TextUtils.isEmpty(item.mediaPreviewUrl)) {
                mediaContainer.setVisibility(GONE);
            } else {
                Logger.d("properMediaPreview:" + item.mediaPreviewUrl);
                int color = CommonUtils.nextCommentColor();
                MediaLoader.loadThumbBitmap(getContext(), coverImage, item.mediaPreviewUrl, new MediaLoader.LoadCallback() {
                    @Override
                    public void onLoaded(Rect bounds, Object object) {
                        // A successful load runs onLoadSucceeded, which starts any playback
                        // deferred by updatePlayState.
                        onLoadSucceeded();
                    }

                    @Override
                    public void onLoadFailed() {

                    }
                }, color, 0, highQuality ? Priority.NORMAL : Priority.LOW);
                mediaContainer.setVisibility(VISIBLE);
                coverImage.setVisibility(VISIBLE);
                playButton.setVisibility(VISIBLE);
                // The flag is set when the load is requested, not when it completes.
                previewLoaded = true;
            }
        }
    }

    /**
     * Shows the reward strip only when the info has an account list and a positive count; a count
     * of one uses the singular text, and larger counts are formatted into the plural string.
     */
    public void bindRewardInfo(RewardInfo2 info){
        Logger.d("bindItemRewardInfo "+info);
        if (info != null && info.getUserAccounts() != null && info.getRewardCount() > 0) {
            rewardLayout.setVisibility(VISIBLE);
            if (info.getRewardCount() == 1) {
                rewardText.setText(getResources().getString(R.string.content_reward_describe));
            } else {
                rewardText.setText(String.format(getResources().getString(R.string.content_reward_describe_multiple), info.getRewardCount()));
            }

            int size = info.getUserAccounts().size();
            List<RecommendData> recommendDataList = info.getUserAccounts();

            // At most five avatars fit, so seven accounts are cut to the first five.
            if (size > 5) {
                recommendDataList = recommendDataList.subList(0, 5);
            }

            // Walks the five avatar views in order through nextAvatar; the null check stops the
            // walk after the fifth.
            ImageView imageView = rewardAvatar1;
            for (RecommendData accountData : recommendDataList) {
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                    MediaLoader.loadPlaceholderBitmap(getContext(), imageView, accountData.getUserImage(), null);
                }

                imageView = nextAvatar(imageView);
            }

        } else {
            rewardLayout.setVisibility(GONE);
        }
    }

    /**
     * Same as the normal preview but blurred and with no callback, so onLoadSucceeded does not run
     * and any deferred play keeps waiting.
     */
    protected void bindBlurPreview(boolean highQuality) {
        if (TextUtils.isEmpty(item.mediaPreviewUrl)) {
            mediaContainer.setVisibility(GONE);
        } else {
            Logger.d("properBlurMediaPreview");
            int color = CommonUtils.nextCommentColor();
            MediaLoader.loadBlurThumBitmap(getContext(), coverImage, item.mediaPreviewUrl, null,
                    color, 0, highQuality ? Priority.NORMAL : Priority.LOW);
            mediaContainer.setVisibility(VISIBLE);
            coverImage.setVisibility(VISIBLE);
            playButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Mirror of likeItem: marks the item disliked, adds one to the dislike count, redraws the
     * counters and reports click code 1.
     */
    protected void dislikeItem() {
        if(!FenravoHelper.isStandardType(item)){
            return;
        }
        item.userAction = 1;
        item.downCount += 1;
        bindItemInfo(item);

        if (callback != null) {
            callback.onItemClick(position, item, 1);
        }
        EventTracker.trackDislike(item.fenravoId);
    }

    /**
     * Steps from avatar one to five in a fixed chain and returns null after the fifth.
     */
    private ImageView nextAvatar(ImageView imageView){
        if(imageView == rewardAvatar1){
            return rewardAvatar2;
        }else if(imageView == rewardAvatar2){
            return rewardAvatar3;
        }else if(imageView == rewardAvatar3){
            return rewardAvatar4;
        }else if(imageView == rewardAvatar4){
            return rewardAvatar5;
        }else {
            return null;
        }
    }

    /**
     * Content under review goes to the review flow first; otherwise a GIF is rebound and a type 9
     * item opens the host transition.
     */
    protected void onBottomAction() {

        if (needReview) {
            reviewContent();
        } else {
            switch (item.fenravoType) {
                case 3:
                    bindGifMedia();
                    break;
                case 9:
                    notifyDiyClick();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Forwards the tapped grid index and view to the host menu.
     */
    protected void notifyMediaClick(int position, View v) {
        if (callback != null) {
            callback.onItemMenu(item, position, v);
        }
    }

    @Override
    public void onItemUpdated(int position, FenravoItem newFenravoItem, int curPageFenravoId,
                              boolean hideLabels, boolean hideCity) {
        Logger.d("bindFenravoItem position:" + position +
            " curPageFenravoId:" + curPageFenravoId + " fenravoId:" + newFenravoItem);
            bindSummaryText(newFenravoItem, hideLabels, hideCity);
            // The stored action defaults to -1, which bindItemInfo treats as neither liked nor
            // disliked.
            newFenravoItem.userAction = SharedPrefsUtils.getInt3(getContext(), "joke_user_action_table", String.valueOf(newFenravoItem.fenravoId), -1);
            bindItemInfo(newFenravoItem);
            // For the same item only a preview not yet loaded is bound again, so counts refresh
            // without reloading media.
            if (newFenravoItem.equals(item)) {
                Logger.d("same injoyitem, id:" + item.fenravoId + ", previewLoad:" + previewLoaded);
                if (!previewLoaded) {
                    bindPreview(highQuality);
                }
            } else {

                // A new item replaces the old one; needReview is worked out before bindPreview and
                // bindSummary, which both read it.
                this.item = newFenravoItem;
                // needReview is true only for items carrying a filtered label while the stored
                // age answer is not 1.
                needReview = FenravoHelper.isInFilterLabels(newFenravoItem.labels)
                    && SocialManager.getInstance().getUserAge(hostContext) != 1;
                // The container has to be sized before the preview is bound into it.
                updateMediaLayout();

                updateTypeIcon();
                bindLabels(hideLabels, hideCity);

                bindPreview(highQuality);

                // Type 9 items hide the save label.
                if (newFenravoItem.fenravoType == 9) {
                    saveText.setVisibility(GONE);
                } else {
                    saveText.setVisibility(VISIBLE);
                }
                this.bindSummary();
                this.assignMediaId();
                this.dislikeCountText.setVisibility(VISIBLE);
                this.hideCloseButton();
            }
    }

    /**
     * Downloads the original media under a progress dialog, then shares the file with text
     * carrying an https link built from the user's link id; a download error shows a toast.
     */
    private void shareDiyContent(Context context) {
        Logger.d(" shareDiyContent :" + item.mediaPreUrlOriginal);
        MediaLoader.saveMediaWithProgressDialog(context, item.mediaPreUrlOriginal, getContext().getResources().getString(R.string.sharing), file -> {
                Logger.d(" shareDiyContent :" + file);
                // Stops quietly if the context is gone or the downloaded file does not exist.
                if (getContext() == null || file == null || !file.exists()) {
                    return;
                }
                String text = getContext().getString(R.string.template_share_text);
                String DiyShareUrl = AppConstants.baseUrl.replace("http:", "https:") + "/gp/diyshare/"+SocialManager.getInstance().getLinkId();
                text = String.format(text, DiyShareUrl);
                SocialUtil.shareImageWithText(context, file.getAbsolutePath(), text, 4, false);
        }, throwable -> Toast.makeText(context, R.string.share_fail, Toast.LENGTH_SHORT).show());
    }

    private void bindSummaryText(FenravoItem item, boolean hideLabels, boolean hideCity) {
        // An empty summary hides the text view.
        if (TextUtils.isEmpty(item.summary)) {
            summaryView.setVisibility(GONE);
        } else {
            summaryView.setVisibility(VISIBLE);
            if (item.fenravoType == 1) {
                // Text under review is left empty here because bindSummary draws its blurred copy.
                if (!needReview) {
                    summaryView.setText(item.summary);
                }
            }else if(item.fenravoType == 13) {
                // Quiz summaries take the form "question^result"; only an exact two-part split
                // gets the two red-prefixed lines, and anything else is shown plainly.
                String[] text = item.summary.split("\\^");
                if(text.length == 2) {
                    SpannableStringBuilder stylesBuilder = new SpannableStringBuilder();

                    ForegroundColorSpan summaryColorSpan = new ForegroundColorSpan(Color.RED);
                    summaryText = "Fenravo Quiz: "+text[0];
                    resultText = "My Result: "+text[1];
                    SpannableString summarySs = new SpannableString(summaryText);
                    // The red span covers the first 10 characters, "Fenravo Quiz", leaving the colon
                    // and the question uncoloured.
                    summarySs.setSpan(summaryColorSpan, 0, 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    stylesBuilder.append(summarySs);
                    stylesBuilder.append("\n");

                    ForegroundColorSpan resultColorSpan = new ForegroundColorSpan(Color.RED);
                    SpannableString resultSs = new SpannableString(resultText);
                    // Nine characters cover "My Result" and leave the colon and answer uncoloured.
                    resultSs.setSpan(resultColorSpan, 0, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    stylesBuilder.append(resultSs);
                    summaryView.setText(stylesBuilder);
                    // After display the field keeps only the bare question.
                    summaryText = text[0];
                }else {
                    SpannableStringBuilder finalBuilder = new SpannableStringBuilder(item.summary);
                    finalBuilder.append("  ");
                    summaryView.setText(finalBuilder);
                }
            }
            else {
                final String fixSpace = "  ";
                // Every plain summary gets two spaces appended to its end.
                SpannableStringBuilder finalBuilder = new SpannableStringBuilder(item.summary);
                finalBuilder.append(fixSpace);
                summaryView.setText(finalBuilder);
            }
        }
    }

    /**
     * Chooses the blurred preview while review is pending, and the normal one otherwise.
     */
    protected void bindPreview(boolean highQuality){
        if (!needReview) {
            bindMediaPreview(highQuality);
        } else {
            bindBlurPreview(highQuality);
        }

    }

    /**
     * Shows up to two of the item's labels followed by the user's city; hideLabels drops the
     * labels and hideCity drops the city, so three labels and a city give [first, second, city].
     */
    protected void bindLabels(boolean hideLabels, boolean hideCity){
        List<Object> labels = new ArrayList<>();
        int labelSize = !hideLabels && item.labels != null ? item.labels.size() : 0;
        if (labelSize >= 1) {
            labels.add(new Label(item.labels.get(0).getLabelId(), item.labels.get(0).getLabelName()));
            if (labelSize > 1) {
                labels.add(new Label(item.labels.get(1).getLabelId(), item.labels.get(1).getLabelName()));
            }
            if (!hideCity && !TextUtils.isEmpty(item.userCityName)) {
                labels.add(item.userCityName);
            }
        } else {
            if (!hideCity && !TextUtils.isEmpty(item.userCityName)) {
                labels.add(item.userCityName);
            }
        }

        // With nothing to show, the whole label row is hidden.
        if (labels.size() == 0) {
            tagLabels.setVisibility(View.GONE);
        } else {
            tagLabels.setVisibility(View.VISIBLE);
            tagLabels.setVisibility(View.VISIBLE);
            // The provider styles each child to match the night or day skin, tags it for the skin
            // manager, adds a 14 dp icon (one for labels, another for the city) and returns the
            // text with " >" appended.
            tagLabels.setLabels(labels, (label, index, o) -> {
                TextView textView = (TextView) tagLabels.getChildAt(index);
                if (SkinManager.getInstance().needChangeSkin()) {
                    textView.setBackgroundResource(R.drawable.shape_label_bg_night);
                } else {
                    textView.setBackgroundResource(R.drawable.shape_label_bg_day);
                }
                textView.setTag("skin:shape_label_bg:background|skin:card_summary_text:textColor");
                if (o instanceof Label) {
                    Drawable drawableLeft = hostContext.getResources().getDrawable(
                        R.drawable.my);
                    drawableLeft.setBounds(0, 0, CommonUtils.dpToPx(14), CommonUtils.dpToPx(14));
                    ((TextView) tagLabels.getChildAt(index)).setCompoundDrawables(drawableLeft, null, null, null);
                    return ((Label) o).getLabelName() + " >";
                } else {
                    Drawable drawableLeft = hostContext.getResources().getDrawable(
                        R.drawable.kt);
                    drawableLeft.setBounds(0, 0, CommonUtils.dpToPx(14), CommonUtils.dpToPx(14));
                    ((TextView) tagLabels.getChildAt(index)).setCompoundDrawables(drawableLeft, null, null, null);
                    return (String) o + " >";
                }
            });
            // A Label opens its label detail screen; a city string opens the city screen with the
            // item id.
            tagLabels.setOnLabelClickListener((label, o, index) -> {
                if (o == null) {
                    return;
                }
                if (o instanceof Label) {
                    Intent intent = new Intent(getContext(), FenravoLabelDetailActivity.class);
                    intent.putExtra("fenravo_label", (Label) o);
                    getContext().startActivity(intent);
                } else if (o instanceof String) {
                    String cityName = (String) o;
                    if (!TextUtils.isEmpty(cityName)) {
                        Intent intent = new Intent(getContext(), FenravoCityActivity.class);
                        intent.putExtra("fenravo_city", cityName);
                        intent.putExtra("fenravo_id", item.fenravoId);
                        getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Review comes first; type 4 ignores taps, types 2, 12 and 13 notify the host, and every other
     * type acts only while its play badge is showing.
     */
    protected void onContentTap() {
        if (needReview) {
            reviewContent();
        } else {
            if (item.fenravoType == 4) {
                return;
            }else if(item.fenravoType == 2 || item.fenravoType == 12 || item.fenravoType == 13) {
                notifyQuizClick();
            }else{
                if (playButton.getVisibility() == VISIBLE) {
                    onBottomAction();
                }
            }
        }
    }

    /**
     * Starts the effect 20 dp left of the touch, lifted by the container height plus 20 dp; with y
     * 300, a 600 px container and 20 dp as 60 px it starts at -360 and may rise to -960.
     */
    private void positionEffectAt(MotionEvent event) {

        PointF startPoint = new PointF();
        startPoint.x = event.getX() - CommonUtils.dpToPx(20);
        float pointYTemp = startPoint.y = event.getY() - mediaContainer.getHeight() - CommonUtils.dpToPx(20);
        upEffectLayout.setMaxEndPointY((int)(pointYTemp - mediaContainer.getHeight()));
        upEffectLayout.setStartPoint(startPoint);

        // Re-anchors the hint to the top-start corner so its x and y are relative to the parent,
        // then places it 40 dp up and left of the touch.
        RelativeLayout.LayoutParams hintParams = (RelativeLayout.LayoutParams) playHint.getLayoutParams();
        hintParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        hintParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        hintParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        playHint.setLayoutParams(hintParams);
        playHint.setX(event.getX()-CommonUtils.dpToPx(40));
        playHint.setY(event.getY()-CommonUtils.dpToPx(40));
    }

    /**
     * The host calls this with the id of the item now in focus; that card plays or arms autoStart,
     * and every other card pauses.
     */
    public void updatePlayState(int fenravoId) {
        if (item != null) {
            Logger.i("updateState, curId:" + item.fenravoId + ", firstFenravoId:" + fenravoId +
                ", start:" + autoStart + ", previewLoad:" + previewLoaded);
            if (item.fenravoId == fenravoId) {
                if (previewLoaded) {
                    // autoStart stays true during playMedia so bindVideoMedia starts the player at
                    // once, then it is cleared.
                    autoStart = true;
                    playMedia();
                    autoStart = false;
                } else {
                    // With no preview yet, the start waits for onLoadSucceeded.
                    autoStart = true;
                }
            } else {
                // pause or stop other
                pauseMedia();
                autoStart = false;
            }
        }
    }

    @Override
    public void onDetailAction(DetailListener listener) {
        callback = listener;
    }
    @Override
    @Deprecated
    public void onCommentUpdated(int lastPosition, FenravoComment comment, int curItemId) {

    }

    /**
     * Formats the three counts and colours the like and dislike controls from the skin resources
     * and the item's like configuration.
     */
    public void bindItemInfo(FenravoItem item){

            likeCountText.setText(CommonUtils.formatNumber(item.upCount));
            dislikeCountText.setText(CommonUtils.formatNumber(item.downCount));
            shareCountText.setText(CommonUtils.formatNumber(item.shareCount));

            final ResourceManager skinResources = SkinManager.getInstance().getResourceManager();
            int likeColor = skinResources.getColor("card_action_icon_select_up");
            int defaultColor = skinResources.getColor("card_title_text");
            LikeChangeInfo info = LikeChangeManager.getInstance(getContext()).getConfigForItem(item);
            upEffectLayout.setCustomIcons(info.getLikeEffectIcons());
            boolean isNightMode = SkinManager.getInstance().needChangeSkin();
            // Liked shows only when the action is 0 and the up count is positive, and disliked
            // only when the action is 1 and the down count is positive; an action of 0 with an up
            // count of 0 falls to the neutral look.
            if (item.userAction == 0 && item.upCount > 0) {
                likeCountText.setTextColor(likeColor);
                likeIcon.setImageResource(info.getLikedIconId());
                dislikeCountText.setTextColor(defaultColor);
                if (isNightMode) {
                    dislikeIcon.setImageResource(R.drawable.ic_fenravo_item_down_default_night);
                } else {
                    dislikeIcon.setImageResource(R.drawable.ic_fenravo_item_down_default_day);
                }
            } else if (item.userAction == 1 && item.downCount > 0) {
                dislikeCountText.setTextColor(Color.parseColor("#257DE2"));
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.bs);
                dislikeIcon.setImageDrawable(drawable);
                if (isNightMode) {
                    likeIcon.setImageResource(info.getNightIconId());
                } else {
                    likeIcon.setImageResource(info.getNormalIconId());
                }
                likeCountText.setTextColor(defaultColor);
            } else {
                if (isNightMode) {
                    likeIcon.setImageResource(info.getNightIconId());
                    dislikeIcon.setImageResource(R.drawable.ic_fenravo_item_down_default_night);
                } else {
                    likeIcon.setImageResource(info.getNormalIconId());
                    dislikeIcon.setImageResource(R.drawable.ic_fenravo_item_down_default_day);
                }
                dislikeCountText.setTextColor(defaultColor);
                likeCountText.setTextColor(defaultColor);
            }
    }

}
