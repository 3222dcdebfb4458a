/*
 * Serves a list of FileItem entries to a RecyclerView in one of two item styles, fixed by the view
 * type given at construction. Type 0 inflates LocalStatusItemLayout rows that bind and report
 * actions themselves. Any other type uses StatusViewHolder, which loads a thumbnail, shows a badge
 * for videos, and has a checkbox for selection. The click listener is handed to each holder when
 * it is created, so setItemClickListener must be called before the first holders are made. Checked
 * items are tracked as layout positions in one list shared by all holders. A Boolean payload
 * switches selection mode without a full rebind.
 */
package in.fenravo.ui.whatsappstatus;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FileItem;
import in.fenravo.bean.MediaFile;
import in.fenravo.gp.R;
import in.fenravo.utils.MediaLoader;
import in.fenravo.widget.LocalStatusItemLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * adapter for status list, response for status item click events
 */
public class StatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FileItem> statusItems = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * This is one style for the whole adapter. onCreateViewHolder ignores its own viewType
     * argument and reads this field instead.
     */
    private int viewType = 0;
    private boolean selectionMode = false;
    /**
     * Holds the layout positions of checked rows. onCheckedChanged writes it and bind reads it to
     * restore each checkbox.
     */
    private List<Integer> selectedPositions = new ArrayList<>();

    private Context context;

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter. A null list starts the adapter empty.
     */
    public StatusAdapter(Context context, List<FileItem> items, int viewType) {
        this.context = context;
        statusItems.clear();
        if (items != null) {
            statusItems.addAll(items);
        }
        this.viewType = viewType;
    }

    @Override
    public int getItemCount() {
        return statusItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.d("WhatsappStatusSaverAdapter: onBindViewHolder " + position);
        FileItem statusInfo = statusItems.get(position);
        ((BindableHolder) holder).bind(context, statusInfo);
    }

    /**
     * A non-empty payload list is expected to start with a Boolean selection-mode flag. True
     * clears and shows the checkbox, false hides it, and the image is not reloaded.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            boolean selectionmode = (Boolean) payloads.get(0);
            if (holder instanceof StatusViewHolder) {
                if (selectionmode) {
                    ((StatusViewHolder) holder).checkBox.setChecked(false);
                    ((StatusViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
                } else {
                    ((StatusViewHolder) holder).checkBox.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.d("WhatsappStatusSaverAdapter :" + viewType + " type :" + this.viewType);
        RecyclerView.ViewHolder viewHolder;
        BindableHolder bindableHolder;
        if (this.viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.hl, parent, false);
            LayoutItemViewHolder layoutHolder = new LayoutItemViewHolder(view);
            viewHolder = layoutHolder;
            bindableHolder = layoutHolder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.ii, parent, false);
            StatusViewHolder statusHolder = new StatusViewHolder(view);
            viewHolder = statusHolder;
            bindableHolder = statusHolder;
        }
        // The listener is captured now. Calling setItemClickListener later does not reach holders
        // that already exist.
        bindableHolder.setListener(listener);
        return viewHolder;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Finds the item by equals. The index is taken before removal so that notifyItemRemoved
     * animates the right row. An absent item changes nothing.
     */
    public void removeStatus(FileItem item) {
        if (statusItems != null) {
            int position = statusItems.indexOf(item);
            Logger.d("deleteStatusInfo " + position);
            if (position >= 0) {
                statusItems.remove(item);
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * New items go to the top, and position 0 is notified so the grid shows them there.
     */
    public void addStatus(FileItem item) {
        if (statusItems != null) {
            statusItems.add(0, item);
        }
        notifyItemInserted(0);
    }

    /**
     * A null or empty list leaves the current items in place. No change is notified here, so the
     * caller must notify, as SavedStatusFragment does.
     */
    public void setStatuses(List<FileItem> items) {
        if (items != null && !items.isEmpty()) {
            statusItems.clear();
            statusItems.addAll(items);
        }
    }

    private class StatusViewHolder extends RecyclerView.ViewHolder implements BindableHolder, View.OnClickListener,
        View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
        private ImageView thumbnail;
        private ImageView videoBadge;
        private OnItemClickListener listener;
        private CheckBox checkBox;

        public StatusViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.a6x);
            videoBadge = (ImageView) itemView.findViewById(R.id.a77);
            checkBox = (CheckBox) itemView.findViewById(R.id.a75);
            // The checkbox's visibility at creation follows selectionMode. Later switches arrive
            // through the payload bind.
            if (selectionMode) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void bind(Context context, FileItem statusInfo) {
            MediaLoader.loadFileBitmap(context, thumbnail, new File(statusInfo.getPath()));
            Logger.d("bindStatus :" + statusInfo.getPath());
            int type = MediaFile.resolveMediaType(statusInfo.getPath(), 0);
            // media type 5 marks a video
            if (type == 5) {
                videoBadge.setVisibility(View.VISIBLE);
            } else {
                videoBadge.setVisibility(View.GONE);
            }
            // Restores the check state from selectedPositions before the listeners are set again.
            // The isPressed test in onCheckedChanged keeps this programmatic change from editing
            // the selection.
            checkBox.setChecked(selectedPositions.contains(getLayoutPosition()));
            setupListeners();
        }

        @Override
        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long click unconsumed.
            return false;
        }


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Logger.d("onCheckedChanged :" + getLayoutPosition());
            // Only changes made by a user's press count. Programmatic changes from bind or from
            // the payload path would otherwise add or drop positions.
            if (!buttonView.isPressed()) {
                return;
            }
            if (isChecked) {
                if (!selectedPositions.contains(getLayoutPosition())) {
                    selectedPositions.add(getLayoutPosition());
                }
            } else {
                if (selectedPositions.contains(getLayoutPosition())) {
                    // Boxing selects remove(Object). remove(3) would drop the element at index 3
                    // instead of the value 3.
                    selectedPositions.remove(Integer.valueOf(getLayoutPosition()));
                }
            }
        }

        public void setupListeners() {
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            checkBox.setOnCheckedChangeListener(this);
        }
    }

    private class LayoutItemViewHolder extends RecyclerView.ViewHolder implements BindableHolder {

        public LayoutItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Context context, FileItem statusInfo) {
            // Only a LocalStatusItemLayout root is bound. Any other root view is left as inflated.
            if (itemView instanceof LocalStatusItemLayout) {
                ((LocalStatusItemLayout) itemView).bind(statusInfo, getLayoutPosition());
            }
        }

        @Override
        public void setListener(OnItemClickListener listener) {
            if (itemView instanceof LocalStatusItemLayout) {
                ((LocalStatusItemLayout) itemView).setActionListener(listener);
            }
        }
    }

    /**
     * Lets onBindViewHolder and onCreateViewHolder treat both holder types the same way.
     */
    private interface BindableHolder {
        void bind(Context context, FileItem statusInfo);

        void setListener(OnItemClickListener listener);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemAction(View view, int position, FileItem item, int actionId);
    }
}
