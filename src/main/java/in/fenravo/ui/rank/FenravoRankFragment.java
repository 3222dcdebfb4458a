/*
 * Shows one ranking list for a single tab and is the RankView that RankPresenterImpl drives.
 * onCreate reads the tab from the arguments and builds the presenter. onCreateView builds the list
 * and asks for the ranking type that matches the tab. The presenter then calls back showLoading,
 * showRankList, onLoadComplete or showError, which switch between the list and the empty view. Row
 * clicks arrive through RankAdapter.OnItemClickListener: following flips the button and the item's
 * state at once, and tapping a user opens their page with request code 1, so follow states are
 * refreshed when that page returns.
 */
package in.fenravo.ui.rank;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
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
import in.fenravo.data.network.entity.UserInfo3;
import in.fenravo.gp.R;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.setting.ListDividerDecoration;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.util.List;

/**
 * One ranking page. Its tab comes from the "fenravo_tab" argument, and its list loads each time its
 * view is created.
 */
public class FenravoRankFragment extends BaseFragment implements RankView, RankAdapter.OnItemClickListener {
    private XRecyclerView recyclerView;
    private View emptyView;
    private RankAdapter adapter;
    private RankPresenterImpl presenter;
    private FenravoHomeTab tab;

    public FenravoRankFragment() {
        common.util.log.Logger.trace();
    }

    // the weekly tab (113) loads type 2, the daily tab (114) type 1
    private void subscribeRankItems() {
        Logger.d("subscribeRankItems tab:" + tab.tabId);
        // A tab id other than 113 or 114 requests nothing, so the list stays empty.
        if (tab.tabId == 113) {
            presenter.loadRankItems(2);
        } else if (tab.tabId == 114) {
            presenter.loadRankItems(1);
        }
    }

    /**
     * The tab is stored as a parcelable argument, so it is still there when the fragment is
     * re-created, and onCreate reads it back under the same key.
     */
    public static FenravoRankFragment newInstance(FenravoHomeTab tab) {
        FenravoRankFragment fragment = new FenravoRankFragment();
        Bundle args = new Bundle();
        args.putParcelable("fenravo_tab", tab);
        fragment.setArguments(args);
        return fragment;
    }

    public FenravoHomeTab getTab() {
        return tab;
    }

    @Override
    public void showError() {
        // recyclerView is set to null in onDestroy, so an error that arrives after teardown
        // changes nothing.
        if (isAdded()) {
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showLoading() {
        // Hides an empty view left from an earlier error while the new request runs.
        emptyView.setVisibility(View.GONE);
    }


    @Override
    public boolean isReady() {
        // The presenter asks this before every request; false makes it call release instead of
        // loading.
        return CommonUtils.isNetworkConnected(getContext());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("onActivityResult requestCode:" + requestCode);
        // Request code 1 comes from onUserClick. The user page may have changed follow states, so
        // rows are updated from the shared follow map.
        if (1 == requestCode) {
            adapter.refreshFollowState();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tab = getArguments().getParcelable("fenravo_tab");
        }
        // This runs before the presenter is built, because its constructor reads the account id
        // from SocialManager's cached user info.
        SocialManager.getInstance().init(getActivity());
        presenter = new RankPresenterImpl(this, RankModelImpl.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eg, container, false);
        // initViews must come first: loading calls showLoading, which uses emptyView, and the list
        // needs its adapter before results arrive.
        initViews(view);
        subscribeRankItems();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            // The list is released and its reference cleared, so the null checks in the callbacks
            // stop late results from reaching it.
            recyclerView.destroy();
            recyclerView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void showRankList(List<UserInfo3> list) {
        // Results are dropped once the fragment is detached or its views are gone.
        if (recyclerView != null && adapter != null && isAdded()) {
            // A null or empty result keeps the rows already shown. Once data is shown,
            // pull-to-refresh is turned off.
            if (list != null && list.size() > 0) {
                adapter.setItems(list);
                recyclerView.setPullRefreshEnabled(false);
            }
            // Both indicators are ended whether or not data arrived.
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
    }


    @Override
    public void release() {
        // Called by the presenter when isReady is false, that is, when there is no network.
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onFollowClick(View button, UserInfo3 rank) {
        // Users who are not logged in get the login options dialog instead.
        if (SocialManager.getInstance().isLoggedIn()) {
            Logger.d("onFollowClick rank.getAccountId:" + rank.getAccountId());
            // Sends the opposite of the current state and updates the button at once, without
            // waiting for the server's reply.
            presenter.followUser(rank.getAccountId(), !rank.isFollow());
            TextView bt = (TextView) button;
            // The branch tests the state before the tap: a user not yet followed now shows
            // "following" in the highlight color, and a followed one goes back to "follow".
            if (!rank.isFollow()) {
                int color = ContextCompat.getColor(getContext(), R.color.card_title_text_day);
                bt.setTextColor(color);
                bt.setText(R.string.following);

                // Only API level 21 exactly calls the view's own tint setter; every other level
                // goes through ViewCompat.
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
                    bt.setBackgroundTintList(ColorStateList.valueOf(color));
                } else {
                    ViewCompat.setBackgroundTintList(bt, ColorStateList.valueOf(color));
                }
            } else {
                int color = ContextCompat.getColor(getContext(), R.color.ay);
                bt.setTextColor(color);
                bt.setText(R.string.follow);

                if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    bt.setBackgroundTintList(ColorStateList.valueOf(color));
                } else {
                    ViewCompat.setBackgroundTintList(bt, ColorStateList.valueOf(color));
                }
            }
            // Flips the stored state so the next tap sends the opposite request and rebinding
            // shows the new state.
            rank.setFollow(!rank.isFollow());
        } else {
            new SocialOptionsDialog(getContext(), false).show();
        }
    }

    private void initViews(View view) {
        recyclerView = (XRecyclerView) view.findViewById(R.id.on);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {

            }
        });
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RankAdapter(getActivity());
        adapter.setOnItemClickListener(this);
        // The adapter gets the tab id (113 or 114), which picks the medal icon set for the top
        // three.
        adapter.setRankType(tab.tabId);

        // Only one page is ever requested, so load-more is off.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setAdapter(adapter);

        // In the night skin the divider is dark (0xFF444444), otherwise light grey (0xFFCCCCCC).
        boolean night = SkinManager.getInstance().needChangeSkin();
        ListDividerDecoration dividerDecoration = new ListDividerDecoration();
        dividerDecoration.setColor(night ? 0xFF444444 : 0xFFCCCCCC);
        dividerDecoration.setDividerSize(1);
        recyclerView.addItemDecoration(dividerDecoration);
        emptyView = view.findViewById(R.id.u3);
    }


    @Override
    public void onLoadComplete() {
        if (!isAdded()) {
            return;
        }

        // Visibility depends on the adapter's item count, not on the last response, so an empty
        // first load shows the empty view.
        if (adapter.getItemCount() > 0) {
            recyclerView.refreshComplete();
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onUserClick(View view, UserInfo3 rank) {
        Logger.d("onUserClick rank:" + rank);
        Intent intent = new Intent(getActivity(), UserCenterActivity.class);
        intent.putExtra("account_id", rank.getAccountId());
        // The page receives nickname and avatar in this order, under "user_data".
        String data[] = new String[]{
                rank.getNickName(),
                rank.getAvatar()};
        intent.putExtra("user_data", data);
        // Request code 1 makes onActivityResult refresh follow states on return.
        startActivityForResult(intent, 1);
    }

    @Override
    public void prepare() {
    }
}
