/*
 * Comment list adapter for the video screen in which every row is a comment. The row count is the
 * size of the comment list, and each row binds both the shared item state and the comment at that
 * position.
 */
package in.fenravo.ui.showVideo;

import in.fenravo.bean.FenravoItem;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.detail.DetailCommentAdapter;
import in.fenravo.ui.detail.DetailListener;

public class ShowVideoAdapter extends DetailCommentAdapter {


    public ShowVideoAdapter(DetailListener listener, FenravoItem item, boolean isOwner, boolean isPreview) {
        super(listener, item, isOwner, isPreview);
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        // bindItem runs for every row, not only a header, so each holder gets the item, display
        // mode, owner flag and preview flag.
        holder.bindItem(position, fenravoItem, displayMode, isOwnerView, isPreview);
        holder.bindComment(position, comments.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        /**
         * comments from the current user use their own view type.
         * */
        if (comments.get(position).fenravoId == SocialManager.getInstance().getAccountId()) {
            return 105;
        } else {
            return 102;
        }
    }


    @Override
    public int getItemCount() {
        return comments.size();
    }
}
