/*
 * Declares the data operations the video screen relies on. Network requests for items, rewards,
 * hot comments and follow status come back as RxJava Observables. Synchronous calls cover per-tab
 * item lists, the hot-comment cache and locally held ads.
 */
package in.fenravo.ui.showVideo;

import rx.Observable;

import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.RewardInfo2;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.StatusResult;
import in.fenravo.data.network.entity.UserReward;

import java.util.List;

public interface ShowVideoDataSource {
    Observable<UserReward> requestRewardResult(int accountId, int actionType, int rewardValue, int fenravoId);

    Observable<List<FenravoItem>> requestItemsById(int accountId, int fenravoId, int pageSize, String labelIds, int tabId);

    Observable<ServerResponse> requestRewardAction(int accountId, FenravoItem fenravoItem, int Type);

    Observable<RewardInfo2> requestRewardComments(String userToken, int fenravoId);

    List<FenravoItem> getFenravoItems(int tabId);

    /**
     * In ShowVideoDataStore this returns a copy of the cached comments, or null when none were
     * stored, and accountId is not used.
     */
    List<FenravoComment> getCachedHotComments(int accountId, int fenravoItemId);

    List<Integer> getAdIds(String adId);

    /**
     * In ShowVideoDataStore a null from the ad manager comes back as null, not as an empty list.
     */
    List<FenravoItem> loadAds(String adId, int requestAdsCount, boolean isRefresh);

    void removeLocalItem(int tabId, FenravoItem fenravoItem);

    void addFooterItems(int tabId, List<FenravoItem> fenravoItemList);

    Observable<FenravoItem> requestItemById(int accountId, int fenravoId);

    void addHotComments(int fenravoId, List<FenravoComment> subscribeHotComments);

    Observable<List<FenravoComment>> requestHotComments(int accountId, int originalId);

    Observable<StatusResult> requestFollowStatus(int accountId, int authorId);
}
