/*
 * Shows one recommendation as a list card: the author's avatar and name, an optional summary, a
 * media box sized to the media's aspect ratio, an action label and a badge chosen by the ad type.
 * The child views are looked up once after inflation. bind stores the item and takes its first
 * recommendation entry, fills the views, lets bindMedia size and load the media, and then applies
 * day or night colors from the skin manager. Taps on the media box or the action label both reach
 * onClick, which opens the bound entry's ad URL in the in-app web view or as a parsed intent. The
 * loading shimmer runs while the card is attached to a window and stops on detach.
 */
package in.fenravo.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.RcmdItem;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.gp.R;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ItemCallback;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;

import java.net.URISyntaxException;

/**
 * 自定义推荐Item
 */

public class RecommendCustomizeCardLayout extends LinearLayout implements ItemCallback, View.OnClickListener {
    /**
     * Bound by bind and read by bindMedia and onClick, so a card has to be bound before
     * its media box is tapped.
     */
    private RecommendData recommendData;
    private View cardContainer;
    private TextView titleView;

    private TextView subtitleView;
    private CircleImageView avatarView;
    private RelativeLayout avatarLayout;
    private RelativeLayout mediaContainer;
    private ImageView mediaImage;
    private ShimmerFrameLayout loadingShimmer;
    private TextView actionButton;
    private ImageView adBadge;

    private FenravoItem item;

    /**
     * Copied from the bound entry by bindMedia on every bind; together they give the aspect ratio
     * used for the media box height.
     */
    private int mediaWidth = 0;
    private int mediaHeight = 0;

    /**
     * The one- and two-argument constructors delegate down to the three-argument form with null
     * attributes and default style 0.
     */
    public RecommendCustomizeCardLayout(Context context) {
        this(context, null);
    }

