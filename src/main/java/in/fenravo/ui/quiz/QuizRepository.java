/*
 * Serves quiz data by handing every call to the app settings object's Observable fetch and submit
 * methods; it keeps no state and refresh does nothing.
 */
package in.fenravo.ui.quiz;

import rx.Observable;

import in.fenravo.App;
import in.fenravo.bean.Quiz;
import in.fenravo.bean.QuizDetail;
import in.fenravo.bean.QuizResult;
import in.fenravo.bean.UserChoice;
import in.fenravo.social.SocialManager;

import java.util.List;

public class QuizRepository implements QuizApi {

    private static QuizRepository instance;

    private QuizRepository() {

    }

    /**
     * Creates the single instance on the first call and returns that same one afterwards.
     */
    public static QuizRepository getInstance() {
        if (instance == null) {
            instance = new QuizRepository();
        }
        return instance;
    }

    @Override
    public Observable<QuizResult> submitQuizResult(int quizId, List<UserChoice> choices) {
        // The account id comes from SocialManager's current account rather than a parameter,
        // unlike the two fetch methods.
        return App.getInstance().getSettings().submitQuizChoices(
            SocialManager.getInstance().getAccountId(), quizId, choices);
    }

    @Override
    public Observable<List<Quiz>> getQuizList(int accountId) {
        return App.getInstance().getSettings().fetchQuizList(accountId);
    }

    @Override
    public Observable<QuizDetail> getQuizDetail(int accountId, int quizId) {
        return App.getInstance().getSettings().fetchQuizDetail(accountId, quizId);
    }

    @Override
    public void refresh() {
    }
}
