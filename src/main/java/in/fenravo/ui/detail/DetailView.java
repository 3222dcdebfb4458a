package in.fenravo.ui.detail;

import in.fenravo.base.Resettable;
import in.fenravo.bean.FenravoComment;

/**
 * Requests from the detail screens to their presenter: comments, likes, follows, rewards and the ad.
 */
public interface DetailView extends Resettable {

    void likeComment(FenravoComment comment, int itemPosition);

    void postUserAction(int action);

    void updateCommentCount();

    void refreshComments();

    void loadAd();

    void loadComments();

    void uploadComment(String comment);

    void loadRewardInfo(String token, int fenravoId);

    void postRewardAction(int action, int seconds, int fenravoId);

    void updateFollow(int authorId, boolean follow);

    void loadFollowStatus(int authorId);

}
