/*
 * Binds a list of MediaFile entries to grid cells, each showing a thumbnail loaded from the
 * entry's file and an overlay icon only for media types 3 and 5. setItems swaps in a whole new
 * list and redraws every cell. onBindViewHolder stores each cell's adapter position as its view
 * tag, and the view holder forwards every cell click to the single listener given to
 * setOnItemClickListener, which can read that tag to find the entry.
 */
package in.fenravo.ui.userSave;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import in.fenravo.bean.MediaFile;
import in.fenravo.gp.R;
import in.fenravo.utils.MediaLoader;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder>{
    /**
     * Starts empty so the grid shows no cells until setItems is called.
     */
    private List<MediaFile> items=new ArrayList<>();
    private Context context;
    private View.OnClickListener clickListener;

    public MediaAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<MediaFile> items) {
        // Keeps the caller's list object itself, and getItems hands back that same object.
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public MediaAdapter.MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.j0, parent, false);
        return new MediaViewHolder(view);
    }

    public List<MediaFile> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        MediaFile item=items.get(position);
        MediaLoader.loadFileBitmap(context,holder.thumbnail,item.getFile());
        if (item.getMediaType() == 3) { // gif
            holder.typeIcon.setImageResource(R.drawable.ow);
            holder.typeIcon.setVisibility(View.VISIBLE);
        } else if (item.getMediaType() == 5) { // 视频
            holder.typeIcon.setImageResource(R.drawable.ox);
            holder.typeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.typeIcon.setVisibility(View.GONE);
        }
        // Each bind rewrites the tag, so a click reports the cell's position in the list that was
        // last bound.
        holder.itemView.setTag(position);
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView thumbnail;
        ImageView typeIcon;
        public MediaViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.thumbnail=itemView.findViewById(R.id.vn);
            this.typeIcon=itemView.findViewById(R.id.vr);
        }

        @Override
        public void onClick(View v) {
            // The listener field is read at click time, so a listener set after cells were created
            // still receives their clicks; with none set, clicks are dropped.
            if(clickListener!=null)
                clickListener.onClick(v);
        }
    }
}
