/*
 * Draws a live room's message feed, where addMessage appends rows only at the end. The message
 * type chooses each row's content: type 3 a room-entry greeting, type 2 a gift notice found
 * through a map of gifts keyed by id, and type 1 a chat line or an animated emoji. Any other type
 * leaves the row's widgets as the recycled view had them. A row that cannot be drawn, such as one
 * for an unknown gift, is hidden instead of removed, so positions still match the message list.
 */
package in.fenravo.ui.living;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.Emoji;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private List<LivingMessage> messages = new ArrayList<>();
    /**
     * Filled only by addGifts; a gift with an id already present replaces the earlier entry.
     */
    private SparseArray<GiftDetail> giftsById = new SparseArray<>();

    class MessageViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatar;
        TextView nameText;
        TextView contentText;

        ImageView giftImage;

        public MessageViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.tj);
            nameText = (TextView) itemView.findViewById(R.id.tl);
            contentText = (TextView) itemView.findViewById(R.id.ti);
            giftImage = (ImageView) itemView.findViewById(R.id.tk);
        }

        private void bindEnterRoom(LivingMessage data) {
            // Only the exact string "1" produces a greeting; any other value, including null,
            // hides the whole row.
            if (TextUtils.equals("1", data.getParameter())) {
                MediaLoader.loadBitmap(itemView.getContext(), avatar, data.getUserImage(), null, R.drawable.nc);
                String text = data.getNickName() + " enters room. Welcome!";
                SpannableString span = new SpannableString(text);
                // The white span starts right after the nickname: for the name Ann, the text from
                // index 3 to the end is white, while Ann keeps the layout's color.
                span.setSpan(new ForegroundColorSpan(Color.WHITE), data.getNickName().length(), text.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                nameText.setText(span);
                contentText.setVisibility(View.GONE);
                giftImage.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.GONE);
            }
        }

        private void bindGift(LivingMessage data) {
            int giftId = data.getGiftId();
            // Gift ids not registered through addGifts hide the row, as an unrendered room entry
            // does. addGifts must therefore run before such messages are shown.
            GiftDetail gift = giftsById.get(giftId);
            if (gift == null) {
                itemView.setVisibility(View.GONE);
                return;
            }

            // For the nickname Ann and the gift Rose, the text is "Ann sends Rose" (length 14),
            // and the span colors indices 3 to 14.
            String text = data.getNickName() + " sends " + gift.getGiftName();
            SpannableString span = new SpannableString(text);
            span.setSpan(new ForegroundColorSpan(Color.WHITE), data.getNickName().length(), text.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            nameText.setText(span);
            MediaLoader.loadBitmap(itemView.getContext(), avatar, data.getUserImage(), null, R.drawable.nc);

            contentText.setVisibility(View.GONE);

            // An empty URL hides the image, so a recycled row does not go on showing another
            // message's gift.
            if (!TextUtils.isEmpty(gift.getResourceUrl())) {
                giftImage.setVisibility(View.VISIBLE);
                MediaLoader.loadBitmap(itemView.getContext(), giftImage, gift.getResourceUrl(), null, 0);
            } else {
                giftImage.setVisibility(View.GONE);
            }


        }

        public void bind(int position, LivingMessage data) {
            Logger.d("bindLivingMessage:" + data);

            // A null entry hides the row instead of removing it, so adapter positions still match
            // the list.
            if (data == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            // Visibility is restored here because an earlier bind of another message may have
            // hidden this recycled view.
            itemView.setVisibility(View.VISIBLE);

            // The profile is opened as the user's own when this message's account id equals the
            // signed-in account id.
            avatar.setOnClickListener((view) -> {
                UserCenterActivity.startFromContext(itemView.getContext(), data.getAccountId(), data.getNickName(),
                        data.getUserImage(), SocialManager.getInstance().getAccountId() == data.getAccountId());
                CommonUtils.logEventWithBundle("click_user_profile", itemView.getContext(), null);
            });

            // bind does not reset contentText or giftImage itself; each branch sets their
            // visibility.
            int messageType = data.getMessageType();
            switch (messageType) {
                case 3: {
                    bindEnterRoom(data);
                }
                break;
                case 2: {
                    bindGift(data);
                }
                break;
                case 1: {
                    bindChatMessage(data);
                }
                break;
                default:
                    break;
            }

        }

        private void bindChatMessage(LivingMessage data) {
            // A chat body that matches a known emoji name is shown as that emoji's animated image
            // in giftImage. An emoji with no URL falls back to plain text.
            Emoji emoji = CommonUtils.findEmojiByName(data.getContent());
            if (emoji != null && !TextUtils.isEmpty(emoji.url)) {
                MediaLoader.loadSourceGif(itemView.getContext(), giftImage, null, emoji.url, null);
                giftImage.setVisibility(View.VISIBLE);
                contentText.setVisibility(View.GONE);
            } else {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(data.getContent());
                giftImage.setVisibility(View.GONE);
            }
            MediaLoader.loadBitmap(itemView.getContext(), avatar, data.getUserImage(), null, R.drawable.nc);
            nameText.setText(data.getNickName());
        }

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        holder.bind(position, messages.get(position));
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.hk, parent, false);

        return new MessageViewHolder(itemView);
    }

    /**
     * Messages are only appended and never removed; notifying the last index inserts just the new
     * row.
     */
    public void addMessage(LivingMessage message) {
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
    }

    /**
     * Null or empty input leaves the map unchanged. No refresh is triggered, so rows already
     * hidden for an unknown gift stay hidden until they are bound again.
     */
    public void addGifts(List<GiftDetail> gifts) {
        if (gifts != null && !gifts.isEmpty()) {
            for (GiftDetail gift : gifts) {
                giftsById.put(gift.getGiftId(), gift);
            }
        }
    }

}
