/*
 * Drives the quiz. It asks the presenter for questions, feeds them to a pager that ends with a
 * result page, and counts right and wrong answers from event-bus messages posted by the question
 * pages. Message 20 carries a clicked choice and message 22 advances the pager. Once every
 * question is answered, a sticky message 21 with the totals is posted for the result page, either
 * at once or after the server returns the reward. questionCount stays zero until questions arrive,
 * and exit relies on that.
 */
package in.fenravo.ui.brainearn;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.util.log.Logger;

import in.fenravo.base.BaseFragment;
import in.fenravo.bean.MessageEvent;
import in.fenravo.bean.QuizQuestion;
import in.fenravo.gp.R;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.widget.NoScrollViewPager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

public class BrainEarnFragment extends BaseFragment implements BrainEarnView {

    private NoScrollViewPager viewPager;
    private BrainEarnPagerAdapter pagerAdapter;
    private BrainEarnPresenter presenter;
    private TextView messageView;
    private ProgressBar progressBar;
    private ImageView closeButton;
    int brainEarnId = 2;
    int rightCount = 0;
    int wrongCount = 0;
    int enterMode = 0;
    /**
     * Set from the loaded list. The pager holds questionCount question pages plus one result page,
     * so index questionCount is the result page.
     */
    int questionCount = 0;

    public static BrainEarnFragment newInstance(int brainEarnId, int enterMode) {
        BrainEarnFragment fragment = new BrainEarnFragment();
        fragment.brainEarnId = brainEarnId;
        fragment.enterMode = enterMode;
        return fragment;
    }

    private void initViews(View rootView) {
        viewPager = rootView.findViewById(R.id.dv);
        pagerAdapter = new BrainEarnPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        progressBar = rootView.findViewById(R.id.u5);
        messageView = rootView.findViewById(R.id.a9o);
        // Tapping the message retries the load, which is how the empty-list and offline messages
        // are left.
        messageView.setOnClickListener(v -> {
            if (presenter == null) {
                presenter = new BrainEarnPresenterImpl(this, BrainEarnRepositoryImpl.getInstance());
            }
            presenter.requestQuestions(brainEarnId);
        });
        closeButton = rootView.findViewById(R.id.dn);
        closeButton.setOnClickListener(v -> {
            exit();
        });
        if (presenter == null) {
            presenter = new BrainEarnPresenterImpl(this, BrainEarnRepositoryImpl.getInstance());
        }
        // The first load starts as soon as the views exist; the presenter answers through
        // showQuestions or release.
        presenter.requestQuestions(brainEarnId);
    }

    /**
     * Returns true when the activity finishes at once and false when a confirmation dialog is
     * shown instead. With no questions loaded, or with the pager on the result page (index 5 for 5
     * questions), it leaves directly; otherwise confirming finishes and cancelling only dismisses
     * the dialog.
     */
    public boolean exit() {
        if (questionCount == 0 || viewPager.getCurrentItem() == questionCount) {
            // Entry mode 10 opens FenravoActivity before finishing, in both the direct path and
            // the confirmed path.
            if (enterMode == 10) {
                startActivity(new Intent(getContext(), FenravoActivity.class));
            }
            getActivity().finish();
            return true;
        } else {
            Dialog exitDialog = CommonUtils.showConfirmDialog(getActivity(), "REMINDER", "Quitting will lose your gold.",
                    dialog -> {
                        if (enterMode == 10) {
                            startActivity(new Intent(getContext(), FenravoActivity.class));
                        }
                        getActivity().finish();
                    }, dialog -> {
                        dialog.dismiss();
                    });
            exitDialog.<TextView>findViewById(R.id.tn).setText("Yes");
            exitDialog.<TextView>findViewById(R.id.tm).setText("No");
            exitDialog.show();
            return false;
        }
    }

    @Override
    public void showQuestions(List<QuizQuestion> questions) {
        // The presenter reports a failed load as null, so errors and empty results share this
        // retry message.
        if (questions == null || questions.isEmpty()) {
            messageView.setText("No found Suitable questions for you, tip to try again.");
            messageView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            Logger.debug("putBrainEarnQuestions:" + questions.size());
            messageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            // Stored before the adapter update, so exit and the completion check in handleEvent
            // both see the new count.
            questionCount = questions.size();
            pagerAdapter.setQuestions(questions);
        }
    }

    @Override
    public boolean isReady() {
        return CommonUtils.isNetworkConnected(getContext());
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(MessageEvent event) {
        if (event == null) {
            return;
        }
        if (event.getMessageId() == 20) {
            // ChoiceAdapter marks the choice that matches the answer id as selected, so isSelected
            // here means the pick was correct.
            QuizQuestion.QuizChoice choice = (QuizQuestion.QuizChoice) event.obj;
            if (choice.isSelected()) {
                rightCount++;
            } else {
                wrongCount++;
            }
            if (getActivity() instanceof BrainEarnActivity) {
                if (presenter == null) {
                    presenter = new BrainEarnPresenterImpl(this, BrainEarnRepositoryImpl.getInstance());
                }
                boolean isActive = !TextUtils.isEmpty(((BrainEarnActivity) getActivity()).activeId);
                // Completion is reached when the answer count equals questionCount; with 5
                // questions, for example, 3 right and 2 wrong trigger it on the fifth answer. With
                // an active id the result waits for the server reward through onResultReward;
                // otherwise it is posted now with reward -1.
                if (rightCount + wrongCount == questionCount) {
                    if (isActive) {
                        presenter.postResult(brainEarnId, ((BrainEarnActivity) getActivity()).activeId, rightCount);
                    } else {
                        postResult(new BrainEarnResult(rightCount, wrongCount));
                    }
                }
                if (isActive) {
                    // Each answer is reported on its own, as 1 for correct and 0 for wrong, and
                    // only when an active id is present.
                    presenter.postChoiceReward(choice.getQuestionId(), choice.isSelected() ? 1 : 0, ((BrainEarnActivity) getActivity()).activeId);
                }
            }
        } else if (event.getMessageId() == 22) {
            // Posted by a question page's next button after its choice has settled.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life so answer events arrive while any question page
        // is shown; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dp, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void prepare() {

    }

    @Override
    public void release() {
        messageView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        messageView.setText(R.string.network_unable);
    }

    private void postResult(BrainEarnResult result) {
        MessageEvent event = new MessageEvent("");
        event.setMessageId(21);
        event.obj = result;
        // Sticky so the result page, which the pager may create after this post, still receives
        // the event when it registers.
        EventBus.getDefault().postSticky(event);
    }

    @Override
    public void onResultReward(int reward) {
        // -1 means the server gave no reward. The plain result keeps its default of -1, so the
        // result page computes its own figure.
        if (reward == -1) {
            postResult(new BrainEarnResult(rightCount, wrongCount));
        } else {
            BrainEarnResult result = new BrainEarnResult(rightCount, wrongCount);
            result.setReward(reward);
            postResult(result);
        }
    }
}
