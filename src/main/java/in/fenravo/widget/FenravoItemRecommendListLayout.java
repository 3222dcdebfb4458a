/*
 * Shows a card of recommended entries in a RecyclerView that starts with only the first three
 * entries and can be expanded to the full list, and reacts to taps coming back from its
 * RecommendAdapter. Views are looked up once after inflation. bind stores the RcmdItem and passes
 * a slice of its list to the adapter, and the expand button swaps between the full list and the
 * first three. Item taps open a label or user page. Join and follow taps either send a request as
 * the cached SocialManager user and update the tapped button at once, or show a
 * SocialOptionsDialog.
 */
package in.fenravo.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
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

import java.util.List;

/**
 * Entry type 1 is handled as a label and type 3 as a user throughout; other types get no click
 * handling.
 */
public class FenravoItemRecommendListLayout extends LinearLayout implements
        ItemCallback, CardActionListener {
    private RecyclerView recyclerView;
    private RecommendAdapter adapter;
    private TextView titleView;
    private ImageView expandButton;
    private View container;
    /**
     * Starts true, and while true the list shows three entries, so the first tap on the expand
     * button shows everything. Only toggleRecommendList changes it.
     */
    private boolean isExpanded = true;

    /**
     * Set by bind and read again by the toggle, so the toggle always works on the most recently
     * bound item.
     */
    private RcmdItem recommendItem;

    public FenravoItemRecommendListLayout(Context context) {
        this(context, null);
    }

    public FenravoItemRecommendListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoItemRecommendListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses recommendItem, which is set in bind. The expand button is only visible when
     * there are more than three entries, so subList(0, 3) has enough entries to take.
     */
    private void toggleRecommendList() {
        Logger.d("expandRecommendList isExpand:" + isExpanded);
        // A true flag means the short list is showing, so this branch passes the whole list and
        // flips the icon; e.g. with 7 entries the adapter goes from 3 rows to 7, and the next tap
        // goes back to 3.
        if (isExpanded) {
            adapter.setData(recommendItem.getRcmdItems(), recommendItem.getType());
            expandButton.setImageResource(R.drawable.i3);
            isExpanded = false;
        } else {
            adapter.setData(recommendItem.getRcmdItems()
                    .subList(0, 3), recommendItem.getType());
            expandButton.setImageResource(R.drawable.i2);
            isExpanded = true;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only once inflation finishes, so the lookups happen here rather
        // than in the constructor; bind and the toggle rely on these fields being set first.
        initViews();
    }

    private void initViews() {
        container = findViewById(R.id.a1a);
        titleView = (TextView) findViewById(R.id.a1i);
        expandButton = (ImageView) findViewById(R.id.a12);
        expandButton.setOnClickListener(v -> toggleRecommendList());
        recyclerView = (RecyclerView) findViewById(R.id.a1f);
        adapter = new RecommendAdapter(getContext());
        adapter.setCallback(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
    }

    private void applySkin() {
        // The boolean read here picks the day or night background and title colour. It runs on
        // every bind.
        boolean nightMode = SkinManager.getInstance().needChangeSkin();
        container.setBackground(ContextCompat.getDrawable(getContext(),
                nightMode ? R.drawable.base_list_item_bg_night : R.drawable.base_list_item_bg_day));
        titleView.setTextColor(ContextCompat.getColor(getContext(),
                nightMode ? R.color.card_summary_text_night: R.color.card_summary_text_day));
    }

    /**
     * Left empty: this card keeps no HomeItemListener and does no work when attached to or
     * detached from the list.
     */
    @Override
    public void setItemListener(HomeItemListener listener) {

    }

    @Override
    public void onDetachedFromList(boolean isNight) {

    }

    @Override
    public void onAttachedToList() {

    }

    @Override
    public void bind(int position, FenravoItem item, boolean visibleLoad, boolean hideTopics, int mode) {
        // Items of any other class are ignored, leaving the previous content in place.
        if (item instanceof RcmdItem) {
            recommendItem = (RcmdItem) item;
            // Only type 3 changes the title; other types keep whatever text the title view already
            // has.
            if (recommendItem.getType() == 3) {
                titleView.setText(R.string.hot_author);
            }
            List<RecommendData> recommendDataList = recommendItem.getRcmdItems();
            Logger.d("bindFenravoItem recommendDataList size:" + recommendDataList.size());
            // only the first three entries are shown until the list is expanded
            if (recommendItem.getRcmdItems().size() > 3) {
                // E.g. with 5 entries the adapter gets entries 0 to 2 and the button shows; with
                // exactly 3 the button is hidden and all 3 are shown.
                recommendDataList = recommendItem.getRcmdItems().subList(0, 3);
                expandButton.setVisibility(VISIBLE);
            } else {
                expandButton.setVisibility(GONE);
            }
            // Skin colours are read again on each bind, so a card bound after a mode switch picks
            // up the new colours.
            applySkin();
            adapter.setData(recommendDataList, recommendItem.getType());
        }
    }

    @Override
    public void bind(int position, FenravoItem fenravoItem, boolean visibleLoad, boolean hideTopics, int mode,
                                    boolean hideCity) {
        // The hideCity flag has no effect on this card.
        bind(position, fenravoItem, visibleLoad, hideTopics, mode);
    }

    @Override
    public void onItemClick(int type, RecommendData recommendData) {
        Logger.d("onItemClick recommendData:" + recommendData);
        // Type 1 builds a Label from the entry's id, name and image and passes it as the
        // "fenravo_label" extra; type 3 opens the user centre for the entry's account; any other
        // type does nothing.
        if (type == 1) {
            Intent intent = new Intent(getContext(), FenravoLabelDetailActivity.class);
            Label label = new Label(recommendData.getLabelId(), recommendData.getLabelName());
            label.setLabelImage(recommendData.getLabelImage());
            intent.putExtra("fenravo_label", label);
            getContext().startActivity(intent);
        } else if (type == 3) {
            UserCenterActivity.startFromContext(getContext(), recommendData.getAccountId(),
                    recommendData.getNickName(), recommendData.getUserImage(),
                    false);
        }
    }

    @Override
    public void onJoinClick(TextView textView, int type, RecommendData recommendData) {
        Logger.d("onJoinClick recommendData:" + recommendData);
        // Proceeds when SocialManager reports no user or a logged-in user and reads the cached
        // user's account id; otherwise it only shows a SocialOptionsDialog and changes nothing.
        if (SocialManager.getInstance().hasNoUser() || SocialManager.getInstance().isLoggedIn()) {
            UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
            // Sends label action 1 for the cached account and this label. The response is observed
            // on the main thread and errors are ignored, so the button change below stays even if
            // the request fails.
            LabelRepositoryImpl.getInstance().sendLabelAction(1,
                                                              userInfo.getAccountId(),
                                                              recommendData.getLabelId())
                               .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                               .subscribe(response -> response.getSuccess(),
                                  error -> {});

            // The button is updated right away without waiting for the request: day title colour,
            // following text and, for labels only, a matching background tint.
            int primaryColor = ContextCompat.getColor(getContext(), R.color.card_title_text_day);
            textView.setTextColor(primaryColor);
            textView.setText(R.string.label_following);

            if (type == 1) {
                // Only on API 21 itself is the platform setter called; every other level goes
                // through ViewCompat.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    textView.setBackgroundTintList(ColorStateList.valueOf(primaryColor));
                } else {
                    ViewCompat.setBackgroundTintList(textView, ColorStateList.valueOf(primaryColor));
                }
            }
            // Stores status 1 on the entry object and disables the button, so this view cannot
            // send a second join.
            recommendData.setStatus(1);
            textView.setEnabled(false);
        } else {
            SocialOptionsDialog socialOptionsDialog = new SocialOptionsDialog(getContext(), false);
            socialOptionsDialog.show();
        }
    }

    @Override
    public void onFollowClick(TextView textView, RecommendData recommendData) {
        Logger.d("onFollowClick recommendData:" + recommendData);
        // Same user check as onJoinClick; the follow is sent from the cached account to the
        // entry's account with true.
        if (SocialManager.getInstance().hasNoUser() || SocialManager.getInstance().isLoggedIn()) {
            int me = SocialManager.getInstance().getCachedUserInfo().getAccountId();
            UserFollowModelImpl.getInstance().updateFollow(recommendData.getAccountId(), me, true)
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(response -> response.getSuccess(), error -> {});

            int primaryColor = ContextCompat.getColor(getContext(), R.color.card_title_text_day);
            textView.setTextColor(primaryColor);
            textView.setText(R.string.following);

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                textView.setBackgroundTintList(ColorStateList.valueOf(primaryColor));
            } else {
                ViewCompat.setBackgroundTintList(textView, ColorStateList.valueOf(primaryColor));
            }
            // Unlike the join path, the button stays enabled here, so another tap sends another
            // follow request.
            recommendData.setStatus(1);
        } else {
            SocialOptionsDialog socialOptionsDialog = new SocialOptionsDialog(getContext(), false);
            socialOptionsDialog.show();
        }
    }
}
