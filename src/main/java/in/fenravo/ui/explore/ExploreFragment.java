/*
 * Builds the explore screen: a search entry, a profile entry, a row of up to six top labels and a
 * three-column grid of labels. onCreateView inflates and skins the layout, then initViews wires
 * the views, installs the adapter with its Label delegate and asks a LabelPresenter for two label
 * lists. The presenter answers through showLabels, which sends type 1 to the top-label row and
 * type 0 to the grid. Tapping a label in either opens FenravoLabelDetailActivity, and several
 * other view callbacks are left empty.
 */
package in.fenravo.ui.explore;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.donkingliang.labels.LabelsView;
import com.zhy.changeskin.SkinManager;

import in.fenravo.base.BaseFragment;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.label.FenravoLabelDetailActivity;
import in.fenravo.ui.play.LabelPresenter;
import in.fenravo.ui.play.LabelPresenterImpl;
import in.fenravo.ui.play.LabelRepositoryImpl;
import in.fenravo.ui.play.LabelView;
import in.fenravo.ui.search.FenravoSearchActivity;
import in.fenravo.ui.userCenter.UserDetailActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.widget.SpacingItemDecoration;

import java.util.List;

/**
 * A fragment that shows the top labels and a grid of all labels.
 */
public class ExploreFragment extends BaseFragment implements LabelView {
    private View rootView;
    private TextView searchView;
    private TextView profileView;
    private LabelsView labelsView;
    private FrameLayout labelsContainer;
    private RecyclerView recyclerView;
    private ExploreAdapter adapter;
    private LabelPresenter labelPresenter;

    public static ExploreFragment newInstance() {
        return new ExploreFragment();
    }

    private void setupRecyclerView() {
        adapter = new ExploreAdapter();
        recyclerView.setAdapter(adapter);
        // Setup item delegates
        LabelItemDelegate labelDelegate = new LabelItemDelegate();
        // The tag read here is the Label that LabelViewHolder.bind stores on the item view.
        labelDelegate.setItemClickListener(view -> {
            Label label = (Label) view.getTag();
            openLabelDetail(label);
        });
        // The adapter matches delegates by exact class name, so only Label items use this
        // delegate.
        adapter.registerDelegate(Label.class.getName(), labelDelegate);
    }

    private void loadLabels() {
        // The presenter is created once and reused on later calls.
        if (labelPresenter == null) {
            labelPresenter = new LabelPresenterImpl(this, LabelRepositoryImpl
                    .getInstance());
        }
        // Requests type 1 (the top-label row) and then type 0 (the grid). The replies come back
        // through showLabels keyed by that same type.
        labelPresenter.loadLabels(SocialManager.getInstance().getAccountId(), 1, 1, 200, 5);
        labelPresenter.loadLabels(SocialManager.getInstance().getAccountId(), 0, 1, 200, 5);
    }

