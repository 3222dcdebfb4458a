/*
 * Shows one ad in the recommendation list: avatar, nickname, optional summary, and a media area
 * that depends on the ad type. onDataLoaded stores the show type and data and fills the text. Ad
 * types 1 and 2 then load a still preview, with type 2 also showing a badge, while type 3 sets up
 * a video player that is inflated from a stub on first use and reused after that. The card then
 * logs an analytics show event for position 0 only. Tapping the card, or the media once nothing
 * more is left to load, reports the item to the listener and logs a click event. Tapping the
 * badge, or the media while the type 2 badge is showing, loads the animated source with a progress
 * bar instead.
 */
package in.fenravo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.orhanobut.logger.Logger;

import com.google.firebase.analytics.FirebaseAnalytics;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import in.fenravo.progress.BarProgressDrawable;
import in.fenravo.progress.ProgressDrawable;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.DataCallback;
import in.fenravo.utils.MediaLoader;

public class RecommendItemAdLayout extends LinearLayout implements
        DataCallback, View.OnClickListener {
    private View cardRoot;
    private CircleImageView avatarView;

    private TextView titleView;
    private TextView subtitleView;
    private ViewStub videoStub;
    /**
     * Null until the first ad type 3 bind. A ViewStub can be inflated only once, so playVideo
     * inflates it only while this is null and reuses the player afterwards.
     */
    protected JCVideoPlayerStandard videoPlayer;
    private ImageView adBadge;
    private ImageView mediaImage;
    private ImageView fallbackImage;

    private CardActionListener listener;
    private RecommendData recommendData;
    /**
     * Stored so it can be handed back to the listener unchanged when the card is clicked.
     */
    private int showType;

    public RecommendItemAdLayout(Context context) {
        this(context, null);
    }

    public RecommendItemAdLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendItemAdLayout(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger.d("onFinishInflate");
        initViews();
    }

    private void initViews() {
        cardRoot = findViewById(R.id.a17);
        cardRoot.setOnClickListener(this);
        avatarView = (CircleImageView) findViewById(R.id.r5);
        titleView = (TextView) findViewById(R.id.r6);
        subtitleView = (TextView) findViewById(R.id.re);
        videoStub = (ViewStub) findViewById(R.id.rd);
        mediaImage = (ImageView) findViewById(R.id.rb);
        mediaImage.setOnClickListener(this);
        fallbackImage = (ImageView) findViewById(R.id.r_);
        adBadge = (ImageView) findViewById(R.id.rc);
        adBadge.setOnClickListener(this);
    }

    @Override
    public void setActionListener(CardActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDataLoaded(int pos, int showType,
                             RecommendData recommendData, int reserved) {
        this.showType = showType;
        this.recommendData = recommendData;
        Logger.d("bindItem showType:" + showType + " recommendData:"
                + this.recommendData);

        // The data is used without a null check, so onDataLoaded needs a non-null RecommendData.
        MediaLoader.loadBitmap(getContext(), avatarView, this.recommendData.getAuthorIcon(), null, 0);
        titleView.setText(this.recommendData.getNickName());

        if (TextUtils.isEmpty(this.recommendData.getSummary())) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setText(this.recommendData.getSummary());
            subtitleView.setVisibility(View.VISIBLE);
        }

        int adType = this.recommendData.getAdType();
        // Ad types other than 1, 2 and 3 change neither the badge nor the media area, so a reused
        // card keeps what its last bind showed.
        switch (adType) {
            case 1:
                adBadge.setVisibility(View.GONE);
                loadMediaPreview();
                break;
            case 2:
                adBadge.setVisibility(View.VISIBLE);
                adBadge.setImageResource(R.drawable.ow);
                loadMediaPreview();
                break;
            case 3:
                adBadge.setVisibility(View.VISIBLE);
                adBadge.setImageResource(R.drawable.ox);
                playVideo();
                break;
        }

        // Logged after binding on every call; trackAdShow itself limits logging to position 0.
        trackAdShow(pos);
    }

    protected void loadMediaPreview() {
        Logger.d("properMediaPreview url:" + recommendData.getMediaUrl());
        // Hides a player left visible by an earlier type 3 bind, so a reused card now showing a
        // still image does not show both.
        if (videoPlayer != null) {
            videoPlayer.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(recommendData.getMediaUrl())) {
            mediaImage.setVisibility(View.VISIBLE);
            MediaLoader.loadThumbBitmap(getContext(), mediaImage, recommendData.getMediaUrl(), null, 0, 0,
                    Priority.NORMAL);
            mediaImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used for ad type 2: the badge is hidden while the animated source loads, and a progress
     * drawable is drawn into fallbackImage.
     */
    protected void loadPreviewImage() {
        if (!TextUtils.isEmpty(recommendData.getMediaUrl())) {
            mediaImage.setVisibility(View.VISIBLE);
            fallbackImage.setVisibility(View.VISIBLE);
            adBadge.setVisibility(View.GONE);

            ProgressDrawable progressDrawable = buildImageProcessor(fallbackImage);
            MediaLoader.loadSourceGif(getContext(), mediaImage, progressDrawable, recommendData.getMediaUrl(),
                    new MediaLoader.LoadCallback() {
                        @Override
                        public void onLoaded(Rect rect, Object object) {
                            // When loading succeeds, the progress overlay is hidden and the badge
                            // stays hidden, so the next tap on the media goes to handleItemClick.
                            fallbackImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed() {
                            // When loading fails, the badge is shown again, so another tap on the
                            // media or the badge retries through showFallbackPreview.
                            fallbackImage.setVisibility(View.GONE);
                            adBadge.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * With an empty or null URL no player is inflated, but the media image and badge are still
     * hidden, leaving the media area empty.
     */
    protected void playVideo() {
        if (!TextUtils.isEmpty(recommendData.getMediaUrl())) {
            if (videoPlayer == null) {
                videoPlayer = (JCVideoPlayerStandard) videoStub.inflate();
            }
            videoPlayer.setVisibility(View.VISIBLE);
            // The player's still thumbnail is loaded from the same media URL into its own thumb
            // image view.
            videoPlayer.setUp(recommendData.getMediaUrl(), false, 0,
                    "");
            MediaLoader.loadThumbBitmap(getContext(), videoPlayer.thumbImageView, recommendData.getMediaUrl(), null, 0, 0,
                    Priority.NORMAL);
        }

        mediaImage.setVisibility(View.GONE);
        adBadge.setVisibility(View.GONE);
    }

    protected void showFallbackPreview() {
        // Only ad type 2 has an animated source to load; taps on cards of any other type do
        // nothing here.
        switch (recommendData.getAdType()) {
            case 2:
                loadPreviewImage();
                break;
        }
    }

    void trackAdShow(int pos) {
        // Only the card at position 0 logs a show event, and only once data has been bound. For
        // example, an ad with id 42 logs the content type "adId42".
        if (pos == 0 && recommendData != null) {
            FirebaseAnalytics analytics = FirebaseAnalytics
                    .getInstance(getContext());
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
                    String.valueOf(SocialManager.getInstance().getAccountId()));
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "adId"
                    + recommendData.getId());
            analytics.logEvent("recommend_ad_show", bundle);
        }
    }

    void trackAdClick() {
        if (recommendData != null) {
            FirebaseAnalytics analytics = FirebaseAnalytics
                    .getInstance(getContext());
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
                    String.valueOf(SocialManager.getInstance().getAccountId()));
            // Unlike the show event, the click event's content type puts a space before the id;
            // for id 42 it is "adId 42".
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "adId "
                    + recommendData.getId());
            analytics.logEvent("recommend_ad_click", bundle);
        }
    }

    /**
     * Colors and sizes come from resources: bar height and text size are read as pixel sizes from
     * dimensions. setImageView links the drawable to the overlay image it draws into.
     */
    private ProgressDrawable buildImageProcessor(ImageView fallbackImage) {
        BarProgressDrawable.Builder processBuilder = new BarProgressDrawable.Builder();
        processBuilder.setProgressColor(ContextCompat.getColor(getContext(), R.color.en));
        processBuilder.setTrackColor(ContextCompat.getColor(getContext(), R.color.em));
        processBuilder.setBarHeight(getResources().getDimensionPixelSize(R.dimen.gi));
        processBuilder.textSize(getResources().getDimensionPixelSize(R.dimen.gj));
        processBuilder.setBitmapPosition(2);
        ProgressDrawable progressDrawable = processBuilder.build();
        progressDrawable.setImageView(fallbackImage);
        return progressDrawable;
    }

    private void handleItemClick() {
        // The listener is optional, but the click event is logged whether or not one is set.
        if (listener != null) {
            listener.onItemClick(showType, recommendData);
        }

        trackAdClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a17:
                handleItemClick();
                break;
            case R.id.rb:
                // For ad type 2, a visible badge means the animated source has not been loaded
                // yet, so the first tap loads it. Once loadPreviewImage has hidden the badge, taps
                // count as item clicks.
                if (recommendData.getAdType() == 2) {
                    if (adBadge.getVisibility() == View.VISIBLE) {
                        showFallbackPreview();
                    } else {
                        handleItemClick();
                    }
                } else {
                    handleItemClick();
                }
                break;
            case R.id.rc:
                // A badge tap always tries to load the animated source, even when the badge is
                // showing the type 3 drawable.
                showFallbackPreview();
                break;
        }
    }
}
