/*
 * A feed row that lists an RcmdItem's recommendation entries through a RecommendAdapter and routes
 * taps on them by each entry's ad URL. onFinishInflate builds the list and registers this row as
 * the adapter's callback. bind repaints the background for the current skin and hands the entries
 * and the item's type to the adapter. Taps come back through onItemClick. A "labelId=" prefix
 * opens the label screen, a Google Play details URL opens through ACTION_VIEW, and any other URL
 * opens the in-app web view. The join and follow callbacks do nothing here.
 */
package in.fenravo.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.RcmdItem;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.gp.R;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ItemCallback;
import in.fenravo.ui.home.RecommendAdapter;
import in.fenravo.ui.label.FenravoLabelDetailActivity;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.utils.CommonUtils;

import java.util.List;

/**
 * 广告推荐的样式
 */

public class FenravoItemRecommendAdLayout extends LinearLayout implements ItemCallback,
        CardActionListener {

    private RecyclerView recyclerView;
    /**
     * Created once in initViews. bind calls setData on it, so bind must follow inflation.
     */
    private RecommendAdapter adapter;
    private View contentView;

    private RcmdItem rcmdItem;

    public FenravoItemRecommendAdLayout(Context context) {
        this(context, null);
    }

    public FenravoItemRecommendAdLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoItemRecommendAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setItemListener(HomeItemListener listener) {

    }

    @Override
    public void onAttachedToList() {

    }

    @Override
    public void onDetachedFromList(boolean from) {

    }

    @Override
    public void bind(int position, FenravoItem item, boolean update, boolean hidden, int hiddenType) {
        // Items of any other class leave the row showing its previous data.
        if (item instanceof RcmdItem) {
            rcmdItem = (RcmdItem) item;
            List<RecommendData> recommendDataList = rcmdItem.getRcmdItems();
            // size() is called on the list, so getRcmdItems must not return null.
            Logger.d("bindFenravoItem recommendDataList size:" + recommendDataList.size());
            // The theme is applied on every bind, so a skin change shows on recycled rows.
            applyTheme();
            adapter.setData(recommendDataList, rcmdItem.getType());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        contentView = findViewById(R.id.a1a);
        recyclerView = (RecyclerView) findViewById(R.id.a1f);
        adapter = new RecommendAdapter(getContext());
        adapter.setCallback(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        // Only the fourth argument of the decoration gets a spacing, 2 dp. The other three are
        // zero.
        recyclerView.addItemDecoration(
                new SpacingItemDecoration2(0, 0, 0, CommonUtils.dpToPx(getContext(), 2.0F)));
    }

    @Override
    public void bind(int position, FenravoItem item, boolean update, boolean hidden, int hiddenType, boolean flag) {
        bind(position, item, update, hidden, hiddenType);
    }

    private void applyTheme() {
        // A true result from needChangeSkin is treated as night mode and selects the night
        // background.
        boolean mIsNightMode = SkinManager.getInstance().needChangeSkin();
        contentView.setBackground(ContextCompat.getDrawable(getContext(), mIsNightMode ? R.drawable.base_list_item_bg_night : R.drawable.base_list_item_bg_day));
    }

    @Override
    public void onItemClick(int type, RecommendData recommendData) {
        Logger.d("onItemClick recommendData ad url:" + recommendData.getAdUrl());
        // startsWith is called on the URL, so getAdUrl must not return null.
        if (recommendData.getAdUrl().startsWith("labelId=")) {
            // substring(8) drops the 8-character "labelId=" prefix, so "labelId=42" gives "42".
            String labelString = recommendData.getAdUrl().substring(8);
            int labelId;
            try {
                // Integer.valueOf rejects text that is not a whole number or lies outside int
                // range, for example "labelId=abc" or a bare "labelId=". The catch then logs the
                // error and abandons the tap.
                labelId = Integer.valueOf(labelString);
            } catch (NumberFormatException e) {
                common.util.log.Logger.error(e);
                return;
            }
            Logger.d("onItemClick labelId:" + labelId);
            Intent intent = new Intent(getContext(), FenravoLabelDetailActivity.class);
            // The label carries only its id, with an empty name.
            intent.putExtra("fenravo_label", new Label(labelId, ""));
            getContext().startActivity(intent);
        } else if (recommendData.getAdUrl().startsWith("https://play.google.com/store/apps/details?id=")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(recommendData.getAdUrl()));
                // NEW_TASK lets startActivity work from any Context, not only an Activity.
                // EXCLUDE_FROM_RECENTS keeps the launched task out of the recents list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                getContext().startActivity(intent);
            } catch (Exception e) {
                Logger.e("start google play error! " + e.getLocalizedMessage());
            }
        } else {
            // Every other URL, ordinary web links included, opens here, with the entry's nickname
            // as the second argument.
            FenravoWebViewActivity.start(getContext(), recommendData.getAdUrl(), recommendData.getNickName());
        }
    }

    @Override
    public void onJoinClick(TextView followView, int type, RecommendData recommendData) {

    }

    @Override
    public void onFollowClick(TextView followView, RecommendData recommendData) {

    }
}
