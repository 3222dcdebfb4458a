/*
 * Binds one FenravoItem row into LabelAdapter's holder: the cover, a vote color and count taken
 * from the skin, a play-count badge for type 5, and a more button for some users. Each clickable
 * view is tagged with its position, and getItem gives callers a bounds-checked lookup.
 */
package in.fenravo.ui.home;

import android.content.Context;
import android.view.View;

import com.zhy.changeskin.ResourceManager;
import com.zhy.changeskin.SkinManager;

import in.fenravo.App;
import in.fenravo.bean.FenravoItem;
import in.fenravo.ui.label.LabelAdapter;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.SharedPrefsUtils;

public class FenravoItemAdapter extends LabelAdapter {
    public FenravoItemAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(LabelViewHolder holder, final int position) {
        final FenravoItem item = items.get(position);

        bindCover(holder.coverView, item);

        // The vote is highlighted only when the stored action for this id equals 0 and upCount is
        // above 0. The default -1 (no stored entry) or a zero count gives the toolbar text color.
        ResourceManager skinResources = SkinManager.getInstance().getResourceManager();
        int toolIconColor = skinResources.getColor("toolbar_text");
        int upColor = skinResources.getColor("card_action_icon_select_up");
        int jokeColor = upColor;
        int userAction = SharedPrefsUtils.getInt3(this.context, "joke_user_action_table", String.valueOf(item.fenravoId), -1);
        if (userAction != 0 || item.upCount <= 0) {
            jokeColor = toolIconColor;
        }
        holder.voteIcon.setColorFilter(jokeColor);
        holder.voteCount.setText(CommonUtils.formatNumber(item.upCount));
        holder.voteCount.setTextColor(jokeColor);

        // Position tags let click handlers map a view back to its row.
        holder.voteIcon.setTag(position);
        holder.voteCount.setTag(position);
        holder.videoIcon.setVisibility(item.fenravoType == 5 ? View.VISIBLE : View.GONE);
        holder.videoLabel.setVisibility(item.fenravoType == 5 ? View.VISIBLE : View.GONE);
        if (item.fenravoType == 5) {
            holder.videoLabel.setText(CommonUtils.formatNumber(item.playCount));
        }

        if (App.getInstance().getUserType() > 0 && item.verifyLevel > 0) {
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.moreButton.setTag(position);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }

        holder.itemView.setTag(position);
    }

    /**
     * Returns null instead of throwing for a null list or an index outside 0..size-1.
     */
    public FenravoItem getItem(int position) {
        if (items == null) {
            return null;
        }

        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }
}
