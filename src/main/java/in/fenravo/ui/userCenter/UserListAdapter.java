/*
 * Shows user profiles in a RecyclerView, each row with an avatar, a nickname, a verification icon
 * and, for tab type 112, a follow button. The adapter is the click listener for every row:
 * onBindViewHolder stores the bound UserProfile as the row view's tag, and onClick reads it back
 * and passes it to the ItemActionListener. Items are only appended through addItems or cleared,
 * and each change redraws the whole list.
 */
package in.fenravo.ui.userCenter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.changeskin.SkinManager;

import com.orhanobut.logger.Logger;

import in.fenravo.data.network.entity.UserProfile;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.MediaLoader;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> implements View.OnClickListener {
    /**
     * getItems returns this same list, so changes made through it show only after a notify call.
     */
    private List<UserProfile> items = new ArrayList<>();
    private ItemActionListener listener = null;
    private Context context = null;
    /**
     * Must be set with setTabType before rows are created, because onCreateViewHolder wires the
     * follow button only when it is 112.
     */
    private int tabType;
    private  int currentAccountId;
    public UserListAdapter(Context context) {
        this.context = context;
        // Read once at construction and so requires cached user info; rows whose account matches
        // this id get no follow button.
        currentAccountId = SocialManager.getInstance().getCachedUserInfo().getAccountId();
    }
    @Override
    public void onBindViewHolder(final UserViewHolder holder, int position) {

        // Positions beyond the list leave the holder unchanged.
        if(items.size() > position){
            UserProfile item = items.get(position);
            holder.nameText.setText(item.getNickName());

            MediaLoader.loadBitmap(context, holder.avatarView, item.getImageUrl(), null,  R.drawable.i4);
            // tab type 112 shows the follow button
            if(tabType == 112){
                holder.followButton.setVisibility(View.VISIBLE);
                // The user's own account hides the button; otherwise the text shows the current
                // following state.
                if(item.getAccountId()== currentAccountId){
                    holder.followButton.setVisibility(View.GONE);
                }else if(item.isFollowing()){
                    holder.followButton.setText(R.string.following);
                }else{
                    holder.followButton.setText(R.string.follow);
                }
            }
            // Values 1 to 3 each choose an icon, and 0 or below hides it.
            if(item.getIsVerified()>0){
                holder.levelIcon.setVisibility(View.VISIBLE);
                if(item.getIsVerified() ==1){
                    holder.levelIcon.setImageResource(R.drawable.ni);
                }
                if(item.getIsVerified() ==2){
                    holder.levelIcon.setImageResource(R.drawable.nj);
                }else if(item.getIsVerified() ==3){
                    holder.levelIcon.setImageResource(R.drawable.nk);
                }
            }else{
                holder.levelIcon.setVisibility(View.GONE);
            }
            // onClick reads this tag back to find the clicked profile.
            holder.contentView.setTag(item);

            // Background and text color are set on every bind, so recycled rows follow the current
            // skin mode.
            boolean isNightMode = SkinManager.getInstance().needChangeSkin();
            holder.contentView.setBackground(ContextCompat.getDrawable(context,isNightMode?R.drawable.base_list_item_bg_night:R.drawable.base_list_item_bg_day));
            holder.nameText.setTextColor(ContextCompat.getColor(context,isNightMode?R.color.base_text_night:R.color.base_text_day));
        }

    }

    public List<UserProfile> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Logger.d("onClick id:" + id);
        // The profile for the follow button comes from its parent's tag, which requires the button
        // to sit directly inside the tagged content view.
        if (id == R.id.lj) {
            if(listener != null){
                ViewGroup container = (ViewGroup) v.getParent();

                listener.onFollowClick(v, (UserProfile)container.getTag());
            }
        }else if(id == R.id.lm){
            if (listener != null) {
                UserProfile item = (UserProfile) v.getTag();
                listener.onItemClick(v, item);
            }
        }

    }

    @Override
    public UserListAdapter.UserViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View extView = LayoutInflater.from(context).inflate(R.layout.iv,
                parent, false);
        Logger.d("onCreateViewHolder viewType:" + viewType + " tabType:" + tabType);
        UserViewHolder holder = new UserViewHolder(extView);
        // One listener instance handles all rows, and onClick tells clicks apart by view id.
        holder.contentView.setOnClickListener( this);
        if(tabType == 112){
            holder.followButton.setVisibility(View.VISIBLE);
            holder.followButton.setOnClickListener(this);
        }
        return holder;
    }

    public void clearItems(){
        items.clear();
        notifyDataSetChanged();

    }

    public void addItems(List<UserProfile> items) {
        // Appends to the existing items and refreshes the whole list rather than only the new
        // range.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void  setTabType(int type){
        this.tabType = type;
    }

    public interface ItemActionListener{
        void onFollowClick(View v, UserProfile item);
        void onItemClick(View v, UserProfile item);

    }

    public class UserViewHolder extends RecyclerView.ViewHolder{
        private ImageView avatarView;
        private TextView nameText;
        private TextView followButton;
        private ImageView levelIcon;
        private  View contentView;

        /**
         * Views are looked up once per holder and reused for every bind.
         */
        public UserViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.ll);
            nameText = (TextView) itemView.findViewById(R.id.lp);
            followButton = (TextView) itemView.findViewById(R.id.lj);
            levelIcon = (ImageView)itemView.findViewById(R.id.lq);
            contentView = itemView.findViewById(R.id.lm);
        }
    }
}
