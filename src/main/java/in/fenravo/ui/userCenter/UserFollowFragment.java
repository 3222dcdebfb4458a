/*
 * Shows a paged list of user profiles for one account and lets the viewer open a profile or toggle
 * following it. The tab passed in the arguments picks which list is loaded. onCreate reads the
 * account id and tab written by newInstance and builds the presenter, and initViews wires up the
 * XRecyclerView with load-more only. Requests start when the fragment turns visible and on each
 * load-more, both through loadFollowItems. The presenter answers through putFollowItems,
 * showLoadResult and the empty-view methods. All of these share the page counter, which advances
 * only after a non-empty page and goes back to 1 in refresh and onActivityResult.
 */
package in.fenravo.ui.userCenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.changeskin.SkinManager;

import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.UserProfile;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.ui.setting.ListDividerDecoration;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.util.List;

public class UserFollowFragment extends BaseContentFragment implements UserFollowView, UserListAdapter.ItemActionListener {
    public UserFollowFragment() {
        common.util.log.Logger.trace();
    }

    private FenravoHomeTab tab;
    private UserListAdapter adapter;
    private XRecyclerView recyclerView;
    private View emptyView;
    private TextView emptyText;
    /**
     * 1-based number of the next page to request; after two non-empty pages have arrived it is 3.
     */
    private int page = 1;
    private int accountId;
    private UserFollowPresenter followPresenter;

