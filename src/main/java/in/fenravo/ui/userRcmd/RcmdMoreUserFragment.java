/*
 * Shows recommended users in a load-more list and lets the user open a profile or follow someone.
 * When its view is created, it asks the presenter for the first page from the cache. Scrolling to
 * the end moves the offset up one page and asks the remote source. The presenter answers through
 * the UserRcmdView callbacks, which add rows, stop the list's indicators, roll back a failed page
 * and choose between the list and the empty text. The offset and the loadingMore flag are the
 * state that onLoadMore shares with those callbacks.
 */
package in.fenravo.ui.userRcmd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.changeskin.SkinManager;

import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.ui.search.SearchResultAdapter;
import in.fenravo.ui.setting.ListDividerDecoration;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.ui.userCenter.UserFollowModelImpl;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.RefreshHeaderView;

import java.util.List;

public class RcmdMoreUserFragment extends BaseFragment implements UserRcmdView, SearchResultAdapter.ItemActionListener<RecommendData> {

    private ViewGroup rootView;
    private TextView emptyView;
    private SearchResultAdapter<RecommendData> adapter;
    private XRecyclerView recyclerView;
    private UserRcmdPresenter presenter;
    private boolean loading;
    /**
     * offset is the index of the first item of the page last asked for; it starts at 0 and moves
     * in steps of pageSize, e.g. 0, 20, 40.
     */
    int offset = 0,pageSize = 20;
    /**
     * True from a load-more request until its data or failure arrives; onLoadFailed uses it to
     * decide whether to undo the offset step.
     */
    private boolean loadingMore;

    public static RcmdMoreUserFragment newInstance() {
        return new RcmdMoreUserFragment();
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A presenter left from an earlier attach is reset before it is replaced; each attach
        // binds a new presenter to the shared cache singleton.
        if(presenter!=null){
            presenter.reset();
        }
        presenter = new UserRcmdPresenterImpl(this, CachedUserDataSource.getInstance());

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fi, container, false);
        rootView = view;
        initRecyclerView(rootView);
        // Runs after initRecyclerView, since results land in the adapter and views that it
        // creates.
        loadData();
        return view;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (recyclerView != null) {
            // With the list nulled, late presenter callbacks skip their list updates in
            // onLoadFailed and onDataLoaded.
            recyclerView = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Because the presenter is dropped here, loadData builds a new one when it finds null.
        if(presenter!=null) {
            presenter.reset();
            presenter = null;
        }
        rootView = null;

    }

