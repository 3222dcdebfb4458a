/*
 * Connects the quiz view to the repository. Each call checks that both are present, starts the
 * repository's observable, and delivers results to the view on the Android main thread. When the
 * view reports it is not ready, loading is skipped and release is called instead. Load errors
 * become showQuestions(null), a failed or null final reward becomes onResultReward(-1), and
 * per-answer rewards are only logged. The register methods can swap the view and the repository
 * later.
 */
package in.fenravo.ui.brainearn;

import common.util.log.Logger;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.bean.QuizQuestion;

import java.util.List;

public class BrainEarnPresenterImpl implements BrainEarnPresenter {

    private BrainEarnView view;
    private BrainEarnRepository repository;

    public BrainEarnPresenterImpl(BrainEarnView view, BrainEarnRepository repository) {
        this.repository = repository;
        this.view = view;
    }

    @Override
    public void requestQuestions(int brainEarnId) {
        if (view == null || repository == null) {
            return;
        }
        // Checked before subscribing, so when offline the view shows its network message and no
        // request is made.
        if (!view.isReady()) {
            view.release();
            return;
        }
        repository.requestQuestions(brainEarnId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<QuizQuestion>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.debug("requestBrainEarnQuestions onError:" + e.getMessage());
                        e.printStackTrace();
                        if (view != null) {
                            // Null makes the view show its empty-list retry message.
                            view.showQuestions(null);
                        }
                    }

                    @Override
                    public void onNext(List<QuizQuestion> quizQuestions) {
                        Logger.debug("requestBrainEarnQuestions onNext:" + quizQuestions.size());
                        if (view != null) {
                            view.showQuestions(quizQuestions);
                        }
                    }
                });
    }

    @Override
    public void postResult(int id, String activeId, int rightCount) {
        if (view == null || repository == null) {
            return;
        }
        repository.postResult(id, activeId, rightCount).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.debug("postBrainEarnResult onError:" + e.getMessage());
                e.printStackTrace();
                // -1 tells the view to post the result without a server reward.
                view.onResultReward(-1);
            }

            @Override
            public void onNext(Integer reward) {
                Logger.debug("postBrainEarnResult onNext:" + reward);
                if (view != null) {
                    // A null reward also maps to -1, so the view sees a single value meaning no
                    // reward.
                    view.onResultReward(reward == null ? -1 : reward);
                }
            }
        });
    }

    @Override
    public void postChoiceReward(int questionId, int isCorrect, String activeId) {
        if (view == null || repository == null) {
            return;
        }
        // The reward this emits is not passed to the view.
        repository.postChoiceReward(questionId, isCorrect, activeId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Failures on a single answer are only logged; the quiz flow does not depend on
                // them.
                Logger.debug("postBrainEarnChoiceReward onError:" + e.getMessage());
            }

            @Override
            public void onNext(Integer reward) {
                Logger.debug("postBrainEarnChoiceReward onNext:" + reward);
            }
        });
    }

    @Override
    public void reset() {

    }

    @Override
    public void register(Playable playable) {
        // Replaces the view only when the argument implements BrainEarnView and ignores other
        // types. The repository overload below works the same way.
        if (playable instanceof BrainEarnView) {
            this.view = (BrainEarnView) playable;
        }
    }

    @Override
    public void register(Refreshable refreshable) {
        if (refreshable instanceof BrainEarnRepository) {
            this.repository = (BrainEarnRepository) refreshable;
        }
    }
}
