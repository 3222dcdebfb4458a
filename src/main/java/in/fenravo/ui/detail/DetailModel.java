/*
 * Declares the detail screen's data operations, with DetailRepository as the implementation. Most
 * methods forward ids, the account and text to the data layer and return the resulting stream.
 */
package in.fenravo.ui.detail;

import rx.Observable;

import in.fenravo.ad.FenravoADItem;
import in.fenravo.base.Refreshable;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.RewardInfo2;
import in.fenravo.data.network.entity.CommentResult;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.StatusResult;
import in.fenravo.data.network.entity.UserReward;

import java.util.List;

/**
 * Data source for the detail screen. Network calls return Observable streams, while updateCommentCount
 * and getLocalAd answer directly. Check DetailRepository for how each argument is used.
 */
public interface DetailModel extends Refreshable {
    Observable<UserReward> postRewardAction(int accountId, int action, int value, int fenravoId);

    Observable<ServerResponse> updateFollow(int authorId, int accountId, boolean follow);

    Observable<ServerResponse> upComment(FenravoComment comment, int position);

    Observable<ServerResponse> postUserAction(FenravoItem item, int action);

    /**
     * DetailRepository builds the request from the item id, page and page size plus the cached
     * account id, then maps the result into FenravoComment objects.
     */
    Observable<List<FenravoComment>> getComments(FenravoItem item, FenravoComment lastComment, int page, int pageSize);

    Observable<CommentResult> uploadComment(FenravoItem item, String text);

    Observable<RewardInfo2> getRewardInfo(String token, int fenravoId);

    /**
     * Answers synchronously with the data layer's boolean result for storing the item's current
     * comment count.
     */
    boolean updateCommentCount(FenravoItem item);

    Observable<StatusResult> getFollowStatus(int accountId, int authorId);

    /**
     * Returns null when no local ad exists for the tag.
     */
    FenravoADItem getLocalAd(String tag);
}
