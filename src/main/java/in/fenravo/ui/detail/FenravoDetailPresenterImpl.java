/*
 * Connects FenravoDetailView to FenravoDetailModel. Each action subscribes to a model Observable
 * on the main thread and turns the result into view calls or stored flags. Both register overloads
 * must be called with the view and the model before any action, because the fields start null and
 * only loadItem checks the view. Successful likes are recorded in SharedPreferences tables keyed
 * by id. The reply table is the one CommentReplyAdapter reads to colour its like buttons.
 */
package in.fenravo.ui.detail;

import android.widget.Toast;

import com.orhanobut.logger.Logger;

import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.App;
import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.CommentReply;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.contribute.CommitBanException;
import in.fenravo.utils.SharedPrefsUtils;

import java.util.List;

public class FenravoDetailPresenterImpl implements FenravoDetailPresenter {
    private FenravoDetailView view;
    private FenravoDetailModel model;

    @Override
    public void loadReplies(int commentId, int page, int pageSize) {
        // Loading ends with onLoadComplete when the stream completes, or with onLoadError when it
        // fails.
        view.showLoading();
        model.loadReplies(commentId, page, pageSize).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<CommentReply>>() {
            @Override
            public void onCompleted() {
                view.onLoadComplete();
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("onError:" + e);
                view.onLoadError();
            }

            @Override
            public void onNext(List<CommentReply> commentReplies) {
                // A null page shows nothing, but onCompleted still ends the loading state.
                if (commentReplies != null) {
                    Logger.d("onNext size:" + commentReplies.size());
                    view.showReplies(commentReplies);
                }
            }

        });
    }


    @Override
    public void likeReply(final int replyId) {
        // Errors are ignored. Only a success response marks the reply as liked, so after a failed
        // like the button stays uncoloured on its next bind.
        int accountId = SocialManager.getInstance().getCachedUserInfo().getAccountId();
        model.likeReply(accountId, replyId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ServerResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ServerResponse response) {
                if (response.getSuccess()) {
                    SharedPrefsUtils.markTrue(App.getInstance().getApplicationContext(), "comment_reply_up_table", String.valueOf(replyId));
                }
            }
        });
    }

    @Override
    public void loadCommentDetail(int commentId) {
        view.showLoading();
        model.loadCommentDetail(commentId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Comment>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("onError:" + e);
                // On failure null is passed, so showCommentDetail must handle a missing comment.
                view.showCommentDetail(null);
            }

            @Override
            public void onNext(Comment comment) {
                view.showCommentDetail(comment);

            }
        });
    }

    @Override
    public void reset() {

    }

    /**
     * The Playable and Refreshable overloads let one method name take either the view or the
     * model. Targets of any other type are ignored.
     */
    @Override
    public void register(Playable target) {
        if (target instanceof FenravoDetailView) {
            view = (FenravoDetailView) target;
        }
    }

    @Override
    public void register(Refreshable target) {
        if (target instanceof FenravoDetailModel) {
            model = (FenravoDetailModel) target;
        }
    }

    @Override
    public void loadItem(int accountId, int fenravoId) {
        model.fetchItem(accountId, fenravoId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FenravoItem>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(FenravoItem item) {
                // Errors are dropped here, so a failed fetch leaves the view unchanged.
                if (view != null) {
                    view.showItem(item);
                }
            }
        });
    }

    @Override
    public void sendReply(final int commentId, final String content) {
        // user is final so the success callback can copy its id, nickname and image into the reply
        // it builds.
        final UserInfo user = SocialManager.getInstance().getCachedUserInfo();
        model.postReply(user.getAccountId(), commentId, content).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ServerResponse>() {
            @Override
            public void onError(Throwable e) {
                Logger.e("onError:" + e);
                // A ban counts only when both days and timestamp are positive. Both are stored in
                // fenravo_prefs so they last beyond this screen.
                boolean banned = e instanceof CommitBanException && ((CommitBanException) e).getBanDays() > 0 && ((CommitBanException) e).getBanTimeStamp() > 0;
                // When banned, a toast shows the ban days and both ban values are stored. The view
                // gets no onReplySent call in this branch.
                if (banned) {
                    Toast.makeText(App.getInstance().getApplicationContext(), String.format(App.getInstance().getString(R.string.post_baned), ((CommitBanException) e).getBanDays()), Toast.LENGTH_SHORT).show();
                    long endBanTime = ((CommitBanException) e).getBanTimeStamp();
                    SharedPrefsUtils.putLong3(App.getInstance().getApplicationContext(), "fenravo_prefs", "fenravo_user_ban_time_stamp", endBanTime);
                    int days = ((CommitBanException) e).getBanDays();
                    SharedPrefsUtils.putInt3(App.getInstance().getApplicationContext(), "fenravo_prefs", "fenravo_user_ban_day", days);
                } else {
                    unsubscribe();
                    view.onReplySent(false);
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(ServerResponse response) {
                if (response.getSuccess()) {
                    // The reply is not read back from the server. It is rebuilt from the sent
                    // content and the cached user data, with the current time as its creation
                    // time.
                    CommentReply commentReply = new CommentReply();
                    commentReply.setAccountId(user.getAccountId());
                    commentReply.setCommentId(commentId);
                    commentReply.setNickName(user.getNickName());
                    commentReply.setContent(content);
                    commentReply.setUserImageNew(user.getUserImageNew());
                    commentReply.setCreateTime(System.currentTimeMillis());
                    Logger.d("sendCommentReply onNext commentReply:" + commentReply);
                    view.addReply(commentReply);
                    view.onLoadComplete();
                    view.onReplySent(true);
                } else {
                    // -201: the user is banned from posting
                    if (response.getStatus() == -201) {
                        // RxJava's subscriber wrapper catches an exception thrown from onNext and
                        // delivers it to onError above. There the ban branch runs if the exception
                        // carries positive days and a positive timestamp.
                        throw new CommitBanException(response.getMessage());
                    }
                    // Any other failed status just reports failure to the view.
                    view.onReplySent(false);
                }
            }
        });

    }

    @Override
    public void upComment(final FenravoComment fenravoComment) {
        model.upComment(fenravoComment).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ServerResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.e("onError:" + e);
            }

            @Override
            public void onNext(ServerResponse response) {
                if (response.getSuccess()) {
                    // comment_up_table is keyed by comment id and kept separate from the reply
                    // table.
                    SharedPrefsUtils.markTrue(App.getInstance().getApplicationContext(), "comment_up_table", String.valueOf(fenravoComment.commentId));
                }
            }

        });
    }

}
