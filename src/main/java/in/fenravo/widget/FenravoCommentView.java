package in.fenravo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.utils.CommonUtils;

/**
 * Button that opens the comment dialog for the item given to setFenravoItem, which must be set
 * before the button is tapped.
 */
public class FenravoCommentView extends RelativeLayout implements FenravoCommentFragmentDialog.CommentDialogListener {
    private FenravoItem item;
    private CommentListener listener;
    private View commentButton;
    private String submittedComment;

    public FenravoCommentView(Context context) {
        this(context, null);
    }

    public FenravoCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        commentButton = findViewById(R.id.gd);
        commentButton.setOnClickListener(v -> showCommentDialog());
    }

    public void setFenravoCommentListener(CommentListener listener) {
        this.listener = listener;
    }

    public void setFenravoItem(FenravoItem item) {
        this.item = item;
    }

    /**
     * Shows the comment dialog.
     */
    private void showCommentDialog() {
        // The count is snapshotted before the dialog opens. On dismiss, onCommentSaved fires only
        // if the count changed, with the comment from the last onCommentSubmitted. That comment is
        // null if none was submitted.
        final int originalCount = item.commentCount;
        FenravoCommentFragmentDialog commentDialog = FenravoCommentFragmentDialog.newInstance(item,
                new FenravoCommentFragmentDialog.CommentDialogListener() {
                    @Override
                    public void onCommentSubmitted(String comment) {
                        // Forwarded to the outer view so submittedComment is stored where onDismiss
                        // reads it.
                        FenravoCommentView.this.onCommentSubmitted(comment);
                    }

                    @Override
                    public void onDismiss() {
                        if (item.commentCount != originalCount && listener != null) {
                            listener.onCommentSaved(submittedComment, CommonUtils.formatNumber(item.commentCount));
                        }
                    }

                    @Override
                    public void onDialogShown(FenravoCommentFragmentDialog dialog) {
                        // The editor opens as soon as the dialog is shown.
                        dialog.onEditRequested();
                    }
                });
        if (listener != null) {
            listener.onCommentOpen();
        }
        // The context must be a BaseActivity, or this cast throws.
        commentDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "comment_dialog_fragment");
    }

    @Override
    public void onCommentSubmitted(String comment) {
        this.submittedComment = comment;
    }

    @Override
    public void onDialogShown(FenravoCommentFragmentDialog dialog) {
        CommentDialogCallbacks.onDialogShown(this, dialog);
    }

    @Override
    public void onDismiss() {
        CommentDialogCallbacks.onDismiss(this);
    }

    public interface CommentListener {
        void onCommentOpen();

        void onCommentSaved(String comment, String commentCount);
    }
}
