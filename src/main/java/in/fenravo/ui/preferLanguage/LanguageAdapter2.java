/*
 * Shows a list of Language entries in a RecyclerView, one row per entry, with a check icon on the
 * selected row and right-to-left layout for one specific label. setItems replaces the whole list
 * and redraws every row. setSelectedPosition only stores an index, so the check moves only when
 * rows are bound again. Each bind hands the current listener and item to the holder, and the row's
 * click handler reads them at click time, so a recycled row reports the item it shows now.
 */
package in.fenravo.ui.preferLanguage;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.data.network.entity.Language;
import in.fenravo.gp.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter2 extends RecyclerView.Adapter<LanguageAdapter2.LanguageViewHolder> {


    /**
     * Starts empty so getItemCount returns 0 before setItems runs; setItems then keeps the
     * caller's list object itself.
     */
    private List<Language> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<Language> items) {
        this.items = items;
        notifyDataSetChanged();
    }



    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.i1, parent, false);
        return new LanguageViewHolder(view);
    }

    /**
     * -1 matches no adapter position, so no row shows the check until a selection is stored.
     */
    private int selectedPosition = -1;

    /**
     * Does not notify the adapter; the check moves only when rows are rebound, for example after
     * setItems.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        final Language item = items.get(position);
        Logger.d("jdoe_lang:"+item.getText()+"--"+item.getValue());
        holder.titleView.setText(item.getText());
        // Both visibility branches are needed because holders are recycled; without the GONE
        // branch a reused row could keep an old check.
        if(position == selectedPosition){
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        holder.bind(listener, item);
        if (TextUtils.equals(item.getText(), "اردو")) {// Urdu is laid out right to left
            holder.container.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            // Resetting to inherit matters for recycled holders: a row that once showed the
            // right-to-left label would otherwise keep that direction.
            holder.container.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
        }
    }


    class LanguageViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public TextView titleView;
        public ImageView checkIcon;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.sq);
            titleView = (TextView) itemView.findViewById(R.id.ss);
            checkIcon = (ImageView) itemView.findViewById(R.id.sp);
            // The lambda reads the holder's item and listener fields when clicked, not when
            // created, so it uses the latest bind; before any bind the listener is null and a
            // click does nothing.
            container.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(v, item);
                }
            });
        }

        public Language item;

        public OnLanguageClickListener listener;

        public void bind(OnLanguageClickListener listener, Language item) {
            this.listener = listener;
            this.item = item;
        }
    }

    /**
     * Reaches holders only through bind, so a listener set after rows are bound applies to each
     * row on its next bind.
     */
    private OnLanguageClickListener listener;

    public void setOnItemClickListener(OnLanguageClickListener listener) {
        this.listener = listener;
    }

    public interface OnLanguageClickListener {
        void onItemClick(View view, Language item);
    }


}
