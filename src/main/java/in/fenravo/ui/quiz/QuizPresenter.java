/*
 * Connects a QuizView to a QuizApi. Each request method checks that both are set and the view is
 * ready, calls the model, and passes usable results to the view on the Android main thread. A quiz
 * list gets ad placeholders inserted before it is shown. The register methods swap the view or
 * model and reset drops both, after which requests do nothing; the view is checked for null again
 * when results arrive, since reset may run in between.
 */
package in.fenravo.ui.quiz;

import com.orhanobut.logger.Logger;

import com.alsatec.fineadsdk.AdManager;
import com.alsatec.fineadsdk.model.AdGroupInfo;

import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.App;
import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.bean.Quiz;
import in.fenravo.bean.QuizDetail;
import in.fenravo.bean.QuizResult;
import in.fenravo.bean.QuizWrapper;
import in.fenravo.bean.UserChoice;

import java.util.List;

public class QuizPresenter implements QuizListPresenter {

    private QuizView view;
    private QuizApi model;

    public QuizPresenter(QuizView view, QuizApi model) {
        this.view = view;
        this.model = model;
    }

    // Inserts ad placeholders at the configured positions of every page of ten items
    public void addAdsToList(List<Quiz> quizList) {
        int onePageNum = 10;
        int num = quizList.size();

        if(num == 0) {
            Logger.i("not fenravo item!");
            return;
        }

        // With no ad group configured for this slot the list is left unchanged.
        AdGroupInfo group = AdManager.getInstance(App.getInstance()).getAdInfo("0376");
        if (group != null) {
            // Pages are counted from the original size and the last ten-item stretch gets no ads:
            // with 25 items and place ids 3 and 7, page 0 inserts at 3 and 7 and page 10 at 13 and
            // 17; with exactly 10 items nothing is inserted. Positions index into the growing
            // list, so each insert shifts the items after it.
            for (int page = 0; page < num - onePageNum; page += onePageNum) {
                for (Integer position : group.getPlaceIds()) {
                    position += page;
                    quizList.add(position, new QuizWrapper("0376"));
                    Logger.i("addAdsToQuizList " + position);
                }
            }
        }
    }

    @Override
    public void requestQuizList(int accountId) {
        // A view that is not ready is released and the request dropped, not queued.
        if (view == null || model == null) {
            return;
        } else if (!view.isReady()) {
            view.release();
            return;
        }

        model.getQuizList(accountId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<List<Quiz>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    Logger.i("requestQuizList onError " + e.getMessage());
                }

                @Override
                public void onNext(List<Quiz> quizList) {
                    Logger.i("requestQuizList onNext: " + quizList.size());
                    if (quizList == null || quizList.isEmpty() || view == null) {
                        return;
                    }

                    // addAdsToList changes the emitted list itself before it reaches the view.
                    addAdsToList(quizList);
                    view.showQuizList(quizList);
                }
            });
    }

    public void requestQuizDetail(int accountId, final int quizId) {
        if (view == null || model == null) {
            return;
        } else if (!view.isReady()) {
            view.release();
            return;
        }

        model.getQuizDetail(accountId, quizId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<QuizDetail>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(QuizDetail quizDetail) {
                    // A detail whose id differs from the requested quizId is dropped, and errors
                    // are ignored without logging.
                    if (quizDetail == null || quizDetail.getId() != quizId || view == null) {
                        return;
                    }

                    view.showQuizDetail(quizDetail);
                }
            });
    }

    public void requestQuizResult(int quizId, List<UserChoice> choices) {
        Logger.i("requestQuizResult quizId " + quizId + " choices " + choices);
        if (view == null || model == null) {
            return;
        } else if (!view.isReady()) {
            view.release();
            return;
        }

        model.submitQuizResult(quizId, choices)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<QuizResult>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    Logger.w("requestQuizResult onError " + e.getMessage());
                }

                @Override
                public void onNext(QuizResult quizResult) {
                    // A result with id 0 counts as no result and is not shown.
                    if (quizResult == null || quizResult.getId() == 0 || view == null) {
                        return;
                    }

                    view.showQuizResult(quizResult);
                }
            });
    }


    @Override
    public void reset() {
        view = null;
        model = null;
    }

    @Override
    public void register(Refreshable refreshable) {
        // Registering any other Refreshable or Playable type is ignored, keeping the current model
        // or view.
        if (refreshable instanceof QuizApi) {
            model = (QuizApi) refreshable;
        }
    }

    @Override
    public void register(Playable playable) {
        if (playable instanceof QuizView) {
            view = (QuizView) playable;
        }
    }
}
