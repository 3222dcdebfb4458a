/*
 * Intro page of a quiz. It shows the name, cover and description from the QuizDetail it was
 * created with, and fills its views only when the page becomes visible. The start button posts
 * EventBus message 12 with no payload, which QuizDetailFragment treats as a request to go to the
 * next page, and logs a start event. The back button goes through the activity's back handling, so
 * that handling's exit confirmation still applies.
 */
package in.fenravo.ui.quiz;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.MessageEvent;
import in.fenravo.bean.QuizDetail;
import in.fenravo.gp.R;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;

import org.greenrobot.eventbus.EventBus;

public class QuizIndexFragment extends BaseContentFragment {

    private QuizDetail quizInfo;

    private TextView titleText;
    private ImageView coverImage;
    private TextView descText;
    private ImageView backButton;
    private TextView startButton;

    public static QuizIndexFragment newInstance(QuizDetail details) {
        // details must not be null, since getId is called before it is stored.
        Logger.d("QuizIndexFragment getIns " + details.getId());
        QuizIndexFragment fragment = new QuizIndexFragment();
        fragment.quizInfo = details;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f1;
    }

    @Override
    protected void initViews() {
        titleText = (TextView) contentView.findViewById(R.id.a0h);
        coverImage = (ImageView) contentView.findViewById(R.id.a01);
        descText = (TextView) contentView.findViewById(R.id.zy);
        backButton = (ImageView) contentView.findViewById(R.id.a03);
        startButton = (TextView) contentView.findViewById(R.id.a0e);
        startButton.setOnClickListener(view -> {
            EventBus.getDefault().post(MessageEvent.withId(12));
            Bundle bundle = new Bundle();
            bundle.putInt("quiz_id", quizInfo.getId());
            // Start event tagged with the same quiz id that the finish event later uses.
            CommonUtils.logEventWithBundle("Quiz_start", getContext(), bundle);
        });
        backButton.setOnClickListener(view -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        // setDataLoaded(true) runs even when quizInfo is null, leaving the text and cover views
        // unfilled.
        if (isVisible) {
            if (quizInfo != null) {
                titleText.setText(quizInfo.getName());
                MediaLoader.loadBitmap(getContext(), coverImage, quizInfo.getQuizImage(),
                        null, CommonUtils.nextCommentColor());
                descText.setText(quizInfo.getDescription());
            }
            setDataLoaded(true);
        }
    }

}
