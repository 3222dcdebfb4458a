/*
 * Shows one recommended label or user as a card, in the layout picked by viewMode. In mode 0 it
 * shows a cover image, the label's content and name, and a follow button whose text and color
 * follow the follow status. In mode 2 it shows a user avatar, nickname, recommendation reason,
 * verification badge, gender icon and a follow label, colored for the current day or night skin.
 * Clicks on the card or the author name go to the listener's onItemClick, the follow button to
 * onJoinClick, and the follow label to onFollowClick. When the window's visibility changes, the
 * skin colors are applied again so a skin switch shows without rebinding.
 */
package in.fenravo.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.gp.R;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.DataCallback;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;

public class RecommendItemCardLayout extends RelativeLayout implements
        DataCallback, View.OnClickListener {
    private View cardRoot;
    private ImageView coverImage;
    private ImageView avatarView;
    private TextView authorName;
    private TextView summaryText;
    private ImageView badgeIcon;
    private ImageView levelIcon;
    private CardActionListener listener;
    private View background;
    private TextView followButton;
    private TextView followLabel;
    private RelativeLayout container;

    private RecommendData recommendData;
    /**
     * Kept from the last bind and passed back to the listener with every click.
     */
    private int viewMode;

    public RecommendItemCardLayout(Context context) {
        this(context, null);
    }

    public RecommendItemCardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendItemCardLayout(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        cardRoot = findViewById(R.id.a17);
        cardRoot.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.s1);
        avatarView = (ImageView) findViewById(R.id.aby);
        badgeIcon = (ImageView) findViewById(R.id.ad5);
        background = findViewById(R.id.a0z);
        summaryText = (TextView) findViewById(R.id.a1d);
        authorName = (TextView) findViewById(R.id.a10);
        authorName.setOnClickListener(this);
        followButton = (TextView) findViewById(R.id.ed);
        followButton.setOnClickListener(this);
        followLabel = (TextView) findViewById(R.id.ec);
        followLabel.setOnClickListener(this);
        levelIcon = (ImageView) findViewById(R.id.abj);
        container = (RelativeLayout) findViewById(R.id.a0w);
    }

    @Override
    public void setActionListener(CardActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDataLoaded(int pos, int viewMode,
                             RecommendData recommendData, int reserved) {
        Logger.d("onBindViewHolder position:" + pos + " recommendData:"
                + this.recommendData);
        this.recommendData = recommendData;
        this.viewMode = viewMode;

        // Views are only made visible here, never hidden. A mode other than 0 or 2 stores the data
        // but changes no view.
        switch (viewMode) {
            case 0:
                bindCard(this.recommendData);

                followButton.setVisibility(View.VISIBLE);
                // Mode 0 sets its drawable on the background view, while mode 2 sets its drawable
                // on the card root itself.
                background.setBackgroundResource(R.drawable.im);
                break;
            case 2:
                bindUserView(this.recommendData);

                followLabel.setVisibility(View.VISIBLE);
                cardRoot.setBackgroundResource(R.drawable.shape_bg_top_corner_day);
                break;
        }
    }

    private void bindCard(RecommendData recommendData) {
        loadImage(coverImage, recommendData.getLabelImage());
        coverImage.setVisibility(View.VISIBLE);

        // Any status above 0 shows the following text in the day title color; a status of 0 or
        // less shows follow in white.
        if (recommendData.getStatus() > 0) {
            int followingTextColor = ContextCompat.getColor(getContext(),
                    R.color.card_title_text_day);
            followButton.setTextColor(followingTextColor);
            followButton.setText(R.string.label_following);
        } else {
            followButton.setTextColor(Color.WHITE);
            followButton.setText(R.string.label_follow);
        }
        authorName.setText(recommendData.getLabelContent());
        summaryText.setText(recommendData.getLabelName());
    }

    private void bindUserView(RecommendData recommendData) {
        String userIcon = recommendData.getUserImage();
        Logger.i("bindUserView, " + userIcon);
        // A null or empty user image URL falls back to the same drawable that loadImage passes
        // with each URL.
        if (!TextUtils.isEmpty(userIcon)) {
            loadImage(avatarView, userIcon);
        } else {
            avatarView.setImageResource(R.drawable.ir);
        }

        avatarView.setVisibility(View.VISIBLE);

        int followTextColor;
        int followText;
        if (recommendData.getStatus() > 0) {
            followTextColor = ContextCompat.getColor(getContext(),
                    R.color.card_title_text_day);
            followText = R.string.following;
        } else {
            followTextColor = ContextCompat.getColor(getContext(),
                    R.color.fd);
            followText = R.string.follow;
        }

        // The skin is read once here, and the same day or night choice drives the summary, author
        // name and row background colors.
        boolean night = SkinManager.getInstance().needChangeSkin();

        summaryText.setTextColor(ContextCompat.getColor(getContext(),
                night ? R.color.card_summary_text_night
                        : R.color.card_summary_text_day));
        authorName.setTextColor(ContextCompat.getColor(getContext(),
                night ? R.color.author_name_text_night
                        : R.color.author_name_text_day));
        findViewById(R.id.a16).setBackgroundColor(
                ContextCompat.getColor(getContext(),
                        night ? R.color.base_listitem_bg_night
                                : R.color.base_listitem_bg_day));
        followLabel.setTextColor(followTextColor);
        followLabel.setText(followText);

        // Any positive value shows the badge, and values 1, 2 and 3 each pick their own drawable.
        // Other positive values keep whatever image the badge already had.
        if (recommendData.isVerified() > 0) {
            badgeIcon.setVisibility(View.VISIBLE);
            if (recommendData.isVerified() == 1) {
                badgeIcon.setImageResource(R.drawable.ni);
            }
            if (recommendData.isVerified() == 2) {
                badgeIcon.setImageResource(R.drawable.nj);
            } else if (recommendData.isVerified() == 3) {
                badgeIcon.setImageResource(R.drawable.nk);
            }
        } else {
            badgeIcon.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(recommendData.getRecommendReason())) {
            // INVISIBLE rather than GONE keeps the line's space, so the layout does not shift when
            // there is no reason to show.
            authorName.setVisibility(View.INVISIBLE);
        } else {
            authorName.setVisibility(View.VISIBLE);
            authorName.setText(recommendData.getRecommendReason());
        }
        summaryText.setText(recommendData.getNickName());

        // Gender 1 gets one icon, and 0 or any negative value gets the other. Values above 1 leave
        // the previous icon in place.
        if (recommendData.getGender() <= 1) {
            int iconId = recommendData.getGender() == 1 ? R.drawable.l8
                    : R.drawable.jg;
            levelIcon.setImageResource(iconId);
        }
    }

    private void loadImage(ImageView imageView, String url) {
        // Along with the URL, it passes a color from CommonUtils.nextCommentColor() and the ir
        // drawable, loading at normal priority.
        MediaLoader.loadThumbBitmap(getContext(), imageView, url, null,
                CommonUtils.nextCommentColor(), R.drawable.ir,
                Priority.NORMAL);
    }

    @Override
    public void onClick(View v) {
        Logger.d("onClick: " + v.getId());
        switch (v.getId()) {
            // The author name shares the card root's branch, so tapping either opens the item.
            case R.id.a10:
            case R.id.a17:
                if (listener != null) {
                    listener.onItemClick(viewMode, recommendData);
                }
                break;
            case R.id.ed:
                if (listener != null) {
                    // The listener receives the tapped button itself, together with the view mode
                    // and the bound data.
                    listener.onJoinClick((TextView) v, viewMode, recommendData);
                }
                break;
            case R.id.ec:
                // Only a status of exactly 1 blocks the callback, while the label text switches on
                // any status above 0. For example, a status of 2 shows following but still calls
                // onFollowClick.
                if (recommendData.getStatus() != 1 && listener != null) {
                    listener.onFollowClick((TextView) v, recommendData);
                }
                break;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        Logger.d(" onWindowVisibilityChanged ");
        super.onWindowVisibilityChanged(visibility);

        // These colors are applied again in every view mode, matching the ones bindUserView sets
        // in mode 2.
        boolean night = SkinManager.getInstance().needChangeSkin();

        if (summaryText != null) {
            summaryText.setTextColor(ContextCompat.getColor(getContext(),
                    night ? R.color.card_summary_text_night
                            : R.color.card_summary_text_day));
        }

        if (authorName != null) {
            authorName.setTextColor(ContextCompat.getColor(getContext(),
                    night ? R.color.author_name_text_night
                            : R.color.author_name_text_day));
        }

        if (findViewById(R.id.a16) != null) {
            findViewById(R.id.a16).setBackgroundColor(
                    ContextCompat.getColor(getContext(),
                            night ? R.color.base_listitem_bg_night
                                    : R.color.base_listitem_bg_day));
        }
    }
}
