/*
 * Holds the collection list's FenravoItem rows and binds each one to a view inflated from a single
 * layout, passing the listener to any view that implements ItemCallback. editMode reaches every
 * row through ItemViewHolder.bind, so setEditMode redraws all rows, and leaving edit mode also
 * clears isSelected on every item. Pages arrive through addItems, the only method that notifies a
 * ranged insert; removals and mode changes redraw the whole list.
 */
package in.fenravo.ui.userCollect;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ItemCallback;

import java.util.ArrayList;
import java.util.List;

public class UserCollectAdapter extends RecyclerView.Adapter<UserCollectAdapter.ItemViewHolder> {
    private List<FenravoItem> items;
    private HomeItemListener listener;
    private boolean editMode = false;

    public UserCollectAdapter() {
        items = new ArrayList<>();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Stays null when the root view is not an ItemCallback, and bind then does nothing.
         */
        private ItemCallback itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            if (itemView instanceof ItemCallback) {
                this.itemView = (ItemCallback) itemView;
            }
        }

        public void bind(int position, FenravoItem item) {
            if (itemView != null) {
                itemView.bind(position, item, true, editMode, -105);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's fenravoType. The fragment's pool limits for types 3 and 5 rely
        // on this, even though every type inflates the same layout.
        return items.get(position).fenravoType;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is handed over only when a view is created, so setListener must run before
        // the first view is inflated.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.it, parent, false);
        if (itemView instanceof ItemCallback) {
            ((ItemCallback) itemView).setItemListener(listener);
        }
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(HomeItemListener listener) {
        this.listener = listener;
    }

    /**
     * Sends no notification, so the next addItems starts from 0 and triggers a full refresh.
     */
    public void clear() {
        items.clear();
    }

    public FenravoItem getItem(int position) {
        // With 4 items, position 3 returns the last item and position 4 returns null.
        if (items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    public void removeItems(List<FenravoItem> removed) {
        // removeAll matches by equals and drops every matching entry.
        items.removeAll(removed);
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            for (FenravoItem item : items) {
                item.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    public void addItems(List<FenravoItem> fenravoItems) {
        int start = items.size();
        items.addAll(fenravoItems);
        // The first batch triggers a full refresh. Later batches notify the new range as inserted,
        // for example start 10 and count 10 after adding 10 to 10 items.
        if (start == 0) {
            notifyDataSetChanged();
        } else if (start > 0 && fenravoItems.size() > 0) {
            notifyItemRangeInserted(start, fenravoItems.size());
        }
    }

    public void removeItem(FenravoItem fenravoItem) {
        // Unlike removeItems, this removes only the first equal entry.
        items.remove(fenravoItem);
        notifyDataSetChanged();
    }
}
