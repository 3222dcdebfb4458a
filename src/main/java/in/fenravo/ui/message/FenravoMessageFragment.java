/*
 * Shows one list page of the message screen, either messages or notifications according to the
 * flag set through newInstance, using an XRecyclerView and a presenter created in onCreate. Each
 * time the page becomes visible it re-reads the account id and the last message id, asks the
 * presenter for cached messages and loads an ad for unit "0375". showMessages puts the cached
 * items in the list and, until a network batch has arrived, calls doRefresh to fetch messages
 * newer than lastMsgId. appendMessages then prepends those messages and stores the first id in
 * shared preferences. When the parent is a MessageFragment, each refresh also resets the sibling
 * page through prepare.
 */
package in.fenravo.ui.message;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import common.util.log.Logger;

import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.changeskin.SkinManager;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.base.BaseContentFragment;
import in.fenravo.data.network.entity.Message2;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.RefreshHeaderView;

import java.util.List;

public class FenravoMessageFragment extends BaseContentFragment implements MessageListView,
        View.OnClickListener {
    /**
     * Id of the first message in the latest network batch. It is read back from the
     * "last_msg_list_id" preference and passed to loadNewMessages as the starting point; it is 0
     * when nothing is stored.
     */
    private int lastMsgId = 0;
    private XRecyclerView recyclerView;
    private MessageAdapter messageAdapter;
    private View emptyView;
    private TextView emptyText;

    /**
     * Chooses which list the presenter loads and clears, and which empty-state text is shown.
     */
    private boolean isNotificationTab = false;
    /**
     * Created in onCreate, so it is null before then; the callers below check it before use.
     */
    private MessageView presenter;
    /**
     * Set by appendMessages. While it is false, showMessages follows each cached load with a
     * network refresh; only setNotificationTab resets it.
     */
    private boolean hasLoaded = false;
    /**
     * A value of 0 or below means there is no account, and doRefresh then asks SocialManager for
     * user info instead of loading messages.
     */
    private int accountId;

    public FenravoMessageFragment() {
        Logger.trace();
    }

    /**
     * The list is emptied locally before the presenter clears the stored messages for this account
     * and tab, so the empty view appears at once.
     */
    private void clearAllMessages() {
        messageAdapter.clear();
        showEmptyView();
        presenter.clearMessages(accountId, isNotificationTab);
    }

    /**
     * Called from onResume, so showing the page dismisses any pending message notifications.
     */
    private void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager)
                getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // message notifications use the ids 510 to 513
        for (int i=0; i <= 3; i++) {
            int uid = 510 + i;
            notificationManager.cancel(uid);
        }
    }

    private void doRefresh() {
        Logger.info("doRefresh mLastMsgId:" + lastMsgId);
        // Without a network connection nothing happens, not even the sibling reset below.
        if (!isReady()) {
            return;
        }
        if (presenter != null) {
            if (accountId > 0) {
                presenter.loadNewMessages(accountId, lastMsgId, isNotificationTab);
            } else {
                SocialManager.getInstance().getUserInfo(getContext());
            }
            // Runs whether or not messages were requested, so the other tab's page is cleared by
            // prepare after every refresh.
            if (getParentFragment() instanceof MessageFragment) {
                ((MessageFragment) getParentFragment()).refreshChildFragments();
            }
        }
    }

    public static FenravoMessageFragment newInstance(boolean isNotification) {
        FenravoMessageFragment messageFragment = new FenravoMessageFragment();
        // The tab flag is set directly on the new instance, not through fragment arguments.
        messageFragment.setNotificationTab(isNotification);
        return messageFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.es;
    }

    @Override
    protected void initViews() {
        // needChangeSkin chooses between the night and the day page background.
        boolean isNight = SkinManager.getInstance().needChangeSkin();
        contentView.findViewById(R.id.w1).setBackgroundColor(
                ContextCompat.getColor(getContext(),
                        isNight ? R.color.base_page_bg_night : R.color.base_page_bg_day));
        recyclerView = (XRecyclerView) contentView.findViewById(R.id.w8);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        messageAdapter = new MessageAdapter(getActivity());
        recyclerView.addItemDecoration(new MessageDividerDecoration(getContext()));
        // Load-more is switched off, so pull-to-refresh is the gesture that loads; both listener
        // methods still route to doRefresh.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setRefreshHeader(new RefreshHeaderView(getContext()));

        recyclerView.setAdapter(messageAdapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // When offline, the refresh header is closed at once so the spinner does not stay
                // up.
                if (isReady()) {
                    doRefresh();
                } else {
                    recyclerView.refreshComplete();
                    release();
                }
            }

            @Override
            public void onLoadMore() {
                if (isReady()) {
                    doRefresh();
                } else {
                    recyclerView.refreshComplete();
                    release();
                }
            }
        });
        emptyView = contentView.findViewById(R.id.w6);
        emptyText = (TextView) contentView.findViewById(R.id.w5);
    }

    /**
     * load ad
     */
    public void loadAd() {
        // Nothing is requested when the ad manager has no configuration for unit "0375".
        if (!App.getInstance().getAdManager()
                .hasAdConfig("0375")) {
            return;
        }
        // A local ad is used first; the network is only tried when there is no local ad and a
        // connection exists.
        FenravoADItem adItem = loadLocalAd("0375");
        Logger.info("loadAd adItem:" + adItem);
        if (adItem != null) {
            addAdItem(adItem);
        } else if (CommonUtils.isNetworkConnected(getContext())) {
            App.getInstance().getAdManager().loadNetAd("0375",
                    new AdEventListener() {
                        @Override
                        public void onAdLoaded(AdEntity adEntity) {
                            Logger.info("onFineAdLoadSuccess");
                            if (adEntity != null) {
                                FenravoADItem newAdItem = new FenravoADItem();
                                newAdItem.readFromFineAdEntity(adEntity);
                                addAdItem(newAdItem);
                            }
                            // The loaded entity is also put in the ad cache, so onAdLoadError can
                            // show it after a later failed load.
                            App.getInstance().getAdManager().addCacheAd("0375", adEntity);
                        }

                        @Override
                        public void onAdsLoaded(List<AdEntity> list) {
                            if (list != null && list.size() > 0) {
                                Logger.info("onFineAdLoadSuccess, size:" + list.size());
                                // Only the first entity of a batch is shown and cached.
                                AdEntity adEntity = list.get(0);
                                if (adEntity != null) {
                                    FenravoADItem newAdItem = new FenravoADItem();
                                    newAdItem.readFromFineAdEntity(adEntity);
                                    addAdItem(newAdItem);
                                }
                                App.getInstance().getAdManager().addCacheAd(
                                        "0375", adEntity);
                            }
                        }

                        @Override
                        public void onAdClicked(AdEntity entity) {

                        }

                        @Override
                        public void onAdLoadError(AdEntity adEntity, FineAdError adError) {
                            Logger.warn("onFineAdLoadError:" + adError);
                            // On failure, the cached entity for the unit is shown instead, if one
                            // exists.
                            AdEntity cacheAdEntity = App.getInstance().getAdManager().getCacheAdInfo(
                                    "0375");
                            if (cacheAdEntity != null) {
                                FenravoADItem newItem = new FenravoADItem();
                                newItem.readFromFineAdEntity(cacheAdEntity);
                                addAdItem(newItem);
                            }
                        }
                    });
        }
    }

    public void refreshAfterLogin() {
        // The account id and the last id are refreshed from the cached login and from preferences
        // before the cached list is requested again.
        accountId = SocialManager.getInstance().getCachedUserInfo().getAccountId();
        lastMsgId = SharedPrefsUtils.getIntMultiProcess(getContext(), "fenravo_prefs",
                "last_msg_list_id", 0);
        Logger.info("refreshAfterLogin mAccountId:" +
                accountId + " mLastMsgId:" + lastMsgId);
        if (presenter != null) {
            presenter.loadCachedMessages(accountId, isNotificationTab);
        }
    }

    protected void showClearDialog() {
        // An adapter that has not been built yet, or is empty, gets no dialog.
        if (messageAdapter == null || messageAdapter.getItemCount() == 0) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.clear_tips)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearAllMessages();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    public void showEmptyView() {
        // recyclerView is set to null in onDestroy, so a late call stops here.
        if (recyclerView == null) {
            return;
        }
        // Both loading indicators are closed before the list is swapped for the empty view.
        recyclerView.loadMoreComplete();
        recyclerView.refreshComplete();
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        if (isNotificationTab) {
            emptyText.setText(R.string.fenravo_notification_empty);
        } else {
            emptyText.setText(R.string.fenravo_message_empty);
        }
    }

    @Override
    public void hideLoading() {
        emptyView.setVisibility(View.GONE);
        if (presenter != null) {
            // The list is shown only when a presenter exists; the empty view is hidden either way.
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isReady() {
        // Ready only means that a network connection is present.
        return CommonUtils.isNetworkConnected(getContext());
    }

    @Override
    public void appendMessages(List<Message2> messageList) {
        // Results that arrive after the view is destroyed or the fragment is detached are dropped.
        if (recyclerView == null || messageAdapter == null || !isAdded()) {
            return;
        }
        Logger.warn("putNetMessageItems");
        if (messageList != null && messageList.size() > 0) {
            messageAdapter.prependMessages(messageList);
            // The first item of the batch becomes lastMsgId. For example, a batch whose first
            // message has id 42 stores 42 under both "last_msg_list_id" and "last_msg_id", and the
            // next doRefresh starts from 42.
            lastMsgId = messageList.get(0).getId();

            if (getContext() != null) {
                SharedPrefsUtils.putIntMultiProcess(getContext(), "fenravo_prefs",
                        "last_msg_list_id", lastMsgId);

                SharedPrefsUtils.putIntMultiProcess(getContext(), "fenravo_prefs",
                        "last_msg_id", lastMsgId);
            }
            Logger.info("putNetMessageItems" +
                    " mLastMsgId: " + lastMsgId);
        }
        // Written even for an empty batch, using the lastMsgId kept from before.
        SharedPrefsUtils.putIntMultiProcess(getContext(), "fenravo_prefs",
                "last_msg_count_id", lastMsgId);
        // Marks the network load as done, so showMessages no longer starts doRefresh.
        hasLoaded = true;
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        Logger.debug("onFragmentVisibleChange"
                + isVisible + ", tab:" + isNotificationTab);
        // Runs on every change to visible, so a login made in between is picked up before the
        // cached list is requested.
        if (isVisible) {
            accountId = SocialManager.getInstance().getAccountId();
            // Both tabs read and write this same preference key, so the id can come from a batch
            // loaded on the other tab.
            lastMsgId = SharedPrefsUtils.getIntMultiProcess(getContext(), "fenravo_prefs",
                    "last_msg_list_id", 0);
            if (presenter != null) {
                presenter.loadCachedMessages(accountId, isNotificationTab);
            }
            loadAd();

            setDataLoaded(true);
        }
    }

    @Override
    public void release() {

    }

    void setNotificationTab(boolean isNotificationTab) {
        this.isNotificationTab = isNotificationTab;
        // Choosing a tab makes the next showMessages fetch from the network again.
        this.hasLoaded = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter gets this fragment as its view together with the repository from
        // MessageRepository.getInstance().
        presenter = new MessagePresenterImpl(this, MessageRepository.getInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The list is destroyed and its field set to null; showEmptyView and appendMessages check
        // for that null.
        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume cancels the fixed range of notification ids in cancelNotifications.
        cancelNotifications();
    }

    public FenravoADItem loadLocalAd(String adUnit) {
        // Returns null when the ad manager has no local ad for the unit.
        AdEntity adEntity = App.getInstance().getAdManager().getLocalAd(adUnit, false);
        Logger.info("requestLocalADFenravoItems adEntity:" + adEntity);
        if (adEntity != null) {
            FenravoADItem adItem = new FenravoADItem();
            adItem.readFromFineAdEntity(adEntity);
            return adItem;
        }
        return null;
    }

    private void addAdItem(FenravoADItem adItem) {
        if (adItem != null) {
            // The adapter takes the ad item through setAdItem and is told that an item was
            // inserted at position 0.
            messageAdapter.setAdItem(adItem);
            messageAdapter.notifyItemInserted(0);
        }
    }

    @Override
    public void showMessages(List<Message2> messageList) {
        // Cached items go on top of the list, and showEmpty then shows either the list or the
        // empty view to match.
        if (messageList != null && messageList.size() > 0) {
            messageAdapter.prependMessages(messageList);
            showEmpty();
        }
        Logger.warn("putLocalMessageItems");
        // Until a network batch has arrived, every cached load is followed by doRefresh. After
        // that, an adapter with no messages just shows the empty view.
        if (!hasLoaded) {
            doRefresh();
        } else if (messageAdapter.getMessages().size() == 0) {
            showEmptyView();
        }
    }

    @Override
    public void showEmpty() {
        // Skipped when detached, since the views may be gone.
        if (!isAdded()) {
            return;
        }
        recyclerView.loadMoreComplete();
        recyclerView.refreshComplete();
        if (messageAdapter.getMessages().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (isNotificationTab) {
                emptyText.setText(R.string.fenravo_notification_empty);
            } else {
                emptyText.setText(R.string.fenravo_message_empty);
            }
        }
    }

    @Override
    public void prepare() {
        // Called by MessageFragment.refreshChildFragments for pages that are not in view;
        // hasLoaded is left unchanged.
        messageAdapter.clear();
        setDataLoaded(false);
    }
}
