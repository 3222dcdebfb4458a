/*
 * Feeds RecommendData rows to a RecyclerView in which every row uses one view type, set together
 * with the list by setData. onCreateViewHolder picks a layout from that type and passes the
 * current callback to any view that implements DataCallback. onBindViewHolder then hands each
 * holder its position, the type, its data and the list size. setCallback must run before holders
 * are created, because the listener is handed over only at creation.
 */
package in.fenravo.ui.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.util.log.Logger;

import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.gp.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until setData is first called.
     */
    private List<RecommendData> items = new ArrayList<>();

    private CardActionListener callback;
    /**
     * Shared view type for all rows. It stays 0 until setData sets it.
     */
    private int showType;

    public RecommendAdapter(Context context) {
    }


    /**
     * Views that already exist keep the listener they were given when created.
     */
    public void setCallback(CardActionListener callback) {
        this.callback = callback;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so pooled holders made for an earlier showType are
        // not reused after setData changes it.
        return showType;
    }

    public void setData(List<RecommendData> items, int showType) {
        // Stores the caller's list by reference rather than copying it.
        this.items = items;
        this.showType = showType;
        // Redraws every row, since both the list and the shared type may have changed.
        notifyDataSetChanged();
    }

    public class RecommendViewHolder extends RecyclerView.ViewHolder {

        private DataCallback view;

        public RecommendViewHolder(View view) {
            super(view);
            // Views that do not implement DataCallback leave the field null, and bind then does
            // nothing.
            if (view instanceof DataCallback) {
                this.view = (DataCallback) view;
            }
        }

        public void bind(int position, int type, RecommendData recommendData, int maxCount) {
            Logger.debug("position : " + position + " rcmdData: " + recommendData);
            if (view != null) {
                view.onDataLoaded(position, type, recommendData, maxCount);
            }
        }
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View itemView;
        Logger.debug("onCreateViewHolder showType:" + showType);
        // Reads the field rather than viewType; the two are equal because getItemViewType returns
        // showType. Cases 0 and 2 share one layout, and 1 and 3 share another. Any other value,
        // such as 5, falls to the default layout.
        switch (showType) {
            case 0:
                itemView = inflater.inflate(R.layout.ie, parent, false);
                View googleView = inflater.inflate(R.layout.i7, parent, false);

                break;
            case 1:
                itemView = inflater.inflate(R.layout.i_, parent, false);
                break;
            case 2:
                itemView = inflater.inflate(R.layout.ie, parent, false);
                break;
            case 4:
                itemView = inflater.inflate(R.layout.i6, parent, false);
                break;
            case 3:
                itemView = inflater.inflate(R.layout.i_, parent, false);
                break;

            case 7:
                itemView = inflater.inflate(R.layout.ib, parent, false);
                break;

            case 8:
                itemView = inflater.inflate(R.layout.i8, parent, false);
                break;

            default:
                itemView = inflater.inflate(R.layout.hb, parent, false);
                break;
        }

        if (itemView instanceof DataCallback) {
            ((DataCallback) itemView).setActionListener(callback);
        }

        return new RecommendViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecommendViewHolder holder, int position) {
        RecommendData recommendData = items.get(position);
        Logger.debug("onBindViewHolder position:" + position + " recommendData:" + recommendData);
        // The list size is passed as maxCount, so each view can tell how many rows there are.
        holder.bind(position, showType, recommendData, items.size());

    }
}
