/*
 * Shows one item's video full screen, together with its author, labels, action buttons, a
 * scrolling comment barrage, a play-time reward loop and a countdown that moves on to the next
 * page. onCreate reads the item from the arguments and starts a background preload. initViews
 * binds the views. Each time the fragment becomes visible, onVisibleChanged loads the video,
 * creates the presenter and may show the barrage two seconds later. Player callbacks update shared
 * play-time counters, and a single Handler runs three self-rescheduling message loops: the
 * play-time check, the ad refresh and the next-video countdown. The presenter reports back through
 * the ShowVideoView methods, and onPause and onDestroy cancel the pending messages and the barrage
 * subscription.
 */
package in.fenravo.ui.showVideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.donkingliang.labels.LabelsView;
import com.google.firebase.analytics.FirebaseAnalytics;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bpg.BpgGlide;
import in.fenravo.bpg.BpgRequestBuilder;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.StatusResult;
import in.fenravo.gp.R;
import in.fenravo.like.LikeChangeInfo;
import in.fenravo.like.LikeChangeManager;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.social.SocialUtil;
import in.fenravo.social.u.ItemActionDialog;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.ui.city.FenravoCityActivity;
import in.fenravo.ui.label.FenravoLabelDetailActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.EventReporter;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.FenravoHelper;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.widget.CircleImageView;
import in.fenravo.widget.CommentDialogCallbacks;
import in.fenravo.widget.GiftRewardDialog;
import in.fenravo.widget.FenravoCommentFragmentDialog;
import in.fenravo.widget.RewardPopupView;
import in.fenravo.widget.UpEffectLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingFormatArgumentException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the presenter's view through ShowVideoView and as the single click listener for every
 * button, so all taps are routed through one switch in onClick.
 */
public class ShowVideoFragment extends BaseContentFragment implements ShowVideoView, View.OnClickListener {
    // region fields
    private JCVideoPlayerStandard videoPlayer;
    private CircleImageView avatarView;
    private TextView followButton;
    private ImageView rewardBadge;
    private ImageView likeButton;
    private ImageView saveButton;
    private TextView nextVideoTipView;
    private ImageView shareButton;
    /**
     * Read by checkAds and by the refresh interval lookup in onVisibleChanged. An empty value
     * stops checkAds from subscribing an ad item.
     */
    private String adUnitId;
    private ImageView giftButton;
    /**
     * Created lazily by loadVideo or onVisibleChanged and set back to null in onDestroy. The
     * handler's checks return early while it is null, which ends both repeating loops after
     * destruction.
     */
    private ShowVideoPresenter presenter;
    // region fenravo data
    FenravoItem fenravoItem;
    private LabelsView labelsView;
    // endregion

    // region play time
    private int seekTime = 0;
    /**
     * Furthest playback position reached, in milliseconds. It only grows through Math.max, except
     * in onAutoComplete, which sets it to the full duration.
     */
    private int lastPlayTime = 0;
    /**
     * Value of lastPlayTime at the last reward report, 0 before the first one.
     */
    private int reportPlayTime = 0;
    /**
     * Running total of seek time already deducted by earlier reports. It is subtracted again from
     * every later reward.
     */
    private int reportSeekTime = 0;
    /**
     * Duration in milliseconds. 0 means unknown; it is filled in by onDuration or read from the
     * player when needed.
     */
    private int videoDuration = 0;
    // endregion

    private long nextVideoStartTime = 0;
    // region analytics
    private boolean doubleLikeTracked;
    // endregion

    // region ad timers
    private long lastAdCheckTime = 0;
    /**
     * Interval in seconds; checkAds multiplies it by 1000.
     */
    private int adCheckInterval = 60;
    // endregion
    private int MSG_ID_PLAYTIME_CHECK = 20;
    private int MSG_ID_AD_REFRESH = 21;
    private int MSG_ID_NEXT_VIDEO_COUNTDOWN = 22;
    // indicates whether a dialog is shown now.
    private boolean dialogOpen = false;
    // set when the fragment is created in percent mode
    private boolean videoPercentMode = false;

    // region comment barrage
    private RecyclerView barrageList;
    private UpEffectLayout barrageEffectLayout;
    private ImageView commentIcon;
    private CommentAdapter barrageAdapter;
    private Group barrageGroup;
    private TextView doubleTapIcon;
    /**
     * Holds the repeating barrage scroll. It is null until the first schedule, and pause and
     * resume check its unsubscribed state.
     */
    private Subscription barrageSubscription;
    /**
     * Filled by the presenter through showHotComments and read two seconds after the fragment
     * becomes visible.
     */
    private List<FenravoComment> hotComments = new ArrayList<>();

    private UpEffectLayout likeEffectLayout;
    // endregion

    public static ShowVideoFragment newInstance(final FenravoItem fenravoItem, int fenravoIdTab) {
        ShowVideoFragment fragment = new ShowVideoFragment();
        Bundle args = new Bundle();
        args.putInt("fenravo_tab", fenravoIdTab);
        args.putParcelable("fenravo_item", fenravoItem);
        fragment.setArguments(args);
        return fragment;
    }