    private void initViews(View view) {
        searchView = view.findViewById(R.id.a3y);
        searchView.setOnClickListener(v -> {
            Intent searchIntent = new Intent(getContext(), FenravoSearchActivity.class);
            startActivity(searchIntent);
        });

        profileView = view.findViewById(R.id.c9);
        // Opens the current user's detail screen and expects a result under request code 11007.
        profileView.setOnClickListener(v -> {
            UserInfo userInfo = SocialManager.getInstance().getUserInfo(getContext());
            Intent intent = new Intent(getContext(), UserDetailActivity.class);
            intent.putExtra("account_id", userInfo.getAccountId());
            intent.putExtra("user_name", userInfo.getAccountId());
            intent.putExtra("tab_id", 115);
            startActivityForResult(intent, 11007);
        });

        labelsContainer = (FrameLayout) view.findViewById(R.id.a7f);
        labelsView = (LabelsView) view.findViewById(R.id.sd);
        recyclerView = (RecyclerView) view.findViewById(R.id.aa8);
        int spanCount = 3;
        // GridLayoutManager extends LinearLayoutManager, so the vertical orientation is set
        // through that type.
        LinearLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        // 5dp is converted to pixels and used for both spacing values of the config stored under
        // key 0.
        int margin = CommonUtils.dpToPx(getContext(), 5);
        SparseArray<SpacingItemDecoration.SpacingConfig> spacingConfigs = new
                SparseArray<>();
        spacingConfigs.put(0, new SpacingItemDecoration.SpacingConfig(margin, margin, false,
                false));
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacingConfigs));
        // The adapter must exist before loadLabels runs, because results arriving through
        // showLabels fill the grid through it.
        setupRecyclerView();

        loadLabels();
    }


    private void showTopLabels(List<Label> labelList) {
        // An empty list hides both the row and its container instead of leaving an empty frame.
        if (labelList.size() <= 0) {
            labelsContainer.setVisibility(View.GONE);
            labelsView.setVisibility(View.GONE);
            return;
        }
        labelsContainer.setVisibility(View.VISIBLE);
        labelsView.setVisibility(View.VISIBLE);
        List<Label> labels;
        // Only the first six labels are shown. With ten labels, subList(0, 6) keeps indices 0 to 5
        // as a view of the given list.
        if (labelList.size() > 6) {
            labels = labelList.subList(0, 6);
        } else {
            labels = labelList;
        }
        // The provider runs once per label. It restyles the child at idx for the night or day
        // skin, puts a 14dp icon on its left side and returns the label name as its text.
        labelsView.setLabels(labels, (textView, idx, label) -> {
            TextView labelView = (TextView) labelsView.getChildAt(idx);
            if (SkinManager.getInstance().needChangeSkin()) {
                labelView.setBackgroundResource(R.drawable.shape_label_bg_night);
                labelView.setTextColor(ContextCompat.getColor(getContext(), R.color
                        .card_summary_text_night));
            } else {
                labelView.setBackgroundResource(R.drawable.shape_label_bg_day);
                labelView.setTextColor(ContextCompat.getColor(getContext(), R.color
                        .card_summary_text_day));
            }
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.my);
            drawable.setBounds(0, 0, CommonUtils.dpToPx(14), CommonUtils.dpToPx(14));
            TextView iconLabelView = (TextView) labelsView.getChildAt(idx);
            iconLabelView.setCompoundDrawables(drawable, null, null, null);
            return label.getLabelName();
        });
        // Tapping a top label opens the same detail screen as tapping a grid cell.
        labelsView.setOnLabelClickListener((labelView, data, position) -> openLabelDetail((Label) data));
    }

    private void showItemList(List<Label> labelList) {
        adapter.setItems(labelList);
    }

    @Override
    public boolean isReady() {
        // Readiness here means only that the device has a network connection.
        return CommonUtils.isNetworkConnected(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ec, null);
        SkinManager.getInstance().injectSkin(rootView);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void prepare() {

    }

    @Override
    public void release() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLabels(int type, List<Label> labelList) {
        Logger.d("putFenravoNetLabelItems " + type + " " + labelList.size());
        // Types other than 1 and 0 are ignored.
        if (type == 1) {
            showTopLabels(labelList);
        } else if (type == 0) {
            showItemList(labelList);
        }
    }

    @Override
    public void showRecommend(RecommendList recommend) {

    }

    @Override
    public void setRefreshing(boolean refresh) {

    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void setActionEnabled(boolean enabled) {

    }

    private void openLabelDetail(Label label) {
        // A null label is ignored. Otherwise the label goes to the detail activity as the
        // "fenravo_label" extra, and a click event is logged after the activity starts.
        if (label==null){
            return;
        }
        Intent intent = new Intent(getContext(), FenravoLabelDetailActivity.class);
        intent.putExtra("fenravo_label", label);
        getContext().startActivity(intent);
        CommonUtils.logUserEvent("new_user_card_topic_click", getContext());
    }
}
