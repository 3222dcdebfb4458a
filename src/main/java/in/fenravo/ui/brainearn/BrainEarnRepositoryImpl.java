/*
 * Implements the quiz repository by passing each call unchanged to the app settings object, which
 * supplies the observables. The final score is wrapped in an ItemDescriptor together with the
 * session id and active id.
 */
package in.fenravo.ui.brainearn;

import rx.Observable;

import in.fenravo.App;
import in.fenravo.bean.ItemDescriptor;
import in.fenravo.bean.QuizQuestion;

import java.util.List;

public class BrainEarnRepositoryImpl implements BrainEarnRepository {

    private static BrainEarnRepositoryImpl instance;

    private BrainEarnRepositoryImpl() {
    }

    /**
     * Created on the first call and returned on every later call; the class holds no state.
     */
    public static BrainEarnRepositoryImpl getInstance() {
        if (instance == null) {
            instance = new BrainEarnRepositoryImpl();
        }
        return instance;
    }

    @Override
    public Observable<Integer> postResult(int id, String activeId, int score) {
        return App.getInstance().getSettings().postBrainEarnerReward(new ItemDescriptor(id, activeId, score));
    }

    @Override
    public Observable<List<QuizQuestion>> requestQuestions(int brainEarnId) {
        return App.getInstance().getSettings().fetchBrainEarnQuestions(brainEarnId);
    }

    @Override
    public Observable<Integer> postChoiceReward(int questionId, int isCorrect, String activeId) {
        return App.getInstance().getSettings().postQuizAnswer(questionId, isCorrect, activeId);
    }

    @Override
    public void refresh() {

    }
}
