/*
 * Feeds the message list from a Message2 list, optionally preceded by one native banner ad row at
 * position 0; whenever adItem is set, every message sits one position later. View types are the
 * message types themselves, with -3 reserved for the ad. onCreateViewHolder picks a layout per
 * type, and onBindViewHolder stores the message as the row's view tag. The holder's click listener
 * reads that tag to choose which screen to open. getItemViewType, getItemCount and
 * onBindViewHolder must all apply the same ad offset, or rows fall out of step with the messages.
 */
package in.fenravo.ui.message;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.NativeBannerAd;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.ad.AdViewPopulator;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Message2;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.detail.CommentDetailActivity;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.rank.FenravoRankActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.ui.userCenter.UserDetailActivity;
import in.fenravo.ui.userCenter.UserFollowActivity;
import in.fenravo.ui.web.FenravoWebViewActivity;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for Message Page
 */

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    /**
     * Used for color lookups in onBindViewHolder and for most activity starts; some click branches
     * use the row view's own context instead.
     */
    private Context context;
    /**
     * Kept in display order; getMessages hands out this same instance, so changes made through it
     * trigger no notify call.
     */
    private List<Message2> messages = new ArrayList<>();
    /**
     * When non-null, one ad row occupies adapter position 0.
     */
    private FenravoADItem adItem;

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public View contentView;
        private MessageItemBinder binder;

        /**
         * Opens the rank screen with sub_tab_id set to the given index; click types 9 and 10 pass
         * 1 and 0.
         */
        private void openRankTab(int currentItem) {
            Intent intent = new Intent(context, FenravoRankActivity.class);
            intent.putExtra("sub_tab_id", currentItem);
            context.startActivity(intent);
        }

        /**
         * Receives the index already shifted past the ad row, so messages.get(position) is the
         * same message set as the tag. Rows whose view is not a MessageItemBinder, such as the
         * header text rows, get no further binding.
         */
        public void bind(int position) {
            if (binder != null) {
                binder.bind(position, messages.get(position));
            }
        }

        public MessageViewHolder(View itemView) {
            super(itemView);
            // Only views implementing MessageItemBinder get a binder; for the others it stays null
            // and bind does nothing.
            if (itemView instanceof MessageItemBinder) {
                binder = ((MessageItemBinder) itemView);
            }
            contentView = itemView;
            // One listener per holder is reused across recycling; it reads the message from the
            // view tag at click time, so it acts on whichever message is currently bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The ad row is never tagged, so its clicks end here.
                    if (view.getTag() == null) {
                        return;
                    }
                    Message2 message = (Message2) view.getTag();
                    Logger.d("onClick message:" + message);
                    switch (message.getMessageType()) {
                        // Header rows of types -2 and -1 open nothing.
                        case -2:
                        case -1:
                            break;
                        // Opens the follow screen for the signed-in account from SocialManager,
                        // not for the message sender.
                        case 21: {
                            Intent intent = new Intent(itemView.getContext(), UserFollowActivity.class);
                            intent.putExtra("account_id", SocialManager.getInstance().getAccountId());
                            intent.putExtra("user_name", SocialManager.getInstance().getUserInfo(itemView.getContext()).getNickName());
                            intent.putExtra("tab_id", 126);
                            itemView.getContext().startActivity(intent);
                        }
                        break;
                        // These open the sender's user center with the account, nickname and image
                        // carried by the message.
                        case 2:
                        case 3:
                        case 25: {
                            UserCenterActivity.startFromContext(context,
                                    message.getAccountId(), message.getNickname(), message.getImageUrl(), false);
                        }
                        break;
                        // Uses referenceId, whereas type 7 goes through openCommentDetail with
                        // fenravoId.
                        case 1:
                        case 6:
                            CommentDetailActivity.startById(itemView.getContext(), message.getReferenceId(), 2);
                            break;
                        // Opens the signed-in user's own detail screen with tab_id 121, whatever
                        // account the message carries.
                        case 4:
                        case 5: {
                            Intent intent = new Intent(itemView.getContext(), UserDetailActivity.class);
                            UserInfo userInfo = SocialManager.getInstance().getUserInfo(itemView.getContext());
                            intent.putExtra("account_id", userInfo.getAccountId());
                            intent.putExtra("user_name", userInfo.getNickName());
                            intent.putExtra("tab_id", 121);
                            itemView.getContext().startActivity(intent);
                        }
                        break;
                        case 7:
                            openCommentDetail(view.getContext(), message);
                            break;
                        case 9:
                            openRankTab(1);
                            break;
                        case 10:
                            openRankTab(0);
                            break;
                        // A link starting with #Intent is parsed as an intent, and play.google.com
                        // links go to openExternalUrl. Any other link starting with http, https
                        // included, opens in FenravoWebViewActivity. Anything else opens the post
                        // detail only when accountId is positive. The Play check must stay ahead
                        // of the http check, or Play links would load in the in-app web view.
                        case 11:
                            String link = message.getLink();
                            if (link.startsWith("#Intent")) {
                                try {
                                    // Before launch the parsed intent gets CATEGORY_BROWSABLE, and
                                    // its component and selector are cleared so it resolves only
                                    // against browsable intent filters. All URI grant flags are
                                    // also stripped, so no URI permission is passed along. A
                                    // malformed URI or a missing handler is caught, and the click
                                    // then does nothing.
                                    Intent linkIntent = Intent.parseUri(link, 0);
                                    linkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    linkIntent.setComponent(null);
                                    linkIntent.setSelector(null);
                                    linkIntent.setFlags(linkIntent.getFlags()
                                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                                    context.startActivity(linkIntent);
                                } catch (URISyntaxException | ActivityNotFoundException e) {
                                    // do nothing
                                }
                            } else if (link.startsWith("https://play.google.com/") ||
                                    link.startsWith("http://play.google.com/")) {
                                FenravoWebViewActivity.openExternalUrl(context, link);
                            } else if (link.startsWith("http")) {
                                FenravoWebViewActivity.start(context, link, "");
                            } else {
                                if (message.getAccountId() > 0) {
                                    openDetail(view.getContext(), message);
                                }
                            }
                            break;
                        // Every other type, 8 included, tries the post detail.
                        default:
                            openDetail(view.getContext(), message);
                            break;
                    }
                }
            });
        }
    }

    /**
     * A zero or negative fenravoId makes the click a no-op.
     */
    private void openDetail(Context context, Message2 message) {
        if (message.getFenravoId() > 0) {
            FenravoDetailActivity.start(context, 2, message.getFenravoId());
        }
    }

    /**
     * Opens comment detail by fenravoId without the positive-id check that openDetail applies.
     */
    private void openCommentDetail(Context context, Message2 message) {
        CommentDetailActivity.startById(context, message.getFenravoId(), 2);
    }

    /**
     * Returns -3 for the ad row, otherwise the message's own type, which onCreateViewHolder
     * switches on. With an ad set, position 3 maps to messages.get(2).
     */
    @Override
    public int getItemViewType(int position) {
        if (adItem != null) {
            if (position == 0) {
                return -3;
            }
            position--;
        }
        return messages.get(position).getMessageType();
    }

    public MessageAdapter(Context context) {
        super();
        this.context = context;
    }

    public List<Message2> getMessages() {
        return messages;
    }

    /**
     * Skips messages already in the list, as judged by Message2.equals, and inserts the rest at
     * the top in incoming order, then redraws all rows. For existing [A, B] and incoming [C, A],
     * the list becomes [C, A, B]. Repeats within incoming itself are all kept, because only the
     * existing list is checked. Null, empty or all-duplicate input changes nothing and sends no
     * notify.
     */
    public void prependMessages(List<Message2> incoming) {
        if (incoming == null || incoming.isEmpty()) {
            return;
        }
        Logger.d("addHeaderMessageItems size:" + incoming.size());
        List<Message2> newMessages = new ArrayList<>();
        for (Message2 message : incoming) {
            if (!messages.contains(message)) {
                newMessages.add(message);
            }
        }
        if (newMessages.isEmpty()) {
            return;
        }
        messages.addAll(0, newMessages);
        notifyDataSetChanged();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            // Needs adItem set and holding a NativeBannerAd; getItemViewType returns -3 only when
            // adItem is set. The ad view is filled and skinned once here, because onBindViewHolder
            // skips it.
            case -3: {
                itemView = inflater.inflate(R.layout.bi, parent, false);
                ViewGroup viewGroup = (ViewGroup) itemView;
                AdViewPopulator.populateBannerAdView(viewGroup, adItem,
                        (NativeBannerAd) adItem.getNativeAd(), R.id.bd);
                SkinManager.getInstance().injectSkin(itemView);
                return new AdViewHolder(itemView);
            }
            // These types share one row layout, and unlisted types fall to the default layout.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 21:
            case 25:
                itemView = inflater.inflate(R.layout.hn, parent, false);
                break;
            // Header rows are plain TextViews with fixed strings; their colors are applied in
            // onBindViewHolder.
            case -1: {
                TextView textView = (TextView) inflater.inflate(R.layout.hp, parent, false);
                itemView = textView;
                textView.setText(R.string.message_earlier);
            }
            break;
            case -2: {
                TextView textView = (TextView) inflater.inflate(R.layout.hp, parent, false);
                itemView = textView;
                textView.setText(R.string.message_new);
            }
            break;
            default:
                itemView = inflater.inflate(R.layout.hb, parent, false);
                break;
        }
        return new MessageViewHolder(itemView);
    }

    /**
     * For non-ad rows, the index is shifted past the ad before the tag is set and the holder is
     * bound. TextView header rows get day or night colors from the current skin on every bind.
     */
    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        if (adItem != null) {
            if (position == 0) {
                return;
            }
            position--;
        }
        if (messages.size() > position) {
            holder.contentView.setTag(messages.get(position));

        }
        if (holder.contentView instanceof TextView) {
            boolean isNight = SkinManager.getInstance().needChangeSkin();
            ((TextView) holder.contentView).setTextColor(ContextCompat.getColor(context,
                    isNight ? R.color.card_summary_text_night : R.color.card_summary_text_day));
            holder.contentView.setBackgroundColor(ContextCompat.getColor(context,
                    isNight ? R.color.base_listitem_bg_night : R.color.base_listitem_bg_day));
        }
        holder.bind(position);
    }

    /**
     * An empty message list with an ad set still yields one row.
     */
    @Override
    public int getItemCount() {
        int itemCount = 0;
        if (adItem != null) {
            itemCount++;
        }
        itemCount += messages.size();

        return itemCount;
    }

    /**
     * adItem is kept, so the ad row remains after clearing.
     */
    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * Sends no notify, so the adapter must be refreshed afterwards, because the count and every
     * position shift by one.
     */
    public void setAdItem(FenravoADItem adItem) {
        this.adItem = adItem;
    }

    /**
     * Gives the ad row its own holder; it inherits the click listener, but the untagged ad view
     * never navigates.
     */
    public class AdViewHolder extends MessageViewHolder {

        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

}
