/*
 * Drives a RecyclerView that shows up to six optional leading rows followed by one row per
 * FenravoItem. getItemCount, getItemViewType and onBindViewHolder each account for the leading
 * rows, and the last two walk them in the same order (header, FineLargeCard, title, label strip,
 * search entry, file section), subtracting one per present row to reach the data index, so they
 * must change together. onCreateViewHolder maps each view type to a layout and hands itemListener
 * to rows implementing ItemCallback, which ItemViewHolder.bindItem later binds. The setters for
 * leading rows and flags send no change notification, while each method that changes items
 * notifies RecyclerView after changing them.
 */
package in.fenravo.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.fineadsdk.ui.FineLargeCard;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.fenravo.bean.FileGroup;
import in.fenravo.bean.FileItem;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.NamedItem;
import in.fenravo.data.network.entity.Label;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.explore.CardItemDelegate;
import in.fenravo.ui.explore.ExploreAdapter;
import in.fenravo.ui.explore.ItemDelegate;
import in.fenravo.ui.explore.TagItemDelegate;
import in.fenravo.ui.label.FenravoLabelDetailActivity;
import in.fenravo.ui.label.FenravoLabelListActivity;
import in.fenravo.ui.search.FenravoSearchActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.SpacingItemDecoration2;

import java.util.ArrayList;
import java.util.List;
import pub.devrel.easypermissions.EasyPermissions;

public class HomeFeedAdapter extends RecyclerView.Adapter<HomeFeedAdapter.ItemViewHolder> {
    /**
     * Captured by ExploreSectionHolder's card delegates when that holder is built, so setting it
     * later reaches only onClick and the tag delegates registered in bindSection.
     */
    private ItemDelegate.OnItemClickListener itemClickListener;
    /**
     * Feed items only; a row's index here is its adapter position minus the leading rows present.
     */
    private List<FenravoItem> items = new ArrayList<>();
    /**
     * Handed to ItemCallback rows when they are created, so a later setItemListener call does not
     * reach rows that already exist; the label strip's click handler also does nothing while it is
     * null.
     */
    private HomeItemListener itemListener;
    private boolean editable = false;
    private boolean selectable;
    private boolean inlineActions = false;
    /**
     * Passed to every bound feed row; tab 10 also makes onCreateViewHolder mark its holders not
     * recyclable.
     */
    private int tabId = -100;
    private View.OnClickListener moreClickListener;
    /**
     * Ids added through insertItem, which uses them to skip repeats; appendItems, prependItems and
     * insertItemsAt neither check nor add to it.
     */
    private List<Integer> seenIds = new ArrayList<>();
    /**
     * A non-empty list adds one label strip row, bound as the labels plus a trailing "more"
     * string.
     */
    private List<Label> labels = new ArrayList<>();
    /**
     * When set, adds one FineLargeCard row whose id comes from cosInfo.getName().
     */
    private NamedItem cosInfo;
    /**
     * A non-empty title adds one row whose view, if a TextView, shows it.
     */
    private String title;
    private boolean showSearchEntry;
    /**
     * When set, adds one row bound by ExploreSectionHolder.
     */
    private FileGroup section;
    /**
     * Adds a leading header row that is never bound.
     */
    private boolean hasHeader;

