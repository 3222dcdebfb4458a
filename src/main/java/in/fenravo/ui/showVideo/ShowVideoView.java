/*
 * Declares what the presenter shows on the video screen: reward and action results, follow status,
 * an ad, hot comments and the end of loading. It also declares what the presenter reads back: the
 * current item and whether rewards are available.
 */
package in.fenravo.ui.showVideo;

import in.fenravo.ad.FenravoADItem;
import in.fenravo.base.Playable;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.StatusResult;

import java.util.List;

public interface ShowVideoView extends Playable {
    void showRewardResult(int actionType, boolean success, int rewardValue);

    void showActionResult(FenravoItem item, int actionType, boolean success);

    void showFollowStatus(StatusResult statusResult);

    void showAd(FenravoADItem adItem);

    void showHotComments(List<FenravoComment> comments);

    void hideLoading();

    FenravoItem getCurrentItem();

    boolean isRewardAvailable();
}
