package in.fenravo.ui.quiz;

import in.fenravo.base.Resettable;

/**
 * Loads the quizzes of one category into the registered view.
 */
public interface QuizListPresenter extends Resettable {

    void requestQuizList(int categoryId);
}
