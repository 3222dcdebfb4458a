package in.fenravo.ui.quiz;

import in.fenravo.base.Resettable;

/**
 * Loads the quiz list for the given account into the registered view.
 */
public interface QuizListPresenter extends Resettable {

    void requestQuizList(int accountId);
}
