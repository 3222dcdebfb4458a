/*
 * One question page that shows the question number and text, an image and the choices, all filled
 * when the page becomes visible. The first choice tapped marks that row as selected and builds a
 * UserChoice from the question and choice ids. After 500 ms it posts that choice as message 12 on
 * the main thread, and QuizDetailFragment records it and advances the pager. The answered flag
 * stops later taps from sending a second answer.
 */
package in.fenravo.ui.quiz;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.MessageEvent;
import in.fenravo.bean.QuizDetail;
import in.fenravo.bean.UserChoice;
import in.fenravo.gp.R;
import in.fenravo.ui.home.HomeFeedAdapter;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class QuizQuestionFragment extends BaseContentFragment implements QuizChoiceAdapter.OnChoiceClickListener {

    private QuizDetail.QuizQuestion question;
    /**
     * Printed before the text as index, a dot, then the description; index 3 with description
     * "Capital?" shows "3.Capital?".
     */
    private int index;
    private ImageView image;
    private TextView indexText;
    private RecyclerView recyclerView;
    private QuizChoiceAdapter adapter;
    /**
     * Set on the first answer and never reset, so each instance sends at most one answer.
     */
    private boolean answered = false;

    public static QuizQuestionFragment newInstance(QuizDetail.QuizQuestion question, int index) {
        QuizQuestionFragment fragment = new QuizQuestionFragment();
        fragment.question = question;
        fragment.index = index;
        Logger.d("QuizQuestionFragment getIns " + question + " " + fragment);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f3;
    }

    @Override
    protected void initViews() {
        Logger.d("QuizQuestionFragment initView ");
        indexText = (TextView) contentView.findViewById(R.id.zt);
        image = (ImageView) contentView.findViewById(R.id.a0k);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.zw);
        adapter = new QuizChoiceAdapter();
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new HomeFeedAdapter.SpacingItemDecoration(CommonUtils.dpToPx(8.0F)));
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        if (isVisible) {
            if (question != null) {
                indexText.setText(index + "." + question.getDescription());
                MediaLoader.loadBitmap(getContext(), image, question.getQuestionImage(),
                        null, CommonUtils.nextCommentColor());
                // Choices are set on every visible change, so the list is rebuilt each time the
                // page is shown.
                adapter.setItems(question.getChoices());
            }
            setDataLoaded(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("QuizQuestionFragment onCreate ");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("QuizQuestionFragment onCreateView 1 " + contentView);
        // Exceptions from the base view creation are logged and swallowed, and the method returns
        // whatever contentView then holds.
        try {
            super.onCreateView(inflater, container, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("QuizQuestionFragment onCreateView 2 " + e.getMessage());
        }
        Logger.d("QuizQuestionFragment onCreateView 3 " + contentView);
        return contentView;
    }

    @Override
    public void onItemClick(View view, QuizDetail.QuizQuestion.QuizChoice choice) {
        if (!answered) {
            // Built before the delay so the delayed post sends exactly the choice tapped here.
            MessageEvent event = new MessageEvent("");
            event.setMessageId(12);
            UserChoice userChoice = new UserChoice();
            userChoice.setQuestionId(question.getId());
            userChoice.setChoiceId(choice.getId());
            event.obj = userChoice;
            // The selection shows at once, but the post waits 500 ms, so the selected row stays on
            // screen that long before the pager moves.
            view.setSelected(true);
            answered = true;
            // RxJava runs delay on its computation scheduler by default; observeOn brings onNext
            // back to the main thread before posting. Errors are ignored, and the subscription is
            // not kept, so nothing cancels it if the page goes away.
            Observable.just("").delay(500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(String str) {
                    EventBus.getDefault().post(event);
                }
            });
        }
    }


}
