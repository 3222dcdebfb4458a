/*
 * Runs an onboarding dialog that saves the user's preferred language and, outside language-only
 * mode, also follows chosen topic labels and may show an inviter page. Pages sit in a ViewPager
 * with swiping turned off, so the confirm button moves between them: page 0 takes the language
 * from PreferLanguageLayout callbacks, page 1 shows the topics from loadTopics, and page 2 shows
 * the inviter from loadInviter. The language is sent through updateUserInfo and the labels through
 * subscribeRecommendedLabels. languageDone and labelsDone let whichever request succeeds second
 * close the dialog. The listener receives the saved Language, or null when the dialog closes
 * before a save succeeded.
 */
package in.fenravo.ui.preferLanguage;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zhy.changeskin.SkinManager;

import in.fenravo.App;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.BaseUser;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.Language;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.CommonUtils;
import in.fenravo.widget.CirclePageIndicator;
import in.fenravo.widget.NoScrollViewPager;
import in.fenravo.widget.PreferLanguageLayout;
import in.fenravo.widget.PreferTopicLayout;
import in.fenravo.widget.UserInviteInfoLayout;

import java.util.ArrayList;
import java.util.List;

public class LanguageDialog extends Dialog implements PreferLanguageLayout.LanguageSelectListener, PreferTopicLayout.TopicSelectListener {

    private Button confirmButton;
    private ImageView closeButton;
    private boolean showTip;
    private LanguagePagerAdapter pagerAdapter;
    private NoScrollViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private PreferLanguageLayout languageLayout;
    private PreferTopicLayout topicLayout;
    private UserInviteInfoLayout inviteLayout;

    private List<RecommendData> labels = new ArrayList<>();
    private int languageStep = 0;
    private int topicStep = 1;
    private Language selectedLanguage = new Language();
    /**
     * Becomes true only when the language save succeeds; until then, dismiss reports a null choice
     * to the listener.
     */
    private boolean canDismiss = false;
    /**
     * Starts at languageStep and is set to topicStep while a language save is pending or after it
     * succeeded. Page 1's confirm handler acts only while it equals languageStep, so repeated taps
     * do not resend, and a failed save puts it back.
     */
    private int currentStep = languageStep;
    private OnLanguageChosenListener listener;
    private boolean languageOnly = true;
    /**
     * Each flag records that its own request succeeded. The request that finishes second sees the
     * other flag set and dismisses.
     */
    private boolean labelsDone = false;
    private boolean languageDone = false;
    /**
     * Starts as true, so the inviter page is kept until page 1 is first shown; it is then read
     * from preferences each time page 1 appears.
     */
    private boolean showInviter = true;

    /**
     * Goes through the protected constructor, which builds the views while languageOnly still has
     * its default of true. This dialog therefore shows only the language page, and showTip and
     * listener are set after the views exist.
     */
    public LanguageDialog(Context context, boolean showTip, OnLanguageChosenListener listener) {
        this(context, R.style.ee);
        this.showTip = showTip;
        this.listener = listener;
    }

    /**
     * languageOnly is assigned before initViews because initViews uses it to decide whether to add
     * the topic and inviter pages.
     */
    public LanguageDialog(Context context, boolean showTip, OnLanguageChosenListener listener, boolean languageOnly) {
        super(context, R.style.ee);
        this.showTip = showTip;
        this.listener = listener;
        this.languageOnly = languageOnly;

        initViews();
        loadTopics();
    }

