/*
 * Shows one review item in the pager, with a pass layout and a media layout that both report user
 * actions to onItemAction. Votes 0 and 1 are accepted only after the media has been viewed. They
 * are sent through the host activity's sendReviewAction, and after a three-second delay the
 * activity moves to the next page. Other actions are sent straight away and do not advance. The
 * item and page index come from the arguments set by newInstance. The fragment registers as an
 * auditor listener to keep its progress text current. A page destroyed before any accepted action
 * sends a skip (action 2).
 */
package in.fenravo.ui.review;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.base.BaseFragment;
import in.fenravo.bean.AuditorStatus;
import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.ui.home.HomeItemCallbacks;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ShowFenravoCardActivty;
import in.fenravo.widget.FenravoReviewMediaLayout;
import in.fenravo.widget.FenravoReviewPassLayout;

import java.util.concurrent.TimeUnit;

public class FenravoReviewFragment extends BaseFragment implements HomeItemListener,
        FenravoReviewActivity.AuditorProgressListener {
    private FenravoItem item;
    private View rootView;
    private FenravoReviewActivity activity;
    private int fragmentPosition;
    private TextView progressText;
    /**
     * userAction and reasonPosition keep the last accepted choice so that sendPendingAction can
     * send it again.
     */
    private int userAction;
    /**
     * Set on any accepted action. onDestroy sends a skip only while it is false.
     */
    private boolean isReviewed = false;
    /**
     * Set once the activity has taken an action. sendReview then ignores further votes.
     */
    private boolean isActionSent = false;
    private int reasonPosition;
    private FenravoReviewMediaLayout mediaLayout;
    private FenravoReviewPassLayout passLayout;
    private String reasonText;

    public FenravoReviewFragment() {

    }


    /**
     * Acts only when an action was accepted but not yet sent. It marks the action as sent whatever
     * the activity answers, and returns false either way so the back press continues.
     */
    public boolean sendPendingAction() {
        if ((isReviewed) && !isActionSent) {
            Logger.e("send action before back press");
            activity.sendReviewAction(fragmentPosition, item.fenravoId, userAction, reasonPosition, reasonText, false);
            isActionSent = true;
            return false;
        }
        return false;
    }

    public void showProgress(AuditorStatus auditorStatus) {
        // Requires progressText, so it must be called only after onCreateView.
        progressText.setText(String.format(getString(R.string.review_progress), auditorStatus.getValidReviewToday()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Arguments are written by newInstance. Without them, item stays null.
            item = getArguments().getParcelable("fenravo_item");
            fragmentPosition = getArguments().getInt("frag_position");
        }
        if (getActivity() instanceof FenravoReviewActivity) {
            activity = (FenravoReviewActivity) getActivity();
        }
        // Expects to be hosted by FenravoReviewActivity. The listener added here is removed in
        // onDestroy.
        activity.registerAuditorListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built once and returned again when the pager recreates views, so the layouts
        // are bound to the item only once.
        if (rootView != null) {
            return rootView;
        }

        Logger.i("onCreateView: " + item);

        rootView = inflater.inflate(R.layout.ei, container, false);

        passLayout = (FenravoReviewPassLayout) rootView.findViewById(R.id.a25);
        passLayout.bind(1, item, true, true, -107);
        passLayout.setItemListener(this);

        mediaLayout = (FenravoReviewMediaLayout) rootView.findViewById(R.id.a27);
        mediaLayout.bind(0, item, true, true, -107);
        mediaLayout.setItemListener(this);

        progressText = (TextView) rootView.findViewById(R.id.a2h);
        // If the status has not arrived yet, it is shown later through onProgressChanged.
        if (activity.auditorProgress != null)
            showProgress(activity.auditorProgress);

        SkinManager.getInstance().injectSkin(rootView);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i("onDestroy, reviewed:" + isReviewed);
        // An unreviewed page counts as a skip. It goes through the activity's checks, so it is
        // refused after the fifth skip of the day or when the activity is no longer resumed.
        if (!isReviewed) {
            activity.sendReviewAction(fragmentPosition, item.fenravoId, 2, -1, "", false);
        }
        activity.unregisterAuditorListener(this);
    }

    public static FenravoReviewFragment newInstance(FenravoItem item, int fragPos) {
        FenravoReviewFragment fragment = new FenravoReviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("fenravo_item", item);
        args.putInt("frag_position", fragPos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemAction(int pos, FenravoItem item, int userAction) {
        Logger.d("onPostUserAction userAction:" + userAction + " mFragPosition:" + fragmentPosition
                + ", reasonPosition" + pos + ", " + item);
        // Action 36 is ignored here and never sets isReviewed.
        if (userAction == 36) {
            return;
        }

        // Votes are accepted only when isMediaViewed returns true. A skip (2) is always
        // accepted.
        if (mediaLayout.isMediaViewed() || userAction == 2) {
            isReviewed = true;
            // Votes 0 and 1 go through sendReview, which updates the layout and advances the page.
            // Any other action is sent with an empty reason, and the user stays on the page.
            if ((userAction == 0 || userAction == 1)) {
                this.reasonPosition = pos;
                this.userAction = userAction;
                sendReview(userAction, pos, null);
            } else {
                this.reasonPosition = pos;
                this.userAction = userAction;
                if (activity.sendReviewAction(fragmentPosition, item.fenravoId, userAction, pos, "", true)) {
                    isActionSent = true;
                }
            }
        } else {
            Logger.i("sendReviewAction, not send reason 2");
            if (getContext() != null) {
                Toast.makeText(getContext(), R.string.review_tips, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onMultiPhotoClick(FenravoItem item, int pos, View anchor) {
        ShowFenravoCardActivty.startAtIndex(getContext(), item, pos, -107);
    }

    /**
     * Once an action has been sent, later votes are dropped. An accepted vote shows the vote on
     * the pass layout and, after three seconds, asks for page fragmentPosition + 1. From fragment
     * 9 in a batch of 10, that is position 10, which starts loading the next batch.
     */
    private void sendReview(int userAction, int reasonPos, String reasonText) {
        if (!TextUtils.isEmpty(item.title)) {
            getContext();
        }

        if (!isActionSent) {
            if (activity.sendReviewAction(fragmentPosition, item.fenravoId, userAction, reasonPos, reasonText, true)) {
                isActionSent = true;
                passLayout.applyVote(userAction);
                // move on to the next item after a short pause
                rx.Observable.just("").delay(3L, TimeUnit.SECONDS)
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        activity.advanceToItem(fragmentPosition + 1);
                    }
                });
            }
        }
    }

    @Override
    public void onItemMoved(FenravoItem item, int fromPosition, int toPosition) {

    }

    @Override
    public void onItemClick(int pos, FenravoItem item) {
        HomeItemCallbacks.onItemClicked(this, pos, item);
    }

    @Override
    public void onItemChildClick(int pos, FenravoItem item, View targetView, View anchor) {

    }

    @Override
    public void onItemDismissed(FenravoItem item) {

    }

    @Override
    public void onFollowClick(int tabId, boolean enabled) {

    }

    @Override
    public void onItemFavoriteChanged(FenravoItem item, boolean isFavorite) {

    }

    @Override
    public void onVideoReplay() {

    }

    @Override
    public void onMediaClick(int pos, FenravoItem item, View targetView, Rect targetRect) {
        // Only items with fenravoType 4 open the full card view on a media tap.
        if (item.fenravoType == 4) {
            ShowFenravoCardActivty.start(getActivity(), item, targetView, targetRect);
        }
    }

    @Override
    public void onOpenDetail(int pos, FenravoItem item, boolean isPlaying) {

    }

    @Override
    public void onAuthorClick(int position, String topicId, String topicName) {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onVideoFullscreen() {

    }

    public void pauseVideo() {

    }

    @Override
    public void onProgressChanged(AuditorStatus auditorStatus) {
        showProgress(auditorStatus);
    }
}
