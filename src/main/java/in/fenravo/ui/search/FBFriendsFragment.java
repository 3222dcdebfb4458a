/*
 * Shows which of the signed-in user's Facebook friends are in the app and lets the user follow
 * them. When its view is first created, it asks the Facebook Graph API for the user's friends,
 * joins their ids with commas and passes that string to a search presenter. The presenter was
 * built with this fragment as its view. A new presenter is built on each attach and reset on
 * detach. While the fragment stays attached, the root view is cached, so a recreated view keeps
 * its list. Follow changes made here, or on the user page opened for result, are written into the
 * adapter's items.
 */
package in.fenravo.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.changeskin.SkinManager;

import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.UserInfo;
import in.fenravo.bean.ItemListResponse;
import in.fenravo.data.network.entity.UserInfo2;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.ui.setting.ListDividerDecoration;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.FenravoHelper;
import in.fenravo.utils.JsonUtils;
import in.fenravo.utils.CommonUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.LoadingDialog;
import in.fenravo.widget.RefreshHeaderView;

import java.util.List;

public class FBFriendsFragment extends BaseFragment
        implements SearchView<UserInfo2>, SearchResultAdapter.ItemActionListener<UserInfo2> {
    private XRecyclerView recyclerView;
    private ViewGroup rootView;

    private LoadingDialog progressView;
    private LinearLayout emptyLayout;

    private SearchResultAdapter friendsAdapter;

    private FenravoHomeTab homeTab;
    private SearchPresenter friendsPresenter;
    private boolean searchDone = false;
    private TextView emptyText;

    /**
     * The tab argument carries the label FB and the id -112. onCreate reads it back, and
     * onCreateView passes it to the adapter.
     */
    public static FBFriendsFragment newInstance() {
        FBFriendsFragment fragment = new FBFriendsFragment();

        Bundle args = new Bundle();
        FenravoHomeTab tab = new FenravoHomeTab("FB", -112);

        args.putParcelable("fenravo_tab", tab);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Ready means a network connection exists.
     */
    @Override
    public boolean isReady() {
        return CommonUtils.isNetworkConnected(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.i("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);

        // 101 is the request code onItemClick uses, so this receives the follow state from the
        // user page it opened. Only the first item with a matching account id is updated, and then
        // the whole list is redrawn.
        if (requestCode == 101) {
            //follow_status changed
            if (resultCode == Activity.RESULT_OK) {
                int accountId = data.getExtras().getInt("account_id");
                boolean followed = data.getExtras().getBoolean("user_data");
                int isFollow = followed ? 1 : 0;

                List<UserInfo2> items = friendsAdapter.getItems();

                for (UserInfo2 item : items) {
                    if (item.getAccountId() == accountId) {
                        item.setIsFollow(isFollow);
                        Logger.i("update status,  user:" + accountId);
                        break;
                    }
                }

                friendsAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Any earlier presenter is reset before a new one replaces it. homeTab is still null here on a
     * first attach, since onCreate runs after onAttach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (friendsPresenter != null) {
            friendsPresenter.reset();
        }
        friendsPresenter = new SearchPresenterImpl<>(this, UserSearchRepository.getInstance());
        Logger.d(homeTab);
    }

    /**
     * Called when the view is not ready. It only shows a network toast.
     */
    @Override
    public void release() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            homeTab = getArguments().getParcelable("fenravo_tab");
        }
    }


    /**
     * Skipped once the fragment is detached. Both recycler spinners are stopped and a snackbar is
     * shown through the host activity. If the list is empty, the empty state is shown; otherwise
     * the list is redrawn.
     */
    @Override
    public void showError() {
        if (!isAdded()) {
            return;
        }
        if (recyclerView != null) {
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
        }
        showErrorMessage(R.string.fenravo_tab_loading_error);
        if (friendsAdapter != null) {
            if (friendsAdapter.getItemCount() == 0) {
                showEmptyState();
            } else {
                friendsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showLoading() {
        // Only hides the empty layout; fetchFacebookFriends shows the progress dialog.
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        if (!isAdded()) {
            return;
        }
        // Set before the empty state is chosen, so its text switches from the initial prompt to
        // the no-friends message.
        searchDone = true;
        if (progressView != null) {
            progressView.hide();
        }
        if (friendsAdapter == null || friendsAdapter.getItemCount() == 0) {
            showEmptyState();
        } else {
            showResults();
        }
    }

    public void showResults() {

        if (emptyLayout != null && emptyLayout.getVisibility() != View.GONE) {
            emptyLayout.setVisibility(View.GONE);
        }

        if (recyclerView != null && recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Uses the views from onCreateView without null checks, so it must run after them.
     */
    public void showEmptyState() {
        emptyLayout.setVisibility(View.VISIBLE);
        if (!searchDone) {
            emptyText.setText(R.string.search_facebook);
        } else {
            emptyText.setText(R.string.search_facebook_friends_empty);
        }
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(homeTab);
        // Reused while attached. onDetach clears it, so the next attach inflates a new view and
        // adapter and sends a new Facebook request.
        if (rootView != null) {
            return rootView;
        }

        rootView = (ViewGroup) inflater.inflate(R.layout.ej, container, false);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.o8);
        emptyText = (TextView) emptyLayout.findViewById(R.id.o6);
        progressView = new LoadingDialog(getActivity());
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.o_);
        recyclerView.setLoadingMoreEnabled(true);
        // Pull-to-refresh is off while load-more is on. showResults and showError still end both
        // states.
        recyclerView.setPullRefreshEnabled(false);
        setViewPadding(recyclerView, false, true);

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        friendsAdapter = new SearchResultAdapter(getActivity(), homeTab);
        friendsAdapter.setActionListener(this);

        recyclerView.setAdapter(friendsAdapter);

        int dividerColor = Color.LTGRAY;
        // The night skin uses a darker divider than the default light gray.
        boolean nightMode = SkinManager.getInstance().needChangeSkin();
        if (nightMode) {
            dividerColor = Color.DKGRAY;
        }

        ListDividerDecoration itemDecoration = new ListDividerDecoration();
        itemDecoration.setColor(dividerColor);
        itemDecoration.setDividerSize(1);

        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setRefreshHeader(new RefreshHeaderView(getContext()));

        // The empty state first shows the search prompt, because searchDone is still false. The
        // friends request is then sent.
        showEmptyState();
        fetchFacebookFriends();
        return rootView;
    }


    /**
     * Drops the presenter and the cached root, so the next attach starts over.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (friendsPresenter != null) {
            friendsPresenter.reset();
            friendsPresenter = null;
        }
        rootView = null;
        Logger.d(homeTab);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.d(homeTab);

        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }

        if (progressView != null && progressView.isShowing()) {
            progressView.hide();
            progressView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(homeTab);
    }

    @Override
    public void onResume() {
        super.onResume();
        common.util.log.Logger.trace();
    }

    @Override
    public void prepare() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The host must be FBFriendsSearchActivity; any other host makes this cast throw
     * ClassCastException.
     */
    public void showErrorMessage(int errStringId) {
        ((FBFriendsSearchActivity) getActivity()).showSnackbar(errStringId);
    }

    /**
     * Without a cached user or a third-party account id, the host activity is closed. Otherwise
     * this requests /<id>/friends with the current access token. The callback ends loading when
     * the body is empty, cannot be parsed or lists no friends. Otherwise it joins the ids, for
     * example 11,22,33, for the presenter's search.
     */
    private void fetchFacebookFriends() {

        final UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        if (userInfo == null || TextUtils.isEmpty(userInfo.getThirdAccountId())) {
            getActivity().finish();
            Logger.e("bad user account!");
            return;
        }

        final String userId = userInfo.getThirdAccountId();

        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + userId + "/friends",
                null,
                HttpMethod.GET,
                response -> {
                    String json = response.getRawResponse();
                    Logger.d("onCompleted json : " + json);
                    if (TextUtils.isEmpty(json)) {
                        hideLoading();
                        return;
                    }

                    ItemListResponse itemList = null;
                    try {
                        // A parse failure leaves itemList null, which falls into the no-friends
                        // branch below.
                        itemList = JsonUtils.fromJsonString(json, ItemListResponse.class);
                    } catch (Exception e) {
                        Logger.e("" + e.getLocalizedMessage());
                        e.printStackTrace();
                    }

                    if (itemList == null || itemList.getData() == null || itemList.getData().size() == 0) {
                        hideLoading();
                        Logger.e("no friends");
                        return;
                    }

                    List<ItemListResponse.ListItem> users = itemList.getData();
                    StringBuilder userKeys = new StringBuilder();
                    for (int i = 0; i < users.size(); i++) {
                        if (i > 0) {
                            userKeys.append(",");
                        }
                        userKeys.append(String.valueOf(users.get(i).getId()));
                    }

                    Logger.e("user: " + userKeys.toString());
                    // The presenter is null if the fragment detached before the response arrived.
                    if (friendsPresenter != null) {
                        friendsPresenter.search(userKeys.toString());
                    }
                }
        );
        // The dialog is shown after the request starts, and hideLoading hides it.
        request.executeAsync();
        if (progressView != null) {
            progressView.show();
        }
    }

    @Override
    public void setFollowState(boolean isAllFollow) {
    }

    /**
     * Fixed page size of 20, reported through SearchView.
     */
    @Override
    public int getPageSize() {
        return 20;
    }

    /**
     * Ignored without views or once detached. Results are appended to earlier ones, not replacing
     * them. An empty batch marks the list as having no more to load.
     */
    @Override
    public void showResults(List<UserInfo2> items, int size) {
        if (recyclerView == null || friendsAdapter == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        Logger.i("putPullUpFenravoItems, size:" + items.size());
        recyclerView.loadMoreComplete();
        recyclerView.refreshComplete();
        friendsAdapter.addItems(items);

        if (items.size() <= 0) {
            recyclerView.setNoMore(true);
        }
    }

    /**
     * Opens the user page with the account id, nickname and image, and expects the follow state
     * back under request code 101.
     */
    @Override
    public void onItemClick(View itemView, UserInfo2 item) {
        if (item != null) {
            Intent intent = new Intent(getActivity(), UserCenterActivity.class);
            intent.putExtra("account_id", item.getAccountId());
            intent.putExtra("user_data",
                    new String[]{item.getNickName(), item.getUserImage()});
            startActivityForResult(intent, 101);
        }
    }

    /**
     * A user logged in neither directly nor through a third party gets the login options dialog
     * instead. Otherwise the follow state flips: 1 becomes 0, and 0 or any other value becomes 1.
     * The presenter is told, and the item and button update at once without waiting for a result.
     */
    @Override
    public void onFollowClick(View view, UserInfo2 item) {
        Logger.d("onFollowClick follow:" + item);

        if (!SocialManager.getInstance().isLoggedIn() && !SocialManager.getInstance().isThirdPartyLoggedIn()) {
            SocialOptionsDialog socialOptionsDialog = new SocialOptionsDialog(getContext(), false);
            socialOptionsDialog.show();
            return;
        }

        int isFollow = item.getIsFollow() == 1 ? 0 : 1;

        if (friendsPresenter != null) {
            friendsPresenter.followLabel(item.getAccountId(), isFollow == 1);
        }
        item.setIsFollow(isFollow);
        FenravoHelper.updateFollowButton(getContext(), (TextView) view, isFollow == 1);
    }

}
