/*
 * Detail page for an item known only by its id, created by DetailPagerAdapter in single-item mode
 * or when an item has no media URL. getFenravoItemFromArguments resolves the id in
 * HomeDataManager's cache and sets needsReload when the cached entry has no valid id. onCreateView
 * checks that flag after the base view is built and fetches the full item if the network is
 * connected. On success the fetched item replaces the list adapter, comments load, the activity's
 * author info is updated and the page is selected. onDestroyView cancels a fetch still in
 * progress.
 */
package in.fenravo.ui.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.home.HomeDataManager;
import in.fenravo.utils.CommonUtils;
import in.fenravo.widget.FenravoDetailCardLayout;

import java.util.concurrent.TimeUnit;

public class FenravoItemDetailFragment extends FenravoDetailFragment {
    /**
     * Read from the arguments. It stays 0 if the fragment has none.
     */
    int fenravoId = 0;
    boolean needsReload = false;
    /**
     * Kept so onDestroyView can cancel a fetch that is still in progress.
     */
    private Subscription itemSubscription;

    /**
     * The id is stored in the arguments under "fenravo_id", so getFenravoItemFromArguments can read it
     * back even when the fragment is recreated.
     */
    public static FenravoItemDetailFragment newInstance(int id) {
        FenravoItemDetailFragment fragment = new FenravoItemDetailFragment();
        Bundle args = new Bundle();
        args.putInt("fenravo_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    FenravoItem getFenravoItemFromArguments(Bundle bundle) {
        // With no arguments, the lookup uses the current fenravoId, which starts at 0.
        if (bundle != null) {
            fenravoId = bundle.getInt("fenravo_id", 0);
        }
        FenravoItem item = HomeDataManager.getInstance().findFenravoItemById(fenravoId);
        Logger.d("getFenravoItemFromArguments fenravoItem:" + item);
        if (item != null) {
            // Example: a returned item whose own fenravoId is 0 or less sets needsReload, and one
            // whose fenravoId is 42 clears it.
            if (item.fenravoId <= 0) {
                needsReload = true;
            } else {
                needsReload = false;
            }
        } else {
            // A missing cache entry throws, so the id must already be in HomeDataManager when this
            // runs.
            throw new IllegalStateException("injoyitem is null id" + fenravoId);
        }
        return item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Without a network connection no fetch starts, and the cached item stays in place.
        if (needsReload && CommonUtils.isNetworkConnected(getContext())) {
            loadItemDetail();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (itemSubscription != null) {
            itemSubscription.unsubscribe();
            itemSubscription = null;
        }
        super.onDestroyView();
    }

    void loadItemDetail() {
        UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        Logger.d("loadFenravoItemDetail fenravoId:" + fenravoId);
        // Even at 0 ms, delay moves the emission onto RxJava's computation scheduler; observeOn
        // then hands it to the main thread.
        itemSubscription = HomeDataManager.getInstance().requestFenravoItem(userInfo, fenravoId).delay(0L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FenravoItem>() {
            @Override
            public void onCompleted() {
                unsubscribe();
                Logger.d("onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                showEmptyState();
                unsubscribe();
                Logger.d("onError " + e.getLocalizedMessage());
            }

            @Override
            public void onNext(FenravoItem fenravoItem) {
                Logger.d("onNext  fenravo: " + fenravoItem);
                // A null item, or one with an id of 0 or less, counts as not found and shows the
                // empty state.
                if (fenravoItem != null && fenravoItem.fenravoId > 0) {
                    FenravoItemDetailFragment.this.fenravoItem = fenravoItem;
                    // The adapter is rebuilt around the fetched item and set on the list,
                    // replacing the one built from the cached entry.
                    adapter = new DetailCommentAdapter(itemListener, fenravoItem, false, false);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    loadComments();
                    ((FenravoDetailActivity) getActivity()).updateAuthorInfo(fenravoItem.authorId, fenravoItem.authorIcon, fenravoItem.authorName, fenravoItem.isAnonymous, fenravoItem.verifyLevel);
                    // The fetched id goes to the same selectPage call that DetailPagerAdapter uses
                    // for a pending scroll.
                    selectPage(fenravoItem.fenravoId);
                    Intent intent = getActivity().getIntent();
                    // The success event is logged only when the launching intent has enter_mode 1.
                    if (intent != null && intent.getIntExtra("enter_mode", -1) == 1) {
                        CommonUtils.logEvent("get_detail_success", getContext());
                    }
                    // items of type 5 start their video on their own
                    if (FenravoItemDetailFragment.this.fenravoItem.fenravoType == 5) {
                        autoPlayVideo();
                    }

                } else {
                    showEmptyState();
                }
            }
        });
    }

    /**
     * Waits 2 seconds on a new thread, then on the main thread starts the card's video player.
     * Nothing happens if the card or its player is missing by then.
     */
    private void autoPlayVideo() {
        Observable.just("").delay(2L, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                // The card is looked up in the list only when no card is stored yet and the list
                // still exists.
                if (FenravoItemDetailFragment.this.cardLayout == null && FenravoItemDetailFragment.this.recyclerView != null) {
                    FenravoItemDetailFragment.this.cardLayout = ((FenravoDetailCardLayout) FenravoItemDetailFragment.this.recyclerView.findViewById(R.id.nr));
                }
                Logger.d("autoPlay  fenravo: " + FenravoItemDetailFragment.this.cardLayout);
                if (FenravoItemDetailFragment.this.cardLayout != null && FenravoItemDetailFragment.this.cardLayout.videoPlayer != null) {
                    Logger.e("startVideo");
                    FenravoItemDetailFragment.this.cardLayout.videoPlayer.startVideo();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {

            }
        });
    }
}
