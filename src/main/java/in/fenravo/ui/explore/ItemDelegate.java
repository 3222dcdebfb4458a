package in.fenravo.ui.explore;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Creates and binds view holders for one item class in ExploreAdapter. Subclasses forward row
 * clicks to itemClickListener when it is set.
 */
public abstract class ItemDelegate {
    public OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Create an appropriate view holder.
     *
     * @return The created view holder for the specified view type
     */
    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type);

    /**
     * Bind data object to the view holder.
     *
     * @param holder   The view holder to be bound
     * @param position The adapter position of the item
     * @param item     The data object
     */
    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object item);

    public interface OnItemClickListener {
        void onClick(View view);
    }
}