    public List<FenravoItem> getItems() {
        return items;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    @Override
    public int getItemCount() {
        // Feed items plus one for each present leading row; for example 20 items with a header and
        // a title give 22.
        return items.size()
                + (TextUtils.isEmpty(title) ? 0 : 1)
                + (labels.isEmpty() ? 0 : 1)
                + (section == null ? 0 : 1)
                + (showSearchEntry ? 1 : 0)
                + (cosInfo == null ? 0 : 1)
                + (hasHeader ? 1 : 0);
    }

    /**
     * Feed rows report their item's fenravoType, so item types must stay clear of 16 to 21 or they
     * get those rows' layouts.
     */
    @Override
    public int getItemViewType(int position) {
        // Optional header rows come before the feed items
        int adjusted = position;
        // Leading rows report fixed types: header 21, FineLargeCard 20, title 16, labels 17,
        // search entry 19, section 18.
        if (hasHeader) {
            if (adjusted == 0)
                return 21;
            else
                adjusted -= 1;
        }

        if (cosInfo != null) {
            if (adjusted == 0)
                return 20;
            else
                adjusted -= 1;
        }

        if (!TextUtils.isEmpty(title)) {
            if (adjusted == 0)
                return 16;
            else
                adjusted -= 1;
        }

        if (!labels.isEmpty()) {
            if (adjusted == 0)
                return 17;
            else
                adjusted -= 1;
        }

        if (showSearchEntry) {
            if (adjusted == 0)
                return 19;
            else
                adjusted -= 1;
        }

        if (section != null) {
            if (adjusted == 0)
                return 18;
            else
                adjusted -= 1;
        }

        // Past the leading rows the data index picks the item; with a header and a title, position
        // 2 gives items.get(0).fenravoType. An index beyond the items yields 0, which
        // onCreateViewHolder sends to the default layout.
        return items != null && adjusted < items.size() ?
                items.get(adjusted).fenravoType :
                0;
    }

    public void setItemListener(HomeItemListener eventListener) {
        this.itemListener = eventListener;
    }

    /**
     * Prepending shifts every row, so the whole list is refreshed; null or empty input changes
     * nothing.
     */
    public void prependItems(List<FenravoItem> newItems) {
        if (newItems != null && !newItems.isEmpty()) {
            items.addAll(0, newItems);
            notifyDataSetChanged();
        }
    }

    public void setCosInfo(NamedItem cosInfo) {
        this.cosInfo = cosInfo;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowView = null;
        // Types 1 to 13 except 6 share one layout; 17 and 18 return their own holders early,
        // skipping the skin injection, ItemCallback wiring and tab 10 check below, and any
        // unlisted type gets the default layout.
        switch (viewType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                rowView = inflater.inflate(R.layout.h3, parent, false);
                break;
            case 6:
                rowView = inflater.inflate(R.layout.h9, parent, false);
                break;
            case 14:
                rowView = inflater.inflate(R.layout.i9, parent, false);
                break;
            case 15:
                rowView = inflater.inflate(R.layout.ia, parent, false);
                break;
            case 19:
                rowView = inflater.inflate(R.layout.gz, parent, false);
                break;
            case 21:
                rowView = inflater.inflate(R.layout.gd, parent, false);
                break;
            case -5:
                rowView = inflater.inflate(R.layout.hf, parent, false);
                break;
            case -2:
                rowView = inflater.inflate(R.layout.hc, parent, false);
                break;
            case -6:
                rowView = inflater.inflate(R.layout.hd, parent, false);
                break;
            case -4:
                rowView = inflater.inflate(R.layout.he, parent, false);
                break;
            case -3:
                rowView = inflater.inflate(R.layout.h8, parent, false);
                break;
            case -1:
                rowView = inflater.inflate(R.layout.h7, parent, false);
                break;
            case 20:
                // The FineLargeCard row is built in code rather than inflated from a layout.
                rowView = new FineLargeCard(parent.getContext());
                break;
            case 16:
                rowView = inflater.inflate(R.layout.hh, parent, false);
                break;
            case 17:
                View recyclerView = inflater.inflate(R.layout.hi, parent, false);
                return new LabelSectionHolder(recyclerView);
            case 18:
                rowView = inflater.inflate(R.layout.g7, parent, false);
                return new ExploreSectionHolder(rowView);
            default:
                rowView = inflater.inflate(R.layout.hb, parent, false);
                break;
        }
        com.zhy.changeskin.SkinManager.getInstance().injectSkin(rowView);
        // Only views implementing ItemCallback get itemListener, and only here at creation.
        if (rowView instanceof ItemCallback)
            ((ItemCallback) rowView).setItemListener(itemListener);
        ItemViewHolder viewHolder = new ItemViewHolder(rowView);
        // Holders made for tab 10 are not put into RecyclerView's recycled pool once they leave
        // the screen.
        if (tabId == 10) {
            viewHolder.setIsRecyclable(false);
        }

        return viewHolder;
    }

    /**
     * Logs the item ids in order under the given tabId, not the field; tab 3 with ids 11 and 12
     * logs "tab 3 ,11,12".
     */
    public void logItems(int tabId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(("tab ")).append(tabId).append(' ');
        for (FenravoItem item : items) {
            buffer.append(',');
            buffer.append(item.fenravoId);
        }
        com.orhanobut.logger.Logger.d(buffer.toString());
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int pos, List<Object> payloads) {

        // The payload variant does no partial binding; the base implementation calls the
        // two-argument onBindViewHolder.
        super.onBindViewHolder(holder, pos, payloads);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int pos) {
        int adjusted = pos;
        if (hasHeader) {
            // The header row keeps its inflated layout and gets no binding.
            if (adjusted == 0) {
                return;
            } else {
                adjusted -= 1;
            }
        }
        if (cosInfo != null) {
            if (adjusted == 0) {
                View itemView = holder.itemView;
                if (itemView instanceof FineLargeCard) {
                    FineLargeCard largeCardView = (FineLargeCard) itemView;
                    largeCardView.setCosId(cosInfo.getName());
                }
                return;
            } else {
                adjusted -= 1;
            }
        }

        if (!TextUtils.isEmpty(title)) {
            if (adjusted == 0) {
                View itemView = holder.itemView;
                if (itemView instanceof TextView) {
                    ((TextView) itemView).setText(title);
                }
                return;
            } else {
                adjusted -= 1;
            }
        }

        if (!labels.isEmpty()) {
            if (adjusted == 0) {
                // A fresh list is built on each bind so the trailing localized "more" string,
                // which the label delegate turns into a link to the label list, is never added to
                // labels itself.
                List<Object> labelList = new ArrayList<>();
                labelList.addAll(labels);
                String moreText = holder.itemView.getContext().getString(R.string.more);
                labelList.add(moreText);
                // The casts here and for the section row hold only while getItemViewType gives
                // these positions types 17 and 18; a mismatch in row order throws
                // ClassCastException.
                LabelSectionHolder labelSectionHolder = (LabelSectionHolder) holder;
                labelSectionHolder.labelAdapter.setItems(labelList);
                return;
            } else {
                adjusted -= 1;
            }
        }

        if (showSearchEntry) {
            if (adjusted == 0) {
                // Tapping the search entry opens FenravoSearchActivity with tab_id -104; the
                // listener is set again on every bind.
                holder.itemView.setOnClickListener(v -> {
                    Intent intent = new Intent(holder.itemView.getContext(), FenravoSearchActivity.class);
                    intent.putExtra("tab_id", -104);
                    holder.itemView.getContext().startActivity(intent);
                });
                return;
            } else {
                adjusted -= 1;
            }
        }

        if (section != null) {
            if (adjusted == 0) {
                ((ExploreSectionHolder) holder).bindSection(section);
                return;
            } else {
                adjusted -= 1;
            }
        }

        // Binding any of the first five feed items, data index 0 to 4, fires moreClickListener
        // with that row's view.
        if (adjusted < 5 && moreClickListener != null) {
            moreClickListener.onClick(holder.itemView);
        }

        // The data index, not the adapter position, goes to the row; getItemCount keeps it below
        // items.size().
        holder.bindItem(adjusted, items.get(adjusted), selectable, editable, tabId, inlineActions);
    }

    /**
     * Null for a position at or past the end; a negative position throws.
     */
    public FenravoItem getItem(int position) {
        if (items.size() > position)
            return items.get(position);
        return null;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setInlineActions(boolean inlineActions) {
        this.inlineActions = inlineActions;
    }

    /**
     * loadedItems must be non-null. Filling an empty list refreshes everything; otherwise an insert
     * at the old end's adapter position is sent, for example 20 existing items under one header
     * row plus 5 loaded sends start 21 with count 5.
     */
    public void appendItems(List<FenravoItem> loadedItems) {
        int fromIndex = items.size();
        items.addAll(loadedItems);
        // With no items before, a full refresh is sent even when loadedItems is empty; with items
        // before and nothing loaded, no notification goes out.
        if (fromIndex == 0) {
            notifyDataSetChanged();
        } else if (fromIndex > 0 && loadedItems.size() > 0) {
            notifyItemRangeInserted(fromIndex + getItemCount() - items.size(), loadedItems.size());
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Skips the item when its fenravoId is already in seenIds; a pos at or past the end appends, and
     * a negative pos throws.
     */
    public void insertItem(FenravoItem item, int pos) {
        if (seenIds.contains(item.fenravoId))
            return;

        if (pos <= items.size())
            items.add(pos, item);
        else
            items.add(item);
        seenIds.add(item.fenravoId);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void removeItem(FenravoItem item) {
        // Removes the first element equal to item and refreshes even when none matched.
        items.remove(item);
        notifyDataSetChanged();
    }

    public void removeInlineCards() {
        for (int i = 0; i < items.size(); i++) {
            // Drops every item of type -2; the i-- rechecks the index the next item has shifted
            // into, so neighbours such as types -2, -2, 5 lose both -2 items.
            if (items.get(i).fenravoType == -2) {
                items.remove(i);
                i--;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Treats adapterPos as an index into items and subtracts one for each item at indices 0 to
     * adapterPos whose type is -1 to -6, 14 or 15; leading rows are not subtracted. For types 1,
     * -2, 3 and adapterPos 2 the result is 1. An adapterPos at or past items.size() throws.
     */
    public int toDataIndex(int adapterPos) {
        int dataIndex = adapterPos;
        for (int i = 0; i <= adapterPos; i++) {
            if (items.get(i).fenravoType == -1 ||
                    items.get(i).fenravoType == -2 ||
                    items.get(i).fenravoType == -3 ||
                    items.get(i).fenravoType == -4 ||
                    items.get(i).fenravoType == -5 ||
                    items.get(i).fenravoType == -6 ||
                    items.get(i).fenravoType == 14 ||
                    items.get(i).fenravoType == 15)
                dataIndex--;
        }
        return dataIndex;
    }

    public void insertItemsAt(List<FenravoItem> items, int[] insertPositions, boolean checkDuplicate) {
        // The parameter items shadows the field, so the current list is this.items; nothing is
        // inserted while it is empty or either input is null.
        if (items == null || insertPositions == null || this.items.size() == 0)
            return;

        // Items pair with positions by index, and extras on either side are ignored.
        int len = Math.min(items.size(), insertPositions.length);
        for (int i = 0; i < len; i++) {
            // Each position applies to the list as grown by earlier inserts, so positions 3 and 8
            // on 10 items place the first at 3 and the second at 8 of the 11-item list; a position
            // past the end is skipped.
            if (insertPositions[i] <= this.items.size()) {
                // With checkDuplicate, a slot already holding a type -1 or -3 item is logged and
                // skipped; inserting at the end is never skipped by this check.
                if (checkDuplicate &&
                        (insertPositions[i] < this.items.size()) &&
                        (this.items.get(insertPositions[i]).fenravoType == -1 ||
                                this.items.get(insertPositions[i]).fenravoType == -3)) {
                    com.orhanobut.logger.Logger.e("add adds error! duplicate postion:" + insertPositions[i]);
                    continue;
                }
                this.items.add(insertPositions[i], items.get(i));
                // The notified position adds the leading row count to the data index.
                notifyItemInserted(insertPositions[i] + getItemCount() - this.items.size());
            }
        }
    }

    public void setShowSearchEntry(boolean showSearchEntry) {
        this.showSearchEntry = showSearchEntry;
    }

    public void setSection(FileGroup section) {
        this.section = section;
    }

    public void setItemClickListener(ItemDelegate.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Binds only views implementing ItemCallback; for any other view bindItem does nothing.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private ItemCallback rowView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            if (itemView instanceof ItemCallback) {
                rowView = (ItemCallback) itemView;
            }
        }

        public void bindItem(int pos, FenravoItem item, boolean selectable, boolean editable, int tabId, boolean inlineAction) {
            if (rowView != null)
                rowView.bind(pos, item, selectable, editable, tabId, inlineAction);
        }
    }

    /**
     * Inner class so it reads the adapter's itemClickListener; shows a file group's name, its
     * count and a horizontal strip of its entries.
     */
    private class ExploreSectionHolder extends ItemViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView countView;
        public RecyclerView recyclerView;
        public ConstraintLayout emptyLayout;
        public TextView emptyText;
        public ImageView icon;
        public ExploreAdapter innerAdapter;
        private final CardItemDelegate itemBinder;
        private ImageView arrowIcon;

        public ExploreSectionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.h7);
            countView = itemView.findViewById(R.id.h1);
            recyclerView = itemView.findViewById(R.id.h2);
            emptyLayout = itemView.findViewById(R.id.jz);
            emptyText = itemView.findViewById(R.id.k1);
            icon = itemView.findViewById(R.id.gv);
            arrowIcon = itemView.findViewById(R.id.a9j);

            // Entries are dispatched by class name: FileItem to a CardItemDelegate built with
            // -116, FenravoItem to one built with 0, and String to a TagItemDelegate.
            CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            SpacingItemDecoration2 decoration = new SpacingItemDecoration2(CommonUtils.dpToPx(3.0F), 0, CommonUtils.dpToPx(3.0F), 0);
            recyclerView.addItemDecoration(decoration);
            innerAdapter = new ExploreAdapter();
            ItemDelegate fileItemBinder = new CardItemDelegate(-116);
            fileItemBinder.setItemClickListener(itemClickListener);
            innerAdapter.registerDelegate(FileItem.class.getName(), fileItemBinder);

            itemBinder = new CardItemDelegate(0);
            itemBinder.setItemClickListener(itemClickListener);
            innerAdapter.registerDelegate(FenravoItem.class.getName(), itemBinder);

            ItemDelegate tagBinder = new TagItemDelegate();
            tagBinder.setItemClickListener(itemClickListener);
            innerAdapter.registerDelegate(String.class.getName(), tagBinder);

            recyclerView.setAdapter(innerAdapter);

            com.zhy.changeskin.SkinManager.getInstance().injectSkin(itemView);
        }

        @Override
        public void onClick(View v) {
            // Reads the listener at click time; reached from the count text and the empty layout.
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        }

        private void bindSection(FileGroup group) {
            titleView.setText(group.getName());
            // The group rides on the count view's tag so the click listener can find it.
            countView.setTag(R.id.adq, group);
            countView.setOnClickListener(this);

            // A null or empty group shows a count of 0 and the empty layout, whose text depends on
            // whether the storage permissions are granted.
            if (group.getItems() == null || group.getItems().isEmpty()) {
                countView.setText(String.format(itemView.getContext().getString(R.string.numbers_new), 0));
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyLayout.setOnClickListener(this);
                if (EasyPermissions.hasPermissions(itemView.getContext(), AppConstants.storagePermissions)) {
                    emptyText.setText(R.string.statusInfo_empty_with_permission);
                } else {
                    emptyText.setText(R.string.statusInfo_empty_no_permission);
                }
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                countView.setText(String.format(itemView.getContext().getResources().getString(R.string.numbers_new), (group.getItems().size())));
                // At most the first 8 entries are shown, then a "more" string unless an equal
                // string is already among them; 12 entries give a count of 12 and 9 strip entries.
                List<Object> dataList = new ArrayList<>(group.getItems().size() > 8 ? group.getItems().subList(0, 8) : group.getItems());
                String moreText = itemView.getContext().getString(R.string.more);
                if (!dataList.contains(moreText)) {
                    dataList.add(moreText);
                }
                // Each bind registers a new TagItemDelegate under the String key, carrying
                // itemClickListener as it is at bind time.
                ItemDelegate tagBinder = new TagItemDelegate();
                tagBinder.setItemClickListener(itemClickListener);
                innerAdapter.registerDelegate(String.class.getName(), tagBinder);
                innerAdapter.setItems(dataList);
            }
        }
    }

    /**
     * Builds the horizontal label strip once per holder; its background follows the skin state at
     * creation only.
     */
    private class LabelSectionHolder extends ItemViewHolder {
        public ExploreAdapter labelAdapter;

        public LabelSectionHolder(View itemView) {
            super(itemView);

            RecyclerView labelRecycler = itemView.findViewById(R.id.se);
            CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            labelRecycler.setLayoutManager(layoutManager);

            labelAdapter = new ExploreAdapter();
            labelRecycler.setAdapter(labelAdapter);

            if (com.zhy.changeskin.SkinManager.getInstance().needChangeSkin()) {
                itemView.setBackgroundResource(R.color.base_listitem_bg_night);
            } else {
                itemView.setBackgroundResource(R.color.base_listitem_bg_day);
            }

            // One delegate serves both Label entries and the "more" String, storing the entry on
            // the R.id.adq tag for the click handler.
            ItemDelegate itemDelegate = new ItemDelegate() {
                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.il, parent, false);
                    view.setOnClickListener(v -> {
                        // Here this is the anonymous ItemDelegate, so the listener set on it below
                        // is used, not the adapter's.
                        ItemDelegate.OnItemClickListener listener = this.itemClickListener;
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    });
                    return new LabelItemHolder(view);
                }

                @Override
                public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int pos, Object item) {
                    if (item instanceof Label) {
                        ((LabelItemHolder) viewHolder).bindLabel((Label) item);
                    } else if (item instanceof String) {
                        ((LabelItemHolder) viewHolder).titleView.setText((String) item);
                        ((LabelItemHolder) viewHolder).titleView.setTag(R.id.adq, item);
                    }
                }

                class LabelItemHolder extends RecyclerView.ViewHolder {
                    private TextView titleView;

                    LabelItemHolder(View itemView) {
                        super(itemView);
                        titleView = itemView.findViewById(R.id.sa);
                    }

                    void bindLabel(Label label) {
                        titleView.setText(label.getLabelName());
                        // setCompoundDrawables uses the drawable's own bounds, so they are set to
                        // 14dp square first.
                        Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.my);
                        drawable.setBounds(0, 0, CommonUtils.dpToPx(14.0F), CommonUtils.dpToPx(14.0F));
                        titleView.setCompoundDrawables(drawable, null, null, null);
                        titleView.setTag(R.id.adq, label);
                    }
                }
            };
            // A Label tag opens its detail screen and a String tag opens the label list with
            // tab_id 116; each also logs an analytics event.
            itemDelegate.setItemClickListener(v -> {
                if (itemListener == null || v.getTag(R.id.adq) == null || v.getContext() == null)
                    return;
                if (v.getTag(R.id.adq) instanceof Label) {
                    Label label = (Label) v.getTag(R.id.adq);
                    Intent intent = new Intent(v.getContext(), FenravoLabelDetailActivity.class);
                    intent.putExtra("fenravo_label", label);
                    v.getContext().startActivity(intent);
                    logTopicClick(v.getContext(), "");
                } else if (v.getTag(R.id.adq) instanceof String) {
                    Intent intent = new Intent(v.getContext(), FenravoLabelListActivity.class);
                    intent.putExtra("tab_id", 116);
                    v.getContext().startActivity(intent);
                    logTopicClick(v.getContext(), "_more");
                }
            });
            labelAdapter.registerDelegate(Label.class.getName(), itemDelegate);
            SpacingItemDecoration2 decoration = new SpacingItemDecoration2(CommonUtils.dpToPx(5.0F), 0, CommonUtils.dpToPx(5.0F), 0);
            labelRecycler.addItemDecoration(decoration);

            labelAdapter.registerDelegate(String.class.getName(), itemDelegate);
        }

        /**
         * Logs "subscribed_topic_click" plus the suffix, with the current account id as ITEM_ID.
         */
        private void logTopicClick(Context context, String type) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(SocialManager.getInstance().getAccountId()));
            analytics.logEvent("subscribed_topic_click" + type, bundle);
        }
    }

    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        int spacing = 20;//in px

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // In an XRecyclerView rows are measured by data position; a negative position gets no
            // spacing, and every other row gets spacing pixels below it.
            final int pos = parent instanceof XRecyclerView ? XRecyclerViewUtils.getDataPosition((XRecyclerView) parent, view)
                    : parent.getChildAdapterPosition(view);
            if (pos < 0) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            outRect.set(0, 0, 0, spacing);
        }
    }
}
