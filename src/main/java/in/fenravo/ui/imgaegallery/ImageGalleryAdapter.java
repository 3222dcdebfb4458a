/*
 * Holds the gallery's FenravoItems. addItems appends a batch, and insertItemsAt splices items in
 * at given positions. Each row's view is built from its fenravoType and is given the listener set
 * by setListener, so the listener must be set before rows are created. getAdjustedPosition turns
 * an adapter position into a content-only index for callers that count only real items.
 */
package in.fenravo.ui.imgaegallery;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.util.log.Logger;

import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ItemCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row's view type is its item's fenravoType. Type -1 has its own layout, and all other types
 * share one.
 */
public class ImageGalleryAdapter extends RecyclerView.Adapter<ImageGalleryAdapter.ImageGalleryViewHolder> {

    private List<FenravoItem> items = new ArrayList<>();
    private HomeItemListener listener;
    /**
     * Passed as tabId to every bind. It stays 0 unless setExtraType is called.
     */
    private int extraType;

    static class ImageGalleryViewHolder extends RecyclerView.ViewHolder {

        private ItemCallback view;

        public ImageGalleryViewHolder(View view) {
            super(view);
            if (view instanceof ItemCallback) {
                this.view = (ItemCallback) view;
            }
        }

        /**
         * Forwards every argument unchanged to the row view, if that view is an ItemCallback.
         */
        public void bind(int position, FenravoItem item, boolean isReset, boolean loadImage, int tabId, boolean withUserAction) {
            if (view != null) {
                view.bind(position, item, isReset, loadImage, tabId, withUserAction);
            }
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Many fenravoType values map to view types, but onCreateViewHolder only picks a different
        // layout for -1.
        return items.get(position).fenravoType;
    }

    /**
     * Rebinds every row, not just the appended range.
     */
    public void addItems(List<FenravoItem> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }


    @Override
    public ImageGalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;

        switch (viewType) {
            case -1:
                itemView = inflater.inflate(R.layout.h7, parent, false);
                break;

            default:
                itemView = inflater.inflate(R.layout.gp, parent, false);
                break;
        }

        if (itemView instanceof ItemCallback) {
            ((ItemCallback) itemView).setItemListener(listener);
        }

        return new ImageGalleryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ImageGalleryViewHolder holder, int position) {
        FenravoItem fenravoItem = items.get(position);
        // Always binds with reset, image loading and user action turned on, plus the current
        // extraType.
        holder.bind(position, fenravoItem, true, true, extraType, true);
    }

    public void setListener(HomeItemListener listener) {
        this.listener = listener;
    }

    public void setExtraType(int extraType) {
        this.extraType = extraType;
    }

    /**
     * Converts an adapter position into an index that skips the non-content item types before it.
     */
    public int getAdjustedPosition(int position) {
        // position must be below the item count. The loop includes position itself. For types
        // [3, -1, 2] and position 2, the result is 2 - 1 = 1.
        int adjusted = position;
        for (int i = 0; i <= position; ++i) {
            // Eight types lower the index: -1 through -6, 14 and 15. Every other type leaves it
            // unchanged.
            if (items.get(i).fenravoType == -1) {
                adjusted--;
            } else if (items.get(i).fenravoType == -2) {
                adjusted--;
            } else if (items.get(i).fenravoType == -3) {
                adjusted--;
            } else if (items.get(i).fenravoType == -4) {
                adjusted--;
            } else if (items.get(i).fenravoType == -5) {
                adjusted--;
            } else if (items.get(i).fenravoType == -6) {
                adjusted--;
            } else if (items.get(i).fenravoType == 14) {
                adjusted--;
            } else if (items.get(i).fenravoType == 15) {
                adjusted--;
            }
        }
        return adjusted;
    }

    public void insertItemsAt(List<FenravoItem> items, int[] positions, boolean fromSuperLayer) {
        // Does nothing when the list is still empty. Items can therefore only be spliced into a
        // list that has already loaded.
        if (items == null || positions == null || this.items.size() == 0) {
            return;
        }

        // Pairs items and positions by index, and any surplus in the longer array is ignored. For
        // example, 3 items with 2 positions inserts 2.
        int size = Math.min(items.size(), positions.length);

        // Positions are applied in order against the growing list, so each one refers to the list
        // after the earlier inserts. For example, [2, 4] on 5 items inserts at 2, then at 4 of the
        // 6-item list.
        for (int i = 0; i < size; i++) {
            Logger.info("addFenravoItemsAtPostion postion:" + positions[i]);

            // A position equal to the size appends the item, and anything beyond the size is
            // skipped.
            if (positions[i] > this.items.size()) {
                continue;
            } else if (fromSuperLayer && positions[i] < this.items.size()
                    && (this.items.get(positions[i]).fenravoType == -1
                    || this.items.get(positions[i]).fenravoType == -3)) {
                // For super-layer inserts, a slot already holding a type -1 or -3 item is treated
                // as taken and left alone.
                Logger.info("add adds error! duplicate postion:" + positions[i]);
                continue;
            }

            this.items.add(positions[i], items.get(i));
            // Notifying per item keeps the existing rows in place instead of redrawing everything.
            notifyItemInserted(positions[i]);
        }
    }

}
