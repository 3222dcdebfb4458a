/*
 * Binds image cards in a RecyclerView for three item types, taking the URL from a FileItem's path,
 * a FenravoItem's preview URL or a RecommendData image. Each bind tags the card with its layout
 * position, sourceType and sourcePosition, then sets the click behavior: RecommendData opens its
 * own link, and other items forward to the shared itemClickListener. Remote http URLs load through
 * a Glide target that widens the card to match the bitmap's aspect ratio. Anything else gets a
 * fixed 100dp width and loads straight into the ImageView.
 */
package in.fenravo.ui.explore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FileItem;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.gp.R;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;

public class CardItemDelegate extends ItemDelegate {
    private int sourcePosition;
    /**
     * Passed in by the constructor and copied onto every bound card as a keyed tag.
     */
    private int sourceType;

    public CardItemDelegate(int sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.g8, parent,
                false);
        return new CardViewHolder(view);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
        CardViewHolder cardViewHolder = (CardViewHolder) holder;
        cardViewHolder.bind(item);
    }

    class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView cardView;
        private TextView titleView;
        private ImageView imageView;
        private TextView captionView;
        private TextView headlineView;
        private SimpleTarget currentTarget;

        CardViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.r7);
            imageView = itemView.findViewById(R.id.a18);
            headlineView = itemView.findViewById(R.id.a1d);
            captionView = itemView.findViewById(R.id.a19);
            titleView = itemView.findViewById(R.id.a1_);
            // A placeholder color from CommonUtils.nextCommentColor() fills the image until a
            // bitmap arrives.
            imageView.setImageDrawable(new ColorDrawable(ContextCompat.getColor(itemView
                    .getContext(), CommonUtils.nextCommentColor())));
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) itemClickListener.onClick(v);
        }

        void bind(Object data) {
            // The URL stays null for any other item type, which leads to the fixed-width branch
            // below.
            String url = null;

            if (data instanceof FileItem) {
                FileItem fileItem = (FileItem) data;
                url = fileItem.getPath();
            } else if (data instanceof FenravoItem) {
                FenravoItem fenravoItem = (FenravoItem) data;
                url = fenravoItem.mediaPreviewUrl;
            } else if (data instanceof RecommendData) {
                RecommendData recommendData = (RecommendData) data;
                url = recommendData.getImage();
            }

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The plain tag holds the layout position and the two keyed tags hold sourceType and
            // sourcePosition, so code given the card view can read all three back.
            cardView.setTag(getLayoutPosition());
            cardView.setTag(R.id.a88, sourceType);
            cardView.setTag(R.id.a89, sourcePosition);

            if (data instanceof RecommendData) {
                final RecommendData recommendData = (RecommendData) data;
                // Type 4 uses the headline view and leaves the URL untouched. Every other type
                // uses the title view.
                if (recommendData.getType() == 4) { // news
                    headlineView.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.GONE);
                    headlineView.setText(recommendData.getName());
                } else {
                    titleView.setVisibility(View.VISIBLE);
                    headlineView.setVisibility(View.GONE);
                    titleView.setText(recommendData.getName());
                    if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                        url = "https://" + url;
                    }
                }

                cardView.setOnClickListener(v -> {
                    // The new link wins over the old one, and when both are empty the click does
                    // nothing.
                    if (!TextUtils.isEmpty(recommendData.getLinkNew())) {
                        launchUri(recommendData.getLinkNew());
                    } else if (!TextUtils.isEmpty(recommendData.getLink())) {
                        launchUri(recommendData.getLink());
                    }
                });
            } else {
                // Other item types report clicks through onClick, which forwards to the delegate's
                // itemClickListener if one is set.
                cardView.setOnClickListener(this);
            }

            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                // Resize the card to keep the image's aspect ratio once the bitmap is loaded
                SimpleTarget target = new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition glideAnimation) {
                        // Holders are recycled, so a bitmap from an earlier bind can arrive after
                        // the card was rebound. Comparing with currentTarget drops such stale
                        // results, which would otherwise put the old image and width on the new
                        // item.
                        if (this != currentTarget) return;
                        Bitmap bitmap = (Bitmap) resource;
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int cardHeight = CommonUtils.dpToPx(data instanceof RecommendData &&
                                (((RecommendData) data).getType() == 4) ? 80 : 100);
                        // Scales the width to keep the bitmap's aspect ratio at a height of
                        // cardHeight pixels (80dp for news, 100dp otherwise). For example,
                        // cardHeight 300px and a 600x400 bitmap give 300/400*600 = 450px.
                        int viewWidth = (int) (((cardHeight) * 1.0f / height) * width);
                        Logger.d("onResourceReady " + width + " " + height + " " +
                                viewWidth);
                        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                        layoutParams.width = viewWidth;
                        cardView.setLayoutParams(layoutParams);
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        Logger.d(" onLoadFailed " + errorDrawable);
                        super.onLoadFailed(errorDrawable);
                    }
                };
                currentTarget = target;
                MediaLoader.loadIntoTarget(itemView.getContext(), target, url, null,
                        CommonUtils.nextCommentColor());
            } else {
                // Clearing the target makes any load still pending from an earlier bind ignore its
                // result.
                currentTarget = null;
                ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                // Without a known bitmap size the card falls back to a fixed 100dp width, and the
                // ImageView itself receives the url, which may be null or a non-http path.
                layoutParams.width = CommonUtils.dpToPx(100);
                cardView.setLayoutParams(layoutParams);
                MediaLoader.loadBitmap(itemView.getContext(), imageView, url, null,
                        CommonUtils.nextCommentColor());
            }
        }

        /**
         * Parses the link as an intent URI, adds CATEGORY_BROWSABLE and clears the component and
         * selector, so the URI cannot pick a specific component and resolves like an implicit
         * browsable link. Parse failures and failures to start the activity are caught and logged,
         * so a bad link just does nothing.
         */
        private void launchUri(String uri) {
            Intent innerIntent;
            try {
                innerIntent = Intent.parseUri(uri, 0);
                innerIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                innerIntent.setComponent(null);
                innerIntent.setSelector(null);
                itemView.getContext().startActivity(innerIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("launchIntent Error " + e.getMessage());
            }
        }
    }
}
