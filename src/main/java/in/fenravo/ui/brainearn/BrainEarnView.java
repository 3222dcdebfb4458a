/*
 * Presenter callbacks that deliver the question list and the final reward, with -1 meaning none.
 */
package in.fenravo.ui.brainearn;

import in.fenravo.base.Playable;
import in.fenravo.bean.QuizQuestion;

import java.util.List;

public interface BrainEarnView extends Playable {

    void showQuestions(List<QuizQuestion> questions);

    void onResultReward(int reward);
}
