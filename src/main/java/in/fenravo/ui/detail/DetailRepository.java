/*
 * Implements DetailModel as a lazily created singleton that keeps no data of its own. Each method
 * reads the DataRepository from App and the account from SocialManager, then forwards the call.
 * getComments converts the network Comment entities into FenravoComment objects. getLocalAd wraps
 * an ad manager entity in a FenravoADItem.
 */
package in.fenravo.ui.detail;

import com.orhanobut.logger.Logger;

import com.alsatec.fineadsdk.model.AdEntity;

import rx.Observable;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.repository.DataRepository;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.RewardInfo2;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.CommentResult;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.StatusResult;
import in.fenravo.data.network.entity.UserReward;
import in.fenravo.social.SocialManager;

import java.util.ArrayList;
import java.util.List;

public class DetailRepository implements DetailModel {

    private static DetailRepository instance = null;

    private DetailRepository() {

    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized DetailRepository getInstance() {
        if (instance == null) {
            instance = new DetailRepository();
        }
        return instance;
    }

    @Override
    public Observable<List<FenravoComment>> getComments(FenravoItem fenravoItem, FenravoComment lastComment, final int page, int pageSize) {
        final DataRepository settings = App.getInstance().getSettings();
        final UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        // A null item is replaced by a fresh FenravoItem, so reading fenravoId does not throw; the
        // request then carries that default id.
        final FenravoItem item = fenravoItem == null ? new FenravoItem() : fenravoItem;
        final int fenravoId = item.fenravoId;
        // With no cached user the request is sent with account id 0.
        final int accountId = userInfo == null ? 0 : userInfo.getAccountId();
        Logger.d(String.format("getFenravoCommentsObservable fenravoId %s , accountId %s , page %s , pageSize %s", fenravoId, accountId, page, pageSize));
        // Each Comment becomes a FenravoComment through bindEntity, in server order; an empty
        // result maps to an empty list.
        return settings.fetchCommentList(fenravoId, accountId, page, pageSize).
                map(comments -> {
                    List<FenravoComment> infos = new ArrayList<>();
                    FenravoComment tmp;
                    for (Comment jokeComment : comments) {
                        tmp = new FenravoComment();
                        tmp.bindEntity(jokeComment);
                        infos.add(tmp);
                    }
                    return infos;
                });
    }

    @Override
    public Observable<StatusResult> getFollowStatus(int accountId, int authorId) {
        return App.getInstance().getSettings().fetchIsFollow(accountId, authorId);
    }

    @Override
    public Observable<CommentResult> uploadComment(FenravoItem fenravoItem, String content) {
        final DataRepository settings = App.getInstance().getSettings();
        final UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        final FenravoItem item = fenravoItem == null ? new FenravoItem() : fenravoItem;
        final int fenravoId = item.fenravoId;
        // The account id is taken from the cached user info.
        final int accountId = userInfo.getAccountId();
        Logger.d(String.format("uploadCommentToServerObservable fenravoId %s , accountId %s , comment %s ", fenravoId, accountId, content));
        // The item's current commentCount is sent along with the comment text.
        return settings.postComment(accountId, fenravoId, content, item.commentCount);

    }

    @Override
    public Observable<ServerResponse> postUserAction(FenravoItem fenravoItem, int action) {
        final DataRepository settings = App.getInstance().getSettings();
        final FenravoItem item = fenravoItem == null ? new FenravoItem() : fenravoItem;
        final int fenravoId = item.fenravoId;
        // Unlike getComments, the account id comes straight from SocialManager, and the whole item
        // is passed on rather than just its id.
        final int accountId = SocialManager.getInstance().getAccountId();
        Logger.d(String.format("postUserAction fenravoId %s , accountId %s , userAction %s ", fenravoId, accountId, action));
        return settings.sendUserAction(accountId, item, action);
    }

    @Override
    public void refresh() {

    }

    @Override
    public Observable<ServerResponse> upComment(FenravoComment comment, int position) {
        // The like is sent with the comment id and the signed-in account id.
        return App.getInstance().getSettings().likeComment(comment.commentId, SocialManager.getInstance().getAccountId());
    }

    @Override
    public boolean updateCommentCount(FenravoItem fenravoItem) {
        final DataRepository settings = App.getInstance().getSettings();
        // fenravoItem must be non-null; its id and count are passed on as they are.
        final int fenravoId = fenravoItem.fenravoId;
        final int commentCount = fenravoItem.commentCount;
        Logger.d(String.format("updateCommentToDB fenravoId %s , commentCount %s ", fenravoId, commentCount));
        return settings.updateCommentCount(fenravoId, commentCount);
    }

    @Override
    public Observable<ServerResponse> updateFollow(int authorId, int accountId, boolean follow) {
        // true follows (followUser) and false unfollows (unfollowUser), with the account id
        // passed first.
        if (follow) {
            return App.getInstance().getSettings().followUser(accountId, authorId);
        } else {
            return App.getInstance().getSettings().unfollowUser(accountId, authorId);
        }
    }

    @Override
    public FenravoADItem getLocalAd(String tag) {
        // Returns null when the ad manager has nothing for the tag; otherwise the entity is copied
        // into a new FenravoADItem.
        AdEntity adEntity = App.getInstance().getAdManager().getLocalAd(tag, false);
        Logger.d("requestLocalADFenravoItems adEntity:" + adEntity);
        if (adEntity != null) {
            FenravoADItem adItem = new FenravoADItem();
            adItem.readFromFineAdEntity(adEntity);
            return adItem;
        }
        return null;
    }

    @Override
    public Observable<UserReward> postRewardAction(int accountId, int action, int value, int fenravoId) {
        // Forwarded to the data layer unchanged.
        return App.getInstance().getSettings().postRewardAction(accountId, action, value, fenravoId);
    }

    @Override
    public Observable<RewardInfo2> getRewardInfo(String token, int fenravoId) {
        // The token and item id are forwarded unchanged to fetchRewardList.
        return App.getInstance().getSettings().fetchRewardList(token, fenravoId);
    }

}
