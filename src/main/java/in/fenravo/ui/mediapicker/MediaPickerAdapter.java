/*
 * Shows loaded media in a RecyclerView, with fixed action tiles in front. In MODE_ALL there are
 * two tiles, a photo tile and a video tile; any other mode has one. getItemCount adds the tiles to
 * the item count, and onBindViewHolder maps each position either to a tile or to items at an
 * offset. MediaViewHolder.bind loads thumbnails through BpgGlide. Clicks report the layout
 * position, tiles included, to the listener. replaceItems swaps in a new list and redraws
 * everything.
 */
package in.fenravo.ui.mediapicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import in.fenravo.bpg.BpgGlide;
import in.fenravo.bpg.BpgRequestBuilder;
import in.fenravo.gp.R;
import in.fenravo.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerAdapter extends RecyclerView.Adapter<MediaPickerAdapter.MediaViewHolder> {

    /**
     * Any mode other than MODE_ALL shows one tile. MODE_PHOTO shows the photo icon; every other
     * value shows the video icon.
     */
    private static final int MODE_PHOTO = 0;
    private static final int MODE_ALL = 2;

    private int mode;
    private OnItemClickListener listener;
    /**
     * The adapter owns this list; replaceItems copies into it rather than keeping the caller's
     * list.
     */
    private List<MediaItem> items = new ArrayList<>();
    private Context context;

    public MediaPickerAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        // One tile normally and two in MODE_ALL. With 5 items, MODE_ALL gives 7 rows and other
        // modes give 6.
        int addCount = 1;
        if (mode == MODE_ALL)
            addCount = 2;
        return items.size() + addCount;
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.ge, parent, false);
        return new MediaViewHolder(root);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        if (mode == MODE_ALL) {
            if (position == 0) {//照片按钮
                holder.durationText.setVisibility(View.INVISIBLE);
                // Tiles reset scale type, background and duration visibility because a recycled
                // holder may still carry a media row's CENTER_CROP and duration text.
                holder.thumnail.setScaleType(ImageView.ScaleType.CENTER);
                holder.thumnail.setBackgroundColor(ContextCompat.getColor(context, R.color.d0));
                showResource(R.drawable.mw, holder.thumnail);
            } else if (position == 1) {//视频按钮
                holder.durationText.setVisibility(View.INVISIBLE);
                holder.thumnail.setScaleType(ImageView.ScaleType.CENTER);
                holder.thumnail.setBackgroundColor(ContextCompat.getColor(context, R.color.d0));
                showResource(R.drawable.mx, holder.thumnail);
            } else {//内容项
                // Positions 0 and 1 are tiles, so item index = position - 2. Position 2 shows
                // items.get(0).
                holder.bind(items.get(position - 2));
            }
        } else {
            if (position == 0) {//add item
                holder.durationText.setVisibility(View.INVISIBLE);
                holder.thumnail.setScaleType(ImageView.ScaleType.CENTER);
                holder.thumnail.setBackgroundColor(ContextCompat.getColor(context, R.color.d0));
                if (mode == MODE_PHOTO) {
                    showResource(R.drawable.mw, holder.thumnail);
                } else {
                    showResource(R.drawable.mx, holder.thumnail);
                }
            } else {//内容项
                // One tile precedes the media, so item index = position - 1.
                holder.bind(items.get(position - 1));
            }
        }
        // The holder itself is the click listener, so setting it again on every bind replaces it
        // with the same object.
        holder.attachClickListener();

    }

    /**
     * Copies the given items and calls notifyDataSetChanged, which rebinds the tiles as well as
     * the media rows.
     */
    public void replaceItems(List<MediaItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    private void loadImage(final String url, final ImageView imageView) {
        BpgRequestBuilder<Drawable> bpgRequestBuilder = BpgGlide.with(context).load(url);
        bpgRequestBuilder.applyRequestOptions();
        bpgRequestBuilder.into(imageView);
    }

    //展示本地资源
    private void showResource(int resourceId, ImageView imageView) {
        imageView.setImageResource(resourceId);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumnail;
        private TextView durationText;
        private ImageView typeIcon;

        public MediaViewHolder(View itemView) {
            super(itemView);
            // Black shows behind thumbnails that have not loaded yet.
            itemView.setBackgroundColor(Color.BLACK);
            thumnail = itemView.findViewById(R.id.vn);
            durationText = itemView.findViewById(R.id.vm);
            typeIcon = itemView.findViewById(R.id.vr);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition includes the tile offset, so a listener must subtract 1, or 2 in
            // MODE_ALL, to index the media list.
            if (listener != null) {
                listener.onItemClick(getLayoutPosition(), v);
            }
        }

        //绑定数据
        public void bind(MediaItem item) {
            // The tag carries the bound MediaItem, so code holding only the view can reach its
            // item.
            thumnail.setTag(item);
            thumnail.setBackgroundColor(Color.BLACK);
            // Image rows crop to fill the cell and hide the duration text and video icon. Rows
            // with a type other than 0 or 1 only get the tag and background.
            if (item.getType() == 0) {
                thumnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                durationText.setVisibility(View.GONE);
                typeIcon.setVisibility(View.GONE);
                loadImage(item.getUrl(), thumnail);
            } else if (item.getType() == 1) {
                // Unboxing requires a non-null duration; the video branches of all three loaders
                // set one.
                long duration = item.getDuration();
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setImageResource(R.drawable.ox);
                BpgRequestBuilder<Drawable> bpgRequestBuilder = BpgGlide.with(itemView.getContext()).load(item.getUrl());
                bpgRequestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
                // The scale type follows the load outcome: CENTER on failure, so the small icon is
                // not stretched, and CENTER_CROP when a frame arrives. Both return false so Glide
                // still updates the view as usual.
                BpgRequestBuilder<Drawable> requestBuilder = bpgRequestBuilder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        thumnail.setScaleType(ImageView.ScaleType.CENTER);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        thumnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        return false;
                    }
                });
                requestBuilder.placeholder(R.drawable.ox);
                requestBuilder.into(thumnail);
                durationText.setVisibility(View.VISIBLE);
                durationText.setText(TimeUtils.formatDuration(duration));
            }
        }


        public void attachClickListener() {
            thumnail.setOnClickListener(this);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
