/*
 * Shows one card in a horizontal recommendation strip: a type name, a name, and an image loaded
 * asynchronously. When the bitmap arrives, the card's width is reset so the image keeps its aspect
 * ratio. The current item is kept in a field, so a late image load for an item the view no longer
 * shows is dropped, and clicks report that item.
 */
package in.fenravo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.orhanobut.logger.Logger;

import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.gp.R;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.DataCallback;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;

/**
 * 推荐接口卡片 item
 */
public class RecommendItemNewCardLayout extends FrameLayout implements DataCallback, View.OnClickListener {

    private TextView titleView;
    private ImageView imageView;
    private CardView cardView;
    private TextView subtitleView;
    private CardActionListener clickListener;
    /**
     * Set on each non-null bind; the image callback compares against it by identity, and onClick
     * passes it on.
     */
    private RecommendData data;

    public RecommendItemNewCardLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public RecommendItemNewCardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Shows a solid placeholder color until a bitmap arrives; the whole card, not a child view,
     * takes clicks.
     */
    private void initViews() {
        titleView = findViewById(R.id.a19);
        imageView = findViewById(R.id.a18);
        cardView = findViewById(R.id.r7);
        subtitleView = findViewById(R.id.a1d);
        // The color id comes from CommonUtils.nextCommentColor; getColor turns that id into a
        // color value.
        ColorDrawable placeholderDrawable = new ColorDrawable(ContextCompat.getColor(getContext(), CommonUtils.nextCommentColor()));
        imageView.setImageDrawable(placeholderDrawable);
        setOnClickListener(this);
    }

    public RecommendItemNewCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDataLoaded(int position, int viewType, final RecommendData recommendItem, int totalCount) {
        // A null item returns at once, so the card keeps whatever it showed before.
        if (recommendItem == null) {
            return;
        }
        this.data = recommendItem;
        if (!TextUtils.isEmpty(recommendItem.getImage()) && !recommendItem.getImage().startsWith("http")) {
            recommendItem.setImage("https://" + recommendItem.getImage());
        }
        Logger.d("  recommendItem.Image " + recommendItem.getImage());
        if (!TextUtils.isEmpty(recommendItem.getTypeName())) {
            titleView.setText(recommendItem.getTypeName());
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(recommendItem.getName())) {
            subtitleView.setText(recommendItem.getName());
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
        // The last argument is a fresh nextCommentColor id, passed alongside the image URL.
        MediaLoader.loadIntoTarget(getContext(), new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, Transition glideAnimation) {
                // If the view was bound to another item while this load ran, the result is
                // ignored, so an old image cannot land on a new card.
                if (data != recommendItem) {
                    return;
                }
                // The cast assumes loadIntoTarget hands this target a Bitmap.
                Bitmap bitmap = (Bitmap) resource;
                int realWidth = bitmap.getWidth();
                int realHeight = bitmap.getHeight();
                // card width keeps the image's aspect ratio at a 140dp height
                int targetWidth = CommonUtils.dpToPx(140.0F);
                // Worked example: if 140dp is 420px and the bitmap is 600x300, the width is 420 /
                // 300 * 600 = 840px. The float math keeps the fraction until the final int cast.
                int newWidth = (int) ((1.0f * targetWidth) / realHeight * realWidth);
                Logger.d("onResourceReady " + realWidth + " " + realHeight + " " + newWidth);
                ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                layoutParams.width = newWidth;
                cardView.setLayoutParams(layoutParams);
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(Drawable placeholder) {
                Logger.d(" onLoadFailed " + placeholder);
                super.onLoadFailed(placeholder);
            }
        }, recommendItem.getImage(), null, CommonUtils.nextCommentColor());
    }

    @Override
    public void setActionListener(CardActionListener actionListener) {
        this.clickListener = actionListener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // The type is always 7, whatever viewType the bind received; data is null if no
            // non-null item was bound.
            clickListener.onItemClick(7, data);
        }
    }
}
