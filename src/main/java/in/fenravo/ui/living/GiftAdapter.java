/*
 * Shows gifts as grid cells, from a private copy of the list passed to the constructor.
 * onCreateViewHolder inflates each cell and attaches the shared click listener if one is set. bind
 * fills the price text and icon, then stores the GiftDetail as the cell's view tag, which is how
 * click handlers find the tapped gift.
 */
package in.fenravo.ui.living;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.fenravo.gp.R;
import in.fenravo.utils.MediaLoader;

import java.util.ArrayList;
import java.util.List;

class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {

    private View.OnClickListener clickListener;
    /**
     * Filled once by the constructor and never changed afterwards, so getItemCount stays fixed for
     * the adapter's life.
     */
    private List<GiftDetail> gifts = new ArrayList<>();

    class GiftViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView priceText;

        public GiftViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.mc);
            priceText = (TextView) itemView.findViewById(R.id.mb);
        }

        public void bind(int position, GiftDetail data) {

            // Only a value of exactly 1 gets the fixed singular label; any other value, including
            // 0 or a negative one, is passed as the argument of the format string resource.
            if (data.getGiftValue() == 1) {
                priceText.setText("1 pea");
            } else {
                priceText.setText(String.format(itemView.getContext().getString(R.string.gift_onions), data.getGiftValue()));
            }

            // Set on every bind because a recycled view still carries the previous gift;
            // GiftDialog's click and attach listeners read this tag.
            itemView.setTag(data);

            if (itemView != null && itemView.getContext() != null) {
                MediaLoader.loadBitmap(itemView.getContext(), icon, data.getResourceUrl(), null, 0);
            }

        }
    }

    public GiftAdapter(List<GiftDetail> gifts) {
        this.gifts.clear();
        this.gifts.addAll(gifts);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    @Override
    public void onBindViewHolder(GiftViewHolder holder, int position) {
        holder.bind(position, gifts.get(position));
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.gb, parent, false);
        // The listener is attached only when a cell is created, so setClickListener must run
        // before the RecyclerView first creates holders, or earlier cells never get it.
        if (clickListener != null) {
            itemView.setOnClickListener(clickListener);
        }

        return new GiftViewHolder(itemView);
    }

}