    public RecommendCustomizeCardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendCustomizeCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger.d("onFinishInflate");
        initViews();
    }

    private void initViews() {
        cardContainer = findViewById(R.id.a17);
        avatarLayout = (RelativeLayout) findViewById(R.id.rg);
        avatarView = (CircleImageView) findViewById(R.id.hy);
        titleView = (TextView) findViewById(R.id.i1);
        subtitleView = (TextView) findViewById(R.id.i3);
        mediaContainer = (RelativeLayout) findViewById(R.id.hx);
        // The media box and the action label share this as listener, and onClick does not check
        // which view was tapped, so both do the same thing.
        mediaContainer.setOnClickListener(this);
        mediaImage = (ImageView) findViewById(R.id.hz);
        actionButton = (TextView) findViewById(R.id.hw);
        actionButton.setOnClickListener(this);
        adBadge = (ImageView) findViewById(R.id.i0);
        loadingShimmer = (ShimmerFrameLayout) findViewById(R.id.i2);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach restarts the shimmer with a repeat count of 3, so a card scrolled back into
        // view shimmers again.
        loadingShimmer.setRepeatCount(3);
        loadingShimmer.startShimmerAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping here keeps the animation from running on a card that is no longer in a window.
        loadingShimmer.stopShimmerAnimation();
    }

    @Override
    public void onAttachedToList() {

    }

    @Override
    public void setItemListener(HomeItemListener listener) {

    }

    @Override
    public void bind(int pos, FenravoItem item, boolean dismissMode, boolean click, int action) {
        // A null item returns at once and leaves the previous content. An item that is not an
        // RcmdItem is stored, but no view changes.
        if (item == null) return;

        this.item = item;

        if (item instanceof RcmdItem) {
            // Only the first entry of getRcmdItems() is shown.
            recommendData = ((RcmdItem) item).getRcmdItems().get(0);
            MediaLoader.loadBitmap(getContext(), avatarView, recommendData.getAuthorIcon(), null, 0);
            titleView.setText(recommendData.getNickName());

            // TextUtils.isEmpty is true for both null and "", so either hides the summary line
            // entirely.
            if (TextUtils.isEmpty(recommendData.getSummary())) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(recommendData.getSummary());
            }

            int adType = recommendData.getAdType();
            // Only ad types 1 and 2 touch the badge; any other value leaves whatever visibility
            // the badge had from an earlier bind.
            switch (adType) {
                case 1:
                    adBadge.setVisibility(View.GONE);
                    break;
                case 2:
                    adBadge.setVisibility(View.VISIBLE);
                    adBadge.setImageResource(R.drawable.ow);
                    break;
            }

            // bindMedia reads recommendData, so it has to run after the field is assigned above.
            bindMedia();
            actionButton.setText(recommendData.getActionName());

            // The skin is checked on every bind, so a recycled card picks up the current day or
            // night mode.
            if (SkinManager.getInstance().needChangeSkin()) {
                cardContainer.setBackgroundResource(R.drawable.base_list_item_bg_night);
                subtitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.card_title_text_night));
                titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.card_title_text_night));
            } else {
                cardContainer.setBackgroundResource(R.drawable.base_list_item_bg_day);
                subtitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.card_title_text_day));
                titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.card_title_text_day));
            }
        }
    }

    @Override
    public void bind(int pos, FenravoItem item, boolean dismissMode, boolean checked, int options, boolean flagged) {
        // The extra flag is dropped and the call is forwarded to the five-argument bind.
        bind(pos, item, dismissMode, checked, options);
    }

    @Override
    public void onDetachedFromList(boolean selected) {

    }

    private void bindMedia() {
        mediaWidth = recommendData.getWidth();
        mediaHeight = recommendData.getHeight();

        // Scale the media height to the screen width, keeping the aspect ratio
        ViewGroup.LayoutParams mediaParams = mediaContainer.getLayoutParams();
        // Height is screen width divided by media width, times media height. For example, a
        // 1080-pixel screen and a 540 by 300 media give 1080 / 540 * 300 = 600 pixels.
        int h = (int) (CommonUtils.getScreenWidth() * 1.0f / (mediaWidth * 1.0f) * mediaHeight);
        // Results at or below the container's minimum height are raised to that minimum, so a very
        // wide media still gets a usable box.
        if (h <= mediaContainer.getMinimumHeight()) {
            h = mediaContainer.getMinimumHeight();
        }
        mediaParams.height = h;
        // requestLayout is needed because changing the LayoutParams height alone does not trigger
        // a new layout pass.
        mediaContainer.requestLayout();
        Logger.d("properMediaPreview height:" + mediaParams.height);

        RelativeLayout.LayoutParams shimmerParams = (RelativeLayout.LayoutParams) loadingShimmer.getLayoutParams();
        // The shimmer's bottom margin is 20 dp converted to pixels for the current screen density.
        shimmerParams.bottomMargin = CommonUtils.dpToPx(20.0f);
        loadingShimmer.requestLayout();

        Logger.d("properMediaPreview url:" + recommendData.getMediaUrl());
        // With an empty or null media URL, the media image keeps whatever visibility and picture
        // it already had.
        if (!TextUtils.isEmpty(recommendData.getMediaUrl())) {
            mediaImage.setVisibility(View.VISIBLE);
            // Clearing the drawable first keeps a recycled card from showing the previous entry's
            // picture while the new one loads.
            mediaImage.setImageDrawable(null);

            // Ad type 1 loads a still thumbnail and ad type 2 loads the source GIF. For any other
            // type the image is shown but stays empty.
            if (recommendData.getAdType() == 1) {
                MediaLoader.loadThumbBitmap(getContext(), mediaImage, recommendData.getMediaUrl(), null, 0, 0,
                        Priority.NORMAL);
            } else if (recommendData.getAdType() == 2) {
                MediaLoader.loadSourceGif(getContext(), mediaImage, null, recommendData.getMediaUrl(),
                        new MediaLoader.LoadCallback() {
                            @Override
                            public void onLoaded(Rect rect, Object object) {
                                // The badge shown by bind for ad type 2 is hidden once the GIF has
                                // loaded.
                                adBadge.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadFailed() {

                            }
                        });
            }
        }
    }

    @Override
    public void onClick(View v) {
        Logger.d("onRecommendItemClick adUrl:" + recommendData.getAdUrl());
        if (recommendData.getAdUrl() != null) {
            // The "http" prefix matches "https" too; the entry's open type is passed on to the web
            // view activity.
            if (recommendData.getAdUrl().startsWith("http")) {
                FenravoWebViewActivity.startWithActionType(getContext(),
                        recommendData.getAdUrl(), "", recommendData.getOpenType());
            } else if (recommendData.getAdUrl().startsWith("#Intent")) {
                try {
                    // A URL starting with "#Intent" is parsed with no flags into an Intent and
                    // started from the card's context.
                    Intent intent = Intent.parseUri(recommendData.getAdUrl(), 0);
                    // Adding the browsable category and clearing the component and selector means
                    // the intent can only be matched by its action, data and categories, not sent
                    // to a named class.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    getContext().startActivity(intent);
                } catch (URISyntaxException | ActivityNotFoundException e) {
                }
            }
        }
    }
}
