/*
 * A comment bar for a detail screen: a text field, a button that switches between the keyboard and
 * an emoji panel, quick-reply suggestions, the user's avatar, and gift and share buttons.
 * inputMode and the emoji container's visibility together track which input is active, and onClick
 * on the toggle button either sends the typed text or swaps the keyboard and the panel.
 * sendComment applies its checks in order: blank text, keyword suggestions, rate limit, duplicate
 * text and ban. Only then does it pass the text to DetailCommentListener.onPostComment. While
 * attached, the bar takes SocialManager callbacks to refresh the avatar. A global layout listener
 * measures the keyboard so the emoji panel takes the keyboard's height.
 */
package in.fenravo.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.google.firebase.analytics.FirebaseAnalytics;

import rx.Observable;
import rx.Subscriber;

import in.fenravo.App;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.Emoji;
import in.fenravo.bean.UserInfo;
import in.fenravo.gp.R;
import in.fenravo.social.SocialListener;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.social.SocialManager;
import in.fenravo.social.entities.SocialError;
import in.fenravo.ui.emoji.EmojiAdapter;
import in.fenravo.ui.emoji.FenravoEmojiFragment;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.SharedPrefsUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FenravoDetailCommentBar extends LinearLayout implements View.OnClickListener, SocialListener, EmojiAdapter.OnEmojiClickListener {

    private ImageView emojiToggle, avatarView, giftButton, shareButton;
    private FrameLayout emojiContainer;
    private FenravoEmojiFragment emojiFragment;
    private EditText commentInput;
    /**
     * When true, focusInput asks the listener to handle editing instead of showing the soft
     * keyboard.
     */
    private boolean editMode;
    private LinearLayout suggestionPanel;
    private TextView suggestion1, suggestion2, suggestion3, suggestion4;
    private TextInputLayout inputLayout;
    private FragmentManager fragmentManager;
    private DetailCommentListener listener;
    /**
     * Starting panel height, half the screen minus the navigation bar. It is replaced once a
     * keyboard height is measured.
     */
    private int emojiHeight = CommonUtils.getScreenHeight() / 2 - CommonUtils.getNavigationBarHeight();
    /**
     * True while typing is the active mode. False while the emoji panel is showing, after
     * hideKeyboard, and after a send.
     */
    private boolean inputMode = true;
    /**
     * -1 marks "not yet read". sendComment loads the ban timestamp and day count from preferences
     * once, then keeps them for the life of this view.
     */
    private long banTimestamp = -1;
    private int banDays = -1;

    public FenravoDetailCommentBar(Context context) {
        this(context, null);
    }

    public FenravoDetailCommentBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setSwitchEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setCommentEditTextColor(int color) {
        if (commentInput != null) {
            commentInput.setTextColor(color);
        }
    }

    public void setTextInputBackground(int backgroundRes) {
        if (inputLayout != null) {
            inputLayout.setBackgroundResource(backgroundRes);
        }
    }

    public FenravoDetailCommentBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        removeAllViews();
        // Inflated without a parent, then added with full width and wrapped height.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.fz, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emojiToggle = (ImageView) findViewById(R.id.g6);
        avatarView = (ImageView) findViewById(R.id.gi);
        emojiToggle.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        emojiContainer = (FrameLayout) findViewById(R.id.jv);
        // Shows the cached user's avatar, or the default image when there is no cached user.
        UserInfo info = SocialManager.getInstance().getCachedUserInfo();
        showUserAvatar(info);
        initInput();
        if (fragmentManager != null) {
            emojiFragment = FenravoEmojiFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.jv, emojiFragment);
            emojiFragment.setOnEmojiClickListener(this);
        }
        suggestionPanel = (LinearLayout) findViewById(R.id.ga);
        suggestion1 = (TextView) findViewById(R.id.g7);
        suggestion2 = (TextView) findViewById(R.id.g8);
        suggestion3 = (TextView) findViewById(R.id.g9);
        suggestion4 = (TextView) findViewById(R.id.g_);
        suggestion1.setOnClickListener(this);
        suggestion2.setOnClickListener(this);
        suggestion3.setOnClickListener(this);
        suggestion4.setOnClickListener(this);

        giftButton = (ImageView) findViewById(R.id.ft);
        giftButton.setOnClickListener((view) -> {
            if (listener != null) {
                listener.onGiftClick();
            }
        });
        shareButton = (ImageView) findViewById(R.id.gc);
        shareButton.setOnClickListener((view) -> {
            if (listener != null) {
                listener.onShareClick();
            }
        });
    }

    private void initInput() {
        inputLayout = (TextInputLayout) findViewById(R.id.ge);
        commentInput = (EditText) findViewById(R.id.fr);
        SpannableString hint = new SpannableString(getContext().getString(R.string.detail_comment_hint));
        // The true flag makes 14 a dip size. The span shrinks only the hint, not typed text.
        AbsoluteSizeSpan hintSizeSpan = new AbsoluteSizeSpan(14, true);
        hint.setSpan(hintSizeSpan, 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentInput.setHint(new SpannedString(hint));
        // On touch-down, focuses the field and hides the emoji panel. Returning false lets the
        // EditText still handle the touch, such as placing the cursor.
        commentInput.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                focusInput();
                emojiContainer.setVisibility(View.GONE);
            }
            return false;
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Fires when text is inserted at position 0, e.g. the first character typed into
                // an empty field, and switches the toggle icon.
                if (start == 0 && after > 0) {
                    emojiToggle.setImageResource(R.drawable.mf);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The character counter appears from 180 characters on.
                inputLayout.setCounterEnabled(s.length() >= 180);
                // Suggestions shown by sendComment go away once the text no longer matches a
                // keyword.
                if (!CommonUtils.isCommentKeyword(commentInput.getText().toString())) {
                    suggestionPanel.setVisibility(GONE);
                }
                if (TextUtils.isEmpty(s)) {
                    emojiToggle.setImageResource(R.drawable.jt);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Estimates the keyboard height as the root view height minus the visible frame height,
        // less the status and navigation bars. E.g. a root of 1920 with a visible frame of 1100
        // gives 820; minus a 60 status bar and no navigation bar gives 760, so the panel becomes
        // 760 tall. With the keyboard closed the result is not positive, and the panel keeps its
        // last height.
        commentInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private int statusBarHeight = 0;
            private int navigationBarHeight = 0;

            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content).getWindowVisibleDisplayFrame(visibleFrame);
                int screenHeight = ((Activity) getContext()).getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHeight - (visibleFrame.bottom - visibleFrame.top);
                if (heightDifference > 100) {
                    statusBarHeight = 0;
                }
                try {
                    // Reads the platform's internal status_bar_height dimension through
                    // reflection. If that fails, the stack trace is printed and the previous
                    // value, starting at 0, is used.
                    Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                    Object dimenInstance = dimenClass.newInstance();
                    Field field = dimenClass.getField("status_bar_height");
                    int statusBarResId = Integer.parseInt(field.get(dimenInstance).toString());
                    statusBarHeight = getContext().getResources().getDimensionPixelSize(statusBarResId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                navigationBarHeight = CommonUtils.getNavigationBarHeight();
                heightDifference = heightDifference - statusBarHeight - navigationBarHeight;
                if (heightDifference > screenHeight * 0 && heightDifference != emojiHeight) {
                    emojiHeight = heightDifference;
                    setEmojiLayoutHeight(emojiHeight);
                }
            }
        });
        // Applies the starting height before any layout pass has measured the keyboard.
        setEmojiLayoutHeight(emojiHeight);
    }

    private void setEmojiLayoutHeight(int emojiLayoutHeight) {
        ViewGroup.LayoutParams layoutParams = emojiContainer.getLayoutParams();
        layoutParams.height = emojiLayoutHeight;
        emojiContainer.setLayoutParams(layoutParams);
    }

    public void setShowGift(boolean show) {
        if (show) {
            giftButton.setVisibility(View.VISIBLE);
        } else {
            giftButton.setVisibility(View.GONE);
        }
    }

    public void setShowShare(boolean show) {
        if (show) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Avatar updates arrive through the SocialListener methods only while the bar is attached;
        // the callback is removed again on detach.
        SocialManager.getInstance().setCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SocialManager.getInstance().unregisterCallback(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gi:
                // The keyboard is hidden on every avatar tap; the login options dialog opens only
                // for a user who is not logged in.
                hideKeyboard();
                if (!SocialManager.getInstance().isLoggedIn()) {
                    new SocialOptionsDialog(getContext()).show();
                }
                break;
            case R.id.g6:
                Logger.d("comment_post_comment " + inputMode + "  " + commentInput.getText().length());
                // In typing mode, a tap sends any typed text. Sending is allowed only with no user
                // at all or a logged-in user; otherwise the login dialog opens. With an empty
                // field, the tap opens the emoji panel.
                if (inputMode) {
                    if (commentInput.getText().length() > 0) {
                        if (SocialManager.getInstance().hasNoUser() || SocialManager.getInstance().isLoggedIn()) {
                            sendComment();
                        } else {
                            new SocialOptionsDialog(getContext(), false).show();
                        }
                    } else {
                        clearInput();
                        // The panel is shown 100 ms after clearInput asks for the keyboard to
                        // hide, on the main thread because it changes views.
                        Observable.just("")
                                .delay(100L, TimeUnit.MILLISECONDS)
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<String>() {
                                    @Override
                                    public void onNext(String s) {
                                        emojiContainer.setVisibility(VISIBLE);
                                        emojiToggle.setImageResource(R.drawable.o5);
                                        FenravoDetailCommentBar.this.inputMode = false;
                                    }

                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }
                                });

                    }
                } else {
                    // Outside typing mode, typed text is still sent. An empty field toggles
                    // between the emoji panel and the keyboard.
                    if (commentInput.getText().length() > 0) {
                        if (SocialManager.getInstance().hasNoUser() || SocialManager.getInstance().isLoggedIn()) {
                            sendComment();
                        } else {
                            new SocialOptionsDialog(getContext(), false).show();
                        }
                    } else {
                        Logger.d("click::" + (emojiContainer.getVisibility() == View.GONE));
                        if (emojiContainer.getVisibility() == View.VISIBLE) {
                            emojiContainer.setVisibility(View.GONE);
                            emojiToggle.setImageResource(R.drawable.jt);
                            focusInput();
                            inputMode = true;
                        } else {
                            emojiContainer.setVisibility(View.VISIBLE);
                            emojiToggle.setImageResource(R.drawable.o5);
                            clearInput();
                            inputMode = false;
                        }
                    }
                }
                break;
            case R.id.gg:
                onEmptyClick();
                break;
            case R.id.g7:
            case R.id.g8:
            case R.id.g9:
            case R.id.g_:
                // Copies the chosen suggestion into the field with the cursor at the end, hides
                // the suggestion panel and logs the choice.
                String text = ((TextView) v).getText().toString();
                commentInput.setText("");
                commentInput.setText(text);
                commentInput.setSelection(text.length());
                commentInput.requestFocus();
                suggestionPanel.setVisibility(GONE);
                trackCommentTemp(text);
                break;
        }
    }

    private String lastComment;

    private void sendComment() {
        String commentContent = commentInput.getText().toString();
        // Rejects empty and whitespace-only text, e.g. "   ".
        if (TextUtils.isEmpty(commentContent) || commentContent.trim().length() == 0) {
            Toast.makeText(getContext(), R.string.comment_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (commentInput.getText().toString().length() < 0) {
            Toast.makeText(getContext(), R.string.comment_short, Toast.LENGTH_SHORT).show();
            return;
        }
        // The first send of text matching a comment keyword shows up to four suggestions and
        // returns without sending. A second tap, with the panel still visible, skips this step and
        // goes on to the rate check. The text is lowercased for the match.
        if (suggestionPanel.getVisibility() == GONE && CommonUtils.isCommentKeyword(commentInput.getText().toString().toLowerCase())) {
            suggestionPanel.setVisibility(VISIBLE);
            List<String> commentTemps = CommonUtils.getRecommendComments(commentInput.getText().toString().toLowerCase());
            if (commentTemps != null) {
                // The list holds at most four entries; a view without an entry is hidden.
                TextView[] suggestions = {suggestion1, suggestion2, suggestion3, suggestion4};
                for (int i = 0; i < suggestions.length; i++) {
                    suggestions[i].setVisibility(i < commentTemps.size() ? VISIBLE : GONE);
                    if (i < commentTemps.size()) {
                        suggestions[i].setText(commentTemps.get(i));
                        suggestions[i].setSelected(true);
                    }
                }
            }
            return;
        }
        long currentTime = System.currentTimeMillis();
        // lastCommentTime is shared through CommonUtils and updated before the check, so rejected
        // taps also restart the window. E.g. taps at 0s, 2s and 4s: the 2s and 4s taps are both
        // rejected.
        long time = currentTime - CommonUtils.lastCommentTime;
        CommonUtils.lastCommentTime = currentTime;
        if (time < 3000) {
            Toast.makeText(getContext(), R.string.comment_to_frequently, Toast.LENGTH_SHORT).show();
            return;
        }
        // Blocks sending the same text twice in a row. lastComment changes only when a listener is
        // set and receives the text.
        if (!TextUtils.isEmpty(lastComment) && TextUtils.equals(lastComment, commentInput.getText().toString())) {
            Toast.makeText(getContext(), R.string.same_comment, Toast.LENGTH_SHORT).show();
            return;
        }

        // The stored value defaults to 0, so a user with no ban passes the check below.
        if (banTimestamp == -1) {
            banTimestamp = SharedPrefsUtils.getLong(App.getInstance().getApplicationContext(), "fenravo_prefs", "fenravo_user_ban_time_stamp", 0L);
        }
        // While the current time is before the ban end, posting is refused and the stored ban
        // length in days is shown.
        if (System.currentTimeMillis() < banTimestamp) {
            if (banDays == -1) {
                banDays = SharedPrefsUtils.getInt(App.getInstance().getApplicationContext(), "fenravo_prefs", "fenravo_user_ban_day", 0);
            }
            Toast.makeText(App.getInstance().getApplicationContext(), String.format(getContext().getString(R.string.post_baned), banDays), Toast.LENGTH_SHORT).show();
            return;
        }

        if (listener != null) {
            lastComment = commentInput.getText().toString();
            Logger.d("onPostComment :" + lastComment);
            listener.onPostComment(lastComment);
        }

        // After a send, the field is cleared, the keyboard is hidden, the emoji panel is hidden
        // and the toggle icon goes back to its default.
        clearInput();
        inputMode = false;
        if (emojiContainer.getVisibility() != GONE) {
            emojiContainer.setVisibility(GONE);
        }
        emojiToggle.setImageResource(R.drawable.jt);
    }

    private void onEmptyClick() {
    }

    @Override
    public void onUserInfoChanged(UserInfo info) {
        showUserAvatar(info);
    }

    @Override
    public void onSocialError(SocialError error) {
        Logger.d("onSocialError " + error);
    }

    @Override
    public void onUserInfoReceived(UserInfo info) {
        showUserAvatar(info);
    }

    public void setDetailCommentListener(DetailCommentListener listener) {
        this.listener = listener;
    }

    /**
     * Sets inputMode true on both paths. The default toggle icon is restored only when the field
     * is empty.
     */
    public void focusInput() {
        if (editMode && listener != null) {
            listener.onEditRequested();
        } else {
            commentInput.requestFocus();
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
        }
        inputMode = true;
        if (commentInput.getText().length() == 0) {
            emojiToggle.setImageResource(R.drawable.jt);
        }
    }

    /**
     * Empties the field and hides the keyboard but leaves inputMode as it is; callers set it
     * themselves.
     */
    public void clearInput() {
        commentInput.setText("");
        commentInput.clearFocus();
        inputLayout.setCounterEnabled(false);
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Unlike clearInput, keeps the typed text and sets inputMode to false.
     */
    public void hideKeyboard() {
        commentInput.clearFocus();
        inputLayout.setCounterEnabled(false);
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getWindowToken(), 0);
        inputMode = false;
    }

    public boolean isEmojiShown() {
        return emojiContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Fills the emoji container with a panel fragment whose taps come back through onEmojiClick;
     * without this call the panel has no content.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        emojiFragment = FenravoEmojiFragment.newInstance();
        fragmentManager.beginTransaction().add(R.id.jv, emojiFragment).commit();
        emojiFragment.setOnEmojiClickListener(this);
    }

    /**
     * The removal allows state loss and runs pending transactions at once, so the fragment is gone
     * before the views are removed; the log lines show the container's fragment before and after.
     */
    public void destroyView() {
        FragmentManager manager = ((BaseActivity) getContext()).getSupportFragmentManager();
        Logger.d("destroyView start:" + manager.findFragmentById(R.id.jv));
        if (manager != null && !manager.isDestroyed() && emojiFragment != null) {
            manager.beginTransaction().remove(emojiFragment).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }

        Logger.d("destroyView end:" + manager.findFragmentById(R.id.jv));
        removeAllViews();
    }

    /**
     * Uses a plain commit, so it has to run before the activity saves its state, unlike
     * destroyView.
     */
    public void removeEmojiFragment() {
        if (emojiFragment != null) {
            ((BaseActivity) getContext()).getSupportFragmentManager().beginTransaction().remove(emojiFragment).commit();
        }
    }

    private void showUserAvatar(UserInfo info) {
        if (info != null) {
            MediaLoader.loadPlaceholderBitmap(getContext(), avatarView, info.getUserImage(), null);
        } else {
            avatarView.setImageResource(R.drawable.nt);
        }
    }

    /**
     * Logs the chosen suggestion to Firebase Analytics with the device id, account id and a time
     * in whole seconds.
     */
    private void trackCommentTemp(String text) {
        Bundle bundle = new Bundle();
        bundle.putString("uuid", app.sdk.core.collect.device.DeviceUtils.getDeviceId(getContext()));
        bundle.putString("accountId", String.valueOf(SocialManager.getInstance().getAccountId()));
        bundle.putString("versionCode", "V3.2.9");
        bundle.putString("time", String.valueOf(System.currentTimeMillis() / 1000));
        bundle.putString("commentTemp", text);
        FirebaseAnalytics.getInstance(getContext()).logEvent("comment_temp_select", bundle);
    }

    @Override
    public void onEmojiClick(int position, Emoji emoji) {
        Logger.d("onEmojiClick :" + position + "--" + emoji);
        if (SocialManager.getInstance().hasNoUser() || SocialManager.getInstance().isLoggedIn()) {
            commentInput.setText("");
            commentInput.setText(emoji.text);
            sendComment();
        } else {
            new SocialOptionsDialog(getContext(), false).show();
        }
    }

    /**
     * Showing the panel leaves the toggle icon unchanged. Hiding it restores the default icon and
     * returns to typing mode without opening the keyboard.
     */
    public void setEmojiVisible(boolean visible) {
        if (visible) {
            emojiContainer.setVisibility(VISIBLE);
            inputMode = false;
        } else {
            emojiContainer.setVisibility(GONE);
            emojiToggle.setImageResource(R.drawable.jt);
            inputMode = true;

        }
    }

    /**
     * Callbacks for the host screen. onEditRequested is used in place of the soft keyboard when
     * editMode is on.
     */
    public interface DetailCommentListener {
        void onPostComment(String text);

        void onGiftClick();

        void onShareClick();

        void onEditRequested();
    }
}
