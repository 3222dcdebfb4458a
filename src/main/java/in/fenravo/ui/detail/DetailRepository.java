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

/**
 * Process-wide singleton. getInstance is synchronized, so concurrent first calls still create a
 * single instance.
 */
public class DetailRepository implements DetailModel {

    private static DetailRepository instance = null;

    private DetailRepository() {

    }

    public static synchronized DetailRepository getInstance() {
        if (instance == null) {
            instance = new DetailRepository();
        }
        return instance;
    }

    @Override
    public Observable<List<FenravoComment>> getComments(FenravoItem fenravoItem, FenravoComment comment, final int cancelLike, int count) {
        final DataRepository settings = App.getInstance().getSettings();
        final UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        // A null item is replaced by a fresh FenravoItem, so reading fenravoId does not throw; the
        // request then carries that default id.
        final FenravoItem item = fenravoItem == null ? new FenravoItem() : fenravoItem;
        final int token = item.fenravoId;
        final int offset = userInfo == null ? 0 : userInfo.getAccountId();
        Logger.d(String.format("getFenravoCommentsObservable fenravoId %s , accountId %s , page %s , pageSize %s", token, offset, cancelLike, count));
        return settings.fetchCommentList(token, offset, cancelLike, count).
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
    public Observable<StatusResult> getCommentsInfo(int fenravoId, int accountId) {
        return App.getInstance().getSettings().fetchUserReport(fenravoId, accountId);
    }

    @Override
    public Observable<CommentResult> uploadComment(FenravoItem fenravoItem, String content) {
        final DataRepository settings = App.getInstance().getSettings();
        final UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        final FenravoItem item = fenravoItem == null ? new FenravoItem() : fenravoItem;
        final int token = item.fenravoId;
        // Requires a cached user: the account id is read without a null check, so a missing user
        // throws NullPointerException.
        final int offset = userInfo.getAccountId();
        Logger.d(String.format("uploadCommentToServerObservable fenravoId %s , accountId %s , comment %s ", token, offset, content));
        return settings.fetchFollowRecommend(offset, token, content, item.commentCount);

    }

    @Override
    public Observable<ServerResponse> postUserAction(FenravoItem fenravoItem, int action) {
        final DataRepository settings = App.getInstance().getSettings();
        final FenravoItem item = fenravoItem == null ? new FenravoItem() : fenravoItem;
        final int token = item.fenravoId;
        // Here the account id comes from SocialManager directly rather than from the cached user
        // info.
        final int offset = SocialManager.getInstance().getAccountId();
        Logger.d(String.format("postUserAction fenravoId %s , accountId %s , userAction %s ", token, offset, action));
        return settings.sendUserAction(offset, item, action);
    }

    @Override
    public void refresh() {

    }

    @Override
    public Observable<ServerResponse> deleteComment(FenravoComment comment, int commentId) {
        // The comment is identified by comment.commentId together with the current account id.
        return App.getInstance().getSettings().fetchPoints(comment.commentId, SocialManager.getInstance().getAccountId());
    }

    @Override
    public boolean updateCommentCount(FenravoItem fenravoItem) {
        final DataRepository settings = App.getInstance().getSettings();
        // fenravoItem must be non-null; its id and count are passed on as they are.
        final int token = fenravoItem.fenravoId;
        final int offset = fenravoItem.commentCount;
        Logger.d(String.format("updateCommentToDB fenravoId %s , commentCount %s ", token, offset));
        return settings.hasCachedTab(token, offset);
    }

    @Override
    public Observable<ServerResponse> likeComment(int accountId, int commentId, boolean sAction) {
        // true likes (sendLabelAction) and false unlikes (fetchRelations), with the comment id passed
        // first.
        if (sAction) {
            return App.getInstance().getSettings().sendLabelAction(commentId, accountId);
        } else {
            return App.getInstance().getSettings().fetchRelations(commentId, accountId);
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
    public Observable<UserReward> requestFeed(int position, int type, int cancelLike, int count) {
        return App.getInstance().getSettings().fetchRank(position, type, cancelLike, count);
    }

    @Override
    public Observable<RewardInfo2> getRelatedItems(String href, int type) {
        return App.getInstance().getSettings().fetchChatHistory(href, type);
    }

}