    /**
     * Chooses the presenter call from tab.tabId: 111 calls subscribeFollowingItems and 112 calls
     * subscribeFansItems, both with a page size of 30, and any other id sends no request. tab must
     * be non-null, so the fragment must have been built with arguments.
     */
    private void loadFollowItems() {
        Logger.d("subscribeFollowItems page:" + page + " tab:" + tab.tabId);
        if (tab.tabId == 111) {
            followPresenter.subscribeFollowingItems(accountId, page, 30);
        } else if (tab.tabId == 112) {
            followPresenter.subscribeFansItems(accountId, page, 30);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fe;
    }

    @Override
    protected void initViews() {
        recyclerView = (XRecyclerView) contentView.findViewById(R.id.abd);
        // Only load-more is used, so onRefresh below is left empty.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Without a network connection the footer shows the hint, release shows a toast,
                // and no request is sent.
                if (!isReady()) {
                    XRecyclerViewUtils.setLoadingDoneHint(recyclerView, getString(R.string.network_unable));
                    release();
                    return;
                }

                // Call api to load real data
                if (followPresenter != null) {
                    loadFollowItems();
                }
            }
        });
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UserListAdapter(getActivity());
        adapter.setListener(this);
        // The adapter is given the tab id so it can render rows for this tab.
        adapter.setTabType(tab.tabId);
        recyclerView.setAdapter(adapter);

        // needChangeSkin is true for the night skin, so dividers are light gray by day and dark
        // gray at night.
        boolean dayMode = !SkinManager.getInstance().needChangeSkin();
        ListDividerDecoration decoration = new ListDividerDecoration();
        decoration.setColor(dayMode ? Color.LTGRAY : Color.DKGRAY);
        decoration.setDividerSize(1);
        recyclerView.addItemDecoration(decoration);

        emptyView = contentView.findViewById(R.id.lo);
        emptyText = (TextView) contentView.findViewById(R.id.ln);
    }

    public FenravoHomeTab getTab() {
        return tab;
    }

    @Override
    public void prepare() {

    }

    /**
     * Empties the adapter and restarts at page 1, so the next result is appended to an empty list.
     */
    public void refresh() {
        adapter.clearItems();
        page = 1;
        loadFollowItems();
    }

    @Override
    public void putFollowItems(List<UserProfile> followItems, int requestPage) {
        // Results can arrive after onDestroy has nulled recyclerView or after the fragment is
        // detached, and are then dropped.
        if (recyclerView == null || adapter == null || !isAdded()) {
            return;
        }
        Logger.d("putFollowItems :" + requestPage);
        if (followItems.size() > 0) {
            // The item count taken before adding is logged as the start offset; with 30 rows shown
            // and 30 new ones, the event records start 30 and count 30.
            logFollowEvent(accountId, adapter.getItemCount(), followItems.size());
            adapter.addItems(followItems);
        }

        Logger.d("putFollowItems followItems:" + followItems.size() + " requestPage:" + requestPage + " page:" + page);
        if (recyclerView != null) {
            recyclerView.loadMoreComplete();
            // An empty page ends the list: load-more is turned off so onLoadMore stops firing, and
            // page is left unchanged.
            if (followItems.size() <= 0) {
                recyclerView.setNoMore(true);
                recyclerView.setLoadingMoreEnabled(false);
                adapter.notifyDataSetChanged();
            } else {
                page++;
            }
        }
    }

    @Override
    public boolean isReady() {
        return CommonUtils.isNetworkConnected(getContext());
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // page is not reset here, so a later visible event requests the page after the ones
        // already shown.
        if (visible) {
            loadFollowItems();
            setDataLoaded(true);
            CommonUtils.logEvent("follow_" + tab.tabName, getContext());
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("onActivityResult requestCode:" + requestCode);
        // Request code 1 clears the list, turns load-more back on after an empty page may have
        // turned it off, and reloads from page 1; resultCode is not checked.
        if (1 == requestCode) {
            adapter.clearItems();
            page = 1;
            recyclerView.setLoadingMoreEnabled(true);
            adapter.notifyDataSetChanged();
            loadFollowItems();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys are the ones newInstance writes; without arguments, accountId stays 0 and tab
        // stays null.
        if (getArguments() != null) {
            accountId = getArguments().getInt("account_id");
            tab = getArguments().getParcelable("fenravo_tab");
        }
        Logger.d("onCreate userId:" + accountId + " fenravoHomeTab:" + tab);
        SocialManager.getInstance().init(getActivity());
        followPresenter = new UserFollowPresenter(this, UserFollowModelImpl.getInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the list after destroy makes putFollowItems ignore late presenter results.
        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void release() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    /**
     * The keys written here must match the ones read in onCreate.
     */
    public static UserFollowFragment newInstance(int userId, FenravoHomeTab tab) {
        UserFollowFragment fragment = new UserFollowFragment();
        Bundle args = new Bundle();
        args.putInt("account_id", userId);
        args.putParcelable("fenravo_tab", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showEmptyView() {
        if (!isAdded()) {
            return;
        }
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // When there is no user or the user is logged in, the text depends on the tab (111 gives
        // the follow message, any other id gives the fans message); otherwise it asks the user to
        // log in.
        if (SocialManager.getInstance().hasNoUser() || SocialManager.getInstance().isLoggedIn()) {
            if (tab.tabId == 111) {
                emptyText.setText(R.string.fenravo_follow_empty);
            } else {
                emptyText.setText(R.string.fenravo_fans_empty);
            }
        } else {
            emptyText.setText(R.string.use_after_login);
        }
    }

    @Override
    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showLoadResult() {
        Logger.d("showLoadResult");
        if (!isAdded()) {
            return;
        }
        // The choice depends on the adapter's total content and not on the last page, so an empty
        // later page still leaves the list visible.
        if (adapter.getItems().size() > 0) {
            recyclerView.refreshComplete();
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (SocialManager.getInstance().hasNoUser() || SocialManager.getInstance().isLoggedIn()) {
                if (tab.tabId == 111) {
                    emptyText.setText(R.string.fenravo_follow_empty);
                } else {
                    emptyText.setText(R.string.fenravo_fans_empty);
                }
            } else {
                emptyText.setText(R.string.use_after_login);
            }
        }
    }

    @Override
    public void onItemClick(View view, UserProfile follow) {
        Logger.d("onItemClick follow:" + follow);
        Intent intent = new Intent(getActivity(), UserCenterActivity.class);
        intent.putExtra("account_id", follow.getAccountId());
        intent.putExtra("user_data", new String[]{follow.getNickName(), follow.getImageUrl()});
        startActivity(intent);
    }

    @Override
    public void onFollowClick(View view, UserProfile follow) {
        // If a user exists but is not logged in, the login options dialog opens and nothing is
        // sent.
        if (!SocialManager.getInstance().hasNoUser() && !SocialManager.getInstance().isLoggedIn()) {
            SocialOptionsDialog socialOptionsDialog = new SocialOptionsDialog(getContext(), false);
            socialOptionsDialog.show();
            return;
        }
        Logger.d("onFollowClick userId:" + accountId + " follow.getAccountId:" + follow.getAccountId());
        // The toggled state is sent, and the button text and model are flipped right away without
        // waiting for the result. For example, when isFollowing is false, true is sent, the text
        // becomes "following", and the field becomes true.
        followPresenter.sendFollowAction(follow.getAccountId(), !follow.isFollowing());

        TextView textView = (TextView) view;
        if (!follow.isFollowing()) {
            textView.setText(R.string.following);
        } else {
            textView.setText(R.string.follow);
        }
        follow.setFollowing(!follow.isFollowing());
    }

    /**
     * Reuses the standard Firebase parameters: ITEM_NAME holds the account, ITEM_ID the start
     * offset and ITEM_CATEGORY the count. Nothing is logged once the fragment has no context.
     */
    void logFollowEvent(int accountId, int start, int count) {
        if (getContext() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(accountId));
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(start));
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, String.valueOf(count));
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.logEvent("user_follow", bundle);
    }
}
