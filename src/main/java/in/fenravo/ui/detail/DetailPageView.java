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
 * Page surface fed by the detail logic: user action reset, follow, comment and reward results,
 * ad, reward info, comments and paging, plus playback from Playable.
 */
public interface DetailPageView extends Playable {

    void resetUserAction(boolean state);

    void showFollowResult(boolean success);

    void setAdItem(FenravoADItem adItem);

    void setRewardInfo(RewardInfo2 rewardInfo2);

    void showCommentResult(CommentResult result);

    void showFollowStatus(StatusResult statusResult);

    void setComments(List<FenravoComment> comments);

    FenravoComment getLastComment();

    void showRewardResult(int action, boolean rewarded, int point);

    FenravoItem getFenravoItem();

    int getPageSize();

    int getPage();

}
