/*
 * Draws one message row. bind resets the parts that vary per message, applies day or night colors,
 * and loads the avatar and time. It then switches on the message type to set the title, the body
 * text, its background and the optional label. For several types the body is replaced by a random
 * line from RandomTexts, which is also written back into the Message2. Taps on the avatar and the
 * label container read the message kept from the last bind, so bind must run before either is
 * tapped.
 */
package in.fenravo.ui.message;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.changeskin.SkinManager;

import in.fenravo.data.network.entity.Message2;
import in.fenravo.gp.R;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.RandomTexts;
import in.fenravo.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Row view for one Message2 in the message list. Background and padding set by one
 * bind branch stay on the view when it is later bound to a message of another type, unless that
 * branch sets them again.
 */
public class MessageItemLayout extends RelativeLayout implements MessageItemBinder, View.OnClickListener{
    private TextView nameText;
    private TextView timeText;
    private ImageView iconView;
    private TextView messageText;
    private FrameLayout labelContainer;
    private TextView labelText;
    protected Context context;
    /**
     * Set by bind and read by onClick.
     */
    private Message2 message;
    private CircleImageView avatarView;
    private ImageView pictureView;
    private View rootView;
    /**
     * The body text's left margin as inflated; it is restored on every bind because type 1 changes
     * it.
     */
    private int messageTextLeftMargin;


    public MessageItemLayout(Context context) {
        this(context, null);
    }

