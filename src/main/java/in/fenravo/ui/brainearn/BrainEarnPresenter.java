package in.fenravo.ui.brainearn;

import in.fenravo.base.Resettable;

public interface BrainEarnPresenter extends Resettable {
    void requestQuestions(int questionCount);
    void postResult(int id, String activeId, int score);
    void postChoiceReward(int questionId, int isSelected, String activeId);
}
