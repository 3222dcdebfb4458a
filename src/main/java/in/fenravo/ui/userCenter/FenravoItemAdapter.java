/*
 * Backs a RecyclerView list of FenravoItem rows, inflating a layout chosen by each item's type and
 * handing binding to the row view when it implements ItemCallback. Items are appended, inserted at
 * given positions, removed or cleared through methods that each notify the RecyclerView of the
 * change. Three flags live on the adapter: showStatus is read when rows are created and when items
 * are added, while selectMode and editing are passed into every bind. SpaceItemDecoration puts a
 * bottom gap under data rows, and getRealPosition turns a list position into a count that skips
 * some rows.
 */
package in.fenravo.ui.userCenter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ItemCallback;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.UserCenterItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a user's item feed. Each row's view type is the item's fenravoType, and selection
 * state is kept on each item.
 */
public class FenravoItemAdapter extends RecyclerView.Adapter<FenravoItemAdapter
        .ItemViewHolder> {
    /**
     * List order is adapter position order; every position-based method indexes straight into this
     * list.
     */
    private List<FenravoItem> items = new ArrayList<>();
    /**
     * Changed only through setSelectMode, which does not notify, so a new value reaches only rows
     * bound after the change.
     */
    private boolean selectMode;
    private HomeItemListener itemListener;
    /**
     * Only applied at row creation and in addItems, so turning it on later affects neither rows
     * already created nor items already in the list.
     */
    private boolean showStatus = false;
    private boolean editing = false;

    public void setItemListener(HomeItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        // Leaving edit mode clears isSelected on every item, so the next edit session starts with
        // nothing selected; the full refresh then rebinds all rows with the new flag.
        if (!editing) {
            for (FenravoItem item : items) {
                item.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    public boolean isEditing() {
        return editing;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The raw fenravoType is the view type, so every type value used by items needs a case in
        // onCreateViewHolder or it falls to the default layout.
        FenravoItem item = items.get(position);
        return item.fenravoType;
    }


    public void addItems(List<FenravoItem> list) {
        // Media URLs are rewritten only while showStatus is on, so setShowStatus must be called
        // before addItems.
        if (showStatus) {
            CommonUtils.updateLocalMediaUrls(list);
        }

        int previousSize = items.size();
        items.addAll(list);

        // Appending to an empty list refreshes everything. Otherwise the rows from the old end are
        // notified as inserted, and an empty append notifies nothing.
        if (previousSize == 0) {
            notifyDataSetChanged();
        } else if (previousSize > 0 && list.size() > 0) {
            notifyItemRangeInserted(previousSize, list.size());
        }


    }

    /**
     * Removal uses FenravoItem equality. The removed rows can be scattered, so the whole list is
     * refreshed instead of notifying ranges.
     */
    public void removeItems(List<FenravoItem> list) {
        items.removeAll(list);
        notifyDataSetChanged();
    }

    @Override
    public FenravoItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup
                                                                      parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent
                .getContext());
        View view = null;
        // Types -3 and -1 each get their own layout, types 1 to 5 and 7 to 13 share one layout,
        // and any other value, such as 6, 0 or -2, gets the default layout.
        switch (viewType) {
            case -3:
                view = layoutInflater.inflate(R.layout.h8, parent,
                        false);
                break;
            case -1:
                view = layoutInflater.inflate(R.layout.h7, parent,
                        false);
                break;


            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                view = layoutInflater.inflate(R.layout.is, parent, false);
                break;
            default:
                view = layoutInflater.inflate(R.layout.hb, parent, false);
                break;
        }

        // A recycled row keeps the showStatus value it was created with, even if setShowStatus is
        // called afterwards.
        if (view instanceof UserCenterItemLayout) {
            ((UserCenterItemLayout) view).setShowStatus(showStatus);
        }

        // The listener is handed over at creation, so setItemListener must be called before the first
        // rows are created.
        if (view instanceof ItemCallback) {
            ((ItemCallback) view).setItemListener(itemListener);
        }

        return new ItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int
            position) {
        // Each bind receives the current selectMode and editing flags, so a full refresh is enough
        // to push new flag values to all visible rows.
        holder.bind(position, items.get(position), selectMode, editing);
    }

    // Items whose status is not 1, and the -1/-2/-3 entry types, are not counted
    public int getRealPosition(int position) {
        // Counting covers indexes 0 through position inclusive. Example: rows [status 1 type 1,
        // status 1 type -1, status 0 type 1, status 1 type 2] with position 3 lose one for the
        // type -1 row and one for the status 0 row, giving 3 - 2 = 1.
        int realPosition = position;
        for (int i = 0; i <= position; i++) {
            FenravoItem item = items.get(i);
            if (item.status == 1) {
                if (item.fenravoType == -3 || item
                        .fenravoType ==
                        -1 || item.fenravoType ==
                        -2) {
                    realPosition--;
                }

            } else {
                realPosition--;
            }
        }

        return realPosition;
    }


    /**
     * Writes the tab number and the comma-separated fenravoId of every row, in list order, to the
     * debug log.
     */
    public void logItems(int tab) {

        StringBuffer buffer = new StringBuffer();
        buffer.append("tab ").append(tab).append(' ');
        for (FenravoItem item : items) {
            buffer.append(',').append(item.fenravoId);
        }


        Logger.d(buffer.toString());
    }


    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Only the first equal element is removed, and the whole list is refreshed.
     */
    public void removeItem(FenravoItem item) {
        items.remove(item);
        notifyDataSetChanged();
    }


    /**
     * Pairs list.get(i) with positions[i] for the shorter of the two arrays and inserts in that
     * order, so each insert shifts the rows after it and later positions apply to the list as it
     * already stands.
     */
    public void insertItems(List<FenravoItem> list, int[] positions,
                            boolean isDuplicateRemove) {

        if (list == null) {
            return;
        }

        if (positions == null) {
            return;
        }

        // With no rows yet, nothing is inserted at all; items must be added first.
        if (items.size() == 0) {
            return;
        }

        int minimum = Math.min(list.size(), positions.length);
        for (int index = 0; index < minimum;
             index++) {
            // A position equal to the current size appends at the end, and a larger one is skipped
            // without a log entry.
            if (positions[index] <= items.size()) {
                // With isDuplicateRemove, an insert is skipped and logged when the row already at
                // that position has type -1 or -3. Example: positions {2} where row 2 has type -1
                // inserts nothing. A position equal to size skips this check because there is no
                // row there to compare.
                if (isDuplicateRemove && positions[index] < items.size() &&
                        (items
                                .get(positions[index]).fenravoType ==
                                -1 ||
                                items.get(positions[index]).fenravoType ==
                                        -3)) {
                    Logger.e("add adds error! duplicate postion:" +
                            positions[index]);
                    continue;
                }
                items.add(positions[index], list.get(index));
            }
        }
        notifyDataSetChanged();
    }


    public FenravoItem getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        if (items.size() > position) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }

    public static class SpaceItemDecoration extends RecyclerView
            .ItemDecoration {

        /**
         * Bottom offset in pixels, as RecyclerView item offsets are; the constructor replaces the
         * default of 20.
         */
        int space = 20;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {

            int position;
            // XRecyclerView lists go through XRecyclerViewUtils to get the data position; other
            // lists use the adapter position.
            if (parent instanceof XRecyclerView) {
                position = XRecyclerViewUtils.getDataPosition((XRecyclerView)
                        parent, view);
            } else {
                position = parent.getChildAdapterPosition(view);
            }
            // A row with no data position (negative) gets no gap, so only rows with a data
            // position are spaced.
            if (position < 0) {
                outRect.set(0, 0, 0, 0);

            } else {
                outRect.set(0, 0, 0, space);
            }

        }
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Stays null when the inflated root is not an ItemCallback, and bind then does nothing for
         * that row.
         */
        private ItemCallback itemLayout;


        public ItemViewHolder(View itemView) {
            super(itemView);

            if (itemView instanceof ItemCallback) {
                itemLayout = (ItemCallback) itemView;
            }
        }

        public void bind(int position, FenravoItem item, boolean selectMode,
                         boolean editing) {

            if (itemLayout != null) {
                itemLayout.bind(position, item, selectMode, editing, -102);
            }

        }


    }
}
