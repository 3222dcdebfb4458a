/*
 * Receives the presenter's results: a quiz list, one quiz's detail, or the result of submitted
 * choices.
 */
package in.fenravo.ui.quiz;

import in.fenravo.base.Playable;
import in.fenravo.bean.Quiz;
import in.fenravo.bean.QuizDetail;
import in.fenravo.bean.QuizResult;

import java.util.List;

public interface QuizView extends Playable {

    void showQuizList(List<Quiz> quizList);

    void showQuizResult(QuizResult quizResult);

    void showQuizDetail(QuizDetail quizDetail);
}
