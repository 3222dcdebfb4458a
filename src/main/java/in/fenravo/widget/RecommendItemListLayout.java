/*
 * Shows one recommendation row in a list, bound in one of two ways. With viewType 1 it binds label
 * fields and post/join counts. With viewType 3 it binds user fields: avatar, nickname, gender
 * icon, signature and a verified flag. Child views are looked up in onFinishInflate, so
 * onDataLoaded must only run after inflation. onDataLoaded stores the data and view type, and each
 * bind applies day or night colors from SkinManager. onClick later reads the stored data and type
 * to pick which CardActionListener callback to fire.
 */
package in.fenravo.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.gp.R;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.DataCallback;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;

public class RecommendItemListLayout extends RelativeLayout implements DataCallback, View.OnClickListener {

    private CircleImageView avatarView;
    private ImageView flagImage;
    private TextView metaView;
    private TextView titleView;
    private TextView followButton;
    private View dividerView;
    /**
     * Stays null until setActionListener is called; onClick checks it and drops clicks while it is
     * null.
     */
    private CardActionListener clickListener;
    /**
     * recommendData and viewType are written only by onDataLoaded and read by onClick, so a click
     * assumes a bind has already happened.
     */
    private RecommendData recommendData;
    private int viewType;
    private View contentView;
    private View joinLayout;
    private TextView postCountView;
    private TextView joinCountView;

    /**
     * All constructors chain down to the three-argument one, ending with null attrs and style 0
     * when built from code.
     */
    public RecommendItemListLayout(Context context) {
        this(context, null);
    }


    /**
     * Every lookup except the first searches inside contentView, so the inflated layout must
     * contain R.id.a17. Both contentView and followButton send their clicks to this view's
     * onClick.
     */
    private void initViews() {
        contentView = findViewById(R.id.a17);
        contentView.setOnClickListener(this);
        avatarView = contentView.findViewById(R.id.a15);
        flagImage = contentView.findViewById(R.id.ad5);
        metaView = contentView.findViewById(R.id.a1i);
        titleView = contentView.findViewById(R.id.a10);
        followButton = contentView.findViewById(R.id.a13);
        followButton.setOnClickListener(this);
        dividerView = contentView.findViewById(R.id.a1b);
        joinLayout = contentView.findViewById(R.id.a11);
        postCountView = contentView.findViewById(R.id.s8);
        joinCountView = contentView.findViewById(R.id.s3);
    }

