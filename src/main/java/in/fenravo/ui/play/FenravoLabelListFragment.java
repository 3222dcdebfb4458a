/*
 * Shows a refreshable list of labels for one FenravoHomeTab and serves as the view for a
 * LabelPresenter. refreshLabels chooses the presenter request by tab id. The presenter answers
 * through showLabels, onLoadFailed and showRecommend, and the fragment keeps a copy of the list in
 * labels for local search. Joining or leaving updates the label at once and sends the action. A
 * result from the detail page toggles the matching adapter entry. The presenter is created in
 * onCreate, and the tab comes from newInstance or, after recreation, from the arguments in
 * onCreateView.
 */
package in.fenravo.ui.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.changeskin.SkinManager;

import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.RecommendConfig;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.home.HomeDataManager;
import in.fenravo.ui.label.FenravoLabelDetailActivity;
import in.fenravo.ui.label.FenravoLabelListActivity;
import in.fenravo.ui.userCenter.UserDetailActivity;
import in.fenravo.ui.userCenter.UserHomeFragment;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.ui.setting.ListDividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists labels for one FenravoHomeTab. The tab id picks the request and the recommendation slot. It
 * also decides whether a click returns the label to the caller (103) or opens its detail page.
 */
public class FenravoLabelListFragment extends BaseFragment implements LabelView, LabelListAdapter.LabelActionListener {
    private XRecyclerView recyclerView;
    private TextView emptyText;
    private View emptyView;
    private LabelPresenter presenter;
    private LabelListAdapter labelAdapter;

    private boolean isLoading;
    /**
     * Set through setRefreshing and read by the root view's tap handler.
     */
    private boolean refreshing;
    /**
     * The label most recently toggled by onLabelButtonClick.
     */
    private Label lastLabel;
    private FenravoHomeTab tab;
    /**
     * Unfiltered list that search works on. showLabels stores the raw response for tabs 103 and
     * 127, and for tab 116 it stores the adapter's combined list instead.
     */
    private List<Label> labels;
    /**
     * When set, shown as the adapter's footer text for the current account's non-empty results.
     */
    private String searchKeyword;
    /**
     * 0 means the logged-in account; any other value is the user whose labels are shown.
     */
    private int userId = 0;
    private View rootView;

    /**
     * The tab goes into the arguments so it survives recreation, and into the field so it is
     * usable before onCreateView runs.
     */
    public static FenravoLabelListFragment newInstance(FenravoHomeTab tab) {
        FenravoLabelListFragment fragment = new FenravoLabelListFragment();
        Bundle args = new Bundle();
        args.putParcelable("fenravo_tab", tab);
        fragment.setArguments(args);
        fragment.setTab(tab);
        return fragment;
    }

    @Override
    public void setActionEnabled(boolean enabled) {
    }

