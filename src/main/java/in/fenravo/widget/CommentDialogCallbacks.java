package in.fenravo.widget;

/**
 * What a FenravoCommentFragmentDialog.CommentDialogListener does when the dialog has been shown or
 * dismissed and the listener adds nothing of its own: nothing. Only onCommentSubmitted carries the
 * dialog's result.
 */
public final class CommentDialogCallbacks {

    private CommentDialogCallbacks() {
    }

    public static void onDialogShown(FenravoCommentFragmentDialog.CommentDialogListener listener,
                                     FenravoCommentFragmentDialog dialog) {
    }

    public static void onDismiss(FenravoCommentFragmentDialog.CommentDialogListener listener) {
    }
}
