/*
 * Shows one quiz question with its choices and a next button. Tapping a choice locks the list in
 * the adapter and posts message 20 with the choice for the quiz fragment. After a short delay the
 * next button is armed, and it then posts message 22 to move the pager on. When a page at every
 * fifth position becomes visible, an interstitial ad is requested. newInstance sets the question
 * and position directly on the instance.
 */
package in.fenravo.ui.brainearn;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import common.util.log.Logger;

import com.facebook.ads.InterstitialAd;
import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.App;
import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.MessageEvent;
import in.fenravo.bean.QuizQuestion;
import in.fenravo.gp.R;
import in.fenravo.ui.home.HomeFeedAdapter;
import in.fenravo.utils.CommonUtils;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class BrainEarnQuestionFragment extends BaseContentFragment {

    private TextView indexView;
    private CardView cardView;
    private TextView questionView;
    private RecyclerView recyclerView;
    private ChoiceAdapter adapter;
    private QuizQuestion question;
    private TextView nextButton;
    private int position;
    /**
     * Stays null until the delay after the click ends, so the next button does nothing before
     * that.
     */
    private QuizQuestion.QuizChoice selectedChoice;

    /**
     * Requests an ad through the app's ad manager. Because loading finishes later, a loaded
     * interstitial is shown only if the activity is then neither destroyed nor finishing.
     */
    private void loadAd() {
        AdEventListener adListener = new AdEventListener() {
            @Override
            public void onAdLoaded(AdEntity fineAd) {
                Logger.info("onFineAdLoadSuccess" + fineAd);
                if (fineAd.oriEntity instanceof InterstitialAd &&
                        getActivity() != null && !getActivity().isDestroyed()
                        && !getActivity().isFinishing()) {
                    // A NullPointerException thrown while showing the ad is caught and printed so
                    // the page keeps running.
                    try {
                        ((InterstitialAd) fineAd.oriEntity).show();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdsLoaded(List<AdEntity> result) {
                Logger.info("onFineAdLoadSuccess" + result);
            }

            @Override
            public void onAdLoadError(AdEntity fineAd, FineAdError error) {
                Logger.info("onFineAdLoadError:" + error);
            }

            @Override
            public void onAdClicked(AdEntity adEntity) {
            }
        };
        App.getInstance().getAdManager().loadNetAd("0385", adListener);
    }

    /**
     * position is zero-based, and the page shows position + 1 as its number.
     */
    public static BrainEarnQuestionFragment newInstance(QuizQuestion question,
                                                        int size, int position) {
        BrainEarnQuestionFragment fragment = new BrainEarnQuestionFragment();
        fragment.question = question;
        fragment.position = position;
        return fragment;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        indexView = contentView.findViewById(R.id.du);
        cardView = contentView.findViewById(R.id.dp);
        questionView = contentView.findViewById(R.id.dw);
        recyclerView = contentView.findViewById(R.id.dq);
        indexView.setText(String.valueOf(position + 1));
        adapter = new ChoiceAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new HomeFeedAdapter.SpacingItemDecoration(
                CommonUtils.dpToPx(16.0F)));
        nextButton = contentView.findViewById(R.id.dm);
        nextButton.setOnClickListener(v -> {
            if (selectedChoice == null) {
                return;
            }
            // Message 22 makes the quiz fragment advance the pager by one page.
            MessageEvent event = new MessageEvent("");
            event.setMessageId(22);
            EventBus.getDefault().post(event);
        });
        if (question != null) {
            questionView.setText(question.getQuestion());
            adapter.setQuestion(question);
        }
        adapter.setOnChoiceClickListener((view, choice) -> {
            Logger.debug("onBrainChoiceClick:" + choice.getId());
            // The coin label appears only when the session has an active id and the pick is
            // correct, meaning its isSelected flag is set. It uses the question's score, so a
            // score of 10 shows "+10 coins".
            if (getActivity() instanceof BrainEarnActivity &&
                    !TextUtils.isEmpty(((BrainEarnActivity) getActivity()).activeId) && choice.isSelected()) {
                nextButton.setBackgroundResource(R.drawable.shape_bg_round_16_grey_day);
                nextButton.setText("+" + question.getScore() + " coins");
                nextButton.setTypeface(null, Typeface.BOLD);
                nextButton.setTextColor(getContext().getResources().getColor(R.color.d0));
            }
            // Posted before the delay, so the quiz fragment counts the answer right away and, on
            // the last answer, posts the result right away too.
            MessageEvent event = new MessageEvent("");
            event.setMessageId(20);
            event.setObj(choice);
            EventBus.getDefault().post(event);
            // After 1500 ms for a correct pick or 1000 ms for a wrong one, on the main thread, the
            // choice is recorded and the button goes back to a plain Next, replacing any coin
            // label.
            Observable.just("").delay(choice.isSelected() ? 1500L : 1000L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
                selectedChoice = choice;
                nextButton.setText("Next");
                nextButton.setTypeface(null, Typeface.NORMAL);
                nextButton.setBackgroundResource(R.drawable.shape_bg_round_16_grey_day);
                nextButton.setTextColor(getContext().getResources().getColor(android.R.color.black));
            });

        });
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        if (visible) {
            // Positions 4, 9, 14 and so on (the fifth, tenth and fifteenth questions) request an
            // ad each time they become visible.
            if ((position + 1) % 5 == 0) {
                loadAd();
            }
            setDataLoaded(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dq;
    }
}