    // Creates the fragment in percent mode.
    public static ShowVideoFragment newInstance(final FenravoItem fenravoItem, int fenravoIdTab, boolean percentMode) {
        ShowVideoFragment fragment = new ShowVideoFragment();
        Bundle args = new Bundle();
        args.putInt("fenravo_tab", fenravoIdTab);
        args.putParcelable("fenravo_item", fenravoItem);
        // Read back in onCreate and used once by loadVideo.
        args.putBoolean("fenravo_video_percent", percentMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f7;
    }

    @Override
    protected void initViews() {
        // Dereferences fenravoItem throughout, so it relies on onCreate having already read the
        // item from the arguments.
        videoPlayer = contentView.findViewById(R.id.rj);
        // The start button is hidden here; playback is started in code by triggerVideoClick, which
        // performs a click on this same button.
        videoPlayer.startButton.setVisibility(View.GONE);
        videoPlayer.hideStartButton = true;
        ImageView backBtn = contentView.findViewById(R.id.a5h);
        backBtn.setOnClickListener(this);
        avatarView = contentView.findViewById(R.id.a5o);
        avatarView.setOnClickListener(this);
        rewardBadge = contentView.findViewById(R.id.a5p);

        TextView summaryView = contentView.findViewById(R.id.a5m);
        labelsView = contentView.findViewById(R.id.a5g);
        shareButton = contentView.findViewById(R.id.a5l);
        shareButton.setOnClickListener(this);
        saveButton = contentView.findViewById(R.id.a5k);
        saveButton.setOnClickListener(this);
        likeButton = contentView.findViewById(R.id.a5n);
        likeButton.setOnClickListener(this);
        TextView commentBox = contentView.findViewById(R.id.a5e);
        commentBox.setOnClickListener(this);
        followButton = contentView.findViewById(R.id.pc);
        followButton.setOnClickListener(this);

        commentIcon = contentView.findViewById(R.id.a5f);
        commentIcon.setOnClickListener(this);

        nextVideoTipView = contentView.findViewById(R.id.a5i);

        giftButton = contentView.findViewById(R.id.a5j);
        giftButton.setOnClickListener(this);
        // Uses the same verifyLevel test as the first half of isRewardAvailable: a level of 0 or
        // below hides the gift entry.
        if (fenravoItem.verifyLevel <= 0) {
            giftButton.setVisibility(View.GONE);
        } else {
            giftButton.setVisibility(View.VISIBLE);
        }

        // Must be bound before updateLikeIcon runs below, because that method sets custom icons on
        // this layout.
        likeEffectLayout = (UpEffectLayout) contentView.findViewById(R.id.aab);
        doubleTapIcon = (TextView) contentView.findViewById(R.id.od);
        barrageList = (RecyclerView) contentView.findViewById(R.id.a5d);
        barrageEffectLayout = (UpEffectLayout) contentView.findViewById(R.id.gh);
        barrageGroup = (Group) contentView.findViewById(R.id.a7i);

        // Starts in the not-following state until the presenter answers through showFollowStatus.
        updateFollowView(followButton, false);

        initBarrage();

        // Runs after videoPlayer is bound, since it rewrites the player's constraint layout
        // params.
        resizeMediaGroup();
        updateLikeIcon(fenravoItem);

        summaryView.setText(fenravoItem.summary);

        setLabels(false, false);
    }

    /**
     * Builds at most two item labels followed by the user's city. For example, three labels and a
     * city give [label0, label1, city], while hideNormalLabel with a city gives [city] alone.
     * Label entries and the String city are told apart later by their runtime type.
     */
    protected void setLabels(boolean hideNormalLabel, boolean hideCity) {
        List<Object> labelList = new ArrayList<>();
        // A null labels list counts as zero labels, so only the city can appear.
        int labelCount = (hideNormalLabel || fenravoItem.labels == null) ? 0 : fenravoItem.labels.size();
        if (labelCount >= 1) {
            labelList.add(new Label(fenravoItem.labels.get(0).getLabelId(), fenravoItem.labels.get(0).getLabelName()));
            if (labelCount > 1) {
                labelList.add(new Label(fenravoItem.labels.get(1).getLabelId(), fenravoItem.labels.get(1).getLabelName()));
            }
            if (!hideCity && !TextUtils.isEmpty(fenravoItem.userCityName)) {
                labelList.add(fenravoItem.userCityName);
            }
        } else if (!hideCity && !TextUtils.isEmpty(fenravoItem.userCityName)) {
            labelList.add(fenravoItem.userCityName);
        }
        // An empty result hides the view rather than showing an empty row.
        if (labelList.size() == 0) {
            labelsView.setVisibility(View.GONE);
        } else {
            labelsView.setVisibility(View.VISIBLE);
            // The text provider runs for each child. It forces wrap-content height, adds a 14dp
            // icon chosen by type (Label or city String) and returns the text to show.
            labelsView.setLabels(labelList, (label, position, data) -> {
                labelsView.getChildAt(position).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (data instanceof Label) {
                    Drawable tagIcon = ContextCompat.getDrawable(getContext(), R.drawable.my);
                    tagIcon.setBounds(0, 0, CommonUtils.dpToPx(14) , CommonUtils.dpToPx(14));
                    ((TextView) labelsView.getChildAt(position)).setCompoundDrawables(tagIcon, null, null, null);
                    return ((Label) data).getLabelName();
                } else {
                    Drawable cityIcon = ContextCompat.getDrawable(getContext(), R.drawable.kt);
                    cityIcon.setBounds(0, 0, CommonUtils.dpToPx(14) , CommonUtils.dpToPx(14));
                    ((TextView) labelsView.getChildAt(position)).setCompoundDrawables(cityIcon, null, null, null);
                    return (String) data;
                }
            });
            // Label clicks open the label detail screen. Non-empty city strings open the city
            // screen, which also receives this item's id so it knows the item.
            labelsView.setOnLabelClickListener((label, data, position) -> {
                if (data == null) {
                    return;
                }
                if (data instanceof Label) {
                    Intent intent = new Intent(getContext(), FenravoLabelDetailActivity.class);
                    intent.putExtra("fenravo_label", (Label) data);
                    getContext().startActivity(intent);
                } else if (data instanceof String) {
                    String city = (String) data;
                    if (!TextUtils.isEmpty(city)) {
                        Intent intent = new Intent(getContext(), FenravoCityActivity.class);
                        intent.putExtra("fenravo_city", city);
                        intent.putExtra("fenravo_id", fenravoItem.fenravoId);
                        getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Builds the barrage list and wires its callbacks. The like callbacks upvote other users'
     * comments but open the reward dialog for author comments, such as the one showRewardDialog
     * inserts.
     */
    private void initBarrage() {
        barrageList.setLayoutManager(new BarrageLayoutManager(2, CommonUtils.dpToPx(8)));
        barrageAdapter = new CommentAdapter();
        barrageList.setAdapter(barrageAdapter);
        barrageAdapter.setClickListener(new CommentAdapter.CommentClickListener() {
            @Override
            public boolean onLikeTouch(View itemView, FenravoComment fenravoComment, MotionEvent event) {
                // Acts only on ACTION_DOWN and returns false in every case.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!fenravoComment.isAuthor) {
                        com.orhanobut.logger.Logger.d("setBarrageTouchListener " + fenravoComment.comment);
                        // Upvotes only when the comment id is positive and not yet recorded under
                        // "comment_up_table", then records it. This makes each comment count once
                        // across sessions.
                        if (!SharedPrefsUtils.contains2(getContext(), "comment_up_table",
                                String.valueOf(fenravoComment.commentId)) && fenravoComment.commentId > 0) {
                            upvoteComment(fenravoComment);
                            // Places the effect 20dp up and left of the raw touch point so it
                            // appears under the finger.
                            barrageEffectLayout.setTranslationX(event.getRawX() - CommonUtils.dpToPx(20));
                            barrageEffectLayout.setTranslationY(event.getRawY() - CommonUtils.dpToPx(20));
                            startLikeEffect(barrageEffectLayout);
                            SharedPrefsUtils.markTrue(App.getInstance().getApplicationContext(), "comment_up_table",
                                    String.valueOf(fenravoComment.commentId));
                        }
                        CommonUtils.logUserEvent("new_user_full_screen_comment_roll_click", getContext());
                    } else {
                        showRewardDialog();
                    }
                }
                return false;
            }

            @Override
            public void onAvatarClick(View itemView, FenravoComment fenravoComment) {
                UserCenterActivity.startFromActivity(getActivity(), fenravoComment.accountId, fenravoComment.nickName, fenravoComment.getAvatarUrl(), false);
                CommonUtils.logUserEvent("new_user_full_screen_roll_profile_click", getContext());
            }

            @Override
            public void onLikeClick(View itemView, FenravoComment fenravoComment) {
                if (!fenravoComment.isAuthor) {
                    upvoteComment(fenravoComment);
                    Rect r = new Rect();
                    itemView.getGlobalVisibleRect(r);
                    barrageEffectLayout.setTranslationX(r.left + CommonUtils.dpToPx(10));
                    barrageEffectLayout.setTranslationY(r.top + CommonUtils.dpToPx(10));
                    startLikeEffect(barrageEffectLayout);
                    CommonUtils.logUserEvent("new_user_full_screen_roll_like_click", getContext());
                    SharedPrefsUtils.markTrue(App.getInstance().getApplicationContext(), "comment_up_table",
                            String.valueOf(fenravoComment.commentId));
                } else {
                    showRewardDialog();
                }
            }
        });
    }
    /**
     * Called on every loadVideo, so a fresh listener replaces any earlier one. Setting
     * clickByListener routes player taps to onClickVideo and onDoubleTap below.
     */
    private void initVideoListener() {
        if (videoPlayer == null) return;
        videoPlayer.clickByListener = true;
        videoPlayer.setVideoListener(new JCVideoPlayer.VideoListener() {
            @Override
            public void onShare(int typeIndex) {
                // Type index 4 goes through the downloaded-media share path without tracking here.
                // Other indices go through the generic share helper and are tracked by index.
                if (typeIndex == 4) {
                    shareToWhatsApp();
                } else {
                    FenravoHelper.shareItem(getContext(), fenravoItem, typeIndex);
                    trackSharePlatform(String.valueOf(typeIndex));
                    updateNextVideoTip(false);
                }
            }

            @Override
            public void onEnterFullscreen() {
                onVideoPrepared();
            }

            @Override
            public void onStartPlay() {
                // A position beyond the furthest point reached counts as a forward seek. For
                // example, with lastPlayTime 10000 and position 40000, seekTime grows by 30000 and
                // a play-time check is queued 2.5s later.
                int playTime = videoPlayer.getCurrentPositionWhenPlaying();
                if (lastPlayTime < playTime) {
                    seekTime = seekTime + (playTime - lastPlayTime);
                    handler.removeMessages(MSG_ID_PLAYTIME_CHECK);
                    // schedule a runnable to check play time, if user seek to a very end time.
                    handler.sendEmptyMessageDelayed(MSG_ID_PLAYTIME_CHECK, 2500);
                }
                com.orhanobut.logger.Logger.d("startPlayVideo, playTime:" + playTime + ", previous:" + lastPlayTime + ", seek:" + seekTime);
                lastPlayTime = Math.max(lastPlayTime, playTime);
                updateNextVideoTip(false);
            }

            @Override
            public void onClickVideo() {
                // State 3 pauses and state 5 resumes; any other state is ignored.
                if (videoPlayer.currentState == 3) {
                    videoPlayer.pauseVideo();
                } else if (videoPlayer.currentState == 5) {
                    videoPlayer.resumeVideo();
                    videoPlayer.startButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAutoComplete() {
                // Falls back to the player's duration if onDuration never delivered one.
                if (videoDuration == 0) {
                    videoDuration = videoPlayer.getDuration();
                }
                com.orhanobut.logger.Logger.d("autoComplete, duration:" + videoDuration);
                // Setting lastPlayTime to the duration lets the immediate check report the
                // remaining time, and then stop rescheduling because lastPlayTime equals
                // videoDuration.
                lastPlayTime = videoDuration;
                handler.sendEmptyMessage(MSG_ID_PLAYTIME_CHECK);
                // The only player callback that starts the countdown; every other callback passes
                // false and cancels it.
                updateNextVideoTip(true);
            }

            @Override
            public void onClickPlay() {
                // Increments the in-memory count only; nothing is sent from here.
                fenravoItem.playCount++;
                com.orhanobut.logger.Logger.d("clickPlayVideo");
                CommonUtils.logEvent("play_video_fullscreen", getContext());
                updateNextVideoTip(false);
                // New-user events fire only when the stored registration day equals today's start
                // millis.
                if (getContext() != null && SharedPrefsUtils.getLong3(getContext(),
                        "fenravo_prefs", "user_register_day", 0) ==
                        CommonUtils.getTodayStartMillis()) {
                    CommonUtils.logEvent("new_user_full_screen_video_play", getContext());
                    CommonUtils.logEvent("new_user_video_play", getContext());
                }
            }

            @Override
            public void onReplay() {
                onVideoStopped();
            }

            // Schedules the first check at half the duration for videos up to one minute,
            // otherwise at 31s. For example, 40000ms gives a check at 20100ms and 120000ms gives
            // one at 31100ms.
            @Override
            public void onDuration(int duration) {
                videoDuration = duration;
                // A zero duration schedules nothing and leaves checkPlayTime to read the duration
                // later.
                if (videoDuration != 0) {
                    // schedule a play time check
                    int checkDelay;
                    if (videoDuration <= 60 * 1000) {
                        checkDelay = (int)(videoDuration * 0.5);
                    } else {
                        checkDelay = 30 * 1000 + 1000;
                    }
                    handler.removeMessages(MSG_ID_PLAYTIME_CHECK);
                    handler.sendEmptyMessageDelayed(MSG_ID_PLAYTIME_CHECK, checkDelay + 100);
                    com.orhanobut.logger.Logger.d("updateDuration, duration:" + videoDuration + ", delay:" + checkDelay);
                }
            }

            @Override
            public void onSeek() {
                int playTime = videoPlayer.getCurrentPositionWhenPlaying();
                lastPlayTime = Math.max(lastPlayTime, playTime);
                com.orhanobut.logger.Logger.d("clickSeekVideo, playTime:" + playTime + ", previous:" + lastPlayTime);
            }

            @Override
            public void onDoubleTap(MotionEvent event) {
                handleDoubleClick(event);

                showDoubleLikeAnim(true);

                likeItem();
                // Logged at most once per fragment instance.
                if (!doubleLikeTracked) {
                    CommonUtils.logUserEvent("new_user_full_screen_double_like", getContext());
                    doubleLikeTracked = true;
                }
            }

            @Override
            public View onCreateInfoView(ViewGroup bottomContainer) {
                // Returns null, so no extra info view is added to the player.
                return null;
            }
        });
    }

    private void onVideoPrepared() {
        // do nothing.
    }

    private void onVideoStopped() {
    }

    /**
     * Preloads the item media in the background.
     */
    private void preloadVideoSource() {
        // Downloads the media through the proxy URL on the io scheduler with no disk cache and low
        // priority. The resulting file is deleted on the main thread once it arrives, and errors
        // are only logged.
        com.orhanobut.logger.Logger.d("preLoadVideoSource start " + fenravoItem.mediaUrl);
        String source = App.getProxyUrl(getContext(), fenravoItem.mediaUrl);
        Observable.create((Observable.OnSubscribe<File>) subscriber -> {
            try {
                BpgRequestBuilder<Drawable> requestBuilder = BpgGlide.with(ShowVideoFragment.this.getContext())
                        .load(source)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .listener(new PreloadListener(this, subscriber));
                requestBuilder.priority(com.bumptech.glide.Priority.LOW);
                // Integer.MIN_VALUE for both sizes is Glide's original-size value. get() blocks
                // until the download finishes, which is why this runs on Schedulers.io.
                File cacheFile = requestBuilder.downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                subscriber.onNext(cacheFile);
            } catch (InterruptedException e) {
                subscriber.onError(e);
                e.printStackTrace();
            } catch (ExecutionException e) {
                subscriber.onError(e);
                e.printStackTrace();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    if (file != null) {
                        file.delete();
                    }
                }, error-> {
                    com.orhanobut.logger.Logger.d("preLoadVideoSource onError " + error);
                    error.printStackTrace();
                });
    }

    /**
     * Runs on every visible transition: it rewires the listener, refreshes follow status and
     * badge, and either sets up the stream or takes the one-shot percent path.
     */
    private void loadVideo() {
        initVideoListener();
        String videoUrl;
        if (fenravoItem.mediaUrl.startsWith("/storage")
                || fenravoItem.mediaUrl.startsWith("file:///storage")
                || fenravoItem.mediaUrl.startsWith("/sdcard")) {
            videoUrl = fenravoItem.mediaUrl;
        } else {
            videoUrl = App.getProxyUrl(getContext(), fenravoItem.mediaUrl);
        }
        if (presenter == null) {
            presenter = new ShowVideoPresenterImpl(this, ShowVideoDataStore.getInstance());
        }
        // The answer comes back through showFollowStatus.
        presenter.loadFollowStatus(SocialManager.getInstance().getAccountId(), fenravoItem.authorId);
        if (!fenravoItem.isAnonymous) {
            // Anonymous items hide the whole user info block on the player instead of loading an
            // avatar.
            MediaLoader.loadBitmap(getContext(), avatarView, fenravoItem.authorIcon, null, R.drawable.nt);
        } else {
            videoPlayer.getUserInfoLayout().setVisibility(View.GONE);
        }

        // show the author's verify badge
        int verifyLevel = fenravoItem.verifyLevel;
        // Levels 1 to 3 each pick their own badge drawable; any other level hides the badge.
        if (verifyLevel == 1) {
            rewardBadge.setImageResource(R.drawable.ni);
            rewardBadge.setVisibility(View.VISIBLE);
        } else if (verifyLevel == 2) {
            rewardBadge.setImageResource(R.drawable.nj);
            rewardBadge.setVisibility(View.VISIBLE);
        } else if (verifyLevel == 3) {
            rewardBadge.setImageResource(R.drawable.nk);
            rewardBadge.setVisibility(View.VISIBLE);
        } else {
            rewardBadge.setVisibility(View.GONE);
        }

        // different code paths for percentMode and normal mode.
        if (videoPercentMode) {
            // In percent mode the player is muted, stop-on-leave is set globally and replay
            // sharing is shown. setUp and the thumbnail load are skipped, so nothing triggers
            // autoplay here.
            videoPlayer.setShowMute(false);
            videoPlayer.setVolume(false);
            JCVideoPlayer.STOP_ON_LEAVE = true;
            videoPlayer.setShowReplayShare(true);
            // Cleared so the next visible transition takes the normal path.
            videoPercentMode = false;
        } else {
            // The title is passed through to the player; the flag and 0 are the player's own setUp
            // arguments.
            videoPlayer.setUp(videoUrl, false, 0, fenravoItem.title);

            videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            MediaLoader.loadThumbBitmap(getContext(), videoPlayer.thumbImageView, fenravoItem.mediaPreviewUrl, new MediaLoader.LoadCallback() {
                @Override
                public void onLoaded(Rect videoSize, Object ignored) {
                    // Auto-play the video when its preview image is downloaded.
                    com.orhanobut.logger.Logger.d("properVideoLayout loadSucessed");
                    // Autoplay depends on the thumbnail loading. When onLoadFailed runs instead,
                    // only an error is logged and the hidden start button is never clicked.
                    triggerVideoClick();
                }

                @Override
                public void onLoadFailed() {
                    com.orhanobut.logger.Logger.e("properVideoLayout loadFail");
                }
            }, 0, 0, com.bumptech.glide.Priority.NORMAL);
        }
    }

    /**
     * Tall videos (height to width at least 16:9) get a "W,width:height" constraint ratio, and
     * everything else clears it. For example, 720 wide by 1600 high gives about 2.22 and
     * "W,720:1600", while 1280 wide by 720 high gives 0.5625 and null.
     */
    private void resizeMediaGroup() {
        // A zero width with a positive height gives Infinity and takes the first branch; both zero
        // gives NaN, which fails the comparison and clears the ratio.
        float ratio = fenravoItem.height * 1.0f / fenravoItem.width;
        com.orhanobut.logger.Logger.d(" resizeMediaGroup " + fenravoItem.height + " " + fenravoItem.width + " " + ratio);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) videoPlayer.getLayoutParams();
        if (ratio >= 16f / 9f) {
            params.dimensionRatio = "W" + "," + fenravoItem.width + ":" + fenravoItem.height;
            videoPlayer.setLayoutParams(params);
        } else {
            params.dimensionRatio = null;
            videoPlayer.setLayoutParams(params);
        }
    }

    @Override
    public boolean isReady() {
        return CommonUtils.isNetworkConnected(getContext());
    }

    @Override
    public boolean isRewardAvailable() {
        // Requires a positive verify level and a user country equal to "in".
        return fenravoItem.verifyLevel > 0 && TextUtils.equals(App.getInstance().getUserCountry(), "in");
    }

    @Override
    protected void onVisibleChanged(boolean isVisibleToUser) {
        com.orhanobut.logger.Logger.i("onFragmentVisibleChange" + isVisibleToUser);
        if (isVisibleToUser) {
            loadVideo();
            if (presenter == null) {
                presenter = new ShowVideoPresenterImpl(this, ShowVideoDataStore.getInstance());
            }
            // Resets the ad timer so checkAds measures from this visible transition.
            lastAdCheckTime = System.currentTimeMillis();
            adCheckInterval = App.getInstance().getAdManager().getRefreshInterval(adUnitId);
            // track the event that starts playing
            EventTracker.trackPlayVideo(fenravoItem.fenravoId);
            // The action is sent through the presenter, whose answer arrives in showActionResult.
            presenter.postItemAction(fenravoItem, 13);
            if (App.getInstance().isAdsAvailable()) {
                presenter.refreshCommentsAndRewards();
                // The two-second delay gives refreshCommentsAndRewards time to fill hotComments
                // through showHotComments. When no comments have arrived by then, no barrage is
                // shown.
                Observable.just("").delay(2000L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ignored -> {
                            // The barrage shows only if comments exist and this fragment is still
                            // the current page of a live ShowVideoActivity, which guards against
                            // pages swiped away during the delay.
                            boolean toShow = hotComments.size() > 0 && getActivity() instanceof ShowVideoActivity
                                    && !getActivity().isFinishing() && !getActivity().isDestroyed()
                                    && ((ShowVideoActivity)getActivity()).isCurrentFragment(this);
                            com.orhanobut.logger.Logger.d("startShowBarrage " + toShow + " " + hotComments.size());
                            if (toShow) {
                                // Hides the barrage group, labels and summary text before the
                                // barrage starts.
                                barrageGroup.setVisibility(View.GONE);
                                labelsView.setVisibility(View.GONE);
                                contentView.findViewById(R.id.a5m).setVisibility(View.GONE);
                                showBarrage(hotComments);
                            }
                        }, error-> {
                            com.orhanobut.logger.Logger.d("onError :" + error);
                            error.printStackTrace();
                        });
            }
            setDataLoaded(true);
        }
    }

    /**
     * Autoplay works by clicking the hidden start button, which also leads to the player's
     * onClickPlay callback.
     */
    private void triggerVideoClick() {
        if (videoPlayer != null) {
            videoPlayer.startButton.performClick();
        }
    }

    /**
     * Decides between three outcomes. Anonymous items and the user's own items show a message.
     * Other items open the gift dialog when the user state allows it. Otherwise a login dialog
     * opens and the method returns before the message step.
     */
    private void showRewardDialog() {
        // 0 means no message dialog; only the anonymous and self branches set a string.
        int msgId = 0;
        if (SocialManager.getInstance().hasNoUser() || SocialManager.getInstance().isLoggedIn()) {
            if (fenravoItem.isAnonymous) {
                msgId = R.string.user_reward_anonymous;
            } else if (fenravoItem.authorId == SocialManager.getInstance().getAccountId()) {
                msgId = R.string.user_reward_self;
            } else {
                GiftRewardDialog giftRewardDialog = new GiftRewardDialog(getContext(), fenravoItem);
                giftRewardDialog.setSuccessCallback(new Action1<Integer>() {
                    @Override
                    public void call(Integer pointEarned) {
                        // On a successful gift, a local comment is added to the barrage. isAuthor
                        // marks it so barrage taps on it reopen this dialog, and status holds the
                        // points, defaulting to 1 when null.
                        FenravoComment fenravoComment = new FenravoComment();
                        fenravoComment.comment = getString(R.string.reward_comment);
                        fenravoComment.isAuthor = true;
                        fenravoComment.status = pointEarned != null ? pointEarned : 1;
                        fenravoComment.userImage = SocialManager.getInstance().getUserInfo(getContext()).getUserImage();
                        fenravoComment.accountId = SocialManager.getInstance().getAccountId();
                        addComment(fenravoComment);
                    }
                });
                // Dismissal clears dialogOpen and restores the immersive status bar on the host
                // activity.
                giftRewardDialog.setOnDismissListener( dlg-> {
                    dialogOpen = false;
                    if (getActivity() instanceof BaseActivity) {
                        ((BaseActivity)getActivity()).setupImmersiveStatusBar();
                    }
                });
                giftRewardDialog.show();
            }
        } else {
            // if the user is not logged in, pop up the user login dialog.
            Dialog dialog = new SocialOptionsDialog(getContext(), false);
            // Casts the host to BaseActivity whenever an activity is attached.
            dialog.setOnDismissListener(dlg -> {
                if (getActivity() != null) {
                    ((BaseActivity)getActivity()).setupImmersiveStatusBar();
                }
                dialogOpen = false;
            });
            dialog.show();
            return;
        }

        if (msgId != 0) {
            new AlertDialog.Builder(getContext())
                    .setMessage(msgId)
                    .setPositiveButton(android.R.string.ok, (dialog1, which) -> dialog1.dismiss())
                    .create().show();
        }
    }

    /**
     * Drives the three-second next-video countdown. A false argument, no activity or an open
     * dialog hides the tip and resets the start time. With true, message 22 re-enters here every
     * 1005ms until the remaining seconds reach 0, then the host switches page.
     */
    private void updateNextVideoTip(boolean isAutoComplete) {
        com.orhanobut.logger.Logger.e("prepareNextVideo, " + isAutoComplete);
        // Clearing any queued tick first keeps at most one countdown message pending.
        handler.removeMessages(MSG_ID_NEXT_VIDEO_COUNTDOWN);
        if (getActivity() == null || !isAutoComplete || dialogOpen) {
            nextVideoTipView.setVisibility(View.GONE);
            nextVideoStartTime = 0;
        } else {
            // A true argument requires the host to be a ShowVideoActivity, because of this cast.
            if (((ShowVideoActivity)getActivity()).canAutoSwitch(this)) {
                long now = System.currentTimeMillis();
                int remain;
                if (nextVideoStartTime == 0) {
                    remain = 3;
                    nextVideoStartTime = now;
                } else {
                    // Rounds the remaining time with a 200ms margin. At 1005ms elapsed this gives
                    // (3000-1005+200)/1000 = 2, at 2010ms it gives 1, and at 3015ms it gives 0,
                    // which switches page.
                    remain = (int) ((3000 - (now - nextVideoStartTime) + 200) / 1000);
                }
                if (remain > 0) {
                    nextVideoTipView.setVisibility(View.VISIBLE);
                    try {
                        // The next tick is queued only after the text formats without error.
                        nextVideoTipView.setText(getResources().getString(R.string.next_video_play_tip, remain));
                        handler.sendEmptyMessageDelayed(MSG_ID_NEXT_VIDEO_COUNTDOWN, 1005);
                    } catch (MissingFormatArgumentException e) {
                        e.printStackTrace();
                    }
                } else {
                    // load the next video
                    ((ShowVideoActivity)getActivity()).switchToNextPage();
                    // Reset so a later auto-complete starts a new full countdown.
                    nextVideoStartTime = 0;
                    nextVideoTipView.setVisibility(View.GONE);
                }
            } else {
                nextVideoTipView.setVisibility(View.GONE);
                nextVideoStartTime = 0;
            }
        }
    }

    /**
     * Opens the text comment dialog. Submitted text from 3 to 40 characters inclusive is added to
     * the barrage at once; other lengths are dropped silently.
     */
    private void openCommentDialog() {
        FenravoCommentFragmentDialog dialog = FenravoCommentFragmentDialog.newInstance(fenravoItem, new FenravoCommentFragmentDialog.CommentDialogListener() {
            @Override
            public void onCommentSubmitted(String comment) {
                if (comment.length() > 40 || comment.length() < 3) {
                    return;
                }
                FenravoComment fenravoComment = new FenravoComment();
                fenravoComment.comment = comment;
                fenravoComment.userImage = SocialManager.getInstance().getUserInfo(getContext()).getUserImage();
                addComment(fenravoComment);
                CommonUtils.logEvent("post_comment", getContext());
            }

            @Override
            public void onDismiss() {
                // dialogOpen is cleared only when an activity is still attached.
                com.orhanobut.logger.Logger.d("FenravoCommentFragmentDialog onDismiss");
                if (getActivity() != null) {
                    ((BaseActivity)getActivity()).setupImmersiveStatusBar();
                    dialogOpen = false;
                }
            }

            @Override
            public void onDialogShown(FenravoCommentFragmentDialog dialog) {
                // Passes the dialog listener itself, not the fragment, to CommentDialogCallbacks.
                CommentDialogCallbacks.onDialogShown(this, dialog);
            }
        });
        // Set before showing, so a countdown tick arriving meanwhile hides the tip.
        dialogOpen = true;

        dialog.show(getChildFragmentManager(), "comment_dialog");

        Bundle logBundle = new Bundle();
        logBundle.putInt("fenravo_id", fenravoItem.fenravoId);
        CommonUtils.logEventWithBundle("comment_bar_click", getContext(), logBundle);
    }

    private void openVideoCommentDialog() {
        // The callback restores the status bar and clears dialogOpen when the dialog ends, but
        // only when an activity is attached.
        VideoCommentDialogFragment.newInstance(fenravoItem, () -> {
            if (getActivity() != null) {
                ((BaseActivity)getActivity()).setupImmersiveStatusBar();
                dialogOpen = false;
            }
        }).show(getChildFragmentManager(), "video_comment");
        dialogOpen = true;
    }

    /**
     * Builds share info from the item, replaces its URL with the generated share text and flags it
     * to be recorded. It sets a pending URL on the host before sharing, so the host must be a
     * BaseActivity.
     */
    private void shareToWhatsApp() {
        ShareInfo shareInfo = FenravoHelper.buildShareInfo(fenravoItem);
        shareInfo.setUrl(SocialUtil.buildShareText(getContext(), shareInfo));
        shareInfo.setShouldRecord(true);
        shareInfo.setParam2("video");
        ((BaseActivity)getActivity()).setPendingUrl("video_share_whatsapp");
        SocialUtil.shareDownloadedMedia(getContext(), shareInfo, 4);
    }

    /**
     * Returns false with no change for items that are not standard types. Otherwise it marks the
     * item liked (userAction 0), increments upCount and posts action 0; a failure of that action
     * is rolled back in showActionResult.
     */
    private boolean likeItem() {
        if (!FenravoHelper.isStandardType(fenravoItem)) {
            return false;
        }
        fenravoItem.userAction = 0;
        // Increments on every call, including repeat likes of an already liked item.
        fenravoItem.upCount ++;
        updateLikeIcon(fenravoItem);
        if (presenter != null) {
            presenter.postItemAction(fenravoItem, 0);
        }

        EventTracker.trackLike(fenravoItem.fenravoId);
        if (SharedPrefsUtils.getLong3(getContext(), "fenravo_prefs", "user_register_day", 0) ==
                CommonUtils.getTodayStartMillis()) {
            CommonUtils.logEvent("new_user_like_success", getContext());
        }
        // Copies the new like state into the host's cached entry with the same id and marks the
        // activity result OK. Only the first match is updated because of the break.
        List<FenravoItem> dataItems = ((ShowVideoActivity)getActivity()).getCachedItems();
        if (dataItems != null && dataItems.size() > 0) {
            for (FenravoItem refItem : dataItems) {
                if (refItem.fenravoId == fenravoItem.fenravoId) {
                    refItem.userAction = fenravoItem.userAction;
                    refItem.upCount = fenravoItem.upCount;
                    com.orhanobut.logger.Logger.e("upFenravoItem, find fenravoItem:" + refItem);
                    getActivity().setResult(Activity.RESULT_OK);
                    break;
                }
            }
        }
        return true;
    }

    private void saveVideo() {
        // Does nothing when detached or when the host is not a BaseActivity. The save icon
        // switches right after the save call.
        if (getActivity() instanceof BaseActivity && fenravoItem != null) {
            MediaLoader.saveFenravoItem((BaseActivity)getActivity(), fenravoItem, null, null);
            saveButton.setImageResource(R.drawable.ju);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.a5h:
                ItemActionDialog.ItemActionDialogBuilder builder = new ItemActionDialog.ItemActionDialogBuilder((BaseActivity)getActivity());
                builder.withItem(fenravoItem);
                Dialog dialog = builder.build();
                dialog.show();
                // Set after show but before the listener is attached. The dismiss listener clears
                // it again.
                dialogOpen = true;
                dialog.setOnDismissListener(dlg -> {
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).setupImmersiveStatusBar();
                    }
                    dialogOpen = false;
                });
                CommonUtils.logUserEvent("new_user_full_screen_bottom_sheet_click", getContext());
                break;
            case R.id.a5k:
                saveVideo();
                logSaveEvent();
                CommonUtils.logUserEvent("new_user_full_screen_save_click", getContext());
                // Reports the save to the server with action code 34 alongside the analytics
                // events.
                EventReporter.sendUserActionToServer(fenravoItem.fenravoId, 34);
                break;
            case R.id.a5l:
                shareToWhatsApp();
                // The share button always uses the type-4 path and tracks it as platform "4".
                trackSharePlatform(String.valueOf(4));
                CommonUtils.logUserEvent("new_user_full_screen_share_click", getContext());
                break;
            case R.id.a5n:
                // Centres the double-tap icon on screen, offset by 40dp, before the like effect
                // plays.
                doubleTapIcon.setX(CommonUtils.getScreenWidth() / 2 - CommonUtils.dpToPx(40));
                doubleTapIcon.setY(CommonUtils.getScreenHeight() / 2 - CommonUtils.dpToPx(40));
                // The effect and event run only when likeItem accepted the item.
                if (likeItem()) {
                    CommonUtils.logUserEvent("new_user_full_screen_like", getContext());
                    startLikeEffect(likeEffectLayout);
                }
                break;
            case R.id.a5e:
                openCommentDialog();
                CommonUtils.logUserEvent("new_user_full_screen_comment_box_click", getContext());
                break;
            case R.id.a5f:
                openVideoCommentDialog();

                Bundle fenravoExtra = new Bundle();
                fenravoExtra.putInt("fenravo_id", fenravoItem.fenravoId);
                CommonUtils.logEventWithBundle("comment_icon_click", getActivity(), fenravoExtra);
                CommonUtils.logUserEvent("new_user_full_screen_comemnt_click", getContext());

                break;
            case R.id.a5j:
                showRewardDialog();
                CommonUtils.logUserEvent("new_user_full_screen_gift_click", getContext());
                break;
            case R.id.a5o:
                // The last argument tells the user center whether the author is the current
                // account.
                UserCenterActivity.startFromActivity(getActivity(), fenravoItem.authorId, fenravoItem.authorName,
                        fenravoItem.authorIcon, fenravoItem.authorId == SocialManager.getInstance().getAccountId());
                CommonUtils.logUserEvent("new_user_full_screen_head_click", getContext());
                break;
            case R.id.pc:
                toggleFollow();
                break;
            default:
                break;
        }
        updateNextVideoTip(false);
    }

    /**
     * When logged in and online, it sends the follow request and shows "following" immediately
     * without waiting for the response. When offline it does nothing. When not logged in it opens
     * the login dialog instead.
     */
    private void toggleFollow() {
        if (SocialManager.getInstance().isLoggedIn()) {
            if (CommonUtils.isNetworkConnected(getContext())) {
                App.getInstance().getSettings().followUser(SocialManager.getInstance().getAccountId(), fenravoItem.authorId)
                        .subscribe(response -> {}, Throwable::printStackTrace);
                updateFollowView(followButton, true);
            }
        } else {
            Dialog loginDialog = new SocialOptionsDialog(getActivity(), false);
            loginDialog.setOnDismissListener(dlg -> {
                dialogOpen = false;
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity)getActivity()).setupImmersiveStatusBar();
                }
            });
            loginDialog.show();
            dialogOpen = true;
        }
    }

    private void showDoubleLikeAnim(boolean addAnim) {
        // Plays the animated double-tap drawable only above API 22 (LOLLIPOP_MR1). On older
        // versions the like effect starts at once without the icon.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            doubleTapIcon.setVisibility(View.VISIBLE);
            doubleTapIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.n1, 0 , 0, 0);
            CommonUtils.startAnimatedDrawables(doubleTapIcon, null, new Action1<Drawable>() {
                @Override
                public void call(Drawable ignored) {
                    // runs when the animation ends
                    doubleTapIcon.setVisibility(View.GONE);
                    doubleTapIcon.setCompoundDrawablesWithIntrinsicBounds(0 , 0, 0, 0);
                    if (addAnim) {
                        startLikeEffect(likeEffectLayout);
                    }
                }
            });
        } else {
            startLikeEffect(likeEffectLayout);
        }
    }

