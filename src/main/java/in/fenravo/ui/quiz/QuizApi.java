/*
 * Declares the quiz data source the presenter calls; each method returns an RxJava Observable for
 * a quiz list, one quiz's detail, or the result of submitted choices.
 */
package in.fenravo.ui.quiz;

import rx.Observable;

import in.fenravo.base.Refreshable;
import in.fenravo.bean.Quiz;
import in.fenravo.bean.QuizDetail;
import in.fenravo.bean.QuizResult;
import in.fenravo.bean.UserChoice;

import java.util.List;

public interface QuizApi extends Refreshable {

    Observable<List<Quiz>> getQuizList(int accountId);

    Observable<QuizDetail> getQuizDetail(int accountId, int quizId);

    Observable<QuizResult> submitQuizResult(int quizId, List<UserChoice> choices);
}
