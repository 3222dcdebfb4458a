package in.fenravo.ui.detail;

import in.fenravo.ad.FenravoADItem;
import in.fenravo.base.Playable;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.RewardInfo2;
import in.fenravo.data.network.entity.CommentResult;
import in.fenravo.data.network.entity.StatusResult;

import java.util.List;

/**
 * Page surface fed by the detail logic: loading and refresh state, ad, user and item info,
 * comments and counts, plus playback from Playable.
 */
public interface DetailPageView extends Playable {

    void setLoading(boolean state);

    void setRefreshing(boolean state);

    void setAdItem(FenravoADItem adItem);

    void setUserInfo(RewardInfo2 rewardInfo2);

    void setItemInfo(CommentResult result);

    void setCommentInfo(StatusResult statusResult);

    void setComments(List<FenravoComment> comments);

    FenravoComment getLastComment();

    void setCommentState(int commentId, boolean isIncrease, int replyCount);

    FenravoItem getFenravoItem();

    int getCommentCount();

    int getPageSize();

}
