/*
 * Drives one quiz through a pager that cannot be swiped. It requests the quiz detail when its view
 * is created, then moves forward only when an EventBus message with id 12 arrives, and it keeps
 * any UserChoice that message carries. On reaching the second-to-last page, finishQuiz sends the
 * collected choices for scoring and plays a slide-up animation whose end reveals the last page.
 * The scored result is posted again as message 13. EventBus registration lasts from onCreate to
 * onDestroy.
 */
package in.fenravo.ui.quiz;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.base.BaseFragment;
import in.fenravo.bean.MessageEvent;
import in.fenravo.bean.Quiz;
import in.fenravo.bean.QuizDetail;
import in.fenravo.bean.QuizResult;
import in.fenravo.bean.UserChoice;
import in.fenravo.bpg.BpgGlide;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.CommonUtils;
import in.fenravo.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuizDetailFragment extends BaseFragment implements QuizView {

    /**
     * Answers in arrival order; addChoice drops a choice equal to one already stored.
     */
    private List<UserChoice> choices = new ArrayList<>();
    private QuizPresenter presenter;
    private QuizPagerAdapter pagerAdapter;
    private NoScrollViewPager pager;
    private View loadingView;
    private ImageView backgroundImage;
    private TextView titleText;
    private int quizId;

    /**
     * Shows the overlay, GIF and title, requests the result, then slides the image up by one
     * screen height over 1500 ms; only when that animation ends are the overlay views hidden and
     * the pager moved to the last page.
     */
    private void finishQuiz() {
        backgroundImage.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        BpgGlide.with(getContext())
                .asGif()
                .load(R.drawable.lx)
                .into(backgroundImage);
        // Also created here, so the result request has a presenter even if initViews has not set
        // one.
        if (presenter == null) {
            presenter = new QuizPresenter(this, QuizRepository.getInstance());
        }
        presenter.requestQuizResult(quizId, choices);
        backgroundImage.animate()
                .translationY(-CommonUtils.getScreenHeight())
                .setDuration(1500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                backgroundImage.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();

        Bundle bundle = new Bundle();
        bundle.putInt("quiz_id", quizId);
        // Analytics event tagged with the quiz id, sent once per finished quiz.
        CommonUtils.logEventWithBundle("Quiz_finish", getContext(), bundle);
    }

    public static QuizDetailFragment newInstance(int quizId) {
        QuizDetailFragment fragment = new QuizDetailFragment();
        // Kept in a plain field rather than fragment arguments, so a fragment rebuilt by the
        // system has quizId 0 and onCreate finishes the activity.
        fragment.quizId = quizId;
        return fragment;
    }

    public boolean isLastPage() {
        // With 5 pages this is true only at index 4.
        return pager.getCurrentItem() == pagerAdapter.getCount() - 1;
    }

    /**
     * Example with 5 pages: at index 0 to 2 it moves ahead one page; at index 3 it calls
     * finishQuiz, which reaches index 4 after the animation; at index 4 it does nothing.
     */
    public void goToNextPage() {
        Logger.d("QuizDetailFragment toNextPage " + pager.getCurrentItem());
        int currentIndex = pager.getCurrentItem();
        if (currentIndex < pagerAdapter.getCount() - 1) {
            if (pager.getCurrentItem() == pagerAdapter.getCount() - 2) {
                finishQuiz();
            } else {
                pager.setCurrentItem(currentIndex + 1);
            }
        }
    }


    @Override
    public boolean isReady() {
        return CommonUtils.isNetworkConnected(getContext());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(MessageEvent event) {
        Logger.d("QuizDetailFragment handleEvent" + event.getMessageId() + " " + event.getObj());
        // Message 12 comes from the start button with no payload and from each answer with a
        // UserChoice; both advance the pager, and only answers add a choice.
        if (event.getMessageId() == 12) {
            if (event.obj instanceof UserChoice) {
                addChoice((UserChoice) event.obj);
            }
            goToNextPage();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (quizId == 0) {
            getActivity().finish();
        }

        // Paired with unregister in onDestroy, so one instance registers once per creation.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f0, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews(View view) {
        pager = (NoScrollViewPager) view.findViewById(R.id.zz);
        pagerAdapter = new QuizPagerAdapter(getChildFragmentManager());
        backgroundImage = (ImageView) view.findViewById(R.id.a0g);
        titleText = (TextView) view.findViewById(R.id.a0i);
        pager.setAdapter(pagerAdapter);
        // Turns off swiping, so pages change only through goToNextPage and finishQuiz.
        pager.setScroll(false);
        loadingView = view.findViewById(R.id.a00);
        if (presenter == null) {
            presenter = new QuizPresenter(this, QuizRepository.getInstance());
        }
        // Requested for the current account; the reply comes back through showQuizDetail.
        presenter.requestQuizDetail(SocialManager.getInstance().getAccountId(), quizId);
    }

    @Override
    public void showQuizDetail(QuizDetail quizDetail) {
        pagerAdapter.setQuizDetail(quizDetail);
        // Each delivery of detail returns the pager to its first page.
        pager.setCurrentItem(0);
    }

    public void addChoice(UserChoice choice) {
        if (!choices.contains(choice)) {
            choices.add(choice);
        }
    }

    @Override
    public void showQuizResult(QuizResult quizResult) {
        Logger.d("QuizDetailFragment showQuizResult " + quizResult);
        // Posts the result as message 13 with the QuizResult in obj, for EventBus subscribers to
        // show.
        MessageEvent event = new MessageEvent("");
        event.setMessageId(13);
        event.obj = quizResult;
        EventBus.getDefault().post(event);
    }

    @Override
    public void showQuizList(List<Quiz> quizList) {
        // List data is not handled here and is passed to QuizViewUtils.
        QuizViewUtils.bindQuizList(this, quizList);
    }

    @Override
    public void prepare() {

    }

    @Override
    public void release() {

    }
}
