/*
 * Loads the quiz list for the current account when its view is created and shows it as a vertical
 * list with spacing. Tapping a quiz opens QuizDetailActivity with that quiz's id and logs a click
 * event. It implements the shared QuizView callbacks: it handles the list itself and passes detail
 * and result data to QuizViewUtils.
 */
package in.fenravo.ui.quiz;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import in.fenravo.base.BaseFragment;
import in.fenravo.bean.Quiz;
import in.fenravo.bean.QuizDetail;
import in.fenravo.bean.QuizResult;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.home.HomeFeedAdapter;
import in.fenravo.utils.CommonUtils;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.util.List;

public class QuizListFragment extends BaseFragment implements QuizView, QuizListAdapter.OnQuizClickListener {

    private RecyclerView recyclerView;
    private ImageView backButton;
    private QuizListAdapter adapter;
    private QuizListPresenter presenter;

    public static QuizListFragment newInstance() {
        return new QuizListFragment();
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.a07);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        adapter = new QuizListAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        recyclerView.addItemDecoration(new HomeFeedAdapter.SpacingItemDecoration(CommonUtils.dpToPx(8.0F)));
        // Created once per fragment instance; a recreated view reuses it, and the list is
        // requested again below.
        if (presenter == null) {
            presenter = new QuizPresenter(this, QuizRepository.getInstance());
        }
        backButton = (ImageView) view.findViewById(R.id.a04);
        backButton.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        // The reply arrives through showQuizList.
        presenter.requestQuizList(SocialManager.getInstance().getAccountId());
    }


    @Override
    public boolean isReady() {
        return CommonUtils.isNetworkConnected(getContext());
    }

    @Override
    public void showQuizList(List<Quiz> quizList) {
        // A null or empty reply leaves the items already shown in place instead of clearing them.
        if (quizList == null || quizList.isEmpty()) {
            return;
        }
        adapter.setItems(quizList);
    }


    @Override
    public void prepare() {


    }

    @Override
    public void release() {


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f2, container, false);
        initViews(view);
        return view;
    }


    @Override
    public void onItemClick(Quiz quiz) {
        // Starts the detail screen in the default enter mode, so leaving it returns to the
        // previous screen without reopening the list.
        QuizDetailActivity.start(getContext(), quiz.getId());
        Bundle bundle = new Bundle();
        bundle.putInt("quiz_id", quiz.getId());
        CommonUtils.logEventWithBundle("Quiz_click", getContext(), bundle);
    }

    @Override
    public void showQuizDetail(QuizDetail quizDetail) {
        QuizViewUtils.bindQuizDetail(this, quizDetail);
    }

    @Override
    public void showQuizResult(QuizResult quizResult) {
        QuizViewUtils.bindQuizResult(this, quizResult);
    }
}