    @Override
    public void onLoadFailed() {
        // Undoes the step onLoadMore made, so the next scroll asks for the same page again, e.g.
        // offset 40 falls back to 20. This runs before the isAdded check, so the offset stays
        // right even when the fragment is detached.
        if (loadingMore) {
            loadingMore = false;
            offset -= pageSize;
        }
        if (!isAdded()) {
            return;
        }
        if (recyclerView != null) {
            recyclerView.loadMoreComplete();
            XRecyclerViewUtils.setRefreshStatusText(recyclerView, getString(R.string.fenravo_load_empty));
        }
        if (adapter != null) {
            if (adapter.getItemCount() == 0) {
                showEmptyView();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDataLoaded(List<RecommendData> list, int pageSize) {
        // Cleared first, even when the views are gone, so a late answer cannot leave the flag set.
        loadingMore = false;
        if(recyclerView == null || adapter == null || !isAdded()) {
            return;
        }
        Logger.d("rs "+list.size());
        // Both branches stop the load-more and refresh indicators; an empty page adds no rows and
        // only shows a toast.
        if(list.size() > 0){
            //有数据
            adapter.addItems(list);
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
        }else{
            //无数据
            showNoFriendsToast();
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
        }
    }


    @Override
    public void onLoadComplete() {
        // Does nothing while the loading flag is set; the presenter clears the flag with
        // setLoading(false) just before calling here.
        if (!isAdded() || loading) {
            return;
        }
        if (adapter == null || adapter.getItemCount() == 0) {
            showEmptyView();
        } else {
            showRecyclerView();
        }
    }

    @Override
    public void prepare() {

    }

    @Override
    public void setLoading(boolean  isLoading) {
        loading = isLoading;


    }

    @Override
    public boolean isReady() {
        return CommonUtils.isNetworkConnected(getContext());
    }

    @Override
    public void release() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    private void loadData() {
        // The first load always starts from the cache at the current offset, on a presenter over
        // the same cache singleton.
        if(presenter==null)
            presenter = new UserRcmdPresenterImpl(this, CachedUserDataSource.getInstance());
        presenter.loadCached(SocialManager.getInstance().getAccountId(),offset,pageSize);
    }

    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(R.string.fenravo_tab_empty);
        recyclerView.setVisibility(View.GONE);
    }

    private void showNoFriendsToast() {
        Toast.makeText(getContext(), R.string.no_more_friends, Toast.LENGTH_SHORT).show();
    }


    public void showRecyclerView(){
        if(emptyView.getVisibility() != View.GONE){
            emptyView.setVisibility(View.GONE);
        }
        if(recyclerView.getVisibility() != View.VISIBLE){
            recyclerView.setVisibility(View.VISIBLE);
        }
    }


    private void initRecyclerView(ViewGroup rootView) {
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.acs);
        recyclerView.setLoadingMoreEnabled(true);
        // Only load-more is used; pull-to-refresh is off and onRefresh is left empty.
        recyclerView.setPullRefreshEnabled(false);
        setViewPadding(recyclerView, false, true);
        final RecyclerView.LayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The offset moves before the request so that the presenter receives the new page
                // start; onLoadFailed moves it back if the request fails.
                if (isReady()) {
                    if (presenter != null) {
                        offset+=pageSize;
                        loadingMore = true;
                        presenter.loadRemote(SocialManager.getInstance().getAccountId(),offset,pageSize);
                    }
                } else {
                    // Without a network the offset is left as it is, so the next scroll asks for
                    // the same page.
                    XRecyclerViewUtils.setLoadingDoneHint(recyclerView, getString(R.string.network_unable));
                    release();
                }
            }
        });
        adapter = new SearchResultAdapter<>(getActivity(), new FenravoHomeTab("more user", -114));
        adapter.setActionListener(this);
        // The divider is dark gray when the skin manager reports that a change is needed, and
        // light gray otherwise.
        final boolean night = SkinManager.getInstance().needChangeSkin();
        final ListDividerDecoration divider = new ListDividerDecoration();
        divider.setColor(night ? Color.DKGRAY : Color.LTGRAY);
        divider.setDividerSize(1);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshHeader(new RefreshHeaderView(getContext()));
        // showEmptyView and showRecyclerView use this view, so they need this method to have run.
        emptyView = (TextView) rootView.findViewById(R.id.a0v);
    }

    @Override
    public void onItemClick(View view, RecommendData item) {
        if (item != null) {
            // 跳转个人主页
            Intent intent = new Intent(getActivity(), UserCenterActivity.class);
            intent.putExtra("account_id", item.getAccountId());
            // The profile screen gets the account id and a two-item array holding the nickname,
            // then the image.
            intent.putExtra("user_data", new String[]{item.getNickName(), item.getUserImage()});
            startActivity(intent);
        }
    }

    // 点击关注
    @Override
    public void onFollowClick(View v, RecommendData model) {
        TextView follow = (TextView) v;
        // A known user who is not logged in gets the social options dialog instead of a follow
        // request.
        if (!SocialManager.getInstance().hasNoUser() && !SocialManager.getInstance().isLoggedIn()) {
            new SocialOptionsDialog(getContext(), false).show();
        } else {
            // The follow request runs on its own; the button text, its color and the model's
            // status change at once, without waiting for the result.
            int refId = SocialManager.getInstance().getCachedUserInfo().getAccountId();
            UserFollowModelImpl.getInstance().updateFollow(model.getAccountId().intValue(), refId, true).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> result.getSuccess(), error -> {
            });
            follow.setTextColor(ContextCompat.getColor(getContext(), R.color.card_title_text_day));
            follow.setText(R.string.following);
            model.setStatus(1);
        }
    }

}
