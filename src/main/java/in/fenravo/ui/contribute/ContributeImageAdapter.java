/*
 * Shows the chosen media paths as a grid of at most 9 tiles, with an add tile after them under
 * some flag settings, and lets the user remove entries in place. A single video path shows just
 * that tile. Clicks are reported through OnImageActionListener: an add request with the number of
 * free slots, a tile click with its path, and a notice when the last entry is deleted. The bound
 * position is stored as each view's tag so the click handlers can find their entry.
 */
package in.fenravo.ui.contribute;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import in.fenravo.bean.MediaFile;
import in.fenravo.gp.R;
import in.fenravo.utils.MediaLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContributeImageAdapter extends RecyclerView.Adapter<ContributeImageAdapter.ImageViewHolder> {

    private ArrayList<String> imagePaths = new ArrayList<>();
    private boolean deleteHidden;
    private Context context;
    /**
     * The add tile is counted only when both this flag and deleteHidden are false.
     */
    private boolean addButtonHidden = true; //关于增加按钮是否默认隐藏
    private OnImageActionListener listener;

    public ContributeImageAdapter(Context context) {
        this.context = context;
    }

    public boolean hasOnlyVideo() {
        return imagePaths.size() == 1 && imagePaths.get(0) != null && MediaFile.resolveMediaType(imagePaths.get(0), 0) == 5;
    }

    @Override
    public int getItemCount() {
        // A lone video shows one tile with no add tile.
        if (hasOnlyVideo())
            return 1;

        // With 9 or more paths, exactly 9 tiles are shown. With 3 paths and both flags false, 4
        // are shown and index 3 is the add tile; with no paths, none.
        if (imagePaths.size() >= 9) {
            return 9;
        } else if (imagePaths.size() > 0) {
            return deleteHidden || addButtonHidden ? imagePaths.size() : imagePaths.size() + 1;
        } else {
            return 0;
        }
    }

    public void setListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hx, parent, false);
        return new ImageViewHolder(itemView);
    }

    public void setImagePaths(List<String> paths) {
        // Null and empty paths are dropped.
        imagePaths.clear();
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                imagePaths.add(path);
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (imagePaths != null) {
            imagePaths.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // The index just past the last path is the add tile: a placeholder image with no type icon
        // or delete button.
        if (position == imagePaths.size()) {
            holder.imageView.setImageResource(R.drawable.i0);
            holder.typeIcon.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            File image = new File(imagePaths.get(position));
            MediaLoader.loadFileBitmap(context, holder.imageView, image);
            int type = MediaFile.resolveMediaType(imagePaths.get(position), 0);
            // Types 5 and 3 each get their own overlay icon; other types show none.
            if (type == 5 || type == 3) {
                holder.typeIcon.setImageResource(type == 5 ? R.drawable.ox : R.drawable.ow);
                holder.typeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.typeIcon.setVisibility(View.GONE);
            }
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        holder.imageView.setTag(position);
        holder.deleteButton.setTag(position);

        // deleteHidden hides the delete button even on media tiles.
        if (deleteHidden) {
            holder.deleteButton.setVisibility(View.GONE);
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private View deleteButton;
        private ImageView imageView;
        private ImageView typeIcon;

        public ImageViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.vo);
            imageView.setOnClickListener(v -> {
                final int position = (int) v.getTag();

                // For example, 4 paths lead to a request for 5 more.
                if (position == imagePaths.size()) {
                    if (listener != null) {
                        listener.onAddRequested(9 - imagePaths.size());
                    }
                } else if (position < imagePaths.size()) {
                    if (listener != null) {
                        listener.onImageClicked(imagePaths.get(position));
                    }
                }
            });
            typeIcon = (ImageView) itemView.findViewById(R.id.vr);
            deleteButton = itemView.findViewById(R.id.vk);
            deleteButton.setOnClickListener(v -> {
                int pos = (int) v.getTag();
                // The tag check skips a stale position. onImagesCleared fires when the last entry
                // is removed, before the grid is refreshed.
                if (pos < imagePaths.size()) {
                    imagePaths.remove(pos);
                    if (imagePaths.size() == 0 && listener != null) {
                        listener.onImagesCleared();
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    public interface OnImageActionListener {
        void onImagesCleared();

        void onAddRequested(int num);

        void onImageClicked(String imagePath);
    }
}
