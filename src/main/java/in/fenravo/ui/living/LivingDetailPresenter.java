/*
 * Links a LivingView to a LivingApi. Each request first checks that both are set and the view
 * reports ready, then subscribes to the API Observable and delivers the results on the Android
 * main thread. reset drops both references and the register overloads set them again, so requests
 * made between the two are silently ignored. Errors are only logged and never reach the view.
 */
package in.fenravo.ui.living;

import com.orhanobut.logger.Logger;

import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.data.network.entity.ServerResponse;

public class LivingDetailPresenter implements LivingPresenter {

    private LivingView view;
    private LivingApi api;

    public LivingDetailPresenter(LivingApi api, LivingView playable) {
        this.api = api;
        this.view = playable;
    }

    @Override
    public void getLivingDetail(int liveId) {
        if (view == null || api == null) {
            return;
        }

        // A request made while the view is not ready is dropped, not queued, so the caller has to
        // ask again later.
        if (!view.isReady()) {
            return;
        }

        api.getLivingDetail(liveId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LivingDetail>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("getLivingDetail onError " + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(LivingDetail livingDetail) {
                        Logger.d("getLivingDetail onNext " + livingDetail);
                        // view is checked again here because reset may clear it while the request
                        // is in flight.
                        if (livingDetail != null && view != null) {
                            view.onLivingDetailLoaded(livingDetail);
                        }
                    }
                });
    }

    @Override
    public void reset() {
        this.view = null;
        this.api = null;
    }

    @Override
    public void postReward(String userToken, int channelId, int giftId) {
        if (view == null || api == null) {
            return;
        }

        if (!view.isReady()) {
            return;
        }

        api.postReward(userToken, channelId, giftId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServerResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("postReward onError:" + e.getMessage());
                    }

                    @Override
                    public void onNext(ServerResponse serverResponse) {
                        Logger.d("postReward onNext:" + serverResponse);
                        // Unlike getLivingDetail, a null response is still passed on, so
                        // onRewardPosted has to accept null.
                        if (view != null) {
                            view.onRewardPosted(serverResponse);
                        }
                    }
                });
    }

    @Override
    public void register(Playable playable) {
        // Any other Playable is ignored, and the current view stays in place.
        if (playable instanceof LivingView) {
            this.view = (LivingView) playable;
        }
    }

    @Override
    public void register(Refreshable refreshable) {
        if (refreshable instanceof LivingApi) {
            this.api = (LivingApi) refreshable;
        }
    }
}
