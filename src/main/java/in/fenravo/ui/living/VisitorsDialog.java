/*
 * Bottom sheet that lists one live room's visitors in pages of 20, with follow toggles and profile
 * links. The constructor that takes a liveId builds the views and requests the first page. After
 * that, XRecyclerView's load-more callback requests each next page, using the page index and last
 * account id from the previous page as a cursor. Each page is mapped from VisitorDetail to
 * UserInfo2 and appended on the main thread. The empty view replaces the list whenever the adapter
 * has no items. The one-argument constructor only applies the style; it builds no views and loads
 * nothing.
 */
package in.fenravo.ui.living;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.changeskin.SkinManager;

import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import in.fenravo.App;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.UserInfo2;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.ui.search.SearchResultAdapter;
import in.fenravo.ui.setting.ListDividerDecoration;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.LoadMoreFooter;

import java.util.ArrayList;
import java.util.List;

public class VisitorsDialog extends BottomSheetDialog {

    private XRecyclerView recyclerView;
    private SearchResultAdapter<UserInfo2> adapter;

    private LinearLayout emptyView;

    private ImageView closeButton;
    /**
     * The Context as passed to the constructor; it is used to build SocialOptionsDialog, while
     * other code uses getContext().
     */
    private Context context;
    /**
     * Number of non-empty pages received so far, sent as the page index of the next request.
     */
    private int pageIndex;
    /**
     * Account id of the last visitor received, sent with the next request as a paging cursor; 0
     * before the first page.
     */
    private int lastAccountId;

    private LoadMoreFooter footer;
    private int liveId;

    public VisitorsDialog(Context context) {
        super(context, R.style.e_);
    }

    public VisitorsDialog(Context context, int liveId) {
        this(context);
        this.context = context;
        this.liveId = liveId;

        initViews();
        loadInitialPage();
    }

    /**
     * The cursor moves only when the page has items, so after an empty page the next request is
     * the same as the last one.
     */
    private void appendVisitors(List<UserInfo2> visitors) {
        if (visitors != null && !visitors.isEmpty()) {
            adapter.addItems(visitors);
            UserInfo2 lastVisitor = visitors.get(visitors.size() - 1);
            lastAccountId = lastVisitor.getAccountId();
            pageIndex++;
        }

        // Called on every response to end XRecyclerView's loading state, so another load-more can
        // fire.
        recyclerView.loadMoreComplete();

        // A page shorter than 20 is taken as the end of the list. After ten full pages (200 rows),
        // an empty eleventh page sets the 200-visitor hint. A final page of 15 after nine full
        // ones (195 rows) ends the list without the hint.
        if (visitors.size() < 20 || visitors.isEmpty()) {
            if (adapter.getItemCount() >= 200) {
                footer.setNoMoreHint("These are the latest 200 Injoyers");
            }
            recyclerView.setNoMore(true);
        }

    }

    private void loadInitialPage() {
        loadVisitors(0, 0);
    }

