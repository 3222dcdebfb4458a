/*
 * Creates and binds grid cells for Label items, each showing the label's image and its name with a
 * leading "#". Every cell carries its Label as the view tag. Taps go to the delegate's
 * itemClickListener with the cell view, so the listener can read the Label back from the tag.
 */
package in.fenravo.ui.explore;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.fenravo.data.network.entity.Label;
import in.fenravo.gp.R;
import in.fenravo.utils.MediaLoader;
import in.fenravo.widget.SquareImageView;

public class LabelItemDelegate extends ItemDelegate {

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.g9, parent,
                false);
        // The listener field is read at click time, so a listener set after holders were created
        // still receives the taps.
        view.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onClick(v);
        });
        return new LabelViewHolder(view);
    }


    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
        // Non-Label items leave the holder as it was.
        if (item instanceof Label) {
            LabelViewHolder labelHolder = (LabelViewHolder) holder;
            Label label = (Label) item;
            labelHolder.bind(label);
        }
    }

    static class LabelViewHolder extends RecyclerView.ViewHolder {
        private SquareImageView coverImage;
        private TextView titleView;

        public LabelViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.s1);
            titleView = itemView.findViewById(R.id.s7);
        }

        public void bind(Label label) {
            itemView.setTag(label);
            MediaLoader.loadBitmap(itemView.getContext(), coverImage, label
                    .getLabelImage(), null, 0);
            // For example, a label named music shows as "#music".
            titleView.setText(String.format("#%s", label.getLabelName()));
        }
    }
}
