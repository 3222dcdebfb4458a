/*
 * Shows String items as text tags. When a holder is created it rounds its divider view's
 * background to 8dp corners and tints it #eeeeee. Binding only sets the text. Clicks on the
 * divider go to the delegate's itemClickListener, with the divider as the view.
 */
package in.fenravo.ui.explore;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.fenravo.gp.R;
import in.fenravo.utils.CommonUtils;

public class TagItemDelegate extends ItemDelegate {

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ir, parent,
                false);
        return new TagViewHolder(view);
    }


    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
        TagViewHolder tagHolder = (TagViewHolder) holder;
        // Non-String items keep whatever text the recycled holder showed before.
        if (item instanceof String) {
            tagHolder.textView.setText(String.valueOf(item));
        }
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private View divider;

        public TagViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.a95);
            textView = itemView.findViewById(R.id.rf);
            // The cast needs the layout to give the divider a GradientDrawable background,
            // otherwise construction throws ClassCastException.
            GradientDrawable background = (GradientDrawable) divider.getBackground();
            background.setCornerRadius(CommonUtils.dpToPx(8));
            ColorStateList tintList = ColorStateList.valueOf(Color.parseColor("#eeeeee"));
            DrawableCompat.setTintList(DrawableCompat.wrap(background), tintList);
            // Only the divider is clickable here, and the listener gets the divider view rather
            // than the whole item view.
            divider.setOnClickListener(v -> {
                if (itemClickListener != null) itemClickListener.onClick(divider);
            });
        }
    }
}
