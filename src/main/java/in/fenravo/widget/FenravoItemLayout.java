/*
 * Renders one feed card for a FenravoItem as a vertical LinearLayout and sends its taps to a
 * HomeItemListener. The list calls bind, which stores the position and mode and restores the
 * user's stored like or dislike state. Only for a new item does bind run the helpers that size the
 * media area, fill labels, summary and tags, and start the preview load through bindPreview.
 * Preview callbacks move previewState between loading, failed and loaded; tap, attach and detach
 * handlers read it to retry a failed load or to load the full gif, video or image. The video
 * player, multi-photo grid and god comment view are inflated from ViewStubs on first use and
 * reused for later items, while likes and dislikes change the item's counts in place and are
 * reported to the listener and to event trackers.
 */
package in.fenravo.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.Target;
import com.orhanobut.logger.Logger;

import com.donkingliang.labels.LabelsView;
import com.google.firebase.analytics.FirebaseAnalytics;

import rx.functions.Action1;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import in.fenravo.App;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.Labels;
import in.fenravo.gp.R;
import in.fenravo.like.LikeChangeInfo;
import in.fenravo.like.LikeChangeManager;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.social.SocialUtil;
import in.fenravo.social.u.ItemActionDialog;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.ui.city.FenravoCityActivity;
import in.fenravo.ui.fakebook.FakeTempletActivity;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.home.ItemCallback;
import in.fenravo.ui.imgaegallery.ImageGalleryActivity;
import in.fenravo.ui.label.FenravoLabelDetailActivity;
import in.fenravo.ui.quiz.QuizDetailActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.EventReporter;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.FenravoHelper;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class FenravoItemLayout extends LinearLayout implements ItemCallback, View.OnClickListener {

  /**
   * Context passed to the constructor; the share, toast and gif-loading calls use it in place of
   * getContext().
   */
  protected Context hostContext;
  /**
   * Created on the first resizeMediaGroup call and then reused; holds (0, 0, item width, item
   * height) and is passed to onMediaClick by openImagePreview, so it is null until a new item has
   * been bound.
   */
  protected Rect mediaRect;
  /**
   * Set to true only in the thumbnail success callback of bindMediaPreview; the code shown here
   * does not set it back to false.
   */
  public boolean previewLoaded;
  public FenravoItem fenravoItem;
  public CircleImageView avatar;
  /**
   * Adapter position from the last bind call, handed back to the listener in onItemAction,
   * onMediaClick and onOpenDetail.
   */
  protected int listPosition = 0;
  public TextView authorName;
  protected TextView summaryText;

  protected ViewStub godCommentStub;
  protected GodCommentView godCommentView;
  protected JCVideoPlayerStandard videoPlayer;
  protected RelativeLayout mediaGroup;
  protected ImageView mediaView;
  protected TextView effectText;

  protected TextView followView;
  protected UpEffectLayout upEffectLayout;
  protected TextView commentCountText;
  protected TextView saveText;
  protected TextView shareCountText;

  protected View summaryBackground;

  protected TextView likeCountText;
  protected TextView dislikeCountText;
  protected TextView viewCountText;
  private TextView expandText;
  public RelativeLayout authorLayout;

  protected ImageView upButton;
  protected ImageView giftButton;
  protected View dislikeView;
  protected ImageView downIcon;
  protected ImageView playButton;
  protected ImageView moreButton;
  protected ImageView likeIcon;
  private TextView tagText;
  private TextView actionText;
  protected LabelsView labelsView;
  public RelativeLayout contentLayout;
  private FrameLayout tagLayout;

  protected ImageView markerIcon;
  private ImageView reviewIcon;
  protected LinearLayout bottomBar;
  protected FrameLayout videoContainer;
  private ViewStub multiPhotoStub;
  private MulitPhotoGridView multiPhotoGrid;

  /**
   * Keeps the double-like analytics event to one log per bound item; bind resets it to false.
   */
  private boolean doubleLikeShown;

  private SmoothProgressBar loadingBar;
  protected ViewStub videoStub;
  private ViewStub tipStub;
  protected TextView authorBadgeText;
  private ImageView authorBadge;
  private View loadFailView;
  /**
   * Once true, preloadSourceMedia does not start playMediaAsync again for types 3 and 5 on this
   * layout.
   */
  private boolean mediaPlayed = false;
  /**
   * Makes assignViewId give videoContainer a generated id only once for the life of this layout.
   */
  private boolean idAssigned;
  /**
   * Set when a like, dislike or video play changes the item's counts; it is only read by the
   * detach log here.
   */
  private boolean countChanged;
  /**
   * When non-null, bindGif clears this gif target through MediaLoader before loading the full gif.
   */
  private Target<GifDrawable> preloadTarget;

  /**
   * Set by playVideo when no player exists yet; bindVideo then starts playback right after setUp
   * and clears it, and bind resets it for each item.
   */
  public boolean pendingPlay = false;
  /**
   * Like-guide popup shown by showUpGuide; it is dismissed and nulled after three seconds or on
   * the next successful like, in both cases only while the host activity is alive.
   */
  private PopupWindow upGuidePopup;
  // 0: loading, 1: load failed, 2: loaded
  protected int previewState = 0;

  /**
   * Mode from bind: -118 adds the full-screen analytics events and blocks openImageGallery, 0 is
   * the only mode that allows the like guide, and -102 hides the more button.
   */
  private int viewMode;
  protected HomeItemListener itemListener;
  private String quizResult;
  private String quizTitle;

  /**
   * True when the item's labels fall in the filter list from FenravoHelper; media and joke text
   * then stay blurred or hidden until reviewContent passes the age check.
   */
  protected boolean needReview = false;

  public FenravoItemLayout(Context context) {
    this(context, null);
  }

  public FenravoItemLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * initViews runs inside this constructor, so every view field is set before any bind call.
   * Because the overridable getInflateLayoutId is called from here, a subclass override runs
   * before the subclass's own fields are initialised and must not depend on them.
   */
  public FenravoItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    hostContext = context;

    initViews();
  }

  @Override public void setItemListener(HomeItemListener itemListener) {
    this.itemListener = itemListener;
  }

  /**
   * Reads fenravoItem, so bind must have set an item first. Any preview that is still loading or
   * has failed is requested again when the card reattaches, except for type 5.
   */
  @Override public void onAttachedToList() {
    Logger.i(
        "onViewAttachedToWindow, fenravoType:" + fenravoItem.fenravoType + ", previewLoad:"
            + previewState);
    if (previewState != 2 && fenravoItem.fenravoType != 5) {
      bindPreview(true);
    }
  }

  /**
   * When the host Activity is finishing, returns before touching the player or listener. Otherwise
   * type 9 items signal onLoadFinished and type 5 items release their player; every path that gets
   * past the guard ends by resetting the like icon.
   */
  @Override public void onDetachedFromList(boolean visible) {
    Logger.i("onViewDetachedFromWindow, id:" + fenravoItem.fenravoId + " countChanged:" + countChanged);

    if (mediaView != null
        && getContext() instanceof Activity
        && ((Activity) getContext()).isFinishing()) {
      Logger.e("onViewDetachedFromWindow Activity Destroyed!");
      return;
    }

    if (fenravoItem.fenravoType == 9) {
      if (itemListener != null) itemListener.onLoadFinished();
    }
    if (fenravoItem.fenravoType == 5) {
      if (videoPlayer != null) {
        videoPlayer.release();
      }
    }
    resetLikeIcon();
  }

  /**
   * Puts back the skin's default drawable and stops the endless pulse started by
   * showLikeAnimation.
   */
  public void resetLikeIcon() {
    if (likeIcon == null) return;

    likeIcon.setImageResource(com.zhy.changeskin.SkinManager.getInstance().getResourceManager().getDrawableId("ic_fenravo_item_whatsapp_default"));
    likeIcon.clearAnimation();
  }

  /**
   * True when less than half of the media area is on screen; for example 250 visible pixels of a
   * 600-pixel media group gives about 0.42, so the card counts as mostly covered.
   */
  public boolean isMostlyCovered() {
    return getCoverPercent() < 0.5;
  }

  /**
   * Visible share of the media area.
   */
  public float getCoverPercent() {
    // getLocalVisibleRect returns false when no part of the media group is visible, and the method
    // then returns 0. Otherwise the visible height is divided by the layout height that
    // resizeMediaGroup set, so a fully visible group gives 1.0 and a half-hidden one about 0.5.
    Rect rect = new Rect();
    boolean isCover = mediaGroup.getLocalVisibleRect(rect);
    ViewGroup.LayoutParams params = mediaGroup.getLayoutParams();
    Logger.d("Item isCover :"
        + rect.width()
        + "--"
        + rect.height()
        + "--"
        + rect.top
        + "--"
        + rect.bottom
        + "--para: "
        + params.width
        + " height:"
        + params.height);
    if (isCover) {
      return rect.height() * 1.0f / params.height;
    }

    return 0;
  }

  public boolean isGifItem() {
    return fenravoItem.fenravoType == 4;
  }

  public boolean isVideoItem() {
    return fenravoItem.fenravoType == 5;
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Applies the current skin each time the card is attached, so a skin change made while it was
    // off screen shows up on reattach.
    com.zhy.changeskin.SkinManager.getInstance().injectSkin(this);
  }

  @SuppressLint("ClickableViewAccessibility")
  protected void initViews() {
    setOrientation(VERTICAL);
    // Existing children are removed before inflating, so a second call replaces the layout instead
    // of adding a copy.
    removeAllViews();
    LayoutInflater.from(getContext()).inflate(getInflateLayoutId(), this, true);
    authorLayout = (RelativeLayout) findViewById(R.id.qd);
    contentLayout = (RelativeLayout) findViewById(R.id.a7c);
    avatar = (CircleImageView) findViewById(R.id.pd);
    avatar.setOnClickListener(this);
    authorName = (TextView) findViewById(R.id.pf);
    authorName.setOnClickListener(this);
    summaryText = (TextView) findViewById(R.id.qb);
    reviewIcon = (ImageView) findViewById(R.id.a7h);
    reviewIcon.setOnClickListener(this);
    summaryBackground = findViewById(R.id.qc);
    moreButton = (ImageView) findViewById(R.id.q6);
    moreButton.setOnClickListener(this);
    upEffectLayout = (UpEffectLayout) findViewById(R.id.aab);
    // The effect layout's horizontal bounds start out spanning the whole screen; resetEffectLayout
    // recalculates them from the card's on-screen position before each effect.
    upEffectLayout.setLeftBroad(0);
    upEffectLayout.setRightBroad(CommonUtils.getScreenWidth());
    mediaGroup = (RelativeLayout) findViewById(R.id.q4);
    mediaView = (ImageView) findViewById(R.id.q8);
    // The gesture detector attaches to mediaView, so it must be set up after mediaView has been
    // found.
    initGestureDetector();
    videoStub = (ViewStub) findViewById(R.id.ql);
    videoContainer = (FrameLayout) findViewById(R.id.qm);
    multiPhotoStub = (ViewStub) findViewById(R.id.qk);
    loadingBar = (SmoothProgressBar) findViewById(R.id.o7);
    // The loading bar stays hidden until bindGif starts a gif download.
    loadingBar.setVisibility(GONE);
    playButton = (ImageView) findViewById(R.id.ob);
    playButton.setOnClickListener(this);
    expandText = (TextView) findViewById(R.id.og);
    expandText.setOnClickListener(this);
    loadFailView = findViewById(R.id.pt);
    bottomBar = (LinearLayout) findViewById(R.id.p3);
    likeCountText = (TextView) findViewById(R.id.qf);
    // Only this container is registered for the like click; upButton itself gets no listener here,
    // so a like arrives in onClick under this container's id.
    findViewById(R.id.qg).setOnClickListener(this);
    upButton = (ImageView) findViewById(R.id.qh);
    commentCountText = (TextView) findViewById(R.id.pg);
    commentCountText.setOnClickListener(this);
    saveText = (TextView) findViewById(R.id.qa);
    saveText.setOnClickListener(this);
    // The comment icon is chosen for night or day mode now, and the skin tags set just below let
    // the skin manager swap the top drawables when the skin changes.
    if (com.zhy.changeskin.SkinManager.getInstance().needChangeSkin()) {
      Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_fenravo_item_comment_night);
      commentCountText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    } else {
      Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_fenravo_item_comment_day);
      commentCountText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }
    commentCountText.setTag("skin:ic_fenravo_item_comment:topDrawable");
    saveText.setTag("skin:ic_fenravo_item_save:topDrawable");
    shareCountText = (TextView) findViewById(R.id.a52);
    findViewById(R.id.aei).setOnClickListener(this);
    likeIcon = (ImageView) findViewById(R.id.ael);
    // The save icon starts with the day drawable; bind picks the night or day version again for
    // each item.
    Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_fenravo_item_save_day);
    saveText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    viewCountText = (TextView) findViewById(R.id.q7);
    markerIcon = (ImageView) findViewById(R.id.py);
    authorBadge = (ImageView) findViewById(R.id.pe);
    tipStub = (ViewStub) findViewById(R.id.ph);
    godCommentStub = (ViewStub) findViewById(R.id.pv);
    effectText = (TextView) findViewById(R.id.od);
    dislikeView = findViewById(R.id.po);
    dislikeView.setOnClickListener(this);
    dislikeCountText = (TextView) findViewById(R.id.pn);
    downIcon = (ImageView) findViewById(R.id.pp);
    labelsView = (LabelsView) findViewById(R.id.sd);
    authorBadgeText = (TextView) findViewById(R.id.qi);
    giftButton = (ImageView) findViewById(R.id.q_);
    giftButton.setOnClickListener(this);
    tagLayout = (FrameLayout) findViewById(R.id.gu);
    tagLayout.setOnClickListener(this);
    tagText = (TextView) findViewById(R.id.b0);
    tagText.setOnClickListener(this);
    actionText = (TextView) findViewById(R.id.as);
    actionText.setOnClickListener(this);
    followView = (TextView) findViewById(R.id.pc);
    // The layout may have no follow view, so its listener is attached only when it exists.
    if (followView != null) {
      followView.setOnClickListener(this);
    }
    // The card itself is clickable; any click whose id matches none of the cases in onClick
    // reaches the default branch and opens the detail.
    setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    // Clicks that come too fast after the last one are dropped first, then a subclass can swallow
    // every click through shouldInterceptClick.
    if (FenravoHelper.isDoubleClick()) return;

    if (shouldInterceptClick()) {
      return;
    }

    switch (v.getId()) {
      // Clicks on actionText and tagLayout both open the DIY template or quiz that the item's
      // param points to.
      case R.id.as:
      case R.id.gu:
        onActionClick();
        break;
      // tagText opens the DIY web page for type 12 and the quiz list for type 13, then logs the
      // matching event.
      case R.id.b0:
        if (getContext() == null) break;

        Intent intent = new Intent();
        String eventName = "";
        if (fenravoItem.fenravoType == 12) {
          eventName = "diyg_template";
          intent.setAction("android.intent.action.FENRAVO_WEB");
          intent.putExtra("content_url", AppConstants.diyUrl);
          intent.putExtra("toolbar_title", "DIY");
        } else if (fenravoItem.fenravoType == 13) {
          eventName = "quizg_template";
          intent.setAction("android.intent.action.QUIZ_LIST");
        }
        getContext().startActivity(intent);
        CommonUtils.logEvent(eventName, getContext());

        break;
      case R.id.ob:
        showMediaFallback();
        break;
      // expandText is shown over a cropped gif cover; it runs the age review first when one is
      // pending, otherwise it opens the media preview.
      case R.id.og:
        if (needReview) {
          reviewContent();
        } else {
          openImagePreview();
        }
        break;
      case R.id.pc:
        onFollowClick();
        CommonUtils.logEvent("for_u_creator_follow_click", getContext());
        break;
      // An avatar click logs its own events and then falls into the author-name case below.
      case R.id.pd:
        CommonUtils.logUserEvent("new_user_card_head_click", getContext());
        if (viewMode == -118) {
          CommonUtils.logUserEvent("new_user_full_screen_image_head_click", getContext());
        }
        // fall through: avatar click opens the author like the name does
      case R.id.pf:
        onAuthorClick();
        break;
      case R.id.pg:
        CommonUtils.logUserEvent("new_user_card_comment_click", getContext());
        if (viewMode == -118) {
          CommonUtils.logUserEvent("new_user_full_screen_image_comment_click", getContext());
        }
        openComments();
        break;
      case R.id.po:
        dislikeItem();
        break;
      case R.id.q6:
        // The host context is cast to BaseActivity here, so this card must live in a BaseActivity
        // for the more button to work.
        ItemActionDialog.ItemActionDialogBuilder builder = new ItemActionDialog.ItemActionDialogBuilder((BaseActivity) getContext());
        builder.withItem(fenravoItem);
        builder.withListener(itemListener);
        builder.build().show();

        CommonUtils.logUserEvent("new_user_card_bottom_sheet_click", getContext());
        if (viewMode == -118) {
          CommonUtils.logUserEvent("new_user_full_screen_image_sheet_click", getContext());
        }
        break;
      // A click routed to mediaView follows the same split as a confirmed single tap: DIY and quiz
      // items open their action, other types go to handleContentTap.
      case R.id.q8:
        if (fenravoItem.fenravoType == 13 || fenravoItem.fenravoType == 12) {
          onActionClick();
        } else {
          handleContentTap();
        }
        break;
      case R.id.q_:
        showRewardDialog();
        CommonUtils.logUserEvent("new_user_card_gift_click", getContext());
        break;
      case R.id.qa:
        onSaveClick(v);
        // The button shows "Saved" and a 28dp icon as soon as the save starts, without waiting for
        // it to finish; setCompoundDrawables needs the explicit bounds that
        // setCompoundDrawablesWithIntrinsicBounds would otherwise supply.
        saveText.setText("Saved");
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ju);
        drawable.setBounds(0, 0, CommonUtils.dpToPx(28), CommonUtils.dpToPx(28));
        saveText.setCompoundDrawables(null, drawable, null, null);
        CommonUtils.logUserEvent("new_user_card_save_click", getContext());
        if (viewMode == -118) {
          CommonUtils.logUserEvent("new_user_full_screen_image_save_click", getContext());
        }
        break;
      case R.id.qg:
        // The rising effect starts at the top-left of the effect layout and may travel up one
        // media height. The effect text is placed 40dp up and left of the media centre; on a
        // 1080-by-900 group at density 3 that is (420, 330).
        upEffectLayout.setStartPoint(new PointF(0, 0));
        upEffectLayout.setMaxEndPointY(-mediaGroup.getHeight());
        effectText.setX(mediaGroup.getWidth() / 2 - CommonUtils.dpToPx(40));
        effectText.setY(mediaGroup.getHeight() / 2 - CommonUtils.dpToPx(40));
        if (likeItem()) {
          CommonUtils.logUserEvent("new_user_card_like", getContext());
          resetEffectLayout();

          // After a successful like the guide popup is dismissed, but only while the host activity
          // is a live BaseActivity.
          if (upGuidePopup != null &&
              getContext() instanceof BaseActivity &&
              !((BaseActivity) getContext()).isFinishing() &&
              !((BaseActivity) getContext()).isDestroyed()) {
            upGuidePopup.dismiss();
            upGuidePopup = null;
          }
          if (viewMode == -118) {
            CommonUtils.logUserEvent("new_user_full_screen_image_like", getContext());
          }
        }

        // The hot_up_click event is logged with the item id whether or not likeItem accepted the
        // like.
        Bundle bundle = new Bundle();
        bundle.putInt("fenravo_id", fenravoItem.fenravoId);
        CommonUtils.logUserEvent("hot_up_click", getContext(), bundle);
        break;
      case R.id.a7h:
        if (needReview) reviewContent();
        break;
      case R.id.aei:
        // Type 1 goes through FenravoHelper.shareItem, type 12 through the DIY image share and
        // type 13 through the quiz link share. Any other type builds a ShareInfo with its share
        // text and shares the downloaded media, and a BaseActivity host first records a pending
        // marker for the share. Every branch then reports the share through shareWhatsapp.
        if (fenravoItem.fenravoType == 1) {
          FenravoHelper.shareItem(hostContext, fenravoItem, 4);
        } else if (fenravoItem.fenravoType == 12) {
          showDiyShare(hostContext);
        } else if (fenravoItem.fenravoType == 13) {
          shareQuiz(hostContext);
        } else {
          ShareInfo info = FenravoHelper.buildShareInfo(fenravoItem);
          info.setUrl(SocialUtil.buildShareText(getContext(), info));
          info.setShouldRecord(true);
          info.setParam2("item");
          if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).setPendingUrl("item_share_WhatsApp");
          }
          SocialUtil.shareDownloadedMedia(getContext(), info, 4);
        }
        CommonUtils.logUserEvent("new_user_card_share_click", getContext());
        if (viewMode == -118) {
          CommonUtils.logUserEvent("new_user_full_screen_image_share_click", getContext());
        }
        shareWhatsapp();
        break;
      default:
        // Reached by the card itself and by any other view that uses this listener without its own
        // case; it opens the item detail without the comment option.
        CommonUtils.logUserEvent("new_user_card_detail_click", getContext());
        notifyItemChanged(false);
        break;
    }
  }

  @Override protected void onDetachedFromWindow() {
    Logger.i("onDetachedFromWindow, id:" + fenravoItem.fenravoId);
    // Only when this card's player is the current one does it record the play progress and release
    // all players, so a video whose card has left the window stops playing.
    if (JCVideoPlayerManager.getCurrentJcvd() != null) {
      if (videoPlayer != null && videoPlayer.isCurrentJcvd()) {
        EventTracker.trackPlayProgress(videoPlayer.getCollectProgress(), fenravoItem.fenravoId);

        JCVideoPlayer.releaseAllVideos();
      }
    }
    super.onDetachedFromWindow();
  }

  /**
   * Each of these state checks returns false when no player has been inflated yet.
   */
  public boolean isVideoBuffering() {
    if (videoPlayer == null) {
      return false;
    }
    return videoPlayer.currentState == 3;
  }

  public boolean isVideoPreparing() {
    return videoPlayer != null && videoPlayer.currentState == 1;
  }

  public boolean isVideoPlaying() {
    return videoPlayer != null && videoPlayer.currentState == 2;
  }

  public boolean isVideoPaused() {
    return videoPlayer != null && videoPlayer.currentState == 5;
  }

  /**
   * With a player present, the cover and play button are hidden and playback starts as if the
   * start button were tapped. Without one, the request is kept in pendingPlay and carried out by
   * bindVideo after setUp.
   */
  public void playVideo() {
    if (videoPlayer != null) {
      mediaView.setVisibility(GONE);
      playButton.setVisibility(GONE);
      videoPlayer.startButton.performClick();
    } else {
      pendingPlay = true;
    }
  }

  public void preloadSourceMedia() {
    // Runs only on Wi-Fi or network type 4; other networks do nothing. A type 5 item that can
    // auto-play falls into the type 3 case and is bound fully on the main thread once per layout.
    // Types 2 and 4 only warm the cache for the source image at low priority. bindMediaPreview
    // calls this when a thumbnail has loaded.
    int networkType = App.getInstance().getNetworkType();
    Logger.i("preloadSourceMedia url:" + fenravoItem.mediaUrl + " network:" + networkType);
    if (networkType == ConnectivityManager.TYPE_WIFI || networkType == 4) {
      switch (fenravoItem.fenravoType) {
        case 5:
          if (!canAutoPlay()) {
            break;
          }
          // fall through: an auto-playable video is played like a gif
        case 3:
          if (!mediaPlayed) {
            Logger.d("playMedia, id:" + fenravoItem.fenravoId);
            playMediaAsync();
            mediaPlayed = true;
          }
          break;
        case 2:
        case 4:
          MediaLoader.preloadSourceBitmap(getContext(), fenravoItem.mediaUrl, null, com.bumptech.glide.Priority.LOW);
          break;
        default:
          break;
      }
    }
  }

  @SuppressLint("ClickableViewAccessibility") private void initGestureDetector() {
    final GestureDetector gestureDetector =
        new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
          // onDown must return true or the detector gets no later events of the gesture and can
          // report neither taps nor double taps.
          @Override public boolean onDown(MotionEvent e) {
            Logger.d("onDown");
            return true;
          }

          // A confirmed single tap fires only after the double-tap timeout passes, so a double tap
          // never also counts as a single tap.
          @Override public boolean onSingleTapConfirmed(MotionEvent e) {
            Logger.d("onSingleTapConfirmed ");

            if (fenravoItem.fenravoType == 13 || fenravoItem.fenravoType == 12) {
              onActionClick();
            } else {
              handleContentTap();
            }
            return super.onSingleTapConfirmed(e);
          }

          @Override public boolean onDoubleTap(MotionEvent e) {
            Logger.d("onDoubleTap ");
            handleDoubleTap(e);
            return true;
          }
        });

    // The touch listener returns the detector's result, so the events it consumes do not reach
    // mediaView's own click handling.
    mediaView.setOnTouchListener((v, event) -> {
      return gestureDetector.onTouchEvent(event);
    });
  }

  private void onActionClick() {
    try {
      // param must hold a number; a non-numeric or null param throws inside the try, the stack
      // trace is printed and nothing opens. Type 12 opens the DIY template with the summary, every
      // other type opens the quiz detail.
      int actionId = Integer.valueOf(fenravoItem.param);
      Logger.d("actionClick:" + actionId);

      if (fenravoItem.fenravoType == 12) {
        FakeTempletActivity.start(getContext(), actionId, fenravoItem.summary);
        CommonUtils.logEvent("diyg_index", getContext());
      } else {
        QuizDetailActivity.start(getContext(), actionId);
        CommonUtils.logEvent("quizg_index", getContext());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void playMediaAsync() {
    Logger.d("playMediaInMainThread fenravoType:" + fenravoItem.fenravoType);
    mediaPlayed = true;

    // Observable.just with observeOn(mainThread) posts the work to a later pass of the main loop
    // even when called from the main thread. bindMediaContent runs in onCompleted only if the card
    // is still attached, and errors are ignored.
    rx.Observable.just("").observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new rx.Subscriber<String>() {
          @Override public void onCompleted() {
            if (isAttachedToWindow()) bindMediaContent();
          }

          @Override public void onError(Throwable e) {

          }

          @Override public void onNext(String s) {

          }
        });
  }

  private void bindAvatar() {
    // Anonymous items hide the avatar; an empty icon URL shows a bundled default, and any other
    // URL is loaded with a fallback drawable.
    if (isAnonymous(fenravoItem)) {
      avatar.setVisibility(View.GONE);
    } else if (TextUtils.isEmpty(fenravoItem.authorIcon)) {
      avatar.setImageResource(R.drawable.nt);
      avatar.setVisibility(VISIBLE);
    } else {
      MediaLoader.loadBitmap(getContext(), avatar, fenravoItem.authorIcon, null,
          R.drawable.i4);
      avatar.setVisibility(VISIBLE);
    }
  }

  private void bindTagLayout() {
    // Only DIY and quiz items show the tag overlay. It reads the media group's layout params, so
    // resizeMediaGroup must run first, as bind does. The overlay takes the media width, and
    // portrait media gets the same 16dp left indent that resizeMediaGroup gave the media group.
    if (fenravoItem.fenravoType == 12 || fenravoItem.fenravoType == 13) {
      tagLayout.setVisibility(VISIBLE);
      int mediaWidth = mediaGroup.getLayoutParams().width;
      int mediaHeight = mediaGroup.getLayoutParams().height;
      LayoutParams tagParams = (LayoutParams) tagLayout.getLayoutParams();
      tagParams.width = mediaWidth;
      if (mediaHeight > mediaWidth) {
        tagParams.leftMargin = CommonUtils.dpToPx(16);
      } else {
        tagParams.leftMargin = 0;
      }

      String tagStr = (fenravoItem.fenravoType == 12) ? "DIY" : "Quiz";
      tagText.setText(tagStr);
      Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.dp);
      ColorStateList colorStateList =
          ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.cz));
      // DrawableCompat.wrap is needed before setTintList so the tint also applies on older
      // platform versions.
      drawable = DrawableCompat.wrap(drawable);
      DrawableCompat.setTintList(drawable, colorStateList);
      tagText.setBackground(drawable);

      actionText.setText(String.format(getContext().getString(R.string.content_action), tagStr));

      tagLayout.setLayoutParams(tagParams);
    } else {
      tagLayout.setVisibility(GONE);
    }
  }

  private void assignViewId() {
    // Only type 9 items get an id, taken from the absolute value of the current time in
    // milliseconds cut to an int. notifyImageClick sends it to the listener, and idAssigned keeps
    // it from changing on later binds.
    if (fenravoItem.fenravoType == 9 && !idAssigned) {
      int id = Math.abs((int) System.currentTimeMillis());
      videoContainer.setId(id);
      idAssigned = true;
    }
  }

  private void reviewContent() {
    // An age result of 0 asks the question: Yes stores 1 and reveals the content at once, No
    // stores 0 and shows nothing. A stored 1 reveals without asking and clears needReview; any
    // other value only logs. Revealing binds the video for type 5, restores the joke text for type
    // 1, opens the preview for gifs and reloads the normal preview for other types.
    int ageResult = SocialManager.getInstance().getUserAge(getContext());
    Logger.i("reviewContent, age:" + ageResult + ", previewLoad:" + previewState);
    if (ageResult == 0) {
      // age not answered yet
      new AlertDialog.Builder(getContext()).setMessage(R.string.age_ask)
          .setPositiveButton(R.string.yes, (dialog, which) -> {
            SocialManager.getInstance().setUserAge(getContext(), 1);
            if (fenravoItem.fenravoType == 5) {
              bindVideo();
            } else if (fenravoItem.fenravoType == 1) {
              reviewIcon.setVisibility(GONE);
              summaryText.setText(fenravoItem.summary);
            } else if (isGifItem()) {
              openImagePreview();
            } else {
              bindMediaPreview(true);
            }
          })
          .setNegativeButton(R.string.no, (dialog, which) -> {
            SocialManager.getInstance().setUserAge(getContext(), 0);
          })
          .create()
          .show();
    } else if (ageResult == 1) {
      if (fenravoItem.fenravoType == 5) {
        bindVideo();
      } else if (fenravoItem.fenravoType == 1) {
        reviewIcon.setVisibility(GONE);
        summaryText.setText(fenravoItem.summary);
      } else if (isGifItem()) {
        openImagePreview();
      } else {
        bindMediaPreview(true);
      }
      needReview = false;
    } else {
      Logger.e("reviewContent bad! not age 18. ");
    }
  }

  private void resetEffectLayout() {
    // Before each effect the text is hidden and its drawable cleared. The effect bounds are then
    // shifted by the layout's on-screen left edge so they still cover the whole screen; a layout
    // at x = 24 on a 1080-pixel screen gets bounds -24 to 1056.
    effectText.setVisibility(GONE);
    effectText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    Rect rootRect = new Rect();
    upEffectLayout.getGlobalVisibleRect(rootRect);

    upEffectLayout.setLeftBroad(0 - rootRect.left);
    upEffectLayout.setRightBroad(CommonUtils.getScreenWidth() - rootRect.left);
    upEffectLayout.startEffect();
  }

  private void shareWhatsapp() {
    // Reports the share to the social backend and then logs a Firebase event with the account id
    // and item id.
    SocialManager.getInstance().sendShareAction(fenravoItem.fenravoId);

    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
        String.valueOf(SocialManager.getInstance().getAccountId()));
    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "injoyid_ " + fenravoItem.fenravoId);
    FirebaseAnalytics.getInstance(getContext()).logEvent("item_share_whatsapp", bundle);
  }

  private void showEffectText(final boolean doubleClick) {
    // Above API 22 the text shows an animated drawable, and the callback passed to
    // startAnimatedDrawables fires the rising effect only for double taps. On API 22 and below the
    // effect starts right away without the drawable.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
      effectText.setVisibility(VISIBLE);
      effectText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.n1, 0, 0, 0);
      CommonUtils.startAnimatedDrawables(effectText, null, new Action1<Drawable>() {
        @Override public void call(Drawable drawable) {
          if (doubleClick) {
            resetEffectLayout();
          }
        }
      });
    } else {
      resetEffectLayout();
    }
  }

  private int getSummaryMaxWidth() {
    // The summary width is the screen width minus the el dimension on both sides, for example 1080
    // − 2 × 32 = 1016 pixels.
    return CommonUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.el) * 2;
  }

  protected void bindPlayIcon() {
    // Types 3, 5 and 9 each show their own play icon; every other type clears the image and hides
    // the button.
    switch (fenravoItem.fenravoType) {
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
        playButton.setImageResource(0);
        playButton.setVisibility(GONE);
        break;
    }
  }

  /**
   * Inflates the player stub once per layout and installs one listener. That listener reads the
   * fenravoItem field, so its callbacks always act on the item currently bound. If inflation fails
   * the method returns before hiding the cover and play button.
   */
  protected void bindVideo() {
    // An empty media URL hides the whole media group; the cover and play button below are still
    // hidden.
    if (TextUtils.isEmpty(fenravoItem.mediaUrl)) {
      mediaGroup.setVisibility(GONE);
    } else {
      mediaGroup.setVisibility(View.VISIBLE);
      // The state goes back to loading until the thumbnail callback reports success, and the view
      // line shows param followed by the formatted play count.
      previewState = 0;
      loadFailView.setVisibility(GONE);
      viewCountText.setVisibility(View.VISIBLE);
      String playCount = CommonUtils.formatNumber(fenravoItem.playCount) + " views";
      viewCountText.setText(fenravoItem.param + ", " + playCount);

      Logger.d("properVideoLayout mediaUrl:" + fenravoItem.mediaUrl);
      // The player is inflated once per layout and the listener is installed only then; a failed
      // inflate is logged and the method returns early.
      if (videoPlayer == null) {
        try {
          videoPlayer = (JCVideoPlayerStandard) videoStub.inflate();
        } catch (Exception e) {
          common.util.log.Logger.error(e);
          return;
        }
        videoPlayer.setShowReplayShare(false);
        videoPlayer.setVideoListener(new JCVideoPlayer.VideoListener() {
          @Override public void onShare(int type) {
            ShareInfo info = FenravoHelper.buildShareInfo(fenravoItem);
            info.setUrl(SocialUtil.buildShareText(getContext(), info));
            SocialUtil.shareDownloadedMedia(getContext(), info, type);
          }

          @Override public void onEnterFullscreen() {
            notifyVideoFullscreen();
          }

          @Override public void onStartPlay() {
            Logger.d("startPlayVideo");
            if (itemListener != null) {
              itemListener.onItemMoved(fenravoItem, 103,
                  videoPlayer.getCurrentPositionWhenPlaying());
            }
          }

          @Override public void onClickVideo() {
            videoPlayer.onClickUiToggle();
          }

          @Override public void onAutoComplete() {
            Logger.e("autoComplete");
            if (itemListener != null) {
              itemListener.onItemMoved(fenravoItem, 101,
                  videoPlayer.getDuration());
            }

            if (canShowUpGuide()) {
              showUpGuide();
            }
          }

          @Override public void onClickPlay() {
            Logger.d("clickPlayVideo");
            // Each play tap adds one to the local play count, hides the view line and reports the
            // play to the listener, trackers and server.
            fenravoItem.playCount++;
            countChanged = true;
            EventTracker.trackPlayVideo(fenravoItem.fenravoId);
            viewCountText.setVisibility(View.INVISIBLE);

            if (itemListener != null) {
              itemListener.onItemAction(listPosition, fenravoItem, 36);
            }

            CommonUtils.logEvent("play_video_card", getContext());
            App.getInstance()
                .getSettings()
                .sendUserAction(SocialManager.getInstance().getAccountId(), fenravoItem, 13);
            if (SharedPrefsUtils.getLong(getContext(), "fenravo_prefs",
                "user_register_day", 0L) == CommonUtils.getTodayStartMillis()) {
              CommonUtils.logEvent("new_user_video_play", getContext());
            }
            CommonUtils.logUserEvent("new_user_card_video_play", getContext());
          }

          @Override public void onReplay() {
            onVideoReplay();
          }

          @Override public void onDuration(int duration) {
            if (itemListener != null) {
              itemListener.onItemMoved(fenravoItem, 102, duration);
            }
          }

          @Override public View onCreateInfoView(ViewGroup parent) {
            // Media wider than 4:3 gets no info view. For 800 × 500, 2400 > 2000 and null is
            // returned; for 600 × 800, 1800 < 3200 and createHeaderView is used.
            if (fenravoItem.width * 3 > fenravoItem.height * 4) {
              return null;
            } else {
              return createHeaderView(parent);
            }
          }

          @Override public void onSeek() {
            if (itemListener != null) {
              itemListener.onItemMoved(fenravoItem, 104,
                  videoPlayer.getCurrentPositionWhenPlaying());
            }
          }

          @Override public void onDoubleTap(MotionEvent event) {
            handleDoubleTap(event);
          }
        });
      }
      // These player settings are applied on every call, so a reused player takes the new item's
      // aspect ratio and sound setting.
      videoPlayer.muted = false;
      videoPlayer.setShowReplayShare(true);
      videoPlayer.widthRatio = fenravoItem.width;
      videoPlayer.heightRatio = fenravoItem.height;
      String mediaUrl = null;
      // Paths on local storage are passed as they are, and every other URL goes through the app's
      // proxy URL.
      if (fenravoItem.mediaUrl.startsWith("/storage") || fenravoItem.mediaUrl.startsWith("file:///storage") || fenravoItem.mediaUrl.startsWith("/sdcard")) {
        mediaUrl = fenravoItem.mediaUrl;
      } else {
        mediaUrl = App.getProxyUrl(getContext(), fenravoItem.mediaUrl);
      }
      videoPlayer.setUp(mediaUrl, false, 0, fenravoItem.title);
      // A play request made before the player existed is carried out here, right after setUp gives
      // the player its source.
      if (pendingPlay) {
        videoPlayer.startVideo();
        mediaView.setVisibility(GONE);
        playButton.setVisibility(GONE);

        pendingPlay = false;
      }
      // When the thumbnail loads, the preview counts as loaded and the same bitmap becomes the
      // blurred background behind the video; a failed blur is caught and printed.
      MediaLoader.loadThumbBitmap(getContext(), videoPlayer.thumbImageView, fenravoItem.mediaPreviewUrl,
          new MediaLoader.LoadCallback() {
            @Override public void onLoaded(Rect imageBounds, Object bitmap) {
              Logger.d("properVideoLayout loadSucessed");
              showPreviewLoaded();
              try {
                CommonUtils.setBlurBackground(videoPlayer.textureViewContainer, (Bitmap) bitmap);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            @Override public void onLoadFailed() {
              Logger.e("properVideoLayout loadFail");
            }
          }, CommonUtils.nextCommentColor(), 0, com.bumptech.glide.Priority.NORMAL);
    }
    // The cover image and play button are hidden in both branches, since the player shows its own
    // thumbnail.
    mediaView.setVisibility(GONE);
    playButton.setVisibility(GONE);
  }

  /**
   * Sends videoContainer's id, the one assignViewId generated for type 9 items, with the cover and
   * play button views.
   */
  protected void notifyImageClick() {
    if (itemListener != null) {
      itemListener.onItemChildClick(videoContainer.getId(), fenravoItem, mediaView, playButton);
    }
  }

  /**
   * Upper limit for the media height in resizeMediaGroup; subclasses may override it.
   */
  protected int getMaxHeight() {
    return CommonUtils.getScreenWidth();
  }

  /**
   * Lays out the media group from the item's size before any image loads. Multi-image items use a
   * grid height: with width W = 1080, 2 images give 540 and 4 give 1080, while other counts use up
   * to 9 images in rows of three, so 5 images make 2 rows of 360, which is 720. Videos are W high
   * when portrait and scaled to their aspect otherwise, gifs are 3/4 W, and landscape images
   * follow their aspect. The result is then capped by getMaxHeight.
   */
  public void resizeMediaGroup() {
    if (mediaRect == null) {
      mediaRect = new Rect();
    }
    mediaRect.set(0, 0, fenravoItem.width, fenravoItem.height);
    Logger.d(mediaRect);

    int height = 0;

    if (AppConstants.isMultiImageType(fenravoItem.fenravoType)) {
      int imageCount = 1;

      // Type 11 counts its sub-media list and keeps 1 when that list is null or empty; other
      // multi-image types count the comma-separated preview URLs.
      if (fenravoItem.fenravoType == 11) {
        if (fenravoItem.subMedias != null && fenravoItem.subMedias.size() > 0) {
          imageCount = fenravoItem.subMedias.size();
        }
      } else {
        imageCount = fenravoItem.mediaPreviewUrl.split(",").length;
      }

      if (imageCount == 2 || imageCount == 4) {
        height = (int) (CommonUtils.getLastScreenWidth() * 1.0f / 2.0f * imageCount / 2.0f);
      } else {
        // at most nine images, three per row
        int count = Math.min(imageCount, 9);
        int rowCount = (count + 2) / 3;
        height = (int) (CommonUtils.getLastScreenWidth() * 1.0f / 3.0f * rowCount);
      }
    } else {
      if (fenravoItem.fenravoType == 5) {
        if (fenravoItem.height > fenravoItem.width) {
          height = CommonUtils.getLastScreenWidth();
        } else {
          height = (int) (CommonUtils.getLastScreenWidth() * 1.0f * mediaRect.height()
              / mediaRect.width());
        }
      } else if (isGifItem()) {
        height = (int) (CommonUtils.getLastScreenWidth() * 3f / 4);
      } else if (fenravoItem.width < fenravoItem.height) {
        // portrait image: fit within the screen width minus margins
        if (fenravoItem.height * 1.0f / fenravoItem.width
            < CommonUtils.getScreenWidth() * 1.0f
            / (CommonUtils.getScreenWidth() - CommonUtils.dpToPx(16) * 2)) {
          height = (int) ((CommonUtils.getScreenWidth()
              - CommonUtils.dpToPx(16) * 2) * 1.0f * mediaRect.height() / mediaRect.width());
        } else {
          height = CommonUtils.getScreenWidth();
        }
      } else {
        height = (int) (CommonUtils.getLastScreenWidth() * 1.0f * mediaRect.height() / mediaRect.width());
      }
    }
    LayoutParams lp = (LayoutParams) mediaGroup.getLayoutParams();
    lp.width = CommonUtils.getLastScreenWidth();
    lp.height = Math.min(height, getMaxHeight());
    // Portrait images, DIY, quizzes and type 3 items keep their aspect by narrowing the width to
    // fit the capped height and get a 16dp left indent: 1033 high at 1000 × 1050 becomes 983 wide,
    // and 1080 high at 600 × 1200 becomes 540 wide.
    if (fenravoItem.fenravoType == 2 ||
        fenravoItem.fenravoType == 12 ||
        fenravoItem.fenravoType == 13 ||
        fenravoItem.fenravoType == 3) {
      if (fenravoItem.height > fenravoItem.width) {
        lp.width = lp.height * fenravoItem.width / fenravoItem.height;
        lp.leftMargin = CommonUtils.dpToPx(16);
      } else lp.leftMargin = CommonUtils.dpToPx(0);
    } else
      lp.leftMargin = CommonUtils.dpToPx(0);
    Logger.d("resizeMediaGroup : width :" + lp.width + "  height :" + lp.height + " author :"
        + fenravoItem.authorName + " postHeigth :" + fenravoItem.height + " --postWidth :" + fenravoItem.width);
    mediaGroup.setLayoutParams(lp);
  }

  protected void openImageGallery() {
    // The gallery does not open in full-screen mode -118.
    if (viewMode != -118) {
      ImageGalleryActivity.start(getContext(), fenravoItem, viewMode);
    }
  }

  protected void openImagePreview() {
    // The preview passes the cover view and media rect to onMediaClick, while openItemDetail below
    // passes nulls for both.
    if (itemListener != null) {
      itemListener.onMediaClick(listPosition, fenravoItem, mediaView, mediaRect);
    }
  }

  public void openItemDetail() {
    if (itemListener != null) {
      itemListener.onMediaClick(listPosition, fenravoItem, null, null);
    }
  }

  /**
   * Marks the preview as loaded so later attach and bind calls stop reloading it; the play button
   * is left alone for type 5.
   */
  void showPreviewLoaded() {
    loadFailView.setVisibility(GONE);
    if (fenravoItem.fenravoType != 5) {
      playButton.setVisibility(VISIBLE);
    }

    previewState = 2;
  }

  /**
   * Empty hook called after a full gif has loaded; subclasses may override it.
   */
  void onPreviewShown() {

  }

  public void showUpGuide() {
    // Returns without showing anything unless the host is a live FenravoActivity and upButton is
    // attached to a window.
    Activity activity = (Activity) getContext();
    if (!(activity instanceof FenravoActivity) ||
        (activity.isDestroyed() || activity.isFinishing())) {
      return;
    }
    if (upButton.getWindowToken() == null) {
      return;
    }

    View popupLayout = LayoutInflater.from(getContext()).inflate(R.layout.h2, null);
    // Measuring with UNSPECIFIED gives the popup's natural size before it is shown. showAsDropDown
    // puts it below upButton, so the offset of −(25dp + popup height) moves it above the button.
    popupLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    int popupHeight = popupLayout.getMeasuredHeight();
    int popupWidth = popupLayout.getMeasuredWidth();
    upGuidePopup = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    int[] location = new int[2];
    upButton.getLocationOnScreen(location);
    upGuidePopup.setOutsideTouchable(false);
    upGuidePopup.setBackgroundDrawable(new BitmapDrawable());
    Logger.d(
            "showUpGuide " + (-(popupWidth - CommonUtils.dpToPx(42))) + " " + (-CommonUtils.dpToPx(25)
                    - popupHeight));
    upGuidePopup.showAsDropDown(upButton, 0, -CommonUtils.dpToPx(25) - popupHeight);
    upButton.postDelayed(() -> {
      if (getContext() instanceof BaseActivity
              && !((BaseActivity) getContext()).isFinishing()
              && !((BaseActivity) getContext()).isDestroyed()) {
        if (upGuidePopup != null) {
          upGuidePopup.dismiss();
          upGuidePopup = null;
        }
      }
    }, 3000);
    // Storing the flag makes canShowUpGuide false from now on, so the guide is shown once.
    SharedPrefsUtils.putBoolean(getContext(), "fenravo_prefs",
            "fenravo_show_up_guide", true);
  }

  /**
   * Shown only in view mode 0 inside FenravoActivity, and at most once per install of the
   * preference.
   */
  public boolean canShowUpGuide() {
    return viewMode == 0 && (getContext() instanceof FenravoActivity)
            && !SharedPrefsUtils.getBoolean(getContext(), "fenravo_prefs",
            "fenravo_show_up_guide", false);
  }

  protected void bindMediaPreview(boolean isVisibleItem) {
    // Multi-image types go to the grid, and any other type hides a grid left over from an earlier
    // multi-image item.
    if (AppConstants.isMultiImageType(fenravoItem.fenravoType)) {
      bindMultiPhoto();
      return;
    } else if (multiPhotoGrid != null) {
      multiPhotoGrid.setVisibility(GONE);
    }

    if (TextUtils.isEmpty(fenravoItem.mediaPreviewUrl)) {
      mediaGroup.setVisibility(GONE);
    } else {
      previewState = 0;
      loadFailView.setVisibility(GONE);
      // Gifs load their preview as a bitmap and show only a cropped top part with the expand text;
      // the full gif is loaded later by bindGif.
      if (isGifItem()) {
        MediaLoader.preloadSourceBitmap(getContext(), fenravoItem.mediaPreviewUrl,
            new MediaLoader.LoadCallback() {
              @Override public void onLoaded(Rect imageBounds, Object bitmap) {
                showPreviewLoaded();

                if (bitmap instanceof Bitmap) {
                  showBlurredCover((Bitmap) bitmap);
                }
              }

              @Override public void onLoadFailed() {
                showPreviewLoadFail();
              }
            }, com.bumptech.glide.Priority.NORMAL);
      } else {
        Logger.d("properMediaPreview loadThumBitmap ");
        // Portrait videos fill and crop the cover. Portrait images, DIY, quizzes and type 3 items
        // align to the start of the narrowed group from resizeMediaGroup, and all other media is
        // centred.
        if (fenravoItem.fenravoType == 5 && fenravoItem.width < fenravoItem.height) {
          mediaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (fenravoItem.fenravoType == 2
            || fenravoItem.fenravoType == 3
            || fenravoItem.fenravoType == 12
            || fenravoItem.fenravoType == 13) {
          if (fenravoItem.width < fenravoItem.height) mediaView.setScaleType(ImageView.ScaleType.FIT_START);
          else mediaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
          mediaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        MediaLoader.loadThumbBitmap(getContext(), mediaView, fenravoItem.mediaPreviewUrl,
            new MediaLoader.LoadCallback() {
              // On success the state becomes loaded and the source media is preloaded or played; a
              // failure sets the failed state, which the next tap retries.
              @Override public void onLoaded(Rect imageBounds, Object bitmap) {
                Logger.e("properMediaPreview loadSucessed");
                showPreviewLoaded();
                preloadSourceMedia();
                previewLoaded = true;
              }

              @Override public void onLoadFailed() {
                Logger.d("loadFail");
                showPreviewLoadFail();
              }
            }, CommonUtils.nextCommentColor(), 0,
            isVisibleItem ? com.bumptech.glide.Priority.NORMAL : com.bumptech.glide.Priority.LOW);
      }
      // The play button shows as soon as the load starts; showPreviewLoadFail hides it again if
      // the load fails.
      playButton.setVisibility(VISIBLE);
      mediaGroup.setVisibility(View.VISIBLE);
      mediaView.setVisibility(View.VISIBLE);
      if (fenravoItem.fenravoType == 5) {

        viewCountText.setVisibility(View.VISIBLE);
        String playCount = CommonUtils.formatNumber(fenravoItem.playCount) + " views";
        viewCountText.setText(fenravoItem.param + ", " + playCount);
      }
    }
  }

  // Shows the top part of the cover, cropped to at most 4:3.
  private void showBlurredCover(Bitmap resource) {
    int newHeight = Math.min((int) (resource.getWidth() * 3.0f / 4), resource.getHeight());
    Bitmap croppedCover = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), newHeight);
    mediaView.setImageBitmap(croppedCover);
    expandText.setVisibility(View.VISIBLE);
  }

  protected void bindCounts(FenravoItem fenravoItem) {
    // A zero count shows the action's label instead of a number.
    if (fenravoItem.upCount == 0) {
      likeCountText.setText(R.string.like);
    } else {
      likeCountText.setText(CommonUtils.formatNumber(fenravoItem.upCount));
    }
    if (fenravoItem.downCount == 0) {
      dislikeCountText.setText(R.string.dislike);
    } else {
      dislikeCountText.setText(CommonUtils.formatNumber(fenravoItem.downCount));
    }
    if (fenravoItem.commentCount == 0) {
      commentCountText.setText("Comment");
    } else {
      commentCountText.setText(CommonUtils.formatNumber(fenravoItem.commentCount));
    }
    if (fenravoItem.shareCount == 0) {
      shareCountText.setText(R.string.text_share);
    } else {
      shareCountText.setText(CommonUtils.formatNumber(fenravoItem.shareCount));
    }

    com.zhy.changeskin.ResourceManager skinResource = com.zhy.changeskin.SkinManager.getInstance().getResourceManager();
    int colorText = skinResource.getColor("card_title_text");
    int colorUp = skinResource.getColor("card_action_icon_select_up");

    // The like and dislike styles depend on the stored userAction and the counts. 0 with a
    // positive up count shows the liked style, 1 with a positive down count shows the disliked
    // style, and anything else shows neutral icons; this includes -1, the value bind reads when
    // nothing is stored. Like icons and effect icons come from the LikeChangeManager config for
    // the item.
    LikeChangeManager changeManager = LikeChangeManager.getInstance(getContext());
    LikeChangeInfo config = changeManager.getConfigForItem(fenravoItem);
    upEffectLayout.setCustomIcons(config.getLikeEffectIcons());

    boolean isNight = com.zhy.changeskin.SkinManager.getInstance().needChangeSkin();
    if (fenravoItem.userAction == 0 && fenravoItem.upCount > 0) {
      likeCountText.setTextColor(colorUp);

      upButton.setImageResource(config.getLikedIconId());
      likeIcon.setImageResource(R.drawable.bv);
      if (isNight) {
        downIcon.setImageResource(R.drawable.ic_fenravo_item_down_default_night);
      } else {
        downIcon.setImageResource(R.drawable.ic_fenravo_item_down_default_day);
      }

      dislikeCountText.setTextColor(colorText);
    } else if (fenravoItem.userAction == 1 && fenravoItem.downCount > 0) {
      dislikeCountText.setTextColor(Color.parseColor("#257DE2"));
      Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bs);
      downIcon.setImageDrawable(drawable);

      if (isNight) {
        upButton.setImageResource(config.getNightIconId());
      } else {
        upButton.setImageResource(config.getNormalIconId());
      }

      likeCountText.setTextColor(colorText);
    } else {
      likeCountText.setTextColor(colorText);
      dislikeCountText.setTextColor(colorText);

      if (isNight) {
        upButton.setImageResource(config.getNightIconId());
        downIcon.setImageResource(R.drawable.ic_fenravo_item_down_default_night);
      } else {
        upButton.setImageResource(config.getNormalIconId());
        downIcon.setImageResource(R.drawable.ic_fenravo_item_down_default_day);
      }
    }
  }

  int getMediaPreviewPlaceHolderImageId() {
    return R.drawable.oy;
  }

  int getMediaPreviewErrorImageId() {
    return R.drawable.oz;
  }

  protected void openComments() {
    notifyItemChanged(true);
  }

  protected void showMediaFallback() {
    // A pending review comes first. Otherwise type 5 opens the item detail, type 3 loads the full
    // gif, type 9 notifies the listener with the container id and other types do nothing.
    if (needReview) {
      reviewContent();
    } else {
      switch (fenravoItem.fenravoType) {
        case 5:
          openItemDetail();
          break;
        case 3:
          bindGif();
          break;
        case 9:
          notifyImageClick();
          break;
        default:
          break;
      }
    }
  }

  protected void notifyVideoFullscreen() {
    if (itemListener != null) itemListener.onVideoFullscreen();
  }

  protected void onAuthorClick() {
    // Anonymous authors cannot be opened; a short toast is shown instead.
    if (!isAnonymous(fenravoItem)) {
      if (itemListener != null) {
        itemListener.onAuthorClick(fenravoItem.authorId, fenravoItem.authorName,
            fenravoItem.authorIcon);
      }
    } else {
      Toast.makeText(hostContext, R.string.author_anonymous_tip, Toast.LENGTH_SHORT).show();
    }
  }

  protected void onVideoReplay() {
    if (itemListener != null) itemListener.onVideoReplay();
  }

  private void onSaveClick(View v) {
    // The file is saved only when the host is a BaseActivity, but the save action is sent to the
    // server on every call.
    if ((getContext() instanceof BaseActivity) && (fenravoItem != null)) {
      MediaLoader.saveFenravoItem((BaseActivity) getContext(), fenravoItem, null, null);
    }
    EventReporter.sendUserActionToServer(fenravoItem.fenravoId, 34);
  }

  private void showDiyShare(Context hostContext) {
    // Downloads the original preview image with a progress dialog and shares it with a text built
    // from the https base URL, the diyshare path and the user's link id. A missing file or a
    // context that has gone does nothing, and a download error shows a toast.
    Logger.d(" shareDiyContent :" + fenravoItem.mediaPreUrlOriginal);
    MediaLoader.saveMediaWithProgressDialog(hostContext, fenravoItem.mediaPreUrlOriginal,
        getContext().getResources().getString(R.string.sharing), file -> {
          Logger.d(" shareDiyContent :" + file);
          if (getContext() == null || file == null || !file.exists()) return;
          String diyStr = String.format(getContext().getString(R.string.template_share_text),
              AppConstants.baseUrl.replace("http:", "https:") + "/gp/diyshare/" + SocialManager
                  .getInstance()
                  .getLinkId());
          SocialUtil.shareImageWithText(hostContext, file.getAbsolutePath(), diyStr, 4, false);
        }, error -> {
          Toast.makeText(hostContext, R.string.share_fail, Toast.LENGTH_SHORT).show();
        });
  }

  private void shareQuiz(Context hostContext) {
    ShareInfo shareInfo = new ShareInfo();
    // The link carries param as the quiz id, and the shared text is only the title before the
    // caret: "Best pet?^Dog" shares "Best pet?". A summary with no caret is shared whole.
    String shareUrl =
        AppConstants.baseUrl.replace("http:", "https:") + "/quiz.html?quiz_id=" + fenravoItem.param;
    // the summary holds "title^result"
    String shareContent = fenravoItem.summary.split("\\^")[0];
    shareInfo.setUrl(shareUrl);
    shareInfo.setContent(shareContent);
    shareInfo.setShareType(1);
    EventTracker.trackShare(fenravoItem.fenravoId);
    SocialUtil.shareToWhatsApp(hostContext, shareInfo);
  }

  /**
   * Hook for subclasses: returning true swallows every click after the debounce check.
   */
  protected boolean shouldInterceptClick() {
    return false;
  }

  /**
   * Hook for subclasses: returning false keeps type 5 items from binding the player in
   * bindMediaContent and from auto-playing in preloadSourceMedia.
   */
  public boolean canAutoPlay() {
    return true;
  }

  /**
   * The failed state lets handleContentTap reload the preview on the next tap instead of ignoring
   * it.
   */
  private void showPreviewLoadFail() {
    Logger.e("properMediaPreview loadFail");
    playButton.setVisibility(GONE);
    loadFailView.setVisibility(VISIBLE);
    previewState = 1;
  }

  protected void bindGif() {
    // Shows the loading bar and hides the play button while the full gif downloads. On failure the
    // play button comes back, so a tap can try again through showMediaFallback; the gif play is
    // tracked as soon as the load starts.
    if (TextUtils.isEmpty(fenravoItem.mediaUrl)) {
      mediaGroup.setVisibility(GONE);
    } else {
      if (preloadTarget != null) {
        MediaLoader.clearGifTarget(getContext(), preloadTarget);
        Logger.e("properGifLayout, clear preload, id:" + fenravoItem.fenravoId);
      }

      loadingBar.setVisibility(VISIBLE);
      mediaGroup.setVisibility(VISIBLE);
      playButton.setVisibility(GONE);
      if (fenravoItem.mediaUrl.length() > 0) {
        Logger.d("properGifLayout mediaUrl:" + fenravoItem.mediaUrl);
        mediaView.setVisibility(VISIBLE);
        MediaLoader.loadSourceGif(hostContext, mediaView, null, fenravoItem.mediaUrl,
            new MediaLoader.LoadCallback() {
              @Override public void onLoaded(Rect imageBounds, Object drawable) {
                loadingBar.setVisibility(GONE);
                onPreviewShown();
              }

              @Override public void onLoadFailed() {
                loadingBar.setVisibility(GONE);
                playButton.setVisibility(VISIBLE);
              }
            });
      }
      EventTracker.trackPlayGif(fenravoItem.fenravoId);
    }
  }

  protected void bindGodComment(FenravoItem fenravoItem) {
    Logger.d("properGodComment: " + fenravoItem.godComment);
    // Only a comment with a positive id is shown. After inflation, ViewStub.setVisibility forwards
    // to the inflated view, so switching the stub shows or hides the comment view. Clicking the
    // comment opens the item detail.
    if (fenravoItem.godComment != null && fenravoItem.godComment.getCommentId() > 0) {
      if (godCommentView == null) {
        godCommentView = (GodCommentView) godCommentStub.inflate();
        godCommentView.setGodCommentClickListener(new GodCommentView.GodCommentClickListener() {
          @Override public void onCommentClick(int authorId, String authorName, String content) {
            CommonUtils.logUserEvent("new_user_hot_comment_click", getContext());
            notifyItemChanged(false);
          }
        });
      }
      godCommentView.setFenravoItem(fenravoItem);
      godCommentStub.setVisibility(VISIBLE);
    } else {
      godCommentStub.setVisibility(GONE);
    }
  }

  /**
   * Asks the listener to open the detail page, with the comment option when called from
   * openComments.
   */
  protected void notifyItemChanged(boolean isCommentOption) {
    if (itemListener != null) {
      itemListener.onOpenDetail(listPosition, fenravoItem, isCommentOption);
    }
  }

  /**
   * Type -2 items hide the author row, the action bar and the media, so only the remaining views
   * show.
   */
  protected void hideMedia() {
    authorLayout.setVisibility(GONE);
    bottomBar.setVisibility(GONE);
    mediaGroup.setVisibility(GONE);
  }

  protected void handleDoubleTap(MotionEvent e) {
    // The centre rule is removed so the top-start rules and offsets set in positionDoubleTapEffect
    // decide where the effect appears. The effect plays even when likeItem turns down a
    // non-standard type, and the first double tap per bound item is logged.
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) effectText.getLayoutParams();
    params.removeRule(RelativeLayout.CENTER_IN_PARENT);
    effectText.setLayoutParams(params);
    positionDoubleTapEffect(e);
    showEffectText(true);

    likeItem();
    if (!doubleLikeShown) {
      CommonUtils.logUserEvent("new_user_card_double_like", getContext());
      if (viewMode == -118) {
        CommonUtils.logUserEvent("new_user_full_screen_image_double_like", getContext());
      }
      doubleLikeShown = true;
    }
  }

  /**
   * Moves the like effect to the tapped point.
   */
  protected void positionDoubleTapEffect(MotionEvent e) {
    // At density 3 (20dp = 60 pixels, 40dp = 120) a tap at (300, 400) on a 900-pixel-high media
    // group starts the rising effect at (240, −560) with its highest end point at −1460, and
    // places the effect text at (180, 280).
    PointF pointF = new PointF();
    pointF.x = e.getX() - CommonUtils.dpToPx(20);
    pointF.y = e.getY() - mediaGroup.getHeight() - CommonUtils.dpToPx(20);
    upEffectLayout.setMaxEndPointY((int) (pointF.y - mediaGroup.getHeight()));
    upEffectLayout.setStartPoint(pointF);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) effectText.getLayoutParams();
    // These rules pin the effect to the top-start corner before the offsets apply.
    params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    effectText.setX(e.getX() - CommonUtils.dpToPx(40));
    effectText.setY(e.getY() - CommonUtils.dpToPx(40));
    effectText.setLayoutParams(params);
  }

  /**
   * Forwards the tapped grid index and view to the listener.
   */
  protected void onMultiPhotoClick(int index, View view) {
    if (itemListener != null) itemListener.onMultiPhotoClick(fenravoItem, index, view);
  }

  protected void updateFollowView(TextView followView, boolean isFollow) {
    Logger.d("updateFollowView isFollow:" + isFollow);

    // Authors with verify level 0 get no follow button; otherwise the text shows the follow state,
    // which bind resets to not-following for each new item.
    if (fenravoItem.verifyLevel == 0) {
      followView.setVisibility(GONE);
      return;
    } else {
      followView.setVisibility(View.VISIBLE);
    }

    if (isFollow) {
      followView.setText(R.string.following);
    } else {
      followView.setText(R.string.follow);
    }
  }

  /**
   * Same flow as bindMediaPreview but with blurred loaders for items under review, and the play
   * button stays hidden. Gifs load a blurred bitmap and show its cropped top part with the expand
   * text.
   */
  protected void bindBlurPreview(boolean isVisibleItem) {
    if (TextUtils.isEmpty(fenravoItem.mediaPreviewUrl)) {
      mediaGroup.setVisibility(GONE);
    } else {

      Logger.d("properBlurMediaPreview");
      previewState = 0;
      loadFailView.setVisibility(GONE);
      if (isGifItem()) {
        MediaLoader.preloadBlurBitmap(getContext(), fenravoItem.mediaPreviewUrl,
            new MediaLoader.LoadCallback() {
              @Override public void onLoaded(Rect imageBounds, Object bitmap) {
                showPreviewLoaded();
                if (bitmap instanceof Bitmap) showBlurredCover((Bitmap) bitmap);
              }

              @Override public void onLoadFailed() {
                showPreviewLoadFail();
              }
            }, 0, 0);
      } else {
        MediaLoader.loadBlurThumBitmap(getContext(), mediaView, fenravoItem.mediaPreviewUrl,
            new MediaLoader.LoadCallback() {
              @Override public void onLoaded(Rect imageBounds, Object bitmap) {
                showPreviewLoaded();
              }

              @Override public void onLoadFailed() {
                showPreviewLoadFail();
              }

            }, CommonUtils.nextCommentColor(), 0, isVisibleItem ? com.bumptech.glide.Priority.NORMAL : com.bumptech.glide.Priority.LOW);
      }
      mediaGroup.setVisibility(View.VISIBLE);
      mediaView.setVisibility(View.VISIBLE);
      playButton.setVisibility(View.GONE);
    }
  }

  protected void bindMultiPhoto() {
    Logger.d("properMulitPhoto:" + fenravoItem);
    // Type 11 stays visible even with an empty media URL, because its images come from the
    // sub-media list that resizeMediaGroup also counts.
    if (TextUtils.isEmpty(fenravoItem.mediaUrl) && fenravoItem.fenravoType != 11) {
      mediaGroup.setVisibility(GONE);
    } else {
      mediaGroup.setVisibility(VISIBLE);
      // The grid is inflated once per layout; later binds only pass it the new item.
      if (multiPhotoGrid == null) {
        multiPhotoGrid = (MulitPhotoGridView) multiPhotoStub.inflate();
        multiPhotoGrid.setMulitPhotoClickListener(this::onMultiPhotoClick);
      }
      multiPhotoGrid.setFenravoItem(fenravoItem);
      mediaView.setVisibility(GONE);
      playButton.setVisibility(GONE);
    }
  }

  protected void bindImage() {
    // Loads the full-size media URL into the cover view with the placeholder and error drawables
    // from the two getters above.
    Logger.d("properImageLayout: " + fenravoItem.mediaUrl);
    if (TextUtils.isEmpty(fenravoItem.mediaUrl)) {
      mediaGroup.setVisibility(GONE);
    } else {
      mediaGroup.setVisibility(VISIBLE);
      MediaLoader.loadThumbBitmap(hostContext, mediaView, fenravoItem.mediaUrl, null,
          R.drawable.oy, R.drawable.oz, com.bumptech.glide.Priority.NORMAL);
    }
  }

  protected void bindMediaContent() {
    // Called from playMediaAsync to show the full media for the item's type: images, gifs, videos
    // that may auto-play and multi-photo grids, while type -2 hides its media.
    switch (fenravoItem.fenravoType) {
      case -2:
        hideMedia();
        break;
      case 2:
      case 4:
      case 12:
      case 13:
        bindImage();
        break;
      case 3:
        bindGif();
        break;
      case 5:
        if (canAutoPlay()) {
          bindVideo();
        }
        break;
      case 7:
      case 8:
      case 10:
      case 11:
        bindMultiPhoto();
        break;
      default:
        break;
    }
  }

  /**
   * Hook that lets subclasses inflate a different card layout; it is called from the constructor.
   */
  protected int getInflateLayoutId() {
    return R.layout.h_;
  }

  protected boolean likeItem() {
    // Only standard types can be liked. Each accepted call sets the action to like and adds one to
    // the up count, even if the item was already liked. After bindCounts the like count is set to
    // the fixed day colour instead of the skin colour. The true result lets onClick play the
    // effect and dismiss the guide.
    if (!FenravoHelper.isStandardType(fenravoItem)) return false;

    fenravoItem.userAction = 0;
    fenravoItem.upCount++;

    countChanged = true;
    bindCounts(fenravoItem);

    int color = ContextCompat.getColor(getContext(), R.color.card_action_icon_select_up_day);
    likeCountText.setTextColor(color);

    if (itemListener != null)
      itemListener.onItemAction(listPosition, fenravoItem, 0);

    EventTracker.trackLike(fenravoItem.fenravoId);
    // A new user is one whose stored register day equals the start of today.
    if (SharedPrefsUtils.getLong(getContext(), "fenravo_prefs",
            "user_register_day", 0L) == CommonUtils.getTodayStartMillis()) {
      CommonUtils.logEvent("new_user_like_count", getContext());
    }

    return true;
  }

  protected void handleContentTap() {
    // Gifs under review are not sent to the age check here; their expand text does that. A failed
    // preview is reloaded at normal priority, a preview still loading ignores the tap, and only a
    // loaded preview goes on to the type switch.
    if (needReview && !isGifItem()) {
      reviewContent();
      return;
    }
    switch (previewState) {
      case 1:
        bindMediaPreview(true);
        return;
      case 0:
        return;
      default:
    }
    switch (fenravoItem.fenravoType) {
      case 2:
      case 12:
      case 13:
        openImageGallery();
        break;

      // For type 3, a visible play button means the full gif is not showing yet, so the tap loads
      // it; otherwise the tap opens the detail.
      case 3: {
        if (playButton.getVisibility() == View.VISIBLE) {
          showMediaFallback();
        } else {
          notifyItemChanged(false);
        }
        break;
      }

      case 4: {
        notifyItemChanged(false);
        break;
      }
      default:
        if (playButton.getVisibility() == View.VISIBLE) showMediaFallback();
    }
  }

  protected void dislikeItem() {
    // Mirrors likeItem: only standard types, and each call sets the action to dislike and adds one
    // to the down count before restyling.
    if (!FenravoHelper.isStandardType(fenravoItem)) return;

    fenravoItem.userAction = 1;
    fenravoItem.downCount++;

    countChanged = true;

    bindCounts(fenravoItem);

    if (itemListener != null)
      itemListener.onItemAction(listPosition, fenravoItem, 1);

    CommonUtils.logUserEvent("new_user_card_dislike_click", getContext());
    EventTracker.trackDislike(fenravoItem.fenravoId);
  }

  public void showLikeAnimation() {
    likeIcon.setImageResource(R.drawable.bv);
    // Pulses the icon between 100% and 120% around its centre, 800 ms each way, until
    // resetLikeIcon clears the animation.
    ScaleAnimation scaleAnimation =
        new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    scaleAnimation.setDuration(800);
    scaleAnimation.setRepeatMode(Animation.REVERSE);
    scaleAnimation.setRepeatCount(Animation.INFINITE);
    likeIcon.startAnimation(scaleAnimation);

    if (SharedPrefsUtils.getLong(getContext(), "fenravo_prefs",
            "user_register_day", 0L) == CommonUtils.getTodayStartMillis()
        && fenravoItem.fenravoType == 2) {
      Bundle bundle = new Bundle();
      bundle.putInt("fenravo_id", fenravoItem.fenravoId);
      CommonUtils.logUserEvent("new_user_card_image_view", getContext(), bundle);
    }
  }

  private void showRewardDialog() {
    // A user who exists but is not logged in gets the login options. Otherwise anonymous posts and
    // the user's own posts get a message dialog, and any other post opens the gift dialog; a msgId
    // of 0 means no message is needed.
    int msgId = 0;
    if (!SocialManager.getInstance().hasNoUser()
        && !SocialManager.getInstance().isLoggedIn()) {
      new SocialOptionsDialog(getContext(), false).show();
    } else {
      if (fenravoItem.isAnonymous) {
        msgId = R.string.user_reward_anonymous;
      } else if (fenravoItem.authorId == SocialManager.getInstance().getAccountId()) {
        msgId = R.string.user_reward_self;
      } else {
        new GiftRewardDialog(getContext(), fenravoItem).show();
      }

      if (msgId != 0) {
        new AlertDialog.Builder(getContext()).setMessage(msgId)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
              dialog.dismiss();
            }).create().show();
      }
    }
  }

  /**
   * Empty hook that subclasses may override.
   */
  protected void setFenravoItemLocation(int location) {

  }

  private void onFollowClick() {
    // A user who exists but is not logged in is shown the login options only when the host is a
    // BaseActivity. With a network connection the follow goes to the listener and the button
    // changes to following at once; offline, only a warning is logged.
    if (!SocialManager.getInstance().hasNoUser() && !SocialManager.getInstance().isLoggedIn()) {
      if (getContext() instanceof BaseActivity) {
        new SocialOptionsDialog(getContext(), false).show();
      }
    } else if (CommonUtils.isNetworkConnected(getContext())) {
      SocialManager.getInstance().getCachedUserInfo().getAccountId().intValue();
      if (itemListener != null) {
        itemListener.onFollowClick(fenravoItem.authorId, true);
      }
      updateFollowView(followView, true);
    } else {
      Logger.w("not network!");
    }
  }

  /**
   * For type 1, param holds a colour resource id; a value that is not numeric throws here. With
   * review pending, the text is cleared on pre-draw; reviewContent puts it back.
   */
  protected void bindSummary() {
    if (fenravoItem.fenravoType == 1) {
      int bgColor = ContextCompat.getColor(getContext(), Integer.valueOf(fenravoItem.param));

      Logger.d("properJokeSummary color:" + bgColor + " param:" + fenravoItem.param);
      summaryText.setBackgroundResource(R.drawable.aa);
      summaryText.setTag(null);
      summaryText.setTextColor(ContextCompat.getColor(getContext(), R.color.fd));
      summaryBackground.setBackgroundColor(bgColor);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) summaryText.getLayoutParams();
      params.setMargins(0, CommonUtils.dpToPx(6), 0, CommonUtils.dpToPx(6));

      Logger.d("properJokeSummary needReview:" + needReview);
      if (needReview) {
        reviewIcon.setVisibility(View.VISIBLE);
        // The captured item lets the one-shot pre-draw check skip clearing the text if the view
        // has been bound to another item in the meantime.
        final FenravoItem boundItem = fenravoItem;
        reviewIcon.getViewTreeObserver()
            .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
              @Override public boolean onPreDraw() {
                reviewIcon.getViewTreeObserver().removeOnPreDrawListener(this);
                if (boundItem == fenravoItem && needReview) {
                  summaryText.setText("");
                }
                return true;
              }
            });
      } else {
        reviewIcon.setVisibility(GONE);
      }
    } else {
      // Other types reset the colour, margins and backgrounds that a joke item may have left on
      // this reused view.
      summaryText.setTextColor(ContextCompat.getColor(getContext(), R.color.card_summary_text_day));
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) summaryText.getLayoutParams();
      params.setMargins(0, 0, 0, 0);
      summaryText.setBackgroundResource(0);
      summaryBackground.setBackgroundColor(Color.TRANSPARENT);
    }
  }

  public void bindTitle(FenravoItem item) {
    Logger.d("properTitle authorName:" + item.authorName + " " + item.isVerified + " " + item.verifyLevel);
    // The author row is hidden only when both icon and name are empty. Anonymous items have their
    // authorName replaced in the item itself with the anonymous string before it is shown.
    if (TextUtils.isEmpty(item.authorIcon) && TextUtils.isEmpty(item.authorName)) {
      authorLayout.setVisibility(GONE);
    } else {
      authorLayout.setVisibility(VISIBLE);
    }
    if (isAnonymous(item)) {
      item.authorName = getResources().getString(R.string.author_anonymous);
      avatar.setVisibility(GONE);
      authorBadge.setVisibility(GONE);
      authorBadgeText.setVisibility(GONE);
    } else if (item.isVerified) {
      // Verify levels 1 and 2 show their badges with a white avatar border, and level 3 shows its
      // own badge with a different border colour.
      int level = item.verifyLevel;
      if (level == 1) {
        authorBadgeText.setVisibility(VISIBLE);
        authorBadge.setVisibility(VISIBLE);
        avatar.setBorderColor(ContextCompat.getColor(getContext(), android.R.color.white));
        authorBadge.setImageResource(R.drawable.ni);
      } else if (level == 2) {
        authorBadgeText.setVisibility(VISIBLE);
        authorBadge.setVisibility(VISIBLE);
        avatar.setBorderColor(ContextCompat.getColor(getContext(), android.R.color.white));
        authorBadge.setImageResource(R.drawable.nj);
      } else if (level == 3) {
        authorBadgeText.setVisibility(VISIBLE);
        authorBadge.setVisibility(VISIBLE);
        avatar.setBorderColor(ContextCompat.getColor(getContext(), R.color.d1));
        authorBadge.setImageResource(R.drawable.nk);
      }
    } else {
      authorBadge.setVisibility(GONE);
      authorBadgeText.setVisibility(GONE);
    }
    authorName.setText(item.authorName);
  }

  /**
   * Binds with the city label allowed.
   */
  @Override public void bind(int position, FenravoItem item, boolean visibleLoad,
      boolean hideTopics, int mode) {
    bind(position, item, visibleLoad, hideTopics, mode, false);
  }

  @Override public void bind(int position, FenravoItem item, boolean visibleLoad,
      boolean hideTopics, int mode, boolean hideCity) {
    // Position and mode are stored even when the item is null.
    listPosition = position;
    viewMode = mode;
    if (item == null) {
      return;
    }
    doubleLikeShown = false;
    pendingPlay = false;
    saveText.setText(R.string.save);
    if (com.zhy.changeskin.SkinManager.getInstance().needChangeSkin()) {
      Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_fenravo_item_save_night);
      saveText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    } else {
      Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_fenravo_item_save_day);
      saveText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }
    bindTitle(item);
    // The user's earlier like or dislike is read from preferences under the item id, and -1 means
    // no action. It overwrites userAction on every bind, including for the same item.
    item.userAction = SharedPrefsUtils.getInt(getContext(), "joke_user_action_table",
        String.valueOf(item.fenravoId), -1);
    bindCounts(item);
    Logger.d("bindFenravoItem injoyitem: " + item);
    // For the same item only a preview that is not yet loaded is requested again, so a rebind does
    // not redo the layout.
    if (item.equals(fenravoItem)) {
      Logger.d("same injoyitem, id:" + fenravoItem.fenravoId + ", previewLoad:" + previewState);
      if (previewState != 2) {
        bindPreview(visibleLoad);
      }
      return;
    }
    fenravoItem = item;
    // needReview is set before the summary and preview binders read it, and resizeMediaGroup runs
    // before bindTagLayout, which reads the sizes it set.
    needReview = FenravoHelper.isInFilterLabels(item.labels);
    tipStub.setVisibility(GONE);
    bindSummaryText(item, hideTopics);
    bindAvatar();
    resizeMediaGroup();
    bindPlayIcon();
    bindLabels(hideTopics, hideCity);
    bindSummary();
    assignViewId();
    bindMoreButton(mode);
    updateFollowView(followView, false);
    bindTagLayout();
    bindPreview(visibleLoad);
    bindGodComment(item);
    // The gift button appears only for verified authors, outside DIY and quiz items, when the
    // app's country code is "in".
    if (item.fenravoType != 12 && item.fenravoType != 13 && item.isVerified
        && TextUtils.equals(App.getInstance().getCountryCode(), "in")) {
      giftButton.setVisibility(VISIBLE);
    } else {
      giftButton.setVisibility(GONE);
    }
  }

  protected void bindPreview(boolean visibleLoad) {
    // Items under review get the blurred preview; all others get the normal preview.
    if (!needReview) {
      bindMediaPreview(visibleLoad);
    } else {
      bindBlurPreview(visibleLoad);
    }
  }

  private void bindMoreButton(int mode) {
    // Mode -102 hides the more button. Anonymous items show it only when they carry labels, and
    // all other items show it.
    boolean hideMore;
    if (mode != -102) {
      if (fenravoItem.isAnonymous) {
        List<Labels> labels = fenravoItem.labels;
        hideMore = labels == null || labels.isEmpty();
      } else {
        hideMore = false;
      }
    } else {
      hideMore = true;
    }
    if (hideMore) {
      moreButton.setVisibility(GONE);
    } else {
      moreButton.setVisibility(VISIBLE);
    }
  }

  public boolean isAnonymous(FenravoItem item) {
    if (item != null) {
      return item.isAnonymous;
    }
    return false;
  }

  protected void bindLabels(boolean hideTopics, boolean hideCity) {
    List<Object> labelList = new ArrayList<>();
    List<Labels> labels;
    int size;
    if (!hideTopics && (labels = fenravoItem.labels) != null) {
      size = labels.size();
    } else {
      size = 0;
    }
    // at most two topics, then the city
    if (size >= 1) {
      labelList.add(new Label(fenravoItem.labels.get(0).getLabelId(), fenravoItem.labels.get(0).getLabelName()));
      if (size > 1) {
        labelList.add(new Label(fenravoItem.labels.get(1).getLabelId(), fenravoItem.labels.get(1).getLabelName()));
      }
      if (!hideCity && !TextUtils.isEmpty(fenravoItem.userCityName)) {
        labelList.add(fenravoItem.userCityName);
      }
    } else if (!hideCity && !TextUtils.isEmpty(fenravoItem.userCityName)) {
      labelList.add(fenravoItem.userCityName);
    }
    if (labelList.size() == 0) {
      labelsView.setVisibility(GONE);
    } else {
      labelsView.setVisibility(VISIBLE);
      // Each label gets its background for night or day and skin tags for later changes. Topics
      // get one 14dp icon and the city another, and both texts end with " >".
      labelsView.setLabels(labelList, (label, position, data) -> {
        TextView labelView = (TextView) labelsView.getChildAt(position);
        if (com.zhy.changeskin.SkinManager.getInstance().needChangeSkin()) {
          labelView.setBackgroundResource(R.drawable.shape_label_bg_night);
        } else {
          labelView.setBackgroundResource(R.drawable.shape_label_bg_day);
        }
        labelView.setTag("skin:shape_label_bg:background|skin:card_summary_text:textColor");
        if (data instanceof Label) {
          Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.my);
          drawable.setBounds(0, 0, CommonUtils.dpToPx(14), CommonUtils.dpToPx(14));
          ((TextView) labelsView.getChildAt(position)).setCompoundDrawables(drawable, null, null, null);
          return ((Label) data).getLabelName() + " >";
        }
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.kt);
        drawable.setBounds(0, 0, CommonUtils.dpToPx(14), CommonUtils.dpToPx(14));
        ((TextView) labelsView.getChildAt(position)).setCompoundDrawables(drawable, null, null, null);
        return (String) data + " >";
      });
      // A topic opens the label detail page; a non-empty city opens the city page with the item
      // id.
      labelsView.setOnLabelClickListener((label, data, position) -> {
        if (data == null) {
          return;
        }
        if (data instanceof Label) {
          Intent intent = new Intent(getContext(), FenravoLabelDetailActivity.class);
          intent.putExtra("fenravo_label", (Label) data);
          getContext().startActivity(intent);
          CommonUtils.logUserEvent("new_user_card_topic_click", getContext());
        } else if (data instanceof String) {
          String city = (String) data;
          if (!TextUtils.isEmpty(city)) {
            Intent intent = new Intent(getContext(), FenravoCityActivity.class);
            intent.putExtra("fenravo_city", city);
            intent.putExtra("fenravo_id", fenravoItem.fenravoId);
            getContext().startActivity(intent);
            CommonUtils.logUserEvent("new_user_card_location_click", getContext());
          }
        }
      });
    }
    // INVISIBLE keeps the marker's space in the layout when the item is not popular.
    if (FenravoHelper.isPopular(fenravoItem)) {
      markerIcon.setVisibility(VISIBLE);
    } else {
      markerIcon.setVisibility(INVISIBLE);
    }
  }

  private void bindSummaryText(FenravoItem item, boolean hideTopics) {
    // Joke text is set only when no review is pending and gets no trailing spaces.
    if (TextUtils.isEmpty(item.summary)) {
      summaryText.setVisibility(GONE);
    } else {
      summaryText.setVisibility(VISIBLE);
      if (item.fenravoType == 1) {
        if (!needReview) {
          summaryText.setText(item.summary);
        }
        return;
      }
      if (fenravoItem.fenravoType == 13) {
        // quiz summary is "title^result"
        String[] parts = item.summary.split("\\^");
        // A quiz summary that does not split into exactly two parts is shown as plain text like
        // any other summary. For "Best pet?^Dog" the text reads "Fenravo Quiz: Best pet?" then "My
        // Result: Dog", and quizTitle keeps only "Best pet?".
        if (parts.length == 2) {
          SpannableStringBuilder builder = new SpannableStringBuilder();
          ForegroundColorSpan titleSpan = new ForegroundColorSpan(Color.RED);
          quizTitle = "Fenravo Quiz: " + parts[0];
          quizResult = "My Result: " + parts[1];
          SpannableString titleString = new SpannableString(quizTitle);
          // 10 is the length of "Fenravo Quiz", so only that prefix is red. 9 covers "My Result"
          // below.
          titleString.setSpan(titleSpan, 0, 10, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
          builder.append(titleString);
          builder.append("\n");
          ForegroundColorSpan resultSpan = new ForegroundColorSpan(Color.RED);
          SpannableString resultString = new SpannableString(quizResult);
          resultString.setSpan(resultSpan, 0, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
          builder.append(resultString);
          summaryText.setText(builder);
          quizTitle = parts[0];
          return;
        }
      }
      // Non-quiz summaries are shown with two trailing spaces.
      SpannableStringBuilder builder = new SpannableStringBuilder(item.summary);
      builder.append("  ");
      summaryText.setText(builder);
    }
  }

  /**
   * Returns null in this class; bindVideo asks for it only for media no wider than 4:3, and
   * subclasses may return a view.
   */
  public View createHeaderView(final ViewGroup parent) {
    return null;
  }
}
