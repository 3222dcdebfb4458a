// Stand-in for fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard (the player with a cover image, controls, mute, replay and share); the served 5.5.4 build lacks members the app calls, so the whole player is replaced.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * No title, back button or thin bottom progress bar is built here, unlike the library's standard
 * player, which has all three.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {
    /** Share targets of the replay panel, as SocialManager.share takes them. */
    private static final int SHARE_FACEBOOK = 1;
    private static final int SHARE_CHOOSER = 2;
    private static final int SHARE_WHATSAPP = 5;

    public ImageView thumbImageView;
    /** True: a tap on the picture only goes to the listener; the controls stay as they are. */
    public boolean clickByListener;
    /** True: the start button stays hidden (playback is driven from outside). */
    public boolean hideStartButton;

    private final FrameLayout userInfoLayout;
    private final LinearLayout replayShareLayout;
    private final LinearLayout shareLayout;
    private final ImageView muteButton;
    private boolean showReplayShare;
    private boolean showMute;
    private int collectProgress;
    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            if (currentState == CURRENT_STATE_PLAYING) {
                bottomContainer.setVisibility(GONE);
                startButton.setVisibility(INVISIBLE);
            }
        }
    };

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartButtonClick();
            }
        });
        addView(thumbImageView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        userInfoLayout = new FrameLayout(context);
        addView(userInfoLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        muteButton = new ImageView(context);
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVolume(!muted);
            }
        });
        muteButton.setVisibility(GONE);
        addView(muteButton, new LayoutParams(dp(40), dp(40), Gravity.TOP | Gravity.END));

        replayShareLayout = new LinearLayout(context);
        replayShareLayout.setOrientation(LinearLayout.VERTICAL);
        replayShareLayout.setGravity(Gravity.CENTER);
        replayShareLayout.setBackgroundColor(0x99000000);
        TextView replay = createButton(context, "Replay");
        replay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoListener != null) {
                    videoListener.onReplay();
                }
                startVideo();
            }
        });
        replayShareLayout.addView(replay);
        shareLayout = new LinearLayout(context);
        shareLayout.setOrientation(LinearLayout.HORIZONTAL);
        shareLayout.addView(createShareButton(context, "WhatsApp", SHARE_WHATSAPP));
        shareLayout.addView(createShareButton(context, "Facebook", SHARE_FACEBOOK));
        shareLayout.addView(createShareButton(context, "More", SHARE_CHOOSER));
        replayShareLayout.addView(shareLayout);
        replayShareLayout.setVisibility(GONE);
        addView(replayShareLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        updateMuteButton();
        setState(CURRENT_STATE_NORMAL);
    }

    @Override
    public void setVideoListener(VideoListener listener) {
        super.setVideoListener(listener);
        userInfoLayout.removeAllViews();
        View infoView = listener == null ? null : listener.onCreateInfoView(userInfoLayout);
        if (infoView != null) {
            if (infoView.getParent() == null) {
                userInfoLayout.addView(infoView);
            }
        }
    }

    /** Whether the replay and share panel shows when the video ends. */
    public void setShowReplayShare(boolean show) {
        showReplayShare = show;
        if (!show) {
            replayShareLayout.setVisibility(GONE);
        }
    }

    public void setShowMute(boolean show) {
        showMute = show;
        updateMuteButton();
    }

    /** Mutes (true) or unmutes the sound. */
    public void setVolume(boolean mute) {
        muted = mute;
        applyVolume();
        updateMuteButton();
    }

    /** Shows or hides the share buttons of the replay panel. */
    public void setShareVisible(int visibility) {
        shareLayout.setVisibility(visibility);
    }

    public ViewGroup getUserInfoLayout() {
        return userInfoLayout;
    }

    /** How far the video got, in percent of its duration, in this play. */
    public int getCollectProgress() {
        return collectProgress;
    }

    /** Shows the controls, or hides them while playing. */
    public void onClickUiToggle() {
        removeCallbacks(hideControls);
        if (bottomContainer.getVisibility() == VISIBLE && currentState == CURRENT_STATE_PLAYING) {
            hideControls.run();
        } else if (currentState != CURRENT_STATE_NORMAL) {
            bottomContainer.setVisibility(VISIBLE);
            if (!hideStartButton) {
                startButton.setVisibility(VISIBLE);
            }
            postDelayed(hideControls, 3000);
        }
    }

    @Override
    public void startVideo() {
        collectProgress = 0;
        super.startVideo();
    }

    @Override
    protected void onProgress(int percent) {
        collectProgress = Math.max(collectProgress, percent);
    }

    @Override
    protected void onClickPicture() {
        super.onClickPicture();
        if (!clickByListener) {
            onClickUiToggle();
        }
    }

    @Override
    protected void setState(int state) {
        super.setState(state);
        if (thumbImageView == null) {
            return;
        }
        thumbImageView.setVisibility(state == CURRENT_STATE_NORMAL || state == CURRENT_STATE_PREPARING
                || state == CURRENT_STATE_ERROR ? VISIBLE : GONE);
        replayShareLayout.setVisibility(state == CURRENT_STATE_AUTO_COMPLETE && showReplayShare ? VISIBLE : GONE);
        if (hideStartButton) {
            startButton.setVisibility(GONE);
        }
    }

    private void updateMuteButton() {
        muteButton.setImageResource(muted ? android.R.drawable.ic_lock_silent_mode
                : android.R.drawable.ic_lock_silent_mode_off);
        muteButton.setVisibility(showMute ? VISIBLE : GONE);
    }

    private TextView createShareButton(Context context, String text, final int target) {
        TextView button = createButton(context, text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoListener != null) {
                    videoListener.onShare(target);
                }
            }
        });
        return button;
    }

    private TextView createButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setPadding(dp(12), dp(8), dp(12), dp(8));
        return button;
    }
}
