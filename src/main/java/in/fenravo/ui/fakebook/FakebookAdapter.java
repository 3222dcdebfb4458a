/*
 * Displays a feed of labels, each a title with up to three preview slots and a detail button,
 * optionally headed by an auto-scrolling banner at position 0. setBanner stores the banner and
 * forces its pages to be rebuilt on the next bind, while setData supplies the labels and the
 * listener. Row clicks go through the holder: the detail button reports its label by list index,
 * and each slot reports its preview's item id and title. Banner pages open their ad URL as a web
 * page or as a parsed intent. startAutoScroll and stopAutoScroll reach the pager of the last bound
 * header.
 */
package in.fenravo.ui.fakebook;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Priority;

import com.zhy.changeskin.SkinManager;

import com.orhanobut.logger.Logger;

import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.data.network.entity.ContentPreview;
import in.fenravo.data.network.entity.FakeLabel;
import in.fenravo.gp.R;
import in.fenravo.ui.play.RecommendPagerAdapter;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.CommonUtils;
import in.fenravo.widget.AutoScrollViewPager;
import in.fenravo.widget.CirclePageIndicator;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class FakebookAdapter extends RecyclerView.Adapter<FakebookAdapter.FakebookViewHolder> {
    /**
     * View type of the banner header; every other row reports -1 from getItemViewType.
     */
    private static final int TYPE_HEADER = 2;

    private FakebookClickListener listener;
    private List<FakeLabel> items = new ArrayList<>();
    private AutoScrollViewPager bannerPager;
    private RecommendPagerAdapter bannerAdapter;
    /**
     * Null means no header, so positions map straight onto items. A non-null banner shifts every
     * label down by one.
     */
    private RecommendList banner;
    private Context context;

    public FakebookAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Example: a banner set with 4 labels gives 5 rows, with label 0 at position 1.
        return items.size() + (banner == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 && banner != null ? TYPE_HEADER : -1;
    }

    /**
     * A null list is stored as is, and getItemCount then calls size on it, so pass a non-null
     * list. No notify call is made here.
     */
    public void setData(List<FakeLabel> items, FakebookClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * bannerPager stays null until a header has been bound, so both scroll calls do nothing before
     * that.
     */
    public void stopAutoScroll() {
        if (bannerPager != null) this.bannerPager.stopAutoScroll();
    }

    @Override
    public FakebookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Header and row layouts differ, and the holder looks up different views for each, so
        // viewType is passed on to it.
        if (viewType == TYPE_HEADER) {
            view = inflater.inflate(R.layout.gu, parent, false);
        } else
            view = inflater.inflate(R.layout.ga, parent, false);
        return new FakebookViewHolder(view, viewType);
    }

    public void setBanner(RecommendList banner) {
        this.banner = banner;
        // Dropping the page adapter makes the next header bind rebuild the pages from the new
        // banner. notifyDataSetChanged also covers the header appearing or vanishing, which
        // changes the item count.
        bannerAdapter = null;
        notifyDataSetChanged();
    }

    /**
     * URLs starting with "http" (so https too) open in the in-app web view, and those starting
     * with "#Intent" are parsed into an Intent and started. Any other URL, or a null one, does
     * nothing.
     */
    public void onBannerClick(RecommendData recommended) {
        Logger.d("onRecommendItemClick adUrl:" + recommended.getAdUrl());
        if (recommended.getAdUrl() != null) {
            if (recommended.getAdUrl().startsWith("http")) {
                FenravoWebViewActivity.start(context, recommended.getAdUrl(), "");
            } else if (recommended.getAdUrl().startsWith("#Intent")) {
                Intent intent;
                try {
                    intent = Intent.parseUri(recommended.getAdUrl(), 0);
                    // The browsable category limits resolution to activities that declare it.
                    // Clearing the component and selector makes the system pick a target from
                    // action, data and categories rather than from an explicit class named in the
                    // URL.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // With the grant flags cleared, the started activity gets no read or write
                    // access to the intent's URIs through this launch.
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    // A malformed URI or a missing matching activity is swallowed, so the tap just
                    // does nothing.
                    context.startActivity(intent);
                } catch (URISyntaxException | ActivityNotFoundException ignored) {
                }
            }
        }
    }

    public void startAutoScroll() {
        if (bannerPager != null) bannerPager.startAutoScroll();
    }

    @Override
    public void onBindViewHolder(FakebookViewHolder holder, int position) {
        if (position == 0 && banner != null) {
            // The header pages are built when the banner is set or the header holder is new. Other
            // binds of the header reuse this adapter and its views as they are.
            if (bannerAdapter == null || bannerPager != holder.bannerPager) {
                // One page per banner entry; an empty data list yields a pager with no pages.
                List<View> views = new ArrayList<>();
                for (RecommendData data : banner.getDataList()) {
                    // Pages are inflated with no parent, since the pager adapter places them.
                    View view = LayoutInflater.from(context).inflate(R.layout.ic, null);
                    ImageView imageView = (ImageView) view.findViewById(R.id.a15);
                    MediaLoader.loadBitmap(context, imageView, data.getMediaUrl(), null, 0);
                    TextView textView = (TextView) view.findViewById(R.id.a1h);
                    textView.setText(data.getSummary());
                    view.setTag(data);
                    // The lambda captures this entry, so each page reports its own data on tap.
                    view.setOnClickListener(v -> onBannerClick(data));
                    views.add(view);
                }
                bannerAdapter = new RecommendPagerAdapter(views);
                holder.bannerPager.setAdapter(bannerAdapter);
                holder.bannerPager.setInterval(2000);
                holder.bannerPager.startAutoScroll();
                // Remembering the pager lets startAutoScroll and stopAutoScroll reach it, and lets
                // the next bind tell whether the holder is still the same one.
                bannerPager = holder.bannerPager;
                holder.indicator.setViewPager(holder.bannerPager);
                // The indicator follows the new pager and starts on the first page.
                holder.indicator.setCurrentItem(0);
            }
        } else {
            // the banner header takes position 0 when present
            int dataPosition = position;
            // Example: with a banner, position 3 reads items[2]; without one, position 3 reads
            // items[3].
            if (banner != null && position > 0) dataPosition = position - 1;
            FakeLabel item = items.get(dataPosition);
            holder.titleView.setText(item.getLabelName());
            // Rows whose templates are null or empty only get their title. The three slots and the
            // detail button are hidden.
            if (item.getTemplates() != null && item.getTemplates().size() > 0) {
                // Only the first three templates are shown, and any beyond index 2 are ignored.
                ContentPreview preview1 = item.getTemplates().get(0);
                holder.subtitle1.setText(preview1.getTitle());
                MediaLoader.loadThumbBitmap(context, holder.image1, preview1.getPreviewUrl(), null, 0, 0, Priority.HIGH);
                // The slot's tag carries the preview to onClick.
                holder.action1.setTag(preview1);
                holder.action1.setVisibility(View.VISIBLE);
                if (item.getTemplates().size() > 1) {
                    ContentPreview preview2 = item.getTemplates().get(1);
                    holder.subtitle2.setText(preview2.getTitle());
                    MediaLoader.loadThumbBitmap(context, holder.image2, preview2.getPreviewUrl(), null, 0, 0, Priority.HIGH);
                    holder.action2.setTag(preview2);
                    holder.action2.setVisibility(View.VISIBLE);
                    if (item.getTemplates().size() > 2) {
                        ContentPreview preview3 = item.getTemplates().get(2);
                        holder.subtitle3.setText(preview3.getTitle());
                        MediaLoader.loadThumbBitmap(context, holder.image3, preview3.getPreviewUrl(), null, 0, 0, Priority.HIGH);
                        holder.action3.setTag(preview3);
                        holder.action3.setVisibility(View.VISIBLE);
                    } else holder.action3.setVisibility(View.INVISIBLE);
                } else {
                    // INVISIBLE keeps the empty slots' space so that filled slots stay in place,
                    // and invisible views get no taps.
                    holder.action2.setVisibility(View.INVISIBLE);
                    holder.action3.setVisibility(View.INVISIBLE);
                }
                // The detail button carries the list index rather than the label, and onClick
                // looks the label up in items at that index.
                holder.detailButton.setTag(dataPosition);
                // The detail button appears only when getMore is above zero, and GONE frees its
                // space.
                holder.detailButton.setVisibility(item.getMore() > 0 ? View.VISIBLE : View.GONE);
            } else {
                holder.action1.setVisibility(View.INVISIBLE);
                holder.action2.setVisibility(View.INVISIBLE);
                holder.action3.setVisibility(View.INVISIBLE);
                holder.detailButton.setVisibility(View.GONE);
            }
        }
    }

    public interface FakebookClickListener {
        void onItemClick(FakeLabel item);

        void onLinkClick(int itemId, String title);
    }

    public class FakebookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set only in row holders; header holders leave it null.
         */
        private View itemView;
        private TextView titleView;
        private TextView subtitle1;
        private TextView subtitle2;
        private TextView subtitle3;
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private View action1;
        private View action2;
        private View action3;
        private TextView detailButton;

        /**
         * Set only in header holders, so row holders leave both banner fields null.
         * onBindViewHolder reads them only for the header.
         */
        private AutoScrollViewPager bannerPager;
        private CirclePageIndicator indicator;

        public FakebookViewHolder(View itemView, int itemType) {
            super(itemView);
            if (itemType == TYPE_HEADER) {
                bannerPager = (AutoScrollViewPager) itemView.findViewById(R.id.a1e);
                indicator = (CirclePageIndicator) itemView.findViewById(R.id.nk);
                View viewPager = itemView.findViewById(R.id.a17);
                ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                params.width = CommonUtils.getScreenWidth();
                // The banner area takes the full screen width at a 27:10 ratio. A 1080-pixel-wide
                // screen gives 1080 * 10 / 27 = 400 pixels of height.
                params.height = CommonUtils.getScreenWidth() * 10 / 27;
                viewPager.setLayoutParams(params);
            } else {
                this.itemView = itemView;
                titleView = (TextView) itemView.findViewById(R.id.ee);
                detailButton = (TextView) itemView.findViewById(R.id.kv);
                // This holder is the one listener for the detail button and all three slots, and
                // onClick tells them apart by view id.
                detailButton.setOnClickListener(this);
                action1 = itemView.findViewById(R.id.kx);
                action1.setOnClickListener(this);
                action2 = itemView.findViewById(R.id.ky);
                action2.setOnClickListener(this);
                action3 = itemView.findViewById(R.id.kz);
                action3.setOnClickListener(this);
                subtitle1 = (TextView) itemView.findViewById(R.id.a8d);
                subtitle2 = (TextView) itemView.findViewById(R.id.a8f);
                subtitle3 = (TextView) itemView.findViewById(R.id.a8h);
                image1 = (ImageView) itemView.findViewById(R.id.a8c);
                image2 = (ImageView) itemView.findViewById(R.id.a8e);
                image3 = (ImageView) itemView.findViewById(R.id.a8g);

                // When a skin change is needed, the card background, title and detail text switch
                // to night colors at creation. Binding never resets them, so a holder keeps these
                // colors.
                if (SkinManager.getInstance().needChangeSkin()) {
                    itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.card_bg_night));
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.card_summary_text_night));
                    detailButton.setTextColor(ContextCompat.getColor(context, R.color.card_summary_text_night));
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.kv:
                    // The tag is the Integer set during bind. It is unboxed and used as an index
                    // into the current items list.
                    int position = (int) v.getTag();
                    FakeLabel item = items.get(position);
                    if (item != null) {
                        if (listener != null) listener.onItemClick(item);
                    }
                    break;
                case R.id.kx:
                case R.id.ky:
                case R.id.kz:
                    // Any of the three slots passes its tagged preview's item id and title on.
                    ContentPreview preview = (ContentPreview) v.getTag();
                    if (preview != null) {
                        if (listener != null) listener.onLinkClick(preview.getItemId(), preview.getTitle());
                    }
                    break;
            }
        }
    }
}
