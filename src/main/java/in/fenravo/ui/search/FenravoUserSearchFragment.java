/*
 * Shows the user results of a search and pages through them. search() resets the page, clears the
 * adapter and asks the presenter for the keyword. The presenter answers through showResults,
 * showLoading, hideLoading or showError, and scrolling to the end asks it for the next page with
 * loadResults. Tapping a row opens UserCenterActivity under request code 101, and its result
 * updates that user's follow flag in the adapter's list. The follow button flips the flag at once
 * and sends it to the presenter. The presenter lives from onAttach to onDetach, while the inflated
 * view is kept in rootView and reused until onDetach.
 */
package in.fenravo.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.changeskin.SkinManager;

import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.UserInfo2;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.ui.setting.ListDividerDecoration;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.XRecyclerViewUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.RefreshHeaderView;

import java.util.List;

public class FenravoUserSearchFragment extends BaseFenravoSearchFragment
        implements SearchView<UserInfo2>, SearchResultAdapter.ItemActionListener<UserInfo2> {
	/**
	 * Null before onCreateView and again after onDestroy, so callbacks check it before touching
	 * the list.
	 */
	private XRecyclerView resultList;
	private SearchResultAdapter adapter;
	/**
	 * Built in onAttach and set to null in onDetach, so every call through it is guarded by a null
	 * check.
	 */
	private SearchPresenter presenter;
	/**
	 * Kept across onCreateView calls so the list, adapter and loaded rows survive view recreation;
	 * cleared only in onDetach.
	 */
	private ViewGroup rootView;
	private FenravoHomeTab tab;
	/**
	 * Last keyword passed to search(); null until the first search, so the first non-null keyword
	 * always runs.
	 */
	private String keyword;
	private LinearLayout emptyView;
	private TextView emptyText;
	/**
	 * Opens FBFriendsSearchActivity; shown only for a cached user whose account type is 1, and
	 * hidden when results replace the empty view.
	 */
	private ViewGroup fbFriendsEntry;
	/**
	 * Page for the current keyword: search() resets it to 1, and each load-more raises it by one
	 * before the request, so the second request asks for page 2.
	 */
	private int page = 1;

	@Override
	public void prepare() {

	}

	@Override
	public void release() {
		// The load-more listener calls this when isReady() is false, to report no network with a
		// toast.
		Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showLoading() {
		// Only the empty view is hidden; the list keeps its rows and visibility.
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * Puts the empty view in place of the list with the default no-search text; hideLoading
	 * replaces that text for an empty result.
	 */
	public void showEmptyView() {
		emptyView.setVisibility(View.VISIBLE);
		emptyText.setText(R.string.search_empty);

		resultList.setVisibility(View.GONE);
	}

	/**
	 * The tab is stored under "fenravo_tab" and read back under the same key in onCreate. Create the
	 * fragment through this method, because the adapter reads tab.tabId for every row.
	 */
	public static FenravoUserSearchFragment newInstance(FenravoHomeTab tab) {
		FenravoUserSearchFragment fragment = new FenravoUserSearchFragment();
		Bundle args = new Bundle();
		args.putParcelable("fenravo_tab", tab);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void showError() {
		if (!isAdded()) {
			//如果是已经删除掉的，就不在hint 数据
			return;
		}
		// Both footer states are finished so the list stops its loading indicator even though the
		// request failed.
		if (resultList != null) {
			resultList.loadMoreComplete();
			resultList.refreshComplete();
		}
		showError(R.string.fenravo_tab_loading_error);
		if (adapter != null) {
			// With no rows yet the empty view takes over; rows from earlier pages stay on screen
			// and are redrawn.
			if (adapter.getItemCount() == 0) {
				showEmptyView();
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The host activity must be an FenravoSearchActivity. The string resource id is handed to it.
	 */
	public void showError(int err) {
		((FenravoSearchActivity) getActivity()).showSnackbar(err);
	}

	@Override
	public void hideLoading() {
		if (!isAdded()) {
			//如果是已经删除掉的，就不在hint 数据
			return;
		}

		// A null adapter means the view was never created, so there is nothing to show yet. The
		// text is set after showEmptyView so search_result_empty replaces search_empty.
		if (adapter == null) {
			return;
		}
		if (adapter.getItemCount() == 0) {
			showEmptyView();
			emptyText.setText(R.string.search_result_empty);
			return;
		}

		showResultList();
	}

	public void showResultList() {
		// The friends entry is hidden only when the empty view was showing, so it leaves together
		// with the empty state.
		if (emptyView != null && emptyView.getVisibility() != View.GONE) {
			emptyView.setVisibility(View.GONE);
			fbFriendsEntry.setVisibility(View.GONE);
		}

		if (resultList != null && resultList.getVisibility() != View.VISIBLE) {
			resultList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void search(String keyword) {
		// Repeating the current keyword does nothing and keeps the loaded pages; keyword must not
		// be null, since equals is called on it.
		if (keyword.equals(this.keyword)) {
			Logger.i("same search! tab:" + tab);
			return;
		}

		showResultList();

		this.keyword = keyword;
		// A new keyword restarts at page 1 and drops old rows and the no-more footer first, so
		// pages of two keywords never mix in the adapter.
		page = 1;
		if (adapter != null) {
			resultList.setNoMore(false);
			adapter.clearItems();
		}

		if (presenter != null) {
			presenter.search(this.keyword);
		}
	}

	@Override
	public boolean isReady() {
		// Readiness here means only that the device reports a network connection.
		return CommonUtils.isNetworkConnected(getContext());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.i("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
		switch (requestCode) {
			// 101 is the request code onItemClick uses when opening UserCenterActivity.
			case 101:
				if (resultCode == Activity.RESULT_OK) {
					// The result carries the account id and, under "user_data", a boolean follow
					// state, unlike the String array sent under that key in onItemClick.
					int accountId = data.getExtras().getInt("account_id");
					boolean isFollow = data.getExtras().getBoolean("user_data");

					List<UserInfo2> items = adapter.getItems();
					// Only the first row with that account id is updated, then all rows are
					// redrawn so the button text follows the new flag.
					for (UserInfo2 user : items) {
						if (user.getAccountId() == accountId) {
							user.setIsFollow(isFollow ? 1 : 0);
							Logger.i("update status,  user:" + accountId);
							break;
						}
					}

					adapter.notifyDataSetChanged();
				}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A presenter left from an earlier attach is reset before being replaced, so two
		// presenters never serve this view.
		if (presenter != null) {
			presenter.reset();
		}
		presenter = new SearchPresenterImpl<>(this, TagSearchModel.getInstance());
		Logger.d(tab);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			tab = getArguments().getParcelable("fenravo_tab");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(tab);
		// Returning the kept view skips all setup below, so listeners, adapter and divider are
		// added once per attach.
		if (rootView != null) {
			return rootView;
		}

		rootView = (ViewGroup) inflater.inflate(R.layout.em, container, false);
		emptyView = (LinearLayout) rootView.findViewById(R.id.o8);
		emptyText = (TextView) emptyView.findViewById(R.id.o6);

		fbFriendsEntry = (ViewGroup) rootView.findViewById(R.id.a3q);
		fbFriendsEntry.setOnClickListener(view -> {
			startActivity(new Intent(getContext(), FBFriendsSearchActivity.class));
			((FenravoSearchActivity)getActivity()).hideKeyboard();
		});
		final UserInfo current = SocialManager.getInstance().getCachedUserInfo();
		if (current != null && current.getAccountType() == 1) {
			fbFriendsEntry.setVisibility(View.VISIBLE);
		} else {
			fbFriendsEntry.setVisibility(View.GONE);
		}

		resultList = (XRecyclerView) rootView.findViewById(R.id.o_);

		// 设置加载更多效果
		resultList.setLoadingMoreEnabled(true);
		// Paging is by load-more only; pull-to-refresh is off, which is why onRefresh is empty.
		resultList.setPullRefreshEnabled(false);
		resultList.getDefaultFootView().setNoMoreHint(getString(R.string.end_of_result));
		resultList.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// 上拉加载更多
				if (isReady()) {
					if (presenter != null) {
						// page is raised before the call, so the value passed is the page being
						// requested.
						page++;
						presenter.loadResults(keyword, page);
					}
				} else {
					// Without a connection page stays unchanged, the footer shows the no-network
					// text and release() adds a toast.
					XRecyclerViewUtils.setLoadingDoneHint(resultList, getString(R.string.network_unable));
					release();
				}

			}
		});

		setViewPadding(resultList, false, true);
		CustomLinearLayoutManager manager = new CustomLinearLayoutManager(getContext());
		resultList.setLayoutManager(manager);
		// The adapter takes its view type from tab, so onCreate must have read the tab before this
		// runs.
		adapter = new SearchResultAdapter<>(getActivity(), tab);
		adapter.setActionListener(this);
		resultList.setAdapter(adapter);
		boolean night = SkinManager.getInstance().needChangeSkin();
		ListDividerDecoration dividerDecoration = new ListDividerDecoration();
		// Divider color follows the current skin: dark gray at night, light gray otherwise.
		dividerDecoration.setColor(night ? Color.DKGRAY : Color.LTGRAY);
		dividerDecoration.setDividerSize(1);
		resultList.addItemDecoration(dividerDecoration);

		RefreshHeaderView refreshHeaderView = new RefreshHeaderView(getContext());
		resultList.setRefreshHeader(refreshHeaderView);

		// A new view starts on the empty view until the first results arrive.
		showEmptyView();
		SkinManager.getInstance().injectSkin(rootView);
		return rootView;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(tab);
		if (resultList != null) {
			// Frees the list and drops the reference, so later presenter callbacks see null and
			// return early.
			resultList.destroy();
			resultList = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (presenter != null) {
			presenter.reset();
			presenter = null;
		}
		// Dropping rootView makes the next onCreateView inflate a fresh layout.
		rootView = null;
		Logger.d(tab);
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.d(tab);
	}

	@Override
	public void onResume() {
		super.onResume();
		common.util.log.Logger.trace();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}


	@Override
	public void showResults(List<UserInfo2> users, int size) {
		// Results that arrive after the view or the fragment is gone are dropped.
		if (resultList == null || adapter == null || !isAdded()) {
			return;
		}

		Logger.i("putPullUpFenravoItems, size:" + users.size());

		resultList.loadMoreComplete();
		resultList.refreshComplete();
		adapter.addItems(users);

		// An empty page after earlier rows marks the end: with 20 rows loaded and an empty second
		// page, the footer shows end_of_result and load-more stops. An empty first page does not
		// set it.
		if (users.size() <= 0 && !adapter.getItems().isEmpty()) {
			resultList.setNoMore(true); //  load complete
		}
	}


	@Override
	public void onItemClick(View view, UserInfo2 user) {
		if (user != null) {
			Intent intent = new Intent(getActivity(), UserCenterActivity.class);
			intent.putExtra("account_id", user.getAccountId());
			// Name and image travel with the account id; the result comes back to onActivityResult
			// under code 101.
			intent.putExtra("user_data", new String[]{user.getNickName(), user.getUserImage()});
			startActivityForResult(intent, 101);
		}
	}

	@Override
	public void onFollowClick(View view, UserInfo2 user) {
		Logger.d("onFollowClick follow:" + user);
		// The dialog is shown only when hasNoUser() and isLoggedIn() are both false; in any other
		// case the toggle goes ahead.
		if (!SocialManager.getInstance().hasNoUser() && !SocialManager.getInstance().isLoggedIn()) {
			// not login
			new SocialOptionsDialog(getContext(), false).show();
			return;
		}

		// Flips the flag: 1 becomes 0, any other value becomes 1.
		int follow = user.getIsFollow() == 1 ? 0 : 1;
		if (presenter != null) {
			presenter.followLabel(user.getAccountId(), follow != 0);
		}

		// The row's flag and the tapped button's text change right away, without waiting for the
		// presenter; view is the follow button, so the TextView cast holds.
		user.setIsFollow(follow);
		if (follow != 0) {
			((TextView) view).setText(R.string.following);
		} else {
			((TextView) view).setText(R.string.follow);
		}
	}

	@Override
	public void setFollowState(boolean follow) {

	}

	@Override
	public int getPageSize() {
		// The page size reported to the presenter; showResults treats an empty page, not a short
		// one, as the end.
		return 20;
	}

}
