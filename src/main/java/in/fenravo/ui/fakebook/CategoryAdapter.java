/*
 * Shows one row per content preview, each a title and a thumbnail loaded at high priority, and
 * reports taps to a CategoryClickListener. setData swaps in the list and the listener.
 * onBindViewHolder stores each preview in its row's tag, and the holder's onClick reads that tag
 * back to pass the preview's item id and title to the listener. Titles get the night text color
 * when the skin manager asks for a skin change.
 */
package in.fenravo.ui.fakebook;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Priority;

import com.zhy.changeskin.SkinManager;

import in.fenravo.data.network.entity.ContentPreview;
import in.fenravo.gp.R;
import in.fenravo.utils.MediaLoader;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private CategoryClickListener listener;
    private List<ContentPreview> items = new ArrayList<>();
    private Context context;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null list keeps the current one, so getItemCount never reads a null list. Nothing here
     * notifies the RecyclerView, so the caller must refresh it after the swap.
     */
    public void setData(List<ContentPreview> items, CategoryClickListener listener) {
        if (items != null) this.items = items;
        this.listener = listener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.g_, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // The tag set below is the only link from a clicked row back to its preview, and onClick
        // casts it back.
        ContentPreview item = items.get(position);
        holder.title.setText(item.getTitle());
        MediaLoader.loadThumbBitmap(context, holder.image, item.getPreviewUrl(), null, 0, 0, Priority.HIGH);
        holder.itemView.setTag(item);
    }

    public interface CategoryClickListener {
        void onCategoryClick(int itemId, String title);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View itemView;
        private ImageView image;
        private TextView title;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The holder itself is the click listener for the whole row.
            itemView.setOnClickListener(this);

            image = (ImageView) itemView.findViewById(R.id.a8j);
            title = (TextView) itemView.findViewById(R.id.a8l);

            if (SkinManager.getInstance().needChangeSkin()) {
                title.setTextColor(ContextCompat.getColor(context, R.color.card_summary_text_night));
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The listener hears a click only when the clicked view's id is a8k and a preview is
            // tagged on it. Other clicks are dropped.
            if (id == R.id.a8k) {
                ContentPreview item = (ContentPreview) v.getTag();
                if (item != null) {
                    // The listener may be null when setData has not run yet or was given null.
                    if (listener != null) listener.onCategoryClick(item.getItemId(), item.getTitle());
                }
            }
        }
    }
}
