/*
 * RxJava observables for loading quiz questions by id, reporting one answer, and reporting the
 * final score; both reports emit an integer reward.
 */
package in.fenravo.ui.brainearn;

import rx.Observable;

import in.fenravo.base.Refreshable;
import in.fenravo.bean.QuizQuestion;

import java.util.List;

public interface BrainEarnRepository extends Refreshable {

    Observable<Integer> postResult(int id, String activeId, int score);

    Observable<List<QuizQuestion>> requestQuestions(int brainEarnId);

    Observable<Integer> postChoiceReward(int questionId, int isCorrect, String activeId);

}