    /**
     * Without a tab nothing is requested. When offline, a toast is shown and no request is made.
     */
    void refreshLabels() {
        // With no tab, any running pull-to-refresh indicator is ended so it does not spin forever.
        if (tab == null) {
            if (recyclerView != null) {
                recyclerView.refreshComplete();
            }
            return;
        }
        Logger.d("doRefresh tab:" + tab.tabId);
        if (!isReady()) {
            release();
            return;
        }
        if (presenter != null) {
            int tabId = tab.tabId;
            // Tab 115 loads one user's labels, either userId or the account. Tab 116 sends two
            // requests that differ only in the second argument, 0 then 1. Tab 127 sends only the 0
            // request, and any other tab loads all labels.
            if (tabId == 115) {
                if (userId == 0) {
                    presenter.loadLabels(SocialManager.getInstance().getAccountId(), 1, 1, 100, 5);
                } else {
                    presenter.loadLabels(userId, 1, 1, 100, 5);
                }
            } else if (tabId == 116) {
                presenter.loadLabels(SocialManager.getInstance().getAccountId(), 0, 1, 200, 5);
                presenter.loadLabels(SocialManager.getInstance().getAccountId(), 1, 1, 200, 5);
            } else if (tabId == 127) {
                presenter.loadLabels(SocialManager.getInstance().getAccountId(), 0, 1, 200, 5);
            } else {
                presenter.loadAllLabels(1, 200, 5);
            }
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public void showLoading() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void prepare() {
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public void onFooterClick() {
        // Opens the label list activity for tab 127, passing this fragment.
        FenravoLabelListActivity.start(this, 127);
    }

    @Override
    public boolean isReady() {
        return CommonUtils.isNetworkConnected(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        // 101 is the detail page opened from onLabelClick. Its result carries the label id as an
        // int under "fenravo_label".
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // toggleLabelJoin flips the entry for that id. If the list is then empty, hideLoading
            // switches to the empty view.
            int labelId = data.getExtras().getInt("fenravo_label");
            labelAdapter.toggleLabelJoin(labelId);
            if (labelAdapter.getItemCount() == 0) {
                hideLoading();
            }
            // The host screen is told about the change: a FenravoLabelListActivity is marked as
            // having a result, and a UserDetailActivity gets the adapter's new label count.
            if (getActivity() != null && getActivity() instanceof FenravoLabelListActivity) {
                ((FenravoLabelListActivity) getActivity()).setResultOk(true);
            }
            if (getActivity() != null && getActivity() instanceof UserDetailActivity) {
                ((UserDetailActivity) getActivity()).setTopicsCount(labelAdapter.getLabelCount());
            }
        }
        // A successful result for request 11008 reloads the whole list.
        if (requestCode == 11008 && resultCode == Activity.RESULT_OK) {
            refreshLabels();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created here so it already exists when onCreateView calls refreshLabels and
        // checkInsertRecommend.
        presenter = new LabelPresenterImpl(this, LabelRepositoryImpl.getInstance());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.en, container, false);
        // A fragment recreated by the system loses the field set by newInstance, so the tab is
        // read back from the arguments.
        if (tab == null && getArguments() != null) {
            tab = getArguments().getParcelable("fenravo_tab");
        }
        // Must run before refreshLabels, because presenter callbacks write into the adapter and
        // views created here.
        initRecyclerView(rootView);
        Logger.d("onCreateView fenravoHomeTab:" + tab);
        if (presenter != null && tab != null) {
            refreshLabels();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.destroy();
            // Nulling the field makes a late showLabels return early instead of touching the
            // destroyed list.
            recyclerView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter's auto-scroll runs only between onResume and onPause.
        if (labelAdapter != null) {
            labelAdapter.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (labelAdapter != null) {
            labelAdapter.startAutoScroll();
        }
    }

    public FenravoHomeTab getTab() {
        return tab;
    }

    @Override
    public void release() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    void setTab(FenravoHomeTab tab) {
        this.tab = tab;
    }

    public void setSearchKeyword(String keyword) {
        this.searchKeyword = keyword;
    }


    /**
     * Sets up the list, adapter, pull-to-refresh, empty view and divider, then asks for this tab's
     * recommendation.
     */
    private void initRecyclerView(View rootView) {
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.oe);
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        labelAdapter = new LabelListAdapter(getActivity());
        labelAdapter.setListener(this);
        labelAdapter.setHomeTab(tab);
        // Tab 103 hides the adapter's delete control.
        if (tab != null && tab.tabId == 103) {
            labelAdapter.setShowDelete(false);
        }
        // Load-more is off, so onLoadMore is never needed and stays empty.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setAdapter(labelAdapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (isReady()) {
                    refreshLabels();
                } else {
                    // When offline, the pull indicator is ended at once and the network toast is
                    // shown.
                    recyclerView.refreshComplete();
                    release();
                }
            }

            @Override
            public void onLoadMore() {

            }
        });

        // Tapping the empty page retries only when idle, not refreshing and with no items
        // shown.
        rootView.setOnClickListener(view -> {
            if (!isLoading() && !isRefreshing() && labelAdapter.getItemCount() == 0) {
                refreshLabels();
            }
        });
        boolean isNight = SkinManager.getInstance().needChangeSkin();
        ListDividerDecoration itemDecoration = new ListDividerDecoration();
        itemDecoration.setColor(isNight ? Color.DKGRAY : Color.LTGRAY);
        // A 1-pixel divider, dark gray in night skin (needChangeSkin()) and light gray otherwise.
        itemDecoration.setDividerSize(1);
        recyclerView.addItemDecoration(itemDecoration);

        // These empty-state views are used by showLoading, hideLoading and onLoadFailed.
        emptyView = rootView.findViewById(R.id.s6);
        emptyText = (TextView) rootView.findViewById(R.id.s5);

        // Runs on every onCreateView, so each view creation asks for the recommendation again.
        checkInsertRecommend();
    }

