/*
 * A RecyclerView adapter that shows emojis as padded square image views, each loading its emoji's
 * url as a gif. The listener set on the adapter is handed to each view holder at bind time. A tap
 * reports the tapped position and the emoji found at that position in the adapter's list.
 */
package in.fenravo.ui.emoji;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.Emoji;
import in.fenravo.ui.mediapicker.SquareImageView;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for emojis.
 */
public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

    /**
     * The adapter's own list. setEmojis copies entries into it, so later changes to the caller's
     * list are not seen.
     */
    private List<Emoji> emojis = new ArrayList<>();
    private Context context;
    private OnEmojiClickListener listener;

    public EmojiAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return emojis.size();
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    /**
     * Every item is a new SquareImageView with 10dp padding on each side; the view type is not
     * used.
     */
    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SquareImageView imageView = new SquareImageView(context);
        imageView.setPadding(CommonUtils.dpToPx(10.0F), CommonUtils.dpToPx(10.0F), CommonUtils.dpToPx(10.0F), CommonUtils.dpToPx(10.0F));
        return new EmojiViewHolder(imageView);
    }

    /**
     * A null or empty list is ignored, so the emojis already shown stay on screen.
     */
    public void setEmojis(List<Emoji> emojis) {
        if (emojis != null && emojis.size() > 0) {
            this.emojis.clear();
            this.emojis.addAll(emojis);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(EmojiViewHolder holder, int position) {
        Emoji emoji = emojis.get(position);
        // A null entry is still bound, but no image is loaded into its view.
        if (emoji != null) {
            MediaLoader.loadSourceGif(context, (ImageView) holder.itemView,
                    null, emoji.url, null);
        }
        // The listener is set again on every bind; a null listener leaves the holder's previous
        // one in place.
        holder.setListener(listener);
    }

    class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        OnEmojiClickListener listener;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(EmojiViewHolder.this);
        }

        /**
         * Ignores null, so a holder keeps its last non-null listener.
         */
        public void setListener(OnEmojiClickListener listener) {
            if (listener != null) {
                this.listener = listener;
            }
        }

        /**
         * Looks up the emoji by the current layout position at tap time, so the reported emoji
         * matches the adapter's list as it is now.
         */
        @Override
        public void onClick(View v) {
            Logger.d(" EmojiItemHolder onClick :" + getLayoutPosition() + "--" + emojis.get(getLayoutPosition()));
            if (listener != null) {
                listener.onEmojiClick(getLayoutPosition(), emojis.get(getLayoutPosition()));
            }
        }
    }

    public interface OnEmojiClickListener {
        void onEmojiClick(int position, Emoji emoji);
    }
}