    private void bindUserItem(RecommendData data) {
        // With an empty URL the launcher icon is set directly and no load request is made.
        if (!TextUtils.isEmpty(data.getUserImage())) {
            loadImage(avatarView, data.getUserImage());
        } else {
            avatarView.setImageResource(R.mipmap.ic_launcher);
        }
        avatarView.setVisibility(View.VISIBLE);
        int valueFollow;
        int textFollow;
        // Any status above 0 counts as following: it gets the following text and the title color;
        // 0 or less gets the follow text and color ay.
        if (data.getStatus() > 0) {
            valueFollow = ContextCompat.getColor(getContext(), R.color.card_title_text_day);
            textFollow = R.string.following;
        } else {
            valueFollow = ContextCompat.getColor(getContext(), R.color.ay);
            textFollow = R.string.follow;
        }

        // The skin mode is read on every bind, so a row bound again after a skin switch picks up
        // the matching background and text colors.
        boolean isNight = SkinManager.getInstance().needChangeSkin();
        Drawable contentBg;
        if (isNight) {
            contentBg = ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night);
        } else {
            contentBg = ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_day);
        }
        contentView.setBackground(contentBg);

        metaView.setTextColor(ContextCompat.getColor(getContext(), isNight ? R.color.base_text_night : R.color.base_text_day));
        titleView.setTextColor(ContextCompat.getColor(getContext(), isNight ? R.color.card_title_text_night : R.color.card_title_text_day));


        followButton.setTextColor(valueFollow);
        followButton.setText(textFollow);
        // On API 21 exactly, View's own tint setter is used; every other level goes through
        // ViewCompat.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            followButton.setBackgroundTintList(ColorStateList.valueOf(valueFollow));
        } else {
            ViewCompat.setBackgroundTintList(followButton, ColorStateList.valueOf(valueFollow));
        }

        // The flag is shown only when AppConstants.isVerifiedLevel accepts the value; otherwise it
        // is GONE, so it takes no space.
        if (AppConstants.isVerifiedLevel(data.isVerified())) {
            flagImage.setVisibility(View.VISIBLE);
        } else {
            flagImage.setVisibility(View.GONE);
        }

        String signature = data.getSignature();
        if (TextUtils.isEmpty(signature)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(signature);
            titleView.setVisibility(View.VISIBLE);
        }
        metaView.setText(data.getNickName());
        // Gender 1 gets drawable l8, 0 or a negative value gets jg, and 2 or more gets no icon.
        if (data.getGender() <= 1) {
            Drawable drawableGender = ContextCompat.getDrawable(getContext(), data.getGender() == 1 ? R.drawable.l8 : R.drawable.jg);
            // setCompoundDrawables draws each drawable at its own bounds, so they are set to a
            // 20dp square first; a drawable with empty bounds would not show.
            drawableGender.setBounds(0, 0, CommonUtils.dpToPx(20.0F), CommonUtils.dpToPx(20.0F));
            metaView.setCompoundDrawables(drawableGender, null, null, null);
            metaView.setCompoundDrawablePadding(CommonUtils.dpToPx(4.0F));
        } else {
            // Clears any gender icon left from an earlier bind of this view.
            metaView.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Formats both counts into string resources and colors each string from its first space to the
     * end. For example, a formatted "x 12" gets the span from index 1 to 4, which covers " 12".
     * The formatted text must contain a space: indexOf returns -1 otherwise, and setSpan throws
     * IndexOutOfBoundsException.
     */
    private void setLabelPostJoined(RecommendData data) {
        int colorBlue = ContextCompat.getColor(getContext(), R.color.ay);
        String postStr = String.format(getResources().getString(R.string.label_joks_post), data.getDetailCount());
        SpannableString spannableString;
        spannableString = new SpannableString(postStr);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(colorBlue);
        spannableString.setSpan(blueSpan, postStr.indexOf(" "), postStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        postCountView.setText(spannableString);

        String joinStr = String.format(getResources().getString(R.string.label_joke_join), data.getSubscriptionCount());
        SpannableString joinSpan = new SpannableString(joinStr);
        // The same ForegroundColorSpan instance is attached to both strings.
        joinSpan.setSpan(blueSpan, joinStr.indexOf(" "), joinStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        joinCountView.setText(joinSpan);
        // Only onDataLoaded's viewType 1 branch calls this, so only label rows make joinLayout
        // visible here.
        joinLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a13:
                if (clickListener != null) {
                    // Label rows report a join; every other type reports a follow.
                    if (viewType == 1) {
                        clickListener.onJoinClick((TextView) v, viewType, recommendData);
                    } else {
                        // Only status exactly 1 drops the click. bindUserItem shows the following
                        // text for any status above 0, but other positive statuses still reach
                        // onFollowClick.
                        if (recommendData.getStatus() == 1) {
                            return;
                        }
                        clickListener.onFollowClick((TextView) v, recommendData);
                    }
                }
                break;
            case R.id.a17:
                if (clickListener != null) {
                    // A tap anywhere on the row reports the stored type and data.
                    clickListener.onItemClick(viewType, recommendData);
                }
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews needs the inflated children, so it runs here; a bind before this point would
        // meet null view fields.
        initViews();
    }

    public RecommendItemListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendItemListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDataLoaded(int position, int viewType, RecommendData data, int totalCount) {
        Logger.d("onBindViewHolder position:" + position + " recommendData:" + recommendData);
        this.recommendData = data;
        this.viewType = viewType;
        // Any viewType other than 1 or 3 stores the data and type but changes no view.
        if (viewType == 1) {
            bindPostItem(recommendData);
            // For both row types, updateDivider runs after the binder.
            updateDivider(totalCount, position);
            setLabelPostJoined(recommendData);
        } else if (viewType == 3) {
            bindUserItem(recommendData);
            updateDivider(totalCount, position);
        }
    }

    @Override
    public void setActionListener(CardActionListener actionListener) {
        this.clickListener = actionListener;
    }

    private void bindPostItem(RecommendData labelData) {
        // Switches the avatar to type 1 with a 6dp border radius. bindUserItem never sets these
        // back, so a view bound as a label keeps them.
        avatarView.setType(1);
        avatarView.setBorderRadius(CommonUtils.dpToPx(6.0F));
        // Unlike the user branch, there is no empty check here: the label image URL always goes to
        // MediaLoader.
        loadImage(avatarView, labelData.getLabelImage());

        boolean isNight = SkinManager.getInstance().needChangeSkin();
        Drawable contentBg;
        if (isNight) {
            contentBg = ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night);
        } else {
            contentBg = ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_day);
        }
        contentView.setBackground(contentBg);

        metaView.setTextColor(ContextCompat.getColor(getContext(), isNight ? R.color.base_text_night : R.color.base_text_day));
        titleView.setTextColor(ContextCompat.getColor(getContext(), isNight ? R.color.card_title_text_night : R.color.card_title_text_day));


        int followColor;
        // Status above 0 selects the label_following text and the title color; 0 or less selects
        // label_follow and color ay.
        if (labelData.getStatus() > 0) {
            followColor = ContextCompat.getColor(getContext(), R.color.card_title_text_day);
            followButton.setText(R.string.label_following);
        } else {
            followColor = ContextCompat.getColor(getContext(), R.color.ay);
            followButton.setText(R.string.label_follow);
        }
        followButton.setTextColor(followColor);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            followButton.setBackgroundTintList(ColorStateList.valueOf(followColor));
        } else {
            ViewCompat.setBackgroundTintList(followButton, ColorStateList.valueOf(followColor));
        }
        titleView.setText(labelData.getLabelName());
        titleView.setVisibility(View.VISIBLE);
        metaView.setText(labelData.getLabelContent());
    }


    private void loadImage(ImageView avatar, String url) {
        // Both binders load images through this call, passing null and the launcher icon as the
        // last two arguments.
        MediaLoader.loadBitmap(getContext(), avatar, url,null,R.mipmap.ic_launcher);
    }


    /**
     * Hides the divider only on the last row. With itemCount 5, position 4 hides it, and positions
     * 0 to 3 show it in the page background color for the current skin.
     */
    private void updateDivider(int itemCount, int position) {
        if (position == itemCount - 1) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
            boolean isNight = SkinManager.getInstance().needChangeSkin();
            dividerView.setBackgroundColor(ContextCompat.getColor(getContext(), isNight ? R.color.base_page_bg_night : R.color.base_page_bg_day));
        }
    }
}