    protected LanguageDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
        loadTopics();
    }

    @Override
    public void dismiss() {

        // A dismiss before any successful save, such as from the close button, passes null to the
        // listener so the caller learns that no language was chosen. In both cases the dialog
        // closes.
        if (canDismiss) {
            super.dismiss();
        } else {
            if (listener != null) {
                listener.onLanguageChosen(null);
            }
            super.dismiss();
        }
    }

    /**
     * Requests recommended labels once, at construction. Results reach the topic page only when
     * that page exists, and a failure is only logged, which leaves the page empty.
     */
    private void loadTopics() {
        App.getInstance().getSettings().fetchRecommendedLabels(SocialManager.getInstance().getUserToken())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<List<RecommendData>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("onError :" + e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(List<RecommendData> recommendDatas) {
                        Logger.d("onNext :" + recommendDatas);

                        if (topicLayout != null) {
                            topicLayout.showLabels(recommendDatas);
                        }
                    }
                });
    }

    private void initViews() {
        setContentView(R.layout.cv);
        confirmButton = (Button) findViewById(R.id.e3);
        closeButton = (ImageView) findViewById(R.id.zd);
        closeButton.setOnClickListener(v -> {
            dismiss();
        });
        viewPager = (NoScrollViewPager) findViewById(R.id.zf);

        viewPager.setScroll(false);//这里禁止了viewPager的scroll
        pageIndicator = (CirclePageIndicator) findViewById(R.id.nk);

        List<View> views = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        languageLayout = (PreferLanguageLayout) inflater.inflate(R.layout.i0, null);
        languageLayout.setLanguageSelectListener(this);
        views.add(languageLayout);
        pagerAdapter = new LanguagePagerAdapter(getContext());
        viewPager.setAdapter(pagerAdapter);
        // The topic and inviter pages, the page indicator and the page-change listener are set up
        // only outside language-only mode.
        if (!languageOnly) {
            confirmButton.setText(R.string.first_select_language);
            pageIndicator.setVisibility(View.VISIBLE);
            topicLayout = (PreferTopicLayout) inflater.inflate(R.layout.i2, null);
            topicLayout.setOnItemClickListener(this);
            views.add(topicLayout);

            inviteLayout = (UserInviteInfoLayout) inflater.inflate(R.layout.hj, null);
            views.add(inviteLayout);
            pageIndicator.setViewPager(viewPager);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // On page 1 the button text shows whether any topic has been chosen yet.
                    if (position == 1) {

                        if (topicLayout != null && topicLayout.getSelectedLabels().size() == 0) {
                            confirmButton.setText(getContext().getResources().getString(R.string.select_topics));
                        } else {
                            confirmButton.setText(getContext().getResources().getString(R.string.let_us_fenravo));
                        }
                        // When the "fenravo_id2" preference is false, the inviter page is removed,
                        // so confirm on page 1 saves directly.
                        showInviter = SharedPrefsUtils.getBoolean3(getContext(), "fenravo_prefs", "fenravo_id2", false);
                        if (showInviter) {
                            loadInviter();
                        } else {
                            // Running this a second time is harmless because List.remove returns
                            // false once the view is gone, but the adapter is still reset and
                            // notified each time page 1 is shown.
                            views.remove(inviteLayout);
                            pagerAdapter.setViews(views);
                            pagerAdapter.notifyDataSetChanged();
                        }

                    } else if (position == 0) {
                        // Page 0 asks for a language until one is picked, then offers next.
                        if (TextUtils.isEmpty(selectedLanguage.getValue())) {
                            confirmButton.setText(getContext().getResources().getString(R.string.first_select_language));
                        } else {
                            confirmButton.setText(R.string.next);
                        }
                    } else if (position == 2) {
                        confirmButton.setText(R.string.ok);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        // Runs in both modes, so a language-only dialog gets a one-page adapter.
        pagerAdapter.setViews(views);

        setCanceledOnTouchOutside(false);
        confirmButton.setOnClickListener(v -> {
            // On page 0 in language-only mode the language is saved at once. Otherwise the pager
            // moves to the topics and the choice is only logged, with nothing sent to the server
            // yet.
            if (viewPager.getCurrentItem() == 0) {
                if (TextUtils.isEmpty(selectedLanguage.getValue())) {
                    Toast.makeText(App.getInstance(), R.string.select_language, Toast.LENGTH_SHORT).show();
                } else {
                    if (languageOnly) {
                        saveLanguage((Button) v, R.string.language_dialog_positive);
                        SharedPrefsUtils.putBoolean3(getContext().getApplicationContext(), "common_config", "has_selected_language", true);

                    } else {
                        viewPager.setCurrentItem(1);

                        Bundle params = new Bundle();
                        params.putString("language", selectedLanguage.getValue());
                        logEvent("language_selected", params);
                    }
                }
            } else if (viewPager.getCurrentItem() == 1) {
                // Page 1 needs at least one topic. When the inviter page is present, both saves
                // wait for page 2's confirm; without it, the language and labels are sent together
                // here.
                if (topicLayout.getSelectedLabels().size() > 0) {
                    if (currentStep == languageStep) {
                        if (showInviter && inviteLayout != null) {
                            viewPager.setCurrentItem(2);
                        } else {
                            saveLanguage((Button) v, R.string.language_dialog_positive);
                            SharedPrefsUtils.putBoolean3(getContext().getApplicationContext(), "common_config", "has_selected_language", true);
                            followLabels(topicLayout.getSelectedLabels());
                        }


                        // Label ids are joined for analytics; for example, ids 3 and 7 become
                        // "3,7".
                        List<Integer> labelIds = new ArrayList<>();
                        for (RecommendData label : topicLayout.getSelectedLabels()) {
                            labelIds.add(label.getLabelId());
                        }

                        Bundle params = new Bundle();
                        params.putString("labels", TextUtils.join(",", labelIds));
                        logEvent("label_selected", params);

                    }

                } else {
                    topicLayout.showNoSelectionToast();
                }
            } else if (viewPager.getCurrentItem() == 2) {
                // Page 2 sends both saves, since the inviter page itself takes no input.
                saveLanguage((Button) v, R.string.language_dialog_positive);
                SharedPrefsUtils.putBoolean3(getContext().getApplicationContext(), "common_config", "has_selected_language", true);
                followLabels(topicLayout.getSelectedLabels());
            }
        });

        // Returning true consumes the back and search keys, so neither key closes the dialog.
        // Outside touches are already turned off above.
        setOnKeyListener((dialog, keyCode, event) -> {
            return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
        });


        SkinManager.getInstance().injectSkin(findViewById(R.id.os));
    }

    /**
     * Looks up the user who invited this one, by token and device id. That user is bound to the
     * inviter page only when a non-null user with an account id other than 0 comes back; errors
     * are only logged. This runs each time page 1 is shown while showInviter is true.
     */
    private void loadInviter() {
        UserInfo userInfo = SocialManager.getInstance().getUserInfo(getContext());
        Logger.d("userInfo hasToken:" + (userInfo.getUserToken() != null) + " " + userInfo.getDeviceId());
        App.getInstance().getSettings().fetchInviteProvider(userInfo.getUserToken(), userInfo.getDeviceId())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<BaseUser>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("onError :" + e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(BaseUser userInfo) {
                        Logger.d("onNext :" + userInfo);

                        if (userInfo != null
                                && userInfo.getAccountId() != 0
                                && inviteLayout != null) {
                            inviteLayout.bindUser(userInfo);
                            CommonUtils.logEvent("prefer_inviter_show", getContext());
                        }
                    }
                });
    }

    /**
     * Every event name gets a "prefer_" prefix, so language_selected is sent as
     * prefer_language_selected. The parameters are copied into a new bundle that also carries the
     * account id, which leaves the caller's bundle unchanged. Nothing is logged when there is no
     * context.
     */
    private void logEvent(String eventName, Bundle params) {

        if (getContext() == null) {
            return;
        }
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext().getApplicationContext());

        Bundle bundle = new Bundle();
        if (params != null) {
            bundle.putAll(params);
        }
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(SocialManager.getInstance().getAccountId()));
        eventName = "prefer_" + eventName;
        firebaseAnalytics.logEvent(eventName, bundle);

    }

    /**
     * Sends the chosen label ids to be followed. On success the dialog closes if the language is
     * already saved; otherwise labelsDone is left for saveLanguage to act on. An error or an
     * unsuccessful response only shows a toast.
     */
    private void followLabels(List<RecommendData> labels) {
        setCanceledOnTouchOutside(false);
        List<Integer> labelIds = new ArrayList<>();
        for (RecommendData label : labels) {
            labelIds.add(label.getLabelId());
        }
        Logger.d("commitLabelFollow :" + labelIds.toString());
        App.getInstance().getSettings().subscribeRecommendedLabels(SocialManager.getInstance().getUserToken(), labelIds)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<ServerResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("onError :" + e.getLocalizedMessage());
                        Toast.makeText(getContext(), R.string.topic_follow_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ServerResponse serverResponse) {
                        Logger.d("onNext : " + serverResponse);


                        if (serverResponse.getSuccess()) {
                            if (languageDone) {
                                dismiss();
                            } else {
                                labelsDone = true;
                            }
                        } else {
                            Toast.makeText(getContext(), R.string.topic_follow_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Only shows a toast when no language is chosen or the network is down. Otherwise it marks the
     * save as pending and sends the cached user's data with the new language. On success it
     * updates the local cache and notifies the listener. A failure restores currentStep and the
     * button text so the user can retry.
     */
    private void saveLanguage(Button confirmButton, int confirmText) {
        if (TextUtils.isEmpty(selectedLanguage.getValue())) {
            Toast.makeText(App.getInstance(), R.string.select_language, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CommonUtils.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), R.string.language_dialog_network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }


        // Set before the request so page 1's confirm handler ignores taps while the request is
        // pending.
        currentStep = topicStep;
        confirmButton.setText(R.string.language_switching);

        UserInfo cachedUserInfo = SocialManager.getInstance().getUserInfo(getContext());
        BaseUser userInfo = UserInfo.transferToUser(cachedUserInfo);
        userInfo.setLanguage(selectedLanguage.getValue());
        App.getInstance().getSettings().updateUserInfo(userInfo)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("onError  " + e);
                        e.printStackTrace();

                        if(getContext() != null){
                            Toast.makeText(getContext(),  R.string.language_switch_failed, Toast.LENGTH_SHORT).show();
                            currentStep = languageStep;
                            confirmButton.setText(confirmText);
                        }
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        Logger.d(" onNext :" + userInfo.getLanguage());

                        canDismiss = true;

                        UserInfo cacheUserInfo = SocialManager.getInstance().getCachedUserInfo();
                        cacheUserInfo.setLanguage(selectedLanguage.getValue());
                        SocialManager.getInstance().updateUserInfo(getContext(), cacheUserInfo);

                        // The first successful choice logs new_user_language_select only if the
                        // stored registration day equals the start of today in millis; a stored 0
                        // never matches. The flag is then cleared, so later saves skip this block.
                        if (SharedPrefsUtils.getBoolean3(getContext(), "fenravo_prefs", "user_first_select_language", true)) {

                            long registerDay = SharedPrefsUtils.getLong3(getContext(), "fenravo_prefs", "user_register_day", 0L);
                            if (registerDay == CommonUtils.getTodayStartMillis()) {
                                CommonUtils.logEvent("new_user_language_select", getContext());
                            }
                            SharedPrefsUtils.putBoolean3(getContext(), "fenravo_prefs", "user_first_select_language", false);
                        }
                        if (listener != null) {
                            listener.onLanguageChosen(selectedLanguage);
                        }

                        if (showTip) {
                            Toast.makeText(getContext(), R.string.language_select_tip, Toast.LENGTH_SHORT).show();
                        }

                        // In language-only mode there are no labels to wait for, so the dialog
                        // closes now.
                        if (labelsDone || languageOnly) {
                            dismiss();
                        } else {
                            languageDone = true;
                        }
                    }
                });
    }

    @Override
    public void onLanguageConfirmed(Language language) {

        // Only records the choice; nothing is saved until confirm is tapped.
        selectedLanguage = language;
        if (!languageOnly) {
            confirmButton.setText(R.string.next);
        }
    }

    @Override
    public void onTopicSelected(RecommendData label) {
        // The button text follows the topic count only while the topic page is showing.
        if (viewPager.getCurrentItem() == 1 && topicLayout != null) {

            if (topicLayout.getSelectedLabels().size() > 0) {
                confirmButton.setText(R.string.let_us_fenravo);
            } else {
                confirmButton.setText(getContext().getResources().getString(R.string.select_topics));
            }
        }
    }

    @Override
    public void onBack() {

    }

    public interface OnLanguageChosenListener {
        void onLanguageChosen(Language language);
    }
}
