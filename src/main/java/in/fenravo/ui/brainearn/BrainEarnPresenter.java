/*
 * Contract the quiz fragment uses to load questions and to report answers and final scores.
 */
package in.fenravo.ui.brainearn;

import in.fenravo.base.Resettable;

public interface BrainEarnPresenter extends Resettable {
    void requestQuestions(int brainEarnId);
    void postResult(int id, String activeId, int score);
    void postChoiceReward(int questionId, int isCorrect, String activeId);
}
