/*
 * Connects the comment input dialog to VideoCommentDialogFragment: submitted text goes to its
 * submitComment, while shown and dismiss events go, with this listener, to the
 * CommentDialogCallbacks helper.
 */
package in.fenravo.ui.showVideo;

import in.fenravo.widget.CommentDialogCallbacks;
import in.fenravo.widget.FenravoCommentFragmentDialog;

public final class CommentSubmitListener
        implements FenravoCommentFragmentDialog.CommentDialogListener {
    public CommentSubmitListener(VideoCommentDialogFragment fragment) {
        this.fragment = fragment;
    }

    private final VideoCommentDialogFragment fragment;

    @Override
    public void onDialogShown(FenravoCommentFragmentDialog commentFragmentDialog) {
        CommentDialogCallbacks.onDialogShown(this, commentFragmentDialog);
    }

    @Override
    public final void onCommentSubmitted(String content) {
        fragment.submitComment(content);
    }

    @Override
    public void onDismiss() {
        CommentDialogCallbacks.onDismiss(this);
    }
}
