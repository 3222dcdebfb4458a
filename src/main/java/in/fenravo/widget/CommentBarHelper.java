package in.fenravo.widget;

/**
 * What a FenravoDetailCommentBar.DetailCommentListener does on the bar's gift and share buttons when
 * the screen adds nothing of its own: nothing. Screens that react to these buttons do so in their
 * own listener methods instead of calling these.
 */
public final class CommentBarHelper {

    private CommentBarHelper() {
    }

    public static void handleGiftClick(FenravoDetailCommentBar.DetailCommentListener listener) {
    }

    public static void handleShareClick(FenravoDetailCommentBar.DetailCommentListener listener) {
    }
}
