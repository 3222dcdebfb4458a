/*
 * Declares the video screen's presenter actions: posting rewards and item actions, loading follow
 * status, refreshing comments with rewards, and loading an ad.
 */
package in.fenravo.ui.showVideo;

import in.fenravo.base.Resettable;
import in.fenravo.bean.FenravoItem;

public interface ShowVideoPresenter extends Resettable {
    void postUserRewardAction(int actionType, int rewardValue, int fenravoId);

    void postItemAction(FenravoItem currentItem, int type);

    void loadFollowStatus(int accountId, int authorId);

    void refreshCommentsAndRewards();

    void subscribeAdItem(String adsId, int requestAdsCount);
}
