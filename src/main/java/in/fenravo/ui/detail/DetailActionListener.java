package in.fenravo.ui.detail;

import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;

public interface DetailActionListener {
    void onItemUpdated(int position, FenravoItem model, int field, boolean checked, boolean shouldRemove);

    void onDetailAction(DetailListener listener);

    /**
     * Same shape as onItemUpdated, for a comment, without the checked and remove flags.
     */
    void onCommentUpdated(int position, FenravoComment fenravoComment, int field);
}
