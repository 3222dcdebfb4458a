/*
 * Shows a bottom-sheet menu of contribution entry points: image contribution and a DIY web page
 * for everyone, plus a reviewer page and a partner-badge promo for users whose country is "in".
 * Each tap goes through onClick, and most taps log an analytics event and dismiss the sheet. Image
 * contribution needs a logged-in account and a one-time policy agreement. The agreement flag is
 * read from shared preferences at construction, set by the agree button in showPolicyDialog, and
 * checked in onClick.
 */
package in.fenravo.ui.contribute;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zhy.changeskin.SkinManager;

import com.orhanobut.logger.Logger;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import in.fenravo.App;
import in.fenravo.data.network.entity.Label;
import in.fenravo.gp.R;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.label.FenravoLabelDetailActivity;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.SharedPrefsUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class ContributeDialog extends BottomSheetDialog implements View.OnClickListener {

    /**
     * Optional label that startContribute passes to ContributeActivity. It is assigned only after
     * the delegated constructor has built the views, which is enough because it is read only on
     * click.
     */
    private Label label;
    private ConstraintLayout promoLayout;
    private ImageView creatorBadge;
    private ImageView reviewerBadge;
    private ImageView inviteBadge;
    private ImageView commentBadge;
    private Context context;
    /**
     * In-memory copy of the stored "agree_announcement" preference. Once true, image contribution
     * skips the policy dialog for the rest of this dialog's life.
     */
    private boolean announcementAgreed;

    public ContributeDialog(Context context) {
        this(context, 0);
    }

    public ContributeDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.c_);
        this.context = context;

        // Order matters: loadPartnerInfo dereferences promoLayout and the badge fields, which stay
        // null until initViews assigns them.
        initViews();
        loadPartnerInfo();
    }

    public ContributeDialog(FenravoLabelDetailActivity activity, Label label) {
        this(activity, 0);
        this.label = label;
    }

    private void loadPartnerInfo() {
        // Only users whose country equals "in" see the promo; everyone else has it hidden and no
        // partner request is made.
        boolean showPromoLayout = TextUtils.equals(App.getInstance().getUserCountry(), "in");
        if (!showPromoLayout) {
            promoLayout.setVisibility(View.GONE);
            return;
        }

        // Fetches partner levels for the current account and switches to the main thread before
        // touching the badge views. Each badge with a level above zero is shown with the drawable
        // for its type and level. A null result or a level of zero or below leaves that badge
        // untouched, and errors are only logged.
        App.getInstance().getSettings()
                .fetchPartnerInfo(SocialManager.getInstance().getAccountId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        partnerInfo -> {
                            Logger.d("initPartnerInfo :" + partnerInfo);
                            if (partnerInfo != null) {
                                if (partnerInfo.getCreatorLevel() > 0) {
                                    creatorBadge.setVisibility(View.VISIBLE);
                                    creatorBadge.setImageResource(getMedalImageId(
                                            "creator", partnerInfo.getCreatorLevel()));
                                }

                                if (partnerInfo.getReviewerLevel() > 0) {
                                    reviewerBadge.setVisibility(View.VISIBLE);
                                    reviewerBadge.setImageResource(getMedalImageId(
                                            "reviewer", partnerInfo.getReviewerLevel()));
                                }

                                if (partnerInfo.getInviterLevel() > 0) {
                                    inviteBadge.setVisibility(View.VISIBLE);
                                    inviteBadge.setImageResource(getMedalImageId(
                                            "invite", partnerInfo.getInviterLevel()));
                                }

                                if (partnerInfo.getCommenterLevel() > 0) {
                                    commentBadge.setVisibility(View.VISIBLE);
                                    commentBadge.setImageResource(getMedalImageId(
                                            "comment", partnerInfo.getCommenterLevel()));
                                }
                            }
                        },
                        e -> {
                            e.printStackTrace();
                            Logger.e("onError :" + e.getLocalizedMessage());
                        }
                );
    }

    private void initViews() {
        // The three entry buttons share one pop-in animation resource with an overshoot
        // interpolator. Each gets its own Animation instance because their start offsets differ
        // (0, 100 and 200 ms), so they appear one after another.
        Animation animCreate = AnimationUtils.loadAnimation(getContext(), R.anim.q);
        animCreate.setInterpolator(new OvershootInterpolator());
        findViewById(R.id.rm).setOnClickListener(this);
        findViewById(R.id.rm).startAnimation(animCreate);

        findViewById(R.id.rl).setOnClickListener(this);
        Animation animDiy = AnimationUtils.loadAnimation(getContext(), R.anim.q);
        animDiy.setInterpolator(new OvershootInterpolator());
        animDiy.setStartOffset(100);
        findViewById(R.id.rl).startAnimation(animDiy);

        // Outside country "in" the reviewer entry is hidden and gets no click listener, matching
        // the promo check in loadPartnerInfo.
        if (!TextUtils.equals(App.getInstance().getUserCountry(), "in")) {
            findViewById(R.id.ro).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ro).setOnClickListener(this);
            Animation animReview = AnimationUtils.loadAnimation(getContext(), R.anim.q);
            animReview.setInterpolator(new OvershootInterpolator());
            animReview.setStartOffset(200);
            findViewById(R.id.ro).startAnimation(animReview);
        }

        findViewById(R.id.a4n).setOnClickListener(this);

        promoLayout = findViewById(R.id.y0);
        commentBadge = findViewById(R.id.y1);
        inviteBadge = findViewById(R.id.y2);
        reviewerBadge = findViewById(R.id.y3);
        creatorBadge = findViewById(R.id.y4);

        promoLayout.setOnClickListener(view -> {
            FenravoWebViewActivity.start(getContext(), AppConstants.partnerUrl, null);
            this.dismiss();
        });

        SkinManager.getInstance().injectSkin(findViewById(R.id.hg));

        // Read once here. The default of false means a user who never agreed gets the policy
        // dialog on their first image tap.
        announcementAgreed = SharedPrefsUtils.getBoolean3(getContext(),
                "fenravo_prefs", "agree_announcement",
                false);
    }

    /**
     * Launches ContributeActivity with a fixed enter mode and the given item type; onClick passes
     * 0 for image contribution. The label extra is added only when a label was supplied.
     */
    public void startContribute(int fenravoItemType) {
        Intent intent = new Intent(getContext(), ContributeActivity.class);
        intent.putExtra("enter_mode", 7);
        intent.putExtra("fenravo_item_type", fenravoItemType);
        if (label != null) intent.putExtra("fenravo_label", label);

        getContext().startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl: {
                openDiyPage();
                logContributeEvent("diy");
                dismiss();
                break;
            }
            // A logged-out user gets the login options dialog, and the sheet stays open. A
            // logged-in user who has not agreed sees the policy dialog, whose agree callback
            // starts the contribution; that path neither logs an event nor dismisses this sheet.
            // Otherwise the contribution starts at once, is logged as "image", and the sheet
            // closes.
            case R.id.rm: {
                if (!SocialManager.getInstance().isLoggedIn()) {
                    SocialOptionsDialog loginDialog = new SocialOptionsDialog(context, false);
                    loginDialog.setListener(dialog -> CommonUtils.logEvent("new_user_add_login",
                            getContext()));
                    loginDialog.show();
                } else {
                    if (!announcementAgreed) {
                        showPolicyDialog(s -> startContribute(0));
                    } else {
                        startContribute(0);
                        logContributeEvent("image");
                        dismiss();
                    }
                }

                break;
            }
            // The login dialog appears only when a user exists but is not logged in. With no user
            // at all, or with a logged-in user, the reviewer page opens directly, and both
            // branches log "review" and dismiss.
            case R.id.ro: {
                if (!SocialManager.getInstance().hasNoUser()
                        && !SocialManager.getInstance().isLoggedIn()) {
                    SocialOptionsDialog loginDialog = new SocialOptionsDialog(context, false);
                    loginDialog.show();
                } else {
                    FenravoWebViewActivity.start(getContext(), AppConstants.reviewerUrl, null);
                }

                logContributeEvent("review");
                dismiss();
                break;
            }

            case R.id.a4n: {
                dismiss();
                break;
            }
        }
    }

    public void openDiyPage() {
        FenravoWebViewActivity.start(getContext(), AppConstants.diyUrl, "DIY");
    }

    /**
     * Sends "contribute_event" with the account id as item name and "contribute_" plus the action
     * as content type, so "diy" becomes "contribute_diy". Any exception is caught and printed, so
     * an analytics failure cannot break the click handling.
     */
    void logContributeEvent(String contributeAction) {
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
            String accountId = String.valueOf(SocialManager.getInstance().getAccountId());
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, accountId);
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "contribute_" + contributeAction);

            Context context = App.getInstance().getApplicationContext();
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
            analytics.logEvent("contribute_event", params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a drawable by name at runtime: type "creator" with level 3 looks up
     * "creator_level_3" in this package. Resources.getIdentifier returns 0 when no such drawable
     * exists, and 0 is also returned when there is no context.
     */
    private int getMedalImageId(String type, int level) {
        if (getContext() == null) return 0;
        else {

            String drawableName = type + "_level_" + level;
            int medalImageId = getContext().getResources().getIdentifier(drawableName, "drawable",
                    getContext().getPackageName());
            Logger.d("getMedalImageId :" + drawableName + " Id: " + medalImageId + " ," + getContext().getPackageName());
            return medalImageId;
        }
    }

    /**
     * Shows the policy dialog, whose underlined link opens the agreement page, and touches outside
     * it do not close it. Three rows are highlighted in turn with a tinted background and a pulse
     * scaled around their centre. Each pulse grows to 1.1 over 1000 ms and reverses once, for 2000
     * ms in all. The rows start at 0, 2200 and 4400 ms, so the shared animation has finished
     * before it is reused.
     */
    private void showPolicyDialog(Action1<String> callback) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fu, null);
        TextView textView = view.findViewById(R.id.c6);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(v -> FenravoWebViewActivity.start(context, AppConstants.agreementUrl,
                context.getString(R.string.contribute_policy)));

        TextView buttonAgree = view.findViewById(R.id.z7);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .create();

        // The agree button only works once the last highlight animation has run
        AtomicBoolean agreeButtonClickable = new AtomicBoolean(false);
        // A tap after the unlock sets both the in-memory flag and the preference, then runs the
        // callback and closes the dialog. Earlier taps only show a toast.
        buttonAgree.setOnClickListener(v -> {
            if (agreeButtonClickable.get()) {
                announcementAgreed = true;
                SharedPrefsUtils.putBoolean3(getContext(), "fenravo_prefs",
                        "agree_announcement", true);
                if (callback != null) callback.call("");
                dialog.dismiss();
            } else {
                Toast.makeText(getContext(), "Pls read this carefully.", Toast.LENGTH_SHORT)   .show();
            }

        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView gleam = view.findViewById(R.id.a2e);
        TextView gleam2 = view.findViewById(R.id.a2g);
        TextView gleam3 = view.findViewById(R.id.a2f);

        ScaleAnimation anim = new ScaleAnimation(1f, 1.1f,
                1f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(1);

        Drawable drawable = ContextCompat.getDrawable(context,
                R.drawable.dr);
        ColorStateList color = ColorStateList.valueOf(0x18FFC000);

        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, color);
        gleam.setBackground(wrappedDrawable);
        gleam.startAnimation(anim);

        gleam2.postDelayed(() -> {
            gleam2.setBackground(wrappedDrawable);
            gleam2.startAnimation(anim);
        }, 2200);

        gleam3.postDelayed(() -> {
            gleam3.setBackground(wrappedDrawable);
            // The flag flips 2000 ms after the third pulse starts, about 6400 ms after the dialog
            // appears, which is when that pulse has fully reversed.
            gleam3.postOnAnimationDelayed(() -> agreeButtonClickable.set(true), 2000);
            gleam3.startAnimation(anim);
        }, 4400);
    }
}
