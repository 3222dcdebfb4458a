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

    public static BrainEarnRepositoryImpl getInstance() {
        if (instance == null) {
            instance = new BrainEarnRepositoryImpl();
        }
        return instance;
    }

    @Override
    public Observable<Integer> postResult(int id, String activeId, int score) {
        return App.getInstance().getSettings().fetchSocialCount(new ItemDescriptor(id, activeId, score));
    }

    @Override
    public Observable<List<QuizQuestion>> requestQuestions(int questionCount) {
        return App.getInstance().getSettings().fetchUnreadCount(questionCount);
    }

    @Override
    public Observable<Integer> postChoiceReward(int questionId, int isSelected, String activeId) {
        return App.getInstance().getSettings().countByTypeTag(questionId, isSelected, activeId);
    }

    @Override
    public void refresh() {

    }
}