    /**
     * Inserts a blank comment at the head of the given list, which is the caller's list and not a
     * copy. More than one comment starts scrolling every 2s; a single comment is shown for 4s and
     * then hidden; an empty list shows nothing.
     */
    private void showBarrage(List<FenravoComment> memoryCacheComments) {
        if (memoryCacheComments.size() > 1) {
            memoryCacheComments.add(0, new FenravoComment());
            barrageAdapter.addComments(memoryCacheComments);
            scheduleBarrageScroll(2000);
        } else if (memoryCacheComments.size() == 1) {
            memoryCacheComments.add(0, new FenravoComment());
            barrageAdapter.addComments(memoryCacheComments);
            Observable.just("").delay(4000L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String ignored) {
                            barrageList.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Logs and sends the upvote without waiting for a result. Duplicate checks are left to the
     * callers.
     */
    public void upvoteComment(FenravoComment fenravoComment) {
        Bundle upBundle = new Bundle();
        upBundle.putInt("comment_id", fenravoComment.commentId);
        upBundle.putInt("fenravo_id", fenravoItem.fenravoId);
        CommonUtils.logEventWithBundle("comment_up", getContext(), upBundle);
        App.getInstance().getSettings().likeComment(fenravoComment.commentId, SocialManager.getInstance().getAccountId())
                .subscribe(response -> {}, Throwable::printStackTrace);
    }

    /**
     * Stops the repeating scroll; the adapter contents stay as they are.
     */
    public void pauseBarrage() {
        if (barrageSubscription != null && !barrageSubscription.isUnsubscribed()) {
            barrageSubscription.unsubscribe();
        }
    }

    /**
     * Restarts scrolling only after a pause, when an earlier subscription exists and is
     * unsubscribed, and only if comments remain.
     */
    public void resumeBarrage() {
        if (barrageSubscription != null && barrageSubscription.isUnsubscribed()) {
            if (barrageAdapter.getItemCount() > 0) {
                barrageSubscription = null;
                scheduleBarrageScroll(2000);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fenravoItem = getArguments().getParcelable("fenravo_item");
        int tabId = getArguments().getInt("fenravo_tab", -1);
        videoPercentMode = getArguments().getBoolean("fenravo_video_percent", false);
        if (fenravoItem == null) {
            throw new IllegalStateException("injoyitem is null fenravoIdTab" + tabId);
        }
        preloadVideoSource();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases every player through the static JCVideoPlayer call, not only this fragment's
        // player.
        JCVideoPlayer.releaseAllVideos();
        // Pauses scrolling, cancels the play-time and ad messages, and hides any countdown, which
        // also removes its pending tick.
        pauseBarrage();
        // cancel the Video playing check runnable
        handler.removeMessages(MSG_ID_PLAYTIME_CHECK);
        // cancel the ad refresh check.
        handler.removeMessages(MSG_ID_AD_REFRESH);
        updateNextVideoTip(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // restart the ad refresh check.
        handler.sendEmptyMessageAtTime(MSG_ID_AD_REFRESH, 5000);
        // resumeBarrage only acts when scrolling was paused and comments remain.
        resumeBarrage();
        updateNextVideoTip(false);
    }

    @Override
    public void showRewardResult(int actionType, boolean isSuccess, int pointEarned) {
        com.orhanobut.logger.Logger.d("showPostRewardResult, point:" + pointEarned);
        if (isAdded() && isSuccess && pointEarned > 0) {
            RewardPopupView.getInstance().showRewardPoint(getContext(), pointEarned);
        }
    }

    @Override
    public void showAd(FenravoADItem adItem) {}

    @Override
    public void showHotComments(List<FenravoComment> memoryCacheComments) {
        hotComments.clear();
        hotComments.addAll(memoryCacheComments);
    }

    @Override
    public void showActionResult(FenravoItem rewardItem, int actionType, boolean isSuccess) {
        boolean reduceLike = !isSuccess && (actionType == 1 || actionType == 0);
        if (reduceLike) {
            rewardItem.setUserAction(-1);
            updateLikeIcon(rewardItem);
        }
    }

    @Override
    public void showFollowStatus(StatusResult followStatus) {
        // A status of 1 shows "following"; any other value shows "follow".
        boolean isFollow = followStatus.getStatus() == 1;
        updateFollowView(followButton, isFollow);
    }

    @Override
    public void release() {
        // Shows the network toast only while attached to a context.
        if (isAdded() && getContext() != null) {
            Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public FenravoItem getCurrentItem() {
        return fenravoItem;
    }

    @Override
    public void prepare() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        com.orhanobut.logger.Logger.e("onDestroy");
        // remove the Video playing check runnable
        handler.removeMessages(MSG_ID_PLAYTIME_CHECK);
        // remove the ad refresh check.
        handler.removeMessages(MSG_ID_AD_REFRESH);
        handler.removeMessages(MSG_ID_NEXT_VIDEO_COUNTDOWN);
        pauseBarrage();
        if (presenter != null) {
            presenter.reset();
            presenter = null;
        }
    }

    /**
     * Places a new comment at index 2, 1 or 0 depending on how many items exist. For example, with
     * 5 items it becomes the third. Only the empty case starts scrolling, with a 4s delay, because
     * otherwise a scroll from showBarrage may already be running.
     */
    private void addComment(FenravoComment fenravoComment) {
        if (barrageAdapter.getItemCount() >= 2) {
            barrageAdapter.insertComment(fenravoComment, 2);
        } else if (barrageAdapter.getItemCount() == 1) {
            barrageAdapter.insertComment(fenravoComment, 1);
        } else if (barrageAdapter.getItemCount() == 0) {
            barrageAdapter.insertComment(fenravoComment, 0);
            scheduleBarrageScroll(4000);
        }
    }

    /**
     * Every delay ms it removes the head item while more than one remains. When one is left it
     * hides the list and unsubscribes. For example, 4 items at 2000ms are removed at 2s, 4s and
     * 6s, and the list is hidden at 8s.
     */
    private void scheduleBarrageScroll(long delay) {
        // The field is assigned when subscribe returns, which is before the first delayed
        // emission, so the unsubscribe below has a reference.
        barrageSubscription = Observable.just("").delay(delay, TimeUnit.MILLISECONDS).repeat().
                observeOn(AndroidSchedulers.mainThread()).subscribe((String ignored) -> {
                com.orhanobut.logger.Logger.d("barrageScrollSubscription " + barrageAdapter.getItemCount());
                if (barrageAdapter.getItemCount() > 1) {
                    barrageAdapter.removeComment(0);
                } else if (barrageAdapter.getItemCount() == 1) {
                    barrageList.setVisibility(View.GONE);
                    barrageSubscription.unsubscribe();
                }
        });
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. It runs the play-time check
     * (20), the ad check (21) and the countdown tick (22).
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20: // msg id is 20.
                    checkPlayTime();
                    break;
                case 21:
                    checkAds();
                    break;
                case 22:
                    updateNextVideoTip(true);
                    break;
            }
        }

        // Always reschedules itself. If more than the interval has passed since the last check, it
        // subscribes an ad item and waits a full interval. Otherwise it waits only the remainder;
        // for example, interval 60 with 45s elapsed gives a 15000ms wait.
        private void checkAds() {
            handler.removeMessages(MSG_ID_AD_REFRESH);
            if (presenter == null) {
                return;
            }
            long now = System.currentTimeMillis();
            int delay = adCheckInterval * 1000;
            if (lastAdCheckTime > 0 && now - lastAdCheckTime > adCheckInterval * 1000) {
                lastAdCheckTime = now;
                if (!TextUtils.isEmpty(adUnitId)) {
                    presenter.subscribeAdItem(adUnitId, 1);
                }
                com.orhanobut.logger.Logger.e("checkAds, subscribeADItem");
            } else if (lastAdCheckTime > 0) {
                delay = (int) (adCheckInterval * 1000 - (now - lastAdCheckTime));
            }
            handler.sendEmptyMessageDelayed(MSG_ID_AD_REFRESH, delay);
        }

        // Reports watched time for rewards. It posts progress beyond the last report, minus seeks,
        // once it exceeds the check interval, or once it exceeds 30s before the first report. It
        // then reschedules itself until the furthest point equals the known duration.
        private void checkPlayTime() {
            // remove pending message first.
            handler.removeMessages(MSG_ID_PLAYTIME_CHECK);
            if (videoPlayer == null || presenter == null) {
                return;
            }
            int playTime = videoPlayer.getCurrentPositionWhenPlaying();
            //update the video duration
            if (videoDuration == 0) {
                videoDuration = videoPlayer.getDuration();
            }
            int checkInterval;
            // Example: a duration of 40000ms gives a 20000ms interval, while 120000ms gives
            // 60000ms.
            if (videoDuration == 0) {
                // duration unknown: check the play time every 5s.
                checkInterval = 5000;
            } else if (videoDuration > 0 && videoDuration <= 60 * 1000) {
                // check at half of the duration for videos up to 1min.
                checkInterval = (int)(videoDuration * 0.5);
            } else {
                // check every 1min otherwise.
                checkInterval = 60 * 1000;
            }
            lastPlayTime = Math.max(playTime, lastPlayTime);
            com.orhanobut.logger.Logger.i("checkPlayTime, previous:" + lastPlayTime + ", report:" + reportPlayTime + ", play:"
                    + playTime + ", duration:" + videoDuration + ", seek:" + seekTime
                    + ", check_interval:" + checkInterval);
            // Example: duration 40000, lastPlayTime 21000, reportPlayTime 0, seekTime 0. The 30s
            // test fails, but 21000 > 20000 passes, so a reward is posted.
            if ((reportPlayTime == 0 && lastPlayTime - reportPlayTime - seekTime > 30 * 1000) ||
                    (lastPlayTime - reportPlayTime - seekTime > checkInterval)) {
                // Subtracts both the current and the earlier seek totals. Dividing by 1000 keeps
                // whole seconds, so 21500ms posts 21.
                int rewardDuration = lastPlayTime - seekTime - reportSeekTime;
                com.orhanobut.logger.Logger.e("checkPlayTime, reward: " + rewardDuration);
                presenter.postUserRewardAction(102, rewardDuration / 1000, fenravoItem.fenravoId);
                // The counters move forward together so the next report counts only new progress.
                reportPlayTime = lastPlayTime;
                reportSeekTime += seekTime;
                seekTime = 0;
            } else {
                // advance checkInterval accordingly.
                checkInterval -= (playTime - reportPlayTime - seekTime);
            }
            // Never waits less than 2.5s between checks.
            if (checkInterval < 2500) {
                checkInterval = 2500;
            }
            com.orhanobut.logger.Logger.i("checkPlayTime, check_interval:" + checkInterval + ", reportPlayTime:" + reportPlayTime + ", reportSeekTime:" + reportSeekTime);
            // Stops only when the furthest point equals a known duration. An unknown duration
            // keeps the loop running.
            if (lastPlayTime != videoDuration || videoDuration == 0) {
                // trigger another checking if the current video is not played completely.
                handler.sendEmptyMessageDelayed(MSG_ID_PLAYTIME_CHECK, checkInterval + 100);
            }
        }
    };

    /**
     * Converts the tap into likeEffectLayout coordinates and centres the double-tap icon on it.
     * When the player is wider than the screen, half the difference is removed; for example, a
     * 1200px player on a 1080px screen shifts by 60px.
     */
    private void handleDoubleClick(MotionEvent motionEvent) {
        PointF startPoint = new PointF();
        int[] locations = new int[2];
        likeEffectLayout.getLocationInWindow(locations);
        startPoint.x = motionEvent.getX() - locations[0] - ((videoPlayer.getWidth() - CommonUtils.getScreenWidth()) / 2);
        startPoint.y = motionEvent.getY() - locations[1];
        com.orhanobut.logger.Logger.d("onDoubleClick " + startPoint.x + " " + startPoint.y);
        likeEffectLayout.setStartPoint(startPoint);
        doubleTapIcon.setX(motionEvent.getX() - (videoPlayer.getWidth() - CommonUtils.getScreenWidth()) / 2 - CommonUtils.dpToPx(40));
        doubleTapIcon.setY(motionEvent.getY() - CommonUtils.dpToPx(40));
    }

    /**
     * Sets the left and right borders relative to the layout's screen x so the effect can cover
     * the whole screen width. The end y is limited to half a screen height above the start point.
     */
    private void startLikeEffect(UpEffectLayout layout) {
        int[] locations = new int[2];
        layout.getLocationOnScreen(locations);
        layout.setLeftBroad(-locations[0]);
        layout.setRightBroad(CommonUtils.getScreenWidth() - locations[0]);
        layout.setMaxEndPointY((int)(layout.getStartPoint().y - (CommonUtils.getScreenHeight() / 2)));
        layout.startEffect();
    }

    protected void updateFollowView(TextView followView, boolean isFollow) {
        com.orhanobut.logger.Logger.d("updateFollowView isFollow:" + isFollow);
        // Only a level of exactly 0 hides the follow button.
        if (fenravoItem.verifyLevel == 0) {
            followView.setVisibility(View.GONE);
        } else {
            followView.setVisibility(View.VISIBLE);
            if (isFollow) {
                followView.setText(R.string.following);
            } else {
                followView.setText(R.string.follow);
            }
        }
    }

    /**
     * Takes icons from the like-change config for this item. The liked icon shows only when
     * userAction is 0 and upCount is positive; otherwise the config's night icon is used. The
     * share button gets the same drawable in both branches.
     */
    protected void updateLikeIcon(FenravoItem fenravoItem) {
        LikeChangeInfo configItem = LikeChangeManager.getInstance(getContext()).getConfigForItem(fenravoItem);
        likeEffectLayout.setCustomIcons(configItem.getLikeEffectIcons());
        if (fenravoItem.userAction == 0 && fenravoItem.upCount > 0) {
            likeButton.setImageResource(configItem.getLikedIconId());
            shareButton.setImageResource(R.drawable.bv);
        } else {
            likeButton.setImageResource(configItem.getNightIconId());
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bv);
            shareButton.setImageDrawable(drawable);
        }
    }

    /**
     * Skips logging when detached. The item id goes into the content type with the "injoyid_ "
     * prefix exactly as written.
     */
    private void logSaveEvent() {
        if (getContext() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(SocialManager.getInstance().getAccountId()));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "injoyid_ " + fenravoItem.fenravoId);
        FirebaseAnalytics.getInstance(getContext()).logEvent("video_show_save", bundle);
    }

    /**
     * Sends the share action for the item first, then logs an analytics event named after the
     * platform, for example "video_share_plat_4". Nothing is sent when detached.
     */
    private void trackSharePlatform(String platform) {
        if (getContext() == null) {
            return;
        }
        SocialManager.getInstance().sendShareAction(fenravoItem.fenravoId);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(SocialManager.getInstance().getAccountId()));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "injoyid_ " + fenravoItem.fenravoId);
        FirebaseAnalytics.getInstance(getContext()).logEvent("video_share_plat_" + platform, bundle);
    }

    @Override
    public void hideLoading () {}
}
