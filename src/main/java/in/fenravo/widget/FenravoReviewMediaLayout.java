/*
 * Records, through overridden base-class hooks, whether a video or GIF was started and whether a
 * preview loaded, and takes a snapshot of the play count when the video is bound. bind runs the
 * base binding with hideCity on and then strips the extra views. For type 5 it binds the media
 * content and, when no review is needed, the player. isMediaViewed reads these flags to decide for
 * each content type whether the content counts as seen.
 */
package in.fenravo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoItem;
import in.fenravo.utils.CommonUtils;

/**
 * Item layout used for reviewing content. Detail, gallery and double tap do nothing, and the
 * author row, bottom bar and gift button are hidden. It also tracks whether the media has been
 * viewed enough for isMediaViewed.
 */
public class FenravoReviewMediaLayout extends FenravoItemLayout {
    /**
     * Set by bindVideo or bindGif.
     */
    private boolean isPlayed = false;
    /**
     * Play count at the moment bindVideo ran, compared later to see whether playCount has risen
     * since.
     */
    private int savedPlayCount;
    private boolean previewShown = false;
    private boolean gifLoaded = false;

    public FenravoReviewMediaLayout(Context context) {
        this(context, null);
    }

    public FenravoReviewMediaLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoReviewMediaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void handleDoubleTap(MotionEvent event) {
    }

    @Override
    public void openItemDetail() {
    }

    @Override
    protected void openImageGallery() {
    }

    private void hideOtherViews() {
        Logger.d("hideOtherFenravoView");
        authorLayout.setVisibility(GONE);
        bottomBar.setVisibility(GONE);
        giftButton.setVisibility(GONE);
    }

    @Override
    protected void bindVideo() {
        super.bindVideo();
        viewCountText.setVisibility(GONE);
        // The player may be absent, so its share controls are only hidden when it exists.
        if (videoPlayer != null) {
            videoPlayer.setShareVisible(GONE);
            videoPlayer.setShowReplayShare(false);
        }
        isPlayed = true;
        savedPlayCount = fenravoItem.playCount;
    }

    @Override
    void onPreviewShown() {
        gifLoaded = true;
    }

    @Override
    void showPreviewLoaded() {
        super.showPreviewLoaded();
        previewShown = true;
    }

    public boolean isMediaViewed() {
        boolean willShow = false;
        Logger.i("showPreview:" + previewShown + ", isPlay:"+ isPlayed
                + ", isGIFLoad:" + gifLoaded);
        // Type 3 needs the GIF both started and its preview shown; type 5 needs the video bound
        // plus either condition below; any other type only needs the preview.
        if (fenravoItem.fenravoType == 3) {
            return isPlayed && gifLoaded;
        } else if (fenravoItem.fenravoType == 5) {
            // True once more than a fifth of the video has played: a duration of 10000 ms and a
            // position of 2500 ms give 10000 < 12500.
            boolean videoConditionShort = videoPlayer.getDuration() < videoPlayer
                    .getCurrentPositionWhenPlaying() * 5;
            // True when playCount has grown past the snapshot taken in bindVideo while the player
            // state is 6.
            boolean videoConditionLong = fenravoItem.playCount
                    > savedPlayCount
                    && videoPlayer.currentState == 6;
            willShow = isPlayed && (videoConditionLong || videoConditionShort);
            Logger.i("hasRead playEnd:" + videoConditionLong
                    + ", playPart:" + videoConditionShort);
        } else {
            willShow = previewShown;
        }
        return willShow;
    }

    @Override
    public void bind(int position, FenravoItem item, boolean visibleLoad, boolean hideTopics, int mode) {
        // Binds through the flagged path with hideCity set to true.
        super.bind(position, item, visibleLoad, hideTopics, mode, true);
        if (item.fenravoType == 5) {
            bindMediaContent();
        }
        // A non-empty summary on a type other than 1 gets a 6 dp top margin above its background.
        if (!TextUtils.isEmpty(item.summary) && item.fenravoType != 1) {
            ((LinearLayout.LayoutParams) summaryBackground.getLayoutParams())
                    .setMargins(0, CommonUtils.dpToPx(6), 0, 0);
        }
        hideOtherViews();
        // The video player is bound only when the item needs no review, and that call also hides
        // the view count and takes the playCount snapshot.
        if (fenravoItem.fenravoType == 5 && !needReview) {
            bindVideo();
        }
    }

    @Override
    protected void bindGif() {
        super.bindGif();
        isPlayed = true;
    }
}
