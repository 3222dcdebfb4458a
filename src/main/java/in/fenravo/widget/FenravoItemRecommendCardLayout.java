/*
 * A feed card with a header and a horizontally scrolling list of recommended labels or users taken
 * from an RcmdItem. initViews records the header's original title, typeface, compound drawables,
 * drawable padding and more-text visibility. bind restores them for any type other than 2, so a
 * recycled card that once showed the type 2 header returns to its layout defaults. The adapter
 * calls back into this card. Item taps open the label or user screen. Join and follow taps update
 * the tapped view at once and send the request in the background, or show SocialOptionsDialog when
 * the user check fails. dispatchTouchEvent asks the parent not to intercept horizontal drags so
 * the inner list can scroll.
 */
package in.fenravo.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.RcmdItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ItemCallback;
import in.fenravo.ui.home.RecommendAdapter;
import in.fenravo.ui.label.FenravoLabelDetailActivity;
import in.fenravo.ui.play.LabelRepositoryImpl;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.ui.userCenter.UserFollowModelImpl;
import in.fenravo.ui.userRcmd.RcmdMoreUserActivity;
import in.fenravo.utils.CommonUtils;

import java.util.List;

public class FenravoItemRecommendCardLayout extends LinearLayout implements ItemCallback,
        CardActionListener {

    private RecyclerView recyclerView;
    private RecommendAdapter adapter;
    private View contentView;
    private TextView titleText;
    private TextView moreText;

    private RcmdItem rcmdItem;

    /**
     * Captured from the inflated layout in initViews and restored by bind for every type other
     * than 2.
     */
    private CharSequence defaultTitle;
    private Typeface defaultTitleTypeface;
    /**
     * The four compound drawables, in the left, top, right, bottom order that getCompoundDrawables
     * returns.
     */
    private Drawable[] defaultTitleDrawables;
    private int defaultTitleDrawablePadding;
    private int defaultMoreVisibility;

    public FenravoItemRecommendCardLayout(Context context) {
        this(context, null);
    }

    public FenravoItemRecommendCardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoItemRecommendCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setItemListener(HomeItemListener listener) {

    }

    @Override
    public void onAttachedToList() {

    }

    @Override
    public void onDetachedFromList(boolean from) {

    }

    @Override
    public void bind(int position, FenravoItem item, boolean update, boolean hidden, int hiddenType) {
        // Other item classes are ignored, and the card keeps its previous contents.
        if (item instanceof RcmdItem) {
            rcmdItem = (RcmdItem) item;

            // Header setup runs only for type 2. Other types get the title and more views back
            // as the layout first had them.
            if(rcmdItem.getType() == 2) {
                titleText.setText(R.string.hot_author);
                titleText.setTypeface(null, Typeface.BOLD);
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.mk);
                drawable.setBounds(0, 0, CommonUtils.dpToPx(28.0F), CommonUtils.dpToPx(28.0F));
                titleText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                // Puts 8 dp between the icon and the title text.
                titleText.setCompoundDrawablePadding(CommonUtils.dpToPx(8.0F));
                moreText.setVisibility(VISIBLE);
                moreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dk, 0);
                // Each type 2 bind sets a new listener. The restore branch clears it with null, so
                // a recycled card's more text stops opening the user list.
                moreText.setOnClickListener(v -> {
                    Intent intent = new Intent(getContext(), RcmdMoreUserActivity.class);
                    getContext().startActivity(intent);
                });
            } else {
                titleText.setText(defaultTitle);
                titleText.setTypeface(defaultTitleTypeface);
                // setCompoundDrawables keeps the bounds the drawables had when captured, where the
                // intrinsic-bounds variant would reset them.
                titleText.setCompoundDrawables(defaultTitleDrawables[0], defaultTitleDrawables[1], defaultTitleDrawables[2], defaultTitleDrawables[3]);
                titleText.setCompoundDrawablePadding(defaultTitleDrawablePadding);
                moreText.setVisibility(defaultMoreVisibility);
                moreText.setOnClickListener(null);
            }
            List<RecommendData> recommendDataList = rcmdItem.getRcmdItems();
            // size() is called on the list, so getRcmdItems must not return null.
            Logger.d("bindFenravoItem recommendDataList size:" + recommendDataList.size());
            // Runs after the header is rebuilt, so the title and more text colors match the
            // current skin in both branches.
            applyTheme();
            adapter.setData(recommendDataList, rcmdItem.getType());
        }
    }

    /**
     * Position of the last ACTION_DOWN. Each ACTION_MOVE is compared against it.
     */
    private float downX = 0, downY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only DOWN and MOVE are examined here. Every event still reaches super at the end.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                float diffX = Math.abs(moveX - downX);
                float diffY = Math.abs(moveY - downY);
                final int sensitivity = 0;
                // With sensitivity 0 the first test reduces to diffX > 0, so any move that is more
                // horizontal than vertical qualifies. For example, 30 px across and 10 px down
                // makes the request, while 10 px across and 30 px down does not.
                if (diffX > CommonUtils.getScreenWidth() * sensitivity && diffX > diffY) {
                    //一旦带有横向滑动控件的CardView或者LinearLayout需要intercept这个事件避免上层的容器优先截断事件的上报
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // The event is always dispatched as usual. This method only sets the parent's interception
        // flag and never consumes the event itself.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        contentView = findViewById(R.id.a1a);
        titleText = (TextView) findViewById(R.id.a1i);
        moreText = (TextView) findViewById(R.id.a1c);
        recyclerView = (RecyclerView) findViewById(R.id.a1f);
        // Captured before any bind changes these views. Reading them later could pick up the type
        // 2 header from an earlier bind.
        defaultTitle = titleText.getText();
        defaultTitleTypeface = titleText.getTypeface();
        defaultTitleDrawables = titleText.getCompoundDrawables();
        defaultTitleDrawablePadding = titleText.getCompoundDrawablePadding();
        defaultMoreVisibility = moreText.getVisibility();

        adapter = new RecommendAdapter(getContext());
        adapter.setCallback(this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(getContext());
        // The entries scroll sideways, which is why dispatchTouchEvent guards horizontal drags.
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // 8 dp goes in the first and third positions of the decoration, and zero in the other two.
        recyclerView.addItemDecoration(
                new SpacingItemDecoration2(CommonUtils.dpToPx(8.0F), 0, CommonUtils.dpToPx(8.0F), 0));
    }

    private void applyTheme() {
        // A true result from needChangeSkin selects night resources for the background and for
        // both header text colors.
        boolean mIsNightMode = SkinManager.getInstance().needChangeSkin();
        contentView.setBackground(ContextCompat.getDrawable(getContext(), mIsNightMode ? R.drawable.base_list_item_bg_night : R.drawable.base_list_item_bg_day));
        titleText.setTextColor(ContextCompat.getColor(getContext(), mIsNightMode ? R.color.card_summary_text_night : R.color.card_summary_text_day));
        moreText.setTextColor(ContextCompat.getColor(getContext(), mIsNightMode ? R.color.card_summary_text_night : R.color.card_summary_text_day));
    }

    @Override
    public void bind(int position, FenravoItem item, boolean update, boolean hidden, int hiddenType, boolean flag) {
        bind(position, item, update, hidden, hiddenType);
    }

    @Override
    public void onItemClick(int type, RecommendData recommendData) {
        Logger.d("onItemClick recommendData:" + recommendData);
        // Only types 0 and 2 lead anywhere. Other types are ignored.
        if(type == 0) {
            // 点击了label
            Intent intent = new Intent(getContext(), FenravoLabelDetailActivity.class);
            // The label is built from the entry's id and name, its image is set separately, and it
            // is passed as the "fenravo_label" extra.
            Label label = new Label(recommendData.getLabelId(), recommendData.getLabelName());
            label.setLabelImage(recommendData.getLabelImage());
            intent.putExtra("fenravo_label", label);
            getContext().startActivity(intent);
        } else if(type == 2) {
            // 点击了用户
            UserCenterActivity.startFromContext(getContext(), recommendData.getAccountId().intValue(), recommendData.getNickName(), recommendData.getUserImage(), false);
        }
    }

    @Override
    public void onJoinClick(TextView followView, int type, RecommendData recommendData) {
        Logger.d("onJoinClick recommendData:" + recommendData);
        // The join goes ahead when hasNoUser or isLoggedIn is true. In every other case
        // SocialOptionsDialog is shown and neither the view nor the entry changes.
        if (SocialManager.getInstance().hasNoUser() || SocialManager.getInstance().isLoggedIn()) {
            // The cached user is dereferenced at once, so one must exist on this path.
            UserInfo uesrInfo = SocialManager.getInstance().getCachedUserInfo();
            // The success lambda only reads getSuccess and the error handler is empty. The view
            // below therefore switches to the following state whatever the request's outcome.
            LabelRepositoryImpl.getInstance().sendLabelAction(1, uesrInfo.getAccountId().intValue(), recommendData.getLabelId())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(liveResponse -> liveResponse.getSuccess(), throwable -> {
                });

            // The day title color serves as the gray in both skins.
            int grayColor = ContextCompat.getColor(getContext(), R.color.card_title_text_day);
            followView.setTextColor(grayColor);
            followView.setText(R.string.label_following);
            // Only type 1 also gets a gray background tint. API 21 uses the framework call,
            // and other levels go through ViewCompat.
            if(type == 1) {
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    followView.setBackgroundTintList(ColorStateList.valueOf(grayColor));
                } else {
                    ViewCompat.setBackgroundTintList(followView, ColorStateList.valueOf(grayColor));
                }
            }
            // The entry is marked with status 1 as well as the view being updated.
            recommendData.setStatus(1);
            // Disabling the view stops a second join tap on it.
            followView.setEnabled(false);
        } else {
            SocialOptionsDialog displayDialog = new SocialOptionsDialog(getContext(), false);
            displayDialog.show();
        }
    }

    // 关注用户
    @Override
    public void onFollowClick(TextView followStatusView, RecommendData recommendData) {
        Logger.d("onFollowClick recommendData:" + recommendData);
        // Logged on every follow tap, before the user check.
        CommonUtils.logEvent("new_user_friends_follow_click", getContext());
        if (SocialManager.getInstance().hasNoUser() || SocialManager.getInstance().isLoggedIn()) {
            // Unboxing getAccountId to int requires a cached user with a non-null account id.
            int accountId = SocialManager.getInstance().getCachedUserInfo().getAccountId();
            UserFollowModelImpl.getInstance().updateFollow(recommendData.getAccountId().intValue(), accountId, true)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(response -> response.getSuccess(), throwable -> {
            });
            followStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.card_title_text_day));
            // Unlike onJoinClick, the view stays enabled and gets no background tint.
            followStatusView.setText(R.string.following);
            recommendData.setStatus(1);
        } else {
            SocialOptionsDialog displayDialog = new SocialOptionsDialog(getContext(), false);
            displayDialog.show();
            // The listener is set after show(). Its callback logs the login event whatever
            // isSuccess holds.
            displayDialog.setListener(isSuccess -> CommonUtils.logEvent("new_user_friends_follow_click_login", getContext()));
        }
    }
}