    private void initViews() {
        setContentView(R.layout.co);

        closeButton = (ImageView) findViewById(R.id.adw);
        closeButton.setOnClickListener((view) -> dismiss());
        recyclerView = (XRecyclerView) findViewById(R.id.ae7);
        emptyView = (LinearLayout) findViewById(R.id.k2);

        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));

        adapter = new SearchResultAdapter<UserInfo2>(getContext(), new FenravoHomeTab("", -104));
        adapter.setActionListener(new SearchResultAdapter.ItemActionListener<UserInfo2>() {
            @Override
            public void onFollowClick(View view, UserInfo2 item) {
                Logger.d("onFollowClick follow:" + item);
                // Following goes ahead when SocialManager reports either no user or a logged-in
                // user; otherwise the options dialog is shown and nothing changes.
                if (SocialManager.getInstance().hasNoUser() || SocialManager.getInstance().isLoggedIn()) {
                    // A value of 1 becomes 0 (unfollow), and any other value becomes 1 (follow).
                    // The item and the button text change at once, before the server answers, and
                    // are not put back if the request fails.
                    int isFollow = item.getIsFollow() == 1 ? 0 : 1;
                    followOrUnfollow(item.getAccountId(), isFollow != 0);
                    item.setIsFollow(isFollow);
                    if (isFollow != 0) {
                        ((TextView) view).setText(R.string.following);
                    } else {
                        ((TextView) view).setText(R.string.follow);
                    }
                } else {
                    new SocialOptionsDialog(context, false).show();
                }
            }

            @Override
            public void onItemClick(View view, UserInfo2 item) {
                if (item != null) {
                    Intent intent = new Intent(getContext(), UserCenterActivity.class);
                    intent.putExtra("account_id", item.getAccountId());
                    // The profile gets the account id under account_id and a two-element array of
                    // name and image under user_data; the sheet closes after launching it.
                    intent.putExtra("user_data", new String[]{item.getNickName(), item.getUserImage()});
                    getContext().startActivity(intent);
                    dismiss();
                }
            }
        });
        recyclerView.setAdapter(adapter);


        ListDividerDecoration divider = new ListDividerDecoration();
        divider.setColor(Color.LTGRAY);
        divider.setDividerSize(1);
        recyclerView.addItemDecoration(divider);

        // Pull-to-refresh is turned off, so only the footer's load-more drives paging.
        recyclerView.setPullRefreshEnabled(false);
        footer = new LoadMoreFooter(getContext());
        // The footer follows XRecyclerView's states: loading while a page is fetched, complete
        // when it arrives, and no-more once setNoMore(true) is called.
        recyclerView.setFootView(footer, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View footerView) {
                footer.setLoadingState();
            }

            @Override
            public void onLoadMoreComplete(View footerView) {
                footer.setCompleteState();
            }

            @Override
            public void onSetNoMore(View footerView, boolean noMore) {
                if (noMore) {
                    footer.setNoMoreState();
                } else {
                    footer.setCompleteState();
                }
            }
        });
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // Reads the fields that appendVisitors updates, so a retry after an error or an
                // empty page sends the same cursor again.
                loadVisitors(pageIndex, lastAccountId);
            }

            @Override
            public void onRefresh() {
                // Intended Left blank
            }

        });

        // SkinManager applies the current skin to the view tree under this root.
        SkinManager.getInstance().injectSkin(findViewById(R.id.ae8));
    }

    /**
     * Runs after every response, success or error, so the empty view appears when the first page
     * fails or has no visitors.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The parameters shadow the fields of the same name. The request sends these values with the
     * signed-in account id, this dialog's liveId and a fixed page size of 20, which
     * appendVisitors's end-of-list check depends on.
     */
    private void loadVisitors(int pageIndex, int lastAccountId) {
        Logger.d("loadVisitors " + pageIndex + " " + lastAccountId + " " + liveId);
        App.getInstance().getSettings()
                .fetchLiveVisitors(SocialManager.getInstance().getAccountId(), liveId, lastAccountId, pageIndex, 20)
                .map(new Func1<List<VisitorDetail>, List<UserInfo2>>() {
                    @Override
                    public List<UserInfo2> call(List<VisitorDetail> visitors) {
                        // This mapping comes before observeOn, so it runs on whatever thread the
                        // settings Observable emits on; only the subscriber runs on the main
                        // thread.
                        List<UserInfo2> result = new ArrayList<>();
                        for (VisitorDetail visitorDetail : visitors) {
                            UserInfo2 userInfo2 = visitorDetail.toEntity();
                            Logger.d("loadVisitors :" + userInfo2.getNickName() + " " + userInfo2.getIsFollow());
                            result.add(userInfo2);
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<UserInfo2>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("onError " + e.getMessage());
                        // An error ends the loading state but does not set no-more, so scrolling
                        // to the bottom again retries the same page.
                        recyclerView.loadMoreComplete();
                        updateEmptyState();
                    }

                    @Override
                    public void onNext(List<UserInfo2> visitors) {
                        appendVisitors(visitors);
                        updateEmptyState();
                    }

                });
    }

    /**
     * Responses and errors are only logged; the follow state in the list was already changed by
     * the caller.
     */
    private void followOrUnfollow(int targetAccountId, boolean follow) {
        Logger.d("followUser " + SocialManager.getInstance().getAccountId() + " " + targetAccountId);
        if (follow) {
            App.getInstance().getSettings()
                    .followUser(SocialManager.getInstance().getAccountId(), targetAccountId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ServerResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.d("followUser Error " + e.getMessage());
                        }

                        @Override
                        public void onNext(ServerResponse serverResponse) {
                            Logger.d("followUser onNext " + serverResponse);
                        }


                    });

        } else {
            App.getInstance().getSettings()
                    .unfollowUser(SocialManager.getInstance().getAccountId(), targetAccountId)
                    .subscribe(new Subscriber<ServerResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.d("cancelFollow Error " + e.getMessage());
                        }

                        @Override
                        public void onNext(ServerResponse serverResponse) {
                            Logger.d("cancelFollow onNext " + serverResponse);
                        }

                    });
        }
    }
}
