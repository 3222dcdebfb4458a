/*
 * Shows ApplicationInfo entries as RecyclerView rows and forwards taps to one OnItemClickListener.
 * The layoutType fixed in the constructor picks the row kind for every row: 1 gives icon plus
 * name, and any other value gives icon only. Entries arrive through setApps, which redraws the
 * list, and clearApps drops them.
 */
package in.fenravo.social.u;

import android.content.pm.ApplicationInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.fenravo.gp.R;

import java.util.List;

public class ShareAppAdapter extends RecyclerView.Adapter {
    private List<ApplicationInfo> apps;

    /**
     * The constructor always overwrites this initial 1.
     */
    private int layoutType = 1;

    private OnItemClickListener listener;

    public ShareAppAdapter(int layoutType) {
        this.layoutType = layoutType;
    }

    @Override
    public int getItemCount() {
        // A null list, before setApps or after clearApps, counts as empty.
        return apps == null ? 0 : apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class decides how a row binds; each adapter creates only one kind.
        if (holder instanceof AppViewHolder) {
            ((AppViewHolder) holder).bind(apps.get(position));
        } else if (holder instanceof IconViewHolder) {
            ((IconViewHolder) holder).bind(apps.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        // viewType is ignored because getItemViewType is not overridden and all rows share
        // layoutType.
        if (layoutType == 1) {
            View view = inflater.inflate(R.layout.in, parent, false);
            viewHolder = new AppViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.ip, parent, false);
            viewHolder = new IconViewHolder(view);
        }
        return viewHolder;
    }

    protected class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView nameView;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.a64);
            nameView = (TextView) itemView.findViewById(R.id.a65);

            itemView.setOnClickListener(this);
        }

        public void bind(ApplicationInfo applicationInfo) {
            // icon is used as a drawable resource id and name as text, matching how
            // ShareChooserDialog fills its entries.
            iconView.setImageResource(applicationInfo.icon);
            nameView.setText(applicationInfo.name);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getLayoutPosition gives the row's position as currently laid out, which the
                // listener uses to index its own list.
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    protected class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;

        public IconViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.a66);

            itemView.setOnClickListener(this);
        }

        public void bind(ApplicationInfo applicationInfo) {
            iconView.setImageResource(applicationInfo.icon);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setApps(List<ApplicationInfo> apps) {
        // The list is kept by reference, not copied.
        this.apps = apps;
        notifyDataSetChanged();
    }

    public void clearApps() {
        // Empties the list in place, which also empties the caller's list since setApps kept the
        // same object, and then drops it. No redraw is requested.
        if (apps != null) {
            apps.clear();
            apps = null;
        }
    }

}
