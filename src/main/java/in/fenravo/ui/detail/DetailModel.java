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
    Observable<UserReward> requestFeed(int feed, int fenravoId, int accountId, int pageSize);

    Observable<ServerResponse> likeComment(int fenravoId, int commentId, boolean like);

    Observable<ServerResponse> deleteComment(FenravoComment comment, int position);

    Observable<ServerResponse> postUserAction(FenravoItem item, int action);

    Observable<List<FenravoComment>> getComments(FenravoItem item, FenravoComment item2, int accountId, int pageSize);

    Observable<CommentResult> uploadComment(FenravoItem item, String text);

    Observable<RewardInfo2> getRelatedItems(String entity, int itemId);

    boolean updateCommentCount(FenravoItem item);

    Observable<StatusResult> getCommentsInfo(int fenravoId, int commentCount);

    FenravoADItem getLocalAd(String tag);
}