    @Override
    public void hideLoading() {
        // Does nothing when the fragment is not attached.
        if (!isAdded()) {
            return;
        }
        if (labelAdapter.getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // For the current account, the empty text links to the full label list through
            // onFooterClick. For another user, it shows a plain string and its listener is
            // cleared.
            if (userId == 0) {
                emptyText.setText("No topics joined, tap to explore.");
                emptyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFooterClick();
                    }
                });
            } else {
                emptyText.setText(R.string.no_topic_joined);
                emptyText.setOnClickListener(null);
            }
        }
    }


    /**
     * The flag is kept as refreshing, which the root click handler reads.
     */
    @Override
    public void setRefreshing(boolean isRefresh) {
        this.refreshing = isRefresh;
    }

    @Override
    public void showRecommend(RecommendList recommendList) {
        labelAdapter.setRecommend(recommendList);
    }

    @Override
    public void onLabelButtonClick(View view, Label label) {
        Logger.d("onFollowClick, label:" + label.getStatus());
        int status = label.getStatus();
        // toggle between joined (1) and not joined (0)
        if (status == 1) {
            status = 0;
        } else {
            // Any status other than 1 counts as not joined. Only joining is tracked and reported
            // to FenravoLabelListActivity; leaving is not.
            status = 1;
            EventTracker.trackJoinLabel(label.getLabelName());
            if (getActivity() != null && getActivity() instanceof FenravoLabelListActivity) {
                ((FenravoLabelListActivity) getActivity()).setResultOk(true);
            }
        }
        // The label and button text are updated right away, before any response to the action
        // arrives. For example, status 1 becomes 0 and the button shows label_follow.
        if (presenter != null) {
            presenter.sendLabelAction(status, label.getLabelId());
        }

        label.setStatus(status);
        updateFollowText(getContext(), (TextView) view, status);
        lastLabel = label;
    }

    @Override
    public void onLabelClick(View view, Label label) {
        if (label != null) {
            // Tab 103 acts as a picker: the label is added to the host activity's own intent as
            // "fenravo_label", returned with RESULT_OK, and the activity finishes. Other tabs open
            // the detail page with request code 101, which onActivityResult handles.
            if (tab.tabId == 103) {
                Bundle data = new Bundle();
                data.putParcelable("fenravo_label", label);
                getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent().putExtras(data));
                getActivity().finish();
            } else {
                Intent intent = new Intent(getContext(), FenravoLabelDetailActivity.class);
                intent.putExtra("fenravo_label", label);
                startActivityForResult(intent, 101);
            }
        }
    }

    /**
     * Does nothing until a list has been stored in labels. An empty keyword restores the full
     * list. Otherwise names are matched case-insensitively by substring, so "art" matches "Smart".
     * Tab 116 replaces the adapter list, while other tabs fill type 0.
     */
    public void search(String keyword) {
        Logger.d("doSearch :" + keyword + "," + labels);
        if (labels != null) {
            if (TextUtils.isEmpty(keyword)) {
                if (tab != null && tab.tabId == 116) {
                    labelAdapter.setLabelList(labels);
                } else {
                    labelAdapter.setLabelsByType(0, labels);
                }
            } else {
                List<Label> filtered = new ArrayList<>();
                String keyLower = keyword.toLowerCase();
                for (Label label : labels) {
                    if (label.getLabelName().toLowerCase().contains(keyLower)) {
                        filtered.add(label);
                    }
                }
                Logger.d("doSearch :" + filtered);
                if (tab != null && tab.tabId == 116) {
                    labelAdapter.setLabelList(filtered);
                } else {
                    labelAdapter.setLabelsByType(0, filtered);
                }
            }
        }
    }

    @Override
    public void showLabels(int type, List<Label> labels) {
        // Results that arrive after the view is destroyed or the fragment is detached are dropped.
        if (recyclerView == null || !isAdded()) {
            return;
        }
        if (recyclerView != null) {
            recyclerView.refreshComplete();
        }
        if (labelAdapter != null) {
            // Tabs 103 and 127 keep the raw response. Tab 116 reads the adapter's list after the
            // merge, because its two requests fill the adapter separately.
            if (tab.tabId == 103
                    || tab.tabId == 127) {
                this.labels = labels;
            }
            if (userId == 0 && labels != null && !labels.isEmpty() && !TextUtils.isEmpty(searchKeyword)) {
                labelAdapter.setFooterText(searchKeyword);
            }
            labelAdapter.setLabelsByType(type, labels);
            if (tab.tabId == 116) {
                this.labels = labelAdapter.getAllLabels();
            }
        }
        // The topic count pushed to a parent UserHomeFragment or a host UserDetailActivity is the
        // size of this response, not the adapter total.
        if (labels != null && getParentFragment() != null && getParentFragment() instanceof UserHomeFragment) {
            ((UserHomeFragment) getParentFragment()).setTopicsCount(labels.size());
        }
        if (labels != null && getActivity() != null && getActivity() instanceof UserDetailActivity) {
            ((UserDetailActivity) getActivity()).setTopicsCount(labels.size());
        }
    }

    @Override
    public void onLoadFailed() {
        if (!isAdded()) {
            return;
        }
        if (recyclerView != null) {
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
        }
        if (labelAdapter.getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Status 0 shows label_follow, and any other status shows label_following.
     */
    public static void updateFollowText(Context context, TextView view, int status) {
        if (status == 0) {
            view.setText(R.string.label_follow);
        } else {
            view.setText(R.string.label_following);
        }
    }


    void checkInsertRecommend() {
        List<RecommendConfig> configs = HomeDataManager.getInstance().getRcmdItemConfigs();
        // In a UserDetailActivity with no tab, no recommendation is requested.
        if (tab == null && getActivity() != null && getActivity() instanceof UserDetailActivity) {
            return;
        }
        if (configs.size() > 0) {
            Logger.i("checkInsertRcmdItem tab:" + tab.tabId);
            RecommendConfig config = null;
            for (RecommendConfig c : configs) {
                // The first config whose section equals the tab id is used. The presenter loads it
                // with the config's id and place, and the result reaches the adapter through
                // showRecommend.
                if (c.getSection() == tab.tabId) {
                    config = c;
                    break;
                }
            }
            if (config != null) {
                Logger.i("checkInsertRcmdItem Config:" + config);
                presenter.loadRecommend(config.getId(), config.getPlace());
            }
        }
    }

}
