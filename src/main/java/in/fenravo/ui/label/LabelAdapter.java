/*
 * Shows label cards in a RecyclerView. prependItems and appendItems read each incoming item's
 * userAction from shared preferences and add the item to the public items list. onBindViewHolder
 * then fills the card from that item: cover size and thumbnail, type badge or city, avatar, vote
 * colour and count, video play count and the more button. displayMode is set from outside and
 * decides whether the city replaces the type badge. Click handlers are attached once per holder
 * and read the position tag written on the last bind, so a recycled holder acts on whatever item
 * it currently shows. Votes, opens and reward requests call the OnLabelItemListener only when one
 * is set.
 */
package in.fenravo.ui.label;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Priority;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.ResourceManager;
import com.zhy.changeskin.SkinManager;

import in.fenravo.App;
import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.FenravoHelper;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.widget.GiftRewardDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for label cards. Each card's vote state comes from the "joke_user_action_table" prefs
 * entry keyed by fenravoId, with -1 when no entry exists. Clickable views carry their bound adapter
 * position as a tag.
 */
public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder> {
    /**
     * Public, and changed in place by both add methods. The position tags set during bind are
     * indexes into this list.
     */
    public List<FenravoItem> items = new ArrayList<>();
    public Context context;
    /**
     * Created on the first bindCover call and reused for every later cover, so it only carries the
     * current item's size.
     */
    private Rect coverRect;
    /**
     * May stay null. Every use checks for null first, so a missing listener silently drops clicks
     * and votes.
     */
    private OnLabelItemListener listener;
    /**
     * Defaults to 0. Only the value 1 changes behaviour, in bindTypeLabel and in the city branch
     * of onBindViewHolder.
     */
    private int displayMode;

    public LabelAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null or empty list returns with no notification. The new items are inserted as one block
     * at index 0 and keep their order. A full refresh is needed because every existing position
     * shifts, and with it every tag that was already bound.
     */
    public void prependItems(final List<FenravoItem> jokes) {
        if (jokes == null || jokes.size() == 0) {
            return;
        }
        for (FenravoItem joke : jokes) {
            // This stamps the item with the stored vote state before it becomes visible, so vote()
            // can refuse a second vote without another preference read.
            joke.userAction = SharedPrefsUtils.getInt3(context, "joke_user_action_table",
                    String.valueOf(joke.fenravoId), -1);
        }
        this.items.addAll(0, jokes);
        notifyDataSetChanged();
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gh, parent, false);
        return new LabelViewHolder(itemView);
    }

    public void setListener(OnLabelItemListener listener) {
        this.listener = listener;
    }

    /**
     * jokes must not be null, because the loop reads it without a check. positionStart is the size
     * before adding, so it is the index of the first new item.
     */
    public void appendItems(final List<FenravoItem> jokes) {
        int positionStart = this.items.size();
        for (FenravoItem joke : jokes) {
            joke.userAction = SharedPrefsUtils.getInt3(context, "joke_user_action_table",
                    String.valueOf(joke.fenravoId), -1);
            this.items.add(joke);
        }
        // An empty list gets a full refresh. Otherwise only the new range is announced: for
        // example, 20 existing items plus 10 new gives notifyItemRangeInserted(20, 10). Appending
        // an empty list to a non-empty one notifies nothing.
        if (positionStart == 0) {
            notifyDataSetChanged();
        } else if (positionStart > 0 && jokes.size() > 0) {
            notifyItemRangeInserted(positionStart, jokes.size());
        }
    }

    @Override
    public void onBindViewHolder(LabelViewHolder holder, int position) {
        final FenravoItem item = items.get(position);
        bindCover(holder.coverView, item);
        bindTypeLabel(holder.typeView, item);
        // userCityName must not be null. In display mode 1 the city goes into typeView with a 14dp
        // icon; otherwise it goes into cityView.
        if (item.userCityName.length() > 0) {
            if (displayMode == 1) {
                holder.typeView.setText(item.userCityName);
                // setCompoundDrawables draws with the drawable's own bounds, which is why
                // setBounds to 14dp square is required; a drawable without bounds would not show.
                Drawable icon = ContextCompat.getDrawable(context, R.drawable.kt);
                icon.setBounds(0, 0, CommonUtils.dpToPx(14.0f), CommonUtils.dpToPx(14.0f));
                holder.typeView.setCompoundDrawables(icon, null, null, null);
                holder.typeView.setVisibility(View.VISIBLE);
                holder.cityView.setVisibility(View.GONE);
            } else {
                holder.cityView.setText(item.userCityName);
                holder.cityView.setVisibility(View.VISIBLE);
            }
        } else {
            // In mode 1 bindTypeLabel left typeView untouched, so it must be hidden here when
            // there is no city; otherwise it would keep a recycled card's text.
            if (displayMode == 1) {
                holder.typeView.setVisibility(View.GONE);
            }
            holder.cityView.setVisibility(View.GONE);
        }
        MediaLoader.loadPlaceholderBitmap(context, holder.avatarView, item.authorIcon, null);
        // vote count
        ResourceManager resourceManager = SkinManager.getInstance().getResourceManager();
        final int toolbarColor = resourceManager.getColor("toolbar_text");
        final int voteSelectColor = resourceManager.getColor("card_action_icon_select_up");
        // This reads the stored entry again instead of using item.userAction, so the highlight on
        // bind follows whatever the preferences hold at that moment.
        int userAction = SharedPrefsUtils.getInt3(context, "joke_user_action_table",
                String.valueOf(item.fenravoId), -1);
        // The highlight needs both userAction 0 and a positive upCount. For example, userAction 0
        // with upCount 0 still shows the toolbar colour.
        holder.voteIcon.setColorFilter(userAction == 0 && item.upCount > 0 ? voteSelectColor : toolbarColor);
        holder.voteCount.setText(CommonUtils.formatNumber(item.upCount));
        holder.voteCount.setTextColor(userAction == 0 && item.upCount > 0 ? voteSelectColor : toolbarColor);
        // Tags are rewritten on every bind because holders are recycled. The click lambdas in
        // LabelViewHolder read them back as Integer.
        holder.voteIcon.setTag(position);
        holder.voteCount.setTag(position);
        // video info
        holder.videoIcon.setVisibility(item.fenravoType == 5 ? View.VISIBLE : View.GONE);
        holder.videoLabel.setVisibility(item.fenravoType == 5 ? View.VISIBLE : View.GONE);
        if (item.fenravoType == 5) {
            holder.videoLabel.setText(CommonUtils.formatNumber(item.playCount));
        }
        // The more button needs both a positive app user type and a positive verifyLevel on the
        // item. Its tag is written only when the button is visible, since a hidden button receives
        // no clicks.
        if (App.getInstance().getUserType() > 0 && item.verifyLevel > 0) {
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.moreButton.setTag(position);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }
        holder.itemView.setTag(position);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    public void bindCover(ImageView coverView, FenravoItem item) {
        if (coverRect == null) {
            coverRect = new Rect();
        }
        coverRect.set(0, 0, item.width, item.height);
        if (coverRect.width() > 0) {
            ViewGroup.LayoutParams params = coverView.getLayoutParams();
            int marginOfCard = CommonUtils.dpToPx(1.5f);
            params.width = (CommonUtils.getLastScreenWidth() - marginOfCard) / 2;
            params.height = params.width * coverRect.height() / coverRect.width();
            coverView.setLayoutParams(params);
        }
        // Items whose labels pass isInFilterLabels get a blurred thumbnail. The same test makes
        // checkAgeBeforeOpen ask for the user's age before such an item opens.
        if (FenravoHelper.isInFilterLabels(item.labels)) {
            MediaLoader.loadBlurThumBitmap(context, coverView, item.mediaPreviewUrl, null,
                    CommonUtils.nextCommentColor(), R.drawable.p0, Priority.NORMAL);
        } else {
            MediaLoader.loadThumbBitmap(context, coverView, item.mediaPreviewUrl, null,
                    CommonUtils.nextCommentColor(), R.drawable.p0, Priority.NORMAL);
        }
    }

    /**
     * In mode 1 this returns early and leaves typeView to the city logic in onBindViewHolder.
     */
    private void bindTypeLabel(TextView typeView, FenravoItem item) {
        if (displayMode == 1) {
            return;
        }
        // Type 3 shows GIF, types 5 and 9 show VIDEO, and every other type hides the badge.
        switch (item.fenravoType) {
            case 3:
                typeView.setText("GIF");
                typeView.setVisibility(View.VISIBLE);
                break;
            case 9:
            case 5:
                typeView.setText("VIDEO");
                typeView.setVisibility(View.VISIBLE);
                break;
            default:
                typeView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Nothing is notified here, so cards already on screen keep their old layout until they are
     * rebound.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * onItemClicked receives the adapter position. onItemVoted receives the item after its
     * userAction has been set to 0 and its upCount incremented.
     */
    public interface OnLabelItemListener {
        void onItemClicked(int position);

        void onItemVoted(FenravoItem item);
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView typeView;
        public ImageView avatarView;
        public ImageView voteIcon;
        public TextView voteCount;
        public TextView cityView;
        public ImageView videoIcon;
        public TextView videoLabel;
        public ImageView moreButton;

        /**
         * View lookups happen once per holder. The listeners set below outlive each bind and
         * resolve their item through the current tag.
         */
        public LabelViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.o2);
            typeView = itemView.findViewById(R.id.p1);
            avatarView = itemView.findViewById(R.id.ch);
            voteIcon = itemView.findViewById(R.id.aac);
            voteCount = itemView.findViewById(R.id.aaa);
            cityView = itemView.findViewById(R.id.of);
            videoIcon = itemView.findViewById(R.id.adm);
            videoLabel = itemView.findViewById(R.id.adl);
            moreButton = itemView.findViewById(R.id.or);

            voteIcon.setOnClickListener(v -> {
                int position = (int) v.getTag();
                vote(items.get(position));
            });
            voteCount.setOnClickListener(v -> {
                int position = (int) v.getTag();
                vote(items.get(position));
            });
            // The age check can take over the click. When it shows its dialog, the listener is
            // called only from that dialog's yes button.
            itemView.setOnClickListener(v -> {
                int position = (int) v.getTag();
                if (checkAgeBeforeOpen(items.get(position), position)) {
                    return;
                }
                if (listener != null) {
                    listener.onItemClicked(position);
                }
            });
            moreButton.setOnClickListener(v -> {
                int position = (int) v.getTag();
                showRewardDialog(items.get(position));
            });
        }

        /**
         * With no user, or with a logged-in user, this shows a message for anonymous items or the
         * user's own items, and the gift dialog for any other item. Any other account state shows
         * SocialOptionsDialog. A message of 0 means the gift dialog was shown and no alert
         * follows.
         */
        private void showRewardDialog(FenravoItem joke) {
            if (SocialManager.getInstance().hasNoUser() || SocialManager.getInstance().isLoggedIn()) {
                int message = 0;
                if (joke.isAnonymous) {
                    message = R.string.user_reward_anonymous;
                } else if (joke.authorId == SocialManager.getInstance().getAccountId()) {
                    message = R.string.user_reward_self;
                } else {
                    new GiftRewardDialog(itemView.getContext(), joke).show();
                }
                if (message != 0) {
                    new AlertDialog.Builder(itemView.getContext())
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, (d, id) -> d.dismiss())
                            .create()
                            .show();
                }
            } else {
                new SocialOptionsDialog(itemView.getContext(), false).show();
            }
        }

        /**
         * A vote is refused when either the in-memory userAction or the stored entry is 0 or 1.
         * Setting userAction to 0 right away blocks a second tap on the same item even before
         * anything is stored. The pre-increment shows the new count, for example 41 becomes 42,
         * and the views are updated directly without a notify.
         */
        private void vote(FenravoItem joke) {
            if (joke.userAction == 0 || joke.userAction == 1) {
                return;
            }
            int userAction = SharedPrefsUtils.getInt3(context, "joke_user_action_table",
                    String.valueOf(joke.fenravoId), -1);
            if (userAction == 0 || userAction == 1) {
                return;
            }
            joke.userAction = 0;
            final int voteSelectColor = SkinManager.getInstance().getResourceManager().getColor("card_action_icon_select_up");
            voteCount.setText(CommonUtils.formatNumber(++joke.upCount));
            voteCount.setTextColor(voteSelectColor);
            voteIcon.setColorFilter(voteSelectColor);
            if (listener != null) {
                listener.onItemVoted(joke);
            }
            EventTracker.trackLike(joke.fenravoId);
        }

        /**
         * Returns true only for a filtered item while the stored age is 0. In that case a dialog
         * is shown: yes stores 1 and opens the item, and no stores 0, so the next tap asks again.
         * The position is captured at click time.
         */
        private boolean checkAgeBeforeOpen(FenravoItem joke, int position) {
            if (FenravoHelper.isInFilterLabels(joke.labels)) {
                int age = SocialManager.getInstance().getUserAge(context);
                Logger.e("checkNeedReviewJoke age:" + age);
                if (age == 0) { // ask user age
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.age_ask)
                            .setPositiveButton(R.string.yes, (d, id) -> {
                                SocialManager.getInstance().setUserAge(context, 1);
                                if (listener != null) {
                                    listener.onItemClicked(position);
                                }
                            })
                            .setNegativeButton(R.string.no, (d, id) ->
                                    SocialManager.getInstance().setUserAge(context, 0))
                            .create()
                            .show();
                    return true;
                }
            }
            return false;
        }
    }
}
