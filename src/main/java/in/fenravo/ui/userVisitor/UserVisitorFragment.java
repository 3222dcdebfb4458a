/*
 * Shows the signed-in user's visitors in a pull-to-refresh list and swaps in a text view when
 * there is nothing to show. The fragment is the VisitorView for a VisitorPresenter, which it
 * builds lazily with the VisitorCache singleton the first time it becomes visible or is reloaded.
 * The presenter then calls back into refreshEmptyState, showVisitors, onLoadCompleted or
 * showEmptyState. Every load needs a cached user with a token, and a network connection as
 * reported by isReady. Tapping an item opens that visitor's user center.
 */
package in.fenravo.ui.userVisitor;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import com.zhy.changeskin.SkinManager;

import com.orhanobut.logger.Logger;

import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.Visitor;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.search.SearchResultAdapter;
import in.fenravo.ui.setting.ListDividerDecoration;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.util.List;

public class UserVisitorFragment extends BaseContentFragment implements VisitorView,
        SearchResultAdapter.ItemActionListener{

    private XRecyclerView visitorList;
    private TextView emptyView;
    private SearchResultAdapter adapter;
    /**
     * Stays null until onVisibleChanged or reloadVisitors creates it, so loadVisitors does nothing
     * before then.
     */
    private VisitorPresenter presenter;

    public static UserVisitorFragment newInstance() {
        return new UserVisitorFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fl;
    }

    @Override
    protected void initViews() {
        visitorList = (XRecyclerView) contentView.findViewById(R.id.ad8);
        emptyView = (TextView) contentView.findViewById(R.id.ad7);

        // Pull-down refresh reloads from the network when connected. Load-more is switched off
        // below, so onLoadMore is left empty.
        visitorList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefresh() {//pull down refresh
                if (isReady()) {
                    loadVisitors();
                } else {
                    // When offline, the list shows the network-unavailable hint. release is empty
                    // in this class, so nothing else happens.
                    XRecyclerViewUtils.setLoadingDoneHint(visitorList, getString(R.string.network_unable));
                    release();
                }
            }
        });
        visitorList.setLoadingMoreEnabled(false);
        setViewPadding(visitorList, false, true);
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(getContext());
        visitorList.setLayoutManager(linearLayoutManager);

        adapter = new SearchResultAdapter(getActivity(), new FenravoHomeTab(getString(R.string.visitor), -115));
        // Item taps come back through onItemClick because this fragment is the action listener.
        adapter.setActionListener(this);
        visitorList.setAdapter(adapter);

        // The skin state is read once, when the views are built. The divider is dark grey in the
        // night skin and light grey otherwise, with size 1.
        boolean isNightMode = SkinManager.getInstance().needChangeSkin();
        ListDividerDecoration itemDecoration = new ListDividerDecoration();
        int lineColor = isNightMode ? Color.DKGRAY : Color.LTGRAY ;
        itemDecoration.setColor(lineColor);
        itemDecoration.setDividerSize(1);
        visitorList.addItemDecoration(itemDecoration);
    }

    /**
     * Silently does nothing unless a presenter already exists and a cached user is present. Unlike
     * reloadVisitors, it neither clears the items nor creates the presenter.
     */
    public void loadVisitors() {
        if (presenter != null && SocialManager.getInstance().getCachedUserInfo() != null) {
            presenter.loadVisitors(SocialManager.getInstance().getCachedUserInfo().getUserToken());
        }
    }

    /**
     * Empties the adapter first, so the list is rebuilt from the next result. With no cached user,
     * the list stays empty and no load starts.
     */
    public void reloadVisitors() {
        adapter.clearItems();
        if (SocialManager.getInstance().getCachedUserInfo() != null) {
            if (presenter == null) {
                presenter = new VisitorPresenter(this, VisitorCache.getInstance());
            }
            presenter.loadVisitors(SocialManager.getInstance().getCachedUserInfo().getUserToken());
        }
    }

    /**
     * The presenter calls this before each fetch. The isAdded guard skips the work once the
     * fragment is detached. With items, it ends the refresh spinner and shows the list. Without
     * items, it shows the empty view and keeps whatever text was last set on it.
     */
    @Override
    public void refreshEmptyState() {
        if (!isAdded()) {
            return;
        }
        if (adapter.getItemCount() > 0) {
            visitorList.refreshComplete();
            visitorList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            visitorList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gates both presenter loads and pull-down refresh: it is true only while a network connection
     * is reported.
     */
    @Override
    public boolean isReady() {
        return CommonUtils.isNetworkConnected(getContext());
    }

    /**
     * Example: a user exists but is not logged in (hasNoUser false, isLoggedIn false), so
     * showEmptyState shows the no-login text. Otherwise a load starts when a cached user is
     * present. The event is logged on every visible transition, whichever branch ran.
     */
    @Override
    protected void onVisibleChanged(boolean isVisible) {
        super.onVisibleChanged(isVisible);
        if (isVisible) {
            if (!SocialManager.getInstance().hasNoUser() && !SocialManager.getInstance().isLoggedIn()) {
                showEmptyState();
            } else if (SocialManager.getInstance().getCachedUserInfo() != null) {
                if (presenter == null) {
                    presenter = new VisitorPresenter(this, VisitorCache.getInstance());
                }
                presenter.loadVisitors(SocialManager.getInstance().getCachedUserInfo().getUserToken());
            }
            CommonUtils.logEvent("follow_visitor", getContext());
        }
    }

    /**
     * Does nothing before initViews has set visitorList. The text depends on the login state at
     * the time of the call.
     */
    @Override
    public void showEmptyState() {
        if (visitorList != null) {
            visitorList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (!SocialManager.getInstance().isLoggedIn()) {
                emptyView.setText(R.string.no_login);
            } else {
                emptyView.setText(R.string.no_visitors);
            }
        }
    }

    /**
     * Returns early when views are missing or the fragment is detached. A non-empty list replaces
     * the adapter items. An empty list marks the end of the data and only notifies the adapter, so
     * earlier items remain.
     */
    @Override
    public void showVisitors(List<Visitor> visitors) {
        Logger.d(" putVisitors :" + visitors);
        if (visitorList == null || adapter == null || !isAdded()) {
            return;
        }
        visitorList.loadMoreComplete();
        if (visitors.size() > 0) {
            adapter.setItems(visitors);
        } else {
            visitorList.setNoMore(true);
            visitorList.setLoadingMoreEnabled(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs when the fetch completes, with the same branches as refreshEmptyState. refreshComplete
     * is called only when items exist.
     */
    @Override
    public void onLoadCompleted() {
        if (!isAdded()) {
            return;
        }
        if (adapter.getItemCount() > 0) {
            visitorList.refreshComplete();
            visitorList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            visitorList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only Visitor items open a user center; taps on any other item type are ignored.
     */
    @Override
    public void onItemClick(View view, Object item) {
        if (item instanceof Visitor) {
            Visitor visitor = (Visitor) item;
            UserCenterActivity.startFromActivity(getActivity(), visitor.getVisitorId(),
                    visitor.getNickName(), visitor.getOriginalUserImage(), false);
        }
    }

    /**
     * Empty, so follow taps do nothing in this list.
     */
    @Override
    public void onFollowClick(View view, Object item) {

    }

    @Override
    public void prepare() {

    }

    /**
     * The presenter and the offline refresh path call this, but it does nothing here.
     */
    @Override
    public void release() {

    }
}
