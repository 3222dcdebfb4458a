package in.fenravo.ui.detail;

import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;

public interface DetailActionListener {
    void onItemUpdated(int position, FenravoItem model, int displayMode, boolean isOwnerView, boolean isPreview);

    void onDetailAction(DetailListener listener);

    /**
     * Same shape as onItemUpdated, for a comment, without the owner-view and preview flags.
     */
    void onCommentUpdated(int position, FenravoComment fenravoComment, int positionTag);
}
