/*
 * Binds ranked users to list rows. The position gives the rank number, the top three get a medal
 * icon, and each row shows avatar, nickname, points, post count and a follow button. Each row's
 * UserInfo3 is stored as the tag of the row and of its follow button, so click listeners set once
 * per view holder hand the current item to OnItemClickListener. setRankType must be called before
 * binding, since the medal set depends on it. refreshFollowState updates items from
 * AppConstants.followStates and redraws.
 */
package in.fenravo.ui.rank;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.changeskin.SkinManager;

import in.fenravo.data.network.entity.UserInfo3;
import in.fenravo.gp.R;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.FenravoHelper;
import in.fenravo.utils.MediaLoader;

import java.util.ArrayList;
import java.util.List;

public class RankAdapter extends RecyclerView.Adapter<RankAdapter.RankViewHolder> {

    /**
     * Starts empty, so the count is 0 until setItems. setItems stores the given list itself, not a
     * copy.
     */
    private List<UserInfo3> items = new ArrayList<>();
    private OnItemClickListener itemClickListener = null;
    private Context context;
    /**
     * The tab id: 113 selects the weekly medal set, any other value the daily set.
     */
    private int rankType;

    RankAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // the top three get a medal icon; the weekly ranking (113) uses its own set
    private void bindRankStyle(RankViewHolder holder, int position) {
        // Row views are recycled, so every branch sets the margin, icon visibility and text color
        // again. For example, position 0 on the weekly tab gives rank 1, the first medal and a
        // 15dp margin, while position 5 gives rank 6, no icon and a 12dp margin.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.rankNumber.getLayoutParams();
        int rankNumber = position + 1;
        if (rankNumber <= 3) {
            if (rankType == 113) {
                if (rankNumber == 1) {
                    holder.rankIcon.setImageResource(R.drawable.nu);
                } else if (rankNumber == 2) {
                    holder.rankIcon.setImageResource(R.drawable.nv);
                } else {
                    holder.rankIcon.setImageResource(R.drawable.nw);
                }
                // The weekly medals use a 15dp top margin for the number and the daily ones 8dp.
                lp.topMargin = CommonUtils.dpToPx(15.0F);
            } else {
                if (rankNumber == 1) {
                    holder.rankIcon.setImageResource(R.drawable.io);
                } else if (rankNumber == 2) {
                    holder.rankIcon.setImageResource(R.drawable.ip);
                } else {
                    holder.rankIcon.setImageResource(R.drawable.iq);
                }
                lp.topMargin = CommonUtils.dpToPx(8.0F);
            }
            holder.rankNumber.setTextColor(Color.WHITE);
            holder.rankIcon.setVisibility(View.VISIBLE);
        } else {
            holder.rankIcon.setVisibility(View.GONE);
            lp.topMargin = CommonUtils.dpToPx(12.0F);
            holder.rankNumber.setTextColor(ContextCompat.getColor(context, R.color.fl));
        }
        holder.rankNumber.setText(String.valueOf(rankNumber));
    }

    void setItems(List<UserInfo3> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gw, parent, false);
        return new RankViewHolder(view);
    }

    void refreshFollowState() {
        UserInfo3 item;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            // Only accounts present in the shared map change; all others keep the follow state
            // they already had.
            if (AppConstants.followStates.containsKey(item.getAccountId())) {
                item.setFollow(AppConstants.followStates.get(item.getAccountId()));
            }
        }
        // Every row is redrawn, so the follow buttons show the updated states.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RankViewHolder holder, int position) {
        UserInfo3 rank = items.get(position);
        bindRankStyle(holder, position);

        MediaLoader.loadPlaceholderBitmap(context, holder.avatar, rank.getAvatar(), null);
        holder.nickname.setText(rank.getNickName());
        // Points and post count are filled into formatted string resources.
        holder.points.setText(context.getResources().getString(R.string.user_points, rank.getPoint()));
        holder.posts.setText(context.getResources().getString(R.string.user_posts, rank.getPostCount()));

        // The button's look is set from the item's follow flag each time the row is bound.
        FenravoHelper.updateFollowButton(context, holder.followButton, rank.isFollow());

        // Tags are refreshed on every bind, so the listeners pass the item now at this position,
        // not the one the holder first showed.
        holder.followButton.setTag(rank);
        holder.itemView.setTag(rank);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public interface OnItemClickListener {
        void onUserClick(View view, UserInfo3 rank);

        void onFollowClick(View button, UserInfo3 rank);
    }

    public class RankViewHolder extends RecyclerView.ViewHolder {

        private TextView nickname;
        private TextView points;
        private TextView posts;
        private TextView followButton;
        private ImageView rankIcon;
        private ImageView avatar;
        private TextView rankNumber;


        public RankViewHolder(View itemView) {
            super(itemView);
            rankIcon = (ImageView) itemView.findViewById(R.id.a0p);
            avatar = (ImageView) itemView.findViewById(R.id.aby);
            rankNumber = (TextView) itemView.findViewById(R.id.a0r);
            nickname = (TextView) itemView.findViewById(R.id.acd);
            points = (TextView) itemView.findViewById(R.id.acj);
            posts = (TextView) itemView.findViewById(R.id.ack);
            followButton = itemView.findViewById(R.id.ab_);
            followButton.setOnClickListener(v -> {
                // If no listener has been set, clicks are ignored.
                if (itemClickListener != null) {
                    itemClickListener.onFollowClick(v, (UserInfo3) v.getTag());
                }
            });
            itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onUserClick(v, (UserInfo3) v.getTag());
                }
            });
            // The night skin is checked only when a holder is created, and only then are the night
            // background and text colors applied.
            if (SkinManager.getInstance().needChangeSkin()) {
                itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.base_list_item_bg_night));
                nickname.setTextColor(ContextCompat.getColor(context, R.color.base_text_night));
                points.setTextColor(ContextCompat.getColor(context, R.color.base_text_night));
                posts.setTextColor(ContextCompat.getColor(context, R.color.base_text_night));
            }
        }
    }
}
