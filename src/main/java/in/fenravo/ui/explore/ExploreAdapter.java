package in.fenravo.ui.explore;

import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a mixed list of objects by handing each to an ItemDelegate registered under the item's
 * exact runtime class name. A row's view type is the index of its delegate in the ArrayMap.
 * onCreateViewHolder turns that index back into the delegate with valueAt, while onBindViewHolder
 * looks the delegate up again by class name.
 */
public class ExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Object> items;
    private ArrayMap<String, ItemDelegate> delegates;

    public ExploreAdapter() {
        items = new ArrayList<>();
        delegates = new ArrayMap<>();
    }

    public void registerDelegate(String itemTypeName, ItemDelegate delegate) {
        if (!TextUtils.isEmpty(itemTypeName) && delegate != null) {
            // A second registration under the same name replaces the first. Adding a name can
            // shift the indices that serve as view types, so registering after rows exist changes
            // their types.
            delegates.put(itemTypeName, delegate);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);
        Logger.d(" getItemViewType " + position + " , " + object.getClass().getName());
        // Subclass instances do not match a name registered for their parent class.
        return delegates.indexOfKey(object.getClass().getName());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.d("onBindViewHolder :" + holder + ", " + position);
        Object object = items.get(position);
        ItemDelegate delegate = delegates.get(object.getClass().getName());
        // Items with no registered delegate are left unbound.
        if (delegate != null) {
            delegate.bindViewHolder(holder, position, object);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.d("onCreateViewHolder :" + viewType);
        ItemDelegate delegate = delegates.valueAt(viewType);
        RecyclerView.ViewHolder holder = delegate == null ? null : delegate.createViewHolder
                (parent, viewType);
        // New holders get the current skin applied once here, at creation.
        if (holder != null)
            SkinManager.getInstance().injectSkin(holder.itemView);
        return holder;
    }

    public void setItems(List list) {
        // A null or empty list is ignored and the old items stay on screen. Otherwise the whole
        // list is replaced and fully redrawn.
        if (list != null && !list.isEmpty()) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }
}
