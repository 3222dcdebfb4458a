/*
 * Shows a titled home-feed card that holds a horizontal RecyclerView of recommendation items. bind
 * copies the children of an RcmdItem into a list owned by this layout and hands it to a
 * RecommendAdapter with type 7. The layout registers itself as the adapter's callback, so taps on
 * items come back to onItemClick. onItemClick logs an analytics event for the item's type, then
 * opens its link as a browsable intent. Views are wired in onFinishInflate, so binding must follow
 * inflation.
 */
package in.fenravo.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.changeskin.SkinManager;

import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.RcmdItem;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.gp.R;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ItemCallback;
import in.fenravo.ui.home.RecommendAdapter;
import in.fenravo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐接口
 */

public class RecommendNewCardLayout extends LinearLayout implements ItemCallback, CardActionListener {
    private TextView titleView;
    private RecyclerView recyclerView;
    private RecommendAdapter adapter;
    /**
     * The same list instance is cleared, refilled and passed to the adapter on every bind.
     */
    private List<RecommendData> itemList = new ArrayList<>();
    private FenravoItem item;

    public RecommendNewCardLayout(Context context) {
        super(context);
    }

    private void initViews() {
        titleView = findViewById(R.id.a14);
        recyclerView = findViewById(R.id.a1f);
        // The layout manager is horizontal and not reversed, so items run left to right.
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext(), HORIZONTAL, false));
        adapter = new RecommendAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration2(CommonUtils.dpToPx(5.0F), 0, CommonUtils.dpToPx(5.0F), 0));
        // Item clicks from the adapter arrive at this layout's CardActionListener methods.
        adapter.setCallback(this);
    }

    @Override
    public void onDetachedFromList(boolean isExpanded) {

    }

    @Override
    public void onAttachedToList() {

    }

    /**
     * Plain actions are forwarded with hideCity set to false.
     */
    @Override
    public void bind(int position, FenravoItem item, boolean visibleLoad, boolean hideTopics, int mode) {
        bind(position, item, visibleLoad, hideTopics, mode, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public void bind(int position, FenravoItem it, boolean visibleLoad, boolean hideTopics, int mode, final boolean hideCity) {
        if (it == null) {
            return;
        }
        this.item = it;
        if (it instanceof RcmdItem) {
            RcmdItem rcmdItem = (RcmdItem) it;

            // An empty title leaves the text from the last bind in place.
            if (!TextUtils.isEmpty(rcmdItem.getTitle())) {
                titleView.setText(rcmdItem.getTitle());
            }
            itemList.clear();
            itemList.addAll(rcmdItem.getRcmdItems());
            adapter.setData(itemList, 7);
        }
        // The background is chosen again on every bind, so it follows the current skin mode.
        boolean isNight = SkinManager.getInstance().needChangeSkin();
        Drawable drawable;
        if (isNight) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night);
        } else {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_day);
        }
        setBackground(drawable);
    }

    public RecommendNewCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendNewCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Maps types 1 to 4 to an event name; for example, type 2 logs "eventbar_game_click". Any
     * other type leaves the prefix empty and logs nothing.
     */
    private void trackClick(RecommendData data) {
        String prefix = "";
        switch (data.getType()) {
            case 1:
                prefix = "topic";
                break;
            case 2:
                prefix = "game";
                break;
            case 3:
                prefix = "diy";
                break;
            case 4:
                prefix = "quiz";
                break;
        }
        if (!TextUtils.isEmpty(prefix)) {
            CommonUtils.logEvent("eventbar_" + prefix + "_click", getContext());
        }
    }

    @Override
    public void onItemClick(int type, RecommendData recommendData) {
        trackClick(recommendData);
        openLink(recommendData);
    }

    /**
     * The new link wins whenever it is non-empty; the old link is tried only when the new one is
     * empty. When both are empty nothing happens.
     */
    private void openLink(RecommendData recommendData) {
        if (!TextUtils.isEmpty(recommendData.getLinkNew())) {
            Intent linkIntent;
            try {
                // parseUri with flags 0 accepts both plain URIs and intent: URIs. A parse failure
                // or a missing handler lands in the catch block, which only prints the stack
                // trace.
                linkIntent = Intent.parseUri(recommendData.getLinkNew(), 0);
                restrictToBrowsable(linkIntent);
                getContext().startActivity(linkIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(recommendData.getLink())) {
            Intent linkIntent = null;
            try {
                linkIntent = Intent.parseUri(recommendData.getLink(), 0);
                restrictToBrowsable(linkIntent);
                getContext().startActivity(linkIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run between parsing and startActivity. It adds CATEGORY_BROWSABLE, so only activities
     * whose filters declare that category can match. It also clears any explicit component and
     * selector, so resolution goes through intent filters.
     */
    private void restrictToBrowsable(Intent linkIntent) {
        linkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        linkIntent.setComponent(null);
        linkIntent.setSelector(null);
        // Clears the read, write, persistable and prefix URI grant flags and keeps every other
        // flag, so a parsed link cannot pass URI permissions to the activity it starts.
        linkIntent.setFlags(linkIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
    }

    @Override
    public void onJoinClick(TextView followV, int type, RecommendData recommendData) {

    }

    @Override
    public void onFollowClick(TextView followV, RecommendData recommendData) {

    }

    @Override
    public void setItemListener(HomeItemListener homeItemListener) {

    }
}
