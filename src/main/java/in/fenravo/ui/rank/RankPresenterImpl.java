/*
 * Connects a RankView to a RankModel. Each request first asks the view whether it is ready
 * (network available) and calls release if not. A rank load is observed on the main thread and
 * forwarded to the view as showLoading, then showRankList, then onLoadComplete, or showError on
 * failure. The account id is read once when the presenter is built and sent with every request.
 * The register methods replace the model or view only when the argument has the matching type.
 */
package in.fenravo.ui.rank;

import com.orhanobut.logger.Logger;

import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.data.network.entity.UserInfo3;
import in.fenravo.social.SocialManager;

import java.util.List;

public class RankPresenterImpl implements RankPresenter {
    private int accountId;
    private RankView rankView;
    private RankModel model;

    public RankPresenterImpl(RankView rankView, RankModel model) {
        this.rankView = rankView;
        this.model = model;
        // Read once here, so a later change of the cached user does not reach requests made by
        // this presenter.
        accountId = SocialManager.getInstance().getCachedUserInfo().getAccountId();
    }

    public void followUser(int followId, boolean isFollow) {
        if (null != rankView && null != model) {
            Logger.d("sendLabelAction followId:" + followId + " addFollow:" + isFollow);
            if (!rankView.isReady()) {
                rankView.release();
                return;
            }
            // The view already updated the button before this call, so neither the response status
            // nor an error reaches the view.
            model.followAction(followId, accountId, isFollow)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(followInfoResponse -> followInfoResponse.getStatus(),
                            throwable -> {
                            });
        }
    }

    public void loadRankItems(int type) {
        if (null == rankView || null == model) {
            return;
        }
        Logger.d("subscribeRankItems type:" + type);

        if (!rankView.isReady()) {
            rankView.release();
            return;
        }

        // Called before subscribing, so the empty view is hidden before any result or error
        // arrives.
        rankView.showLoading();
        model.getRankList(type, accountId)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<List<UserInfo3>>() {
                    @Override
                    public void onNext(List<UserInfo3> response) {
                        Logger.d("subscribeRankItems onNext:" + response);
                        if (rankView != null) {
                            // A success delivers the list here and then onCompleted, where the
                            // fragment chooses between the list and the empty view by item count.
                            rankView.showRankList(response);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (rankView != null) {
                            rankView.onLoadComplete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The failure is logged and the view switches to its empty state.
                        common.util.log.Logger.error(e);
                        if (rankView != null) {
                            rankView.showError();
                        }
                    }
                });
    }

    @Override
    public void reset() {
        if (rankView != null) {
            // Resetting asks the view to prepare itself.
            rankView.prepare();
        }
    }

    @Override
    public void register(Refreshable refreshService) {
        // An argument that is not a RankModel is ignored and the current model is kept.
        if (refreshService instanceof RankModel) {
            model = (RankModel) refreshService;
        }
    }

    @Override
    public void register(Playable presentable) {
        if (presentable instanceof RankView) {
            rankView = (RankView) presentable;
        }
    }
}