    public MessageItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Inflates the row into this view and caches its children; the avatar and the label container
     * use this view as their click listener.
     */
    private void initViews() {
        removeAllViews();
        rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.ho, this, true);
        avatarView = (CircleImageView) findViewById(R.id.abu);
        avatarView.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.acd);

        timeText = (TextView) findViewById(R.id.wa);
        pictureView = (ImageView) findViewById(R.id.w7);
        labelContainer = (FrameLayout) findViewById(R.id.w9);
        labelContainer.setOnClickListener(this);
        labelText = (TextView) findViewById(R.id.w_);
        iconView = (ImageView) findViewById(R.id.wc);
        messageText = (TextView) findViewById(R.id.w2);
        messageTextLeftMargin = ((ViewGroup.MarginLayoutParams) messageText.getLayoutParams()).leftMargin;
    }

    /**
     * Label background colors, chosen by row position modulo 5, so position 7 uses R.color.fa.
     */
    private int[] colors = {R.color.f9, R.color.f_,
            R.color.fa, R.color.fb, R.color.fc,};

    /**
     * A preview image wins over a summary: with a preview URL, only the picture shows, on a
     * transparent background. Otherwise a non-empty summary shows as text on the position color.
     * With neither, the whole container is hidden, undoing the visibility that bindLabel just set.
     */
    private void bindLeadingContent(Message2 message, int position) {
        if (!TextUtils.isEmpty(message.getMediaPreviewUrl())) {
            MediaLoader.loadBitmap(context, pictureView, message.getMediaPreviewUrl(), null, 0);
            pictureView.setVisibility(VISIBLE);
            labelText.setVisibility(GONE);
            labelContainer.setBackgroundColor(Color.TRANSPARENT);
            labelContainer.setVisibility(VISIBLE);
        } else if (!TextUtils.isEmpty(message.getSummary())) {
            int color = ContextCompat.getColor(getContext(), colors[position % colors.length]);
            labelText.setBackgroundResource(R.drawable.aa);
            labelText.setText(message.getSummary());
            labelText.setTextColor(ContextCompat.getColor(getContext(), R.color.fd));
            labelText.setVisibility(VISIBLE);
            pictureView.setVisibility(GONE);
            labelContainer.setBackgroundColor(color);
            labelContainer.setVisibility(VISIBLE);
        } else {
            pictureView.setVisibility(GONE);
            labelText.setVisibility(GONE);
            labelContainer.setVisibility(GONE);
        }
    }

    /**
     * Type 1 gets a leading drawable with 2dp padding and a 3dp left margin, and bind resets both
     * before the next message. The cast requires the body text to sit in a FrameLayout.
     */
    private void setMessageContent(Message2 message) {
        if (message.getMessageType() == 1) {
            messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bp, 0, 0, 0);
            messageText.setCompoundDrawablePadding(CommonUtils.dpToPx(2.0F));
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) messageText.getLayoutParams();
            layoutParams.leftMargin = CommonUtils.dpToPx(3.0F);
            messageText.setLayoutParams(layoutParams);
        }
        messageText.setText(message.getContent());
        messageText.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on every bind, so a skin change shows once rows are rebound.
     */
    public void applySkin() {
        boolean isNight = SkinManager.getInstance().needChangeSkin();
        rootView.setBackground(ContextCompat.getDrawable(getContext(),
                isNight ? R.drawable.base_list_item_bg_night : R.drawable.base_list_item_bg_day));
        nameText.setTextColor(ContextCompat.getColor(getContext(),
                isNight ? R.color.author_name_text_night : R.color.author_name_text_day));
        timeText.setTextColor(ContextCompat.getColor(getContext(),
                isNight ? R.color.card_title_text_night : R.color.card_title_text_day));
        messageText.setTextColor(ContextCompat.getColor(getContext(),
                isNight ? R.color.card_summary_text_night : R.color.card_summary_text_day));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.w9: {
                // The label opens the post detail only for types 1, 3 and 25 with a positive
                // fenravoId.
                boolean canJump = true;
                if (message.getFenravoId() <= 0) {
                    canJump = false;
                }
                if (message.getMessageType() != 3 &&
                        message.getMessageType() != 1 &&
                        message.getMessageType() != 25) {
                    canJump = false;
                }
                if (canJump) {
                    FenravoDetailActivity.start(getContext(), 2, message.getFenravoId());
                }
            }
            break;
            case R.id.abu: {
                // Types 4 and 5 open the post detail, and type 21 opens the user center by
                // referenceId. Other types open the sender's user center, except type 11 without a
                // positive accountId, which does nothing.
                if (message.getMessageType() == 4 ||
                        message.getMessageType() == 5) {
                    FenravoDetailActivity.start(view.getContext(), 2, message.getFenravoId());
                } else if (message.getMessageType() == 21) {
                    UserCenterActivity.startFromContext(context, message.getReferenceId(), message.getNickname(), message.getImageUrl(), false);
                } else if (message.getAccountId() > 0 || message.getMessageType() != 11) {
                    UserCenterActivity.startFromContext(context,
                            message.getAccountId(), message.getNickname(), message.getImageUrl(), false);
                }
            }
            break;
            default:
                break;
        }
    }


    @Override
    public void bind(int position, Message2 message) {
        this.message = message;
        applySkin();
        loadAvatar(message);
        nameText.setText(message.getNickname());
        setTimeText(message);
        // Clear state that only some message types set, so a recycled row starts clean.
        messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        ViewGroup.MarginLayoutParams textParams = (ViewGroup.MarginLayoutParams) messageText.getLayoutParams();
        textParams.leftMargin = messageTextLeftMargin;
        messageText.setLayoutParams(textParams);
        iconView.setVisibility(View.GONE);
        labelContainer.setVisibility(GONE);
        // title, text and label depend on the message type
        switch (message.getMessageType()) {
            // setMessageContent first shows the original content, which is then replaced by a
            // random line written back into the message. Each rebind therefore shows a new line,
            // and the original content is gone from the shared Message2.
            case 21:
                setPrefixedTitle(message.getNickname(), getResources().getString(R.string.message_suffix_visitor));
                setMessageContent(message);
                if (SkinManager.getInstance().needChangeSkin()) {
                    messageText.setBackgroundResource(R.drawable.shape_bg_round_8_grey_night);
                } else {
                    messageText.setBackgroundResource(R.drawable.shape_bg_round_8_grey_day);
                }
                message.setContent(RandomTexts.randomProfileText());
                messageText.setText(message.getContent());
                messageText.setPadding(CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F));
                break;
            // Same pattern as type 21, with a follow line.
            case 2:
                setPrefixedTitle(message.getNickname(), getResources().getString(R.string.message_suffix_follow));
                setMessageContent(message);
                if (SkinManager.getInstance().needChangeSkin()) {
                    messageText.setBackgroundResource(R.drawable.shape_bg_round_8_grey_night);
                } else {
                    messageText.setBackgroundResource(R.drawable.shape_bg_round_8_grey_day);
                }
                messageText.setPadding(CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F));
                message.setContent(RandomTexts.randomFollowText());
                messageText.setText(message.getContent());
                break;
            // Types 3, 6 and 25 show the icon, a random body line and a label from bindLabel.
            case 3:
                setPrefixedTitle(message.getNickname(), getResources().getString(R.string.message_suffix_up));
                iconView.setVisibility(View.VISIBLE);
                if (SkinManager.getInstance().needChangeSkin()) {
                    messageText.setBackgroundResource(R.drawable.shape_bg_round_8_grey_night);
                } else {
                    messageText.setBackgroundResource(R.drawable.shape_bg_round_8_grey_day);
                }
                messageText.setPadding(CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F));
                message.setContent(RandomTexts.randomLikeText());
                messageText.setText(message.getContent());
                messageText.setVisibility(View.VISIBLE);
                bindLabel(message, position);
                break;
            case 6:
                setPrefixedTitle(message.getNickname(), getResources().getString(R.string.message_suffix_comment_up));
                iconView.setVisibility(View.VISIBLE);
                if (SkinManager.getInstance().needChangeSkin()) {
                    messageText.setBackgroundResource(R.drawable.shape_bg_round_8_grey_night);
                } else {
                    messageText.setBackgroundResource(R.drawable.shape_bg_round_8_grey_day);
                }
                message.setContent(RandomTexts.randomCommentText());
                messageText.setText(message.getContent());
                messageText.setVisibility(View.VISIBLE);
                messageText.setPadding(CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F));
                bindLabel(message, position);
                break;
            // This suffix literal starts with a space, and setPrefixedTitle adds another, so two
            // spaces separate the name and the text.
            case 25:
                setPrefixedTitle(message.getNickname(), " shared your post");
                iconView.setVisibility(View.VISIBLE);
                if (SkinManager.getInstance().needChangeSkin()) {
                    messageText.setBackgroundResource(R.drawable.shape_bg_round_8_grey_night);
                } else {
                    messageText.setBackgroundResource(R.drawable.shape_bg_round_8_grey_day);
                }
                messageText.setPadding(CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F));
                messageText.setVisibility(View.VISIBLE);
                message.setContent(RandomTexts.randomShareText());
                messageText.setText(message.getContent());
                bindLabel(message, position);
                break;
            // Shows the message's own content with no rounded background or padding.
            case 1:
            case 7:
                setMessageContent(message);
                bindLabel(message, position);
                messageText.setBackgroundResource(0);
                messageText.setPadding(0, 0, 0, 0);
                break;
            case 9:
            case 10:
                setMessageContent(message);
                break;
            // Clears background and padding and shows no label.
            case 8:
                setMessageContent(message);
                labelContainer.setVisibility(GONE);
                messageText.setBackgroundResource(0);
                messageText.setPadding(0, 0, 0, 0);
                break;
            // Content is replaced before setMessageContent, so the random line is what shows.
            case 4:
                setPrefixedTitle(getResources().getString(R.string.message_post_prefix),
                        getResources().getString(R.string.approved));
                message.setContent(RandomTexts.randomLikesComingText());
                setMessageContent(message);
                bindLabel(message, position);
                if (SkinManager.getInstance().needChangeSkin()) {
                    messageText.setBackgroundResource(R.drawable.shape_bg_round_8_grey_night);
                } else {
                    messageText.setBackgroundResource(R.drawable.shape_bg_round_8_grey_day);
                }
                messageText.setPadding(CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F));
                break;
            case 5:
                setPrefixedTitle(getResources().getString(R.string.message_post_prefix),
                        getResources().getString(R.string.status_declined));
                message.setContent(RandomTexts.randomFailText());
                setMessageContent(message);
                bindLabel(message, position);
                if (SkinManager.getInstance().needChangeSkin()) {
                    messageText.setBackgroundResource(R.drawable.shape_bg_round_8_grey_night);
                } else {
                    messageText.setBackgroundResource(R.drawable.shape_bg_round_8_grey_day);
                }
                messageText.setPadding(CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F));
                break;
            // Name and random text are applied only with a positive accountId; otherwise nameText
            // keeps the plain nickname and the original content shows.
            case 11:
                if (message.getAccountId() > 0) {
                    String gift = getResources().getString(R.string.message_gift_suffix);
                    setPrefixedTitle(message.getNickname(), gift);
                    message.setContent(RandomTexts.randomFunnyText());
                }

                if (SkinManager.getInstance().needChangeSkin()) {
                    messageText.setBackgroundResource(R.drawable.shape_bg_round_8_grey_night);
                } else {
                    messageText.setBackgroundResource(R.drawable.shape_bg_round_8_grey_day);
                }
                messageText.setPadding(CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F), CommonUtils.dpToPx(8.0F));
                setMessageContent(message);
                bindLabel(message, position);
                break;
            // Unlisted types get only the common reset above.
            default:
                break;
        }
    }

    /**
     * Prefers userImageNew, then imageUrl. With neither, the launcher icon is set directly; when a
     * URL is loaded, the launcher icon is also handed to MediaLoader.
     */
    private void loadAvatar(Message2 message) {
        String image = null;
        if (!TextUtils.isEmpty(message.getUserImageNew())) {
            image = message.getUserImageNew();
        } else if(!TextUtils.isEmpty(message.getImageUrl())){
            image = message.getImageUrl();
        }
        if (image != null) {
            MediaLoader.loadBitmap(context, avatarView, image, null, R.mipmap.ic_launcher);
        } else {
            avatarView.setImageResource(R.mipmap.ic_launcher);
        }
    }

    /**
     * Shows the summary as text on the day divider color in either skin, and leaves the
     * container's visibility to bindLabel.
     */
    private void showMessageLabel(Message2 message, int position) {
        int color = ContextCompat.getColor(getContext(), R.color.card_divider_day);
        labelText.setBackgroundResource(R.drawable.aa);
        labelText.setText(message.getSummary());
        labelText.setTextColor(ContextCompat.getColor(getContext(), R.color.fd));
        labelText.setVisibility(VISIBLE);
        pictureView.setVisibility(GONE);
        labelContainer.setBackgroundColor(color);
    }

    /**
     * Joins prefix and suffix with a space and colors from the end of the prefix to the end of the
     * string, black by day and white by night. The prefix keeps nameText's color from applySkin.
     * For prefix "user" and suffix "liked", the span covers indexes 4 to 10: the space and the
     * suffix.
     */
    private void setPrefixedTitle(String prefix, String suffix) {
        SpannableString string = new SpannableString(prefix + " " + suffix);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
        boolean isNight = SkinManager.getInstance().needChangeSkin();
        if (isNight) {
            span = new ForegroundColorSpan(Color.WHITE);
        }
        string.setSpan(span, prefix.length(), string.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        nameText.setText(string);
    }

    /**
     * createTime feeds new Date(long), so it is read as epoch milliseconds. It is shown as
     * hour:minute day/month, with no year, in the device's default time zone.
     */
    private void setTimeText(Message2 message) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm dd/MM");
        String timeStr = format.format(new Date(message.getCreateTime()));
        timeText.setText(timeStr);
    }

    /**
     * Makes the label visible first. Types 6, 7 and 8 then show the summary through
     * showMessageLabel; all others go through bindLeadingContent, which may hide the label again.
     */
    private void bindLabel(Message2 message, int position) {
        labelContainer.setVisibility(View.VISIBLE);

        switch (message.getMessageType()) {
            case 6:
            case 7:
            case 8:
                showMessageLabel(message, position);
                break;
            default:
                bindLeadingContent(message, position);
        }
    }
}
