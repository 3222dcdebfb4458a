/*
 * Shows a list of string labels and puts a check icon on each row whose text equals selectedLabel.
 * Each row's position is stored as its view tag during binding, and the click listener reads it
 * back to change the selection and redraw every row. Under the night skin, holders are given dark
 * backgrounds when they are created.
 */
package in.fenravo.ui.userCenter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.changeskin.SkinManager;

import in.fenravo.gp.R;

import java.util.ArrayList;
import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder> {

    private Context context;
    private List<String> items = new ArrayList<>();
    /**
     * Matching is by equals, so duplicate labels in the list all show the check at once.
     */
    private String selectedLabel = "";

    public LabelAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.iz, parent, false);
        return new LabelViewHolder(itemView);
    }

    public void setLabels(List<String> labels) {
        // The caller's list object itself is kept, so later changes to it show up here without a
        // notify.
        items = labels;
        notifyDataSetChanged();
    }


    public class LabelViewHolder extends RecyclerView.ViewHolder {

        private TextView labelText;
        private ImageView checkIcon;
        private View background;

        public LabelViewHolder(View itemView) {
            super(itemView);

            checkIcon = (ImageView) itemView.findViewById(R.id.eu);
            labelText = (TextView) itemView.findViewById(R.id.es);
            background = itemView.findViewById(R.id.j_);

            itemView.setOnClickListener(v -> {
                // The tag was set in onBindViewHolder. The bounds check covers a list that has
                // shrunk since that row was bound.
                int position = (int) v.getTag();
                if (position < items.size()) {
                    selectedLabel = items.get(position);
                    notifyDataSetChanged();
                }
            });

            // Night skin: switch to the dark background colours
            if (SkinManager.getInstance().needChangeSkin()) {
                background.setBackgroundColor(ContextCompat.getColor(context, R.color.base_page_bg_night));
                itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.base_list_item_bg_night));
            }
        }
    }

    @Override
    public void onBindViewHolder(LabelViewHolder holder, int position) {
        final String label = items.get(position);
        holder.labelText.setText(label);
        int visibility = label.equals(selectedLabel) ? View.VISIBLE : View.GONE;
        holder.checkIcon.setVisibility(visibility);
        holder.itemView.setTag(position);
    }

    public String getSelectedLabel() {
        return selectedLabel;
    }

    public void setSelectedLabel(String selectedLabel) {
        // Does not notify; call it before setLabels or refresh the list afterwards so the check
        // icon moves.
        this.selectedLabel = selectedLabel;
    }
}
