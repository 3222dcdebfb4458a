/*
 * Shows one item in a language review and lets the reviewer submit a verdict of 2, 1, 0 or -1,
 * tagged with the user's language. Each verdict goes to the host FenravoReviewActivity. Once the
 * host accepts it, the host is told to move to the next position one second later. Two flags hold
 * the state: actionSent records that a verdict button was tapped, and resultSent records that a
 * verdict has been sent. handleBackPress uses both to send a tapped but unaccepted verdict before
 * leaving. The progress line is filled from the host's auditorProgress and refreshed through the
 * AuditorProgressListener callback. The media layout's item callbacks are forwarded one by one to
 * HomeItemCallbacks.
 */
package in.fenravo.ui.review;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import rx.Observable;

import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.base.BaseFragment;
import in.fenravo.bean.AuditorStatus;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.home.HomeItemCallbacks;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ShowFenravoCardActivty;
import in.fenravo.widget.FenravoReviewMediaLayout;

import java.util.concurrent.TimeUnit;

public class FenravoLanguageReviewFragment extends BaseFragment implements HomeItemListener,
        FenravoReviewActivity.AuditorProgressListener, View.OnClickListener {

    /**
     * Item and position are read back from the arguments set by newInstance; without arguments
     * they stay null and 0.
     */
    private FenravoItem fenravoItem;
    private View rootView;
    private TextView progressText;
    private FenravoReviewMediaLayout mediaLayout;
    private View extraView;
    private ImageView option2Image;
    private TextView option2Label;
    private ImageView option1Image;
    private TextView option1Label;
    private ImageView option0Image;
    private TextView optionNegativeOneLabel;
    private ConstraintLayout contentLayout;

    private int position;
    /**
     * The last verdict chosen. It stays 0 until a button is tapped, and handleBackPress re-sends
     * it.
     */
    private int reviewState;
    /**
     * Set on a verdict tap before the host has answered; together with resultSent it marks a
     * verdict that was tapped but never accepted.
     */
    private boolean actionSent = false;
    private boolean resultSent = false;
    private FenravoReviewActivity reviewActivity;
    /**
     * The user's language, read in onCreateView and sent with every verdict.
     */
    private String language = "";

    public FenravoLanguageReviewFragment() {}

    /**
     * Each submitReview wrapper records the verdict in reviewState before sending, so
     * handleBackPress can re-send the same value later.
     */
    private void submitReviewTwo() {
        reviewState = 2;
        submitReview(reviewState, language, true);
    }

    private void submitReviewOne() {
        reviewState = 1;
        submitReview(reviewState, language, true);
    }

    private void submitReviewNegativeOne() {
        reviewState = -1;
        submitReview(reviewState, language, true);
    }

    private void submitReviewZero() {
        reviewState = 0;
        submitReview(reviewState, language, true);
    }

    /**
     * Only the first accepted send counts. If sendLanguageReviewAction returns false, resultSent stays false
     * and another tap can retry.
     */
    private void submitReview(int reviewState, String language, boolean flag) {
        if (!resultSent) {
            boolean success = reviewActivity.sendLanguageReviewAction(position, fenravoItem.fenravoId, reviewState, language, flag);
            if (success) {
                resultSent = true;
                // move on to the next item after one second
                Observable.just("").delay(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        // The next position comes from this fragment's own position, captured when
                        // the timer fires, not from whichever page the host shows at that moment.
                        reviewActivity.advanceToItem(position + 1);
                    }
                });
            }
        }
    }

    private void showReviewTips() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.review_tips, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean handleBackPress() {
        // This case means a verdict was tapped but the host did not accept it. It is re-sent with
        // flag false, and resultSent is set whatever the call returns, so this fragment sends
        // nothing more afterwards. The method always returns false.
        if (actionSent && !resultSent) {
            Logger.e("send action before back press");
            reviewActivity.sendLanguageReviewAction(position, fenravoItem.fenravoId, reviewState, language, false);
            resultSent = true;
        }
        return false;
    }

    /**
     * The item and position travel in the arguments Bundle, so onCreate can read them back after
     * the fragment is recreated.
     */
    public static FenravoLanguageReviewFragment newInstance(FenravoItem fenravoItem, int position) {
        FenravoLanguageReviewFragment fragment = new FenravoLanguageReviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("fenravo_item", fenravoItem);
        args.putInt("frag_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            fenravoItem = getArguments().getParcelable("fenravo_item");
            position = getArguments().getInt("frag_position");
        }
        // Progress updates are registered only when the host is FenravoReviewActivity.
        if (getActivity() instanceof FenravoReviewActivity) {
            reviewActivity = (FenravoReviewActivity) getActivity();
            reviewActivity.registerAuditorListener(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached. When the view is requested again, the same view is returned
        // and all the setup below, including the listeners and language, is skipped.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.ef, container, false);
        progressText = (TextView) rootView.findViewById(R.id.a2h);
        mediaLayout = (FenravoReviewMediaLayout) rootView.findViewById(R.id.a27);
        extraView = rootView.findViewById(R.id.sl);
        option2Image = (ImageView) rootView.findViewById(R.id.sk);
        option2Image.setOnClickListener(this);
        option2Label = (TextView) rootView.findViewById(R.id.sh);
        option1Image = (ImageView) rootView.findViewById(R.id.sn);
        option1Image.setOnClickListener(this);
        option1Label = (TextView) rootView.findViewById(R.id.si);
        option0Image = (ImageView) rootView.findViewById(R.id.sm);
        option0Image.setOnClickListener(this);
        optionNegativeOneLabel = (TextView) rootView.findViewById(R.id.so);
        optionNegativeOneLabel.setOnClickListener(this);
        contentLayout = (ConstraintLayout) rootView.findViewById(R.id.a25);

        SkinManager.getInstance().injectSkin(rootView);
        // Progress already loaded by the host is shown at once. Later changes arrive through
        // onProgressChanged.
        AuditorStatus status = reviewActivity.auditorProgress;
        if (status != null) {
            updateProgress(status);
        }
        mediaLayout.bind(0, fenravoItem, true, true, -107);
        mediaLayout.setItemListener(this);
        UserInfo userInfo = SocialManager.getInstance().getUserInfo(getContext());
        // The language is cached for submitReview. The same value is shown as option1Label and
        // formatted into option2Label.
        language = userInfo.getLanguage();
        option2Label.setText(String.format(getString(R.string.not_specific_language), userInfo.getLanguage()));
        option1Label.setText(userInfo.getLanguage());
        return rootView;
    }

    @Override
    public void onProgressChanged(AuditorStatus auditorStatus) {
        updateProgress(auditorStatus);
    }

    @Override
    public void onMediaClick(int position, FenravoItem item, View actionView, Rect rect) {
        // A media tap opens the card view only for items of type 4; taps on other types do nothing
        // here.
        if (item.fenravoType == 4) {
            ShowFenravoCardActivty.start(getActivity(), item, actionView, rect);
        }
    }

    @Override
    public void onItemClick(int position, FenravoItem item) {
        // This and the remaining HomeItemListener callbacks pass their arguments straight to
        // HomeItemCallbacks, with this fragment as the first argument.
        HomeItemCallbacks.onItemClicked(this, position, item);
    }

    @Override
    public void onItemAction(int position, FenravoItem item, int action) {
        HomeItemCallbacks.onItemScrolled(this, position, item, action);
    }

    @Override
    public void onItemChildClick(int position, FenravoItem fenravoBean, View childView, View parent) {
        HomeItemCallbacks.onItemActionClicked(this, position, fenravoBean, childView, parent);
    }

    @Override
    public void onOpenDetail(int position, FenravoItem item, boolean add) {
        HomeItemCallbacks.onItemToggled(this, position, item, add);
    }

    @Override
    public void onAuthorClick(int position, String topicId, String cateId) {
        HomeItemCallbacks.onTopicClicked(this, position, topicId, cateId);
    }

    @Override
    public void onFollowClick(int position, boolean add) {
        HomeItemCallbacks.onTabToggled(this, position, add);
    }

    @Override
    public void onItemMoved(FenravoItem item, int fromPosition, int toPosition) {
        HomeItemCallbacks.onItemRangeChanged(this, item, fromPosition, toPosition);
    }

    @Override
    public void onItemDismissed(FenravoItem item) {
        HomeItemCallbacks.onItemSelected(this, item);
    }

    @Override
    public void onMultiPhotoClick(FenravoItem item, int position, View menuView) {
        HomeItemCallbacks.onItemMenuClick(this, item, position, menuView);
    }

    @Override
    public void onItemFavoriteChanged(FenravoItem item, boolean collected) {
        HomeItemCallbacks.onItemChecked(this, item, collected);
    }

    @Override
    public void onVideoReplay() {
        HomeItemCallbacks.onHomeClosed(this);
    }

    @Override
    public void onLoadFinished() {
        HomeItemCallbacks.onHomeOpened(this);
    }

    @Override
    public void onVideoFullscreen() {
        HomeItemCallbacks.onHomeRefreshed(this);
    }

    public void updateProgress(AuditorStatus auditorStatus) {
        // The count of valid reviews today is formatted into the review_progress string.
        progressText.setText(String.format(getString(R.string.review_progress), auditorStatus.getValidReviewToday()));
    }

    @Override
    public void onClick(View v) {
        // sk sends 2, sn sends 1 and sm sends 0. Each needs isMediaViewed to return true;
        // otherwise a tip toast is shown and nothing is sent. so sends -1 without that check.
        switch (v.getId()) {
            case R.id.sk:
                if (mediaLayout.isMediaViewed()) {
                    // actionSent is set before the send. If the host rejects the verdict,
                    // handleBackPress will still re-send it when leaving.
                    actionSent = true;
                    submitReviewTwo();
                } else {
                    showReviewTips();
                }
                break;
            case R.id.sm:
                if (mediaLayout.isMediaViewed()) {
                    actionSent = true;
                    submitReviewZero();
                } else {
                    showReviewTips();
                }
                break;
            case R.id.sn:
                if (mediaLayout.isMediaViewed()) {
                    actionSent = true;
                    submitReviewOne();
                } else {
                    showReviewTips();
                }
                break;
            case R.id.so:
                // This branch sets actionSent even though it skips the viewed check, so -1 also
                // takes part in the back-press re-send.
                actionSent = true;
                submitReviewNegativeOne();
                break;
        }
    }
}
