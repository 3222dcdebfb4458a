package in.fenravo.ui.detail;

import f.c_2;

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
 * Data source for the detail screen. Network calls return c_2 streams, while updateCommentCount
 * and getLocalAd answer directly. Check DetailRepository for how each argument is used.
 */
public interface DetailModel extends Refreshable {
    c_2<UserReward> requestFeed(int feed, int fenravoId, int accountId, int pageSize);

    c_2<ServerResponse> likeComment(int fenravoId, int commentId, boolean like);

    c_2<ServerResponse> deleteComment(FenravoComment comment, int position);

    c_2<ServerResponse> postUserAction(FenravoItem item, int action);

    c_2<List<FenravoComment>> getComments(FenravoItem item, FenravoComment item2, int accountId, int pageSize);

    c_2<CommentResult> uploadComment(FenravoItem item, String text);

    c_2<RewardInfo2> getRelatedItems(String entity, int itemId);

    boolean updateCommentCount(FenravoItem item);

    c_2<StatusResult> getCommentsInfo(int fenravoId, int commentCount);

    FenravoADItem getLocalAd(String tag);
}
