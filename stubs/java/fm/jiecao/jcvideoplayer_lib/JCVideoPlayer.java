// Stand-in for fm.jiecao.jcvideoplayer_lib.JCVideoPlayer (a video view playing through android.media.MediaPlayer); the served 5.5.4 build lacks members the app calls, so the whole player is replaced.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * One player plays at a time (JCVideoPlayerManager). The start button starts, pauses and resumes;
 * a tap on the picture goes to the listener (and toggles the controls); a double tap too.
 */
public abstract class JCVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 3;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 4;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /**
     * True: leaving a screen stops its player. Set false to hand the playing player over to the
     * next screen, which sets it true again once it holds the player.
     */
    public static boolean STOP_ON_LEAVE = true;
    private static boolean mutePlay;

    public int currentState = CURRENT_STATE_NORMAL;
    private String url;
    private boolean loop;
    public boolean muted = mutePlay;
    public int widthRatio;
    public int heightRatio;
    public ImageView startButton;
    public ViewGroup textureViewContainer;
    protected final LinearLayout bottomContainer;
    protected final ProgressBar loadingProgressBar;
    protected final SeekBar progressBar;
    protected final TextView currentTimeTextView;
    protected final TextView totalTimeTextView;
    protected VideoListener videoListener;

    private final TextureView textureView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;
    private MediaPlayer mediaPlayer;
    private SurfaceTexture savedSurfaceTexture;
    private Surface surface;
    private boolean prepared;
    private int videoWidth;
    private int videoHeight;

    /** What the app hears from the player. */
    public interface VideoListener {

        void onShare(int shareTarget);

        void onEnterFullscreen();

        /** Playback starts or resumes. */
        void onStartPlay();

        /** A single tap on the picture. */
        void onClickVideo();

        void onAutoComplete();

        /** The start button starts a video that was not playing yet. */
        void onClickPlay();

        void onReplay();

        /** The duration, in milliseconds, once the video is prepared. */
        void onDuration(int duration);

        /** A view shown over the top of the picture, or null. */
        View onCreateInfoView(ViewGroup parent);

        /** The user moved the seek bar. */
        void onSeek();

        default void onDoubleTap(MotionEvent event) {
        }
    }

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared) {
                int duration = getDuration();
                int position = getCurrentPositionWhenPlaying();
                if (duration > 0) {
                    progressBar.setProgress((int) (position * 100L / duration));
                    onProgress(position * 100 / duration);
                }
                currentTimeTextView.setText(formatTime(position));
                totalTimeTextView.setText(formatTime(duration));
            }
            if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
                handler.postDelayed(this, 500);
            }
        }
    };

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        textureViewContainer = new FrameLayout(context);
        addView(textureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        textureViewContainer.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadingProgressBar = new ProgressBar(context);
        loadingProgressBar.setVisibility(GONE);
        addView(loadingProgressBar, new LayoutParams(dp(40), dp(40), Gravity.CENTER));

        bottomContainer = new LinearLayout(context);
        bottomContainer.setOrientation(LinearLayout.HORIZONTAL);
        bottomContainer.setGravity(Gravity.CENTER_VERTICAL);
        bottomContainer.setBackgroundColor(0x66000000);
        bottomContainer.setPadding(dp(8), 0, dp(8), 0);
        currentTimeTextView = createTimeText(context);
        bottomContainer.addView(currentTimeTextView);
        progressBar = new SeekBar(context);
        progressBar.setMax(100);
        bottomContainer.addView(progressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        totalTimeTextView = createTimeText(context);
        bottomContainer.addView(totalTimeTextView);
        ImageView fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        // Only the listener hears this tap; no full-screen window opens here, unlike the library,
        // whose full-screen button calls startWindowFullscreen to move playback into a window of
        // its own.
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoListener != null) {
                    videoListener.onEnterFullscreen();
                }
            }
        });
        bottomContainer.addView(fullscreenButton, new LinearLayout.LayoutParams(dp(36), dp(36)));
        bottomContainer.setVisibility(GONE);
        addView(bottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40), Gravity.BOTTOM));
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null && prepared) {
                    mediaPlayer.seekTo((int) ((long) seekBar.getProgress() * getDuration() / 100));
                    if (videoListener != null) {
                        videoListener.onSeek();
                    }
                }
            }
        });

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartButtonClick();
            }
        });
        addView(startButton, new LayoutParams(dp(56), dp(56), Gravity.CENTER));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onClickPicture();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (videoListener != null) {
                    videoListener.onDoubleTap(e);
                }
                return true;
            }
        });
        // Only taps and double taps are read from the picture here; the library's drags in full
        // screen, which seek or change volume and brightness, are not handled.
        textureViewContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    public static void setMutePlay(boolean mute) {
        mutePlay = mute;
    }

    /** Stops the current player, unless it is being handed over (STOP_ON_LEAVE false). */
    public static void releaseAllVideos() {
        if (STOP_ON_LEAVE) {
            forceReleaseAllVideos();
        }
    }

    /** Stops the current player in any case and ends a pending hand-over. */
    public static void forceReleaseAllVideos() {
        STOP_ON_LEAVE = true;
        JCVideoPlayer current = JCVideoPlayerManager.getCurrentJcvd();
        if (current != null) {
            current.release();
        }
        JCVideoPlayerManager.setFirstFloor(null);
    }

    /** This player has no full-screen window of its own, so a back press is never used here. */
    public static boolean backPress() {
        // Always false here, unlike the library, which on a back press leaves a full-screen or
        // tiny window and then returns true.
        return false;
    }

    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    /** Sets the video; nothing plays until startVideo or the start button. */
    public void setUp(String url, boolean loop, int screen, String title) {
        // The screen and title arguments are not used here, while in the library the screen picks
        // the layout mode and the standard player shows the title.
        if (mediaPlayer != null) {
            release();
        }
        this.url = url;
        this.loop = loop;
        setState(CURRENT_STATE_NORMAL);
    }

    public void startVideo() {
        if (url == null) {
            return;
        }
        JCVideoPlayer current = JCVideoPlayerManager.getCurrentJcvd();
        if (current != null && current != this) {
            current.release();
        }
        JCVideoPlayerManager.setFirstFloor(this);
        releaseMediaPlayer();
        prepared = false;
        // Each view makes its own MediaPlayer here, while the library plays every video through
        // the one MediaPlayer held by JCMediaManager.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onMediaPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onMediaCompleted();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                releaseMediaPlayer();
                setState(CURRENT_STATE_ERROR);
                return true;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && currentState == CURRENT_STATE_PLAYING) {
                    setState(CURRENT_STATE_PLAYING_BUFFERING_START);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END
                        && currentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
                    setState(CURRENT_STATE_PLAYING);
                }
                return false;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                fitPicture();
            }
        });
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(url));
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            setState(CURRENT_STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            releaseMediaPlayer();
            setState(CURRENT_STATE_ERROR);
        }
    }

    /** Stops playback and frees the media player; the video stays set up. */
    public void release() {
        releaseMediaPlayer();
        if (JCVideoPlayerManager.getCurrentJcvd() == this) {
            JCVideoPlayerManager.setFirstFloor(null);
        }
        setState(CURRENT_STATE_NORMAL);
    }

    public boolean isCurrentJcvd() {
        return JCVideoPlayerManager.getCurrentJcvd() == this;
    }

    /** Moves this player, playing or not, into another container. */
    public void attachTo(ViewGroup container) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        container.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPositionWhenPlaying() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void pauseVideo() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        setState(CURRENT_STATE_PAUSE);
    }

    public void resumeVideo() {
        if (mediaPlayer == null) {
            startVideo();
            return;
        }
        if (!prepared) {
            setState(CURRENT_STATE_PREPARING);
            return;
        }
        mediaPlayer.start();
        setState(CURRENT_STATE_PLAYING);
        if (videoListener != null) {
            videoListener.onStartPlay();
        }
    }

    protected void applyVolume() {
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /** Called with the play position in percent while playing. */
    protected void onProgress(int percent) {
    }

    /** Shows the controls that fit the state; subclasses add their own. */
    protected void setState(int state) {
        currentState = state;
        loadingProgressBar.setVisibility(state == CURRENT_STATE_PREPARING
                || state == CURRENT_STATE_PLAYING_BUFFERING_START ? VISIBLE : GONE);
        startButton.setImageResource(state == CURRENT_STATE_PLAYING
                || state == CURRENT_STATE_PLAYING_BUFFERING_START
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        startButton.setVisibility(state == CURRENT_STATE_PREPARING
                || state == CURRENT_STATE_PLAYING_BUFFERING_START ? INVISIBLE : VISIBLE);
        if (state == CURRENT_STATE_PLAYING) {
            startButton.setVisibility(INVISIBLE);
            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);
        }
        if (state == CURRENT_STATE_NORMAL) {
            bottomContainer.setVisibility(GONE);
        }
    }

    protected void onStartButtonClick() {
        switch (currentState) {
            case CURRENT_STATE_PLAYING:
            case CURRENT_STATE_PLAYING_BUFFERING_START:
            case CURRENT_STATE_PREPARING:
                pauseVideo();
                break;
            case CURRENT_STATE_PAUSE:
                resumeVideo();
                break;
            default:
                if (currentState == CURRENT_STATE_NORMAL && videoListener != null) {
                    videoListener.onClickPlay();
                }
                startVideo();
                break;
        }
    }

    protected void onClickPicture() {
        if (videoListener != null) {
            videoListener.onClickVideo();
        }
    }

    private void onMediaPrepared() {
        prepared = true;
        mediaPlayer.setLooping(loop);
        applyVolume();
        if (videoListener != null) {
            videoListener.onDuration(mediaPlayer.getDuration());
        }
        if (currentState == CURRENT_STATE_PAUSE) {
            return;
        }
        mediaPlayer.start();
        setState(CURRENT_STATE_PLAYING);
        if (videoListener != null) {
            videoListener.onStartPlay();
        }
    }

    private void onMediaCompleted() {
        if (loop) {
            return;
        }
        onProgress(100);
        setState(CURRENT_STATE_AUTO_COMPLETE);
        if (videoListener != null) {
            videoListener.onAutoComplete();
        }
    }

    private void releaseMediaPlayer() {
        handler.removeCallbacks(progressUpdater);
        prepared = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void fitPicture() {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float scale = Math.min((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        textureView.setTransform(matrix);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthRatio > 0 && heightRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) ((long) width * heightRatio / widthRatio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                fitPicture();
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A player moved to another container keeps its surface, so the picture goes on.
        if (savedSurfaceTexture != null && savedSurfaceTexture != surfaceTexture) {
            textureView.setSurfaceTexture(savedSurfaceTexture);
            return;
        }
        savedSurfaceTexture = surfaceTexture;
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        fitPicture();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return savedSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    protected int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private TextView createTimeText(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setText(formatTime(0));
        return textView;
    }

    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
