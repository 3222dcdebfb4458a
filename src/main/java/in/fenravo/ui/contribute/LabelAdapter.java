/*
 * Lists labels as "#name" entries followed by one trailing entry that asks the user to pick a
 * label. A click on a label records its id as selected, rebinds the list and reports the label,
 * while the trailing entry reports only that selection was requested. Each bound position is kept
 * as the text view's tag for the click handler.
 */
package in.fenravo.ui.contribute;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.changeskin.SkinManager;

import in.fenravo.data.network.entity.Label;
import in.fenravo.gp.R;

import java.util.ArrayList;
import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder> {

    private List<Label> labels = new ArrayList<>();
    private int selectedLabelId = 0;
    private OnLabelSelectListener listener;

    public LabelAdapter(Context context) {
    }

    @Override
    public int getItemCount() {
        // The extra row is the trailing entry, so an empty list still shows it.
        return labels.size() + 1;
    }

    public void setListener(OnLabelSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ik, parent, false);
        // The skin is applied to every newly inflated row.
        SkinManager.getInstance().injectSkin(itemView);
        return new LabelViewHolder(itemView);
    }

    public void setLabels(List<Label> labelList) {
        // The caller's list is kept by reference, not copied.
        labels = labelList;
        notifyDataSetChanged();
    }

    public void setSelectedLabelId(int selectedLabelId) {
        this.selectedLabelId = (selectedLabelId);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(LabelViewHolder holder, int position) {
        if (position == labels.size()) {
            holder.labelText.setText(R.string.select_label);
        } else {
            Label label = labels.get(position);
            holder.labelText.setText("#"+label.getLabelName());
        }

        holder.labelText.setTag(position);
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {

        private TextView labelText;

        public LabelViewHolder(View itemView) {
            super(itemView);
            labelText = (TextView) itemView.findViewById(R.id.sa);
            labelText.setOnClickListener(v -> {
                final int position = (int) v.getTag();
                // The position equal to the label count is the trailing entry.
                if (position == labels.size()) {
                    if (listener != null) {
                        listener.onSelectLabelClicked();
                    }
                } else if (position < labels.size()) {
                    if (listener != null) {
                        Label label = labels.get(position);
                        // selectedLabelId is updated only when a listener is set.
                        setSelectedLabelId(label.getLabelId());
                        listener.onLabelSelected(label);
                    }
                }
            });
        }
    }

    public interface OnLabelSelectListener {
        void onSelectLabelClicked();
        void onLabelSelected(Label label);

    }
}
